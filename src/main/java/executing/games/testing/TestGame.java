package executing.games.testing;

import engine.apis.openGL.OpenGLDisplay;
import engine.core.Game;
import engine.ecs.Scene;

public class TestGame extends Game {

    private final Class<? extends Scene> m_firstScene;

    public TestGame() {
        this(TestScene.class);
    }

    public TestGame(Class<? extends Scene> firstScene) {
        // The window is 800 by 600 with the title "Test Game". X servers list their modes at 24
        // bits per pixel, and OpenGLDisplay takes only an exact match.
        super(new OpenGLDisplay(800, 600, 24, false, "Test Game"), 5000.0);
        m_firstScene = firstScene;
    }

    @Override
    protected void OnGameStart() {
        // The first scene is named by class, not passed as an instance.
        ChangeScene(m_firstScene);
    }

    @Override
    protected void OnGameUpdate() { }

    @Override
    protected void OnGameExit() { }
}
