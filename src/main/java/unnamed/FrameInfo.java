package unnamed;

/**
 * One UI page or dialog held by ActorQueue.
 */
public class FrameInfo {
    /** Origin. */
    public int posX, posY;
    /** 0 = page (hides the previous slot), 1 = overlay. */
    public int hitX;
    /** Page/dialog id. */
    public int hitY;
    /** Animation id in UI.anu. */
    public int hitW;
    /** Render phase: 0 none, 1 opening (until the animation ends a cycle), 2 open. */
    public int hitH;
    /** Has an animation. */
    public boolean active;
    /** Shown in the stack. */
    public boolean flipped;
    /** Draw the front before the opening animation ends. */
    public boolean visible;
    public AnimatedSprite animation;
    /** Row / member / unit price. */
    public int frameIndex;
    /** Column / page / tab / entry. */
    public int column;

    public FrameInfo(int posX, int posY, int hitX, int hitY, int hitW, int hitH, boolean active) {
        this.posX = posX;
        this.posY = posY;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitW = hitW;
        this.hitH = hitH;
        this.active = active;
    }
}
