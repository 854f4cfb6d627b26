/*
 * Unpacks a frame record: shorts 0, 4 and 5 give the offsets and flags, and shorts 7 and 8 are
 * narrowed to byte anchors.
 */
package game;

public final class FrameData {
    int offsetX;
    int offsetY;
    int flags;
    byte anchorX;
    byte anchorY;

    public FrameData(short[] src) {
        offsetX = src[0];
        offsetY = src[4];
        flags = src[5];
        anchorX = (byte) src[7];
        anchorY = (byte) src[8];
    }
}
