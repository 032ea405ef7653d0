package executing.games.testing;

import engine.apis.openGL.OpenGLDisplay;
import engine.core.Game;

public class TestGame extends Game {

    public TestGame() {
        // The window is 800 by 600 with the title "Test Game".
        super(new OpenGLDisplay(800, 600, 32, false, "Test Game"), 5000.0);
    }

    @Override
    protected void OnGameStart() {
        // The first scene is named by class, not passed as an instance.
        ChangeScene(TestScene.class);
    }

    @Override
    protected void OnGameUpdate() { }

    @Override
    protected void OnGameExit() { }
}
