/*
 * Opens the LWJGL window and owns the input, render and audio devices that the engine reaches
 * through it. The constructor walks every display mode the system reports. It keeps a sorted array
 * of GraphicsMode values and a map from each one back to its LWJGL DisplayMode, and selects the
 * first mode matching the requested width, height and colour depth. No match, or an LWJGL error,
 * ends the process with status 1. The devices are built after Display.create. SetGraphicsMode
 * later switches among the stored modes, and CleanUp destroys the window before releasing input
 * and audio.
 */
package engine.apis.openGL;

import engine.audio.AudioDevice;
import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.rendering.RenderDevice;

import jamJar.core.Console;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.dataStructures.sets.TreeSet;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class OpenGLDisplay extends DisplayDevice {

    /**
     * Lets SetGraphicsMode recover the LWJGL mode that belongs to an entry of m_availableModes.
     */
    private final HashMap<GraphicsMode, DisplayMode> m_mappedModes;
    /**
     * Ordered by GraphicsModeComparator. The TreeSet it comes from drops modes that the comparator
     * ranks as equal.
     */
    private final GraphicsMode[] m_availableModes;
    /**
     * Stays null until a mode matches, and the constructor exits if none does.
     */
    private GraphicsMode m_selectedMode;

    private final OpenGLInputDevice m_input;
    private final OpenGLRenderDevice m_renderDevice;
    private final OpenALAudioDevice m_audioDevice;

    public OpenGLDisplay(int width, int height, int colorDepth, boolean fullScreen, String title) {

        m_mappedModes = new HashMap<>();
        TreeSet<GraphicsMode> graphicsModes = new TreeSet<>(new GraphicsModeComparator());

        try {
            for(DisplayMode displayMode : Display.getAvailableDisplayModes()) {

                GraphicsMode current = new GraphicsMode(displayMode.getWidth(), displayMode.getHeight(),
                        displayMode.getBitsPerPixel(), displayMode.isFullscreenCapable());

                graphicsModes.Add(current);
                m_mappedModes.Place(current, displayMode);

                // The null check keeps the first match, so later modes with the same size and
                // depth are still listed but never applied. The fullScreen flag is applied only
                // together with that mode.
                if(displayMode.getWidth() == width && displayMode.getHeight() == height
                        && displayMode.getBitsPerPixel() == colorDepth && m_selectedMode == null) {

                    m_selectedMode = current;
                    Display.setDisplayMode(displayMode);
                    Display.setFullscreen(fullScreen);
                }
            }
            if(m_selectedMode == null) {
                Console.PrintError("Graphics mode of width: "
                        + width + ", of height: " + height + " and of color depth: " + colorDepth
                        + " is unavailable.");
                System.exit(1);
            }

            Display.setTitle(title);
            // The mode and title are set before creating, so the window opens with them.
            Display.create();
        }
        catch (LWJGLException e) {
            e.printStackTrace();
            System.exit(1);
        }

        // Built from the set after the loop, so the array holds every distinct mode in sorted
        // order.
        m_availableModes = graphicsModes.ToArray();

        // The input devices need the display created above, so these constructors must stay after
        // Display.create.
        m_input = new OpenGLInputDevice();
        m_renderDevice = new OpenGLRenderDevice();
        m_audioDevice = new OpenALAudioDevice();
    }

    @Override
    public int GetWidth() {
        // Reads the live LWJGL mode, so it reflects any later SetGraphicsMode.
        return Display.getDisplayMode().getWidth();
    }

    @Override
    public int GetHeight() {
        return Display.getDisplayMode().getHeight();
    }

    @Override
    public String GetTitle() {
        return Display.getTitle();
    }

    @Override
    public boolean IsFullScreen() {
        return Display.isFullscreen();
    }

    @Override
    public InputDevice GetInputDevice() {
        return m_input;
    }

    @Override
    public RenderDevice GetRenderDevice() {
        return m_renderDevice;
    }

    @Override
    public AudioDevice GetAudioDevice() {
        return m_audioDevice;
    }

    @Override
    public void SetTitle(String title) {
        Display.setTitle(title);
    }

    @Override
    public void Update() {
        Display.update();
    }

    @Override
    public boolean IsClosed() {
        return Display.isCloseRequested();
    }

    @Override
    public void CleanUp() {
        // Destroys the window first, then releases keyboard, mouse and OpenAL. The render device
        // has no clean-up call here.
        Display.destroy();

        m_input.CleanUp();
        m_audioDevice.CleanUp();
    }

    @Override
    public GraphicsMode GetSelectedGraphicsMode() {
        return m_selectedMode;
    }

    @Override
    public GraphicsMode[] GetAvailableGraphicsModes() {
        return m_availableModes;
    }

    @Override
    public void SetGraphicsMode(GraphicsMode mode, boolean fullScreen) {
        // Fields are compared one by one, so a caller-built GraphicsMode with the same values
        // finds the stored instance that keys m_mappedModes. A mode with no match changes nothing.
        for(int i = 0; i < m_availableModes.length; i++) {
            GraphicsMode graphicsMode = m_availableModes[i];
            if(graphicsMode.GetWidth() != mode.GetWidth()) continue;
            if(graphicsMode.GetHeight() != mode.GetHeight()) continue;
            if(graphicsMode.GetColorDepth() != mode.GetColorDepth()) continue;
            if(graphicsMode.IsFullScreenCapable() != mode.IsFullScreenCapable()) continue;

            DisplayMode displayMode = m_mappedModes.Get(graphicsMode);

            try {
                Display.setDisplayMode(displayMode);
                Display.setFullscreen(fullScreen);

                // The viewport is resized to the requested size so rendering fills the new mode.
                GL11.glViewport(0, 0, mode.GetWidth(), mode.GetHeight());

                m_selectedMode = graphicsMode;
            }
            catch(LWJGLException e) {
                e.printStackTrace();
            }
            // Only the first match is tried. If LWJGL rejects it, the exception is printed and
            // m_selectedMode keeps the previous mode.
            break;
        }
    }
}
