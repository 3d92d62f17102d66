/*
 * Loads animation data from a binary resource and draws frames built from rectangular pieces of
 * one Image. load() fills three tables: pieces (source rectangles), frames (lists of placed pieces
 * with flip bits) and sequences (a frame index and hold time for each step). Sprite keeps its own
 * progress in an int[4]. It calls getSequenceFrame and advanceFrame to step that progress, then
 * drawFrame to paint the current frame, with optional mirroring of the whole frame.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    public Image[] frames;
    public Image image;
    public static final int FLIP_NONE = 0;
    public static final int FLIP_X = 1;
    public static final int FLIP_Y = 2;
    public static final int FLIP_XY = 3;
    public static final int ALIGN_TOP_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_BOTTOM_RIGHT = 2;
    public static final byte SIZE_SHORT = 2;
    public static final byte SIZE_BYTE = 5;
    public static final byte MODE_PIECE = 4;
    public static final byte MODE_FRAME = 4;
    public static final byte MODE_SEQUENCE = 4;
    public static final byte MODE_LOOP = 4;
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public String resourcePath;
    private String[] names;
    private short[] pieceData;
    private short[][] frameParts;
    private short[][] sequenceTable;
    private byte[] frameCounts;
    private byte[] extraData;

    public void loadWithImages(String path, Image[] images) throws IOException {
        this.load(path);
        this.frames = images;
        // Needs at least one image. The first one becomes the image that Sprite passes to
        // drawFrame.
        this.image = images[0];
    }

    public void loadWithImage(String path, Image image) {
        try {
            this.load(path);
        } catch (IOException e) {
        }

        this.image = image;
    }

    public void load(String path) throws IOException {
        System.out.println(path);
        this.resourcePath = path;
        // The lookup goes through String's class. A path beginning with '/' is resolved from the
        // resource root; any other path is resolved relative to java.lang.
        DataInputStream dis = new DataInputStream(path.getClass().getResourceAsStream(path));
        try {
            // The header is three unsigned shorts, read in this order: piece count, frame count
            // and sequence count.
            int pieceCount = readValue(dis, 1, true);
            int frameCount = readValue(dis, 1, true);
            int sequences = readValue(dis, 1, true);
            this.pieceData = new short[pieceCount * 4];

            int j;
            for (j = 0; j < pieceCount * 4; ++j) {
                // Each piece is four unsigned shorts, which drawFrame uses as source x, y, width
                // and height.
                this.pieceData[j] = (short) readValue(dis, 1, true);
            }

            this.frameParts = new short[frameCount][];

            for (j = 0; j < frameCount; ++j) {
                int partCount = readValue(dis, 1, true);
                this.frameParts[j] = new short[partCount * 4];

                for (int k = 0; k < partCount * 4; ++k) {
                    // Each frame part is an unsigned byte of flags, followed by signed shorts for
                    // the piece index and the x and y offsets.
                    if (k % 4 == 0) {
                        this.frameParts[j][k] = (short) readValue(dis, 0, true);
                    } else {
                        this.frameParts[j][k] = (short) readValue(dis, 1, false);
                    }
                }
            }

            this.sequenceTable = new short[sequences][];
            this.frameCounts = new byte[sequences];

            for (j = 0; j < sequences; ++j) {
                // Sequence lengths and entries are signed. Each entry is a short frame index and a
                // signed byte hold time, stored side by side, so entry k sits at 2k and 2k+1.
                int sequenceLength = readValue(dis, 1, false);
                this.frameCounts[j] = (byte) sequenceLength;
                this.sequenceTable[j] = new short[sequenceLength * 2];

                for (int k = 0; k < sequenceLength; ++k) {
                    this.sequenceTable[j][k * 2] = (short) readValue(dis, 1, false);
                    this.sequenceTable[j][k * 2 + 1] = (short) readValue(dis, 0, false);
                }
            }
        } finally {
            dis.close();
        }
        System.gc();
    }

    // sizeType 0 reads a byte, 1 a short, anything else an int
    private static int readValue(DataInputStream dis, int sizeType, boolean unsigned) throws IOException {
        if (sizeType == 0) {
            return unsigned ? dis.readUnsignedByte() : dis.readByte();
        } else {
            return sizeType == 1 ? (unsigned ? dis.readUnsignedShort() : dis.readShort()) : dis.readInt();
        }
    }

    protected int getSequenceFrame(int seqIdx, int frameIdx) {
        // Only the low byte is used, so a stored value of -1 (0xFFFF) gives frame 255.
        return this.sequenceTable[seqIdx][frameIdx << 1] & 255;
    }

    /**
     * frameState is [frame index, sequence, position, ticks]. Example with hold times 3 and 2: the
     * first and second calls only raise ticks to 1 and 2. The third call reaches 3, moves to
     * position 1 and zeroes ticks. A hold time of 1 or less advances on every call. Returns true
     * only on the call that steps past the last position, which wraps to 0 when looping and
     * otherwise stays on the last one.
     */
    protected boolean advanceFrame(int[] frameState, boolean loop) {
        boolean end = false;
        ++frameState[3];
        if (frameState[3] < this.sequenceTable[frameState[1]][(frameState[2] << 1) + 1]) {
            return false;
        } else {
            ++frameState[2];
            if (frameState[2] > this.frameCounts[frameState[1]] - 1) {
                if (loop) {
                    frameState[2] = 0;
                } else {
                    --frameState[2];
                }

                end = true;
            }

            frameState[0] = this.getSequenceFrame(frameState[1], frameState[2]);
            frameState[3] = 0;
            return end;
        }
    }

    /**
     * Each part is drawn in stored order, so later parts cover earlier ones.
     */
    protected void drawFrame(Graphics g, Image img, int x, int y, int frameIdx, boolean flipX, boolean flipY) {
        short[] parts = this.frameParts[frameIdx];

        for (int i = 0; i < parts.length; i += 4) {
            short piece = parts[i + 1];
            int flags = parts[i] & 255;
            int base = piece * 4;
            short b0 = this.pieceData[base + 0];
            short b1 = this.pieceData[base + 1];
            short b2 = this.pieceData[base + 2];
            short b3 = this.pieceData[base + 3];
            // A part's own flip bits (bit 0 for x, bit 1 for y) combine with the whole-frame flip
            // by XOR. A part flipped in the data and flipped again by the caller therefore draws
            // unflipped.
            boolean transformedFlipX = flipX ^ (flags & 1) != 0;
            boolean transformedFlipY = flipY ^ (flags & 2) != 0;
            boolean transformed = (flags & 4) != 0;
            // Part offsets are mirrored with the whole frame, and dest is then pulled back by the
            // drawn width so the piece lands on the mirrored side. With x 100, offset 10 and width
            // 16, the unflipped dest is 110 and the flipped dest is 74, covering 74 to 90.
            int tempX = flipX ? x - parts[i + 2] : x + parts[i + 2];
            int tempY = flipY ? y - parts[i + 3] : y + parts[i + 3];
            // Flag bit 2 draws the piece turned a quarter, so its width and height on screen are
            // the stored height and width.
            short drawW = transformed ? b3 : b2;
            short drawH = transformed ? b2 : b3;
            int destX = tempX - (flipX ? drawW : 0);
            int destY = tempY - (flipY ? drawH : 0);
            int finalTform;
            if (transformed) {
                // The values are the transform constants of javax.microedition.lcdui.game.Sprite.
                // With rotation: 5 is ROT90, 4 is MIRROR_ROT270, 7 is MIRROR_ROT90 and 6 is
                // ROT270.
                finalTform = (transformedFlipX ? 0 : 1) + (transformedFlipY ? 2 : 0) + 4;
            } else {
                // Without rotation: 0 is none, 2 is a horizontal mirror, 1 is MIRROR_ROT180 (a
                // vertical flip) and 3 is ROT180.
                finalTform = (transformedFlipX ? 2 : 0) + (transformedFlipY ? 1 : 0);
            }

            // Anchor 0 is treated as TOP|LEFT.
            g.drawRegion(img, b0, b1, b2, b3, finalTform, destX, destY, 0);
        }

    }

    protected short[][] getSequenceTable() {
        return this.sequenceTable;
    }

    protected byte[] getFrameCounts() {
        return this.frameCounts;
    }

    protected short[][] getFrameParts() {
        return this.frameParts;
    }

    protected byte[] getExtraData() {
        return this.extraData;
    }

    protected short[] getPieces() {
        return this.pieceData;
    }

    public Image[] getImages() {
        return this.frames;
    }

    public void setImages(Image[] images) {
        this.frames = images;
    }

    public void release() {
        // Only the frames array is dropped. The image and the loaded tables remain.
        this.frames = null;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
