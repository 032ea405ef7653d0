package engine.core;

import jamJar.core.Clock;
import jamJar.core.Console;
import jamJar.core.dataStructures.maps.HashMap;

/**
 * Used as a profiler.
 */
public class Profiler
{
	/**
	 * A profile timer for the profiler.
	 */
	private static class ProfileTimer
	{
		/**
		 * Whether the timer has started yet.
		 */
		private boolean m_hasStarted;
		/**
		 * The time the timer started.
		 */
		private double m_startTime;
		/**
		 * The passed time of the timer.
		 */
		private double m_passedTime;
		/**
		 * The number of checks the timer has done.
		 */
		private int m_checkCount;

		/**
		 * Constructs an empty profile timer.
		 */
		public ProfileTimer()
		{
			m_hasStarted = false;
			m_checkCount = 0;
		}

		/**
		 * Resets the timer.
		 */
		private void Reset()
		{
			m_checkCount = 0;
			m_passedTime = 0;
		}

		/**
		 * Starts the timer.
		 */
		public void Start()
		{
			// A second Start before Stop is ignored and keeps the first start time.
			if (m_hasStarted)
			{
				return;
			}

			m_startTime = Clock.GetMilliSeconds();
			m_hasStarted = true;
		}

		/**
		 * Stops the timer.
		 */
		public void Stop()
		{
			if(!m_hasStarted)
			{
				return;
			}

			final double l_endTime = Clock.GetMilliSeconds();
			m_checkCount++;
			m_passedTime += ( l_endTime - m_startTime );
			m_hasStarted = false;
		}

		/**
		 * @return The profiler time.
		 */
		public double GetTime()
		{
			// Mean milliseconds per Start/Stop pair, so stops of 2, 4 and 6 ms give 4. With no
			// stops since the last read this is 0.0 / 0, which is NaN. Reading resets the timer,
			// so each value is reported once.
			final double result = m_passedTime / m_checkCount;
			Reset();
			return result;
		}
	}

	/**
	 * All the active profilers.
	 */
	private static final HashMap<String, ProfileTimer> s_profilers = new HashMap<>();

	/**
	 * Adds a profiler.
	 * @param p_profilerName The name of the profiler.
	 */
	public static void AddProfileTimer( final String p_profilerName )
	{
		s_profilers.Place( p_profilerName , new ProfileTimer() );
	}

	/**
	 * Removes a profiler.
	 * @param p_profilerName The name of the profiler to remove.
	 */
	public static void RemoveProfileTimer( final String p_profilerName )
	{
		s_profilers.Remove( p_profilerName );
	}

	/**
	 * Gets the time of a profiler.
	 * @param p_timerName The name of the profiler.
	 * @return The time the profiler ran.
	 */
	public static double GetProfileTime( final String p_timerName )
	{
		return s_profilers.Get( p_timerName ).GetTime();
	}

	/**
	 * Gets the time percentage of a profiler compared to another.
	 * @param p_timerName The name of the profile timer to test.
	 * @param p_totalTimerName The name of the profile time to compare it to.
	 * @return The percentage of the first profile time compared to the second.
	 */
	public static double GetTimePercentage( final String p_timerName , final String p_totalTimerName )
	{
		// Reads and resets both timers.
		return ( GetProfileTime( p_timerName ) / GetProfileTime( p_totalTimerName ) ) * 100.0;
	}

	/**
	 * Displays the time of a profiler.
	 * @param p_timerName The name of the profiler.
	 */
	public static void DisplayTime( final String p_timerName )
	{
		Console.PrintLine( GetProfileTime( p_timerName ));
	}

	/**
	 * Starts a profile timer.
	 * @param p_timerName The name of the profiler.
	 */
	public static void StartTimer( final String p_timerName )
	{
		s_profilers.Get( p_timerName ).Start();
	}

	/**
	 * Stops a profile timer.
	 * @param p_timerName The name of the profile timer to stop.
	 */
	public static void StopTimer( final String p_timerName )
	{
		s_profilers.Get( p_timerName ).Stop();
	}

	/**
	 * Shows the usage percentages of each of the active profilers of a given total profile timer.
	 * @param p_totalTimer The name of the total timer.
	 */
	public static void ShowUsages( final String p_totalTimer )
	{
		// The total is read first, and every other timer is then read, which resets them all.
		// Percentages compare per-pair averages, so 2.5 ms against 10 ms shows 25%.
		double totalTime = GetProfileTime( p_totalTimer );
		double invTotalTime = 1.0 / totalTime;
		double profilerTime;
		double profilerFraction;
		double profilerPercentage;

		for (String profilerName : s_profilers.GetKeys())
		{
			if ( profilerName.equals( p_totalTimer ) )
			{
				continue;
			}

			ProfileTimer profileTimer = s_profilers.Get( profilerName );
			profilerTime = profileTimer.GetTime();
			profilerFraction = profilerTime * invTotalTime;
			profilerPercentage = profilerFraction * 100;

			Console.PrintLine( profilerName + ": " + jamJar.core.math.Math.Round(profilerPercentage) + "%" );
		}
	}
}
