/*
 * Defines a shader through the Shader base class's calls. The vertex stage turns each 3-component
 * Position into a homogeneous vector with w = 1, transforms it by the MVP uniform, and forwards
 * the per-vertex Color and TexCoords to the fragment stage. The fragment stage writes the
 * interpolated color into FinalOutput.xyz, then multiplies FinalOutput by the texture sample taken
 * at TexCoords.
 */
package executing.shaders;

import engine.rendering.Texture;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector4f;

public class BasicShader extends Shader
{
    @Override
    protected void VertexShader()
    {
        AddAttribute("Position", 3);
        AddAttribute("Color", 3);
        AddAttribute("TexCoords", 2);

        SendAsVarying("Color");
        SendAsVarying("TexCoords");

        AddUniform("MVP", Matrix4f.class);

        Perform(Operation.DECLARATION, "FinalPosition", Vector4f.class);
        Perform(Operation.ASSIGNMENT, "FinalPosition.xyz", "Position.xyz");
        Perform(Operation.ASSIGNMENT, "FinalPosition.w", 1.0);
        Perform(Operation.MULTIPLICATION, "FinalPosition", "MVP", "FinalPosition");
        Perform(Operation.ASSIGNMENT, "FinalOutput", "FinalPosition");
    }

    @Override
    protected void FragmentShader()
    {
        AddUniform("Texture", Texture.class);
        Perform(Operation.DECLARATION, "TexColor", Vector4f.class);
        Perform(Operation.SAMPLE, "TexColor", "Texture", "TexCoords");
        Perform(Operation.ASSIGNMENT, "FinalOutput.xyz", "Color.xyz");

        Perform(Operation.MULTIPLICATION, "FinalOutput", "FinalOutput", "TexColor");
    }
}
