/*
 * Game runs that check the scene jobs an author calls. A bad file path must end the process.
 * Across five frames, one Red scene loads files, turns its camera, clears, switches to Blue and
 * back, and is reset. SceneRun calls OnFrame after each frame is read back, so each frame's checks
 * see what the earlier frames left behind.
 */
package executing.games.testing;

import engine.core.InputDevice;
import engine.ecs.Camera;
import engine.ecs.EmptyScene;
import engine.ecs.Entity;

import executing.components.Material;
import executing.components.MeshComponent;
import executing.components.Projection;
import executing.components.Transformation;
import executing.systems.rendererSystems.MeshRendererSystem;

import jamJar.core.math.vectors.Vector3f;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The scene jobs a game author uses, in one game run. */
class SceneJobsTest {

    /** A red scene that counts its starts, with a cube behind its first camera. */
    public static class Red extends EmptyScene {
        /**
         * Static so they outlive each instance: s_starts tells a resumed scene from a restarted
         * one, and s_last is how OnFrame reaches the live scene.
         */
        static int s_starts;
        static Red s_last;

        @Override
        protected void OnSceneStart() {
            s_starts++;
            s_last = this;
            SetClearColor(1, 0, 0);
            UseSystem(MeshRendererSystem.class);
            CreateEntity(new Transformation(new Vector3f(0, 0, -5)), new MeshComponent(CreateCube()), new Material());
        }
    }

    public static class Blue extends EmptyScene {
        @Override
        protected void OnSceneStart() {
            SetClearColor(0, 0, 1);
        }
    }

    public static class BadPath {
        public static void main(String[] args) {
            // Run in its own JVM because the test expects this call to end the process with exit
            // status 1 after printing the path.
            new EmptyScene().SetFilePath("./no-such-folder");
        }
    }

    @Test
    void AnInvalidFilePathEndsWithItsError() throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), BadPath.class.getName()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.waitFor());
        assertTrue(output.contains("./no-such-folder"), output);
    }

    @Test
    void ChangesResetsAndClearsScenes() {
        // Indexed by frame number, which starts at 1, so slot 0 stays unused and slot 5 holds the
        // last frame.
        int[][] pixels = new int[6][];
        // One-element arrays let the anonymous SceneRun below store values, since it may only
        // capture effectively final locals.
        Camera[] camera = new Camera[1];
        Red[] first = new Red[1];

        SceneRun run = new SceneRun(Red.class, 5) {
            @Override
            protected void OnFrame(int frame) {
                // Read at the window centre before this frame's steps run, so each entry shows
                // what the previous frames' steps produced.
                pixels[frame] = Pixel(400, 300);
                Red red = Red.s_last;
                if (frame == 1) {
                    first[0] = red;

                    // "./res/" up to "./" and back down to "./res/", then set outright.
                    red.GoUpOneDirectory();
                    red.AddToFilePath("res");
                    red.LoadTexture("left.png");
                    red.SetFilePath("./res");
                    red.LoadTexture("right.png");

                    // A camera turned round draws the cube behind the first one.
                    camera[0] = red.CreateCamera(new Projection(70, 4 / 3f, 0.1f, 100));
                    camera[0].GetTransformation().SetRotation(new Vector3f(0, 1, 0), 180);
                    red.SetCamera(camera[0]);
                }
                if (frame == 2) {
                    Entity entity = red.CreateEntity();
                    red.ClearScene();
                    // ClearScene must free the scene's entities but keep its current camera.
                    assertTrue(entity.IsFreed());
                    assertFalse(camera[0].IsFreed());
                    assertSame(camera[0], red.GetCamera());
                    ChangeScene(Blue.class);
                }
                if (frame == 3)
                    ChangeScene(Red.class);
                if (frame == 4) {
                    // Returning resumes the same scene: not started again, same camera.
                    assertSame(first[0], red);
                    assertEquals(1, Red.s_starts);
                    assertSame(camera[0], red.GetCamera());
                    // ResetScene before ChangeScene makes the change build a new Red and run
                    // OnSceneStart again at once, as the next two checks require.
                    ResetScene(Red.class);
                    ChangeScene(Red.class);
                    assertNotSame(first[0], Red.s_last);
                    assertEquals(2, Red.s_starts);
                }
            }
        };
        run.Start();

        // Frame 1 shows only the red clear colour because the cube sits behind the first camera.
        // Frame 2, drawn with the turned camera, must be an equal-channel grey above 20. Frame 3
        // is Blue, and frame 5 is the new Red, again facing away from its cube.
        assertArrayEquals(new int[] { 255, 0, 0 }, pixels[1]);
        assertTrue(pixels[2][0] == pixels[2][1] && pixels[2][1] == pixels[2][2] && pixels[2][0] > 20, java.util.Arrays.toString(pixels[2]));
        assertArrayEquals(new int[] { 0, 0, 255 }, pixels[3]);
        assertArrayEquals(new int[] { 255, 0, 0 }, pixels[5]);
    }
}
