/*
 * Checks the shop screen's cursor and purchases, and the record that saveGame writes and loadGame
 * reads back from RecordStore. Each test starts from the title screen. The shop test buys items by
 * key presses and checks coins and the saved record after each purchase. The record tests save
 * fields, clear them and load them again. One test writes a truncated record straight into the
 * store to see what a partial load keeps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The shop's checks and the saved record that the shop, a win and a loss write. */
public class SaveTest extends GameCase {

    @Before
    public void title() throws Exception {
        g = Game.title();
    }

    @Test
    public void theShopRefusesWhatIsOwnedAndKeepsItsCursorOnTheFourItems() throws Exception {
        g.set("screenState", 18);
        g.set("coins", 6000);
        // The cursor neither wraps nor passes the ends: UP on item 0 stays at 0, and four DOWNs
        // stop at 3.
        g.press(Game.UP);
        assertEquals(0, g.i("shopIndex"));
        for (int k = 0; k < 4; k++) {
            g.press(Game.DOWN);
        }
        assertEquals(3, g.i("shopIndex"));
        // Buying item 3 costs 3000 of the 6000 coins and is saved at once. The second SELECT is
        // refused, so coins stay at 3000.
        g.press(Game.SELECT);
        assertTrue(g.b("superMedicineBought"));
        assertTrue(Game.saved().powder);
        g.press(Game.SELECT);
        assertEquals(3000, g.i("coins"));

        // With unlocked[14] set by hand, item 2 is refused and coins stay at 3000. Item 0 then
        // spends the last 3000 coins, sets unlocked[15] and saves coins 0.
        g.unlocked()[14] = true;
        g.press(Game.UP);
        g.press(Game.SELECT);
        assertEquals(3000, g.i("coins"));
        g.press(Game.UP);
        g.press(Game.UP);
        g.press(Game.SELECT);
        assertTrue(g.unlocked()[15]);
        assertEquals(0, Game.saved().coins);
    }

    @Test
    public void theRecordHoldsTheUnlocksCoinsLevelPowderAndBestInOrder() throws Exception {
        g.unlocked()[2] = true;
        g.set("coins", 300);
        g.set("maxLevel", 4);
        g.set("superMedicineBought", true);
        g.set("bestKills", 17);
        g.call("saveGame");
        Game.Saved saved = Game.saved();
        // 29 bytes matches 16 one-byte booleans, then int coins, int maxLevel, the powder boolean
        // and int best: 16 + 4 + 4 + 1 + 4.
        assertEquals(29, saved.length);
        assertArrayEquals(g.unlocked(), saved.unlocked);
        assertEquals(300, saved.coins);
        assertEquals(4, saved.maxLevel);
        assertTrue(saved.powder);
        assertEquals(17, saved.best);

        g.set("coins", 0);
        g.set("bestKills", 0);
        g.unlocked()[2] = false;
        // loadGame returns true and puts back the values cleared just before it.
        assertTrue((Boolean) g.call("loadGame"));
        assertEquals(300, g.i("coins"));
        assertEquals(17, g.i("bestKills"));
        assertTrue(g.unlocked()[2]);
    }

    @Test
    public void aShortRecordLoadsWhatItHoldsAndReportsFailure() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record ends after 16 alternating unlocks and an int coins of 55.
        for (int k = 0; k < 16; k++) {
            out.writeBoolean(k % 2 == 0);
        }
        out.writeInt(55);
        byte[] record = bytes.toByteArray();
        // The store is opened without creating it, and record 1 is replaced.
        RecordStore.openRecordStore("game0", false).setRecord(1, record, 0, record.length);
        g.set("maxLevel", 9);
        // loadGame reports false but keeps what it read before the data ran out: unlocked[14]
        // true, unlocked[15] false and coins 55. maxLevel comes later in the record and stays 9.
        assertFalse((Boolean) g.call("loadGame"));
        assertTrue(g.unlocked()[14] && !g.unlocked()[15]);
        assertEquals(55, g.i("coins"));
        assertEquals(9, g.i("maxLevel"));
    }

    @Test
    public void aNewRoundReloadsTheSavedGameAndAlwaysOffersTheFirstPlant() throws Exception {
        g.set("coins", 999);
        g.unlocked()[5] = true;
        // resetGame reloads the saved game, so the 999 coins and unlocked[5], set only in memory,
        // are gone, and unlocked[0] is set.
        g.call("resetGame");
        assertEquals(0, g.i("coins"));
        assertFalse(g.unlocked()[5]);
        assertTrue(g.unlocked()[0]);
    }
}
