// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core;

/** Monotonic time. */
public class Clock
{
	public static double GetSeconds()
	{
		return System.nanoTime() / 1e9;
	}

	public static double GetMilliSeconds()
	{
		return System.nanoTime() / 1e6;
	}
}
