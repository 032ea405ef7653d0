package executing.games.testing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LightRenderTestTest {

    @Test
    void LightsItsFloorInManyColours() {
        SceneRun run = new SceneRun(LightRenderTest.class, 2);
        run.Start();
        boolean[] hues = new boolean[12];
        run.Count(p -> {
            float[] hsb = java.awt.Color.RGBtoHSB(p[0], p[1], p[2], null);
            if (hsb[1] > 0.5f && hsb[2] > 0.3f)
                hues[(int)(hsb[0] * 12) % 12] = true;
            return false;
        });
        int colours = 0;
        for (boolean seen : hues)
            if (seen)
                colours++;
        assertTrue(colours >= 6, "hues seen: " + colours);
    }
}
