package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 图像加载器类
 *
 * 实现了ImageSource接口，用于加载图像
 * 使用单例模式确保全局唯一实例
 *
 */
public class ImageLoader implements ImageSource {
    /** 单例实例 */
    private static ImageLoader instance = null;

    /**
     * 获取单例实例
     *
     * @return ImageLoader单例实例
     */
    public static ImageLoader getInstance() {
        // Created on first call. The null check is not synchronized.
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 加载动画帧
     *
     * 委托给资源加载器加载图像
     *
     * @param path 图像资源路径
     * @param offset 偏移量
     * @param count 帧数
     * @param loader 资源加载器
     * @return 图像数组
     */
    public Image[] loadFrames(String path, int offset, int count, ResourceLoader loader) {
        // Always returns a one-element array holding only the image at offset; count is not used.
        Image[] images = new Image[1];
        images[0] = loader.loadImage(path, offset);
        return images;
    }

    /**
     * 加载帧区域
     *
     * 当前实现返回null
     *
     * @param path 图像资源路径
     * @param x X坐标
     * @param y Y坐标
     * @param width 宽度
     * @param height 高度
     * @param offset 偏移量
     * @param index 索引
     * @return 图像数组
     */
    public Image[] loadFrameRegion(String path, int x, int y, int width, int height, int offset, int index){
        // Always returns null, so callers must handle a null array.
        return null;
    }
}
