package game;

import com.engine.ui.graphics.Image;

import unnamed.BaseScreen;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.KeyState;
import unnamed.Listener;
import unnamed.ScreenHandler;
import unnamed.TextBox;
import unnamed.Widget;

/**
 * Handles every command string sent by the UI forms. Most commands switch to a numbered mode or
 * set pageIndex, which is 1-based: forms[pageIndex-1] is the page being shown.
 */
public final class GameScreen extends BaseScreen implements ScreenHandler, GameText, Listener {
	private static GameView mainGame;
    boolean tutorialActive;
    boolean animated;
    private String playerSaveKey;
    private String missionSaveKey;
    public Sprite[] sprites;
    private int saveSlot;
    boolean effectActive;
    int battleHits;
    int battleTimer;
    int battleRound;
    int battleMisses;
    private PlayerController playerController;
    private int missionIndex;
    int[] counters2;
    private int blockedTurns;
    private int purchasePrice;
    int pageIndex;
    private int selectionIndex;
    private int dialogPhase;
    int difficulty;
    private int dialogIndex;
    public byte eventId;
    int dialogMode;
    private int[] storyFlags;
    int[] dialogFlags;
    private int moveTimer;
    private int[] moveParams;
    int[] npcTimers;
    private boolean initialized;
    private boolean confirmPending;
    /**
     * buttonState[1] is the selected map and buttonState[2] the stage within it. Together they
     * form the missionData and itemTable index.
     */
    byte[] buttonState;
    public Image[] extraPortraits;
    public int eventType;
    private int[] enabledFlags;
    private int dialogChoice;
	int[][] labelPositions;
    private int returnFromHelp;
    private int pauseOption;
    private EntityUpdater renderer;
	Widget[] forms;

	@Override
	public final void handleCommand(final String command) {
		if (command.equals("开始游戏")) {
            this.pageIndex = 2;
            this.forms[this.pageIndex - 1].getChild("label20").setText("确认开始新游戏？");
            this.forms[this.pageIndex - 1].getChild("label21").setText("清除原有存档");
            // missionData[24] == -1 is read as "no save exists", so the overwrite warning is
            // blanked.
            if (this.missionData[24] == -1) {
                this.forms[this.pageIndex - 1].getChild("label20").setText("确认开始新游戏？");
                this.forms[this.pageIndex - 1].getChild("label21").setText("");
            }
        } else if (command.equals("继续游戏")) {
            // Both keys are constants, so every save uses the same two records whatever saveSlot
            // holds.
            playerSaveKey = "playerQcs40";
            missionSaveKey = "missionQcs40";
            this.loadSettings();
            this.loadRxData();
            // Same no-save test as for a new game, applied after the data is loaded from the fixed
            // save keys.
            if (this.missionData[24] == -1) {
                this.pageIndex = 2;
                this.forms[this.pageIndex - 1].getChild("label20").setText("无存档。");
                this.forms[this.pageIndex - 1].getChild("label21").setText("开始新游戏？");
            } else {
            	this.setMode(17);
            }
        } else if (command.equals("设置")) {
        	dialogChoice = 0;
            // Snapshot the volume so that cancelling the settings can restore it.
            this.savedVolume = this.volume;
            this.setMode(45);
        } else if (command.equals("游戏设置z")) {
        	dialogChoice = 1;
            this.setMode(45);
        } else if (command.equals("音乐开关1")) {
            this.volume = 5;
            // dialogChoice 0 means the settings came from the main menu (mode 13), and 1 means
            // they came from the game menu (mode 51).
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("音乐开关2")) {
            this.volume = 0;
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("音乐设置RSOFT")) {
            // Cancel restores the saved volume and clears labelPositions.
            this.volume = this.savedVolume;
            GameUtil.fillArray2D(this.labelPositions, 0);
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("音乐设置LSOFT")) {
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("帮助")) {
            this.setMode(47);
        } else if (command.equals("关于")) {
            this.setMode(49);
        } else if (command.equals("关于设置LSOFT")) {
            // returnFromHelp is consumed here, so the next visit to this screen returns to the
            // main menu.
            if (this.returnFromHelp == 1) {
                this.returnFromHelp = 0;
                this.setMode(51);
            } else {
            	this.setMode(13);
            }
        } else if (command.equals("关于设置RSOFT")) {
            if (this.returnFromHelp == 1) {
                this.returnFromHelp = 0;
                this.setMode(51);
            } else {
            	this.setMode(13);
            }
        } else if (command.equals("退出游戏")) {
        	mainGame.stopped = true;
        } else if (command.equals("更多游戏")) {
			 // Any failure to open the link is ignored, and the game stops either way.
			 try {
				mainGame.midlet.openUrl("http://games.example");
			} catch (Exception e) {
			}
			 mainGame.stopped = true;
        } else if (command.equals("暂停RSOFT") || command.equals("回到游戏z") || command.equals("短信商店RSOFT")) {
        	this.setMode(20);
	     	KeyState.getInstance(0).setLayer(2);
	        System.gc();
	        // Stage 5 is turned into stage 6 before the pages are chosen, so both resume with the
	        // map layout rather than the battle layout.
	        if (this.stage == 5 || this.stage == 6) {
	            this.stage = 6;
	        }
	        if (this.stage == 6) {
	            this.pushPages(new String[] { "/uidata/fangxiang.uid", "/uidata/xuanguan0.uid", "/uidata/querentanchu.uid" }, new int[][] { 
	            		{ 0, -1 }, { 2, -1 }, { 2, -1 }
	                });
	            this.initLabelLayout();
	            this.selectionIndex = 0;
	            this.pageIndex = 2;
	        } else {
	        	this.pushPages(new String[] { "/uidata/zhandou.uid", "/uidata/querentanchu1.uid" }, new int[][] { 
	            		{ 0, -1 }, { 2, -1 }
	                });
	        }
        } else if (command.equals("游戏帮助z")) {
        	this.setMode(47);
        } else if (command.equals("暂停LSOFT")) {
	        if (this.pauseOption > 0) {
	            switch (this.pauseOption) {
	                // Pause option 3 resumes exactly like the resume commands above.
	                case 3: {
	                	this.setMode(20);
				     	KeyState.getInstance(0).setLayer(2);
				        System.gc();
				        if (this.stage == 5 || this.stage == 6) {
				            this.stage = 6;
				        }
				        if (this.stage == 6) {
				            this.pushPages(new String[] { "/uidata/fangxiang.uid", "/uidata/xuanguan0.uid", "/uidata/querentanchu.uid" }, new int[][] { 
				            		{ 0, -1 }, { 2, -1 }, { 2, -1 }
				                });
				            this.initLabelLayout();
				            this.selectionIndex = 0;
				            this.pageIndex = 2;
				        } else {
				        	this.pushPages(new String[] { "/uidata/zhandou.uid", "/uidata/querentanchu1.uid" }, new int[][] { 
				            		{ 0, -1 }, { 2, -1 }
				                });
				        }
	                    break;
	                }
	                case 4: {
	                    // In the tutorial, leaving only asks for confirmation. Nothing is saved
	                    // and the mode does not change.
	                    if (this.tutorialActive) {
	                        this.pageIndex = 2;
	                        this.forms[this.pageIndex - 1].getChild("label20").setText("是否返回主菜单？");
	                        this.forms[this.pageIndex - 1].getChild("label21").setText("");
	                        return;
	                    }
	                    // Outside stage 1, leaving to the map marks the current stage cleared and
	                    // writes both save records first.
	                    if (this.stage != 1) {
	                        this.stageCleared[this.buttonState[2]] = 1;
	                        // missionData holds 25 entries per map, addressed as map * 25 + stage.
	                        // Map 2, stage 3 is entry 53. The same index is used wherever a stage
	                        // is marked cleared.
	                        this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
	                        this.saveFileFull();
	                        this.saveRxData();
	                    }
	                    this.setMode(17);
	                    return;
	                }
	                case 5:
	                	dialogChoice = 1;
	                    this.savedVolume = this.volume;
	                    this.setMode(45);
	                    return;
	                case 6:
	                    this.returnFromHelp = 1;
	                    this.setMode(47);
	                    return;
	                default: {
	                    return;
	                }
	            }
	        }
        } else if (command.equals("短信商店0")) {
            this.smsType = 1;
            this.smsCategory = 4;
            this.setMode(77);
        } else if (command.equals("短信商店1")) {
            // The tens digit of stats[14] is the number of bought slots, capped at 4.
            if (this.stats[14] / 10 >= 4) {
            	//插槽数量到上限！
                this.pageIndex = 2;
                this.forms[this.pageIndex - 1].getChild("textbox0").setText("你插槽购买个数已达上限！");
            } else {
                this.smsType = 2;
                this.smsCategory = 4;
                this.setMode(77);
            }
        } else if (command.equals("短信弹出LSOFT")) {
            // smsState is reset before the payment is sent. The popup switches to a "sending"
            // state with its text and icon cleared.
            this.smsState = 0;
            this.playerController.sendPayment(this.smsType);
            this.pageIndex = 2;
            this.forms[this.pageIndex - 1].getChild("label15").setText("发送中");
            this.forms[this.pageIndex - 1].getChild("label11").setText(" ");
            this.forms[this.pageIndex - 1].getChild("label13").setNormalImage((Image) null);
        } else if (command.equals("短信弹出RSOFT")) {
            // smsCategory records where the payment flow started, and cancelling returns to that
            // mode. Category 0 also releases resources on the way back to the main menu.
            switch (this.smsCategory) {
                case 0: {
                	this.releaseResources();
                	this.setMode(13);
                    break;
                }
                case 6:
                case 1:
                case 2: {
                	this.setMode(63);
                    break;
                }
                case 3: {
                	this.setMode(51);
                    break;
                }
                case 4: {
                	this.setMode(55);
                    break;
                }
                case 5: {
                    this.stageCounters[0] = 0;
                    this.setMode(59);
                    break;
                }
            }
            KeyState.getInstance(0).setLayer(2);
            // smsType -1 means no payment is pending. The confirm popup at 576 tests for it.
            this.smsType = -1;
        } else if (command.equals("发送LSOFT")) {
            // Only states 3 and 4 react to this key: 4 reopens the payment screen, and 3 returns
            // to the origin mode. Other states ignore the press.
            switch (this.smsState) {
                case 4: {
                	this.setMode(77);
                    return;
                }
                case 3: {
                    switch (this.smsCategory) {
                    case 0: {
                    	this.setMode(66);
                        break;
                    }
                    case 6:
                    case 1:
                    case 2: {
                    	this.setMode(63);
                        break;
                    }
                    case 3: {
                    	this.setMode(51);
                        break;
                    }
                    case 4: {
                    	this.setMode(55);
                        break;
                    }
                    case 5: {
                        this.stageCounters[0] = 0;
                        this.setMode(59);
                        break;
                    }
                }
                this.smsType = -1;
                KeyState.getInstance(0).setLayer(2);
                    return;
                }
            }
        } else if (command.equals("发送RSOFT")) {
            switch (this.smsState) {
                case 4: {
                	this.setMode(77);
                    return;
                }
                case 3: {
                    switch (this.smsCategory) {
                    case 0: {
                    	this.setMode(66);
                        break;
                    }
                    case 6:
                    case 1:
                    case 2: {
                    	this.setMode(63);
                        break;
                    }
                    case 3: {
                    	this.setMode(51);
                        break;
                    }
                    case 4: {
                    	this.setMode(55);
                        break;
                    }
                    case 5: {
                        this.stageCounters[0] = 0;
                        this.setMode(59);
                        break;
                    }
                }
                this.smsType = -1;
                KeyState.getInstance(0).setLayer(2);
                    return;
                }
            }
        } else if (command.equals("回大地图z")) {
            if (this.stage != 1) {
                this.stageCleared[this.buttonState[2]] = 1;
                this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                this.saveFileFull();
                this.saveRxData();
            }
            this.setMode(17);
        } else if (command.equals("确认弹出2LSOFT")) {
            // Event 9 grants one of item 8, marks the stage cleared, saves, and moves straight
            // into battle mode.
            if (this.eventId == 9) {
                this.stats[8]++;
                this.itemCounts[8]++;
                this.stageCleared[this.buttonState[2]] = 1;
                this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                this.saveFileFull();
                this.saveRxData();
                ++this.eventId;
                this.animated = false;
                this.renderer.setCommand(15);
                this.setMode(19);
            } else if (this.eventId == 10 || this.eventId == 12 || this.eventId == 15 || this.eventId == 22 || this.eventId == 31 || this.eventId == 37) {
                ++this.eventId;
                this.loadDialogPage(0);
                this.pageIndex = 1;
            } else {
                ++this.eventId;
                this.setMode(66);
                this.pageIndex = 1;
            }
        } else if (command.equals("装备LSOFT")) {
			// main weapons per family, and attachments per family
			final int[] stageSlots = { 0, 0, 0 };
			final int[] isCardSlots = { 0, 0, 0 };
			// num counts main weapons only (values 0, 5, 10). At least one is required to start.
			int num = 0;
			int i = 0;
			while (i < equipSlots.length) {
				if (equipSlots[i] == 0 || equipSlots[i] == 5 || equipSlots[i] == 10) {
					++num;
				}
				switch (equipSlots[i]) {
				case 0: {
					++stageSlots[0];
					break;
				}
				case 5: {
					++stageSlots[1];
					break;
				}
				case 10: {
					++stageSlots[2];
					break;
				}
				case 1:
				case 2: {
					++isCardSlots[0];
					break;
				}
				case 6:
				case 7: {
					++isCardSlots[1];
					break;
				}
				case 11:
				case 12: {
					++isCardSlots[2];
					break;
				}
				}
				++i;
			}
			if (this.counters2[0] == 11) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请选择【武器库】中的手枪以及火力配件，点对应图标进行装备。");
			} else if (this.counters2[0] == 21 && (this.equipSlots[0] != 0 || (this.equipSlots[1] != 8 && this.equipSlots[2] != 8 && this.equipSlots[3] != 8 && this.equipSlots[4] != 8 && this.equipSlots[5] != 8 && this.equipSlots[6] != 8))) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请至少携带手枪和盾牌进行战斗。");
			}
			// This check runs after the one above and writes the same textbox, so for step 11 its
			// text is the one shown.
			if (this.counters2[0] == 11) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请选择【武器库】中的手枪以及对应的两个配件，点对应图标进行装备。");
			} else if (this.counters2[0] == 21 && (this.equipSlots[0] != 0 || (this.equipSlots[1] != 8 && this.equipSlots[2] != 8))) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请至少携带手枪和盾牌进行战斗。");
			} else if (num > 0) {
				this.pageIndex = 3;
				// An attachment is counted even without its family's main weapon. That combination
				// gets the "cannot combine" warning, but the player may still continue.
				if ((stageSlots[0] == 0 && isCardSlots[0] > 0) || (stageSlots[1] == 0 && isCardSlots[1] > 0) || (stageSlots[2] == 0 && isCardSlots[2] > 0)) {
					this.forms[this.pageIndex - 1].getChild("label20").setText("您装备了无法组合的");
					this.forms[this.pageIndex - 1].getChild("label21").setText("配件，是否继续？");
				} else if ((stageSlots[0] > 0 && this.itemCounts[1] < 2 && this.levelProgress[14] > 2) || (stageSlots[0] > 0 && this.itemCounts[1] < 4 && this.levelProgress[14] > 7) || (stageSlots[1] > 0 && this.itemCounts[6] < 2 && this.levelProgress[14] > 6) || (stageSlots[0] > 0 && this.itemCounts[1] < 4 && this.levelProgress[14] > 8)) {
					this.forms[this.pageIndex - 1].getChild("label20").setText("您的武器等级过低，建议");
					this.forms[this.pageIndex - 1].getChild("label21").setText("您强化，是否继续？");
				} else {
					this.forms[this.pageIndex - 1].getChild("label20").setText("是否开始游戏？");
					this.forms[this.pageIndex - 1].getChild("label21").setText("");
				}
			} else {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("装备栏里必须有一把主武器。");
			}
		} else if (command.equals("装备RSOFT")) {
            // Cancelling is ignored while a level start is waiting for confirmation.
            if (!this.confirmPending) {
                this.setMode(17);
            }
        } else if (command.equals("是否弹出LSOFT")) {
            // On screens 18 and 52 this popup only returns to the main menu.
            if (screen != 18 && screen != 52) {
				if (this.confirmPending) {
					this.confirmPending = false;
					this.startLevel();
				} else if (screen == 60 && this.smsCategory == 5 && this.slotUnlocks[0] > 0) {
					this.smsType = 2;
					this.setMode(77);
				} else if (screen == 72 || (screen == 20 && this.stage == 5)) {
					this.setMode(17);
					// levelProgress[14] tops out at 13, and it advances only when the next
					// progress entry is not already 1.
					if (this.levelProgress[14] != 13 && this.levelProgress[this.levelProgress[14] + 1] != 1) {
						++this.levelProgress[14];
					}
				} else if (screen == 14) {
					// saveSlot is recorded here but the keys below stay fixed.
					this.saveSlot = this.forms[this.pageIndex - 1].selectedIndex;
					playerSaveKey = "playerQcs40";
					missionSaveKey = "missionQcs40";
					this.resetState2();
					// Each record is written with the last argument true only when openDatabase
					// returned false for that key.
					if (GameUtil.openDatabase(playerSaveKey)) {
						GameUtil.saveDatabase(playerSaveKey, this.playerData, false);
					} else {
						GameUtil.saveDatabase(playerSaveKey, this.playerData, true);
					}
					if (GameUtil.openDatabase(missionSaveKey)) {
						GameUtil.saveDatabase(missionSaveKey, this.missionData, false);
					} else {
						GameUtil.saveDatabase(missionSaveKey, this.missionData, true);
					}
					// Reload settings from the records just written, then persist the full state
					// before entering mode 75.
					this.loadSettings();
					this.saveFileFull();
					this.saveRxData();
					collectGarbage();
					this.timers[0] = 0;
					this.timers[1] = 0;
					this.frameEnd = System.currentTimeMillis();
					this.rosterSize = this.roster.length;
					this.initSlots();
					this.missionIndex = 0;
					this.setMode(75);
				} else {
					this.battleTimer = 0;
					this.battleRound = 0;
					this.battleHits = 0;
					this.battleMisses = 0;
					// Copy the chosen map's cleared flags into stageCleared. buttonState[2] ends
					// up at the last stage whose itemTable column 2 is 0. The counter is a byte,
					// so stageCleared must stay at 127 entries or fewer.
					for (byte slotIndex = 0; slotIndex < this.stageCleared.length; ++slotIndex) {
						this.stageCleared[slotIndex] = this.missionData[this.buttonState[1] * 25 + slotIndex];
						if (this.itemTable[this.buttonState[1] * 25 + slotIndex][2] == 0) {
							this.buttonState[2] = slotIndex;
						}
					}
					// Maps 5 and 6 play a story event (17 or 24) before their current stage is
					// fought, until that stage is cleared.
					if (this.buttonState[1] == 5 && this.stageCleared[this.buttonState[2]] != 1) {
						this.eventId = 17;
						this.setMode(66);
					} else if (this.buttonState[1] == 6 && this.stageCleared[this.buttonState[2]] != 1) {
						this.eventId = 24;
						this.setMode(66);
					} else {
						// Stage row layout: column 3 indexes itemDefs, columns 7 to 10 are the
						// four enable flags, and column 11 is maxHp.
						final int[] dataRow = new int[this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
						for (int k = 0; k < dataRow.length; ++k) {
							dataRow[k] = this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]][k];
						}
						this.enabledFlags[0] = dataRow[7];
						this.enabledFlags[1] = dataRow[8];
						this.enabledFlags[2] = dataRow[9];
						this.enabledFlags[3] = dataRow[10];
						this.maxHp = this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
						this.partType = this.itemDefs[dataRow[3]].type;
						this.partValue = this.itemDefs[dataRow[3]].value;
						this.partSlot = this.itemDefs[dataRow[3]].slot;
						this.partFlag = (byte) (this.itemDefs[dataRow[3]].slot == 1 ? 1 : 0);
						this.partLevel = this.itemDefs[dataRow[3]].level;
						this.partIndex = (byte) this.itemDefs[dataRow[3]].index;
						// tier splits stageTable into ranges: index below a quarter of its length
						// gives 0, below half gives 1, otherwise 2. With a length of 40, indices 0
						// to 9 give 0, 10 to 19 give 1, and 20 or more give 2.
						if (this.itemDefs[dataRow[3]].index < this.stageTable.length / 4) {
							this.tier = 0;
						} else if (this.itemDefs[dataRow[3]].index < this.stageTable.length / 2) {
							this.tier = 1;
						} else {
							this.tier = 2;
						}
						this.renderer.setCommand(15);
						this.stepCounter = 0;
						this.reset();
						this.setMode(19);
					}
				}
			} else {
				this.setMode(13);
			}
        } else if (command.equals("是否弹出RSOFT")) {
            if (screen == 60 && this.smsCategory == 5) {
                this.pageIndex = 1;
                this.smsCategory = 0;
            } else if (screen == 72) {
                // Same stage setup as the left-soft path, entered from screen 72 without the
                // story-event check.
                final int[] enables = new int[this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
                for (int j = 0; j < enables.length; ++j) {
                    enables[j] = this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]][j];
                }
                this.enabledFlags[0] = enables[7];
                this.enabledFlags[1] = enables[8];
                this.enabledFlags[2] = enables[9];
                this.enabledFlags[3] = enables[10];
                this.maxHp = this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
                this.partType = this.itemDefs[enables[3]].type;
                this.partValue = this.itemDefs[enables[3]].value;
                this.partSlot = this.itemDefs[enables[3]].slot;
                this.partFlag = (byte) (this.itemDefs[enables[3]].slot == 1 ? 1 : 0);
                this.partLevel = this.itemDefs[enables[3]].level;
                this.partIndex = (byte) this.itemDefs[enables[3]].index;
                if (this.itemDefs[enables[3]].index < this.stageTable.length / 4) {
                    this.tier = 0;
                } else if (this.itemDefs[enables[3]].index < this.stageTable.length / 2) {
                    this.tier = 1;
                } else {
                    this.tier = 2;
                }
                this.renderer.setCommand(15);
                this.stepCounter = 0;
                this.reset();
                this.setMode(19);
            } else {
                if (screen == 20 && this.stage == 5) {
                    // When leaving the confirm popup on stage 5, sprites 12 onward reset their
                    // action and set dirty only where the matching enabledFlags entry is 1.
                    for (int i = 0; i < this.enabledFlags.length; ++i) {
                        this.sprites[12 + i].setAction(i, 0);
                        if (this.enabledFlags[i] == 1) {
                            this.sprites[12 + i].dirty = true;
                        } else {
                            this.sprites[12 + i].dirty = false;
                        }
                    }
                }
                this.pageIndex = 1;
            }
        } else if (command.equals("确认弹出LSOFT")) {
            // Confirming goes to the payment screen only with a pending smsType, outside screen
            // 56, and while slotUnlocks[0] is positive.
            if (this.smsType != -1 && screen != 56 && this.slotUnlocks[0] > 0) {
                this.setMode(77);
            } else {
                this.pageIndex = 1;
            }
        } else if (command.equals("确认弹出RSOFT")) {
            this.pageIndex = 1;
        } else if (command.equals("地图菜单LSOFT")) {
            this.buttonState[1] = this.forms[this.pageIndex - 1].selectedIndex;
			// Restart the fade before mode 59, which shows the map chosen from the menu.
			mainGame.fadeStep = 0;
            this.stageCounters[0] = 0;
            this.setMode(59);
        } else if (command.equals("地图菜单RSOFT")) {
            this.pageIndex = 2;
            this.forms[this.pageIndex - 1].getChild("label20").setText("是否返回主菜单？");
            this.forms[this.pageIndex - 1].getChild("label21").setText("");
        } else if (command.equals("统计LSOFT")) {
            this.setMode(17);
        } else if (command.equals("对话确认1LSOFT")) {
            // Text paging runs first, so a press only reaches the script step once the text is
            // used up. In event 0, while fadeStep is 1 to 9, paging is skipped and the press goes
            // straight to the script step.
            if ((this.eventId != 0 || mainGame.fadeStep <= 0 || mainGame.fadeStep >= 10) && this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex < this.forms[this.pageIndex - 1].getChild("textbox0").groupCount) {
                // On the first page of a text longer than the box, the index jumps to 2*rows-1.
                // Later presses add one page of rows. With 3 visible rows the index goes 0, 5, 8.
                // It is stored as a byte, so values above 127 wrap to negative.
                if (this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex == 0 && this.forms[this.pageIndex - 1].getChild("textbox0").groupCount > ((TextBox) this.forms[this.pageIndex - 1].getChild("textbox0")).getVisibleRows()) {
                    this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex = (byte) ((((TextBox) this.forms[this.pageIndex - 1].getChild("textbox0")).getVisibleRows() << 1) - 1);
                } else {
					final Widget child = this.forms[this.pageIndex - 1].getChild("textbox0");
					final byte selectedIndex = child.selectedIndex;
					child.selectedIndex = (byte) (((TextBox) this.forms[this.pageIndex - 1].getChild("textbox0")).getVisibleRows() + selectedIndex);
                }
                // Stay on this text while the new index is still inside it. Once it passes
                // groupCount, the press falls through to the script step below.
                if (this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex < this.forms[this.pageIndex - 1].getChild("textbox0").groupCount) {
                    return;
                }
            }
            // Each dialogueScript row holds pairs: entry 2*(dialogIndex+1) is the tag and the next
            // entry is its argument. With dialogIndex 2, entries 6 and 7 are read. Recognised tags
            // are "spe", "item" and "end"; anything else just advances to the next line.
            if (this.dialogueScript[this.eventId][this.dialogIndex + 1 << 1].equals("spe")) {
                switch (this.eventId) {
                    case 2:
                    case 3:
                    case 4:
                    case 17:
                    case 24: {
                        // Two-press pattern: the first press (dialogMode -1) loads the portrait
                        // named by the argument and restarts the fade. Later presses do nothing
                        // until fadeStep reaches 50.
                        if (this.dialogMode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1]).append(".png").toString());
                            this.dialogMode = 4;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            ++this.eventId;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                    case 51: {
                        if (this.dialogMode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1]).append(".png").toString());
                            this.dialogMode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.effectActive = true;
                            this.stageCounters[6] = 0;
                            this.stageCounters[16] = 1;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            this.eventId = 12;
                            this.saveFileFull();
                            this.saveRxData();
                            this.setMode(17);
                            break;
                        }
                        break;
                    }
                    case 43: {
                        if (this.dialogMode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1]).append(".png").toString());
                            this.dialogMode = 4;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            this.setMode(71);
                            this.eventId = -1;
                            this.animated = false;
                            break;
                        }
                        break;
                    }
                    case 29: {
                        if (this.dialogMode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1]).append(".png").toString());
                            this.dialogMode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.effectActive = true;
                            this.stageCounters[6] = 0;
                            this.stageCounters[16] = 10;
                            break;
                        }
                        // Event 29 steps dialogMode through 1, 2 and 3, restarting the fade each
                        // time. Only the press after mode 3 moves on to the next event.
                        if (mainGame.fadeStep >= 50) {
                            if (mainGame.fadeStep >= 35 || this.dialogMode <= 1) {
                                if (this.dialogMode == 1) {
                                    this.dialogMode = 2;
                                    mainGame.fadeStep = 0;
                                    this.npcTimers[1] = 0;
                                    break;
                                }
                                if (this.dialogMode == 2) {
                                    this.dialogMode = 3;
                                    mainGame.fadeStep = 0;
                                    this.npcTimers[1] = 0;
                                    break;
                                }
                                ++this.eventId;
                                this.setMode(66);
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    case 1:
                    case 26:
                    case 28: {
                        if (this.dialogMode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1]).append(".png").toString());
                            this.dialogMode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.effectActive = true;
                            this.stageCounters[6] = 0;
                            this.stageCounters[16] = 10;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            ++this.eventId;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                    case 45: {
                        if (this.dialogMode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1]).append(".png").toString());
                            this.dialogMode = 4;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            this.eventId = 8;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                }
            } else if (this.dialogueScript[this.eventId][this.dialogIndex + 1 << 1].equals("item")) {
                this.pushPages(new String[] { "/uidata/querentanchu2.uid" }, new int[][] { 
                	{ 0, -1 }
                    });
                this.forms[this.pageIndex - 1].getChild("textbox0").setText(new StringBuffer("已获得 ").append(this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1]).append(",请在装备界面下装备").toString());
                switch (this.eventId) {
                    case 22: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/3.png"));
                        break;
                    }
                    case 31: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/9.png"));
                        break;
                    }
                    case 15: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/5.png"));
                        this.forms[this.pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/6.png"));
                        this.forms[this.pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/7.png"));
                        break;
                    }
                    case 37: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/13.png"));
                        break;
                    }
                    case 12: {
                        this.forms[this.pageIndex - 1].getChild("textbox0").setText("获得金钱2000。");
                        break;
                    }
                    case 9: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/8.png"));
                        break;
                    }
                    case 6: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/0.png"));
                        this.forms[this.pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/1.png"));
                        this.forms[this.pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/2.png"));
                        break;
                    }
                    case 10: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/10.png"));
                        this.forms[this.pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/11.png"));
                        this.forms[this.pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/12.png"));
                        break;
                    }
                }
            } else if (this.dialogueScript[this.eventId][(this.dialogIndex + 1 << 1) + 1].equals("是，长官！")) {
                if (this.dialogMode == -1) {
                    this.dialogMode = 0;
                    mainGame.fadeStep = 0;
					final Widget child2 = this.forms[this.pageIndex - 1].getChild("textbox0");
					final byte selectedIndex = 0;
					child2.selectedIndex = selectedIndex;
                    ++this.dialogIndex;
                } else if (mainGame.fadeStep < 10) {}
            } else if (this.dialogueScript[this.eventId][this.dialogIndex + 1 << 1].equals("end")) {
                switch (this.eventId) {
                    case 0: {
                        if (this.dialogMode == -1) {
                            this.dialogMode = 0;
                            mainGame.fadeStep = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 10) {
                            this.counters2[0] = 0;
                            this.counters2[1] = 0;
                            this.counters2[2] = 0;
                            this.tutorialActive = true;
                            this.storyFlags[0] = 0;
                            this.storyFlags[1] = 5;
                            this.storyFlags[2] = 0;
                            this.computeStats(0);
                            final int[] enables2 = { 0, 0, 0, 0, 0 };
							enables2[3] = 18;
							// The tutorial battle always uses item definition 18 and tier 0. maxHp
							// from the table is replaced by 10 a few lines below.
							this.maxHp=  this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
							this.partType = this.itemDefs[enables2[3]].type;
							this.partValue =  this.itemDefs[enables2[3]].value;
							this.partSlot =this.itemDefs[enables2[3]].slot; 
							this.partFlag = (byte) (this.itemDefs[enables2[3]].slot == 1 ? 1 : 0);
							this.partLevel = this.itemDefs[enables2[3]].level;
							this.partIndex = (byte) this.itemDefs[enables2[3]].index;
							this.tier = 0;
                            this.renderer.setCommand(15);
                            this.stepCounter = 0;
                            this.reset();
                            this.maxHp = 10;
                            this.setMode(19);
                            // The tutorial battle is followed by event 1.
                            this.eventId = 1;
                            break;
                        }
                        break;
                    }
                    case 27:
                    case 21: {
						++this.eventId;
                        this.loadStage(this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.initialized = false;
                        this.animated = false;
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.stepCounter = 0;
                        this.reset();
                        break;
                    }
                    case 42: {
						++this.eventId;
                        this.difficulty = 2;
                        this.loadStage(this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.animated = false;
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.stepCounter = 0;
                        this.reset();
                        break;
                    }
                    case 7: {
                        this.missionIndex = 1;
                        this.setMode(75);
                        break;
                    }
                    case 18: {
                        this.missionIndex = 2;
                        this.setMode(75);
                        break;
                    }
                    case 34: {
                        this.missionIndex = 3;
                        this.setMode(75);
                        break;
                    }
                    case 8: {
                        if (this.dialogMode == -1) {
                            this.dialogMode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.effectActive = true;
                            this.stageCounters[6] = 0;
                            this.stageCounters[16] = 10;
                            break;
                        }
                        if (mainGame.fadeStep >= 20) {
                            ++this.eventId;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                    case 5: {
						++this.eventId;
                        this.eventType = 2;
                        this.setMode(66);
                        break;
                    }
                    case 11: {
                        // Event 11 jumps to 49. Event 49 opens the payment screen with category 0,
                        // and event 50 loops back to 49.
                        this.eventId = 49;
                        this.animated = false;
                        this.setMode(71);
                        break;
                    }
                    case 13:
					case 16:
					case 23:
					case 30:
					case 32:
					case 33:
					case 38:
					case 39:
					case 40:
					case 41: {
						++this.eventId;
						this.animated = false;
						this.setMode(71);
						break;
					}
					case 35:
					case 36:
					case 46:
					case 48: {
						++this.eventId;
						this.animated = false;
						this.reset();
						this.renderer.setCommand(15);
						this.setMode(19);
						break;
					}
                    case 19:
					case 20: {
						++this.eventId;
						this.animated = false;
						this.reset();
						this.pushPages(new String[] { "/uidata/zhandou.uid", "/uidata/querentanchu1.uid" }, new int[][] { 
								{ 0, -1 }, { 2, -1 }
						});
						this.layoutLabels();
						break;
					}
                    case 25: {
						++this.eventId;
                        this.loadStage(this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.stepCounter = 0;
                        this.reset();
                        break;
                    }
                    case 47: {
						// Event 47 marks the stage cleared and saves after setting up the battle.
						// The next dialog resumes at event 10.
						this.eventId = 10;
                        this.animated = false;
                        this.reset();
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.stageCleared[this.buttonState[2]] = 1;
                        this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                        this.saveFileFull();
                        this.saveRxData();
                        break;
                    }
                    case 14: {
						++this.eventId;
                        this.difficulty = 1;
                        this.loadStage(this.itemTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.animated = false;
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.stepCounter = 0;
                        this.reset();
                        break;
                    }
                    case 49: {
						++this.eventId;
                        this.smsType = 0;
                        this.smsCategory = 0;
                        this.setMode(77);
                        break;
                    }
                    case 50: {
                        this.eventId = 49;
                        this.setMode(66);
                        break;
                    }
                }
            } else {
				this.dialogIndex++;
				this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex = 0;
			}
        } else if (command.equals("商店购买LSOFT")) {
            if (this.dialogFlags[4] == 0) {
                switch (this.dialogFlags[0]) {
                    case 0: {
                        // The shop only offers this item while rations is below 999 (see the
                        // checks further down). The gain is clamped, and the full price is charged
                        // either way.
                        this.rations += 8;
                        if (this.rations >= 999) {
                            this.rations = 999;
                        }
						this.gold -= this.priceTable[0][0];
                        break;
                    }
                    case 1: {
                        this.ammo += 30;
                        if (this.ammo >= 999) {
                            this.ammo = 999;
                        }
						this.gold -= this.priceTable[0][1];
                        break;
                    }
                    case 2: {
						this.stats[4]++;
						this.gold -= this.priceTable[0][2];
                        break;
                    }
                    case 3: {
						this.stats[14] += 10;
						// stats[14] keeps the purchased-slot count in its tens digit and an offset
						// in its ones digit. After the += 10 above, the unlocked index is tens + 2
						// + ones. Going from 0 to 10 opens slot 1 + 2 + 0 = 3 by setting it to -1,
						// the empty marker that the free-slot search looks for.
						this.equipSlots[this.stats[14] / 10 + 2 + this.stats[14] % 10] = -1;
						this.gold -= this.priceTable[0][3];
                        break;
                    }
                }
            } else {
                // Upgrade options map to itemCounts and priceTable[1] indices in a fixed order
                // that is not sequential. blockedTurns counts the upgrades bought on this visit.
                switch (this.dialogFlags[1]) {
                    case 0: {
						this.itemCounts[8]++;
						this.gold -= this.priceTable[1][6];
						this.blockedTurns++;
						break;
                    }
                    case 1: {
						this.itemCounts[1]++;
						this.gold -= this.priceTable[1][0];
						this.blockedTurns++;
						break;
                    }
                    case 2: {
						this.itemCounts[2]++;
						this.gold -= this.priceTable[1][1];
						this.blockedTurns++;
						break;
                    }
                    case 3: {
						this.itemCounts[11]++;
						this.gold -= this.priceTable[1][4];
						this.blockedTurns++;
						break;
                    }
                    case 4: {
						this.itemCounts[12]++;
						this.gold -= this.priceTable[1][5];
						this.blockedTurns++;
						break;
                    }
                    case 5: {
						this.itemCounts[6]++;
						this.gold -= this.priceTable[1][2];
						this.blockedTurns++;
						break;
                    }
                    case 6: {
						this.itemCounts[7]++;
						this.gold -= this.priceTable[1][3];
						this.blockedTurns++;
						break;
                    }
                    case 7: {
						this.itemCounts[3]++;
						this.gold -= this.priceTable[1][7];
						this.blockedTurns++;
						break;
                    }
                    case 8: {
						this.itemCounts[9]++;
						this.gold -= this.priceTable[1][8];
						this.blockedTurns++;
						break;
                    }
                    case 9: {
						this.itemCounts[13]++;
						this.gold -= this.priceTable[1][9];
						this.blockedTurns++;
						break;
                    }
                }
            }
            this.pageIndex = 1;
            this.saveFileFull();
            // Tutorial step 18 advances its sub-step after a purchase.
            if (this.counters2[0] == 18) {
                this.counters2[1] = 5;
            }
        } else if (command.equals("商店购买RSOFT")) {
			this.pageIndex = 1;
		} else if (command.equals("商店强化RSOFT")) {
			// With no upgrades bought and a start pending, leaving returns to the map. Otherwise
			// the level starts. The forms are reloaded in both cases.
			if (this.blockedTurns <= 0 && this.confirmPending) {
				this.stageCounters[0] = 0;
				this.setMode(59);
			} else {
				this.startLevel();
			}
			this.loadForms();
		} else if (command.substring(0, 2).equals("商店")) {
			// Shop outcomes: pageIndex 3 asks to confirm at purchasePrice. dialogPhase 3 means the
			// cap is reached. dialogPhase 4 means gold is short, with a payment offer prepared
			// (smsType 1).
			switch (this.dialogFlags[0]) {
			case 0: {
				if (this.rations < 999 && this.gold >= this.priceTable[0][0]) {
					this.purchasePrice = this.priceTable[0][0];
					this.pageIndex = 3;
					break;
				}
				if (this.rations >= 999) {
					this.pageIndex = 2;
					this.dialogPhase = 3;
					break;
				}
				this.smsType = 1;
				this.smsCategory = 1;
				this.loadForms();
				this.pageIndex = 2;
				this.dialogPhase = 4;
				break;
			}
			case 1: {
				if (this.ammo < 999 && this.gold >= this.priceTable[0][1]) {
					this.purchasePrice = this.priceTable[0][1];
					this.pageIndex = 3;
					break;
				}
				if (this.ammo >= 999) {
					this.pageIndex = 2;
					this.dialogPhase = 3;
					break;
				}
				this.smsType = 1;
				this.smsCategory = 1;
				this.loadForms();
				this.pageIndex = 2;
				this.dialogPhase = 4;
				break;
			}
			case 2: {
				if (this.stats[4] < 99 && this.gold >= this.priceTable[0][2]) {
					this.purchasePrice = this.priceTable[0][2];
					this.pageIndex = 3;
					break;
				}
				if (this.stats[4] >= 99) {
					this.pageIndex = 2;
					this.dialogPhase = 3;
					break;
				}
				this.smsType = 1;
				this.smsCategory = 1;
				this.loadForms();
				this.pageIndex = 2;
				this.dialogPhase = 4;
				break;
			}
			case 3: {
				// No slot unlock is available (slotUnlocks[0] is 0 or less), so show dialogPhase
				// 17 instead of the purchase.
				if (this.slotUnlocks[0] <= 0) {
					this.pageIndex = 2;
					this.dialogPhase = 17;
					break;
				}
				if (this.stats[14] / 10 < 4) {
					this.smsType = 2;
					this.smsCategory = 6;
					this.loadForms();
					this.setMode(77);
					break;
				}
				if (this.stats[14] / 10 >= 4) {
					this.pageIndex = 2;
					this.dialogPhase = 3;
					break;
				}
				break;
			}
			case 4:
			case 5:
			case 6:
			case 7: {
				this.pageIndex = 2;
				this.dialogPhase = 6;
				break;
			}
			}
			if (this.pageIndex == 3) {
				this.forms[this.pageIndex - 1].getChild("label13").setText(new StringBuffer("费用：").append(this.purchasePrice).toString());
			}
		} else if (command.substring(0, 2).equals("强化")) {
			// During tutorial step 18, only option 0 is allowed until counters2[1] drops to 0.
			if (this.counters2[0] != 18 || this.dialogFlags[1] == 0 || this.counters2[1] == 0) {
				switch (this.dialogFlags[1]) {
				case 0: {
					// Upgrade outcomes: pageIndex 3 confirms the price. dialogPhase 5 means the
					// item is not owned, 7 means it is at its cap (4, 6 or 99 depending on the
					// item), and 4 means gold is short.
					if (this.itemCounts[8] < 4 && this.itemCounts[8] > 0 && this.gold >= this.priceTable[1][6]) {
						this.purchasePrice = this.priceTable[1][6];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[8] >= 4) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					if (this.itemCounts[8] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 1: {
					if (this.itemCounts[1] > 0 && this.itemCounts[1] < 4 && this.gold >= this.priceTable[1][0]) {
						this.purchasePrice = this.priceTable[1][0];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[1] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[1] >= 4) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 2: {
					if (this.itemCounts[2] > 0 && this.itemCounts[2] < 4 && this.gold >= this.priceTable[1][1]) {
						this.purchasePrice = this.priceTable[1][1];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[2] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[2] >= 4) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 3: {
					if (this.itemCounts[11] > 0 && this.itemCounts[11] < 99 && this.gold >= this.priceTable[1][4]) {
						this.purchasePrice = this.priceTable[1][4];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[11] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[11] >= 99) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 4: {
					if (this.itemCounts[12] > 0 && this.itemCounts[12] < 6 && this.gold >= this.priceTable[1][5]) {
						this.purchasePrice = this.priceTable[1][5];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[12] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[12] >= 6) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 5: {
					if (this.itemCounts[6] > 0 && this.itemCounts[6] < 99 && this.gold >= this.priceTable[1][2]) {
						this.purchasePrice = this.priceTable[1][2];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[6] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[6] >= 99) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 6: {
					if (this.itemCounts[7] > 0 && this.itemCounts[7] < 6 && this.gold >= this.priceTable[1][3]) {
						this.purchasePrice = this.priceTable[1][3];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[7] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[7] >= 6) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 7: {
					if (this.itemCounts[3] > 0 && this.itemCounts[3] < 4 && this.gold >= this.priceTable[1][7]) {
						this.purchasePrice = this.priceTable[1][7];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[3] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[3] >= 4) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 8: {
					if (this.itemCounts[9] > 0 && this.itemCounts[9] < 4 && this.gold >= this.priceTable[1][8]) {
						this.purchasePrice = this.priceTable[1][8];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[9] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[9] >= 4) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				case 9: {
					if (this.itemCounts[13] > 0 && this.itemCounts[13] < 4 && this.gold >= this.priceTable[1][9]) {
						this.purchasePrice = this.priceTable[1][9];
						this.pageIndex = 3;
						break;
					}
					if (this.itemCounts[13] == 0) {
						this.pageIndex = 2;
						this.dialogPhase = 5;
						break;
					}
					if (this.itemCounts[13] >= 4) {
						this.pageIndex = 2;
						this.dialogPhase = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.dialogPhase = 4;
					break;
				}
				}
				if (this.pageIndex == 3) {
					this.forms[this.pageIndex - 1].getChild("label13").setText(new StringBuffer("费用：").append(this.purchasePrice).toString());
				}
			}
		} else if (!command.substring(0, 4).equals("小小地图")) {
			if (command.substring(0, 4).equals("装备选择")) {
				if (this.counters2[0] == 11) {
					// During tutorial step 11, only cells 7 to 9 may be selected.
					if (this.forms[this.pageIndex - 1].selectedIndex != 7 && this.forms[this.pageIndex - 1].selectedIndex != 8 && this.forms[this.pageIndex - 1].selectedIndex != 9) {
						this.pageIndex = 2;
						this.forms[this.pageIndex - 1].getChild("textbox0").setText("请选择【武器库】中的手枪以及对应的两个配件，按5键进行装备。");
						return;
					}
				} else if (this.counters2[0] == 12) {
						this.pageIndex = 2;
						this.forms[this.pageIndex - 1].getChild("textbox0").setText("装备完成，按【开始】出发！");
					return;
				}
				// Form index 11 does nothing here apart from the refresh below.
				if (this.forms[this.pageIndex - 1].selectedIndex != 11) {
					if (this.forms[this.pageIndex - 1].selectedIndex < 7) {
						// A move only starts while moveTimer is 0, so a press during a running
						// animation is ignored. moveParams[2] is 0 for this slot-to-inventory move
						// and 1 for the inventory-to-slot move below.
						if (this.equipSlots[this.forms[this.pageIndex - 1].selectedIndex] >= 0 && this.moveTimer == 0) {
							this.moveParams[0] = this.forms[this.pageIndex - 1].selectedIndex;
							// Item ids map to inventory cells starting at form index 7, so the
							// item in the slot animates toward cell id + 7. Item 5, for example,
							// moves to cell 12.
							this.moveParams[1] = this.equipSlots[this.forms[this.pageIndex - 1].selectedIndex] + 7;
							this.moveParams[2] = 0;
							this.moveTimer = 5;
							return;
						}
						// Equipment slot values: -2 is a locked slot, -1 is empty, and 0 or more
						// is an item id. Only a locked slot offers the unlock prompt, and only
						// while fewer than 4 slots have been bought and slotUnlocks[0] is
						// positive.
						if (this.equipSlots[this.forms[this.pageIndex - 1].selectedIndex] == -2 && this.stats[14] / 10 < 4 && this.slotUnlocks[0] > 0) {
							this.smsCategory = 5;
							this.pageIndex = 3;
							this.forms[this.pageIndex - 1].getChild("label20").setText("你尚未开启该插槽，");
							this.forms[this.pageIndex - 1].getChild("label21").setText("是否开启？");
						}
					} else if (this.forms[this.pageIndex - 1].selectedIndex < 21 && this.stats[this.forms[this.pageIndex - 1].selectedIndex - 7] > 0 && this.moveTimer == 0) {
						// first empty equipment slot, or -1 when all are taken
						int freeSlot = 0;
						while (true) {
							if (freeSlot >= this.equipSlots.length) {
								freeSlot = -1;
								break;
							}
							if (this.equipSlots[freeSlot] == -1) {
								break;
							}
							++freeSlot;
						}
						if (freeSlot >= 0) {
							this.moveParams[0] = this.forms[this.pageIndex - 1].selectedIndex;
							this.moveParams[2] = 1;
							this.moveTimer = 5;
							return;
						}
						// The equipment bar is full. With 4 slots already bought, show
						// hudMessages[1]. Otherwise offer the slot purchase (smsCategory 5), or
						// just the start prompt when slotUnlocks[0] is 0.
						if (this.stats[14] / 10 >= 4) {
							this.pageIndex = 2;
							this.dialogPhase = 1; 
							this.forms[this.pageIndex - 1].getChild("textbox0").setText(hudMessages[dialogPhase]);
						} else {
							this.smsCategory = 5;
							this.pageIndex = 3;
							this.forms[this.pageIndex - 1].getChild("label20").setText("装备栏已满，");
							if (this.slotUnlocks[0] > 0) {
								this.forms[this.pageIndex - 1].getChild("label21").setText("是否开启插槽？");
							} else {
								this.forms[this.pageIndex - 1].getChild("label21").setText("是否开始游戏？");
							}
						}
					}
				}
				// Reached by every equipment-selection press that did not return early.
				this.refreshEquipment();
			}
		} 
	}
}
