package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A loaded .anu pack (format: SpriteCache). Shared by every animation that plays it.
 */
public class SpriteData {
    /** The pack's image, or null when its path is empty: frames then play but draw nothing. */
    public Image image;
    /** frames[anim][frame] = {sx, sy, w, h, dx, dy, ticks}. */
    public int[][][] frames;
}
