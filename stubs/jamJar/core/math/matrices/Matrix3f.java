// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math.matrices;

/** The identity; only uploaded as a uniform. */
public class Matrix3f
{
	public int GetColumns()
	{
		return 3;
	}

	public int GetRows()
	{
		return 3;
	}

	/** Row-major. */
	public float[] ToFloatArray()
	{
		return new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	}
}
