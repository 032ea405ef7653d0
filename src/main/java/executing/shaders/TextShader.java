/*
 * Draws one character quad from a text atlas. The vertex stage scales the 2-component Position by
 * CharSize and shifts it by CharPosition. The fragment stage negates the y of the passed Position,
 * scales the result by Multiplier and shifts it by Offset, which selects the region of TextAtlas
 * that gets sampled.
 */
package executing.shaders;

import engine.rendering.Texture;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.vectors.Vector2f;

public class TextShader extends Shader
{
    @Override
    protected void VertexShader()
    {
        AddAttribute("Position", 2);
        SendAsVarying("Position");

        AddUniform("CharPosition", Vector2f.class);
        AddUniform("CharSize", Vector2f.class);
        Perform(Operation.ASSIGNMENT, "FinalOutput.xy", "Position");
        Perform(Operation.ASSIGNMENT, "FinalOutput.z", 0f);
        Perform(Operation.ASSIGNMENT, "FinalOutput.w", 1f);
        Perform(Operation.MULTIPLICATION, "FinalOutput.xy", "FinalOutput.xy", "CharSize");
        Perform(Operation.ADDITION, "FinalOutput.xy", "FinalOutput.xy", "CharPosition");
    }

    @Override
    protected void FragmentShader()
    {
        AddUniform("TextAtlas", Texture.class);
        AddUniform("Offset", Vector2f.class);
        AddUniform("Multiplier", Vector2f.class);

        Perform(Operation.DECLARATION, "FinalTexCoord", Vector2f.class);
        Perform(Operation.ASSIGNMENT, "FinalTexCoord.x", "Position.x");
        // For example, with Multiplier (0.0625, 0.0625) and Offset (0.125, 0.25), Position (1, -1)
        // becomes (1, 1) here and is finally sampled at (0.1875, 0.3125).
        Perform(Operation.SUBTRACTION, "FinalTexCoord.y", 0f, "Position.y");
        Perform(Operation.MULTIPLICATION, "FinalTexCoord", "FinalTexCoord", "Multiplier");
        Perform(Operation.ADDITION, "FinalTexCoord", "FinalTexCoord", "Offset");
        Perform(Operation.SAMPLE, "FinalOutput", "TextAtlas", "FinalTexCoord");
    }
}
