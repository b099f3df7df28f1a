package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 精灵渲染器接口 默认需要具备的几个方法
 */
public interface SpriteRenderer {

    /**
     * 加载精灵
     */
    public FrameInfo spawn(int kind, int pageId, int animId);

    /**
     * 移除精灵
     */
    public void release(FrameInfo frame);

    /**
     * 绘制精灵
     */
    public void paint(FrameInfo frame, Graphics g);

    /**
     * 绘制精灵覆盖层
     */
    public void paintOverlay(FrameInfo frame, Graphics g);
}
