package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 精灵渲染器接口 默认需要具备的几个方法
 */
public interface SpriteRenderer {

    /**
     * 加载精灵
     */
    public FrameInfo loadSprite(int row, int col, int id);

    /**
     * 移除精灵
     */
    public void removeSprite(FrameInfo FrameInfo);

    /**
     * 绘制精灵
     */
    public void drawSprite(FrameInfo FrameInfo, Graphics g);

    /**
     * 绘制精灵覆盖层
     */
    public void drawSpriteOverlay(FrameInfo FrameInfo, Graphics g);
}
