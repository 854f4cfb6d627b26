package game;

import com.engine.core.graphics.Image;
import unnamed.BaseCanvas;
import unnamed.CommandListener;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.KeyState;
import unnamed.Listener;
import unnamed.ScreenLoader;
import unnamed.Widget;

/**
 * This screen runs the code-lock minigame, in which a scan shows a digit sequence to repeat within
 * a time limit. It also manages a stack of loaded UI pages.
 */
public final class GameScreen extends BaseCanvas implements CommandListener, GameText, Listener {

	private static GameView mainGame;

	boolean hardMode;
	boolean animated;

	public Sprite[] sprites;
	private Image[] imageCache;
	private String[] cacheKeys;
	private int cacheCount;
	private String[] oldKeys;
	private int oldKeyCount;
	private String[][] pageNames;
	private int[][][] pageRegions;
	private int[] savedModes;
	private int[][] savedRegions;
	String[] currentPages;
	private int[] savedOffsets;
	private int scrollOffset;
	int dialogStage;
	private int missionIndex;
	int[] counters2;
	int loadMode;
	int pageIndex;
	private int dialogPhase;//page stack depth
	byte cursor;
	private int phase;
	private int dialogIndex2;
	public byte eventId;
	int mode;
	private int attemptCount;

	byte[] buttonState;
	public Image[] npcImages;
	public Image[] extraPortraits;
	private int[] enabledFlags;
	private int difficulty2;
	private int inputIndex;
	private int unlockResult;
	
	private int[] targetSequence;
	private int[] inputSequence;
	private int sequenceLength;
	private int timeLeft;
	
	private EntityUpdater renderer;
	Widget[] forms;

	private void updateInputState() {
		// Input is taken only on the frame where timers[0] equals timers[10]. Between those frames
		// advanceState runs the animation.
		if (phase == 2 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)
					|| KeyState.getInstance(0).isKeyDown(14)) {
				// The entry countdown starts at 99 and is decremented by advanceState while no
				// result is known.
				timeLeft = 99;
				phase = 3;
				renderer.setCommand(3);
				reset();
				KeyState.getInstance(0).setLayer(3);
				sprites[1].setAction(23, 0);
				sprites[2].setAction(22, 0);
				sprites[3].setAction(27, 0);
				sprites[4].setAction(24, 0);
				sprites[5].setAction(25, 0);
				inputIndex = 0;
				unlockResult = -1;
			}

		} else if (phase == 3 && timers[0] == timers[10]) {

			// An entered digit that differs from the target at the same position fails at once.
			// Slots still holding -1 are unfilled and are not judged.
			for (int i = 0; i < sequenceLength; i++) {
				if (targetSequence[i] == inputSequence[i]) {
					sprites[21 + i].setAction(32, 0);
				}
				if (targetSequence[i] != inputSequence[i]
						&& inputSequence[i] != -1) {
					unlockResult = 0;
					phase = 5;
					renderer.setCommand(30);
					return;
				}
			}
			// With all digits entered, phase 4 is success and phase 5 is failure. Both start
			// command 30.
			if (inputIndex == sequenceLength) {
				sprites[3].setAction(26, 0);
				sprites[4].setAction(
						GameUtil.lookupIndex(9, timers[0]) + 14, 0);
				sprites[5].setAction(
						GameUtil.lookupIndex(9, timers[0]) + 14, 0);
				KeyState.getInstance(0).setLayer(1);
				if (unlockResult == 1) {
					phase = 4;
					renderer.setCommand(30);
					return;
				}
				if (unlockResult == 0) {
					phase = 5;
					renderer.setCommand(30);
				}
				return;
			} else {
				// The next slot to fill is the first -1 in inputSequence. If no slot is -1,
				// inputIndex keeps its previous value.
				for (int i = 0; i < inputSequence.length; i++) {
					if (inputSequence[i] == -1) {
						inputIndex = i;
						break;
					}
				}
				// Keys 14 to 23 enter digits 0 to 9. Only one key is taken per frame, and the
				// lowest key code wins.
				if (KeyState.getInstance(0).isKeyDown(14)) {
					inputSequence[inputIndex] = 0;
				} else if (KeyState.getInstance(0).isKeyDown(15)) {
					inputSequence[inputIndex] = 1;
				} else if (KeyState.getInstance(0).isKeyDown(16)) {
					inputSequence[inputIndex] = 2;
				} else if (KeyState.getInstance(0).isKeyDown(17)) {
					inputSequence[inputIndex] = 3;
				} else if (KeyState.getInstance(0).isKeyDown(18)) {
					inputSequence[inputIndex] = 4;
				} else if (KeyState.getInstance(0).isKeyDown(19)) {
					inputSequence[inputIndex] = 5;
				} else if (KeyState.getInstance(0).isKeyDown(20)) {
					inputSequence[inputIndex] = 6;
				} else if (KeyState.getInstance(0).isKeyDown(21)) {
					inputSequence[inputIndex] = 7;
				} else if (KeyState.getInstance(0).isKeyDown(22)) {
					inputSequence[inputIndex] = 8;
				} else if (KeyState.getInstance(0).isKeyDown(23)) {
					inputSequence[inputIndex] = 9;
				}
				// Digit d is drawn by sprite d + 6, so 0 is sprite 6 and 9 is sprite 15.
				sprites[inputSequence[inputIndex] + 6].dirty = true;
				// unlockResult stays -1 until every slot is filled. It then becomes 0 if any
				// position differs and 1 otherwise.
				if (inputIndex >= sequenceLength) {
					for (int i = 0; i < sequenceLength; i++) {
						if (targetSequence[i] != inputSequence[i]) {
							unlockResult = 0;
						}
					}
					if (unlockResult != 0) {
						unlockResult = 1;
					}
				}
				// The renderer command is sent only when a digit was actually entered this frame.
				if (inputSequence[inputIndex] != -1) {
					renderer.setCommand(4);
				}
				return;
			}
		} else if (phase == 4 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)) {

			}
		} else if (phase == 5 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)) {
			}
		} else if (phase == 10 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)
					|| KeyState.getInstance(0).isKeyDown(14)) {
				forms[pageIndex - 1].getChild("textbox0").setText(
						"并在限制的时间内准确输入密码。");

				phase = 11;
				renderer.setCommand(5);
			}
		} else if (phase == 11 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)
					|| KeyState.getInstance(0).isKeyDown(14)) {

				phase = 0;
				renderer.setCommand(20);
				reset();
			}
		} else if (phase == 22 && timers[0] == timers[10]) {
			KeyState.getInstance(0);
		}
	}

	private void initLabelLayout() {
		cursor = buttonState[2];
		difficulty2 = 1;
		layout = 6;
		pageIndex = 2;
		// The current level is marked as reached, so its label counts as open below.
		if (levelStatus[buttonState[2]] == -1) {
			levelStatus[buttonState[2]] = 0;
		}
		for (int i = 0; i < labelCells.length; i++) {
			labelCells[i][0] = forms[pageIndex - 1].getChild(
					new StringBuffer().append("label").append(i + 15)
							.toString()).x;
			labelCells[i][1] = forms[pageIndex - 1].getChild(
					new StringBuffer().append("label").append(i + 15)
							.toString()).y;

			// four 0/1 flags packed as decimal digits, turned into a bit mask
			int flagMask;
			// Columns 7 to 10 are read as the ones, tens, hundreds and thousands digits, so column
			// 7 becomes bit 0 and column 10 becomes bit 3. For example, 1, 0, 1, 0 gives 101,
			// which maps to mask 5. Any column value other than 0 or 1 produces a number with no
			// case and falls to mask 0.
			switch (stageTable[buttonState[1] * 25 + i][7]
					+ stageTable[buttonState[1] * 25 + i][8] * 10
					+ stageTable[buttonState[1] * 25 + i][9] * 100
					+ stageTable[buttonState[1] * 25 + i][10] * 1000) {
			case 0:
				flagMask = 0;
				break;
			case 1:
				flagMask = 1;
				break;
			case 10:
				flagMask = 2;
				break;
			case 11:
				flagMask = 3;
				break;
			case 100:
				flagMask = 4;
				break;
			case 101:
				flagMask = 5;
				break;
			case 110:
				flagMask = 6;
				break;
			case 111:
				flagMask = 7;
				break;
			case 1000:
				flagMask = 8;
				break;
			case 1001:
				flagMask = 9;
				break;
			case 1010:
				flagMask = 10;
				break;
			case 1011:
				flagMask = 11;
				break;
			case 1100:
				flagMask = 12;
				break;
			case 1101:
				flagMask = 13;
				break;
			case 1110:
				flagMask = 14;
				break;
			case 1111:
				flagMask = 15;
				break;
			default:
				flagMask = 0;
				break;
			}
			labelCells[i][2] = flagMask;

			labelCells[i][3] = 1;

			labelCells[i][3] = stageTable[buttonState[1] * 25 + i][2];

			if (levelStatus[i] != -1) {
				labelCells[i][4] = 1;
			} else {
				labelCells[i][4] = 0;
			}
		}
	}
	

	private void setupSprites() {
		reset();
		// The length starts at 4 and gains one for levelStatus 1 and one for groups above 4,
		// capped at 5. For example, status 1 in group 5 gives 4 + 1 + 1 = 6, which is cut back to
		// 5.
		sequenceLength = 4;
		if (levelStatus[buttonState[2]] == 1) {
			sequenceLength++;
		}
		if (buttonState[1] > 4) {
			sequenceLength++;
			if (sequenceLength >= 6) {
				sequenceLength = 5;
			}
		}
		unlockResult = -1;
		attemptCount = 0;
		timeLeft = -1;
		for (int i = 0; i < inputSequence.length; i++) {
			inputSequence[i] = -1;
		}
		
		int rowBase = 8;
		sprites = new Sprite[28];
		for (int j = 0; j < sprites.length; j++) {
			if (j == 0) {
				sprites[j] = new Sprite(spriteIds[21],
						spriteKeys[21], false, sheetTable);
			} else if (j < 27) {
				sprites[j] = new Sprite(sprites[0]);
			} else {
				sprites[j] = new Sprite(spriteIds[9], spriteKeys[9], false,
						sheetTable);
			}
		}
		for (int j = 0; j < sprites.length; j++) {

			switch (j) {
			case 0:
				sprites[j].setAction(0, 2);
				sprites[j].setPosition(300, 103);
				sprites[j].dirty = true;
				break;
			case 1:
				sprites[j].setAction(14, 0);
				sprites[j].setPosition(240, 60);
				sprites[j].dirty = true;
				break;
			case 2:
				sprites[j].setAction(23, 0);
				sprites[j].setPosition(276, 60);
				sprites[j].dirty = true;
				break;
			case 3:
				sprites[j].setAction(26, 0);
				sprites[j].setPosition(313, 64);
				sprites[j].dirty = true;
				break;
			case 4:
				sprites[j].setAction(23, 0);
				sprites[j].setPosition(328, 60);
				sprites[j].dirty = true;
				break;
			case 5:
				sprites[j].setAction(23, 0);
				sprites[j].setPosition(364, 60);
				sprites[j].dirty = true;
				break;
			case 6:
				sprites[j].setAction(11, 0);
				sprites[j].setPosition(290, 300);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				sprites[j].setAction(j + 2 - 7, 0);
				// Digits 1 to 9 form a three-column grid with 73 px steps across and 45 px steps
				// down. For example, sprite 11 (digit 5) is at column 1, row 1, which is (290,
				// 210).
				sprites[j].setPosition(217 + 73 * ((j - 7) % 3), 165 + 45
						* ((j - 7) / 3));
				break;
			case 16:
				sprites[j].setAction(12, 0);
				sprites[j].setPosition(375, 303);
				break;
			case 17:
				sprites[j].setAction(13, 0);
				sprites[j].setPosition(229, 303);
				break;
			case 18:
				sprites[j].setAction(28, 0);
				sprites[j].setPosition(295, 117);
				break;
			case 19:
				sprites[j].setAction(1, 0);
				break;
			case 20:
				switch (sequenceLength) {
				case 4:
					sprites[j].setAction(29, 2);
					rowBase = 8;
					break;
				case 5:
					sprites[j].setAction(30, 2);
					rowBase = -16;
					break;
				case 6:
					sprites[j].setAction(31, 2);
					rowBase = 9;
					break;
				}
				sprites[j].setPosition(237, 87);
				sprites[j].dirty = true;

				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				sprites[j].setAction(33, 2);
				sprites[j].setPosition(126,
						rowBase + 87 + (j - 21) * 44 + 16);
				sprites[j].dirty = true;
				break;
			case 27:
				sprites[j].setAction(0, 0);
				sprites[j].setPosition(235, 15);
				break;
			}
		}
		
		pushPages(new String[] { "/uidata/querentanchu1.uid" },
				new int[][] { { 0, -1 } });
		// Resetting the depth makes the next pushPages start again at slot 0 instead of stacking
		// on this page.
		dialogPhase = 0;
		forms[pageIndex - 1].getChild("textbox0").setText(
				"触摸屏幕对密码锁进行扫描后，请快速记忆指纹的出现顺序，");
		forms[pageIndex - 1].getChild("label13").setText("点此继续");
		phase = 10;
		renderer.setCommand(5);

		setMode(70);
	}
	
	
	/**
	 * rect is {x, y, width, height} with edges inclusive. It returns 0 on a hit and -1 on a miss,
	 * so a 20-wide rect at x = 10 still hits x = 30.
	 */
	private static int hitTest(int x, int y, int[] rect) {
		if (x < rect[0] || y < rect[1] || x > rect[0] + rect[2]
				|| y > rect[1] + rect[3]) {
			return -1;
		}
		return 0;
	}

	private void loadStage(int[] row) {
		enabledFlags[0] = row[7];
		enabledFlags[1] = row[8];
		enabledFlags[2] = row[9];
		enabledFlags[3] = row[10];

		stageSpeed = stageTable[buttonState[1] * 25 + buttonState[2]][11];
		mapOriginX = (mapRecords[row[3]].originX);
		mapOriginY = (mapRecords[row[3]].originY);
		mapSize = (mapRecords[row[3]].size);
		mapFlag = (mapRecords[row[3]].size == 1 ? (byte) 1 : (byte) 0);
		mapStyle = (mapRecords[row[3]].style);
		mapTile = (byte) (mapRecords[row[3]].tile);

		// The tier follows the tile's place in stageData. For example, with 40 entries, tiles 0 to
		// 9 are tier 0, tiles 10 to 19 are tier 1, and the rest are tier 2.
		if (mapRecords[row[3]].tile < stageData.length / 4) {
			tier = 0;

		} else if (mapRecords[row[3]].tile < stageData.length / 2) {
			tier = 1;

		} else {
			tier = 2;
		}
		saveFileFull();
		saveRxData();
	}
	
	
	/**
	 * This pushes a set of pages onto a stack of at most ten levels, allocated on first use. Each
	 * page's regions[i][0] selects where it loads: 0 and 1 go to forms[0], and 2 goes to forms[1]
	 * or, if that is taken, forms[2].
	 */
	private void pushPages(String[] pages, int[][] regions) {
		if (pageNames == null) {
			pageNames = new String[10][];
			dialogPhase = 0;
			pageRegions = new int[10][][];
			savedModes = new int[10];
			savedRegions = new int[10][];
			savedOffsets = new int[10];
		}
		if (dialogPhase > 0) {
			savedRegions[dialogPhase - 1] = null;
			savedModes[dialogPhase - 1] = pageIndex;
			savedOffsets[dialogPhase - 1] = 0;
		}
		currentPages = pages;
		pageNames[dialogPhase] = pages;
		pageRegions[dialogPhase] = regions;
		dialogPhase++;
		scrollOffset = 0;
		for (int i = 0; i < pages.length; i++) {
			String name = pages[i];
			loadMode = regions[i][0];
			releaseIfIdle();
			if (forms == null) {
				forms = new Widget[3];
			}
			if (loadMode == 0 || loadMode == 1) {
				forms[0] = ScreenLoader.getInstance(this).loadForm(name);
			} else if (loadMode == 2) {
				if (forms[1] == null) {
					forms[1] = ScreenLoader.getInstance(this).loadForm(name);
				} else {
					forms[2] = ScreenLoader.getInstance(this).loadForm(name);
				}
			} else if (loadMode == 3) {
				if (forms[1] == null) {
					forms[1] = null;
				} else {
					forms[2] = null;
				}
			}
			if (loadMode == 1) {

				// Mode 1 drops every cached image whose key is absent from oldKeys by blanking the
				// key and nulling the image. oldKeys is then cleared.
				for (int j = 0; j < cacheCount; j++) {
					int k = 0;
					for (; k < oldKeyCount; k++) {
						if (cacheKeys[j].equals(oldKeys[k])) {
							break;
						}
					}
					if (k == oldKeyCount) {
						cacheKeys[j] = "";
						imageCache[j] = (null);
					}
				}
				oldKeys = null;
			}
			applyUidPage(name);
		}
		// Callers address the newest page as forms[pageIndex - 1], which is forms[0].
		pageIndex = 1;
	}


	private void advanceState() {
		// Running out of time leads to the timeout flash (phase 20, then 21, then 22) before the
		// failure restart. timeLeft is set to -1 so this fires only once.
		if (timeLeft == 0) {
			phase = 20;
			renderer.setCommand(0);
			timeLeft = -1;
		} else if (timeLeft > 0 && unlockResult == -1) {
			// The countdown stops as soon as a result is known. sprites[2] shows action 13 + tens
			// digit, so 57 shows 18. Below 10 it shows 23.
			timeLeft--;
			if (timeLeft < 10) {
				sprites[2].setAction(23, 0);
			} else {
				sprites[2].setAction(13 + timeLeft / 10, 0);
			}
		}
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].update();
		}
		if (timers[0] == timers[10]) {

			switch (phase) {
			case 0:
				sprites[18].dirty = false;
				phase = 1;
				renderer.setCommand(sequenceLength * 6);
				break;
			case 1:
				phase = 2;
				renderer.setCommand(5);
				pushPages(new String[] { "/uidata/querentanchu1.uid" },
						new int[][] { { 0, -1 } });
				dialogPhase = 0;
				forms[pageIndex - 1].getChild("textbox0").setText("请在规定时间内输入密码!");
				forms[pageIndex - 1].getChild("label13").setText("点此继续");

				break;
			case 20:
				sprites[1].setAction(23, 0);
				sprites[2].setAction(23, 0);
				sprites[3].setAction(26, 0);
				sprites[4].setAction(23, 0);
				sprites[5].setAction(23, 0);
				phase = 21;
				renderer.setCommand(20);
				break;
			case 21:
				phase = 22;
				renderer.setCommand(30);
				break;
			// Success restarts the level and keeps counting attempts. Failure or timeout restarts
			// with the count cleared.
			case 4:
				reset();
				attemptCount++;
				startLevel();
				break;
			case 22:
			case 5:
				reset();
				attemptCount = 0;
				startLevel();
				break;
			}
		} else {
			if (phase == 0) {
				switch (timers[0]) {
				case 0:
					sprites[18].dirty = true;
					sprites[18].screenY += 9;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					sprites[18].screenY += 9;
					break;
				// Phase 0 writes targetSequence[0..9] at ticks 10 to 19 whatever the sequence
				// length, so targetSequence needs at least ten entries. Only the first
				// sequenceLength entries are compared.
				case 10:
					targetSequence[0] = GameUtil.lookupIndex(10, timers[0]);
					sprites[18].screenY += 10;
					break;
				case 11:
					targetSequence[1] = GameUtil.lookupIndex(10, timers[0]);
					sprites[18].screenY += 8;
					break;
				case 12:
					targetSequence[2] = GameUtil.lookupIndex(10, timers[0]);
					sprites[18].screenY += 8;
					break;
				case 13:
					targetSequence[3] = GameUtil.lookupIndex(10, timers[0]);
					sprites[18].screenY += 8;
					break;
				case 14:
					targetSequence[4] = GameUtil.lookupIndex(10, timers[0]);
					sprites[18].screenY += 10;
					break;
				case 15:
					targetSequence[5] = GameUtil.lookupIndex(10, timers[0]);
					sprites[18].screenY += 9;
					break;
				case 16:
					targetSequence[6] = GameUtil.lookupIndex(10, timers[0]);
					break;
				case 17:
					targetSequence[7] = GameUtil.lookupIndex(10, timers[0]);
					break;
				case 18:
					targetSequence[8] = GameUtil.lookupIndex(10, timers[0]);
					break;
				case 19:
					targetSequence[9] = GameUtil.lookupIndex(10, timers[0]);
					break;
				}
			} else if (phase == 1) {
				// Each digit is shown for six ticks, lit for three and hidden for three, and
				// timers[0] / 6 picks the digit. This is why phase 1 is started with a command of
				// sequenceLength * 6; for example, five digits take 30 ticks.
				if (timers[0] % 6 < 3) {
					sprites[19].dirty = true;
					sprites[19].screenX = sprites[(targetSequence[timers[0] / 6] + 6)].screenX + 1;
					sprites[19].screenY = sprites[(targetSequence[timers[0] / 6] + 6)].screenY + 1;
				} else {
					sprites[19].dirty = false;
				}
			} else if (phase == 3 && inputSequence[0] != -1) {
				if (timers[0] % 4 < 2) {
					sprites[(inputSequence[inputIndex] + 6)].dirty = true;
				} else {
					sprites[(inputSequence[inputIndex] + 6)].dirty = false;
				}
			} else if (phase == 21) {
				switch (timers[0]) {
				case 0:
				case 4:
				case 8:
				case 12:
					sprites[1].dirty = true;
					sprites[2].dirty = true;
					sprites[3].dirty = true;
					sprites[4].dirty = true;
					sprites[5].dirty = true;
					break;
				case 2:
				case 6:
				case 10:
					sprites[1].dirty = false;
					sprites[2].dirty = false;
					sprites[3].dirty = false;
					sprites[4].dirty = false;
					sprites[5].dirty = false;
					break;
				}
			} else if (phase == 4) {
				switch (timers[0]) {
				case 0:
					sprites[16].dirty = true;
					break;
				case 15:
					sprites[27].setAction(1, 2);
					sprites[27].dirty = true;
					break;
				}
			} else if (phase == 5) {
				switch (timers[0]) {
				case 0: {
					sprites[1].setAction(23, 0);
					sprites[2].setAction(23, 0);
					sprites[3].setAction(27, 0);
					sprites[4].setAction(23, 0);
					sprites[5].setAction(23, 0);
					sprites[17].dirty = true;

				}
				// falls through to show the digits
				case 4:
				case 8:
				case 12:
					sprites[1].dirty = true;
					sprites[2].dirty = true;
					sprites[3].dirty = true;
					sprites[4].dirty = true;
					sprites[5].dirty = true;
					break;
				case 2:
				case 6:
				case 10:
					sprites[1].dirty = false;
					sprites[2].dirty = false;
					sprites[3].dirty = false;
					sprites[4].dirty = false;
					sprites[5].dirty = false;
					break;
				case 15:
					sprites[27].setAction(0, 2);
					sprites[27].dirty = true;
					break;
				}
			} else if (phase == 22) {
				switch (timers[0]) {
				case 0:
					sprites[17].dirty = true;
					break;
				case 15:
					sprites[27].setAction(0, 2);
					sprites[27].dirty = true;
					break;
				}
			}
			timers[0]++;
		}
	}

	private void loadNpcPortraits() {
		dialogIndex2 = 0;
		pushPages(new String[] { "/uidata/duihua.uid", "/uidata/chahua.uid",
				"/uidata/querentanchu2.uid" }, new int[][] { { 0, -1 },
				{ 2, -1 }, { 2, -1 } });
		fillNeededFlags(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		for (int i = 0; i < npcImages.length; i++) {
			npcImages[i] = createImage(new StringBuffer()
					.append("/npcpic/").append(i).append(".png").toString());
		}
		dialogPhase = 0;
		setMode(65);
		if (eventId == 4 || eventId == 17 || eventId == 24 || eventId == 26
				|| eventId == 45 || eventId == 51) {
			mode = 4;
			extraPortraits[0] = createImage(new StringBuffer()
					.append("/npcpic/").append(
							dialogMap[eventId][(dialogIndex2 + 1 << 1) + 1])
					.append(".png").toString());
		} else {
			mode = -1;
		}
	}

	private void onTimerTick() {
		mainGame.animTick++;
		sprites[0].update();
		// The check is equality, so each mission branch runs only on the tick the counter reaches
		// 30.
		if (mainGame.animTick == 30) {
			switch (missionIndex) {

			case 0:
				setMode(66);
				eventId = (byte) 0;
				dialogStage = 2;
				break;

			case 1:
				hardMode = false;
				storyFlags[0] = 0;
				eventCounters[24] = 0;
				counters2[0] = 10;
				setMode(17);
				// Starting this mission restores flags, counts and stats from their defaults, sets
				// gold to 1000 and saves. Each loop runs over the current array's length.
				for (int i = 0; i < curFlags.length; i++) {
					curFlags[i] = defaultFlags[i];
				}
				for (int i = 0; i < curCounts.length; i++) {
					curCounts[i] = defaultCounts[i];
				}
				for (int i = 0; i < curStats.length; i++) {
					curStats[i] = defaultStats[i];
				}
				saveSlot = 0;
				saveMode = 0;

				gold = 1000;
				eventId = (byte) 45;
				saveFileFull();
				saveRxData();

				break;
			case 2:
				eventId++;
				loadStage(stageTable[buttonState[1] * 25 + buttonState[2]]);

				renderer.setCommand(15);
				setMode(19);
				cursorStep = 0;
				reset();
				break;
			case 3:
				eventId++;
				animated = false;

				reset();
				renderer.setCommand(15);
				setMode(19);
				break;
			}
		}
	}
}
