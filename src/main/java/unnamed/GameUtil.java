/*
 * Static helpers shared by game classes, which inherit them as Actor does: MIDI music through one
 * shared Player, PNG loading, region drawing with a transform table, save and load of a single
 * record, random numbers, rectangle overlap tests and big-endian decoding of byte buffers and
 * short-array resources. The player field is replaced by loadMusic and used by startMusic; the
 * database field is set by openDatabase or saveDatabase and closed after every read or save, so
 * each readDatabase needs a fresh successful openDatabase. Load failures are printed and give null
 * or a partial result rather than throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import game.Sprite;

public class GameUtil {

    public GameUtil() {
    }

    /**
     * The previous player is closed first; when on is nonzero the track is loaded, and if its
     * state is not 0 it is prefetched and its volume set to on times 20, so on = 3 gives level 60.
     * Any exception in loading or starting is printed and swallowed, and musicId changes only
     * after start returns.
     */
    public final void startMusic(int j, int i, final int on) {
        closePlayer(GameUtil.player);
        try {
            if (on != 0) {
                Player player = loadMusic(j);
                if (player != null && player.getState() != 0) {
                    try {
                        player.prefetch();
                    } catch (MediaException ex) {
                    }

                    final VolumeControl _cVolume = (VolumeControl) player.getControl("VolumeControl");

                    _cVolume.setLevel(on * 20);
                }

                GameUtil.player.setLoopCount(1);
                GameUtil.player.start();
                GameUtil.musicId = j;
            } else {
                stopPlayer(GameUtil.player);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private Player loadMusic(int id) {
        try {
            // The path is built as /music/<id>.mid, e.g. id 4 reads /music/4.mid.
            String s = new StringBuffer().append("/").append("music").
                    append("/").append(id).append(".mid").toString();
            GameUtil.player = Manager.createPlayer(
                    MIDPHelper.getResourceAsStream(s), "audio/midi");
            GameUtil.player.prefetch();

        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println(
                    new StringBuffer().append("Read Music Error,\u97f3\u4e50\u6587\u4ef6\u8def\u5f84 : ").
                    append("/").append("music").append("/").
                    append(".mid").toString());
        }
        // The shared field is returned, so on failure the caller gets whatever player was stored
        // there before, or null.
        return GameUtil.player;
    }

    /**
     * State 0 is skipped; otherwise the player is stopped, prefetched and rewound to time 0 so the
     * next start plays from the beginning.
     */
    public static void stopPlayer(final Player player) {
        if (player != null && player.getState() != 0) {
            try {
                player.stop();
                player.prefetch();
                player.setMediaTime(0L);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * After close the player's state is 0, so later stopPlayer calls on it do nothing.
     */
    public static void closePlayer(final Player player) {
        if (player != null) {
            try {
                stopPlayer(player);
                player.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * The player is rewound first; a nonzero j then plays it once from the start, and zero only
     * stops it again.
     */
    public static void setPlayerState(final Player player, final int i,
            final int j) {
        stopPlayer(player);
        try {
            if (player != null) {
                if (j != 0) {
                    player.setLoopCount(1);
                    player.start();
                } else {
                    stopPlayer(player);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws a region of the image. Mode 1 draws the whole image; mode 0 maps
     * the transform index through rotationMap, other modes use it as is.
     */
    public static void drawFrame(final com.a.a.d.Graphics graphics, final int i,
            final int j, final com.a.a.d.Image image, final int k,
            final int l, final int i1, final int j1, final int k1,
            final int i2) {
        // With i2 == 0 and k1 = 1 the drawn transform is rotationMap[1] = 5; with any other i2 it
        // stays 1. On failure the image size, source rectangle and transform are printed.
        try {
            graphics.drawRegion(image, k, l, i2 == 1 ? image.getWidth() : i1,
                    i2 == 1 ? image.getHeight() : j1, i2 == 0
                    ? rotationMap[k1] : identityMap[k1], i, j, 0x14);
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println(new StringBuffer().append(image.getWidth()).
                    append(",").append(image.getHeight()).
                    append("; ").append(k).append(",").append(l).append("; ").
                    append(i1).append(",").append(j1).toString());
            System.out.println(new StringBuffer().append("manipulation = ").
                    append(k1).append("   ,").
                    append(i2 == 0 ? rotationMap[k1] : identityMap[k1]).toString());
        }
    }

    public static void clearObjects(final Sprite aanimation3d[]) {
        if (aanimation3d == null) {
            return;
        }
        for (int i = 0; i < aanimation3d.length; i++) {
            if (aanimation3d[i] != null) {
                aanimation3d[i] = null;
            }
        }
    }

    /**
     * Names are s followed by the index and .png, e.g. s "/a" and j 2 load /a0.png and /a1.png;
     * aimage needs at least j slots and failed loads leave null.
     */
    public static void loadImages(final int j, final com.a.a.d.Image aimage[],
            final String s) {
        for (int k = 0; k < j; k++) {
            aimage[k] = loadImage(
                    new StringBuffer().append(s).append(k).toString());
        }
    }

    public static int randomInt(final int i) {
        // Masking the sign bit keeps the result in 0..i-1; i must be positive or the modulo throws
        // ArithmeticException.
        return (new Random().nextInt() & 0x7fffffff) % i;
    }

    public static com.a.a.d.Image loadImage(final String s) {
        com.a.a.d.Image image = null;
        try {
            image = com.a.a.d.Image.createImage(new StringBuffer().append(s).append(
                    ".png").toString());
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println(new StringBuffer().append("Read Image Errors : ").
                    append(s).append(".png").toString());
        }
        return image;
    }

    /**
     * Big-endian, e.g. 0x01020304 becomes {1, 2, 3, 4}; readInt reverses it.
     */
    public static synchronized byte[] intToBytes(final int i) {
        return new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8),
                    (byte) i};
    }

    public static com.a.a.d.Image loadIndexedImage(final String s, final int i) {
        com.a.a.d.Image image = null;
        try {
            image = com.a.a.d.Image.createImage(new StringBuffer().append(s).append(i).
                    append(".png").toString());
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println(new StringBuffer().append("Read Image Errors : ").
                    append(s).append(i).append(".png").toString());
        }
        return image;
    }

    /**
     * With openNew the store is opened, created if needed, and the data appended as a new record;
     * otherwise record 1 of the store already opened by openDatabase is overwritten. Either way
     * the store is closed afterwards, and failures are only printed.
     */
    public static void saveDatabase(final String name, byte data[],
            final boolean openNew) {
        try {
            if (openNew) {
                database = com.a.a.f.RecordStore.open(name, true);
                database.addRecord(data, 0, data.length);
            } else {
                database.setRecord(1, data, 0, data.length);
            }
        } catch (Exception _ex) {
            System.out.println("Save Database Error");
        }
        closeDatabase();
    }

    /**
     * Opens without creating, so a missing store returns false and leaves database unchanged.
     */
    public static boolean openDatabase(final String name) {
        boolean flag = false;
        try {
            database = com.a.a.f.RecordStore.open(name, false);
            flag = true;
        } catch (Exception _ex) {
            ;
        }
        return flag;
    }

    private static void closeDatabase() {
        try {
            database.close();
        } catch (Exception _ex) {
            System.out.println("Close Database Error");
        }
    }

    /**
     * Returns record 1, or the passed array unchanged if reading fails; the store is closed either
     * way.
     */
    public static byte[] readDatabase(byte data[]) {
        try {
            data = database.getRecord(1);
        } catch (Exception _ex) {
            System.out.println("Read Database Error");
        }
        closeDatabase();
        return data;
    }

    /**
     * The resource path is "/" plus s; at most abyte0.length bytes are read, and any error is
     * ignored, leaving the buffer as it was.
     */
    public static void readResource(byte abyte0[], final String s) {
        DataInputStream datainputstream = null;
        try {
            datainputstream = new DataInputStream(MIDPHelper.getResourceAsStream(
                    new StringBuffer().append("/").append(s).toString()));

            datainputstream.skip(0);
            datainputstream.read(abyte0, 0, abyte0.length);
            datainputstream.close();
        } catch (Exception exception) {
        }
    }

    public static void fillArray(final int ai[], final int i) {
        for (int j = 0; j < ai.length; j++) {
            ai[j] = i;
        }
        return;
    }

    public static void fillArray2D(final int ai[][], final int i) {
        for (int j = 0; j < ai.length; j++) {
            for (int k = 0; k < ai[j].length; k++) {
                ai[j][k] = i;
            }
        }

    }

    /**
     * Each row length is read separately, so jagged arrays are filled completely.
     */
    public static void fillArray3D(final int ai[][][], final int i) {
        for (int j = 0; j < ai.length; j++) {
            for (int k = 0; k < ai[j].length; k++) {
                for (int l = 0; l < ai[j][k].length; l++) {
                    ai[j][k][l] = i;
                }

            }
        }
    }

    public static void clearImages(final com.a.a.d.Image ai[]) {
        if (ai == null) {
            return;
        }
        for (int i = 0; i < ai.length; i++) {
            ai[i] = null;
        }
    }

    public static void clearImages2D(final com.a.a.d.Image ai[][]) {
        if (ai == null) {
            return;
        }
        for (int i = 0; i < ai.length; i++) {
            for (int j = 0; j < ai[i].length; j++) {
                ai[i][j] = null;
            }
        }
    }

    /**
     * Seeding with the time plus l gives different values for different l within one millisecond;
     * the modulo keeps the sign, so results span -(i-1)..i-1.
     */
    public static int randomSeeded(final int i, final long l) {
        Random random = new Random();
        random.setSeed(System.currentTimeMillis() + l);
        return random.nextInt() % i;
    }

    /**
     * Same seeding as randomSeeded, but the sign bit is masked so the result is 0..i-1.
     */
    public static int randomSeededPositive(final int i, final long l) {
        Random random = new Random();
        random.setSeed(System.currentTimeMillis() + l);
        return (random.nextInt() & 0x7fffffff) % i;
    }

    /**
     * Unseeded and sign-keeping, so results span -(i-1)..i-1.
     */
    public static int randomBelow(final int i) {
        return (new Random()).nextInt() % i;
    }

    /**
     * Both rectangles are x, y, width, height; the >= tests count touching edges as overlap, e.g.
     * (0,0,10,10) and (10,0,5,5) return true.
     */
    public static boolean rectsOverlap(final int i, final int j, final int k,
            final int l, final int i1, final int j1, final int k1,
            final int l1) {
        return j1 + l1 >= j && j + l >= j1 && i1 + k1 >= i && i + k >= i1;
    }

    /**
     * Stores the intersection of both rectangles as x, y, width, height in ai.
     */
    public static boolean overlapRect(final int i, final int j, final int k,
            final int l, final int i1, final int j1, final int k1,
            final int l1, final int ai[]) {
        // Of the four sorted edges per axis the middle two bound the intersection: x edges 0,10
        // and 5,20 sort to 0,5,10,20, giving x 5 and width 5. ai needs at least four slots and is
        // zeroed when there is no overlap.
        if (j1 + l1 >= j && j + l >= j1 && i1 + k1 >= i && i + k >= i1) {
            int ai1[] = new int[]{i, i + k, i1, i1 + k1};
            int ai2[] = new int[]{j, j + l, j1, j1 + l1};
            sortAscending(ai1);
            sortAscending(ai2);
            ai[0] = ai1[1];
            ai[1] = ai2[1];
            ai[2] = ai1[2] - ai1[1];
            ai[3] = ai2[2] - ai2[1];

            return true;
        } else {
            ai[0] = 0;
            ai[1] = 0;
            ai[2] = 0;
            ai[3] = 0;

            return false;
        }
    }

    private static void sortAscending(final int ai[]) {
        for (int i = 0; i < ai.length; i++) {
            for (int j = 0; j < ai.length - i - 1; j++) {
                if (ai[j] > ai[j + 1]) {
                    int k = ai[j];
                    ai[j] = ai[j + 1];
                    ai[j + 1] = k;
                }
            }

        }
    }

    /**
     * ai holds x, y, width, height; the strict comparisons put points on an edge outside.
     */
    public static boolean pointInRect(final int i, final int j,
            final short ai[]) {
        return i > ai[0] && i < ai[0] + ai[2] && j > ai[1]
                && j < ai[1] + ai[3];
    }

    public static synchronized byte[] shortToBytes(final short i) {
        return new byte[]{(byte) (i >> 8), (byte) i};
    }

    public static synchronized int readInt(final byte abyte0[], final int i) {
        return (abyte0[i + 3] & 0xff) + ((abyte0[i + 2] & 0xff) << 8)
                + ((abyte0[i + 1] & 0xff) << 16)
                + ((abyte0[i] & 0xff) << 24);
    }

    /**
     * Reads two big-endian bytes as an unsigned value in 0..65535.
     */
    public static synchronized int readShort(final byte abyte0[], final int i) {
        return (abyte0[i + 1] & 0xff) + ((abyte0[i] & 0xff) << 8);
    }

    /**
     * Reads a 2-byte length, then that many bytes, moving the cursor ai[0] past both so calls can
     * be chained; the length is signed, so a value above 32767 throws NegativeArraySizeException.
     */
    public static byte[] readBytes(final byte abyte0[], final int ai[]) {
        final short word0 = readShortAt(abyte0, ai);
        final byte abyte1[] = new byte[word0];
        for (int i = 0; i < word0; i++) {
            abyte1[i] = abyte0[ai[0]++];

        }

        return abyte1;
    }

    /**
     * Reads a count, then that many length-prefixed arrays; bytes 00 02 00 01 07 00 00 give two
     * arrays, {7} and an empty one.
     */
    public static byte[][] readByteArrays(final byte abyte0[], final int ai[]) {
        final short word0 = readShortAt(abyte0, ai);
        final byte abyte1[][] = new byte[word0][];
        for (int i = 0; i < word0; i++) {
            final short word1 = readShortAt(abyte0, ai);
            abyte1[i] = new byte[word1];
            for (int j = 0; j < word1; j++) {
                abyte1[i][j] = abyte0[ai[0]++];

            }

        }

        return abyte1;
    }

    // reads a big-endian short at ai[0] and advances the position
    private static short readShortAt(final byte abyte0[], final int ai[]) {
        // Java evaluates the left operand first, so the byte at the original cursor becomes the
        // high byte and the cursor ends two past where it started.
        return (short) (((abyte0[ai[0]++] & 0xff) << 8) | (abyte0[ai[0]++] & 0xff));
    }

    public static short[][] loadShortArray2D(final String s) {
        short aword0[][] = (short[][]) null;
        try {

            InputStream inputstream = MIDPHelper.getResourceAsStream(s);

            DataInputStream datainputstream = new DataInputStream(inputstream);
            // The format is a row count, then for each row its length and that many big-endian
            // shorts; on an error the outer array already exists, so a partly filled array with
            // null rows can be returned, or null if opening failed.
            aword0 = new short[datainputstream.readShort()][];
            for (int i = 0; i < aword0.length; i++) {
                aword0[i] = new short[datainputstream.readShort()];
                for (int j = 0; j < aword0[i].length; j++) {
                    aword0[i][j] = datainputstream.readShort();

                }

            }

            datainputstream.close();


        } catch (Exception exception) {
            exception.printStackTrace();

        }

        return aword0;
    }

    public static short[][][] loadShortArray3D(final String s) {
        short aword0[][][] = (short[][][]) null;
        try {

            final InputStream inputstream = MIDPHelper.getResourceAsStream(s);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            // Same layout as loadShortArray2D with one more level of count-prefixed arrays.
            aword0 = new short[datainputstream.readShort()][][];
            for (int i = 0; i < aword0.length; i++) {
                aword0[i] = new short[datainputstream.readShort()][];
                for (int j = 0; j < aword0[i].length; j++) {
                    aword0[i][j] = new short[datainputstream.readShort()];
                    for (int k = 0; k < aword0[i][j].length; k++) {
                        aword0[i][j][k] = datainputstream.readShort();

                    }

                }

            }

            datainputstream.close();


        } catch (Exception exception) {
            exception.printStackTrace();

        }
        return aword0;
    }

    /**
     * Computed once when the class loads; sampleWidth is the pixel width of one character in this
     * font.
     */
    public static com.a.a.d.Font screen = com.a.a.d.Font.getFont(0, 0, 8);
    public static int screenHeight = screen.getHeight();
    public static int sampleWidth = screen.stringWidth("\u662f");
    /**
     * A permutation of 0..7, so each transform index drawFrame receives maps to a distinct code.
     */
    private static int rotationMap[] = {
        0, 5, 3, 6, 2, 4, 1, 7
    };
    private static int identityMap[] = {
        0, 1, 2, 3, 4, 5, 6, 7
    };
    /**
     * Replaced by every loadMusic and closed by startMusic before the next track is loaded.
     */
    public static Player player;
    private static com.a.a.f.RecordStore database;
    /**
     * Set only after a track has started without an exception.
     */
    public static int musicId;
}
