package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家角色实体类 - 代表游戏中的主角
 *
 * 继承自 Actor 基类，控制主角的移动、飞行和动画表现。
 * 相比 Monster，主角拥有更复杂的操控逻辑：
 *   - 两个随存档读写的静态字节 rank/level
 *   - 飞行模式（flying 状态影响移动方式）
 *   - 表情气泡
 *   - 存档功能（save/load 操作持久层流）
 */
public class Player2 extends Actor {
   /** 是否活跃（随存档读写，读档后强制为 true） */
   public boolean isActive = true;
   /** 主角等级（静态，所有实例共享） */
   public static byte rank = 0;
   /** 主角经验等级（静态，所有实例共享） */
   public static byte level = 0;
   /** 是否处于飞行状态（影响移动方式和可进入的格子） */
   public boolean flying;

   /** 表情气泡精灵 */
   private AnimatedSprite bubble;
   /** 气泡可见标记 */
   private boolean bubbleVisible;

   /** 读档时恢复的 X 坐标 */
   public int startX;
   /** 读档时恢复的 Y 坐标 */
   public int startY;

   /**
    * 构造方法 - 创建玩家实体
    *
    * @param kind      角色类型
    * @param charClass 传给 Actor 的参数
    * @param state     传给 Actor 的参数
    * @param x         出生 X 坐标（像素）
    * @param y         出生 Y 坐标（像素）
    * @param map       地图引用
    */
   public Player2(int kind, int charClass, int state, int x, int y, TileMap map) {
      super(kind, charClass, state, x, y, map);
      setDirection(13);  // 默认朝下
      // setStepSize(4) is the normal step; setMode switches to 8 while flying and back to 4.
      setPosition(x, y);
      setStepSize(4);    // 单步移动 4 像素
      initDefaultAnimation();
   }

   /** 加载默认动画 */
   private void initDefaultAnimation() {
      applyFrame(GameScreen.spriteLoader.createSprite(0, 0));
   }

   /** 闲置状态播放动画 4 */
   public void onIdle() {
      playAnimation(4);
   }

   /**
    * 懒加载气泡精灵（只创建一次）
    */
   public void createBubble(SpriteData data) {
      if(bubble == null) {
         bubble = new AnimatedSprite(data, 0, 0);
      }
   }

   /**
    * 显示表情气泡
    * 进入 motion -3 并播放指定编号的气泡动画
    */
   public void showBubble(int id) {
         // createBubble builds the bubble only once, so later bubbles reuse the first SpriteData
         // and only change the animation id.
         createBubble(GameResources.emotionAnim);
         // paint has no branch for motion -3, so the player does not move until the motion is
         // changed elsewhere. Hiding the bubble does not reset it.
         setMotion(-3); // 特殊 motion 值：气泡播放
         bubbleVisible = true;

      if(bubble != null)
         bubble.setAnimationId(id);
   }

   /**
    * 玩家状态更新 + 绘制
    *
    * 主角由玩家键盘输入驱动。
    * 各 motion 值含义：
    *   -1：闲置 → 不做处理
    *   -2：常规移动中 → 更新位置，所在格子变化时通知状态机
    *   2：进入飞行 → 动画结束后调用 onStepEnd
    *   3：退出飞行 → 动画结束后调用 onStepEnd
    *   -3：气泡显示期间不移动
    */
   public void paint(Graphics g) {
      if(getMotion() == -1) {
         // 闲置：无操作
      }
      else if(getMotion() == -2) {
         // 常规移动 — 更新位置
         update();

         // 所在地图格子变化时通知状态机
         if(consumeTileChanged()) {
             // consumeTileChanged clears its flag, so the state machine is told once per tile
             // change, not on every frame.
             GameScreen.stateMachine.runTileScript(getTile());
         }
      }
      else if(getMotion() == 2) {
          // The enter and exit poses run until the animation finishes. onStepEnd then sets motion
          // 0 while flying, or -1 otherwise.
          if (isFinished()) {
    	      onStepEnd();
          }
      }
      else if(getMotion() == 3) {
    	  if (isFinished()) {
    	      onStepEnd();
          }
      }
      if(bubbleVisible && bubble != null) {
          // The bubble is drawn 50 px above the player, shifted by the camera view offset.
          bubble.setPosition(getX() + TileMap.offsetX, getY() + TileMap.offsetY - 50);
          bubble.draw(g);
          // The flag is consumed here, so the bubble hides after exactly one pass of its
          // animation.
          if(bubble.consumeFrameReady()) {
              bubbleVisible = false; // 气泡播放完一轮后隐藏
          }
      }
   }

   /**
    * 尝试在指定方向移动
    * 目标格子上若有 133 号精灵，由它决定能否通过；否则直接移动
    */
   public void tryMove(int direction) {
	   // Pixel coordinates become tile indices by integer division; for example, x = 70 with 16 px
	   // tiles gives column 4.
	   int tileX = getX() / GameScreen.field.getTileWidth();
	   int tileY = getY() / GameScreen.field.getTileHeight();

	   if(direction == 10) { // 左
           tileX--;
       }
	   else if(direction == 11) {
           tileX++;
       }
	   else if(direction == 12) {
           tileY--;
       }
	   else if(direction == 13) {
           tileY++;
       }
      // Any sprite of kind 133 on the target tile must be a ChestSprite, or this cast throws. A
      // direction outside 10..13 leaves the player's own tile as the target.
      ChestSprite box = (ChestSprite)GameScreen.field.getSpriteAt(tileX, tileY, 133);
      if(box != null) {
          // If the chest refuses, the player neither moves nor turns.
          if(box.tryStep(direction)) {
              this.moveInDirection(direction);
          }
          box = null;
      }
      else {
          this.moveInDirection(direction);
      }
   }

   /**
    * 按指定方向移动主角
    * 普通模式：移动失败时恢复原方向
    * 飞行模式：播放飞行姿势动画
    */
   public void moveInDirection(int direction) {
	   // In normal mode a blocked move restores the previous direction, so pressing into a wall
	   // does not turn the player.
	   int last = getDirection();
	   setDirection(direction);
       if(!flying) {
           if(tryMove(getDirection(), false)) {
        	   ScriptCommand.cameraFollow = true;
        	   // The motion is rewritten only when the player was not already moving or the
        	   // direction changed.
        	   if(getMotion() != -2 || last != direction) {
        		   // 切换到移动状态
                   setMotion(-2);
               }
            }
        	   else {
                   setDirection(last);
               }
       } else {
           // In flying mode a blocked move keeps the new direction. Pose numbers map as 10→10,
           // 11→11, 12→9, 13→8.
           if(tryMove(getDirection(), false)) {
               ScriptCommand.cameraFollow = true;
               setMotion(-2);
               if (direction == 10) {
                   playAnimation(10);
               } else if (direction == 11) {
                   playAnimation(11);
               } else if (direction == 12) {
                   playAnimation(9);
               } else if (direction == 13) {
                   playAnimation(8);
               }
           }
       }
   }


   /**
    * 设置运动模式
    * 0 = 普通移动，2 = 进入飞行，3 = 退出飞行
    */
   public void setMode(int mode) {
       // The motion is set to the mode value before any branch runs. Mode 0 only replays the
       // directional pose.
       setMotion(mode);
       if(mode == 2) {
           flying = true;
          playAnimation(12);
          setStepSize(8); // 飞行模式步长增大
       }
       else if(mode == 3) {
          flying = false;
          playAnimation(13);
          setStepSize(4); // 恢复普通步长
       }
       else if(mode == 0) {
    	   if(getDirection() == 10)
               playAnimation(10);
    	   else if(getDirection() == 11)
               playAnimation(11);
    	   else if(getDirection() == 12)
    	       playAnimation(9);
           else if(getDirection() == 13)
    	       playAnimation(8);
       }
   }

   /**
    * 移动步进结束回调
    * 普通模式：回到闲置并播放对应方向的停止姿势
    * 飞行模式：回到飞行姿态
    */
   public void onStepEnd() {
	   // While paused the step end is ignored. Motion 2 or 3 is left as is, so paint calls this
	   // again once play resumes.
	   if(GameScreen.paused) {
           return;
       }
       if(!flying) {
          setMotion(-1); // 回到闲置状态
          if(getDirection() == 10)
              playAnimation(6);
          else if(getDirection() == 11)
              playAnimation(7);
          else if(getDirection() == 12)
              playAnimation(5);
          else if(getDirection() == 13)
              playAnimation(4);
       } else {
           setMotion(0);
           if (getDirection() == 10) {
               playAnimation(10);
           } else if (getDirection() == 11) {
               playAnimation(11);
           } else if (getDirection() == 12) {
               playAnimation(9);
           } else {
               playAnimation(8);
           }
       }
   }

   /**
    * 检测指定格子是否可进入
    * 普通模式：委托给地图的实体查询，返回 > -1 表示可进入
    * 飞行模式：只检查是否在地图内部（不能走到边界格）
    */
   public boolean canEnter(int tx, int ty) {
	   if(flying) {
           // In flying mode the outer ring of tiles is excluded and map entities are not checked;
           // for example, 20 columns allow tx 1..18.
           return tx > 0 && tx < GameScreen.field.getColumns() - 1
                   && ty > 0 && ty < GameScreen.field.getRows() - 1;
       }
	   return GameScreen.field.getCell(tx, ty) > -1;
   }

   /**
    * 从流中加载玩家状态（存档读取）
    * 数据顺序必须与 save() 完全一致
    */
   public void load(DataInputStream in) throws IOException {
      if(in != null) {
         try {
            startX = in.readInt();
            startY = in.readInt();
            // The position is applied before the remaining fields are read, so a failure here
            // keeps the new position but the old rank and level; the failure is passed on.
            setPosition(startX, startY);
            // The stored flag must still be read to keep the stream aligned, even though it is
            // discarded.
            isActive = in.readBoolean();
            isActive = true; // 强制激活（无论存档写的什么值）
            // rank and level are static, so loading changes them for every Player2 instance.
            rank = in.readByte();
            level = in.readByte();
            System.out.println("Player.load() !==读取角色属性=="+startX);
         } catch(Exception e) {
          System.out.println("Player.load() error!");
          e.printStackTrace();
          throw e;
        }
      }
    }

    /**
     * 将玩家状态保存到流中（存档写入）
     * 数据顺序必须与 load() 一致
     */
    public void save(DataOutputStream out) throws IOException {
      if(out != null) {
         try {
            // The current position is saved, not startX/startY. The record is 11 bytes: int, int,
            // boolean, byte, byte.
            out.writeInt(getX());
            out.writeInt(getY());
            out.writeBoolean(isActive);
            out.writeByte(rank);
            out.writeByte(level);
         }
         catch(Exception e) {
          System.out.println("PlayerManager.save() error!");
          e.printStackTrace();
          throw e;
        }
      }
    }

    /**
     * 方向变化回调
     * motion -1 播放对应方向的停止动画，motion -2 播放对应方向的移动动画
     */
    public void onMotionChanged(int direction, int motion) {
          if(motion == -1) {
              if(direction == 10)
                  playAnimation(6);
              else if(direction == 11)
                  playAnimation(7);
              else if(direction == 12)
            	  playAnimation(5);
              else if(direction == 13)
            	  playAnimation(4);
          } else if(motion == -2) {
              if(direction == 10)
                  playAnimation(2);
              else if(direction == 11)
                  playAnimation(3);
              else if(direction == 12)
            	  playAnimation(1);
              else if(direction == 13)
            	  playAnimation(0);
          }

   }
}
