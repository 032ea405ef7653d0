/*
 * Runs RGBOnPaper for two frames and requires over a hundred pixels each of red, green, blue and
 * white in the last frame.
 */
package executing.games.testing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RGBOnPaperTest {

    @Test
    void OverlapsItsRedGreenAndBlueBeams() {
        SceneRun run = new SceneRun(RGBOnPaper.class, 2);
        run.Start();
        // One channel above 150 with both others below 80 marks a single beam, so pixels where
        // beams overlap count toward none of these three.
        assertTrue(run.Count(p -> p[0] > 150 && p[1] < 80 && p[2] < 80) > 100, "red");
        assertTrue(run.Count(p -> p[1] > 150 && p[0] < 80 && p[2] < 80) > 100, "green");
        assertTrue(run.Count(p -> p[2] > 150 && p[0] < 80 && p[1] < 80) > 100, "blue");
        // Where all three beams overlap the surface is white.
        assertTrue(run.Count(p -> p[0] > 200 && p[1] > 200 && p[2] > 200) > 100, "white");
    }
}
