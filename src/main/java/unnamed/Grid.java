/*
 * A rows-by-columns grid of borderless Button2 cells above a TextBox hint bar of height barHeight
 * at the bottom. The layout comes from text of the form rows,columns,barHeight, which setText
 * parses and layoutCells turns into cells; the constructor starts at 3 by 3. Each cell's command
 * is itemN for its index N. onSelect sends this widget's command followed by the selected cell's
 * command.
 */
package unnamed;

public final class Grid extends Widget {

    private int cellWidth; //菜单项宽度
    private int cellHeight; //菜单项高度
    private Listener navigator;
    private TextBox hintBar;
    private int barHeight;

    public Grid(final String str, final int x, final int y, final int width, final int height, final int barHeight) {
        name = str;
        text = "3,3,"+barHeight+",";
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        focusable = true;
        layoutCells(3, 3, barHeight);
    }

    private void layoutCells(int rows, int columns, int barHeight) {
        columnCount = (byte) columns;
        rowCount = (byte) rows;
        // Integer division: width 100 over 3 columns gives cells 33 wide with 1 pixel unused;
        // columnCount 0 throws ArithmeticException.
        cellWidth = width / columnCount;
        this.barHeight = barHeight;
        cellHeight = (height-barHeight) / rowCount;
        children = new Widget[128];
        childCount = 0;
        groupCount = 0;
        selectedIndex = 0;
        for (int i = 0; i < rows * columns; ++i) {
            final String str = new StringBuffer("item").append(i).toString();
            if (childCount > maxChildren - 1) {
                System.out.println("Item index too large.");
            } else {
                if (childCount == 0) {
                    children = new Widget[childCount + 1];
                } else {
                    final Widget[] tempIF = new Widget[childCount + 1];
                    System.arraycopy(children, 0, tempIF, 0, childCount);
                    children = new Widget[childCount + 1];
                    System.arraycopy(tempIF, 0, children, 0, childCount);
                }
               
                // Cells fill row by row: with 3 columns, index 4 is column 1, row 1, placed one
                // cell right of x and one cell below y.
                children[childCount] = new Button2(str, x + cellWidth * (childCount % columnCount), y + cellHeight * (childCount / columnCount), cellWidth, cellHeight);
                children[childCount].bordered = false;
                // Clears only the shown text; name and command keep itemN from the constructor.
                children[childCount].setText("");
                children[childCount].visible = true;
                if (children[childCount].focusable) {
                    children[childCount].group = groupCount;
                    groupCount++;
                }
                childCount++;
            }
        }
        // Made anew on each layout, so anything set on the old hint bar is lost; paint copies the
        // grid's styles onto the new one.
        hintBar = new TextBox("tb", new String("hp:+50,3s,"), this.x, this.y+this.height-barHeight, width, barHeight);
        hintBar.bordered = false;
        hintBar.setForeground(0xFFFFFF);
        hintBar.visible = true;
    }

    @Override
    public final void paint(final com.a.a.d.Graphics g, final int offsetX, final int offsetY) {
        super.paintBackground(g, offsetX, offsetY);
        for (int i = 0; i < childCount; ++i) {
            // Each cell is painted before its styles are refreshed, so a style change shows from
            // the next paint; the selected cell is painted again afterwards with this widget's
            // state.
            children[i].paint(g, offsetX, offsetY);
            children[i].bordered = bordered;
            children[i].visible = visible;
            children[i].setBorderColor(borderColor);
            children[i].focusColor = focusColor;
            children[i].focusBackgroundColor = focusBackgroundColor;
            children[i].backgroundColor = backgroundColor;
            children[i].setForeground(foreground);
        }
        hintBar.bordered = bordered;
        hintBar.visible = visible;
        hintBar.setBorderColor(borderColor);
        hintBar.focusColor = focusColor;
        hintBar.focusBackgroundColor = focusBackgroundColor;
        hintBar.backgroundColor = backgroundColor;
        hintBar.setForeground(foreground);
        children[selectedIndex].state = state;
        children[selectedIndex].paint(g, offsetX, offsetY);
        hintBar.paint(g, offsetX, offsetY);
        super.paintBorder(g, offsetX, offsetY);
    }

    @Override
    public final void setText(final String text) {
        int separatorIndex = 0;
        int startIndex = 0;
        // Reads up to three comma-terminated integers. A fourth or later value overwrites
        // barHeight, missing values keep the current ones, and a non-number throws
        // NumberFormatException. Example: "2,4,30," gives 2 rows, 4 columns and a 30-pixel bar.
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ',') {
                if (separatorIndex == 0) {
                    rowCount = (byte) Integer.parseInt(text.substring(startIndex, i));
                } else if (separatorIndex == 1) {
                    columnCount = (byte) Integer.parseInt(text.substring(startIndex, i));
                } else {
                    barHeight = Integer.parseInt(text.substring(startIndex, i));
                }
                separatorIndex++;
                startIndex = i + 1;
            }
        }
        layoutCells(rowCount, columnCount, barHeight);
    }

    @Override
    protected final void setParent(ActionHandler parent) {
        this.parent = parent;
        state = 2;
    }

    //Install Menu Navigator
    public final void setNavigator(final Listener navigator) {
        this.navigator = navigator;
    }

    @Override
    protected final void onSelect() {
        parent.setState(2);
        navigator.handleCommand(new StringBuffer().append(command).append(children[selectedIndex].command).toString());
        state = 1;
    }
}
