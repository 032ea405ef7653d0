/*
 * Specializes the lit forward shader for a point light. Each of its two functions takes the vector
 * from the light to the surface and returns zero beyond Light.range. Otherwise it passes the
 * negated unit vector to the shared diffuse or specular helper and divides the result by a
 * quadratic distance attenuation. LightingMain then emits the main body using these functions.
 */
package executing.shaders.forward;

import executing.components.lights.PointLight;

import jamJar.core.math.vectors.Vector3f;

public class ForwardPoint extends ForwardLight
{
    @Override
    protected void FragmentShader()
    {
        super.FragmentShader();

        BeginFunction("CalcDiffusedPointLight", Vector3f.class,
                new Argument(Vector3f.class, "SurfaceNormal"));

        Perform(Operation.DECLARATION, "Result", Vector3f.class);
        Perform(Operation.DECLARATION, "LightDirection", Vector3f.class);
        Perform(Operation.DECLARATION, "DistanceToPoint", Float.class);
        // LightDirection points from the light to the surface. Its length is taken before it is
        // normalized, so DistanceToPoint stays the real distance.
        Perform(Operation.SUBTRACTION, "LightDirection", "WorldPosition.xyz",
                "Light.position");
        Perform(Operation.LENGTH, "DistanceToPoint", "LightDirection");

        Perform(Operation.IF, "DistanceToPoint", Comparison.GREATER,
                "Light.range");

        // A point farther than Light.range gets no light, while one at exactly the range is still
        // lit because the test is strictly greater.
        Perform(Operation.ASSIGNMENT, "Result", "vec3(0.0)");
        Perform(Operation.RETURN, "Result");

        Perform(Operation.END_IF);

        Perform(Operation.NORMALIZATION, "LightDirection", "LightDirection");

        Perform(Operation.DECLARATION, "DiffuseColor", Vector3f.class);
        Perform(Operation.FUNCTION_CALL, "DiffuseColor", "CalcDiffusedLight",
                "-LightDirection", "SurfaceNormal");

        Perform(Operation.DECLARATION, "Atten", Float.class);
        // The polynomial is built from the inside out. With x=1, y=0.5, z=0.25 and d=2 the steps
        // give 0.5, 1, 2 and then 3, so the color is divided by about 3.0001.
        Perform(Operation.MULTIPLICATION, "Atten", "Light.attenuation.z",
                "DistanceToPoint");
        Perform(Operation.ADDITION, "Atten", "Atten", "Light.attenuation.y");
        Perform(Operation.MULTIPLICATION, "Atten", "Atten", "DistanceToPoint");
        // Attenuation works out to x + y * d + z * d * d; with x=1, y=0, z=0 and d=2 that is 1.
        Perform(Operation.ADDITION, "Atten", "Atten", "Light.attenuation.x");
        // A small offset keeps the divisor non-zero when all the terms, or the constant and the
        // distance, are zero.
        Perform(Operation.ADDITION, "Atten", "Atten", 0.0001);

        Perform(Operation.DIVISION, "Result", "DiffuseColor", "Atten");

        Perform(Operation.RETURN, "Result");

        EndFunction();

        BeginFunction("CalcSpecularPointLight", Vector3f.class,
                new Argument(Vector3f.class, "SurfaceNormal"));

        Perform(Operation.DECLARATION, "Result", Vector3f.class);
        Perform(Operation.DECLARATION, "LightDirection", Vector3f.class);
        Perform(Operation.DECLARATION, "DistanceToPoint", Float.class);
        Perform(Operation.SUBTRACTION, "LightDirection", "WorldPosition.xyz",
                "Light.position");
        Perform(Operation.LENGTH, "DistanceToPoint", "LightDirection");

        Perform(Operation.IF, "DistanceToPoint", Comparison.GREATER,
                "Light.range");

        Perform(Operation.ASSIGNMENT, "Result", "vec3(0.0)");
        Perform(Operation.RETURN, "Result");

        Perform(Operation.END_IF);

        Perform(Operation.NORMALIZATION, "LightDirection", "LightDirection");

        Perform(Operation.DECLARATION, "DiffuseColor", Vector3f.class);
        // Although it is named DiffuseColor, this variable holds the specular helper's result. The
        // steps around it repeat the diffuse function's range cutoff and attenuation.
        Perform(Operation.FUNCTION_CALL, "DiffuseColor", "CalcSpecularLight",
                "-LightDirection", "SurfaceNormal");

        Perform(Operation.DECLARATION, "Atten", Float.class);
        Perform(Operation.MULTIPLICATION, "Atten", "Light.attenuation.z",
                "DistanceToPoint");
        Perform(Operation.ADDITION, "Atten", "Atten", "Light.attenuation.y");
        Perform(Operation.MULTIPLICATION, "Atten", "Atten", "DistanceToPoint");
        Perform(Operation.ADDITION, "Atten", "Atten", "Light.attenuation.x");
        Perform(Operation.ADDITION, "Atten", "Atten", 0.0001);

        Perform(Operation.DIVISION, "Result", "DiffuseColor", "Atten");

        Perform(Operation.RETURN, "Result");

        EndFunction();

        LightingMain(PointLight.class);
    }
}
