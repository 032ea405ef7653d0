/*
 * Renders depth for a shadow map. The vertex stage transforms Position by the MVP uniform in the
 * same way BasicShader does, but sends no varyings. The fragment stage writes the fragment's
 * window-space depth, gl_FragCoord.z, into red, green and blue, with alpha 1.
 */
package executing.shaders;

import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector4f;

public class ShadowMapGenerator extends Shader
{
    @Override
    protected void VertexShader()
    {
        AddAttribute("Position", 3);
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
        // Copying the depth into all three color channels turns each pixel into a grey level equal
        // to its depth.
        Perform(Operation.ASSIGNMENT, "FinalOutput.x", "gl_FragCoord.z");
        Perform(Operation.ASSIGNMENT, "FinalOutput.y", "gl_FragCoord.z");
        Perform(Operation.ASSIGNMENT, "FinalOutput.z", "gl_FragCoord.z");
        Perform(Operation.ASSIGNMENT, "FinalOutput.w", 1f);
    }
}
