/*
 * Tracks one animated figure: its position, its current sequence in a SpriteSheet and the frame
 * reached in that sequence, and draws that frame. The four-slot frameState array is handed to
 * SpriteSheet.advanceFrame, which steps it in place on each advanceFrame call. The setSequence
 * methods reset it to the first entry of a new sequence. A forced frame, when set, replaces the
 * animated frame for drawing until the next sequence change. The hidden flag suppresses all
 * drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public int x;
    public int y;
    public int layer;
    public SpriteSheet sheet;
    /**
     * -1 means no override. Any other value is drawn in place of frameState[0].
     */
    private int forcedFrame = -1;
    // [0] current frame index, [1] sequence, [2] position within the sequence, [3] ticks on the current frame
    private int[] frameState = new int[4];
    private boolean hidden;
    private boolean finished;
    private boolean paused;
    private boolean looping = true;

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Any non-zero byte hides the sprite.
     */
    public void setHidden(byte hidden) {
        this.hidden = hidden != 0;
    }

    public Sprite() {
    }

    public Sprite(SpriteSheet sheet, Image[] images) {
        this.setSheet(sheet);
        // The images go into the sheet's frames array, not into the single image that paintFrame
        // draws.
        sheet.setImages(images);
    }

    public Sprite(SpriteSheet sheet) {
        this.setSheet(sheet);
    }

    public Sprite(SpriteSheet sheet, Image image) {
        this.setSheet(sheet);
        this.sheet.image = image;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setSequenceForced(int sequence, boolean forced, boolean looping) {
        // The non-short-circuit | evaluates both sides. The reset runs when forced is true or the
        // sequence differs, so re-selecting the current sequence without forcing keeps its
        // progress.
        if (forced | sequence != this.frameState[1]) {
            this.frameState[1] = sequence;
            this.frameState[3] = this.frameState[2] = 0;
            this.frameState[0] = this.sheet.getSequenceFrame(this.frameState[1], this.frameState[2]);
            this.finished = false;
            this.forcedFrame = -1;
            this.looping = looping;
        }
    }

    public void setSequence(int sequence) {
        this.frameState[1] = sequence;
        this.frameState[3] = this.frameState[2] = 0;
        this.frameState[0] = this.sheet.getSequenceFrame(this.frameState[1], this.frameState[2]);
        this.finished = false;
        this.forcedFrame = -1;
        this.looping = true;
    }

    public void setSequenceIfChanged(int sequence, boolean onlyIfChanged) {
        if (!onlyIfChanged || this.frameState[1] != sequence) {
            this.frameState[1] = sequence;
            this.frameState[3] = this.frameState[2] = 0;
            this.frameState[0] = this.sheet.getSequenceFrame(this.frameState[1], this.frameState[2]);
            this.finished = false;
            this.forcedFrame = -1;
            this.looping = true;
        }
    }

    public void advanceFrame() {

        // finished is overwritten on every call. It is true only on a call where the sequence
        // steps past its last entry. A later call that stays on a frame turns it false again,
        // unless the held last frame lasts one tick or less.
        this.finished = this.sheet.advanceFrame(this.frameState, this.looping);
    }

    public void paintAt(Graphics g, int x1, int y1, boolean flipX, boolean flipY) {

        if (!this.hidden) {
            // A forced frame wins over the animated frameState[0] while it is set.
            paintFrame(g, x1, y1, this.forcedFrame == -1 ? this.frameState[0] : this.forcedFrame, flipX, flipY);
        }
    }

    public void paint(Graphics g) {

        if (!this.hidden) {
            paintFrame(g, this.x, this.y, this.forcedFrame == -1 ? this.frameState[0] : this.forcedFrame, false, false);
        }
    }

    public void paintFrame(Graphics g, int x1, int y1, int frame, boolean flipX, boolean flipY) {

        if (!this.hidden) {

            this.sheet.drawFrame(g, this.sheet.image, x1, y1, frame, flipX, flipY);
        }
    }

    public void setImages(Image[] images) {
    }

    public void setSheet(SpriteSheet sheet) {
        this.sheet = sheet;
    }

    public void setForcedFrame(int frame) {
        this.forcedFrame = frame;
    }

    public int getSequence() {
        return this.frameState[1];
    }

    public int getFrame() {
        // Returns the position within the sequence, frameState[2], not the sheet frame index.
        return this.frameState[2];
    }

    public int getFrameTicks() {
        return this.frameState[3];
    }

    public int getFrameIndex() {
        return this.frameState[0];
    }

    public int getFrameCount() {
        // Returns the length of the current sequence as loaded by SpriteSheet, not a count of
        // images.
        return this.sheet.getFrameCounts()[this.frameState[1]];
    }

    /**
     * Returns false while the sprite is paused or hidden. The four bound tests compare each start
     * with the other box's W/H values as far edges, with a one-pixel margin. With aW 10, bX 9
     * gives 10 > 9 and no hit, while bX 8 gives 9 > 9, which is false, so the test passes. A box
     * whose start equals its end on both axes never collides.
     */
    public boolean collidesWith(int aX, int aY, int aW, int aH, int bX, int bY, int bW, int bH) {
        if (this.paused || this.hidden) {
            return false;
        } else if (bX + 1 > aW - 1) {
            return false;
        } else if (aX + 1 > bW - 1) {
            return false;
        } else if (bY + 1 > aH - 1) {
            return false;
        } else if (aY + 1 > bH - 1) {
            return false;
        } else if (aX == aW && aY == aH) {
            return false;
        } else {
            return bX != bW || bY != bH;
        }
    }

    public boolean isLooping() {
        return this.looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
