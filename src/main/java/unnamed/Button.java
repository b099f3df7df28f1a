/*
 * A map actor that never lets anything enter a cell, draws nothing itself, ignores step and motion
 * changes, and replays animation 0 whenever it goes idle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Button extends Actor {

    public Button(int screenX, int screenY, int indexX, int indexY, int anmType, TileMap map) {
        super(screenX, screenY, indexX, indexY, anmType, map);
    }

    @Override
    public boolean canEnter(int row, int col) {
        return false;
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void onStepEnd() {
    }

    @Override
    public void onIdle() {
        playAnimation(0);
    }

    @Override
    public void onMotionChanged(int oldDirection, int newDirection) {
    }

}
