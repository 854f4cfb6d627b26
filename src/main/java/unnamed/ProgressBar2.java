/*
 * Draws a horizontal bar filled to the percentage set through setText, over the Widget background
 * and under its border. Unparsable text falls back to 10.
 */
package unnamed;

public final class ProgressBar2 extends Widget {
	private int percent = 0;

	public ProgressBar2(String name, int x, int y, int w, int h) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		setText("10");
	}

	public final void paint(com.a.a.d.Graphics g, int offX, int offY) {
		super.paintBackground(g, offX, offY);
		g.setColor(foreground);
		// For example, width 104, padding 4 and percent 50 give (104-4+1)*50/100 = 50px.
		g.fillRect(x + offX + (padding >> 1),
				y + offY + (padding >> 1), (width - padding + 1) * percent
						/ 100, height - padding + 1);

		super.paintBorder(g, offX, offY);
	}

	public final void setText(String text) {
		try {
			percent = Integer.parseInt(text);
		} catch (Exception e) {
			percent = 10;
		}
	}
}
