/*
 * Runs game frames on rounds of chosen levels and checks how a round ends. A win needs the round's
 * time to have passed, no zombie in any lane and no scripted wave running, and level 31 never ends
 * by time. A zombie past the left edge loses. The tests also read the saved record after a win or
 * a loss and walk unlockReward through levels 1 to 31.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How a round ends, and what a won level gives. */
public class RoundTest extends GameCase {

    @Test
    public void aRoundIsWonOnceItsTimeHasPassedWithTheLawnClearAndNoWaveToComeButNeverInSurvival() throws Exception {
        g = Game.round(2);
        g.set("spawnTick", -100000);
        g.set("tickCount", 5999L);
        g.frame();
        assertEquals(0, g.screen());
        Object zombie = g.zombie(3, 300, 1);
        g.frame();
        assertEquals(0, g.screen());
        // Taking the zombie out of lane 3's vector by hand empties the lawn without a kill, and
        // only the next frame shows screen 14.
        g.lane(3, "zombieLanes").removeElement(zombie);
        g.frame();
        assertEquals(14, g.screen());
        // The win on level 2 raises maxLevel to 3, and the saved record holds 3 as well.
        assertEquals(3, g.i("maxLevel"));
        assertEquals(3, Game.saved().maxLevel);

        g.stop();
        g = Game.round(8);
        g.set("spawnTick", -100000);
        g.set("tickCount", 8399L);
        g.frames(2);
        // On level 8 a scripted wave is running after these two frames, and it keeps the round on
        // screen 0.
        assertTrue(g.b("scriptRunning"));
        assertEquals(0, g.screen());

        g.stop();
        g = Game.round(31);
        g.set("spawnTick", -100000);
        // Level 31 stays on screen 0 even at a tick count of one million.
        g.set("tickCount", 1000000L);
        g.frames(2);
        assertEquals(0, g.screen());
    }

    @Test
    public void theHighestLevelOnlyRisesAndStopsAtThirty() throws Exception {
        g = Game.round(5);
        // A maxLevel of 10 above the cleared level 5 is left as it is; clearing level 30 then
        // raises it to 30.
        g.set("maxLevel", 10);
        g.set("levelCleared", true);
        g.frame();
        assertEquals(10, g.i("maxLevel"));
        g.set("level", 30);
        g.set("screenState", 0);
        g.frame();
        assertEquals(30, g.i("maxLevel"));
    }

    @Test
    public void aZombiePastTheLeftEdgeLosesTheRoundWhichIsSavedOnlyInSurvival() throws Exception {
        for (int level : new int[] {2, 31}) {
            g = Game.round(level);
            g.zombie(1, 85, 1);
            g.set("bestKills", 5);
            g.frame();
            // The zombie at x 85 in lane 1 ends the round one frame later, on screen 15.
            assertEquals(0, g.screen());
            g.frame();
            assertEquals(15, g.screen());
            // Only the level-31 loss writes bestKills 5 to the record; after the level-2 loss it
            // holds 0.
            assertEquals(level == 31 ? 5 : 0, Game.saved().best);
            if (level == 2) {
                g.stop();
            }
        }
    }

    @Test
    public void levelsUpToThirteenUnlockAPlantAndLaterOnesGiveCoins() throws Exception {
        g = Game.title();
        // The array is read once, so these checks rely on unlockReward writing into that same
        // array: levels 1 to 13 set only their own slot, levels 14 to 30 add 300 coins, and level
        // 31 gives neither.
        boolean[] unlocked = g.unlocked();
        for (int level = 1; level <= 31; level++) {
            int coins = g.i("coins");
            g.call("unlockReward", level);
            assertEquals(level >= 14 && level <= 30 ? coins + 300 : coins, g.i("coins"));
            if (level <= 13) {
                assertTrue(unlocked[level]);
                assertFalse(level < 13 && unlocked[level + 1]);
            }
        }
        assertFalse(unlocked[0] || unlocked[14] || unlocked[15]);
    }
}
