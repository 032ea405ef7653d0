/*
 * Specializes the lit forward shader for a directional light. After the shared fragment functions
 * are built, it adds two wrappers that pass Light.direction to the generic diffuse and specular
 * helpers, then emits the main body.
 */
package executing.shaders.forward;

import executing.components.lights.DirectionalLight;

import jamJar.core.math.vectors.Vector3f;

public class ForwardDirectional extends ForwardLight
{
    @Override
    protected void FragmentShader()
    {
        super.FragmentShader();

        BeginFunction("CalcDiffusedDirectionalLight", Vector3f.class,
                new Argument(Vector3f.class, "SurfaceNormal"));
        Perform(Operation.DECLARATION, "Result", Vector3f.class);
        Perform(Operation.FUNCTION_CALL, "Result", "CalcDiffusedLight",
                "Light.direction", "SurfaceNormal");
        Perform(Operation.RETURN, "Result");
        EndFunction();

        BeginFunction("CalcSpecularDirectionalLight", Vector3f.class,
                new Argument(Vector3f.class, "SurfaceNormal"));
        Perform(Operation.DECLARATION, "Result", Vector3f.class);
        Perform(Operation.FUNCTION_CALL, "Result", "CalcSpecularLight",
                "Light.direction", "SurfaceNormal");
        Perform(Operation.RETURN, "Result");
        EndFunction();

        // LightingMain finds the two wrappers by the light class's simple name, so they must be
        // named CalcDiffused and CalcSpecular followed by DirectionalLight.
        LightingMain(DirectionalLight.class);
    }
}
