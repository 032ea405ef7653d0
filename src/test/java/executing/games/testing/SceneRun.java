package executing.games.testing;

import engine.ecs.Scene;

import java.nio.ByteBuffer;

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
}
