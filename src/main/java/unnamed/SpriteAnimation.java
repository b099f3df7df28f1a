package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a SpriteData (.anu pack, see SpriteCache). The subclass gives the draw
 * position and flip mode and is told when a frame changes and when a cycle ends.
 */
public abstract class SpriteAnimation {
    private SpriteData data;
    /** Current animation. */
    private int anim;
    /** Current frame of it. */
    private int frame;
    /** Updates the current frame has been shown for. */
    private int ticks;

    public SpriteAnimation() {
    }

    public SpriteAnimation(SpriteData data) {
        this.data = data;
    }

    /** Plays another pack, from frame 0 of the same animation id. */
    public void setSpriteData(SpriteData data) {
        this.data = data;
        reset();
    }

    /** Starts animation anim from its first frame. */
    public void setAnimation(int anim) {
        this.anim = anim;
        reset();
    }

    public void reset() {
        frame = 0;
        ticks = 0;
    }

    /** Frames of the current animation, or null when the pack has none. */
    private int[][] frames() {
        if (data == null || anim < 0 || anim >= data.frames.length) {
            return null;
        }
        return data.frames[anim];
    }

    /** {dx, dy, w, h} of frame index of the current animation, or null. */
    public int[] getFrameRect(int index) {
        int[][] f = frames();
        if (f == null || index < 0 || index >= f.length) {
            return null;
        }
        return new int[] { f[index][4], f[index][5], f[index][2], f[index][3] };
    }

    /**
     * Shows the current frame for its ticks, then moves on; leaving the last frame wraps to 0 and
     * ends the cycle. An animation without frames ends a cycle on every update.
     */
    public void update() {
        int[][] f = frames();
        if (f == null || f.length == 0) {
            onFinished();
            return;
        }
        if (f[frame][6] == 0) {
            return;
        }
        if (ticks < f[frame][6]) {
            ticks++;
            return;
        }
        ticks = 1;
        if (++frame >= f.length) {
            frame = 0;
            onFinished();
        }
        onFrameChanged();
    }

    /** Draws the current frame at (getX() + dx, getY() + dy) with getFlipMode(). */
    public void paint(Graphics g) {
        int[][] f = frames();
        if (f == null || f.length == 0 || data.image == null) {
            return;
        }
        int[] r = f[frame];
        g.drawRegion(data.image, r[0], r[1], r[2], r[3], getFlipMode(), getX() + r[4], getY() + r[5], Graphics.TOP | Graphics.LEFT);
    }

    /** Jumps to frame index, clamped to the current animation's frames. */
    public void setFrame(int index) {
        int last = getFrameCount() - 1;
        frame = index > last ? last : index;
        if (frame < 0) {
            frame = 0;
        }
        ticks = 0;
    }

    /** Frames in the current animation. */
    public int getFrameCount() {
        int[][] f = frames();
        return f == null ? 0 : f.length;
    }

    public int getFrame() {
        return frame;
    }

    /** The current animation id. */
    public int getAnimation() {
        return anim;
    }

    /** The highest animation id in the pack (-1 without a pack). */
    public int getLastAnimation() {
        return data == null ? -1 : data.frames.length - 1;
    }

    public abstract void onFrameChanged();

    public abstract void onFinished();

    public abstract byte getFlipMode();

    public abstract int getX();

    public abstract int getY();

    public abstract void setOffset(int dx, int dy);
}
