package unnamed;

/**
 * One UI page or dialog held by ActorQueue.
 */
public class FrameInfo {
    /** Origin. */
    public int posX, posY;
    /** 0 = page (hides the previous slot), 1 = overlay. */
    public int kind;
    /** Page/dialog id. */
    public int pageId;
    /** Animation id in UI.anu. */
    public int animId;
    /** Render phase: 0 none, 1 opening (until the animation ends a cycle), 2 open. */
    public int phase;
    /** Has an animation. */
    public boolean hasAnimation;
    /** Shown in the stack. */
    public boolean shown;
    /** Draw the front before the opening animation ends. */
    public boolean visible;
    public AnimatedSprite animation;
    /** Row / member / unit price. */
    public int frameIndex;
    /** Column / page / tab / entry. */
    public int column;

    public FrameInfo(int posX, int posY, int kind, int pageId, int animId, int phase, boolean hasAnimation) {
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
        this.pageId = pageId;
        this.animId = animId;
        this.phase = phase;
        this.hasAnimation = hasAnimation;
    }
}
