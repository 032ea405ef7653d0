import engine.core.Game;

import executing.games.testing.TestGame;

public class Main
{
    public static void main(String[] args) {
        // TestGame is the only game this entry point builds and starts.
        Game game = new TestGame();
        game.Start();
    }
}
