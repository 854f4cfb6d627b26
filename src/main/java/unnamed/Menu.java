package unnamed;

public final class Menu extends Widget implements ActionHandler {
	private Button2[] labels = new Button2[maxChildren];

	public Menu(int w, int h) {
		this.x = 0;
		this.y = 0;
		this.width = w;
		this.height = h;
		state = '\u0002';
	}

	public final Menu2 getSelected() {
		return (Menu2) children[selectedIndex];
	}

	private int itemWidth = fontSize * 3;

	private int itemHeight = fontSize;

	public final boolean addItem(String item) {
		if (childCount > maxChildren - 1) {
			System.out.println("Item index too big.");
			return false;
		}

		if (childCount == 0) {
			children = new Widget[childCount + 1];
		} else {
			Widget[] tmp = new Widget[childCount + 1];
			System.arraycopy(children, 0, tmp, 0, childCount);

			children = new Widget[childCount + 1];
			System.arraycopy(tmp, 0, children, 0, childCount);
		}
		children[childCount] = new Menu2(item, x, y, width, height);
		children[childCount].group = groupCount;
		children[childCount].setText(item);

		labels[childCount] = new Button2(children[childCount].name, x, y,
				itemWidth, itemHeight);
		labels[childCount].setText(children[childCount].text);
		labels[childCount].bordered = bordered;
		labels[childCount].visible = visible;
		labels[childCount].setBorderColor(borderColor);

		labels[childCount].setForeground(this.foreground);
		selectedIndex = groupCount;
		groupCount++;
		childCount++;
		updateFocus();
		return true;
	}

	public final void paint(com.a.a.d.Graphics g, int offX, int offY) {
		for (int i = 0; i < childCount; i++) {
			if (!children[i].visible) {
				continue;
			}

			labels[i].setText(children[i].text);
			labels[i].paint(g, itemWidth * i + offX, offY);
		}

		if (childCount > 0) {

			if (getSelected().visible) {
				// 选中时下边框加粗
				g.setColor(backgroundColor);
				g.drawLine(x + offX + selectedIndex * itemWidth + 1, y + offY
						+ itemHeight - 1, x + offX + selectedIndex * itemWidth
						+ itemWidth - 1, y + offY + itemHeight - 1);
				g.drawLine(x + offX + selectedIndex * itemWidth + 1, y + offY
						+ itemHeight, x + offX + selectedIndex * itemWidth
						+ itemWidth - 1, y + offY + itemHeight);
			}

			getSelected().paint(g, offX, offY + itemHeight - itemHeight);
		}
	}

	public final void setState(int s) {
		this.state = (char) s;
		updateFocus();
	}

	public final void onBack() {
		((Menu2) children[selectedIndex]).onBack();
	}

	protected final void updateFocus() {
		for (int i = 0; i < childCount; i++) {
			if (children[i].group == selectedIndex) {
				children[i].state = state;
				labels[i].state = state;
				children[i].setParent(this);
			} else {
				children[i].state = '\0';
				labels[i].state = '\0';
			}
		}
	}

	public final void onKey(int keycode) {
		switch (state) {
		case '\0':
			getSelected().onKey(keycode);
			break;
		case '\u0001':
			getSelected().onKey(keycode);
			break;
		case '\u0002':
			switch (keycode) {
			case 4:// left
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = (byte) (groupCount - 1);
				}
				updateFocus();
				break;
			case 8:// right
				selectedIndex++;
				if (selectedIndex > groupCount - 1) {
					selectedIndex = 0;
				}
				updateFocus();
				break;
			default:
				getSelected().onKey(keycode);
				break;
			}
			break;
		}
	}

}
