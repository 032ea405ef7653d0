/*
 * Renders the cube scene for two frames and expects more than 5000 grey pixels, whose three
 * channels are equal and above 40.
 */
package executing.games.testing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CubeRenderTestTest {

    @Test
    void DrawsItsCubes() {
        SceneRun run = new SceneRun(CubeRenderTest.class, 2);
        run.Start();
        int lit = run.Count(p -> p[0] > 40 && p[0] == p[1] && p[1] == p[2]);
        assertTrue(lit > 5000, "lit pixels: " + lit);
    }
}
