package unnamed;

public class Widget {
	public String text = "", command = "command";
	public String name = "";

	public boolean bordered = true;
	// color scheme
	public int backgroundColor = 0x444444;
	public int borderColor = 0xffffff;
	public int foreground = 0xffffff, focusColor = 0xffffff,
			focusBackgroundColor = 0x999999;

	// '\0': not selectable, '\u0001': selected, '\u0002': selectable
	public char state = '\0';
	public boolean visible = true;

	/**
	 * padding in px
	 */
	byte padding = 4;

	byte alignment = 1;
	private byte textAlign = 1;// 0:left,1:centre,2:right

	private int imageHeight;
	private int imageWidth;
	private int selectedImageHeight;
	private int selectedImageWidth;

	int textWidth;
	public int x, y, width, height;

	/**
	 * 字体;
	 */
	public com.a.a.d.Font font = com.a.a.d.Font.getFont(0, 0, 8);

	/**
	 * Arbitrary maximum limit for the children container.
	 */
	byte maxChildren = 127;

	public byte selectedIndex = 0;

	public byte spare;

	byte columnCount = 1;

	public byte groupCount;
	public byte group = 0;
	byte rowCount = 1;
	/**
	 * 面板上的各控件
	 */
	public Widget[] children;

	public byte childCount = 0;

	public boolean focusable;

	ActionHandler parent;
	private com.a.a.d.Image normalImage = null;
	private com.a.a.d.Image selectedImage = null;

	public byte normalImageAlign = 0;
	public byte selectedImageAlign = 0;
	byte fontSize = (byte) font.charWidth('中');

	/**
	 * 初始化部件
	 */
	public Widget() {
	}

	private final void drawImage(com.a.a.d.Graphics g, com.a.a.d.Image image, int w, int h, int offX, int offY, int part) {
		if (image != null) {
			int x2 = 0, y2 = 0;

			if (part < 4) {
				switch (textAlign) {
				case 0:// left
					x2 = x + offX;
					y2 = y + offY + (height - h) / 2;
					break;
				case 1:// centre
					x2 = x + offX + (width - w) / 2;
					y2 = y + offY + (height - h) / 2;
					break;
				case 2:// right
					x2 = x + offX + width - w;
					y2 = y + offY + (height - h) / 2;
					break;
				}
			} else {
				// rotated: width and height swap
				switch (textAlign) {
				case 0:// left
					x2 = x + offX;
					y2 = y + offY + (height - w) / 2;
					break;
				case 1:// centre
					x2 = x + offX + (width - h) / 2;
					y2 = y + offY + (height - w) / 2;
					break;
				case 2:// right
					x2 = x + offX + width - h;
					y2 = y + offY + (height - w) / 2;
					break;
				}
			}
			if (part > 0) {
				g.drawRegion(image, 0, 0, w, h, part,
						x2, y2, 0);
			} else {
				g.drawImage(image, x2, y2, 0);
			}
		}
	}

	/**
	 * 得到面板上的某个名字为name的控件
	 */
	public final Widget getChild(String name) {
		for (int i = 0; i < childCount; i++) {
			if (children[i].name.equals(name)) {
				return children[i];
			}
		}
		return null;
	}

	public void setAlignment(int alignment) {
		this.alignment = (byte) alignment;
	}

	public void paint(com.a.a.d.Graphics g, int offX, int offY) {
	}

	public final void setNormalImage(com.a.a.d.Image image) {
		this.normalImage = image;
		if (normalImage != null) {
			imageWidth = normalImage.getWidth();
			imageHeight = normalImage.getHeight();
		}
	}

	public void setText(String text) {
		if (!text.equals(this.text)) {
			this.text = text;
			textWidth = font.stringWidth(text);

		}
	}

	protected void setParent(ActionHandler p) {
	}

	protected final void paintBackground(com.a.a.d.Graphics g, int offX, int offY) {
		g.setFont(font);
		if (state == '\0') {
			if (!visible) {
				g.setColor(backgroundColor);

				g.fillRect(x + offX,
						y + offY, width, height);
			}

			if (normalImage != null) {
				drawImage(g, normalImage, imageWidth, imageHeight, offX, offY, normalImageAlign);
			}
		} else {
			if (!visible) {
				g.setColor(focusBackgroundColor);
				g.fillRect(x + offX,
						y + offY, width, height);
			}

			if (selectedImage != null) {
				drawImage(g, selectedImage, selectedImageWidth, selectedImageHeight, offX, offY, selectedImageAlign);
			}

		}
	}

	public final void setSelectedImage(com.a.a.d.Image image) {
		this.selectedImage = image;
		if (this.selectedImage != null) {
			selectedImageWidth = selectedImage.getWidth();
			selectedImageHeight = selectedImage.getHeight();
		}
	}

	protected void onSelect() {
	}

	protected final void paintBorder(com.a.a.d.Graphics g, int offX, int offY) {
		if (bordered) {
			g.setColor(borderColor);
			g.drawRect(x + offX,
					y + offY, width, height);

			if (state == '\u0001') {

				g.setColor(focusColor);
				g.drawRect(
						x + offX - 1,
						y + offY - 1,
						width + 2,
						height + 2);
			}
		}
	}

	public void onBack() {
	}

	protected void updateFocus() {
		for (int i = 0; i < childCount; i++) {
			if (children[i].focusable) {
				if (children[i].group == selectedIndex) {
					children[i].state = '\u0001';
				} else {
					children[i].state = '\0';
				}
			}
		}
	}

	public void onKey(int keycode) {
	}

	public final void setForeground(int foreground) {
		this.foreground = foreground;

		for (int i = 0; i < childCount; i++) {
			children[i].setForeground(this.foreground);
		}
	}

	public final void setBorderColor(int borderColor) {
		this.borderColor = borderColor;

		for (int i = 0; i < childCount; i++) {
			children[i].setBorderColor(this.borderColor);
		}
	}

	public final void setTextAlign(int textAlign) {
		this.textAlign = (byte) textAlign;
	}

	protected final void navigate(int keycode) {
		byte potentialSelectableIndex;

		switch (keycode) {
		case 4:// left
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = (byte) (groupCount - 1);
			}
			break;
		case 8:// right
			selectedIndex++;
			if (selectedIndex > groupCount - 1) {
				selectedIndex = 0;
			}
			break;
		case 1:// up
			selectedIndex -= columnCount;
			if (selectedIndex < 0) {
				potentialSelectableIndex = (byte) (selectedIndex + columnCount);
				if (potentialSelectableIndex != 0) {
					selectedIndex = (byte) (((selectedIndex + columnCount
							* rowCount) - 1) % (rowCount * columnCount));
				} else {
					selectedIndex = (byte) (groupCount - 1);
				}
			}
			break;
		case 2:// down
			selectedIndex += columnCount;
			if (selectedIndex > groupCount - columnCount
					&& selectedIndex > groupCount - 1) {
				if (selectedIndex < groupCount + columnCount - 1) {
					selectedIndex = (byte) ((selectedIndex + 1) % columnCount);
				} else {
					selectedIndex = 0;
				}
			}
			break;
		case 16:// select
			onSelect();
			break;
		default:
			break;
		}

	}

	protected final int indexOfGroup(int group) {
		for (int i = 0; i < childCount; i++) {
			if (children[i].focusable && children[i].group == group) {
				return i;
			}
		}
		return -1;
	}

}
