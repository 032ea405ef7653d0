// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math.vectors;

/** Base of the float vectors; operations return new vectors. */
public abstract class Vector
{
	public abstract int GetDimensions();

	/** The components, a new array. */
	public abstract float[] GetValues();

	public abstract Vector Add(Vector p_other);

	public abstract Vector Subtract(Vector p_other);

	/** A zero vector stays zero. */
	public abstract Vector Normalize();
}
