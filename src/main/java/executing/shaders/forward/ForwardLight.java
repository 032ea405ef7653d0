/*
 * Builds the shared stages for forward shading with one light. The vertex stage projects the
 * position and passes world position, light-space shadow coordinates and a
 * tangent-bitangent-normal basis to the fragment stage. The fragment stage defines helpers for
 * normal-map decoding, diffuse and specular terms and shadow sampling. ForwardDirectional and
 * ForwardPoint first call FragmentShader, then add CalcDiffused and CalcSpecular functions named
 * after their light class. Last they call LightingMain, which emits the body that combines these
 * helpers.
 */
package executing.shaders.forward;

import engine.rendering.Texture;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.matrices.Matrix3f;
import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;
import jamJar.core.math.vectors.Vector4f;

public class ForwardLight extends Shader
{
    @Override
    protected void VertexShader()
    {
        AddAttribute("Position", 3);
        AddAttribute("VertexColor", 3);
        AddAttribute("TexCoords", 2);
        AddAttribute("Normal", 3);
        AddAttribute("Tangent", 3);

        SendAsVarying("VertexColor");
        SendAsVarying("TexCoords");
        SendAsVarying("VertexNormal");
        // WorldPosition reaches the fragment stage, where CalcSpecularLight and the point-light
        // functions read it.
        SendAsVarying("WorldPosition");
        SendAsVarying("TbnMatrix");
        SendAsVarying("ShadowMapCoords");

        AddUniform("WorldMatrix", Matrix4f.class);
        AddUniform("MVP", Matrix4f.class);
        AddUniform("LightMatrix", Matrix4f.class);

        Perform(Operation.DECLARATION, "FinalPosition", Vector4f.class);
        Perform(Operation.DECLARATION, "WorldPosition", Vector4f.class);
        Perform(Operation.ASSIGNMENT, "FinalPosition.xyz", "Position");
        Perform(Operation.ASSIGNMENT, "FinalPosition.w", 1.0);
        // WorldPosition is computed from FinalPosition before the next line overwrites it with the
        // clip-space result. Swapping the two lines would feed the projected point into
        // WorldMatrix.
        Perform(Operation.MULTIPLICATION, "WorldPosition", "WorldMatrix", "FinalPosition");
        Perform(Operation.MULTIPLICATION, "FinalPosition", "MVP", "FinalPosition");

        Perform(Operation.ASSIGNMENT, "FinalOutput", "FinalPosition");


        Perform(Operation.DECLARATION, "ShadowMapCoords", Vector4f.class);
        Perform(Operation.DECLARATION, "ShadowPosition", Vector4f.class);
        Perform(Operation.ASSIGNMENT, "ShadowPosition.xyz", "Position");
        Perform(Operation.ASSIGNMENT, "ShadowPosition.w", 1.0);
        // LightMatrix is applied to the object-space position, not to WorldPosition, so it has to
        // include the model's own transform.
        Perform(Operation.MULTIPLICATION, "ShadowMapCoords", "LightMatrix",
                "ShadowPosition");


        Perform(Operation.DECLARATION, "Normal4", Vector4f.class);
        Perform(Operation.ASSIGNMENT, "Normal4.xyz", "Normal");
        // A w of 0 drops the translation of WorldMatrix, so only its rotation and scale reach the
        // normal; the tangent below is handled the same way.
        Perform(Operation.ASSIGNMENT, "Normal4.w", 0.0);
        Perform(Operation.MULTIPLICATION, "Normal4", "WorldMatrix", "Normal4");

        Perform(Operation.DECLARATION, "Tangent4", Vector4f.class);
        Perform(Operation.ASSIGNMENT, "Tangent4.xyz", "Tangent");
        Perform(Operation.ASSIGNMENT, "Tangent4.w", 0.0);
        Perform(Operation.MULTIPLICATION, "Tangent4", "WorldMatrix", "Tangent4");

        Perform(Operation.DECLARATION, "VertexNormal", Vector3f.class);
        Perform(Operation.ASSIGNMENT, "VertexNormal", "Normal4.xyz");
        Perform(Operation.NORMALIZATION, "VertexNormal", "VertexNormal");

        Perform(Operation.DECLARATION, "VertexTangent", Vector3f.class);
        Perform(Operation.ASSIGNMENT, "VertexTangent", "Tangent4.xyz");
        Perform(Operation.NORMALIZATION, "VertexTangent", "VertexTangent");

        Perform(Operation.DECLARATION, "DotTangent", Float.class);
        Perform(Operation.DECLARATION, "NormalMulDot", Vector3f.class);

        // Subtracting the tangent's component along the normal and then renormalizing makes the
        // two perpendicular. For example, tangent (0.707, 0.707, 0) and normal (0, 1, 0) give a
        // dot of 0.707. Subtracting (0, 0.707, 0) leaves (0.707, 0, 0), which becomes (1, 0, 0).
        Perform(Operation.DOT, "DotTangent", "VertexTangent", "VertexNormal");
        Perform(Operation.MULTIPLICATION, "NormalMulDot", "DotTangent",
                "VertexNormal");
        Perform(Operation.SUBTRACTION, "VertexTangent", "VertexTangent", "NormalMulDot");
        Perform(Operation.NORMALIZATION, "VertexTangent", "VertexTangent");

        Perform(Operation.DECLARATION, "BiTangent", Vector3f.class);
        // The cross of two perpendicular unit vectors is already unit length, so BiTangent is not
        // normalized.
        Perform(Operation.CROSS, "BiTangent", "VertexTangent", "VertexNormal");

        Perform(Operation.DECLARATION, "TbnMatrix", Matrix3f.class);
        // The three indexed entries hold tangent, bitangent and normal. Multiplying a
        // tangent-space vector by the matrix therefore sums them weighted by its x, y and z, which
        // gives a world-space direction.
        Perform(Operation.ASSIGNMENT, "TbnMatrix[0]", "VertexTangent");
        Perform(Operation.ASSIGNMENT, "TbnMatrix[1]", "BiTangent");
        Perform(Operation.ASSIGNMENT, "TbnMatrix[2]", "VertexNormal");
    }

    @Override
    protected void FragmentShader()
    {
        // These uniforms and helper functions are shared by every light type and must exist before
        // a subclass's wrappers and LightingMain refer to them.
        AddUniform("EyePosition", Vector3f.class);
        AddUniform("Texture", Texture.class);
        AddUniform("NormalMap", Texture.class);
        AddUniform("Color", Vector3f.class);
        AddUniform("TilingFactor", Vector2f.class);
        AddUniform("Reflectivity", Float.class);
        AddUniform("Damping", Float.class);
        AddUniform("ShadowMap", Texture.class);


        BeginFunction("CalcNormal", Vector3f.class,
                new Argument(Vector2f.class, "NormalTexCoords"));

        Perform(Operation.DECLARATION, "NormalMapColor", Vector4f.class);
        Perform(Operation.DECLARATION, "Result", Vector3f.class);
        Perform(Operation.SAMPLE, "NormalMapColor", "NormalMap", "NormalTexCoords");
        // The x and y channels are flipped to one minus their value before decoding, so the map's
        // horizontal axes run opposite the tangent and bitangent.
        Perform(Operation.SUBTRACTION, "NormalMapColor.x", 1.0f, "NormalMapColor.x");
        Perform(Operation.SUBTRACTION, "NormalMapColor.y", 1.0f, "NormalMapColor.y");
        // Scaling and then subtracting one turns each channel from the texture's range into a
        // signed value; a channel of 0 becomes -1.
        Perform(Operation.MULTIPLICATION, "Result", 1.9921875f, "NormalMapColor.xyz");
        Perform(Operation.SUBTRACTION, "Result", "Result", 1.0f);
        // TbnMatrix is the varying from the vertex stage and turns the map's tangent-space normal
        // into world space. The normalization after it restores unit length.
        Perform(Operation.MULTIPLICATION, "Result", "TbnMatrix", "Result");
        Perform(Operation.NORMALIZATION, "Result", "Result");
        Perform(Operation.RETURN, "Result");

        EndFunction();


        BeginFunction("CalcDiffusedLight", Vector3f.class,
                new Argument(Vector3f.class, "Direction"),
                new Argument(Vector3f.class, "SurfaceNormal"));

        Perform(Operation.DECLARATION, "DiffuseFactor", Float.class);
        Perform(Operation.DECLARATION, "UnitDirection", Vector3f.class);
        // Direction is normalized here, so callers may pass vectors of any length, but
        // SurfaceNormal is used as given and must already be unit length.
        Perform(Operation.NORMALIZATION, "UnitDirection", "Direction");
        Perform(Operation.DECLARATION, "Result", Vector3f.class);
        Perform(Operation.DOT, "DiffuseFactor", "UnitDirection", "SurfaceNormal");
        // Result stays zero when the dot product is not above 0, so a surface facing away from the
        // light gets no light rather than negative light.
        Perform(Operation.ASSIGNMENT, "Result", "vec3(0.0)");

        Perform(Operation.IF, "DiffuseFactor", Comparison.GREATER, 0.0f);
        Perform(Operation.MULTIPLICATION, "Result", "DiffuseFactor", "Light.intensity", "Light.color");
        Perform(Operation.END_IF);

        Perform(Operation.RETURN, "Result");

        EndFunction();


        BeginFunction("CalcSpecularLight", Vector3f.class,
                new Argument(Vector3f.class, "Direction"),
                new Argument(Vector3f.class, "SurfaceNormal"));

        Perform(Operation.DECLARATION, "SpecularFactor", Float.class);
        Perform(Operation.DECLARATION, "Result", Vector3f.class);
        Perform(Operation.DECLARATION, "DirectionToEye", Vector3f.class);
        Perform(Operation.DECLARATION, "ReflectedDirection", Vector3f.class);
        // EyePosition must be in the same space as WorldPosition, which WorldMatrix produced in
        // the vertex stage.
        Perform(Operation.SUBTRACTION, "DirectionToEye", "EyePosition", "WorldPosition.xyz");
        Perform(Operation.NORMALIZATION, "DirectionToEye", "DirectionToEye");
        // CalcDiffusedLight treats Direction as pointing toward the light, so it is negated here
        // to get the incoming ray before it is reflected about the normal.
        Perform(Operation.REFLECTION, "ReflectedDirection", "-Direction", "SurfaceNormal");
        Perform(Operation.NORMALIZATION, "ReflectedDirection", "ReflectedDirection");
        Perform(Operation.DOT, "SpecularFactor", "DirectionToEye", "ReflectedDirection");
        // Damping is the exponent, so larger values give a tighter highlight. The power of a
        // negative factor is undefined, so it is taken of zero instead.
        Perform(Operation.MAX, "SpecularFactor", "SpecularFactor", 0.0f);
        Perform(Operation.POWER, "SpecularFactor", "SpecularFactor", "Damping");

        Perform(Operation.ASSIGNMENT, "Result.x", 0.0f);
        Perform(Operation.ASSIGNMENT, "Result.y", 0.0f);
        Perform(Operation.ASSIGNMENT, "Result.z", 0.0f);

        // When the factor is zero the multiply is skipped and the zeroed Result is returned.
        Perform(Operation.IF, "SpecularFactor", Comparison.GREATER, 0.0f);
        Perform(Operation.MULTIPLICATION, "Result", "Light.color", "Reflectivity",
                "SpecularFactor", "Light.intensity");
        Perform(Operation.END_IF);

        Perform(Operation.RETURN, "Result");

        EndFunction();


        BeginFunction("SampleShadowMap", Float.class,
                new Argument(Texture.class, "ShadowMap"),
                new Argument(Vector2f.class, "Coords"),
                new Argument(Float.class, "Compare"));

        Perform(Operation.DECLARATION, "Sample", Vector4f.class);
        Perform(Operation.SAMPLE, "Sample", "ShadowMap", "Coords");
        Perform(Operation.DECLARATION, "Result", Float.class);
        // step gives 1.0 when Sample.r is at least Compare and 0.0 when it is smaller, so the
        // function returns only those two values.
        Perform(Operation.STEP, "Result", "Compare", "Sample.r");
        Perform(Operation.RETURN, "Result");

        EndFunction();


        BeginFunction("CalcShadowMapEffect", Float.class,
                new Argument(Texture.class, "ShadowMap"),
                new Argument(Vector4f.class, "InitialShadowMapCoords"));

        Perform(Operation.DECLARATION, "ShadowCoords", Vector3f.class);
        // Dividing by w turns the light-space clip coordinates into the -1..1 range.
        Perform(Operation.DIVISION, "ShadowCoords", "InitialShadowMapCoords.xyz",
                "InitialShadowMapCoords.w");
        // Halving and then adding 0.5 maps -1 to 0, 0 to 0.5 and 1 to 1. The xy part then
        // addresses the map, and z is the value compared against it.
        Perform(Operation.MULTIPLICATION, "ShadowCoords", "ShadowCoords", 0.5f);
        Perform(Operation.ADDITION, "ShadowCoords", "ShadowCoords", 0.5f);
        Perform(Operation.DECLARATION, "Result", Float.class);
        Perform(Operation.FUNCTION_CALL, "Result", "SampleShadowMap", "ShadowMap",
                "ShadowCoords.xy", "ShadowCoords.z");
        Perform(Operation.RETURN, "Result");

        EndFunction();
    }

    /**
     * Emits the fragment body for one light class and must run after the subclass has defined its
     * functions. The Light uniform takes that class as its type, and the called names are built
     * from its simple name: PointLight leads to CalcDiffusedPointLight and CalcSpecularPointLight.
     */
    protected void LightingMain(Class<?> lightType)
    {
        AddUniform("Light", lightType);

        Perform(Operation.DECLARATION, "TexColor", Vector4f.class);
        Perform(Operation.DECLARATION, "FinalNormal", Vector3f.class);
        Perform(Operation.DECLARATION, "DiffuseColor", Vector3f.class);
        Perform(Operation.DECLARATION, "SpecularColor", Vector3f.class);
        Perform(Operation.DECLARATION, "FinalTexCoords", Vector2f.class);

        Perform(Operation.MULTIPLICATION, "FinalTexCoords", "TexCoords", "TilingFactor");
        Perform(Operation.SAMPLE, "TexColor", "Texture", "FinalTexCoords");

        // Both the color texture and the normal map are read at the same tiled coordinates, so the
        // two stay aligned.
        Perform(Operation.FUNCTION_CALL, "FinalNormal", "CalcNormal", "FinalTexCoords");
        Perform(Operation.FUNCTION_CALL, "DiffuseColor",
                "CalcDiffused" + lightType.getSimpleName(),
                "FinalNormal");
        Perform(Operation.FUNCTION_CALL, "SpecularColor",
                "CalcSpecular" + lightType.getSimpleName(),
                "FinalNormal");

        // Diffuse light is tinted by vertex color, texel and Color. Specular light is added
        // afterward without that tint, so highlights keep the light's own color.
        Perform(Operation.MULTIPLICATION, "FinalOutput.xyz", "DiffuseColor",
                "VertexColor", "TexColor.xyz", "Color");
        Perform(Operation.ADDITION, "FinalOutput.xyz", "FinalOutput.xyz",
                "SpecularColor");
    }
}
