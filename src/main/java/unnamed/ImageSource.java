package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Where sprite images come from (ImageLoader implements it).
 */
public interface ImageSource {
    Image[] loadFrames(String path, int offset, int count, ResourceLoader loader);

    Image[] loadFrameRegion(String path, int x, int y, int width, int height, int offset, int index);
}
