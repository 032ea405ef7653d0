package engine.core;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProfilerTest
{
	/** One "total" pair of about 120 ms holding two "part" pairs of about 20 ms. */
	private static void RunFrame() throws InterruptedException
	{
		Profiler.StartTimer("total");
		for(int i = 0; i < 2; i++)
		{
			Profiler.StartTimer("part");
			Thread.sleep(20);
			Profiler.StopTimer("part");
			Thread.sleep(40);
		}
		Profiler.StopTimer("total");
	}

	private static String Printed(Runnable p_action)
	{
		PrintStream l_out = System.out;
		ByteArrayOutputStream l_printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(l_printed, true));
		try
		{
			p_action.run();
		}
		finally
		{
			System.setOut(l_out);
		}
		return l_printed.toString().trim();
	}

	@Test
	void TimersGiveTheMeanPerPairAndItsShareOfTheTotal() throws InterruptedException
	{
		Profiler.AddProfileTimer("total");
		Profiler.AddProfileTimer("part");
		Profiler.AddProfileTimer("gone");
		Profiler.RemoveProfileTimer("gone");

		// Means, not sums: part is about 20 of total's 120 ms, about 17%.
		RunFrame();
		double l_part = Profiler.GetProfileTime("part");
		assertTrue(l_part >= 19 && l_part < 39, "part " + l_part);
		assertTrue(Profiler.GetProfileTime("total") >= 119, "total");
		RunFrame();
		double l_percentage = Profiler.GetTimePercentage("part", "total");
		assertTrue(l_percentage > 11 && l_percentage < 28, "percentage " + l_percentage);

		RunFrame();
		double l_shown = Double.parseDouble(Printed(() -> Profiler.DisplayTime("part")));
		assertTrue(l_shown >= 19 && l_shown < 39, "shown " + l_shown);

		// Only the timers still added are listed.
		RunFrame();
		String l_usages = Printed(() -> Profiler.ShowUsages("total"));
		assertTrue(l_usages.matches("part: 1[2-9]%|part: 2[0-7]%"), l_usages);
	}
}
