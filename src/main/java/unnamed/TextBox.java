/*
 * A scrollable list of text lines. The text is split at commas into entries, and each entry is
 * wrapped into lines at a '\n' or where the next character would pass width minus 16. Every
 * character counts as fontSize wide, and each line becomes a Label child. paint shows visibleRows
 * lines from topIndex, moving topIndex so selectedIndex stays in view, and draws a scroll bar and
 * frame when bordered. A trailing comma is added when missing so the last entry is kept.
 */
package unnamed;

public final class TextBox extends Widget {

    private int paintCount = 0;
    private int visibleRows = 0;
    private int scrollBarWidth = padding;
    /**
     * First shown line; bottomIndex is one past the last shown line.
     */
    private int topIndex = 0;
    private int bottomIndex = 0;

    /**
     * 滚动文本（TextBox）
     *
     * @param str 名称
     * @param text 内容
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public TextBox(final String str, final String text, final int x, final int y, final int width, final int height) {
        name = str;
        this.text = text.endsWith(",") ? text : text + ",";
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Rows of fontSize + padding fit after one padding above and one below: height 100,
        // padding 4 and fontSize 16 give 92 / 20 = 4.
        visibleRows = (height - padding * 2) / (fontSize + padding);
        parseItems(this.text);
        focusable = true;
    }

    /**
     * 分析文本并加入项
     *
     * @param text
     */
    private void parseItems(String text) {
        int start = 0;
        children = new Widget[128];
        childCount = 0;
        groupCount = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ',') {
                final String itemText = text.substring(start, i);
                int actualWidthValue = width - 16;
                String itemBuffer = itemText;
                int itemStart = 0;
                int subStringIndex = 0;
                // Holds at most 128 lines for one entry.
                final String[] splitItem = new String[128];
                while (true) {
                    int itemLength = 0;
                    int charIndex = 0;
                    // Stops with charIndex 0 when the rest fits, just after a '\n', or at the
                    // first character that would overflow.
                    while (true) {
                        //剩余文本可以放在一行内
                        if (charIndex >= itemBuffer.length()) {
                            charIndex = 0;
                            break;
                        }
                        if (itemBuffer.charAt(charIndex) == '\n') {
                            charIndex++;
                            break;
                        }

                        itemLength += fontSize;
                        if (!(itemLength <= actualWidthValue)) {
                            break;
                        }
                        charIndex++;
                    }

                    // Example with room for 10 characters: "abcdefghijkl" first stops at index 10,
                    // giving line "abcdefghij" and leaving "kl", which then fits and becomes the
                    // last line. "ab\ncd" gives "ab" and "cd". If even the first character does
                    // not fit, charIndex stays 0 and the whole rest becomes one line.
                    if (charIndex != 0) {
                        if (itemBuffer.charAt(charIndex - 1) == '\n') {
                            splitItem[subStringIndex++] = itemBuffer.substring(itemStart, charIndex - 1);
                        } else {
                            splitItem[subStringIndex++] = itemBuffer.substring(itemStart, charIndex);
                        }
                        itemBuffer = itemBuffer.substring(charIndex, itemBuffer.length());
                    } else {
                        splitItem[subStringIndex++] = itemBuffer;
                        final String[] temp2 = new String[subStringIndex];
                        System.arraycopy(splitItem, 0, temp2, 0, subStringIndex);
                        for (int j = 0; j < temp2.length; ++j) {
                            if (childCount > maxChildren - 1) {
                                System.out.println("Item index too large.");
                            } else {
                                // Every line shares y, and paint places rows by offset; the width
                                // leaves room for the scroll bar.
                                children[childCount] = new Label(temp2[j], x + padding / 2, y, width - padding - scrollBarWidth, fontSize + padding);
                                children[childCount].bordered = false;
                                children[childCount].visible = true;
                                children[childCount].setText(temp2[j]);
                                children[childCount].setAlignment(alignment);
                                children[childCount].setBorderColor(borderColor);
                                children[childCount].focusColor = focusColor;
                                children[childCount].focusBackgroundColor = focusBackgroundColor;
                                children[childCount].backgroundColor = backgroundColor;
                                children[childCount].setForeground(foreground);
                                children[childCount].focusable = true;
                                if (children[childCount].focusable) {
                                    children[childCount].group = groupCount++;
                                }
                                ++childCount;
                                rowCount = childCount;
                            }
                        }
                        break;
                    }
                }
                start = i + 1;
            }
        }
    }

    /**
     * 设定对齐
     *
     * @param align
     */
    @Override
    public final void setAlignment(final int align) {
        alignment = (byte) align;
        for (int i = 0; i < childCount; ++i) {
            children[i].setAlignment(alignment);
        }
    }

    /**
     * 绘制
     *
     * @param g 图形环境
     * @param offsetX 相对横坐标
     * @param offsetY 相对纵坐标
     */
    @Override
    public final void paint(final com.a.a.d.Graphics g, final int offsetX, final int offsetY) 
    {
        ++paintCount;
        super.paintBackground(g, offsetX, offsetY);

        switch (state) {
            // State 1 draws a focus frame one pixel outside the box; state 2 fills the box with
            // focusBackgroundColor only when visible is false.
            case 1:
                g.setColor(focusColor);
                g.drawRect(x + offsetX - 1, y + offsetY - 1, width + 2, height + 2);
                break;
                
            case 2:
                if (!visible) {
                    g.setColor(focusBackgroundColor);
                    g.fillRect(x + offsetX, y + offsetY, width, height);
                }
                break;
        }
          
        if (selectedIndex > topIndex + visibleRows - 1) {
            topIndex = selectedIndex + 1 - visibleRows;
        } else if (selectedIndex < topIndex) {
            topIndex = selectedIndex;
        }
        
        bottomIndex = topIndex + visibleRows;
        
        if (bottomIndex > childCount) {
            bottomIndex = childCount;
        }
        
        for (int i = topIndex; i < bottomIndex; ++i) {
            children[i].backgroundColor = backgroundColor;
            // Row i is drawn padding / 2 plus (i - topIndex) line heights below y.
            children[i].paint(g, offsetX, padding / 2 + offsetY + (i - topIndex) * children[i].height);
        }

        //Scroll Bar
        if (bordered) {
            g.setColor(borderColor);
            g.drawRect(x + offsetX + width - scrollBarWidth - 1, y + offsetY, scrollBarWidth + 1, height);
            if (childCount > 0) {
                // Thumb position and length are the shown share of the lines: height 100, 10
                // lines, topIndex 3 and 4 shown give an offset of 2 + 29 and a length of 38.
                g.fillRect(x + offsetX + width - scrollBarWidth + 1, y + offsetY + 2 + topIndex * (height - 3) / childCount, scrollBarWidth - 2, (bottomIndex - topIndex) * (height - 3) / childCount);
            }
            g.setColor(borderColor);
            g.drawRect(x + offsetX, y + offsetY, width, height);
        }
    }

    @Override
    public final void setText(String text) {
        // The comma keeps the last entry, since parseItems only takes comma-terminated text.
        if (!text.endsWith(",")) {
            text = text + ",";
        }
        super.setText(text);
        this.text = text;
        parseItems(text);
    }

    @Override
    protected final void setParent(final ActionHandler parent) {
        this.parent = parent;
        state = 2;
    }

    /**
     * 返回可见行数
     *
     * @return
     */
    public final int getVisibleRows() {
        return visibleRows;
    }

    @Override
    protected final void onSelect() {
        parent.setState(2);
        state = 1;
    }

    @Override
    protected final void updateFocus() {
    }
}
