/*
 * Tests the canvas's key input. The static keyCodeToFlag maps key codes to bit flags, and the
 * mapping depends on keyLayout. keyPressed and keyReleased feed keysPressed and keysHeld, which
 * frames update. The tests also cover pointer taps on a touch zone and the inputLock that makes
 * presses ignored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Key codes to flags, and the press and release edges that every screen reads. */
public class InputTest extends GameCase {

    /**
     * The flags layout one is expected to give the emulator's codes -1, -2 and -3, named by those
     * keys.
     */
    static final int UP = 1028, DOWN = 2304, LEFT = 4112;

    @Before
    public void title() throws Exception {
        g = Game.title();
    }

    int flag(int keyCode) throws Exception {
        // keyCodeToFlag is static, so it is called with the class from the MIDlet's loader as the
        // target.
        return (Integer) Game.call(g.type("PlantGameCanvas"), "keyCodeToFlag", keyCode);
    }

    int[] flags(int... keyCodes) throws Exception {
        int[] flags = new int[keyCodes.length];
        for (int k = 0; k < keyCodes.length; k++) {
            flags[k] = flag(keyCodes[k]);
        }
        return flags;
    }

    @Test
    public void layoutOneMapsTheEmulatorsKeysAndEveryLayoutTheDigits() throws Exception {
        assertArrayEquals(new int[] {UP, DOWN, LEFT, 8256, 16416, 32768, 65536},
                flags(-1, -2, -3, -4, -5, -6, -7));
        // The code -99 has no mapping and gives 0.
        assertArrayEquals(new int[] {1, 4, 32, 512, 262144, 524288, 0}, flags('0', '2', '5', '9', '*', '#', -99));
        g.set("keyLayout", 2);
        // In layout two, -2 gives the LEFT flag, -20 gives the flag -5 gives in layout one, and
        // '5' maps as in layout one.
        assertArrayEquals(new int[] {LEFT, 16416, 32}, flags(-2, -20, '5'));
        // The flag of '2' is expected to share bit 4 with UP.
        assertEquals(4, UP & flag('2'));
    }

    @Test
    public void aPressCountsInOneFrameATapBetweenFramesInTheNextATouchZoneTappedAgainAndALockIgnoresPresses() throws Exception {
        g.call("keyPressed", -1);
        g.frame();
        // A held key counts as pressed only in the first frame that sees it, then stays in
        // keysHeld until it is released.
        assertEquals(UP, g.i("keysPressed"));
        g.frame();
        assertEquals(0, g.i("keysPressed"));
        assertEquals(UP, g.i("keysHeld"));
        g.call("keyReleased", -1);
        g.frame();
        assertEquals(0, g.i("keysHeld"));

        g.call("keyPressed", -2);
        g.call("keyReleased", -2);
        g.frame();
        // A press and release that both come before a frame still count as a press in that frame.
        assertEquals(DOWN, g.i("keysPressed"));

        for (int tap = 0; tap < 2; tap++) {
            g.call("pointerPressed", 10, 300);
            g.frame();
            // A tap at (10, 300) gives the flag of key code 6, and it does so again on the second
            // pass of the loop.
            assertEquals(flag(6), g.i("keysPressed"));
            g.call("pointerReleased", 10, 300);
            g.frame();
        }

        g.call("keyPressed", -1);
        g.call("keyPressed", -3);
        g.frame();
        // UP was never released, so after both presses only the new LEFT is expected in
        // keysPressed.
        assertEquals(LEFT, g.i("keysPressed"));
        g.call("keyReleased", -3);

        g.set("inputLock", 3);
        g.call("keyPressed", -1);
        // With inputLock at 3, keysDown is checked right after the press, with no frame between,
        // and stays 0.
        assertEquals(0, g.i("keysDown"));
    }
}
