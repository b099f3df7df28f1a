package unnamed;

/**
 * The owner of a StateAdapter: it is told when a cycle ends and gives the flip mode and the draw
 * position. Actor and AnimatedSprite implement it.
 */
public interface Animatable {
    /** Called at the end of every cycle of the animation. */
    void markFinished();

    /** Flip mode for Graphics.drawRegion (Sprite.TRANS_*). */
    byte getFlipMode();

    /** Moves the owner by (dx, dy). */
    void translate(int dx, int dy);

    /** Draw position on the screen. */
    int getScreenX();

    int getScreenY();
}
