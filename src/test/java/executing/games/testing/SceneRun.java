package executing.games.testing;

import engine.ecs.Scene;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;

import static org.lwjgl.opengl.GL11.*;

/**
 * Runs TestGame with one scene for a number of rendered frames, keeps each frame's pixels, then
 * exits the game the way a closed window does.
 */
public class SceneRun extends TestGame {

    private final int m_frames;
    private int m_rendered;
    private final ByteBuffer m_pixels = BufferUtils.createByteBuffer(800 * 600 * 4);

    public SceneRun(Class<? extends Scene> scene, int frames) {
        super(scene);
        m_frames = frames;
    }

    /** Called after each frame is drawn and read back, before it is shown. */
    protected void OnFrame(int frame) { }

    @Override
    public void Render() {
        super.Render();
        glReadPixels(0, 0, 800, 600, GL_RGBA, GL_UNSIGNED_BYTE, m_pixels);
        OnFrame(++m_rendered);

        if (m_rendered == m_frames)
            Exit();
    }

    /** The colour at x, y from the top left of the last frame, as 0-255 RGB. */
    public int[] Pixel(int x, int y) {
        int i = ((599 - y) * 800 + x) * 4;
        return new int[] { m_pixels.get(i) & 255, m_pixels.get(i + 1) & 255, m_pixels.get(i + 2) & 255 };
    }

    /** The number of pixels of the last frame for which the test holds. */
    public int Count(java.util.function.Predicate<int[]> test) {
        int result = 0;
        for (int y = 0; y < 600; y++)
            for (int x = 0; x < 800; x++)
                if (test.test(Pixel(x, y)))
                    result++;
        return result;
    }

    /**
     * Writes a PNG image into the textures folder of a scene folder, where the Load calls look,
     * with each pixel's ARGB colour given by its x and y.
     */
    public static Path WriteTexture(Path folder, String name, int width, int height, IntBinaryOperator argb) throws IOException {
        Path textures = Files.createDirectories(folder.resolve("textures"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, argb.applyAsInt(x, y));
        ImageIO.write(image, "png", textures.resolve(name).toFile());
        return textures;
    }

    /** The number of saturated, bright pixels of the last frame in each twelfth of the hue circle. */
    public int[] Hues() {
        int[] hues = new int[12];
        Count(p -> {
            float[] hsb = java.awt.Color.RGBtoHSB(p[0], p[1], p[2], null);
            if (hsb[1] > 0.5f && hsb[2] > 0.3f)
                hues[(int)(hsb[0] * 12) % 12]++;
            return false;
        });
        return hues;
    }

    /** The bounding box x0, y0, x1, y1 of the pixels of one colour, within a window region. */
    public int[] Box(int rx0, int ry0, int rx1, int ry1, int r, int g, int b) {
        int[] box = { 9999, 9999, -1, -1 };
        for (int y = ry0; y < ry1; y++)
            for (int x = rx0; x < rx1; x++) {
                int[] p = Pixel(x, y);
                if (Math.abs(p[0] - r) < 30 && Math.abs(p[1] - g) < 30 && Math.abs(p[2] - b) < 30) {
                    box[0] = Math.min(box[0], x); box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x); box[3] = Math.max(box[3], y);
                }
            }
        return box;
    }
}
