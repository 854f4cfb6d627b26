package game;

import java.util.Hashtable;

import unnamed.Actor;
import unnamed.GameUtil;

/**
 * An animated sprite: the frames of one asset plus the battle state the updater keeps on it.
 *
 * Frame data. For an asset name N (for example "/npc/startAnimation/") the images are N + "Img" + k
 * + ".png" (k = 0, 1, ...) and the animation table is N + "anim.mid", read by
 * GameUtil.loadShortArray3D: a big-endian short count of actions, then for each action a count of
 * frames, then for each frame a count (9) and nine shorts {image k, source x, source y, width,
 * height, transform 0..7, x offset, y offset, ticks}. A frame is the region of image k drawn at
 * (screenX + x offset, screenY + y offset) for that many updates (at least one). When the table is
 * missing the sprite has no frames: it draws nothing and a play-once action is finished at once.
 */
public class Sprite extends Actor {
    /**
     * The current action's mode: 0 loops (finished once played through), 2 plays once and holds
     * the last frame.
     */
    private int playMode;

    public boolean dirty;
    public boolean visible;
    public boolean finished;
    public int actionIndex;
    public int offsetX;
    public int offsetY;

    public int amplitude;
    public int[] frameBuffer = new int[12];
    public int volume;
    public int maxSpeed;
    public int mode;
    public int rotationX;
    public int rotationY;
    public int rotationZ;
    public int animSpeed;
    public int cameraX;
    public int angle;
    public int hitboxWidth;
    public int alpha;
    public int scaleX;
    public int scaleY;
    public int timer;
    public int elapsed;
    public int selectedIndex;
    public int posY;
    public int posZ;
    public int hitCount;
    public int counter;
    public int variant;
    public int damage;
    public int phase;
    public int damageTaken;
    public int hitTimer;
    public int moveTimer;
    public boolean reversed;
    public boolean flipX;
    public boolean flipY;
    public boolean hasShadow;
    public boolean mirrored;
    public boolean hidden;
    public boolean locked;
    public boolean loaded;
    public boolean looping;
    public boolean paused;
    public boolean ended;
    public boolean enraged;
    public boolean grounded;
    public boolean hitThisFrame;
    public boolean animated;
    public boolean disposed;
    public boolean showBar;
    public boolean stunned;
    public boolean poisoned;
    public int hitDelay;
    public int lastAction;
    public int shotPhase;
    public int[] colorTable = new int[4];
    public int[] pivot = new int[2];
    public int[] origin = new int[2];
    public int[] velocity = new int[2];
    public int[] bounds = new int[4];

    /**
     * images is the array the frames are drawn from; it may be shared by many sprites and is
     * filled as frames are needed, or at once when preload is set. The table is kept in cache under
     * name, so sprites of one asset read it once.
     */
    public Sprite(com.a.a.d.Image[] images, String name, boolean preload, Hashtable cache) {
        // The cache key is the name string.
        this(images, name, preload, cache, name);
    }

    /**
     * Like the constructor above, but the table is kept in cache under dataId, so assets that give
     * the same dataId share the table read first.
     */
    public Sprite(com.a.a.d.Image[] images, String name, boolean preload, Hashtable cache, int dataId) {
        // An Integer key never equals a String key, so it cannot collide with sprites cached by
        // name.
        this(images, name, preload, cache, Integer.valueOf(dataId));
    }

    public Sprite(com.a.a.d.Image[] images, String name) {
        this(images, name, false, null, name);
    }

    /**
     * Loads the images named in the table into an array of its own, kept in frames.
     */
    public Sprite(String name) {
        // images is null, so the constructor sizes and fills an array of this sprite's own.
        this(null, name, true, null, name);
    }

    /**
     * A copy that shares the images and table and starts with the same action, size and position.
     */
    public Sprite(Sprite other) {
        // The arrays are shared, so an image loaded through either sprite serves both.
        frames = other.frames;
        tiles = other.tiles;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        mode = other.mode;
        setPosition(other.screenX, other.screenY);
        // For action 0 in mode 0 this returns at once, because a new object already holds those
        // values.
        setAction(other.actionIndex, other.playMode);
    }

    private Sprite(com.a.a.d.Image[] images, String name, boolean preload, Hashtable cache, Object key) {
        // A missing table is not cached, so each sprite of that asset tries to read it again.
        tiles = cache == null ? null : (short[][][]) cache.get(key);
        if (tiles == null) {
            tiles = GameUtil.loadShortArray3D(name + "anim.mid");
            if (cache != null && tiles != null) {
                cache.put(key, tiles);
            }
        }
        if (images == null) {
            // The size is the highest image index plus one; frames that use images 0 and 3 give 4
            // slots.
            int count = 0;
            for (int a = 0; tiles != null && a < tiles.length; a++) {
                for (int f = 0; f < tiles[a].length; f++) {
                    count = Math.max(count, tiles[a][f][0] + 1);
                }
            }
            images = new com.a.a.d.Image[count];
        }
        frames = images;
        // Preloading reads every image the table names before the first draw.
        if (preload) {
            for (int a = 0; tiles != null && a < tiles.length; a++) {
                for (int f = 0; f < tiles[a].length; f++) {
                    loadFrame(images, name, tiles[a][f][0]);
                }
            }
        }
        setAction(0, 0);
        // No action has been played yet, so none is still running: the battle's obstacle waits
        // for this before its first appearance.
        finished = true;
    }

    /**
     * Starts action from its first frame. Mode 0 loops it and sets finished at the end of its first
     * pass; mode 2 plays it once, holds the last frame and sets finished. Setting the running
     * action again in the same mode lets it go on.
     */
    public final void setAction(int action, int mode) {
        if (action == actionIndex && mode == playMode) {
            return;
        }
        actionIndex = action;
        playMode = mode;
        frameIndex = 0;
        speedScale = 0;
        // A looping action with no frames never sets finished; only mode 2 does.
        finished = mode == 2 && currentFrames() == null;
    }

    public final void setSize(int width, int height) {
        offsetX = width;
        offsetY = height;
    }

    /**
     * Advances the animation by one update.
     */
    public final void update() {
        short[][] action = currentFrames();
        if (action == null) {
            finished = playMode == 2;
            return;
        }
        // Keeps the index inside the action if it was left past the end.
        if (frameIndex >= action.length) {
            frameIndex = action.length - 1;
        }
        speedScale++;
        // frame[8] counts updates per frame. Example: 3 shows the frame for 3 updates, and 0 or
        // less advances every update.
        if (speedScale < action[frameIndex][8]) {
            return;
        }
        speedScale = 0;
        if (frameIndex < action.length - 1) {
            frameIndex++;
        } else if (playMode == 2) {
            finished = true;
        } else {
            frameIndex = 0;
            // A looping action has played through: the battle's blast (sprite 4) ends on this.
            finished = true;
        }
    }

    /**
     * Called by moveByMode after each move, so moving also animates.
     */
    @Override
    public final void onMove() {
        update();
    }

    /**
     * Draws the current frame from images, loading a missing image as name + "Img" + k + ".png".
     */
    public final void draw(com.a.a.d.Image[] images, String name, com.a.a.d.Graphics g) {
        short[][] action = currentFrames();
        if (action == null || images == null) {
            return;
        }
        // The index is clamped in case it points past the action's end.
        short[] frame = action[Math.min(frameIndex, action.length - 1)];
        com.a.a.d.Image image = loadFrame(images, name, frame[0]);
        if (image != null) {
            GameUtil.drawFrame(g, screenX + frame[6], screenY + frame[7], image, frame[1], frame[2],
                    frame[3], frame[4], frame[5], 2);
        }
    }

    private static com.a.a.d.Image loadFrame(com.a.a.d.Image[] images, String name, int k) {
        // An image index outside the array draws nothing instead of throwing.
        if (k < 0 || k >= images.length) {
            return null;
        }
        if (images[k] == null) {
            // The loaded image is stored in the shared array, so other sprites using it skip the
            // load.
            images[k] = GameUtil.loadIndexedImage(name + "Img", k);
        }
        return images[k];
    }

    private short[][] currentFrames() {
        // An action with zero frames counts as having no frames.
        if (tiles == null || actionIndex < 0 || actionIndex >= tiles.length || tiles[actionIndex].length == 0) {
            return null;
        }
        return tiles[actionIndex];
    }
}
