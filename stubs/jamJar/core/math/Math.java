// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math;

/** Float maths over java.lang.Math; angles in radians. */
public final class Math
{
	public static float Sin(float p_radians)
	{
		return (float) java.lang.Math.sin(p_radians);
	}

	public static float Cos(float p_radians)
	{
		return (float) java.lang.Math.cos(p_radians);
	}

	public static float ToRadians(float p_degrees)
	{
		return (float) java.lang.Math.toRadians(p_degrees);
	}

	public static float Sqrt(float p_value)
	{
		return (float) java.lang.Math.sqrt(p_value);
	}

	public static long Round(double p_value)
	{
		return java.lang.Math.round(p_value);
	}

	/** Uniform in [min, max). */
	public static float Random(float p_min, float p_max)
	{
		return p_min + (float) java.lang.Math.random() * (p_max - p_min);
	}
}
