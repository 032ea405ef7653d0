/*
 * Builds a two-stage shader that lights a textured mesh with ambient light only. The vertex stage
 * projects each position by MVP and passes vertex color and texture coordinates on. The fragment
 * stage samples the texture at tiled coordinates and multiplies Color by vertex color,
 * AmbientLight and the texel.
 */
package executing.shaders.forward;

import engine.rendering.Texture;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;
import jamJar.core.math.vectors.Vector4f;

public class ForwardAmbient extends Shader
{
    @Override
    protected void VertexShader()
    {
        AddAttribute("Position", 3);
        AddAttribute("VertexColor", 3);
        AddAttribute("TexCoords", 2);

        SendAsVarying("VertexColor");
        SendAsVarying("TexCoords");

        AddUniform("MVP", Matrix4f.class);

        Perform(Operation.DECLARATION, "FinalPosition", Vector4f.class);
        Perform(Operation.ASSIGNMENT, "FinalPosition.xyz", "Position");
        // A w of 1 lets the translation part of MVP move the point, since the Position attribute
        // has only three components.
        Perform(Operation.ASSIGNMENT, "FinalPosition.w", 1.0);
        Perform(Operation.MULTIPLICATION, "FinalPosition", "MVP", "FinalPosition");

        Perform(Operation.ASSIGNMENT, "FinalOutput", "FinalPosition");
    }

    @Override
    protected void FragmentShader()
    {
        AddUniform("AmbientLight", Vector3f.class);
        AddUniform("Texture", Texture.class);
        AddUniform("Color", Vector3f.class);
        AddUniform("TilingFactor", Vector2f.class);

        Perform(Operation.DECLARATION, "TexColor", Vector4f.class);
        Perform(Operation.DECLARATION, "FinalTexCoords", Vector2f.class);
        // TilingFactor scales each axis separately, so (2, 2) repeats the texture twice in each
        // direction.
        Perform(Operation.MULTIPLICATION, "FinalTexCoords", "TexCoords", "TilingFactor");
        Perform(Operation.SAMPLE, "TexColor", "Texture", "FinalTexCoords");

        Perform(Operation.ASSIGNMENT, "FinalOutput.xyz", "Color");
        Perform(Operation.MULTIPLICATION, "FinalOutput.xyz", "FinalOutput.xyz", "VertexColor", "AmbientLight");

        // The texel multiplies all four output components, after the rgb part has been set from
        // the uniforms above.
        Perform(Operation.MULTIPLICATION, "FinalOutput", "FinalOutput", "TexColor");
    }
}
