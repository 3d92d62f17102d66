/*
 * Wraps one MMAPI Player that plays a MIDI resource from the classpath. The constructor creates,
 * realizes and prefetches the player, sets it to loop without end and keeps its volume control.
 * play, stop and restart then move the player between the PREFETCHED and STARTED states, and close
 * releases it. If the resource or the player cannot be created, the player field stays null and
 * the null-guarded methods do nothing. The class registers itself as the player's listener and
 * only logs the events it receives.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener {

    Player player;
    VolumeControl volume;

    public MidiPlayer(String file) {

        InputStream inputStream = getClass().getResourceAsStream(file);
        if (inputStream == null) {
            System.out.println("Error happens: InputStream not found " + file);
            // Returning here leaves both player and volume null.
            return;
        }
        try {
            player = Manager.createPlayer(inputStream, "audio/midi");

            if (player == null) {
                System.out.println("Error handler happens: InputStream " + file);
            } else {
                player.addPlayerListener(this);
                // After realize and prefetch the player is PREFETCHED, which is the state
                // restart() needs before it will start.
                player.realize();
                player.prefetch();
                // A loop count of -1 makes MMAPI repeat without end. play() replaces this count
                // with its own before each start.
                player.setLoopCount(-1);
                System.out.println("Realized Player: " + file);
                volume = (VolumeControl) player.getControl("VolumeControl");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.out.println(ioe);
        } catch (MediaException me) {
            me.printStackTrace();
            System.out.println(me);
        }

    }

    public void close() {
        if (null != player) {
            player.close();
        }
    }

    public void play(int loopCount) {
        if (null != player) {
            try {
                // The count applies to the start that follows, so a caller passes 1 to play once
                // or -1 to keep looping.
                player.setLoopCount(loopCount);
                player.start();
            } catch (MediaException me) {
                me.printStackTrace();
                System.out.println(me);
            }
        }
    }

    public int getState() {
        return player.getState();
    }

    public void stop() {
        // In MMAPI, stopping a STARTED player returns it to PREFETCHED and keeps its media time,
        // which lets restart() start it again.
        if (null != player && player.getState() == Player.STARTED) {

            try {
                player.stop();
                System.out.println("The Player stoped here:" + player.getMediaTime());
            } catch (MediaException me) {
                me.printStackTrace();
                System.out.println(me);
            }
        }
    }

    public void restart() {
        if (null != player && player.getState() == Player.PREFETCHED) {
            try {
                // MMAPI sets a negative media time to zero, so playback begins again from the
                // start instead of where stop() left it.
                player.setMediaTime(-1);

                player.start();
            } catch (MediaException me) {
                me.printStackTrace();
                System.out.println(me);
            }

        }

    }

    public int setVolume(int level) {
        // VolumeControl levels run from 0 to 100, and the return value is the level actually
        // applied.
        return volume.setLevel(level);
    }

    /**
     * Events are matched by reference against the PlayerListener constants. Any other event is
     * ignored.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.STARTED) {
            System.out.println("MySound Player STARTED");
        } else if (event == PlayerListener.CLOSED) {
            System.out.println("MySound Player CLOSED");
        } else if (event == PlayerListener.END_OF_MEDIA) {
            System.out.println("MySound Player END_OF_MEDIA");
        } else if (event == PlayerListener.ERROR) {
            System.out.println("MySound Player ERROR");
        } else if (event == PlayerListener.VOLUME_CHANGED) {
            System.out.println("MySound Player VOLUME_CHANGED");
        } else if (event == PlayerListener.DURATION_UPDATED) {
            System.out.println("MySound Player DURATION_UPDATED");
        }
    }
}
