/*
 * Checks that GraphicsModeComparator orders modes by colour depth first, then height, then width,
 * and that the boolean argument plays no part.
 */
package engine.core;

import engine.core.DisplayDevice.GraphicsMode;
import engine.core.DisplayDevice.GraphicsModeComparator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DisplayDeviceTest
{
	@Test
	void GraphicsModesOrderByColourDepthThenHeightThenWidthEitherWayRound()
	{
		GraphicsModeComparator comparator = new GraphicsModeComparator();
		GraphicsMode wide = new GraphicsMode(1024, 600, 24, true);
		GraphicsMode tall = new GraphicsMode(800, 768, 24, true);
		GraphicsMode deep = new GraphicsMode(640, 480, 32, true);

		// wide is wider but shorter than tall, so height decides. deep is the smallest yet comes
		// last because of its 32-bit depth.
		assertTrue(comparator.Compare(wide, tall) < 0);
		assertTrue(comparator.Compare(tall, wide) > 0);
		assertTrue(comparator.Compare(tall, deep) < 0);
		assertTrue(comparator.Compare(deep, tall) > 0);
		assertEquals(0, comparator.Compare(wide, new GraphicsMode(1024, 600, 24, false)));
	}
}
