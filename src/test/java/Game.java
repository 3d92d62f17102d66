import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MyMIDlet the way the README does, in MicroEmulator's headless launcher with the MIDlet
 * class loader, and reaches the game through the MIDlet instance. The game's classes live in that
 * loader, so their members are read and called by name. Once started, the game's own loop is
 * stopped through its paused flag and frames are stepped here, painted into a 240×320 image.
 */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;
    final Object canvas;
    final Image image = Image.createImage(240, 320);
    private final Method paint;

    private Game(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        this.canvas = field(midlet.getClass(), "gameCanvas").get(null);
        this.paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
    }

    /** A new MIDlet on the music question, its own loop stopped. */
    static Game start(String... extra) throws Exception {
        String[] args = new String[extra.length + 3];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--appclasspath";
        args[extra.length + 1] = "target/classes";
        args[extra.length + 2] = "MyMIDlet";
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(args);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || midlet == before) {
            throw new IllegalStateException("MyMIDlet did not start");
        }
        Game game = new Game(midlet);
        // The host shows the canvas, and so calls its showNotify, on a thread of its own.
        for (int k = 0; k < 200 && !((javax.microedition.lcdui.Canvas) game.canvas).isShown(); k++) {
            Thread.sleep(10);
        }
        game.hold();
        return game;
    }

    /** Starts and answers the music question with off, then steps through loading. */
    static Game title() throws Exception {
        Game game = start();
        game.press(SOFT_RIGHT);
        return game;
    }

    /** The menus passed: a round of the level in play with these plants in the bar. */
    static Game round(int level, int... plants) throws Exception {
        Game game = title();
        game.set("level", level);
        game.call("resetGame");
        for (int plant : plants) {
            game.call("addPlant", plant);
        }
        game.set("screenState", 0);
        game.set("phase", 3);
        return game;
    }

    /** A plant of the type put on the lawn the way drawPlacing does. */
    Object plant(int row, int col, int type) throws Exception {
        Object unit = make("Unit", col, row, type);
        ((Object[][]) get("plantGrid"))[row][col] = unit;
        return unit;
    }

    Object plantAt(int row, int col) throws Exception {
        return ((Object[][]) get("plantGrid"))[row][col];
    }

    /** A zombie of the type in the lane at x, added the way spawnZombieOfType does. */
    Object zombie(int lane, int x, int type) throws Exception {
        Object enemy = make("Enemy", x, lane, type);
        lane(lane, "zombieLanes").addElement(enemy);
        return enemy;
    }

    java.util.Vector lane(int lane, String lanes) throws Exception {
        return ((java.util.Vector[]) get(lanes))[lane];
    }

    /** Lets the game's thread run out and waits for the MIDlet to end. */
    void stop() throws Exception {
        set("running", false);
        ended();
    }

    /** Waits at most two seconds for the MIDlet to end; whether it has. */
    boolean ended() throws Exception {
        for (int k = 0; k < 200 && MIDletBridge.getCurrentMIDlet() == midlet; k++) {
            Thread.sleep(10);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Stops the game's own loop again after the host let it run, so that only this paints. */
    void hold() throws Exception {
        do {
            set("paused", true);
            Thread.sleep(150);
        } while (!b("paused"));
    }

    Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    void frame() throws Exception {
        paint.invoke(canvas, image.getGraphics());
    }

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** A key pressed, one frame that sees it, the key released and one frame more. */
    void press(int keyCode) throws Exception {
        call("keyPressed", keyCode);
        frame();
        call("keyReleased", keyCode);
        frame();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Steps frames until the check holds, at most max of them; returns how many it took. */
    int until(Check check, int max) throws Exception {
        for (int n = 0; n < max; n++) {
            if (check.ok()) {
                return n;
            }
            frame();
        }
        throw new AssertionError("not reached in " + max + " frames");
    }

    /** The saved game as saveGame lays it out: 16 unlocked flags, coins, maxLevel, powder, best. */
    static final class Saved {
        final boolean[] unlocked = new boolean[16];
        final int coins, maxLevel, best, length;
        final boolean powder;

        Saved(byte[] record) throws Exception {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            for (int k = 0; k < 16; k++) {
                unlocked[k] = in.readBoolean();
            }
            coins = in.readInt();
            maxLevel = in.readInt();
            powder = in.readBoolean();
            best = in.readInt();
            length = record.length;
        }
    }

    static Saved saved() throws Exception {
        return new Saved(RecordStore.openRecordStore("game0", false).getRecord(1));
    }

    Object get(String name) throws Exception {
        return get(canvas, name);
    }

    int i(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    boolean b(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    boolean[] unlocked() throws Exception {
        return (boolean[]) get("unlocked");
    }

    int screen() throws Exception {
        return i("screenState");
    }

    int phase() throws Exception {
        return i("phase");
    }

    void set(String name, Object value) throws Exception {
        field(canvas.getClass(), name).set(canvas, value);
    }

    Object call(String name, Object... args) throws Exception {
        return call(canvas, name, args);
    }

    static int i(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    /** A field of the object, or a static one when the target is a class, as call does. */
    static Object get(Object target, String name) throws Exception {
        if (target instanceof Class) {
            return field((Class<?>) target, name).get(null);
        }
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** An object of the game's own class, built by its constructor with these ints. */
    Object make(String className, int... values) throws Exception {
        Class<?>[] types = new Class<?>[values.length];
        Object[] args = new Object[values.length];
        for (int k = 0; k < values.length; k++) {
            types[k] = int.class;
            args[k] = values[k];
        }
        return type(className).getConstructor(types).newInstance(args);
    }

    static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
