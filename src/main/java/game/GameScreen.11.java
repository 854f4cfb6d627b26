package game;

import unnamed.GameCanvas;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.Listener;
import unnamed.Screen;
import unnamed.TextBox;
import unnamed.Widget;

public final class GameScreen extends GameCanvas implements Screen, GameText, Listener {

	Player player;
	Actor[] actors2;
	public Sprite[] sprites;
	private com.a.a.d.i[] imageCache;
	private String[] cacheKeys;
	String[] currentPages;
	int loadMode;
	int[] ammo;
	int[] choiceStates;
	int dialogMode;
	int pageIndex;
	byte cursor;
	public byte eventId;
	int[] dialogFlags;
	byte[] buttonState;
	public com.a.a.d.i[] npcImages;
	public com.a.a.d.i[] extraPortraits;
	Sprite[][] actors;
	Widget[] forms;
	public int eventType;
	private int menuState;
	private boolean active2;
	private int dialogPhase;
	private int messageIndex;
	private int bestIndex;
	private int npcIndex;
	private int dialogIndex2;

	private void initSlots() {
		String[] pattern = {"11111"};
		// The level is clamped to the last levelTable row. The enemy count is that row's first
		// column plus one, so enemyStats needs at least that many entries.
		enemies = new Enemy[levelTable[level >= levelTable.length ? levelTable.length - 1 : level][0] + 1];
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = new Enemy(enemyStats[i]);
		}
	}

	private static void collectGarbage() {
		System.gc();
	}

	private void releaseResources() {
		// References are nulled so the garbage collector can reclaim them.
		if (actors2 != null) {
			for (int i = 0; i < actors2.length; i++) {
				actors2[i] = null;
			}
		}
		if (player != null) {
			player = null;
		}
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				for (int j = 0; j < actors[i].length; j++) {
					actors[i][j] = null;
				}
			}
			GameUtil.clearObjects(sprites);
			GameUtil.clearObjects(mapTiles);
			GameUtil.clearObjects(effects);
			GameUtil.clearObjects(npcs);
			GameUtil.clearObjects(missiles);
			GameUtil.clearObjects(objects);
			GameUtil.clearObjects(scenery);
			GameUtil.clearObjects(animations);
			System.gc();
		}
	}

	private void releaseIfIdle() {
		// Cached pages and images are dropped only while loading is idle (0) or reset (-1).
		if (loadMode == 0 || loadMode == -1) {
			cacheKeys = null;
			imageCache = null;
			forms = null;
		}
	}

	private void reset() {
		// Setting -1 first makes the release in releaseIfIdle always happen.
		loadMode = -1;
		releaseIfIdle();
	}

	private void layoutLabels() {
		// Only slots 0..10 are handled, and later indices leave their sprites untouched. Each slot
		// i drives sprites[i + 43].
		for (int i = 0; i < 30; i++) {
			switch (i) {
				case 0:
					;
				case 1:
					;
				case 2:
					;
				case 3:
					int offsetX[] = { 0};
					// Slots 0..3 share this code. State -1 uses action 22, and states 0..3 use
					// action 39 + state. State 0 is drawn 13 pixels right of its label
					// (label4..label7).
					switch (choiceStates[i]) {
						case -1:
							offsetX[0] = 0;
							sprites[i + 43].setAction(22, 2);
							break;
						case 0:
							offsetX[0] = 13;
							sprites[i + 43].setAction(choiceStates[i] + 39, 2);
							break;
						case 1:
						case 2:
						case 3:
							offsetX[0] = 0;
							sprites[i + 43].setAction(choiceStates[i] + 39, 2);
							break;
					}
					sprites[i + 43].setPosition(offsetX[0] + forms[pageIndex - 1].getChild(new StringBuffer().append("label").append(i + 4).toString()).x, forms[pageIndex - 1].getChild(new StringBuffer().append("label").append(i + 4).toString()).y + 12);
					sprites[i + 43].dirty = true;
					break;
				case 4:
					if (ammo[3] >= 0) {
						sprites[i + 43].setAction(36, 0);
						sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label7").x + 6, forms[pageIndex - 1].getChild("label7").y + 34);
						sprites[i + 43].dirty = true;
					}
					break;
				case 5:
					sprites[i + 43].setAction(15, 0);
					sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label26").x, forms[pageIndex - 1].getChild("label26").y - 10);
					sprites[i + 43].dirty = true;
					sprites[7].setAction(29, 0);
					sprites[7].setPosition(forms[pageIndex - 1].getChild("label27").x + 1, forms[pageIndex - 1].getChild("label27").y);
					sprites[7].dirty = true;
					break;
				case 6:
					sprites[i + 43].setAction(22, 0);
					sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label27").x + 1, forms[pageIndex - 1].getChild("label27").y - 8);
					break;
				case 7:
					sprites[i + 43].setAction(30, 0);
					sprites[i + 43].dirty = false;
					break;
				case 8:
					sprites[i + 43].setAction(31, 0);
					sprites[i + 43].dirty = false;
					break;
				case 9:
					sprites[i + 43].setAction(32, 0);
					sprites[i + 43].dirty = false;
					break;
				case 10:
					sprites[i + 43].setAction(33, 0);
					sprites[i + 43].dirty = false;
					break;
			}
		}
	}

	/**
	 * This only ever sets entries to 1, so the caller must pass a zeroed array of at least 11
	 * entries. An eventId not listed (such as 4 or 44) marks nothing, so every portrait is
	 * released.
	 */
	private void fillNeededFlags(int[] needed) {
		switch (eventId) {
			case 0:
				needed[0] = 1;
				needed[1] = 1;
				needed[6] = 1;
				break;
			case 1:
				;
			case 2:
				;
			case 3:
				needed[0] = 1;
				needed[6] = 1;
				break;
			case 5:
				;
			case 6:
				;
			case 7:
				;
			case 8:
				;
			case 9:
				;
			case 10:
				;
			case 11:
				;
			case 12:
				;
			case 13:
				;
			case 16:
				;
			case 17:
				;
			case 18:
				;
			case 19:
				;
			case 20:
				;
			case 21:
				;
			case 22:
				;
			case 23:
				;
			case 24:
				;
			case 25:
				;
			case 26:
				;
			case 27:
				;
			case 28:
				;
			case 29:
				;
			case 45:
				;
			case 46:
				;
			case 47:
				;
			case 48:
				;
			case 49:
				;
			case 50:
				;
			case 51:
				needed[1] = 1;
				needed[2] = 1;
				needed[6] = 1;
				needed[7] = 1;
				break;
			case 14:
				;
			case 15:
				needed[1] = 1;
				needed[2] = 1;
				needed[3] = 1;
				needed[6] = 1;
				needed[7] = 1;
				needed[8] = 1;
				break;
			case 30:
				;
			case 31:
				;
			case 32:
				;
			case 33:
				needed[1] = 1;
				needed[5] = 1;
				needed[6] = 1;
				needed[10] = 1;
				break;
			case 34:
				;
			case 35:
				;
			case 36:
				;
			case 37:
				;
			case 38:
				;
			case 39:
				;
			case 40:
				;
			case 41:
				;
			case 42:
				;
			case 43:
				needed[1] = 1;
				needed[4] = 1;
				needed[5] = 1;
				needed[6] = 1;
				needed[9] = 1;
				needed[10] = 1;
				break;
		}
	}

	private void move(byte direction) {
		if (mode == 60) {
			if (direction == 0) {
				// The grid is a top row of 7 (0..6) above three rows of 5 (7..11, 12..16, 17..21).
				// Up from the top row wraps to 17, and up from 7..11 goes to 0.
				if (forms[pageIndex - 1].selectedIndex >= 0 && forms[pageIndex - 1].selectedIndex <= 6) {
					forms[pageIndex - 1].selectedIndex = 17;
				} else if (forms[pageIndex - 1].selectedIndex > 6 && forms[pageIndex - 1].selectedIndex <= 11) {
					forms[pageIndex - 1].selectedIndex = 0;
				} else if (forms[pageIndex - 1].selectedIndex > 11) {
					forms[pageIndex - 1].selectedIndex -= 5;
				}
			} else {
				if (direction == 1) {
					// Down from the top row enters at 7, and down from the last row wraps to 0.
					if (forms[pageIndex - 1].selectedIndex >= 0 && forms[pageIndex - 1].selectedIndex <= 6) {
						forms[pageIndex - 1].selectedIndex = 7;
					} else if (forms[pageIndex - 1].selectedIndex > 6 && forms[pageIndex - 1].selectedIndex <= 16) {
						forms[pageIndex - 1].selectedIndex += 5;
					} else if (forms[pageIndex - 1].selectedIndex > 16) {
						forms[pageIndex - 1].selectedIndex = 0;
					}
				} else {
					if (direction == 2) {
						// Left and right wrap within a row. For example, left from 12 goes to 16
						// and right from 21 goes to 17.
						if (forms[pageIndex - 1].selectedIndex == 0) {
							forms[pageIndex - 1].selectedIndex = 6;
						} else {
							if (forms[pageIndex - 1].selectedIndex == 7 || forms[pageIndex - 1].selectedIndex == 12 || forms[pageIndex - 1].selectedIndex == 17) {
								forms[pageIndex - 1].selectedIndex += 4;
							} else {
								forms[pageIndex - 1].selectedIndex--;
							}
						}
					} else if (direction == 3) {
						if (forms[pageIndex - 1].selectedIndex == 6) {
							forms[pageIndex - 1].selectedIndex = 0;
						} else {
							if (forms[pageIndex - 1].selectedIndex == 11 || forms[pageIndex - 1].selectedIndex == 16 || forms[pageIndex - 1].selectedIndex == 21) {
								forms[pageIndex - 1].selectedIndex -= 4;
							} else {
								forms[pageIndex - 1].selectedIndex++;
							}
						}
					}
				}
			}
		} else if (mode == 64) {
			if (forms[pageIndex - 1].selectedIndex == 0) {
				if (direction == 0) {
					// dialogFlags[0] is the absolute position (0..3) and the form's selectedIndex
					// is the visible highlight. When the highlight is at its edge, dialogFlags[2]
					// shifts the scroll offset instead.
					if (forms[pageIndex - 1].getChild("form0").selectedIndex > 0 && dialogFlags[0] > 0) {
						forms[pageIndex - 1].getChild("form0").selectedIndex--;
						dialogFlags[0]--;
					} else if (dialogFlags[0] > 0) {
						dialogFlags[2]--;
						dialogFlags[0]--;
					}
				} else if (direction == 1) {
					if (forms[pageIndex - 1].getChild("form0").selectedIndex < 3 && dialogFlags[0] < 3) {
						forms[pageIndex - 1].getChild("form0").selectedIndex++;
						dialogFlags[0]++;
					} else if (dialogFlags[0] < 3) {
						dialogFlags[2]++;
						dialogFlags[0]++;
					}
				}
			} else if (forms[pageIndex - 1].selectedIndex == 1) {
				if (direction == 0) {
					if (forms[pageIndex - 1].getChild("form1").selectedIndex > 0 && dialogFlags[1] > 0) {
						forms[pageIndex - 1].getChild("form1").selectedIndex--;
						dialogFlags[1]--;
					} else if (dialogFlags[1] > 0) {
						dialogFlags[3]--;
						dialogFlags[1]--;
					}
				} else if (direction == 1) {
					// The second list runs 0..9 in dialogFlags[1] but shows only rows 0..3. Past
					// row 3, dialogFlags[3] scrolls.
					if (forms[pageIndex - 1].getChild("form1").selectedIndex < 3 && dialogFlags[1] < 9) {
						forms[pageIndex - 1].getChild("form1").selectedIndex++;
						dialogFlags[1]++;
					} else if (dialogFlags[1] < 9) {
						dialogFlags[3]++;
						dialogFlags[1]++;
					}
				}
			}
		} else if (mode == 20) {
			// cursor walks a 5x5 room grid; a step needs an exit and one of the two rooms opened
			if (subState == 6) {
				if (direction == 0) {
					// The exit flag is tested first, so a neighbour cell outside 0..24 is read
					// from openedRooms only when roomExits allows that step. Each map has 25 rows
					// in roomExits, chosen by buttonState[1]; columns 7 to 10 are the up, down,
					// left and right exits.
					if (roomExits[buttonState[1] * 25 + cursor][7] == 1 && (openedRooms[cursor] == 1 || openedRooms[cursor - 5] == 1)) {
						cursor -= 5;
					}
				} else if (direction == 1) {
					if (roomExits[buttonState[1] * 25 + cursor][8] == 1 && (openedRooms[cursor] == 1 || openedRooms[cursor + 5] == 1)) {
						cursor += 5;
					}
				} else if (direction == 2) {
					if (roomExits[buttonState[1] * 25 + cursor][9] == 1 && (openedRooms[cursor] == 1 || openedRooms[cursor - 1] == 1)) {
						cursor--;
					}
				} else if (direction == 3) {
					if (roomExits[buttonState[1] * 25 + cursor][10] == 1 && (openedRooms[cursor] == 1 || openedRooms[cursor + 1] == 1)) {
						cursor++;
					}
				}
			}
		}
	}

	private void setupChoice(int row, int col) {
		// Even columns of a dialogueScript row hold a speaker name and the following odd column
		// holds its text. For example, col 2 reads columns 4 and 5. An unmatched name keeps the
		// previous npcIndex and eventType.
		if (dialogueScript[row][col << 1].equals("\u96f7\u9706")) {
			npcIndex = 6;
			eventType = 1;
		} else if (dialogueScript[row][col << 1].equals("\u8017\u5b50")) {
			npcIndex = 7;
			eventType = 2;
		} else if (dialogueScript[row][col << 1].equals("\u4e54\u5a1c")) {
			npcIndex = 10;
			eventType = 5;
		} else if (dialogueScript[row][col << 1].equals("\u4e0a\u6821")) {
			// Only the portrait changes here. eventType keeps its last value.
			npcIndex = 0;
		} else if (dialogueScript[row][col << 1].equals("\u5178\u72f1\u957f")) {
			npcIndex = 8;
			eventType = 3;
		} else if (dialogueScript[row][col << 1].equals("\u7434\u535a\u58eb")) {
			npcIndex = 9;
			eventType = 4;
		}
		forms[pageIndex - 1].getChild("label1").setNormalImage(npcImages[npcIndex]);
		int formIndex = pageIndex - 1;
		String text = dialogueScript[row][(col << 1) + 1];
		forms[formIndex].getChild("textbox0").setText(text);
		Widget label = forms[formIndex].getChild("textbox0");
		// groupCount is read after setText on textbox0, so it reflects the new text.
		int remainder = forms[formIndex].getChild("textbox0").groupCount % ((TextBox) forms[formIndex].getChild("textbox0")).getVisibleRows();
		int visibleRows = ((TextBox) forms[formIndex].getChild("textbox0")).getVisibleRows();
		// pad the text so the last page is filled
		if (remainder > 0) {
			// This adds visibleRows - remainder + 1 commas. For example, 6 groups on 4 rows leaves
			// remainder 2, so 3 commas are appended.
			for (int k = 0; k < visibleRows - remainder + 1; k++) {
				text = new StringBuffer().append(text).append(",").toString();
			}
		}
		label.setText(text);
	}

	private int savedWidth;
	private int savedHeight;
	private int scaledWidth;
	private int scaledHeight;
	private int dragStartX;
	private int dragStartY;

	/**
	 * The player's view size is overridden only for refresh() and then restored. menuState cycles
	 * 0..4: state 0 uses half size, state 2 full size, and states 1 and 3 reuse the last scaled
	 * values.
	 */
	private void scaleView(int width, int height) {
		savedWidth = player.viewWidth;
		savedHeight = player.viewHeight;
		if (menuState == 0) {
			scaledWidth = width / 2;
			scaledHeight = height / 2;
		} else if (menuState == 2) {
			scaledWidth = width;
			scaledHeight = height;
		}
		player.viewWidth = scaledWidth;
		player.viewHeight = scaledHeight;
		player.refresh();
		if (menuState == 4) {
			// After the last step the cycle ends and bestIndex is cleared to -1.
			menuState = 0;
			active2 = false;
			bestIndex = -1;
		} else {
			menuState++;
		}
		player.viewWidth = savedWidth;
		player.viewHeight = savedHeight;
		dragStartX = 0;
		dragStartY = 0;
	}

	private void applyUidPage(String path) {
		int index = 0;
		do {
			// This is a linear search of currentPages, and the match index doubles as the index
			// into forms. A path not found leaves every page unchanged.
			if (index >= currentPages.length) {
				index = -1;
				break;
			}
			if (path.equals(currentPages[index])) {
				break;
			}
			index++;
		} while (true);
		if (index != -1) {
			if (path.equals("/uidata/shifou.uid") || path.equals("/uidata/smsduanxinshangdian.uid")) {
				if (forms != null) {
					forms[index].groupCount = 2;
					return;
				}
			} else {
				if (path.equals("/uidata/shangdian0.uid")) {
					if (forms != null) {
						forms[index].groupCount = 2;
						forms[index].getChild("form0").groupCount = 4;
						forms[index].getChild("form1").groupCount = 4;
						return;
					}
				} else {
					if (path.equals("/uidata/zhuangbei0.uid")) {
						forms[index].groupCount = 22;
						return;
					}
					if (path.equals("/uidata/querentanchu.uid")) {
						forms[index].getChild("textbox0").setText(hudMessages[messageIndex]);
						return;
					}
					if (path.equals("/uidata/smstanchu.uid")) {
						forms[index].groupCount = 0;
						return;
					}
				}
			}
		}
	}

	private int tileSize;

	/**
	 * tileSize is 2 when index is 2, otherwise 5. When count is the last slot of its row, index
	 * drops by 2, and any result of 1 or less becomes 0. Example: index 4, count 4, tileSize 5
	 * gives (4+1)/5 = 1 against row 0, so the result is 2.
	 */
	private int adjustIndex(int index, int count) {
		if (index == 2) {
			tileSize = 2;
		} else {
			tileSize = 5;
		}
		int row = count / tileSize;
		if ((count + 1) / tileSize != row) {
			index -= 2;
		}
		if (index <= 1) {
			index = 0;
		}
		return index;
	}

	private void setMode(int value) {
		mode = value;
		// Entering mode 69 restarts its sub-state from 0.
		if (mode == 69) {
			subState = 0;
		}
		if (mode != 51 || mode != 52 || mode != 60 || mode != 59 || mode != 64 || mode != 63 || mode != 55 || mode != 56) {
			GameUtil.musicId = 0;
		}
	}

	private void loadDialogPage(int keep) {
		// With keep == 1 the current actors and npcs stay loaded.
		if (keep != 1) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					for (int j = 0; j < actors[i].length; j++) {
						actors[i][j] = null;
					}
				}
			}
			GameUtil.clearObjects(npcs);
		}
		// There is one flag per portrait, indexed like npcImages. npcImages must not be longer
		// than this array.
		int[] needed = { 0,0,0,0,0,0,0,0,0,0,0};
		dialogIndex2 = 0;
		pushPages(new String[]{"/uidata/duihua.uid", "/uidata/chahua.uid", "/uidata/querentanchu2.uid"}, new int[][]{{0,-1}, { 2,-1 }, { 2,-1 }});
		fillNeededFlags(needed);
		// Needed portraits that are missing are loaded, and unneeded ones are dropped so their
		// memory can be reclaimed.
		for (int i = 0; i < npcImages.length; i++) {
			if (needed[i] == 1 && npcImages[i] == null) {
				npcImages[i] = createImage(new StringBuffer().append("/npcpic/").append(i).append(".png").toString());
			} else if (needed[i] == 0 && npcImages[i] != null) {
				npcImages[i] = null;
			}
		}
		dialogPhase = 0;
		if (eventId == 4 || eventId == 17 || eventId == 24 || eventId == 29 || eventId == 45 || eventId == 51) {
			dialogMode = 4;
			// The shift binds after the addition, so the column is ((dialogIndex2 + 1) << 1) + 1.
			// With dialogIndex2 reset to 0 above, that is column 3.
			extraPortraits[0] = createImage(new StringBuffer().append("/npcpic/").append(dialogueScript[eventId][(dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
		} else {
			if (eventId == 10 || eventId == 12 || eventId == 22 || eventId == 31 || eventId == 37) {
				pushPages(new String[]{"/uidata/querentanchu2.uid"}, new int[][]{{0,-1}});
				// After this push, forms[pageIndex - 1] is the confirmation page just added.
				forms[pageIndex - 1].getChild("textbox0").setText(new StringBuffer().append("已获得 ").append(dialogueScript[eventId][(dialogIndex2 + 1 << 1) + 1]).append(",请在装备界面下装备").toString());
				switch (eventId) {
					case 10:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/10.png"));
						forms[pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/11.png"));
						forms[pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/12.png"));
						break;
					case 12:
						forms[pageIndex - 1].getChild("textbox0").setText("获得金钱2000！");
						break;
					case 15:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/5.png"));
						forms[pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/6.png"));
						forms[pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/7.png"));
						break;
					case 22:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/3.png"));
						break;
					case 31:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/9.png"));
						break;
					case 37:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/13.png"));
						break;
				}
			} else {
				dialogMode = -1;
			}
		}
	}

}
