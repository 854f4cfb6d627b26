package game;

import java.lang.reflect.Array;
import unnamed.Listener;
import unnamed.GameUtil;
import unnamed.ScreenBase;
import unnamed.KeyState;
import unnamed.GameConfig;
import unnamed.GameText;
import com.engine.core.graphics.GameState;
import unnamed.Widget;

public final class GameScreen extends ScreenBase implements GameConfig, GameText, Listener {

	private static GameView mainGame;
	


	
	Widget[] forms;
	int pageIndex;
	

	
	public Sprite[] sprites;
	byte[] buttonState;

	boolean animated;
	
	SpriteLayer[] actors2;	
	
	int[] labelBounds;
	
	int[][] labelPositions;
	
	

	public short[][][] npcData;	

	
	public int[][][] itemSlots;
	

	int[] counters2;
	

	private int dialogPhase;	
	
	private boolean hitThisFrame;
	private boolean initialized;
	

	
	public GameState[] slotImages;
	public GameState[] itemImages;

	private boolean confirmPending;
	
	
	
	
	private EntityUpdater renderer;

	/**
	 * Staged loader: each call does one step and advances stage[0], and loading ends when stage[0]
	 * reaches stage[10]. In the animated branch only counts 0, 10 and 13 do work, so the map is
	 * built on the eleventh call.
	 */
	private void tick() {
		KeyState.getInstance(0).setLayer(2);
		if (animated){
			if (this.stage[0] == this.stage[10]) {
				this.initialized = false;
				for (int i = 0; i < this.images[18].length; i++) {
					this.images[18][i] = null;
				}
				//条件满足时释放资源
				if(this.stageFlags[this.buttonState[2]] != 1 && 
						stageTable[this.buttonState[1]*25+this.buttonState[2]][2] == 4){
					this.imageBanks[28][0] = null;
					this.imageBanks[28][2] = null;
				}
				this.setMode(20);
			} else {
				// Old resources are released only on the first step; initialized selects which
				// release path runs.
				if (this.stage[0] == 0) {
					if (this.initialized) {
						this.releaseResources2();
					} else {
						this.releaseResources();
					}
				}

				switch (this.stage[0]) {
				case 0:
					this.resetState();
					
					//精灵
					this.sprites = new Sprite[94];
					this.sprites[75] = new Sprite(this.images[18], this.imageLayers[18], false, rBase);
					this.sprites[75].setOffset(130, 260);
					this.sprites[75].setAction(0,2);
					this.sprites[74] = new Sprite(this.images[19],this.imageLayers[19], false, rBase);
					this.sprites[74].setOffset(305,130);
					GameUtil.closePlayer(GameUtil.player);
					
					break;
				case 10:

					//确定地图编号
					if(this.stageNo <= 5){
						this.levelIndex = 0;
					}else if(5 < this.stageNo && this.stageNo <= 11){
						this.levelIndex = 1;
					}else if(11 < this.stageNo && this.stageNo <= 25){
						this.levelIndex = 2;
					}else if(25 < this.stageNo && this.stageNo <= 48){
						this.levelIndex = 3;
					}else if(49 < this.stageNo && this.stageNo <= 52){
						this.levelIndex = 1;
					}
					
					this.actors2 = new SpriteLayer[1];
					//初始化各地图数据
					this.npcData = GameUtil.loadShortArray3D(mapNames[this.levelIndex]+"npcData"+this.portraitId+".mid");
					
					this.actors2[0] = new SpriteLayer(mapNames[this.levelIndex], this.portraitId ,npcNames[this.levelIndex],levelOffsets[this.levelIndex][0],levelOffsets[this.levelIndex][1],this.levelIndex);
					this.actors2[0].index = npcRanges[this.portraitId][0];
					this.actors2[0].setDepth(14);
					this.actors2[0].setRegion(0, 0, this.actors2[0].index, 360);
					this.actors2[0].setPosition(0,0);
					
					//初始化用于存储需要输出的地图NPC索引
					for(int i = 0; i < 2; i++){
						// Each of the first two itemSlots entries gets one 4-int record per
						// bgRects rectangle, so itemSlots itself must already hold at least two
						// entries.
						this.itemSlots[i] = new int[this.actors2[0].bgRects[i].length][];
						for(int n = 0; n < this.actors2[0].bgRects[i].length; n++){
							this.itemSlots[i][n] = new int[4];
						}
					}
					GameUtil.fillArray3D(this.itemSlots, 0);
					
					break;
				case 13:
					this.loadDialogPage(0);
					break;
					
				}
				this.stage[0]++;
			}
		}else{
			if (this.stage[0] == this.stage[10]) {
				this.initialized = false;
				for (int i = 0; i < this.images[18].length; i++) {
					this.images[18][i] = null;
				}
				//条件满足时释放资源
				if(this.stageFlags[this.buttonState[2]] != 1 && 
						stageTable[this.buttonState[1]*25+this.buttonState[2]][2] == 4){
					this.imageBanks[28][0] = null;
					this.imageBanks[28][2] = null;
					this.imageBanks[28][3] = null;
					this.images[25][0] = null;
					this.stageSlots[0][3] = null;
					this.stageSlots[0][4] = null;
					this.stageSlots[0][7] = null;
				}
				this.setMode(20);
				if(this.keyCode == 8){
					renderer.trigger(27);
				}

			} else {
				if (this.stage[0] == 0) {
					if (this.initialized) {
						this.releaseResources2();
					} else {
						this.releaseResources();
					}
				}

				switch (this.menuPhase) {
				case 0:

					if (this.initialized) {
						this.setupStage2();
					} else {
						this.setupStage();
					}
					break;
				}
				this.stage[0]++;
			}
		}
	

		

	}
	


	
	//设置页面
	private void loadSettingsUi() {
		this.pushPages(new String[] { "/uidata/shezhi.uid" }, new int[][] { { 0, -1 } });
		this.dialogPhase = 0;
		int[] sizes={6,4};
		// This builds a zero-filled 6x4 int table. Rows 1–5 copy label10–label14, and row 0 stays
		// zero.
		this.labelPositions = (int[][])Array.newInstance(Integer.TYPE, sizes);
		for(int i = 1; i<=5; i++){
			this.labelPositions[i][0] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).x;
			this.labelPositions[i][1] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).y;
			if(this.layoutMode == 0){
				this.labelPositions[i][2] = 0;
				this.labelPositions[i][3] = 0;
			}
		}
		this.setMode(46);
	}
	
	//更新弹出面板文本区域尺寸
	private void updateLabelSlots(){
		// For layoutMode n from 1 to 5, rows 1 to n take the size of label10 to label(9+n) and the
		// other rows are zeroed. For example, mode 3 fills rows 1–3 and clears rows 0, 4 and 5.
		// Any other mode leaves the table unchanged.
		switch(this.layoutMode){
		case 0:
			for(int i = 0; i <= 5; i++){
				this.labelPositions[i][2] = 0;
				this.labelPositions[i][3] = 0;
			}
			break;
		case 1:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i != 1){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 2:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 2){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 3:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 3){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 4:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 4){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 5:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 5){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		}
	}
	

	
	

	
	//装备界面
	private void updateEquipmentScreen(){
		// Calls 0–9 only wait, with the fade reset at 0. Call 10 builds the screen, and from 16 on
		// the mode becomes 60. stage[0] still increases after that.
		if (this.stage[0] < 10) {
			if (this.stage[0] == 0) {
				this.mainGame.fadeStep = 0;
			}
		}else{

			if(this.stage[0] >= 16){
				this.setMode(60);
			}else{
				
				if (this.stage[0] == 10) {
					this.mainGame.fadeStep = 0;
					this.hitThisFrame = false;
					this.reset();			
					//加载页面数据
					this.pushPages(new String[] { "/uidata/zhuangbei0.uid","/uidata/querentanchu1.uid","/uidata/shifou.uid" }, new int[][] { { 0, -1 },{2,-1},{2,-1} });
					this.dialogPhase = 0;	
					

					if(this.confirmPending){
						this.forms[this.pageIndex-1].getChild("label71").setNormalImage(createImage("/frame/new/83.png"));
						this.forms[this.pageIndex-1].getChild("label72").setNormalImage((GameState) null);
					}

						

					//加载物件按钮界面的标签信息
					for(int i = 0; i < this.labelBounds.length; i++){
						// Even entries hold x and odd entries hold y+1 of label(i/2+37), so
						// entries 4 and 5 come from label39.
						if(i % 2 == 0){
							this.labelBounds[i] = this.forms[this.pageIndex-1].getChild("label"+(i/2+37)).x;
						}else{
							this.labelBounds[i] = this.forms[this.pageIndex-1].getChild("label"+(i/2+37)).y+1;
						}
					}
					//载入物品图片
					for(int i = 0; i < this.itemImages.length; i++){
						// Item images are loaded once and reused on later visits.
						if(this.itemImages[i] == null){
							this.itemImages[i] = createImage("/item/"+i+".png");
						}
					}	
					//更新当前界面中的物品
					for(int i = 0; i <= 21; i++){
						// Slots 0–6 follow slotAssign, where -2 shows itemImages[30] and -1 leaves
						// the slot empty. Slots 7–21 show item i-7 only while its count is
						// positive, so slot 9 shows item 2.
						if(i < 7){
							if(this.slotAssign[i] == -2){
								this.slotImages[i] = this.itemImages[30];
							}else if(this.slotAssign[i] == -1){
								this.slotImages[i] = null;
							}else{				
								this.slotImages[i] = this.itemImages[this.slotAssign[i]];
							}
						}else {
							if(this.itemCounts[i-7] <= 0){
								this.slotImages[i] = null;
							}else{
								this.slotImages[i] = this.itemImages[i-7];
							}
						}
					}
					
					
					this.sprites = new Sprite[1];
					//精灵
					this.sprites[0] = new Sprite(this.images[12], this.imageLayers[12], false, rBase);
					this.sprites[0].dirty = false;
					KeyState.getInstance(0).setLayer(2);
					// counters2[1] becomes 5 when counters2[0] is 10, or when it is 20 and item 8
					// is held.
					if(this.counters2[0] == 10){
						this.counters2[1] = 5;
					}
					if(this.counters2[0] == 20){
						if(this.itemCounts[8] > 0){
							this.counters2[1] = 5;
						}
					}
					this.confirmIndex = -1;
					this.focusIndex = -1;
				}
		    	
			}
		
		}
		this.stage[0]++;
	}

	
	
}
