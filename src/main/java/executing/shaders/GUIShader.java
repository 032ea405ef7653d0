/*
 * Draws a 2D textured quad. The vertex stage places each 2-component Position by scale, then
 * offset, with z = 0 and w = 1. The fragment stage samples Texture at coordinates derived from the
 * same Position, which is passed on as a varying.
 */
package executing.shaders;

import engine.rendering.Texture;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.vectors.Vector2f;

public class GUIShader extends Shader
{
    @Override
    protected void VertexShader()
    {
        AddAttribute("Position", 2);
        SendAsVarying("Position");

        AddUniform("Offset", Vector2f.class);
        AddUniform("Scale", Vector2f.class);

        Perform(Operation.ASSIGNMENT, "FinalOutput.xy", "Position");
        // Scaling happens before the offset, so Offset is not scaled: a Position of 0.5 with Scale
        // 0.2 and Offset 0.3 lands at 0.4.
        Perform(Operation.MULTIPLICATION, "FinalOutput.xy", "FinalOutput.xy", "Scale");
        Perform(Operation.ADDITION, "FinalOutput.xy", "FinalOutput.xy", "Offset");
        Perform(Operation.ASSIGNMENT, "FinalOutput.z", 0f);
        Perform(Operation.ASSIGNMENT, "FinalOutput.w", 1f);
    }

    @Override
    protected void FragmentShader()
    {
        AddUniform("Texture", Texture.class);
        Perform(Operation.DECLARATION, "TexCoords", Vector2f.class);
        // Adding 0.5 maps quad positions from -0.5..0.5 to texture coordinates 0..1. Y is flipped,
        // as in TextShader, because bitmap rows start at the top of the image.
        Perform(Operation.ADDITION, "TexCoords", "Position", 0.5f);
        Perform(Operation.SUBTRACTION, "TexCoords.y", 0.5f, "Position.y");
        Perform(Operation.SAMPLE, "FinalOutput", "Texture", "TexCoords");
    }
}
