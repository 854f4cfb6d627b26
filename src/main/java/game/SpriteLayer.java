/*
 * Loads one tile layer: numbered frame images with their sizes, plus tile and rectangle tables
 * read from .mid files named by prefix and background index. drawLayer goes through the tiles of
 * one layer and keeps those that overlap the 640 by 360 view after the screen position is
 * subtracted. It loads missing images on demand and draws each visible tile. Image names are
 * padded by mode: 0 adds no zero, 1 adds one, 3 adds two and 2 adds three.
 */
package game;

import java.lang.reflect.Array;

import unnamed.Actor;
import unnamed.GameUtil;

public final class SpriteLayer extends Actor {
    short[][][] bgRects;
    int index;
    private short[][] frameSizes;
    private int hitCount;

    public SpriteLayer(String prefix, int bgIndex, com.a.a.d.Image[] images, int start, int end, int padMode) {
        hitCount = 0;
        int[] dimensions = {images.length, 2};
        // Makes one width and height pair for each image slot, images.length by 2.
        frameSizes = (short[][]) Array.newInstance(short.class, dimensions);
        // Only slots from start to end - 1 are loaded and measured; sizes in other slots stay 0
        // for drawLayer's overlap test.
        while (start < end) {
            if (padMode == 0) {
                images[start] = loadImage(new StringBuffer().append(prefix).append(start).toString());
            } else if (padMode == 1) {
                // E.g. prefix "bg" and index 7 give "bg07" in mode 1, "bg007" in mode 3 and
                // "bg0007" in mode 2.
                images[start] = loadImage(new StringBuffer().append(prefix).append("0").append(start).toString());
            } else if (padMode == 3) {
                images[start] = loadImage(new StringBuffer().append(prefix).append("00").append(start).toString());
            } else if (padMode == 2) {
                images[start] = loadImage(new StringBuffer().append(prefix).append("000").append(start).toString());
            }
            frameSizes[start][0] = (short) images[start].getWidth();
            frameSizes[start][1] = (short) images[start].getHeight();
            start++;
        }
        // tiles comes from the Actor base class; the file name is e.g. prefix + "bg2.mid" for
        // background index 2.
        tiles = loadShortArray3D(new StringBuffer().append(prefix).append("bg").append(bgIndex).append(".mid").toString());
        bgRects = loadShortArray3D(new StringBuffer().append(prefix).append("bgRect").append(bgIndex).append(".mid").toString());
    }

    public final void drawLayer(int z, com.a.a.d.Image[] images, String assetId, com.a.a.d.Graphics renderer, int loadMode) {
        for (int i = 0; i < tiles[z].length; i++) {
            // Each tile row holds the image index in 0, a value passed to drawFrame in 1, and x
            // and y in 2 and 3. A tile is kept when its left edge is less than 640 from the view
            // on either side and its top is above 360, and its frame rectangle must overlap the
            // view.
            if (tiles[z][i][2] - screenX > -640 && tiles[z][i][2] - screenX < 640 && tiles[z][i][3] - screenY < 360 && GameUtil.rectsOverlap(tiles[z][i][2] - screenX, tiles[z][i][3] - screenY, frameSizes[tiles[z][i][0]][0], frameSizes[tiles[z][i][0]][1], 0, 0, 640, 360)) {
                // hitCount counts the tiles drawn across all calls and is never reset.
                hitCount++;
                if (images[tiles[z][i][0]] == null) {
                    if (loadMode == 0) {
                        images[tiles[z][i][0]] = loadImage(new StringBuffer().append(assetId).append(tiles[z][i][0]).toString());
                    } else if (loadMode == 1) {
                        images[tiles[z][i][0]] = loadImage(new StringBuffer().append(assetId).append("0").append(tiles[z][i][0]).toString());
                    } else if (loadMode == 3) {
                        images[tiles[z][i][0]] = loadImage(new StringBuffer().append(assetId).append("00").append(tiles[z][i][0]).toString());
                    } else if (loadMode == 2) {
                        images[tiles[z][i][0]] = loadImage(new StringBuffer().append(assetId).append("000").append(tiles[z][i][0]).toString());
                    }
                }
                // Tiles are drawn 2 pixels higher than their stored y, and each uses its whole
                // frame from the origin.
                drawFrame(renderer, tiles[z][i][2] - screenX, tiles[z][i][3] - screenY - 2, images[tiles[z][i][0]], 0, 0, frameSizes[tiles[z][i][0]][0], frameSizes[tiles[z][i][0]][1], tiles[z][i][1], 1);
            }
        }
    }

    /**
     * The layer has no behaviour per tick.
     */
    @Override
    public final void onMove() {
    }
}
