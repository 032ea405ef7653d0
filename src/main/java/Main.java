import engine.core.Game;
import engine.ecs.Scene;

import executing.games.testing.TestGame;

public class Main
{
    public static void main(String[] args) throws ClassNotFoundException {
        // TestGame starts TestScene, or the demo scene of executing.games.testing whose simple
        // name is the first argument, such as CubeRenderTest.
        Game game = args.length == 0 ? new TestGame()
                : new TestGame(Class.forName("executing.games.testing." + args[0]).asSubclass(Scene.class));
        game.Start();
    }
}
