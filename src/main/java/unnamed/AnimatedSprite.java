package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 带动画的精灵体 — 用于 Player2 的表情气泡等
 *
 * 包装 StateAdapter 来播放帧动画。
 */
public class AnimatedSprite implements Animatable {
   /** 精灵位置（可移动） */
   private int posX;
   private int posY;

   /** 帧尺寸 */
   private int frameWidth;
   private int frameHeight;

   /** 一轮动画是否播放完毕的标记 */
   private boolean frameReady;
   private StateAdapter animation;

   /**
    * 构造方法
    * @param data 精灵数据
    * @param x    初始 X 坐标
    * @param y    初始 Y 坐标
    */
   public AnimatedSprite(SpriteData data, int x, int y) {
      // The sprite passes itself to StateAdapter; markFinished is the hook that sets the
      // cycle-end flag.
      animation = new StateAdapter(data, this);
      animation.setAnimation(0);

      posX = x;
      posY = y;
      frameReady = false;

      // The frame size comes from elements 2 and 3 of frame 0's rect, and stays 0 when there is no
      // rect.
      int[] frameRect = animation.getFrameRect(0);
      if(frameRect != null) {
          frameWidth = frameRect[2];
          frameHeight = frameRect[3];
      }
      frameRect = null;
   }

   /** 释放资源并强制 GC */
   public void release() {
       // After release, draw, setAnimationId and the coordinate getters would hit a null
       // animation.
       animation = null;
       System.gc();
   }

   /** 消费 frameReady 标记（读取后自动重置） */
   public boolean consumeFrameReady() {
       if(frameReady){
           frameReady = false;
           return true;
       }
       return false;
   }

   /** 设置动画 ID（如不同表情） */
   public void setAnimationId(int id) {
       animation.setAnimation(id);
       // Clearing the flag keeps a cycle end from the previous animation from being reported for
       // the new one.
       frameReady = false;
   }

   public int getAnimationId() {
       // These return animation ids, not posX/posY from setPosition.
       return animation.getAnimation();
   }

   public int getLastAnimationId() {
       return animation.getLastAnimation();
   }

   public void setPosition(int x, int y) {
       posX = x;
       posY = y;
   }

   public int getFrameWidth() {
       return frameWidth;
   }

   public int getFrameHeight() {
       return frameHeight;
   }

   public void draw(Graphics g) {
      // The animation advances once per draw call, so its speed follows the paint rate.
      animation.update();
      animation.paint(g);
   }

   public void setFrame(int index) {
      animation.setFrame(index);
   }

   public int getFrameCount() {
       return animation.getFrameCount();
   }

   public int getFrame() {
       return animation.getFrame();
   }

   /** 标记当前帧播放完成 */
   public void markFinished() {
      frameReady = true;
   }

   /** 读取 frameReady 标记（不重置） */
   public boolean isFinished() {
       return frameReady;
   }

   public int getScreenX() {
      return posX;
   }

   public int getScreenY() {
       return posY;
   }

   /** 翻转模式 = 0（不翻转） */
   public byte getFlipMode() {
      return 0;
   }

   /**
    * 按偏移量移动精灵
    */
   public void translate(int dx, int dy) {
	   posX += dx;
	   posY += dy;
   }
}
