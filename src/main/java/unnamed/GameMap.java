/*
 * Adds per-map game state on top of the tile map: recorded ids that block enemy creation,
 * chest-opened flags, switch states, the stage number and a small spawn queue. createEntity builds
 * a monster, chest sprite or button from a type code, checking the recorded ids and chest table
 * first. saveState and loadState write and read the same fields in the same order. They need
 * boxOpened and switchStates to have the same lengths at both ends. render draws a world-map
 * screen with a bobbing marker at the area picked by mapIndex.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏地图类
 * 继承自TileMap，扩展了游戏特定功能
 * 管理地图上的实体、宝箱、开关状态等
 *
 */
public class GameMap extends TileMap {
	/**已记录的编号列表*/
	public short[] recordedIds;
	
	/**方向参数*/
	private int[][] directions;
	/**楼层/阶层*/
	public byte stage;
	/**记录已开开关状态*/
	public boolean[] switchStates;
	/**生成队列*/
	public short[][] spawnQueue;
	/**记录已开宝箱状态*/
	public boolean[] boxOpened;
	/**是否已从存档加载*/
	public boolean loaded;
	/**生成数量*/
	public byte spawnCount;
	/**是否已初始化*/
	public boolean initialized;
	/**宝箱位置信息*/
	public short[][] boxPositions;
	/**宝箱所在楼层信息*/
	public short[] boxFloors;

	/**当前区域索引*/
	public int mapIndex;
    /**各区域图标位置 */
    private int[][] iconPositions = { { 50, 45 }, { 56, 152 }, { 110, 18 }, { 100, 88 }, { 174, 67 }, { 186, 132 } };

    /**
     * 构造函数
     * @param game 游戏实例
     * @param viewW 视口宽度
     * @param viewH 视口高度
     * @param wrap 是否支持地图循环
     * @param tileSize 瓦片大小
     * @param loader 精灵加载器
     */
    public GameMap(GameScreen game, int viewW, int viewH, boolean wrap, int tileSize, SpriteCache loader) {
        super(viewW, viewH, wrap, tileSize, loader);

        // Ten slots. An id added when all are in use is dropped without notice.
        recordedIds = new short[10];
        // -1 marks an empty slot, so hasRecordedId(-1) is true while any slot is free.
        this.clearRecordedIds();
        // Five switch flags. Their count is part of the saved layout, since save and load loop
        // over this array's length.
        this.switchStates = new boolean[5];
        
        // 初始化方向数组
        directions = new int[4][2];
        directions[0][0] = -48;
        directions[0][1] = -26;
        directions[1][0] = 1;
        directions[1][1] = 1;
        directions[2][0] = -48;
        directions[2][1] = 120;
        directions[3][0] = 1;
        directions[3][1] = -1;
        this.setFocus(135, 112);
    }

    /**
     * 创建实体
     * @return 创建的Actor实例
     */
    public Actor createEntity(int type, int charClass, int state, int x, int y, int condition) {
        // Returns null when nothing is built: a type 1 whose condition id is recorded, an opened
        // chest found in the table, or an unknown type.
        Actor actor = null;
        switch (type) {
            case 1: // 敌人
                // Once addRecordedId has stored a condition value, no later call builds a monster
                // for it.
                if (!this.hasRecordedId(condition)) {
                	actor = new Monster(type, charClass, state, x, y, this);
                }
                break;
            case 2: // 门/宝箱
            	boolean spawn = true;
                // Only char classes 101 and 102 are looked up in the chest table. Other type-2
                // entities always get a ChestSprite.
                if (charClass == 101 || charClass == 102) {
                    // 检查宝箱
              	    int boxX = x/TileMap.tileWidth;
              	    int boxY = y/TileMap.tileWidth;
              	    for (int i = 0; i < this.boxOpened.length; i++) {
	              	    if(boxX == boxPositions[i][0] && boxY == boxPositions[i][1] && this.getStage() == boxFloors[i]) {
	              	    	if(!this.boxOpened[i]) {          
		           	         	// 运行脚本
	              	    		this.addObject(new StringBuffer().append("/script/box").append(i+1).append(".sd").toString(), boxX, boxY);
			                    // 更新瓦片地图
			                    this.markArea(boxX, boxY, boxX, boxY);
			                    // An unopened chest runs its script and still gets a ChestSprite. An
			                    // opened chest matched here gets no actor at all.
			                    break;
	              	    	} else {
	              	    		// An opened chest needs no sprite, so nothing is spawned for it.
	              	    		spawn = false;
	              	    		break;
	              	    	}
	              	    }
              	    }
                }
                if(spawn) {
                    actor = new ChestSprite(type, charClass, state, x, y, this);
                    ((ChestSprite)actor).createOverlay(GameResources.emotionAnim);
            	}
                break;
            case 3: // 楼梯
            	actor = new Button(type, charClass, state, x, y, this);
                break;
            default:
                break;
        }
        // 返回创建的实体
        return actor;
    }

    /**
     * 地图进入事件处理
     * 重置生成点等
     */
    public void onEnter(){
		// When initialized is already true, recorded ids survive the map change, so removed
		// enemies stay away.
		if (!initialized) {
			this.clearRecordedIds();
		}
		// The spawn queue is dropped on every entry and rebuilt lazily by addSpawn.
		this.resetSpawns();
        if((GameScreen.sound != null)){
        	GameScreen.sound.setChannel((byte) 1, (byte) 0);
        }
    }

    /**
     * 添加编号到记录列表
     * @param id 编号
     */
    public void addRecordedId(int id) {
        for (byte i = 0; i < recordedIds.length; i++) {
            // Any negative entry counts as free, so the first one found is reused.
            if (recordedIds[i] < 0) {
                recordedIds[i] = (short)id;
                return;
            }
        }
    }

    /**
     * 检查记录列表中是否包含指定ID
     * @param id 编号
     * @return 是否包含
     */
    private boolean hasRecordedId(int id){
        for(byte i = 0; i < recordedIds.length; i++) {
            // A linear scan over all ten slots. Empty slots hold -1.
            if(recordedIds[i] == id) {
            	return true;
            }
        }
        return false;
    }

    /**
     * 清空记录列表
     */
    public void clearRecordedIds(){
        for(byte i = 0; i < recordedIds.length; i++){
            recordedIds[i] = -1;
        }
    }

    /**
     * 保存地图状态
     */
    public void saveState(DataOutputStream dataOutputStream) throws IOException {
        // Field order is chest flags, switch flags, stage byte, then map name as UTF. A null
        // stream writes nothing. Errors are printed and passed on.
        try {
            if (dataOutputStream != null) {
            	// 保存宝箱开启状态
            	for (int i = 0; i < boxOpened.length; i++){
            		dataOutputStream.writeBoolean(boxOpened[i]);
            	}
            	// 保存开关状态
            	for (int i = 0; i < switchStates.length; i++){
            		dataOutputStream.writeBoolean(switchStates[i]);
            	}
            	// 保存当前楼层
            	dataOutputStream.writeByte(this.getStage());
            	// 保存地图名称
            	dataOutputStream.writeUTF(this.getMapName());
            }
        } catch (Exception ex) {
            System.out.println("GameMap.save() error!");
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 加载地图状态
     */
    public void loadState(DataInputStream dataInputStream) throws IOException {
        // A null stream leaves every field and loaded unchanged.
        try {
            if (dataInputStream != null) {
            	// 加载宝箱开启状态
            	for (int i = 0; i < boxOpened.length; i++){
            		this.boxOpened[i] = dataInputStream.readBoolean();
            	}
            	// 加载开关状态
            	for (int i = 0; i < switchStates.length; i++){
            		this.switchStates[i] = dataInputStream.readBoolean();
            	}
            	// 加载当前楼层
            	setStage(dataInputStream.readByte());
            	// 加载地图名称
            	setMapName(dataInputStream.readUTF());
            	// loaded is set only if every read succeeds. A failure partway leaves the fields
            	// read so far overwritten and is passed on.
            	loaded = true;
            }
        } catch (Exception e) {
            System.out.println("GameMap.load() error!");
            e.printStackTrace();
            throw e;
        }
    }

	/**
	 * 重置生成点
	 */
	private void resetSpawns(){
		// spawnQueue is set to null, not cleared, so the next addSpawn allocates a fresh table.
		this.spawnCount = 0;
		this.spawnQueue = null;
	}

    /**
     * 添加生成点
     */
    public void addSpawn(int obj, int param) {
        int i;
        if (this.spawnQueue == null) {
            // Five rows of four shorts. Column 0 is -1 for a free row and 0 once used. Columns 1
            // and 2 hold the object and parameter. Column 3 starts at -1 and addSpawn leaves it
            // there.
            this.spawnQueue = new short[5][4];
            for (i = 0; i < 5; i++) {
                this.spawnQueue[i][0] = -1;
                this.spawnQueue[i][3] = -1;
            }
        }
        i = 0;
        // A sixth add finds no free row, changes nothing and leaves spawnCount at 5.
        while (i < 5){
            if (this.spawnQueue[i][0] == -1) {
                ++this.spawnCount;
                this.spawnQueue[i][0] = 0;
                this.spawnQueue[i][1] = (short)obj;
                this.spawnQueue[i][2] = (short)param;
                break;
            } else {
            	i++;
            }
        }
    }

    public byte getStage() {
        return this.stage;
    }

    public void setStage(byte stage) {
        this.stage = stage;
    }

    /**
     * 渲染地图
     */
	public void render(Graphics g) {
        // 绘制地图图标
        if (GameResources.worldIconImage == null) {
			// Nothing is drawn, not even the clear, until the world image is loaded.
			return;
		}
        // 清空屏幕
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        g.drawImage(GameResources.worldIconImage, 0, 0, 0);
        // currentTimeMillis / 200 % 2 alternates 0 and 1, so the marker bobs one pixel every 200
        // ms. mapIndex must be 0 to 5.
        g.drawImage(GameResources.gpsIconImage, this.iconPositions[this.mapIndex][0],
                this.iconPositions[this.mapIndex][1] + (int) (System.currentTimeMillis() / 200L % 2L), 0);
        
		// The area name is drawn just below the world image, in the space left under it.
		GameScreen.screenBuffer.drawText(GameResources.SectNames[mapIndex], 5, GameResources.worldIconImage.getHeight() + 5, 
        		GameScreen.screenWidth, GameScreen.screenHeight - GameResources.worldIconImage.getHeight(), 12, -1,
        		0, g);
    }

}
