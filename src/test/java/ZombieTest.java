/*
 * Builds rounds of chosen levels and calls the spawn, wave, projectile and zombie steps directly.
 * After each call it checks the lane vectors and the zombie, pea and plant fields. Peas and
 * zombies are placed at set x positions, and the waves are driven by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

/** Spawns and waves, the hit rules of peas and bombs, and zombies walking, biting and dying. */
public class ZombieTest extends GameCase {

    /**
     * Totals the zombies across the five lane vectors; the spawn and wave tests wait on this
     * count.
     */
    int zombies() throws Exception {
        int n = 0;
        for (int lane = 0; lane < 5; lane++) {
            n += g.lane(lane, "zombieLanes").size();
        }
        return n;
    }

    @Test
    public void regularSpawnsComeSoonerEachTimeTheFirstThreeInEmptyLanesThenByTheLevelsRow() throws Exception {
        g = Game.round(25);
        for (int k = 0; k < 599; k++) {
            g.call("spawnZombieTick");
        }
        // No zombie has appeared after 599 ticks on level 25.
        assertEquals(0, zombies());
        for (int spawn = 1; spawn <= 3; spawn++) {
            while (zombies() < spawn) {
                g.call("spawnZombieTick");
            }
            // Each of the first three spawns lowers spawnInterval by 2, to 598, 596 and then 594.
            assertEquals(600 - 2 * spawn, g.i("spawnInterval"));
        }
        for (int lane = 0; lane < 5; lane++) {
            for (Object z : g.lane(lane, "zombieLanes")) {
                // The first three spawns land in three different lanes, one each, all of type 0 at
                // x 355.
                assertEquals(1, g.lane(lane, "zombieLanes").size());
                assertEquals(0, Game.i(z, "type"));
                assertEquals(355, Game.i(z, "x"));
            }
        }
        for (int k = 0; k < 200; k++) {
            g.set("spawnTick", 1000);
            g.call("spawnZombieTick");
        }
        Set<Integer> types = new HashSet<>();
        for (int lane = 0; lane < 5; lane++) {
            for (Object z : g.lane(lane, "zombieLanes")) {
                types.add(Game.i(z, "type") + 1);
            }
        }
        // After the 200 extra calls at least four kinds appear. Counted as type + 1, each is one
        // of 1, 2, 3, 4, 6 or 9.
        assertTrue(types.size() >= 4);
        assertTrue(new HashSet<>(java.util.Arrays.asList(1, 2, 3, 4, 6, 9)).containsAll(types));

        // On level 25 the interval stops at 200. Switched to level 31 it falls again, to 198, and
        // at 20 it no longer drops.
        assertEquals(200, g.i("spawnInterval"));
        g.set("level", 31);
        g.set("spawnTick", 1000);
        g.call("spawnZombieTick");
        assertEquals(198, g.i("spawnInterval"));
        g.set("spawnInterval", 20);
        g.set("spawnTick", 1000);
        g.call("spawnZombieTick");
        assertEquals(20, g.i("spawnInterval"));
    }

    @Test
    public void levelOneSpawnsOnlyInTheMiddleLane() throws Exception {
        g = Game.round(1);
        for (int k = 0; k < 5; k++) {
            g.set("spawnTick", 1000);
            g.call("spawnZombieTick");
        }
        // On level 1 all five spawns land in lane 2.
        assertEquals(5, g.lane(2, "zombieLanes").size());
    }

    @Test
    public void aWaveStartsOnItsTickWithABannerAndSpawnsItsScriptInOrderAndANewRoundDropsIt() throws Exception {
        g = Game.round(2);
        g.set("tickCount", 3599L);
        // Wave 2 starts only from tick 3600. It is not due at 3599, and asking for wave 1 at 3600
        // starts nothing.
        g.call("scheduleWave", 2);
        assertFalse(g.b("scriptRunning"));
        g.set("tickCount", 3600L);
        g.call("scheduleWave", 1);
        assertFalse(g.b("scriptRunning"));
        g.call("scheduleWave", 2);
        assertTrue(g.b("scriptRunning"));
        assertEquals(30, g.i("bannerTimer"));

        int[] types = new int[5];
        java.util.List<Object> seen = new java.util.ArrayList<>();
        int ticks = 0;
        for (int n = 0; n < 5; n++) {
            while (zombies() == n) {
                g.call("tickWave");
                ticks++;
            }
            for (int lane = 0; lane < 5; lane++) {
                for (Object z : g.lane(lane, "zombieLanes")) {
                    if (!seen.contains(z)) {
                        seen.add(z);
                        types[n] = Game.i(z, "type") + 1;
                    }
                }
            }
        }
        // Five zombies take 200 tickWave calls: first kind 8, then four of kind 1. One more call
        // ends the script.
        assertEquals(200, ticks);
        assertArrayEquals(new int[] {8, 1, 1, 1, 1}, types);
        g.call("tickWave");
        assertFalse(g.b("scriptRunning"));

        g.call("startWave", 2000, new int[] {8, 1});
        // resetGame drops a wave started just before it, so the next tickWave spawns nothing.
        g.call("resetGame");
        g.call("tickWave");
        assertEquals(0, zombies());
    }

    @Test
    public void aPeaHitsTheFirstZombieOverItAndFrozenAndFirePeasDifferFromPlainOnes() throws Exception {
        g = Game.round(2);
        // Two zombies in lane 1 at x 200 and 205, both reached by a pea placed at 206.
        Object first = g.zombie(1, 200, 1);
        Object second = g.zombie(1, 205, 1);
        Vector peas = g.lane(1, "bulletLanes");
        // Plain and frozen peas take 1 health and fire peas take 2. Only a frozen pea sets
        // freezeTimer, to 60. Each hit pea leaves the lane, and only the zombie added first is
        // hurt.
        int[] damage = {1, 1, 2};
        for (int kind = 0; kind < 3; kind++) {
            Game.set(first, "health", 8);
            Game.set(first, "freezeTimer", 0);
            peas.addElement(g.make("FallingItem", 206, 1, kind));
            g.call("updateProjectiles", g.image.getGraphics());
            assertEquals(8 - damage[kind], Game.i(first, "health"));
            assertEquals(8, Game.i(second, "health"));
            assertEquals(kind == 1 ? 60 : 0, Game.i(first, "freezeTimer"));
            assertTrue(peas.isEmpty());
        }
        Object miss = g.make("FallingItem", 250, 1, 0);
        peas.addElement(miss);
        g.call("updateProjectiles", g.image.getGraphics());
        assertEquals(249, Game.i(miss, "x"));
        assertEquals(1, peas.size());
    }

    @Test
    public void torchwoodTurnsAPlainPeaToFireAndAFrozenOneToPlainOnce() throws Exception {
        g = Game.round(2);
        g.plant(1, 3, 9);
        int[] from = {0, 1, 2};
        // Passing the torchwood in column 3, plain 0 becomes fire 2. Frozen 1 becomes plain 0 and
        // is not lit again. Fire 2 stays 2.
        int[] to = {2, 0, 2};
        for (int k = 0; k < 3; k++) {
            Object pea = g.make("FallingItem", 130, 1, from[k]);
            while (Game.i(pea, "x") < 240) {
                Game.call(pea, "update");
            }
            assertEquals(to[k], Game.i(pea, "state"));
        }
    }

    @Test
    public void bombsHitZombiesByEitherProbeAndTheMagnetOnlyIronOnes() throws Exception {
        g = Game.round(2);
        Object straddling = g.zombie(0, 140, 1);
        Object inside = g.zombie(0, 150, 1);
        Object bucket = g.zombie(0, 150, 3);
        // A bomb on column 1 of lane 0 deals 5 damage: the zombie at 140 drops to 3, while the one
        // at 150 keeps 8.
        g.call("damageZombies", 1, 0, 5);
        assertEquals(3, Game.i(straddling, "health"));
        assertEquals(8, Game.i(inside, "health"));
        // hasZombieAt finds a zombie in column 2 of lane 0 but none in column 3.
        assertTrue((Boolean) g.call("hasZombieAt", 2, 0));
        assertFalse((Boolean) g.call("hasZombieAt", 3, 0));

        // hitZombies leaves health alone, alerts the kind-3 zombie and sets its sequence to 5
        // times one less than its kind, plus 3: 2 * 5 + 3 = 13.
        g.call("hitZombies", 2, 0);
        assertEquals(8, Game.i(bucket, "health"));
        assertTrue((Boolean) Game.get(bucket, "alerted"));
        assertEquals(2 * 5 + 3, (int) (Integer) Game.call(Game.get(bucket, "sprite"), "getSequence"));
        assertEquals(8, Game.i(inside, "health"));
    }

    @Test
    public void aZombieEatsAPlantDownToItsRemovalAndWalksOn() throws Exception {
        g = Game.round(2);
        Object torchwood = g.plant(2, 3, 9);
        Object zombie = g.zombie(2, 186, 1);
        // Waits up to 20 frames for state 2, when the zombie stops at the plant; its x stays the
        // same while it eats.
        g.until(() -> Game.i(zombie, "state") == 2, 20);
        int x = Game.i(zombie, "x");
        g.until(() -> Game.i(torchwood, "health") == 9, 20);
        g.until(() -> Game.i(torchwood, "health") == 8, 11);
        assertEquals(x, Game.i(zombie, "x"));
        g.until(() -> g.plantAt(2, 3) == null, 100);
        assertEquals(0, Game.i(torchwood, "health"));
        // Once the plant is gone with health 0, the zombie returns to state 1 and walks left
        // again.
        g.until(() -> Game.i(zombie, "state") == 1, 20);
        g.frames(10);
        assertTrue(Game.i(zombie, "x") < x);

        Object wall = g.plant(1, 3, 4);
        // A kind-6 zombie against a kind-4 plant leaves the plant at health below 0, and that
        // zombie is no longer in lane 1's vector.
        Object gargantuar = g.zombie(1, 186, 6);
        g.until(() -> g.plantAt(1, 3) == null, 100);
        assertTrue(Game.i(wall, "health") < 0);
        assertFalse(g.lane(1, "zombieLanes").contains(gargantuar));
    }

    @Test
    public void zombiesWalkSlowerFrozenAndTheirSequenceTurnsWhenHurt() throws Exception {
        g = Game.round(2);
        Object plain = g.zombie(0, 300, 1);
        Object frozen = g.zombie(1, 300, 1);
        Object fast = g.zombie(2, 300, 6);
        Game.set(frozen, "freezeTimer", 60);
        for (int k = 0; k < 8; k++) {
            for (Object z : new Object[] {plain, frozen, fast}) {
                Game.call(z, "update");
            }
        }
        // Eight updates from x 300 move a plain zombie 4, a frozen one 2 and a kind-6 one 8.
        assertEquals(296, Game.i(plain, "x"));
        assertEquals(298, Game.i(frozen, "x"));
        assertEquals(292, Game.i(fast, "x"));

        Object cone = g.zombie(3, 300, 2);
        Game.set(cone, "health", 9);
        Game.call(cone, "update");
        // At health 9 the kind-2 zombie is not alerted. At 8 it is, and its sequence turns to 1 *
        // 5 + 3 = 8.
        assertFalse((Boolean) Game.get(cone, "alerted"));
        Game.set(cone, "health", 8);
        Game.call(cone, "update");
        assertTrue((Boolean) Game.get(cone, "alerted"));
        assertEquals(1 * 5 + 3, (int) (Integer) Game.call(Game.get(cone, "sprite"), "getSequence"));
    }

    @Test
    public void aDeadZombieLeavesAfterFiveUpdatesAndCountsOnlyInSurvival() throws Exception {
        for (int level : new int[] {2, 31}) {
            if (g != null) {
                g.stop();
            }
            g = Game.round(level);
            Object zombie = g.zombie(4, 300, 1);
            Game.set(zombie, "health", 0);
            // A zombie at health 0 stays in its lane through five updateZombies calls and is gone
            // afterwards. Only level 31 counts the kill.
            for (int k = 0; k < 5; k++) {
                assertTrue(g.lane(4, "zombieLanes").contains(zombie));
                g.call("updateZombies", g.image.getGraphics());
            }
            assertTrue(g.lane(4, "zombieLanes").isEmpty());
            assertEquals(level == 31 ? 1 : 0, g.i("killCount"));
        }
    }
}
