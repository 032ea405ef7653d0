/*
 * Draws a cube-mapped sky. The vertex stage forwards the untransformed model-space Position as a
 * varying and outputs that position transformed by MVP. The fragment stage uses the interpolated
 * Position as the lookup direction into the CubeMap uniform.
 */
package executing.shaders;

import engine.rendering.CubeMap;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector4f;

public class SkyBox extends Shader
{
    @Override
    protected void VertexShader()
    {
        AddAttribute("Position", 3);
        SendAsVarying("Position");
        AddUniform("MVP", Matrix4f.class);

        Perform(Operation.DECLARATION, "FinalPosition", Vector4f.class);
        Perform(Operation.ASSIGNMENT, "FinalPosition.xyz", "Position");
        Perform(Operation.ASSIGNMENT, "FinalPosition.w", 1.0);
        Perform(Operation.MULTIPLICATION, "FinalPosition", "MVP", "FinalPosition");
        Perform(Operation.ASSIGNMENT, "FinalOutput", "FinalPosition");
    }

    @Override
    protected void FragmentShader()
    {
        AddUniform("CubeMap", CubeMap.class);
        Perform(Operation.DECLARATION, "TexColor", Vector4f.class);
        // Because the lookup uses model-space Position, the sampled direction depends only on the
        // point on the mesh, not on MVP.
        Perform(Operation.SAMPLE, "TexColor", "CubeMap", "Position");
        Perform(Operation.ASSIGNMENT, "FinalOutput", "TexColor");
    }
}
