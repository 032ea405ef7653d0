package engine.rendering;

import jamJar.core.math.vectors.Vector3f;

/**
 * How a light fades with distance: constant + linear * d + exponent * d^2. The shaders read it as a
 * vec3, so it declares no field of its own: x is the constant, y the linear and z the exponent term.
 */
public class Attenuation extends Vector3f {

	public Attenuation(float constant, float linear, float exponent) {
		super(constant, linear, exponent);
	}

	public Attenuation(Attenuation original) {
		super(original);
	}

	public float GetConstant() {
		return GetX();
	}

	public float GetLinear() {
		return GetY();
	}

	public float GetExponent() {
		return GetZ();
	}
}
