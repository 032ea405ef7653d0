package executing.games.testing;

import engine.core.InputDevice;

import jamJar.core.math.vectors.Vector3f;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;

import static org.junit.jupiter.api.Assertions.*;

class TestSceneTest {

    /** TestScene with the camera stepped back, as S does, so the row of spheres is in view. */
    public static class SteppedBack extends TestScene {
        static Vector3f s_position;

        @Override
        protected void OnSceneStart() {
            super.OnSceneStart();
            GetCamera().GetTransformation().SetPosition(0, 0, -40);
        }

        @Override
        protected void OnSceneUpdate(InputDevice inputDevice, float delta) {
            super.OnSceneUpdate(inputDevice, delta);
            s_position = new Vector3f(GetCamera().GetTransformation().GetPosition());
        }
    }

    @Test
    void DrawsTheRainbowRowAndWMovesTheCameraForward() throws Exception {
        Robot robot = new Robot();
        int[][] hues = new int[1][];
        float[] startZ = new float[1];
        String[] title = new String[1];

        SceneRun run = new SceneRun(SteppedBack.class, 12) {
            @Override
            protected void OnFrame(int frame) {
                if (frame == 2) {
                    title[0] = GetAppTitle();
                    startZ[0] = SteppedBack.s_position.GetZ();
                    hues[0] = Hues();
                    robot.keyPress(KeyEvent.VK_W);
                }
                if (frame == 8)
                    robot.keyRelease(KeyEvent.VK_W);
            }
        };
        run.Start();

        assertEquals("Test Game", title[0]);
        int colours = 0;
        for (int count : hues[0])
            if (count > 50)
                colours++;
        // The visible part of the row runs from yellow through green and blue to purple.
        assertTrue(colours >= 5, "hues seen: " + java.util.Arrays.toString(hues[0]));
        // W moves along the camera's view, which starts along +Z.
        assertTrue(SteppedBack.s_position.GetZ() > startZ[0] + 1, startZ[0] + " -> " + SteppedBack.s_position.GetZ());
        assertEquals(0, SteppedBack.s_position.GetX(), 1e-3);
        // Leaving the game cleans up the window and OpenAL.
        assertFalse(Display.isCreated());
        assertFalse(AL.isCreated());
    }
}
