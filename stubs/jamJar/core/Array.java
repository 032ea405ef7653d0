// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core;

/** Array helpers over java.lang.System and java.util.Arrays. */
public final class Array
{
	public static void CopyElements(byte[] p_source, byte[] p_destination, int p_sourceStart, int p_destinationStart, int p_count)
	{
		System.arraycopy(p_source, p_sourceStart, p_destination, p_destinationStart, p_count);
	}

	public static void CopyElements(float[] p_source, float[] p_destination, int p_sourceStart, int p_destinationStart, int p_count)
	{
		System.arraycopy(p_source, p_sourceStart, p_destination, p_destinationStart, p_count);
	}

	public static void Copy(Object[] p_source, Object[] p_destination)
	{
		System.arraycopy(p_source, 0, p_destination, 0, p_source.length);
	}

	public static void FillElements(byte[] p_array, byte p_value)
	{
		java.util.Arrays.fill(p_array, p_value);
	}

	public static int[] ToIntArray(Integer[] p_array)
	{
		int[] l_result = new int[p_array.length];
		for (int l_i = 0; l_i < p_array.length; l_i++)
			l_result[l_i] = p_array[l_i];
		return l_result;
	}

	/** Same length and element-wise equals. */
	public static boolean Equals(Object[] p_a, Object[] p_b)
	{
		return java.util.Arrays.equals(p_a, p_b);
	}
}
