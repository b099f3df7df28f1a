package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A type-2 map actor: an NPC, a chest (charClass 101/102) or a pushable box (charClass 133).
 * It plays animation `state` of its pack and can show a quest mark from the emotion pack above it.
 */
public class ChestSprite extends Actor {
    /** the emotion/quest bubble */
    private AnimatedSprite overlay;
    /** quest status shown as bubble animation; 0 shows none */
    private int questMark;
    /** the animation the sprite plays */
    private int state;

    public ChestSprite(int type, int charClass, int state, int x, int y, TileMap map) {
        super(type, charClass, state, x, y, map);
        applyFrame(GameScreen.spriteLoader.createSprite(2, charClass));
        setState(state);
    }

    /** attaches the bubble sprite once */
    public void createOverlay(SpriteData data) {
        if (overlay == null) {
            overlay = new AnimatedSprite(data, 0, 0);
        }
    }

    public void setState(int state) {
        this.state = state;
        playAnimation(state);
    }

    public void setQuestMark(int status) {
        questMark = status;
        if (overlay != null && status > 0) {
            overlay.setAnimationId(status);
        }
    }

    /** a box moves one tile in direction dir (10..13) if that tile is free */
    public boolean tryStep(int dir) {
        int tx = getX() / TileMap.tileWidth;
        int ty = getY() / TileMap.tileHeight;
        if (dir == 10) {
            tx--;
        } else if (dir == 11) {
            tx++;
        } else if (dir == 12) {
            ty--;
        } else if (dir == 13) {
            ty++;
        }
        if (!isStopped() || !canEnter(tx, ty)) {
            return false;
        }
        // The hero's pace, so the box stays one tile ahead. tryMove sets the direction of travel
        // but stops short at a map object; moveTiles makes the step anyway.
        setStepSize(4);
        tryMove(dir, false);
        moveTiles(1);
        return true;
    }

    public void paint(Graphics g) {
        update();
        if (questMark > 0 && overlay != null) {
            overlay.setPosition(getX() + TileMap.offsetX, getY() + TileMap.offsetY - 50);
            overlay.draw(g);
        }
    }

    public void onStepEnd() {
    }

    public void onMotionChanged(int from, int to) {
    }

    /** a free tile: walkable and without a box */
    public boolean canEnter(int x, int y) {
        return GameScreen.field.getCell(x, y) > -1 && GameScreen.field.getSpriteAt(x, y, 133) == null;
    }

    public void onIdle() {
        playAnimation(state);
    }
}
