/*
 * A focusable button that shows its text through an inner Label with the same bounds. On selection
 * it passes its command to the navigator Listener and calls setState(2) on its parent. paint draws
 * the background, then the label, then the border, so the border lies over the text.
 */
package unnamed;

public final class Button2 extends Widget {

    private Listener navigator; //导航指向
    private Label label;

    /**
     * 菜单控件
     * @param text 标题
     * @param x
     * @param y
     * @param width 宽度
     * @param height 高度
     */
    public Button2(final String text, final int x, final int y, final int width, final int height) {
        name = text;
        this.text = text;
        command = text;
        label = new Label(this.text, x, y, width, height);
        label.visible = true;
        label.setText(this.text);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        focusable = true;
    }

    @Override
    public final void setAlignment(final int align) {
        alignment = (byte) align;
        label.setAlignment(align);
    }

    @Override
    public final void paint(final com.a.a.d.Graphics g, final int offsetX, final int offsetY) {
        super.paintBackground(g, offsetX, offsetY);
        // Copied on every paint so that a foreground set on the button after construction reaches
        // the label.
        label.setForeground(foreground);
        label.paint(g, offsetX, offsetY);
        super.paintBorder(g, offsetX, offsetY);

    }

    @Override
    public final void setText(final String text) {
        this.text = text;
        super.setText(this.text);
        label.setText(this.text);
    }

    @Override
    protected final void setParent(final ActionHandler parent) {
        this.parent = parent;
        state = 2;
        // Runs onSelect at once, so setNavigator must have been called before the parent is set.
        onSelect(); 
    }

    //Install Menu Navigator
    public final void setNavigator(final Listener navigator) {
        this.navigator = navigator;
    }

    @Override
    protected final void onSelect() {
        navigator.handleCommand(command);
        parent.setState(2);
        state = 1;
    }
}
