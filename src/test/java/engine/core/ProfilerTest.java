package engine.core;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProfilerTest
{
	/**
	 * One "total" pair holding two "part" pairs of about 20 ms and one "whole" pair of about 80 ms,
	 * so that a part's mean is a quarter of the whole and twice a part plus the whole is the total.
	 */
	private static void RunFrame() throws InterruptedException
	{
		Profiler.StartTimer("total");
		for(int i = 0; i < 2; i++)
		{
			Profiler.StartTimer("part");
			Thread.sleep(20);
			Profiler.StopTimer("part");
		}
		Profiler.StartTimer("whole");
		Thread.sleep(80);
		Profiler.StopTimer("whole");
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
		Profiler.AddProfileTimer("whole");
		Profiler.AddProfileTimer("gone");
		Profiler.RemoveProfileTimer("gone");

		// Means, not sums: a part reads about a quarter of the whole, where its sum would be half.
		RunFrame();
		double l_part = Double.parseDouble(Printed(() -> Profiler.DisplayTime("part")));
		double l_ratio = l_part / Profiler.GetProfileTime("whole");
		assertTrue(l_ratio > 0.15 && l_ratio < 0.4, "part / whole " + l_ratio);

		// About a sixth of the total, where its sum would be a third.
		RunFrame();
		double l_percentage = Profiler.GetTimePercentage("part", "total");
		assertTrue(l_percentage > 10 && l_percentage < 25, "percentage " + l_percentage);

		// Only the timers still added are listed, and twice the part's share plus the whole's
		// comes to about all of the total.
		RunFrame();
		java.util.Map<String, Integer> l_usages = new java.util.HashMap<>();
		for (String l_line : Printed(() -> Profiler.ShowUsages("total")).split("\\R"))
			l_usages.put(l_line.split(": ")[0], Integer.parseInt(l_line.split(": ")[1].replace("%", "")));
		assertEquals(java.util.Set.of("part", "whole"), l_usages.keySet());
		int l_sum = 2 * l_usages.get("part") + l_usages.get("whole");
		assertTrue(l_sum > 85 && l_sum <= 102, "usages " + l_usages);
	}
}
