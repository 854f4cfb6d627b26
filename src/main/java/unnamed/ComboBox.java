/*
 * A drop-down choice that holds one Button2 child for each comma-terminated entry of its text.
 * paint always draws the selected child over this widget's box. While state is 2 it also draws
 * every entry as a list next to or under the box. A down arrow sits in a strip of width arrowWidth
 * at the right. onSelect sends command followed by the selected child's name to the navigator.
 */
package unnamed;

public final class ComboBox extends Widget implements ActionHandler {

    private Listener navigator; //菜单导航者
    /**
     * Computed when the object is built; child buttons are made this much narrower so the arrow
     * strip stays clear.
     */
    private int arrowWidth = padding * 3;
    private Menu2 form;

    
    public ComboBox(final Menu2 form, final String str, final int x, final int y, final int width, final int height) {
        this.form = form;
        name = str;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        focusable = true;
        // Two comma-terminated entries, so the box starts with two children.
        setText("是,否,");
    }

    @Override
    public final void setAlignment(final int align) {
        alignment = (byte) align;
        for (int i = 0; i < childCount; ++i) {
            children[i].setAlignment(alignment);
        }
    }

    @Override
    public final void paint(final com.a.a.d.Graphics g, final int offsetX, final int offsetY) {

        super.paintBackground(g, offsetX, offsetY);
        children[selectedIndex].state = state;
        children[selectedIndex].visible = visible;
        children[selectedIndex].paint(g, offsetX, offsetY);
        switch (state) {
            case 2:
                children[selectedIndex].visible = visible;
                children[selectedIndex].paint(g, offsetX, offsetY);
                for (int i = 0; i < childCount; ++i) {
                    children[i].visible = false;
                    int offsetY2, offsetX2;
                    // At x 0 the list opens to the right of the box; otherwise it opens below. In
                    // either case it is moved up when y plus childCount rows would pass the form's
                    // height. Example with height 20 and three entries opening below but
                    // overflowing: rows land at offsetY-59, -39 and -19, so the list ends just
                    // above the box.
                    if (this.x == 0) {
                        offsetX2 = width + offsetX;
                        offsetY2 = (this.y + childCount * height > this.form.height) ? height * i + offsetY + 1 - (childCount - 1) * height : height * i + offsetY + 1;
                    } else {
                        if (this.y + childCount * height > this.form.height) {
                            offsetY2 = (i + 1) * height + offsetY + 1 - (childCount + 1) * height;
                            offsetX2 = offsetX;
                        } else {
                            offsetY2 = (i + 1) * height + offsetY + 1;
                            offsetX2 = offsetX;
                        }
                    }
                    children[i].paint(g, offsetX2, offsetY2);
                }
                break;
        }
        super.paintBorder(g, offsetX, offsetY);
        g.setColor(borderColor);
        if (bordered) {
            // Downward arrow: with padding 4, arrowWidth is 12, so the base runs from 10 to 2
            // pixels left of the right edge at 6 pixels down, and the tip sits 6 pixels left of
            // the edge at 10 pixels down.
            g.fillTriangle(x + offsetX + width - arrowWidth + padding / 2, y + offsetY + padding + padding / 2, x + offsetX + width - padding / 2, y + offsetY + padding + padding / 2, x + offsetX + width - arrowWidth / 2, y + offsetY + padding * 2 + padding / 2);
        }


    }

    @Override
    public final void setText(final String text) {
        // Rebuilds children from scratch; text after the last comma is ignored, so "A,B" yields
        // only A.
        childCount = 0;
        groupCount = 0;
        selectedIndex = 0;
        super.setText(text);
        this.text = text;
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ',') {
                final String aSubString = text.substring(start, i);
                if (childCount > maxChildren - 1) {
                    System.out.println("Item index too big.");
                } else {
                    if (childCount == 0) {
                        children = new Widget[childCount + 1];
                    } else {
                        final Widget[] tempIF = new Widget[childCount + 1];
                        System.arraycopy(children, 0, tempIF, 0, childCount);
                        children = new Widget[childCount + 1];
                        System.arraycopy(tempIF, 0, children, 0, childCount);
                    }
                    children[childCount] = new Button2(aSubString, x, y, width - arrowWidth, height);
                    // Styles are copied now, not at paint time; the loader sets colors before
                    // calling setText, so rebuilt children take the loaded colors.
                    children[childCount].bordered = bordered;
                    children[childCount].visible = false;
                    children[childCount].setText(aSubString);
                    children[childCount].setAlignment(alignment);
                    children[childCount].setBorderColor(borderColor);
                    children[childCount].focusColor = borderColor;
                    children[childCount].focusBackgroundColor = focusBackgroundColor;
                    children[childCount].backgroundColor = backgroundColor;
                    children[childCount].setForeground(foreground);
                    if (children[childCount].focusable) {
                        children[childCount].group = groupCount++;
                    }
                    childCount++;
                }
                start = i + 1;
            }
        }
    }

    @Override
    protected final void setParent(final ActionHandler parent) {
        this.parent = parent;
        state = 2;
    }

    @Override
    public final void setState(final int id) {
        state = 1;
    }

    //Install Menu Navigator
    public final void setNavigator(final Listener navigator) {
        this.navigator = navigator;
    }

    @Override
    protected final void onSelect() {
        children[selectedIndex].state = 1;
        // A child's name is its entry text, so command "pick" with entry "B" sends "pickB".
        navigator.handleCommand( command + children[selectedIndex].name );
        parent.setState(2);
        state = 1;
    }
}
