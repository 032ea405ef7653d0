package executing.games.testing;

import engine.ecs.EmptyScene;
import engine.rendering.TextAtlas;

import executing.components.TextComponent;
import executing.components.TextComponent.TextAlignment;
import executing.systems.rendererSystems.TextRendererSystem;

import jamJar.core.math.vectors.Vector2f;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TextTest {

    static Path s_dir;

    public static class TextScene extends EmptyScene {
        @Override
        protected void OnSceneStart() {
            UseSystem(TextRendererSystem.class);
            SetFilePath(s_dir.toString());
            TextAtlas font = LoadFont("font");
            // Each glyph is 8 by 8 pixels; a scale of 10 by 10 draws it 30 by 40 pixels on the 800 by 600 window.
            for (TextAlignment alignment : TextAlignment.values())
                CreateEntity(new TextComponent(alignment == TextAlignment.TOP_LEFT ? "A\nB" : "?A", font, alignment, new Vector2f(), new Vector2f(10)));
        }
    }

    @Test
    void DrawsTextAtEachAlignment() throws Exception {
        s_dir = Files.createTempDirectory("text");
        // A white A and a red B side by side, 8 by 8 each.
        Path textures = SceneRun.WriteTexture(s_dir, "font.png", 16, 8, (x, y) -> x < 8 ? 0xFFFFFFFF : 0xFFFF0000);
        Files.writeString(textures.resolve("font.fnt"),
                "info face=\"t\" size=8\ncommon lineHeight=10 base=8 scaleW=16 scaleH=8 pages=1\n"
                + "char id=65 x=0 y=0 width=8 height=8 xoffset=0 yoffset=0 xadvance=8 page=0 chnl=0\n"
                + "char id=66 x=8 y=0 width=8 height=8 xoffset=0 yoffset=0 xadvance=8 page=0 chnl=0\n");

        SceneRun run = new SceneRun(TextScene.class, 3);
        run.Start();
        // The glyphs, 30 pixels a side, sit in the corners, edge middles and centre; the B of the
        // second line is one line height (10 * 10 / 800 of the half height, 37.5 pixels) lower.
        int[] columns = { 0, 385, 770 }, rows = { 0, 281, 563 };
        for (int i = 0; i < 9; i++) {
            int x = columns[i % 3], y = rows[i / 3];
            int[] box = run.Box(Math.max(0, x - 100), Math.max(0, y - 100), Math.min(800, x + 130), Math.min(600, y + 130), 255, 255, 255);
            assertArrayEquals(new int[] { x, y, x + 28, y + 29 }, box, TextAlignment.values()[i] + " " + java.util.Arrays.toString(box));
        }
        int[] red = run.Box(0, 0, 800, 600, 255, 0, 0);
        assertArrayEquals(new int[] { 1, 38, 29, 67 }, red, java.util.Arrays.toString(red));
    }
}
