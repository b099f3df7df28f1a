/*
 * Checks SpriteCache and AnimatedSprite together: loading a path twice returns the same pack, and
 * a sprite on a three-frame pack moves one frame per draw, wraps from frame 2 to 0, and raises its
 * one-shot cycle flag only on that wrap.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Animation packs: read once per path, played frame by frame, the owner told at each cycle end. */
public class AnimationTest {

    @Test
    public void aPackIsSharedAndItsAnimationTellsTheOwnerAtTheEndOfEachCycle() {
        SpriteCache cache = new SpriteCache();
        SpriteData pack = cache.loadSprite("/test/three.anu");
        assertSame(pack, cache.loadSprite("/test/three.anu"));
        AnimatedSprite sprite = new AnimatedSprite(pack, 0, 0);
        assertEquals(3, sprite.getFrameCount());
        for (int cycle = 0; cycle < 2; cycle++) {
            // draw(null) steps the frame without painting; on frames 1 and 2 the flag stays down,
            // so only the wrap sets it.
            while (sprite.getFrame() < 2) {
                sprite.draw(null);
                assertFalse(sprite.consumeFrameReady());
            }
            sprite.draw(null);
            assertEquals(0, sprite.getFrame());
            assertTrue(sprite.consumeFrameReady());
        }
    }

    @Test
    public void settingAFrameClampsToTheAnimationsFrames() {
        AnimatedSprite sprite = new AnimatedSprite(new SpriteCache().loadSprite("/test/three.anu"), 0, 0);
        // Frames run 0 to 2 here, so 9 clamps to 2 and -1 to 0.
        sprite.setFrame(9);
        assertEquals(2, sprite.getFrame());
        sprite.setFrame(-1);
        assertEquals(0, sprite.getFrame());
    }
}
