// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math.matrices;

/** The identity; only uploaded as a uniform. */
public class Matrix2f
{
	public int GetColumns()
	{
		return 2;
	}

	public int GetRows()
	{
		return 2;
	}

	/** Row-major. */
	public float[] ToFloatArray()
	{
		return new float[] { 1, 0, 0, 1 };
	}
}
