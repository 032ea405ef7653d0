/*
 * Emits, through the shader-building calls inherited from ForwardLight, the fragment-shader
 * functions for a spot light. Two point-light functions take the vector from the light to
 * WorldPosition and return black beyond Light.range. Otherwise they divide the term from
 * CalcDiffusedLight or CalcSpecularLight by a quadratic distance attenuation. Two spot functions
 * compare the angle between that vector and Light.direction with Light.cutoff. Inside the cone
 * they call the matching point function and fade its result toward the cone edge. LightingMain
 * then finishes the shader for SpotLight.
 */
package executing.shaders.forward;

import static engine.rendering.shaderManagement.Shader.Comparison.GREATER;
import static engine.rendering.shaderManagement.Shader.Operation.ADDITION;
import static engine.rendering.shaderManagement.Shader.Operation.ASSIGNMENT;
import static engine.rendering.shaderManagement.Shader.Operation.DECLARATION;
import static engine.rendering.shaderManagement.Shader.Operation.DIVISION;
import static engine.rendering.shaderManagement.Shader.Operation.DOT;
import static engine.rendering.shaderManagement.Shader.Operation.END_IF;
import static engine.rendering.shaderManagement.Shader.Operation.FUNCTION_CALL;
import static engine.rendering.shaderManagement.Shader.Operation.IF;
import static engine.rendering.shaderManagement.Shader.Operation.LENGTH;
import static engine.rendering.shaderManagement.Shader.Operation.MAX;
import static engine.rendering.shaderManagement.Shader.Operation.MULTIPLICATION;
import static engine.rendering.shaderManagement.Shader.Operation.NORMALIZATION;
import static engine.rendering.shaderManagement.Shader.Operation.RETURN;
import static engine.rendering.shaderManagement.Shader.Operation.SUBTRACTION;

import engine.rendering.shaderManagement.Shader.Argument;

import executing.components.lights.SpotLight;

import jamJar.core.math.vectors.Vector3f;

public class ForwardSpot extends ForwardLight
{
	@Override
	protected void FragmentShader()
	{
		// Runs before any function is begun, so everything the base class emits precedes these
		// functions; the point functions are likewise emitted before the spot functions that call
		// them.
		super.FragmentShader();
		
		//Create diffused point light function
		BeginFunction("CalcDiffusedPointLight", Vector3f.class, new Argument(Vector3f.class, "SurfaceNormal"));
		
		Perform(DECLARATION, "Result", Vector3f.class);
		
		Perform(DECLARATION, "LightDirection", Vector3f.class);
		Perform(DECLARATION, "DistanceToPoint", Float.class);
		
		Perform(SUBTRACTION, "LightDirection", "WorldPosition.xyz", "Light.position");
		// Distance is taken from the unnormalized vector, before it is normalized below; swapping
		// the two steps would make every distance 1.
		Perform(LENGTH, "DistanceToPoint", "LightDirection");
		
		// Range cull: a fragment farther than Light.range gets black and skips the attenuation
		// maths.
		Perform(IF, "DistanceToPoint", GREATER, "Light.range");
			Perform(ASSIGNMENT, "Result", "vec3(0.0)");
			Perform(RETURN, "Result");
		Perform(END_IF);
		
		Perform(NORMALIZATION, "LightDirection", "LightDirection");
		
		Perform(DECLARATION, "DiffuseColor", Vector3f.class);
		// LightDirection points from the light to the surface, so it is negated to pass the
		// surface-to-light direction.
		Perform(FUNCTION_CALL, "DiffuseColor", "CalcDiffusedLight", "-LightDirection", "SurfaceNormal");
		
		//Attenuation
		Perform(DECLARATION, "Atten", Float.class);
		
		// x + y * d + z * d * d, the constant, linear and exponent terms
		Perform(MULTIPLICATION, "Atten", "Light.attenuation.z", "DistanceToPoint");
		// With attenuation (1, 0.5, 0.25) and distance 2, Atten goes 0.5, 1.0, 2.0, 3.0, so the
		// colour ends up divided by 3.0001.
		Perform(ADDITION, "Atten", "Atten", "Light.attenuation.y");
		Perform(MULTIPLICATION, "Atten", "Atten", "DistanceToPoint");
		Perform(ADDITION, "Atten", "Atten", "Light.attenuation.x");
		
		// With no constant term, at distance 0 the sum above is 0, so this constant keeps the
		// division below from dividing by zero.
		Perform(ADDITION, "Atten", "Atten", 0.0001);
		
		//Finalise result
		Perform(DIVISION, "Result", "DiffuseColor", "Atten");
		Perform(RETURN, "Result");
		
		EndFunction();
		
		//Create specular point light function
		BeginFunction("CalcSpecularPointLight", Vector3f.class, new Argument(Vector3f.class, "SurfaceNormal"));
		
		Perform(DECLARATION, "Result", Vector3f.class);
		
		Perform(DECLARATION, "LightDirection", Vector3f.class);
		Perform(DECLARATION, "DistanceToPoint", Float.class);
		
		Perform(SUBTRACTION, "LightDirection", "WorldPosition.xyz", "Light.position");
		Perform(LENGTH, "DistanceToPoint", "LightDirection");
		
		Perform(IF, "DistanceToPoint", GREATER, "Light.range");
			Perform(ASSIGNMENT, "Result", "vec3(0.0)");
			Perform(RETURN, "Result");
		Perform(END_IF);
		
		Perform(NORMALIZATION, "LightDirection", "LightDirection");
		
		Perform(DECLARATION, "DiffuseColor", Vector3f.class);
		// DiffuseColor here holds the specular term returned by CalcSpecularLight; the rest
		// mirrors the diffuse point function.
		Perform(FUNCTION_CALL, "DiffuseColor", "CalcSpecularLight", "-LightDirection", "SurfaceNormal");
		
		//Attenuation
		Perform(DECLARATION, "Atten", Float.class);
		
		// x + y * d + z * d * d, the constant, linear and exponent terms
		Perform(MULTIPLICATION, "Atten", "Light.attenuation.z", "DistanceToPoint");
		Perform(ADDITION, "Atten", "Atten", "Light.attenuation.y");
		Perform(MULTIPLICATION, "Atten", "Atten", "DistanceToPoint");
		Perform(ADDITION, "Atten", "Atten", "Light.attenuation.x");
		
		// Same guard as in the diffuse version against a zero attenuation sum.
		Perform(ADDITION, "Atten", "Atten", 0.0001);
		
		//Finalise result
		Perform(DIVISION, "Result", "DiffuseColor", "Atten");
		Perform(RETURN, "Result");
		
		EndFunction();
		
		//Create diffused spot light function
		BeginFunction("CalcDiffusedSpotLight", Vector3f.class, new Argument(Vector3f.class, "SurfaceNormal"));
		
		Perform(DECLARATION, "Result", Vector3f.class);
		
		Perform(DECLARATION, "LightDirection", Vector3f.class);
		Perform(DECLARATION, "SpotFactor", Float.class);
		
		Perform(SUBTRACTION, "LightDirection", "WorldPosition.xyz", "Light.position");
		// Normalized before the dot product, so SpotFactor is the cosine of the angle between the
		// light's axis and the fragment direction when Light.direction has unit length.
		Perform(NORMALIZATION, "LightDirection", "LightDirection");
		
		Perform(DOT, "SpotFactor", "LightDirection", "Light.direction");
		
		// Only fragments whose cosine exceeds Light.cutoff, that is, those inside the cone,
		// receive light.
		Perform(IF, "SpotFactor", GREATER, "Light.cutoff");
			Perform(FUNCTION_CALL, "Result", "CalcDiffusedPointLight", "SurfaceNormal");
			
			Perform(DECLARATION, "InvCutoff", Float.class);
			Perform(SUBTRACTION, "InvCutoff", 1.0f, "Light.cutoff");
			
			Perform(DECLARATION, "InvSpotFactor", Float.class);
			Perform(SUBTRACTION, "InvSpotFactor", 1.0f, "SpotFactor");
			
			Perform(DECLARATION, "CutoffResult", Float.class);
			Perform(DIVISION, "CutoffResult", "InvSpotFactor", "InvCutoff");
			// CutoffResult = 1 - (1 - SpotFactor) / (1 - cutoff), which is 0 at the cone edge and
			// 1 on the axis; for example, cutoff 0.8 and SpotFactor 0.9 give 1 - 0.1 / 0.2 = 0.5.
			Perform(SUBTRACTION, "CutoffResult", 1.0f, "CutoffResult");
			
			Perform(MULTIPLICATION, "Result", "Result", "CutoffResult");
		Perform(END_IF);
		
		// Clamps each component to at least zero before returning.
		Perform(MAX, "Result", "Result", 0.0f);
		Perform(RETURN, "Result");
		
		EndFunction();
		
		//Create specular spot light function
		BeginFunction("CalcSpecularSpotLight", Vector3f.class, new Argument(Vector3f.class, "SurfaceNormal"));
		
		Perform(DECLARATION, "Result", Vector3f.class);
		
		Perform(DECLARATION, "LightDirection", Vector3f.class);
		Perform(DECLARATION, "SpotFactor", Float.class);
		
		Perform(SUBTRACTION, "LightDirection", "WorldPosition.xyz", "Light.position");
		Perform(NORMALIZATION, "LightDirection", "LightDirection");
		
		Perform(DOT, "SpotFactor", "LightDirection", "Light.direction");
		
		Perform(IF, "SpotFactor", GREATER, "Light.cutoff");
			// Same cone falloff as the diffuse spot function, applied to the specular point
			// result.
			Perform(FUNCTION_CALL, "Result", "CalcSpecularPointLight", "SurfaceNormal");
			
			Perform(DECLARATION, "InvCutoff", Float.class);
			Perform(SUBTRACTION, "InvCutoff", 1.0f, "Light.cutoff");
			
			Perform(DECLARATION, "InvSpotFactor", Float.class);
			Perform(SUBTRACTION, "InvSpotFactor", 1.0f, "SpotFactor");
			
			Perform(DECLARATION, "CutoffResult", Float.class);
			Perform(DIVISION, "CutoffResult", "InvSpotFactor", "InvCutoff");
			Perform(SUBTRACTION, "CutoffResult", 1.0f, "CutoffResult");
			
			Perform(MULTIPLICATION, "Result", "Result", "CutoffResult");
		Perform(END_IF);
		
		Perform(MAX, "Result", "Result", 0.0f);
		Perform(RETURN, "Result");
		
		EndFunction();
		
		//Light main method
		LightingMain(SpotLight.class);
	}
}
