/*
 * Checks what each plant type does on the lawn, in a level 2 round. Each test puts plants and
 * zombies straight into the grid and lanes, then steps frames and reads health, pea kinds or the
 * grid. The round's spawn timer is pushed far back, and each zombie's moveCounter too, so the only
 * zombies are the test's own and they stay where they are put.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The plant types acting on the lawn in play, each as Unit says. */
public class PlantsTest extends GameCase {

    @Before
    public void round() throws Exception {
        g = Game.round(2);
        // spawnTick is set far negative before any frame runs.
        g.set("spawnTick", -100000);
    }

    /** A zombie of the type standing in the middle of the cell, kept from walking. */
    Object zombie(int lane, int col, int type) throws Exception {
        // Column 4 gives x = 82 + 108 + 13 = 203, the x this code takes as the middle of that
        // cell.
        Object z = g.zombie(lane, 82 + 27 * col + 13, type);
        Game.set(z, "moveCounter", -100000);
        return z;
    }

    int health(Object zombie) throws Exception {
        return Game.i(zombie, "health");
    }

    /** The kinds of the peas that appear in each lane over the frames. */
    List<List<Integer>> peas(int frames) throws Exception {
        // Peas are matched by identity, so each is counted once in the frame it first appears,
        // with its state at that time.
        List<Object> seen = new ArrayList<>();
        List<List<Integer>> kinds = new ArrayList<>();
        for (int lane = 0; lane < 5; lane++) {
            kinds.add(new ArrayList<Integer>());
        }
        for (int f = 0; f < frames; f++) {
            g.frame();
            for (int lane = 0; lane < 5; lane++) {
                for (Object pea : g.lane(lane, "bulletLanes")) {
                    if (!seen.contains(pea)) {
                        seen.add(pea);
                        kinds.get(lane).add(Game.i(pea, "state"));
                    }
                }
            }
        }
        return kinds;
    }

    @Test
    public void shootersFireOnlyAtAZombieToTheirRightAndEachTypeItsOwnPeas() throws Exception {
        int[] types = {1, 6, 11, 13, 14};
        List<Object> left = new ArrayList<>();
        for (int lane = 0; lane < 5; lane++) {
            g.plant(lane, 4, types[lane]);
            left.add(zombie(lane, 2, 1));
        }
        // With every zombie left of its shooter, no lane gets a pea in 40 frames.
        assertEquals("[[], [], [], [], []]", peas(40).toString());
        for (int lane = 0; lane < 5; lane++) {
            g.lane(lane, "zombieLanes").removeElement(left.get(lane));
            zombie(lane, 8, 9);
        }
        // Once the zombies stand to the right, each lane lists the pea kinds of its own plant
        // type.
        assertEquals("[[0], [1], [0, 0], [0, 1, 2], [0, 0, 0, 0]]", peas(30).toString());
    }

    @Test
    public void theThreeLaneShooterFiresIntoEachLaneBesideItThatExists() throws Exception {
        g.plant(0, 2, 12);
        g.plant(2, 2, 12);
        zombie(1, 8, 9);
        // The plant in row 0 fires into lanes 0 and 1 only, and the one in row 2 fires into lanes
        // 1, 2 and 3.
        assertEquals("[[0], [0, 0], [0], [0], []]", peas(30).toString());
    }

    @Test
    public void sunflowersAddSunOncePerActionAfterTheirCooldown() throws Exception {
        g.set("sunCoins", 0);
        g.plant(0, 0, 2);
        g.plant(1, 0, 10);
        int[] sun = new int[3];
        int[] at = {30, 390, 450};
        int frame = 0;
        for (int k = 0; k < 3; k++) {
            g.frames(at[k] - frame);
            frame = at[k];
            // 25 is taken off for every 200 frames, so only the two sunflowers' sun is left.
            sun[k] = g.i("sunCoins") - 25 * (frame / 200);
        }
        // The sun is expected at 75 by frame 30, the same at frame 390, and 150 by frame 450.
        assertArrayEquals(new int[] {75, 75, 150}, sun);
    }

    @Test
    public void theCherryBombHitsItsThreeByThreeCellsEvenAtTheRightEdgeAndPowderMakesItStronger() throws Exception {
        List<Object> hit = new ArrayList<>();
        for (int lane = 1; lane <= 3; lane++) {
            for (int col = 3; col <= 5; col++) {
                hit.add(zombie(lane, col, 9));
            }
        }
        Object beside = zombie(2, 6, 9);
        Object above = zombie(0, 4, 9);
        g.plant(2, 4, 3);
        g.until(() -> g.plantAt(2, 4) == null, 40);
        for (Object z : hit) {
            // Each of the nine zombies goes from 64 to 24, and the two zombies just outside the
            // three-by-three square are not hit.
            assertEquals(24, health(z));
        }
        assertEquals(64, health(beside));
        assertEquals(64, health(above));

        g.plant(1, 8, 3);
        Object[] edge = {zombie(0, 8, 9), zombie(2, 8, 9)};
        g.until(() -> g.plantAt(1, 8) == null, 40);
        // At column 8 the bomb still hits the cells above and below it.
        assertEquals(24, health(edge[0]));
        assertEquals(24, health(edge[1]));

        g.set("superMedicineBought", true);
        g.plant(4, 0, 3);
        Object powdered = zombie(4, 1, 9);
        g.until(() -> g.plantAt(4, 0) == null, 40);
        // With superMedicineBought, the hit is 50 instead of 40.
        assertEquals(14, health(powdered));
    }

    @Test
    public void thePotatoMineWaitsForAZombieInItsCell() throws Exception {
        Object mine = g.plant(3, 2, 5);
        Object zombie = zombie(3, 5, 9);
        g.frames(40);
        assertNotNull(g.plantAt(3, 2));
        assertEquals(64, health(zombie));
        // x = 82 + 54 + 13 = 149 moves the zombie into the mine's cell, column 2.
        Game.set(zombie, "x", 82 + 27 * 2 + 13);
        g.until(() -> g.plantAt(3, 2) == null, 40);
        assertEquals(24, health(zombie));
        assertEquals(2, Game.i(mine, "state"));
    }

    @Test
    public void theChiliBurnsItsWholeLaneOnly() throws Exception {
        Object near = zombie(4, 2, 9);
        Object far = zombie(4, 8, 9);
        Object other = zombie(3, 2, 9);
        g.plant(4, 0, 7);
        g.until(() -> g.plantAt(4, 0) == null, 40);
        // Both zombies in lane 4 lose 50, at any distance, and lane 3 is not hit.
        assertEquals(14, health(near));
        assertEquals(14, health(far));
        assertEquals(64, health(other));
    }

    @Test
    public void theLastPlantBlastsEveryZombieWithAFlashAndAShake() throws Exception {
        Object a = zombie(0, 8, 9);
        Object b = zombie(4, 1, 9);
        g.plant(2, 0, 16);
        g.until(() -> health(a) < 64, 40);
        // Every zombie goes from 64 to -35, and both the flash and the shake flags are set.
        assertEquals(-35, health(a));
        assertEquals(-35, health(b));
        assertTrue(g.b("flashActive"));
        assertTrue(g.b("shakeActive"));
    }

    @Test
    public void aWallIsDoneBelowHalfItsHitPoints() throws Exception {
        Object wall = g.plant(1, 1, 4);
        Game.set(wall, "health", 15);
        g.frames(2);
        assertNotNull(g.plantAt(1, 1));
        Game.set(wall, "health", 14);
        g.frames(2);
        // At health 15 the wall stays, and at 14 it is gone within two frames.
        assertNull(g.plantAt(1, 1));
    }

    @Test
    public void theMagnetPullsIronFromZombiesAroundItOnlyEvenAtTheRightEdge() throws Exception {
        Object bucket = zombie(1, 5, 3);
        Object farBucket = zombie(2, 7, 3);
        Object football = zombie(3, 3, 5);
        Object plain = zombie(2, 5, 1);
        Object magnet = g.plant(2, 4, 8);
        // Health drops to 8 within reach of the magnet, and the bucket two columns away keeps 28.
        g.until(() -> health(bucket) == 8, 40);
        assertEquals(8, health(football));
        assertEquals(28, health(farBucket));
        assertEquals(8, health(plain));
        // Once the magnet's state is back to 0, a bucket at 28 keeps that health for 60 frames.
        g.until(() -> Game.i(magnet, "state") == 0, 20);
        Game.set(bucket, "health", 28);
        g.frames(60);
        assertEquals(28, health(bucket));

        g.plant(4, 8, 8);
        Object above = zombie(3, 8, 3);
        // From column 8, the magnet still reaches the cell above it.
        g.until(() -> health(above) == 8, 40);
    }
}
