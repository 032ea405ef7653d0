/*
 * Draws one two-colour image three times with different alignments, offsets and scales. It then
 * finds each colour's pixel box in the screen region where that image should be, and compares the
 * box with bounds worked out from the layout.
 */
package executing.games.testing;

import engine.ecs.EmptyScene;
import engine.rendering.Texture;

import executing.components.GUIComponent;
import executing.components.GUIComponent.GUIAlignment;
import executing.systems.rendererSystems.GUIRendererSystem;

import jamJar.core.math.vectors.Vector2f;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GUITest {

    /**
     * Static, because the scene is created from its class: the test sets it before the run, and
     * OnSceneStart reads it.
     */
    static Path s_dir;

    public static class GUIScene extends EmptyScene {
        @Override
        protected void OnSceneStart() {
            UseSystem(GUIRendererSystem.class);
            // Set before LoadTexture, so the image is looked up in the test's directory.
            SetFilePath(s_dir.toString());
            Texture image = LoadTexture("image.png");
            CreateEntity(new GUIComponent(image, GUIAlignment.TOP_LEFT, new Vector2f(), new Vector2f(0.2f)));
            CreateEntity(new GUIComponent(image, GUIAlignment.MIDDLE_CENTER, new Vector2f(0.1f, 0), new Vector2f(0.2f)));
            // Bottom right: (0.5, -0.5) plus half of (0.4, 0.2) gives (0.7, -0.4), which spans x
            // 600 to 759 and y 390 to 449.
            CreateEntity(new GUIComponent(image, GUIAlignment.BOTTOM_RIGHT, new Vector2f(), new Vector2f(0.4f, 0.2f)));
        }
    }

    @Test
    void DrawsImagesAtTheirAlignmentOffsetAndScale() throws Exception {
        s_dir = Files.createTempDirectory("gui");
        // Green on top, blue below.
        SceneRun.WriteTexture(s_dir, "image.png", 8, 8, (x, y) -> y < 4 ? 0xFF00FF00 : 0xFF0000FF);

        SceneRun run = new SceneRun(GUIScene.class, 3);
        run.Start();
        // Image centres sit at (-0.5, 0.5), (0, 0) and (0.5, -0.5) plus the offset and half the
        // scale; the image spans the scale, 400 by 300 pixels a unit. Green is the upper half.
        int[][] boxes = {
            run.Box(0, 0, 400, 300, 0, 255, 0), run.Box(0, 0, 400, 300, 0, 0, 255),
            run.Box(400, 200, 600, 400, 0, 255, 0), run.Box(400, 200, 600, 400, 0, 0, 255),
            run.Box(400, 300, 800, 600, 0, 255, 0), run.Box(400, 300, 800, 600, 0, 0, 255) };
        // First image: centre (-0.5, 0.5) plus half of 0.2 gives (-0.4, 0.6), which is pixel (240,
        // 120); its 80 by 60 pixels span x 200 to 279 and y 90 to 149, with green in the upper 30
        // rows.
        int[][] expected = {
            { 200, 90, 279, 119 }, { 200, 120, 279, 149 },
            { 440, 240, 519, 269 }, { 440, 270, 519, 299 },
            { 600, 390, 759, 419 }, { 600, 420, 759, 449 } };
        // Linear sampling blurs the colours near their edges by a few pixels.
        for (int i = 0; i < boxes.length; i++)
            for (int j = 0; j < 4; j++)
                assertEquals(expected[i][j], boxes[i][j], 4, i + ": " + java.util.Arrays.toString(boxes[i]));
    }
}
