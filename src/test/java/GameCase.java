import org.junit.After;

/** A test of the game: the game it started is stopped after it. */
abstract class GameCase {

    Game g;

    @After
    public void stop() throws Exception {
        if (g != null) {
            g.stop();
        }
    }
}
