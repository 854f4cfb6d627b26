/*
 * Draws its text on one line inside its box, placed by alignment, between the inherited background
 * and border painting.
 */
package unnamed;

public final class Label extends Widget {

    /**
     * 标签
     *
     * @param str 标签显示的文字
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public Label(final String str, final int x, final int y, final int width, final int height) {
        name = str;
        bordered = false;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        text = str;
    }

    /**
     * 绘制标签
     *
     * @param g Graphics Object
     * @param offsetX 相对横坐标
     * @param offsetY 相对纵坐标
     */
    @Override
    public final void paint(final com.a.a.d.Graphics g, final int offsetX, final int offsetY) {
        super.paintBackground(g, offsetX, offsetY);

        final String s = text;
        g.setColor(foreground);
        // Text is centred vertically by (height - fontSize) / 2, e.g. 7 for height 30 and fontSize
        // 16. Alignment 0 insets by half the padding from the left, 1 centres by textWidth, and 2
        // insets from the right; any other value draws no text.
        switch (alignment) {
            case 0:
                g.drawString(s, x + offsetX + (padding >> 1), y + offsetY + (height - fontSize) / 2, 0);
                break;
            case 1:
                g.drawString(s, x + offsetX + (width - textWidth) / 2, y + offsetY + (height - fontSize) / 2, 0);
                break;
            case 2:
                g.drawString(s, x + offsetX + (width - textWidth) - (padding >> 1), y + offsetY + (height - fontSize) / 2, 0);
                break;
        }
        
        super.paintBorder(g, offsetX, offsetY);
    }
}
