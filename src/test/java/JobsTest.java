/*
 * Exercises each player-facing job of the game from start to exit, mostly through key presses,
 * with screenState compared against the constants below. The helpers build the path most tests
 * share: title, then main menu, then campaign and level select, then plant choice, then a running
 * round. Some tests set fields directly to skip steps, such as maxLevel, sunCoins or screenState.
 * The save tests read the record store through Game.saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test for each job of shared/JOBS.md, played through the keys where the player uses them. */
public class JobsTest extends GameCase {

    /**
     * The screenState values the tests compare against, named by the screen each one shows.
     */
    static final int MUSIC = -2, LOADING = -1, GAME = 0, TITLE = 1, MAIN_MENU = 3, SETTINGS = 4, MODE = 5,
            HELP = 7, GAME_MENU = 8, EXIT = 11, PAUSED = 12, LEVELS = 13, WIN = 14, LOSS = 15,
            TO_MAIN_MENU = 16, ALMANAC = 17, SHOP = 18;

    /**
     * Leaves the title screen with SELECT to reach the main menu.
     */
    Game menu() throws Exception {
        g = Game.title();
        g.press(Game.SELECT);
        return g;
    }

    void menuEntry(int index) throws Exception {
        // Resetting the index first makes the number of DOWN presses equal the entry's position.
        g.set("startMenuIndex", 0);
        for (int k = 0; k < index; k++) {
            g.press(Game.DOWN);
        }
        g.press(Game.SELECT);
    }

    /** Campaign, level select on the highest level, and the plant choice of that level. */
    void choose() throws Exception {
        menuEntry(0);
        // The first SELECT enters level select, and the second starts the level it opens on.
        g.press(Game.SELECT);
        g.press(Game.SELECT);
        if (g.i("level") == 1) {
            // Level 1 shows the help screen first, and SOFT_RIGHT skips it into the game, as
            // levelSelect shows.
            g.press(Game.SOFT_RIGHT);
        }
        assertEquals(GAME, g.screen());
    }

    /** From the plant choice with card 1 in the bar to play. */
    void startRound() throws Exception {
        // SELECT puts the card under the cursor in the bar, and SOFT_LEFT starts the round; play
        // begins at phase 3.
        g.press(Game.SELECT);
        g.press(Game.SOFT_LEFT);
        g.until(() -> g.phase() == 3, 100);
    }

    @Test
    public void start() throws Exception {
        g = Game.start();
        // Once started, the game canvas is the display's current screen, and the first frame shows
        // the music question.
        assertSame(g.canvas, Display.getDisplay(g.midlet).getCurrent());
        g.frame();
        assertEquals(MUSIC, g.screen());
    }

    @Test
    public void musicQuestion() throws Exception {
        g = Game.start();
        // Answering the music question with SOFT_LEFT turns music on, goes to the title, and has
        // the images and zombie animation data loaded.
        g.press(Game.SOFT_LEFT);
        assertEquals(TITLE, g.screen());
        assertTrue(g.b("musicPlaying"));
        for (String image : new String[] {"bgImg", "groundImg", "bulletImg", "coverImg"}) {
            assertNotNull(image, g.get(image));
        }
        assertNotNull(g.get("zombieAnimData"));
    }

    @Test
    public void titleOpensTheMainMenuOnAnyKey() throws Exception {
        g = Game.title();
        // Any key leaves the title, and '7' is expected to do so as well.
        g.press('7');
        assertEquals(MAIN_MENU, g.screen());
    }

    @Test
    public void mainMenu() throws Exception {
        menu();
        // UP from the first entry wraps to the sixth, and DOWN wraps back to the first.
        g.press(Game.UP);
        assertEquals(5, g.i("startMenuIndex"));
        g.press(Game.DOWN);
        assertEquals(0, g.i("startMenuIndex"));
        // The six main-menu entries, in order, open these screens.
        int[] opens = {MODE, SETTINGS, SHOP, ALMANAC, HELP, EXIT};
        for (int k = 0; k < opens.length; k++) {
            g.set("screenState", MAIN_MENU);
            g.set("startMenuIndex", k);
            g.press(Game.SELECT);
            assertEquals(opens[k], g.screen());
        }
    }

    @Test
    public void settings() throws Exception {
        menu();
        menuEntry(1);
        // In settings opened from the main menu, SOFT_LEFT turns music on and returns to the main
        // menu.
        g.press(Game.SOFT_LEFT);
        assertTrue(g.b("musicPlaying"));
        assertEquals(MAIN_MENU, g.screen());

        choose();
        startRound();
        // In a round, SOFT_LEFT opens the game menu, and its second entry opens settings.
        g.press(Game.SOFT_LEFT);
        g.press(Game.DOWN);
        g.press(Game.SELECT);
        assertEquals(SETTINGS, g.screen());
        // SOFT_RIGHT turns music off and returns to the game menu, the screen settings was opened
        // from.
        g.press(Game.SOFT_RIGHT);
        assertFalse(g.b("musicPlaying"));
        assertEquals(GAME_MENU, g.screen());
    }

    @Test
    public void modeSelect() throws Exception {
        menu();
        menuEntry(0);
        // SELECT on the first mode opens level select.
        g.press(Game.SELECT);
        assertEquals(LEVELS, g.screen());

        g.set("screenState", MODE);
        // The second mode starts level 31 at once, at phase 0, without level select.
        g.press(Game.DOWN);
        g.press(Game.SELECT);
        assertEquals(GAME, g.screen());
        assertEquals(31, g.i("level"));
        assertEquals(0, g.phase());
    }

    @Test
    public void levelSelect() throws Exception {
        menu();
        g.set("maxLevel", 3);
        menuEntry(0);
        g.press(Game.SELECT);
        // Level select opens on maxLevel, and UP does not go past it.
        assertEquals(3, g.i("selectedLevel"));
        g.press(Game.UP);
        assertEquals(3, g.i("selectedLevel"));
        g.press(Game.DOWN);
        // DOWN to level 2 and SELECT start that level directly.
        g.press(Game.SELECT);
        assertEquals(GAME, g.screen());
        assertEquals(2, g.i("level"));

        g.set("screenState", LEVELS);
        g.set("selectedLevel", 1);
        g.press(Game.DOWN);
        // DOWN stops at level 1, and starting that level passes through help, which SOFT_RIGHT
        // leaves.
        assertEquals(1, g.i("selectedLevel"));
        g.press(Game.SELECT);
        assertEquals(HELP, g.screen());
        g.press(Game.SOFT_RIGHT);
        assertEquals(GAME, g.screen());
        assertEquals(1, g.i("level"));
    }

    @Test
    public void help() throws Exception {
        menu();
        menuEntry(4);
        Class<?> pager = g.type("TextPager");
        // Frames are stepped until the pager reports its page revealed; its state is static, so it
        // is read from the class.
        g.until(() -> (Boolean) Game.call(pager, "isPageRevealed"), 2000);
        String[][] pages = (String[][]) Game.get(pager, "pages");
        assertTrue(pages.length > 1);
        assertTrue(pages[0][0].length() > 0);
        g.press(Game.DOWN);
        // pageIndex is a Byte field, so it is unboxed to compare.
        assertEquals(1, ((Byte) Game.get(pager, "pageIndex")).intValue());
        g.press(Game.UP);
        assertEquals(0, ((Byte) Game.get(pager, "pageIndex")).intValue());
        g.press(Game.SOFT_RIGHT);
        assertEquals(MAIN_MENU, g.screen());
    }

    @Test
    public void choosingPlants() throws Exception {
        menu();
        choose();
        // Waits for panelY to reach 0 before pressing keys.
        g.until(() -> g.i("panelY") == 0, 20);
        g.press(Game.LEFT);
        // LEFT from the first card wraps to card 15, and SELECT on it leaves the bar empty.
        assertEquals(15, g.i("cardIndex"));
        g.press(Game.SELECT);
        assertEquals(0, ((int[]) g.get("plantBar"))[0]);
        g.press(Game.SOFT_LEFT);
        // SOFT_LEFT with an empty bar does not start the round, so the phase stays 0.
        assertEquals(0, g.phase());
        g.press(Game.RIGHT);
        assertEquals(0, g.i("cardIndex"));
        g.press(Game.SELECT);
        // RIGHT wraps back to card 0, and SELECT puts plant 1 in the first slot.
        assertEquals(1, ((int[]) g.get("plantBar"))[0]);
        g.press(Game.SOFT_RIGHT);
        assertEquals(MODE, g.screen());
    }

    @Test
    public void roundStart() throws Exception {
        menu();
        choose();
        g.press(Game.SELECT);
        g.press(Game.SOFT_LEFT);
        // SOFT_LEFT moves straight to phase 1, then phase 2 follows within 40 frames.
        assertEquals(1, g.phase());
        g.until(() -> g.phase() == 2, 40);
        // In phase 2, panelY is expected at 4 plus four cards of cardHeight plus 2, negated.
        assertEquals(-(4 + (g.i("cardHeight") + 2) * 4), g.i("panelY"));
        // Play is expected to begin exactly 31 frames after phase 2 is seen.
        assertEquals(31, g.until(() -> g.phase() == 3, 40));
    }

    @Test
    public void play() throws Exception {
        menu();
        // With maxLevel 2, choose starts level 2, which skips the help screen.
        g.set("maxLevel", 2);
        choose();
        startRound();
        g.press(Game.RIGHT);
        g.press(Game.DOWN);
        // The cursor is expected at column 1, row 3 after RIGHT and DOWN.
        assertEquals(1, g.i("cursorCol"));
        assertEquals(3, g.i("cursorRow"));
        g.press(Game.UP);
        g.press(Game.SELECT);
        assertEquals(1, g.i("placingMode"));
        g.set("sunCoins", 150);
        g.press(Game.SELECT);
        Object peashooter = g.plantAt(2, 1);
        assertNotNull(peashooter);
        // Placing plant 1 takes 100 of the 150 sun and blocks its card.
        assertEquals(50, g.i("sunCoins"));
        assertTrue(((boolean[]) g.get("plantBlocked"))[0]);

        Object zombie = g.zombie(2, 300, 1);
        // Frames run until a pea exists in lane 2, and then until the zombie is gone.
        g.until(() -> g.lane(2, "bulletLanes").size() > 0, 100);
        g.until(() -> g.lane(2, "zombieLanes").isEmpty(), 2000);
        // The zombie walked left before it died, and the peashooter is still the same object in
        // its cell.
        assertTrue(Game.i(zombie, "x") < 300);
        assertSame(peashooter, g.plantAt(2, 1));

        g.press(Game.SELECT);
        // Two SELECTs on the planted cell clear it.
        g.press(Game.SELECT);
        assertNull(g.plantAt(2, 1));
    }

    @Test
    public void win() throws Exception {
        menu();
        choose();
        startRound();
        // The test expects UP to put the cursor on row 2.
        g.press(Game.UP);
        assertEquals(2, g.i("cursorRow"));
        g.set("sunCoins", 1000);
        g.press(Game.SELECT);
        g.press(Game.SELECT);
        // Winning level 1 unlocks card 1 and raises maxLevel to 2, in the fields and in the saved
        // record alike.
        g.until(() -> g.screen() == WIN, 3000);
        assertTrue(g.unlocked()[1]);
        assertEquals(2, g.i("maxLevel"));
        assertEquals(2, Game.saved().maxLevel);
        assertTrue(Game.saved().unlocked[1]);
        // SOFT_LEFT on the win screen starts level 2, and SOFT_RIGHT goes to the main menu.
        g.press(Game.SOFT_LEFT);
        assertEquals(GAME, g.screen());
        assertEquals(2, g.i("level"));
        g.set("screenState", WIN);
        g.press(Game.SOFT_RIGHT);
        assertEquals(MAIN_MENU, g.screen());
    }

    @Test
    public void loss() throws Exception {
        menu();
        menuEntry(0);
        // DOWN picks the second mode, so the round is level 31.
        g.press(Game.DOWN);
        g.press(Game.SELECT);
        startRound();
        // A zombie already at health 0 is expected to count as one kill; the test then waits for
        // the loss screen.
        Game.set(g.zombie(0, 300, 1), "health", 0);
        g.until(() -> g.screen() == LOSS, 3000);
        assertEquals(1, g.i("killCount"));
        // The best kill count is written to the save when the round is lost.
        assertEquals(1, Game.saved().best);
        // SOFT_LEFT restarts the round at phase 0, and SOFT_RIGHT goes to the main menu.
        g.press(Game.SOFT_LEFT);
        assertEquals(GAME, g.screen());
        assertEquals(0, g.phase());
        g.set("screenState", LOSS);
        g.press(Game.SOFT_RIGHT);
        assertEquals(MAIN_MENU, g.screen());
    }

    @Test
    public void pause() throws Exception {
        menu();
        // Music is turned on in settings first, so pausing can be seen to stop it.
        menuEntry(1);
        g.press(Game.SOFT_LEFT);
        choose();
        startRound();
        // SOFT_RIGHT pauses the game and stops the music, and LEFT resumes both.
        g.press(Game.SOFT_RIGHT);
        assertEquals(PAUSED, g.screen());
        assertFalse(g.b("musicPlaying"));
        g.press(Game.LEFT);
        assertEquals(GAME, g.screen());
        assertTrue(g.b("musicPlaying"));

        // hideNotify sets paused, and showNotify clears it so the game's own loop runs; hold stops
        // that loop again, and the game stays on the pause screen until SELECT.
        g.call("hideNotify");
        assertTrue(g.b("paused"));
        g.call("showNotify");
        assertFalse(g.b("paused"));
        g.hold();
        assertEquals(PAUSED, g.screen());
        g.press(Game.SELECT);
        assertEquals(GAME, g.screen());

        // The host's pauseApp also shows the pause screen, and startApp clears paused, so hold is
        // needed again.
        MIDletAccess host = MIDletBridge.getMIDletAccess(g.midlet);
        host.pauseApp();
        assertEquals(PAUSED, g.screen());
        host.startApp();
        assertFalse(g.b("paused"));
        g.hold();
        g.press(Game.SELECT);
        assertEquals(GAME, g.screen());
        assertTrue(g.b("musicPlaying"));
    }

    @Test
    public void gameMenu() throws Exception {
        menu();
        choose();
        startRound();
        // The five game-menu entries, in order, open these screens; the first one returns to play.
        int[] opens = {GAME, SETTINGS, ALMANAC, HELP, TO_MAIN_MENU};
        for (int k = 0; k < opens.length; k++) {
            g.set("screenState", 0);
            g.press(Game.SOFT_LEFT);
            assertEquals(GAME_MENU, g.screen());
            g.set("gameMenuIndex", k);
            g.press(Game.SELECT);
            assertEquals(opens[k], g.screen());
        }
        // SOFT_RIGHT on the main-menu question goes back to the game menu, and SELECT reopens the
        // question because the index is still 4.
        g.press(Game.SOFT_RIGHT);
        assertEquals(GAME_MENU, g.screen());
        g.press(Game.SELECT);
        // SOFT_LEFT confirms and reaches the main menu.
        g.press(Game.SOFT_LEFT);
        assertEquals(MAIN_MENU, g.screen());
    }

    @Test
    public void almanac() throws Exception {
        menu();
        menuEntry(3);
        Class<?> pager = g.type("TextPager");
        g.frame();
        // After one frame, the first line of the almanac's first page is expected to be this fixed
        // text.
        assertEquals("未知植物", ((String[][]) Game.get(pager, "pages"))[0][0]);
        // Unlocking card 1 through the shared array lets its description show.
        g.unlocked()[1] = true;
        g.press(Game.UP);
        // UP is expected to put the card index at 15, and the four key presses that follow bring
        // it to 1.
        assertEquals(15, g.i("cardIndex"));
        g.press(Game.DOWN);
        g.press(Game.LEFT);
        g.press(Game.RIGHT);
        g.press(Game.RIGHT);
        assertEquals(1, g.i("cardIndex"));
        g.frame();
        String[][] pages = (String[][]) Game.get(pager, "pages");
        // The description of plant 1 is expected to begin with the first line of the first page.
        assertTrue(((String[]) g.get("plantDescriptions"))[1].startsWith(pages[0][0]));
        g.press(Game.SOFT_RIGHT);
        assertEquals(MAIN_MENU, g.screen());
    }

    @Test
    public void shop() throws Exception {
        menu();
        menuEntry(2);
        g.set("coins", 2900);
        // With 2900 coins, SELECT on the first item leaves card 15 locked and the coins unchanged.
        g.press(Game.SELECT);
        assertFalse(g.unlocked()[15]);
        assertEquals(2900, g.i("coins"));
        g.press(Game.DOWN);
        // DOWN and SOFT_LEFT buy card 13 for 2500, and the purchase is saved at once.
        g.press(Game.SOFT_LEFT);
        assertTrue(g.unlocked()[13]);
        assertEquals(400, g.i("coins"));
        assertTrue(Game.saved().unlocked[13]);
        assertEquals(400, Game.saved().coins);
        g.press(Game.SOFT_RIGHT);
        assertEquals(MAIN_MENU, g.screen());
    }

    @Test
    public void savedProgressOutlivesARestart() throws Exception {
        // The file record store is deleted first, so the first start begins with no save.
        java.io.File store = new java.io.File(org.microemu.app.Config.getConfigPath(), "suite-null/game0.rs");
        store.delete();
        // Both starts use the file store, so the record outlives stopping the MIDlet; SOFT_RIGHT
        // answers the music question.
        g = Game.start("--rms", "file");
        g.press(Game.SOFT_RIGHT);
        g.unlocked()[4] = true;
        g.set("coins", 1234);
        g.set("maxLevel", 7);
        g.set("superMedicineBought", true);
        g.set("bestKills", 9);
        // saveGame writes all five values, and the second start loads them back.
        g.call("saveGame");
        g.stop();

        g = Game.start("--rms", "file");
        g.press(Game.SOFT_RIGHT);
        assertTrue(g.unlocked()[4]);
        assertEquals(1234, g.i("coins"));
        assertEquals(7, g.i("maxLevel"));
        assertTrue(g.b("superMedicineBought"));
        assertEquals(9, g.i("bestKills"));
        // The store file existing at the end shows the save was written to disk.
        assertTrue(store.delete());
    }

    @Test
    public void exit() throws Exception {
        menu();
        menuEntry(5);
        assertEquals(EXIT, g.screen());
        // SOFT_RIGHT on the exit question cancels, and SELECT reopens it because the index is
        // still 5.
        g.press(Game.SOFT_RIGHT);
        assertEquals(MAIN_MENU, g.screen());
        g.press(Game.SELECT);
        g.press(Game.SOFT_LEFT);
        // SOFT_LEFT confirms, and the MIDlet is expected to end within two seconds.
        assertTrue(g.ended());
    }
}
