/*
 * Loads the three shipped .anim files through SpriteSheet.load and checks their tables against
 * each other and against the game's images. Regions are four shorts each, frame parts point at
 * regions, and sequences list pairs of frame and ticks. A second test fills one sequence by hand
 * and steps a Sprite through it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The .anim format as SpriteSheet reads it, and a sprite stepping through a sequence. */
public class SpriteSheetTest extends GameCase {

    @Before
    public void title() throws Exception {
        g = Game.title();
    }

    Object sheet(String path) throws Exception {
        // Creates an empty SpriteSheet and fills it from the given .anim resource.
        Object sheet = g.make("SpriteSheet");
        Game.call(sheet, "load", path);
        return sheet;
    }

    @Test
    public void theShippedAnimationsParseAndEveryRegionLiesInItsImage() throws Exception {
        String[] paths = {"/res/plant_anm.anim", "/res/zombie_anm.anim", "/res/cover_anm.anim"};
        String[] images = {"plantSheet", "zombieSheet", "coverImg"};
        // Expected sequence counts, in the same order as paths and images.
        int[] sequences = {32, 45, 1};
        for (int k = 0; k < 3; k++) {
            Object sheet = sheet(paths[k]);
            Image image = (Image) g.get(images[k]);
            short[] pieces = (short[]) Game.call(sheet, "getPieces");
            for (int p = 0; p < pieces.length; p += 4) {
                // Each region is x, y, width and height, so x + width and y + height must fit
                // within the image.
                assertTrue(pieces[p] + pieces[p + 2] <= image.getWidth() && pieces[p + 1] + pieces[p + 3] <= image.getHeight());
            }
            short[][] frames = (short[][]) Game.call(sheet, "getFrameParts");
            for (short[] parts : frames) {
                for (int p = 0; p < parts.length; p += 4) {
                    // Each frame part is four shorts, and the second one is a region index; index
                    // * 4 < pieces.length keeps it in range.
                    assertTrue(parts[p + 1] * 4 < pieces.length);
                }
            }
            short[][] table = (short[][]) Game.call(sheet, "getSequenceTable");
            assertEquals(sequences[k], table.length);
            for (int s = 0; s < table.length; s++) {
                int ticks = 0;
                // A sequence row holds pairs of frame index and the ticks to hold that frame; the
                // ticks are summed for each sequence.
                for (int f = 0; f < table[s].length; f += 2) {
                    assertTrue(table[s][f] < frames.length);
                    ticks += table[s][f + 1];
                }
                // Only the plant sheet gets this check: each of its odd sequences must last more
                // than 15 ticks in all.
                assertTrue(k > 0 || s % 2 == 0 || ticks > 15);
            }
        }
        Object plants = sheet(paths[0]);
        short[] pieces = (short[]) Game.call(plants, "getPieces");
        // Shorts 12 to 15 are region 3: x 72, y 0, 24 wide and 28 high.
        assertArrayEquals(new short[] {72, 0, 24, 28}, java.util.Arrays.copyOfRange(pieces, 12, 16));
        // Frame 5 has one part, and its second short picks region 5.
        assertArrayEquals(new short[] {0, 5, -12, -14}, ((short[][]) Game.call(plants, "getFrameParts"))[5]);
        // Sequence 3 holds frame 1 for 16 ticks.
        assertArrayEquals(new short[] {1, 16}, ((short[][]) Game.call(plants, "getSequenceTable"))[3]);
    }

    @Test
    public void aSpriteHoldsEachFrameItsTicksThenLoopsOrStaysOnItsLastFrame() throws Exception {
        Object sheet = g.make("SpriteSheet");
        // One sequence: frame 3 for 2 ticks, then frame 4 for 1 tick. No load runs, so only these
        // two fields are filled.
        Game.set(sheet, "sequenceTable", new short[][] {{3, 2, 4, 1}});
        Game.set(sheet, "frameCounts", new byte[] {2});
        Object sprite = g.type("Sprite").getConstructor(g.type("SpriteSheet")).newInstance(sheet);
        Game.call(sprite, "setSequence", 0);
        int[] frames = new int[4];
        boolean[] finished = new boolean[4];
        for (int k = 0; k < 4; k++) {
            Game.call(sprite, "advanceFrame");
            frames[k] = (Integer) Game.call(sprite, "getFrameIndex");
            finished[k] = (Boolean) Game.call(sprite, "isFinished");
        }
        // Traced over four advances: frames 3 and 4, then 3 again as the sequence wraps.
        // isFinished is true only on the wrapping call.
        assertArrayEquals(new int[] {3, 4, 3, 3}, frames);
        assertArrayEquals(new boolean[] {false, false, true, false}, finished);

        // Forced this way, three advances leave the sprite finished on its last frame, 4, with
        // isLooping false. A plain setSequence turns looping back on.
        Game.call(sprite, "setSequenceForced", 0, true, false);
        for (int k = 0; k < 3; k++) {
            Game.call(sprite, "advanceFrame");
        }
        assertTrue((Boolean) Game.call(sprite, "isFinished"));
        assertEquals(4, (int) (Integer) Game.call(sprite, "getFrameIndex"));
        assertFalse((Boolean) Game.call(sprite, "isLooping"));
        Game.call(sprite, "setSequence", 0);
        assertTrue((Boolean) Game.call(sprite, "isLooping"));
    }
}
