package unnamed;

public final class TextField extends Widget {
	private int textWidth2;
	private Label label;
	private int blinkTick = 0;
	Listener handler;

	public TextField(String name, String text, int x, int y, int w, int h) {
		this.name = name;
		this.text = text;
		textWidth2 = font.stringWidth(text);
		label = new Label(text, x, y, w, h);
		label.visible = true;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		focusable = true;
	}

	public final void setAlignment(int alignment) {
		this.alignment = (byte) alignment;
		label.setAlignment(alignment);
	}

	public final void paint(com.a.a.d.Graphics g, int offX, int offY) {
		blinkTick++;
		super.paintBackground(g, offX, offY);

		switch (state) {
		case '\u0001':
			// blinking cursor after the text
			g.setColor(focusBackgroundColor);
			if (blinkTick % 24 > 12) {
				g.drawLine(x + offX + textWidth2 + padding, y + offY
						+ (height - fontSize) / 2, x + offX + textWidth2
						+ padding, y + offY + (height - fontSize) / 2 + fontSize);
			}
			break;
		default:
			break;
		}

		label.setForeground(this.foreground);
		label.paint(g, offX, offY);
		super.paintBorder(g, offX, offY);
	}

	public final void setText(String t) {
		super.setText(t);
		text = t;
		textWidth2 = font.stringWidth(text);
		label.setText(t);
	}

	protected final void setParent(ActionHandler p) {
		parent = p;
		state = '\u0002';
		ScreenLoader.getInstance(handler);
	}

	protected final void onSelect() {
		parent.setState(2);
		state = '\u0001';
	}

}
