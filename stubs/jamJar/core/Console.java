// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core;

/** Lines to standard output, errors to standard error. */
public class Console
{
	public static void PrintLine(Object p_value)
	{
		System.out.println(p_value);
	}

	public static void PrintError(Object p_value)
	{
		System.err.println(p_value);
	}
}
