package unnamed;

/**
 * A map object: the script that runs when an actor walks into tile (x, y).
 * TileMap.tileAt hands it to StateMachine.runTileScript, which reads script.
 */
public class Tile {
    /** script path, e.g. "/script/box1.sd" */
    public String script;
    /** tile column and row */
    public int x, y;

    public Tile(String script, int x, int y) {
        this.script = script;
        this.x = x;
        this.y = y;
    }
}
