// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core;

public class Util
{
	/** Hashes array elements deeply, agreeing with Array.Equals. */
	public static int GenerateHashCode(Object... p_values)
	{
		return java.util.Arrays.deepHashCode(p_values);
	}
}
