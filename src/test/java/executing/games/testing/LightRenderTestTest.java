/*
 * Runs the LightRenderTest scene for two frames and requires at least six of the twelve hue bins
 * to hold a saturated, bright pixel.
 */
package executing.games.testing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LightRenderTestTest {

    @Test
    void LightsItsFloorInManyColours() {
        SceneRun run = new SceneRun(LightRenderTest.class, 2);
        run.Start();
        int colours = 0;
        for (int count : run.Hues())
            if (count > 0)
                colours++;
        assertTrue(colours >= 6, "hues seen: " + colours);
    }
}
