/*
 * Tests the plant bar and placing from it, driving a round through Game's reflective calls and key
 * presses. The first test uses addPlant as a toggle: adding a plant already in the bar removes it,
 * later entries shift left, and once the nine slots are full further plants are dropped. The
 * second test walks the keys through selecting a card, placing on a cell, refusing a blocked card
 * or an occupied cell, clearing a cell, cancelling placement, and the cooldown that clears the
 * block.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The bar of chosen plants and placing them on the lawn from it. */
public class BarTest extends GameCase {

    /**
     * Reads the canvas's plantBar by name, so each call sees the live array.
     */
    int[] bar() throws Exception {
        return (int[]) g.get("plantBar");
    }

    @Test
    public void theBarTogglesAPlantAndStaysPackedFromItsFirstSlot() throws Exception {
        g = Game.round(2, 3, 5, 7);
        // Game.round has already added 3, 5 and 7 in order, so they fill the first slots.
        assertArrayEquals(new int[] {3, 5, 7, 0, 0, 0, 0, 0, 0}, bar());
        g.call("addPlant", 5);
        // Adding 5 a second time removes it, and 7 moves up to close the gap.
        assertArrayEquals(new int[] {3, 7, 0, 0, 0, 0, 0, 0, 0}, bar());
        for (int plant = 8; plant <= 15; plant++) {
            g.call("addPlant", plant);
        }
        // Only 8 to 14 fit in the seven free slots, so 15 is never added.
        assertArrayEquals(new int[] {3, 7, 8, 9, 10, 11, 12, 13, 14}, bar());
        g.call("addPlant", 3);
        // Removing the first entry shifts every later one left and leaves the last slot 0.
        assertArrayEquals(new int[] {7, 8, 9, 10, 11, 12, 13, 14, 0}, bar());
    }

    @Test
    public void placingTakesSunAndStartsTheCooldownAndRefusesABlockedCardOrAFullCell() throws Exception {
        g = Game.round(2, 1, 2);
        g.frame();
        // After one frame the first card is expected blocked and the second free.
        assertArrayEquals(new boolean[] {true, false}, java.util.Arrays.copyOf((boolean[]) g.get("plantBlocked"), 2));
        g.press(Game.SELECT);
        g.press(Game.SELECT);
        assertNull(g.plantAt(2, 0));
        // Two SELECTs place nothing at row 2, column 0, and leave the game in placing mode.
        assertEquals(1, g.i("placingMode"));
        g.press(Game.RIGHT);
        g.press(Game.SELECT);
        Object sunflower = g.plantAt(2, 0);
        assertNotNull(sunflower);
        assertEquals(0, g.i("sunCoins"));
        assertEquals(0, g.i("placingMode"));
        // The cooldown expected here is 160 less one, because press runs one more frame after the
        // frame that sees the key.
        assertEquals(160 - 1, ((int[]) g.get("plantTimers"))[1]);
        assertEquals(true, ((boolean[]) g.get("plantBlocked"))[1]);

        g.set("sunCoins", 1000);
        g.press(Game.SELECT);
        // With sun no longer short, SELECT moves selIndex to 9.
        assertEquals(9, g.i("selIndex"));
        g.press(Game.RIGHT);
        g.press(Game.SELECT);
        // The cell already holds the sunflower, so it keeps the same object and no sun is spent.
        assertSame(sunflower, g.plantAt(2, 0));
        assertEquals(1000, g.i("sunCoins"));
        g.press(Game.LEFT);
        g.press(Game.SELECT);
        assertNull(g.plantAt(2, 0));

        g.press(Game.SELECT);
        g.set("selIndex", 2);
        g.press(Game.UP);
        // UP from index 2 is expected to land on 7.
        assertEquals(7, g.i("selIndex"));
        g.press(Game.SOFT_RIGHT);
        assertEquals(0, g.i("placingMode"));

        ((int[]) g.get("plantTimers"))[1] = 2;
        // With the timer at 2, the card is still blocked after one frame and free after the
        // second.
        g.frame();
        assertEquals(true, ((boolean[]) g.get("plantBlocked"))[1]);
        g.frame();
        assertEquals(false, ((boolean[]) g.get("plantBlocked"))[1]);
    }
}
