package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The field: tiles, walkability, map objects (scripts on tiles), the sprites and the camera.
 *
 * Map file (loadMap; big-endian, read with DataInputStream):
 * <pre>
 * u8  id                 map number (getId: music, shops)
 * u8  region             world-map area 0..5 (GameMap.mapIndex)
 * s8  stage              floor (GameMap.setStage: chests, enemy tier)
 * UTF name               map name (getMapName, saved)
 * UTF tileImage          PNG of 16x16 tiles, left to right, then top to bottom
 * u16 cols, rows
 * cols*rows x u8  tile   index of the tile image, row by row
 * cols*rows x s8  cell   -1 blocked, 0 or more walkable
 * u16 n, n x { u8 type; s16 charClass; u8 state; s16 x, y (pixels); s16 condition }
 *                        entities through createEntity: 1 monster, 2 NPC/chest/box, 3 object
 * u16 n, n x { s16 tx, ty; UTF script }   map objects through addObject
 * </pre>
 * Map objects fire before walkability is checked (Actor.tryMove), so an NPC is a sprite, a
 * blocked cell (markArea) and a script on its tile (addObject).
 */
public abstract class TileMap {
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /** added to world coordinates when drawing: minus the camera's top-left (plus the shake) */
    public static int offsetX, offsetY;

    /** battle type passed to startBattle */
    public byte battleScene;
    /** set after a random battle: the next loadMap keeps the map as it was */
    public boolean returnPending;

    private int viewW, viewH;
    /** the screen point the camera centres on */
    private int focusX, focusY;
    /** camera: the world point at the focus, and the top-left of the view */
    private int camX, camY, left, top;

    private int id;
    private String mapName = "";
    private Image tileImage;
    private int cols, rows;
    private byte[] tiles;
    private byte[] cells;
    private byte[] baseCells;

    private Vector objects = new Vector();
    private Vector sprites = new Vector();
    private int depthCounter;
    private SpriteCache loader;
    private PathFinder pathFinder;

    public TileMap(int viewW, int viewH, boolean wrap, int tileSize, SpriteCache loader) {
        this.viewW = viewW;
        this.viewH = viewH;
        this.focusX = viewW / 2;
        this.focusY = viewH / 2;
        tileWidth = tileSize;
        tileHeight = tileSize;
        this.loader = loader;
        this.pathFinder = new PathFinder(this);
    }

    public abstract Actor createEntity(int type, int charClass, int state, int x, int y, int condition);

    public void loadMap(String path) {
        // Back from a random battle: the map, the sprites and the hero stay as they were.
        if (returnPending) {
            returnPending = false;
            return;
        }
        sprites.removeAllElements();
        objects.removeAllElements();
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            id = in.readUnsignedByte();
            ((GameMap) this).mapIndex = in.readUnsignedByte();
            ((GameMap) this).setStage(in.readByte());
            mapName = in.readUTF();
            tileImage = ResourceLoader.loadImage(in.readUTF());
            cols = in.readUnsignedShort();
            rows = in.readUnsignedShort();
            tiles = new byte[cols * rows];
            in.readFully(tiles);
            cells = new byte[cols * rows];
            in.readFully(cells);
            baseCells = new byte[cells.length];
            System.arraycopy(cells, 0, baseCells, 0, cells.length);
            pathFinder.updateSize();
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                int type = in.readUnsignedByte();
                int charClass = in.readShort();
                int state = in.readUnsignedByte();
                int x = in.readShort();
                int y = in.readShort();
                Actor actor = createEntity(type, charClass, state, x, y, in.readShort());
                if (actor != null) {
                    // A ChestSprite loads its own pack; monsters and objects get theirs here.
                    if (type != 2) {
                        actor.applyFrame(loader.createSprite(type == 1 ? 1 : 2, charClass));
                    }
                    addSprite(actor);
                }
            }
            n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                int tx = in.readShort();
                int ty = in.readShort();
                addObject(in.readUTF(), tx, ty);
            }
            in.close();
        } catch (Exception e) {
            System.out.println("TileMap.loadMap(" + path + ") error!");
            e.printStackTrace();
        }
    }

    public void reset() {
        sprites.removeAllElements();
        objects.removeAllElements();
        tiles = null;
        cells = null;
        baseCells = null;
        tileImage = null;
        cols = 0;
        rows = 0;
        id = 0;
        mapName = "";
        battleScene = 0;
        returnPending = false;
    }

    public int getId() {
        return id;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String name) {
        mapName = name == null ? "" : name;
    }

    /** the label saved in front of the save date */
    public String getSaveKey() {
        return mapName;
    }

    /** the banner text when a script gives no name */
    public String generateName() {
        return mapName;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getColumns() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    /** the cell of a tile: 0 or more walkable, below 0 blocked; off the map blocked */
    public int getCell(int tx, int ty) {
        if (cells == null || tx < 0 || ty < 0 || tx >= cols || ty >= rows) {
            return -1;
        }
        return cells[ty * cols + tx];
    }

    /** blocks the tiles of the area */
    public void markArea(int x1, int y1, int x2, int y2) {
        setArea(x1, y1, x2, y2, -1);
    }

    /** makes the tiles of the area walkable */
    public void clearArea(int x1, int y1, int x2, int y2) {
        setArea(x1, y1, x2, y2, 0);
    }

    private void setArea(int x1, int y1, int x2, int y2, int value) {
        for (int ty = Math.min(y1, y2); ty <= Math.max(y1, y2); ty++) {
            for (int tx = Math.min(x1, x2); tx <= Math.max(x1, x2); tx++) {
                if (tx >= 0 && ty >= 0 && tx < cols && ty < rows) {
                    cells[ty * cols + tx] = (byte) value;
                }
            }
        }
    }

    /** removes the map object of a tile; the cell stays as it is */
    public void removeObject(int tx, int ty) {
        int index = tileIndexAt(tx, ty);
        if (index >= 0) {
            objects.removeElementAt(index);
        }
    }

    /** gives a tile back the cell it had in the map file */
    public void resetCell(int tx, int ty) {
        if (tx >= 0 && ty >= 0 && tx < cols && ty < rows) {
            cells[ty * cols + tx] = baseCells[ty * cols + tx];
        }
    }

    /** attaches a script to a tile; a tile holds one object */
    public void addObject(String path, int tx, int ty) {
        int index = tileIndexAt(tx, ty);
        if (index >= 0) {
            ((Tile) objects.elementAt(index)).script = path;
        } else {
            objects.addElement(new Tile(path, tx, ty));
        }
    }

    /** the index of the map object on a tile, or -1 */
    public int tileIndexAt(int tx, int ty) {
        for (int i = 0; i < objects.size(); i++) {
            Tile tile = (Tile) objects.elementAt(i);
            if (tile.x == tx && tile.y == ty) {
                return i;
            }
        }
        return -1;
    }

    public Tile tileAt(int index) {
        if (index < 0 || index >= objects.size()) {
            return null;
        }
        return (Tile) objects.elementAt(index);
    }

    /** the focus point: the screen point the camera centres on */
    public void setFocus(int x, int y) {
        focusX = x;
        focusY = y;
    }

    /** centres the view on a world point, kept inside the map */
    public void setCamera(int x, int y) {
        left = clamp(x - focusX, cols * tileWidth - viewW);
        top = clamp(y - focusY, rows * tileHeight - viewH);
        camX = left + focusX;
        camY = top + focusY;
        offsetX = -left;
        offsetY = -top;
    }

    private int clamp(int value, int max) {
        // A map smaller than the view is centred.
        if (max < 0) {
            return max / 2;
        }
        return value < 0 ? 0 : (value > max ? max : value);
    }

    public int getCameraX() {
        return camX;
    }

    public int getCameraY() {
        return camY;
    }

    /** true when the tiles do not cover the whole view */
    public boolean needsClear() {
        return tileImage == null || cols * tileWidth < viewW || rows * tileHeight < viewH;
    }

    public void draw(int shakeX, int shakeY, Graphics g) {
        offsetX = shakeX - left;
        offsetY = shakeY - top;
        if (tileImage != null && tiles != null) {
            int perRow = tileImage.getWidth() / tileWidth;
            int count = perRow * (tileImage.getHeight() / tileHeight);
            int c0 = Math.max(0, left / tileWidth);
            int r0 = Math.max(0, top / tileHeight);
            int c1 = Math.min(cols - 1, (left + viewW) / tileWidth);
            int r1 = Math.min(rows - 1, (top + viewH) / tileHeight);
            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    int t = tiles[r * cols + c] & 0xFF;
                    // Tiles the image does not hold are left undrawn.
                    if (t < count) {
                        g.drawRegion(tileImage, t % perRow * tileWidth, t / perRow * tileHeight, tileWidth, tileHeight, 0,
                                c * tileWidth + offsetX, r * tileHeight + offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // Sprites are drawn from a copy sorted by y: a Monster removes itself while painting.
        Actor[] list = new Actor[sprites.size()];
        sprites.copyInto(list);
        for (int i = 1; i < list.length; i++) {
            Actor a = list[i];
            int j = i - 1;
            while (j >= 0 && list[j].getY() > a.getY()) {
                list[j + 1] = list[j];
                j--;
            }
            list[j + 1] = a;
        }
        for (int i = 0; i < list.length; i++) {
            list[i].render(g);
        }
    }

    /** adds a sprite once; its depth is the handle removeSpriteByDepth takes */
    public void addSprite(Actor actor) {
        if (!sprites.contains(actor)) {
            actor.setDepth(++depthCounter);
            sprites.addElement(actor);
        }
    }

    /** kind = the actor type (getKind), charClass = its class (getCharClass), x/y = its tile */
    public Actor findSprite(int kind, int charClass, int x, int y) {
        for (int i = 0; i < sprites.size(); i++) {
            Actor a = (Actor) sprites.elementAt(i);
            if (a.getKind() == kind && a.getCharClass() == charClass && a.getX() / tileWidth == x && a.getY() / tileHeight == y) {
                return a;
            }
        }
        return null;
    }

    public Actor findSpriteById(int kind, int charClass) {
        for (int i = 0; i < sprites.size(); i++) {
            Actor a = (Actor) sprites.elementAt(i);
            if (a.getKind() == kind && a.getCharClass() == charClass) {
                return a;
            }
        }
        return null;
    }

    /** the sprite of class charClass (getCharClass) on a tile, e.g. 133 for a box */
    public Actor getSpriteAt(int tx, int ty, int charClass) {
        for (int i = 0; i < sprites.size(); i++) {
            Actor a = (Actor) sprites.elementAt(i);
            if (a.getCharClass() == charClass && a.getX() / tileWidth == tx && a.getY() / tileHeight == ty) {
                return a;
            }
        }
        return null;
    }

    /** walks an actor to a tile along a PathFinder path */
    public void moveSprite(Actor actor, int tx, int ty) {
        pathFinder.findPath(actor, tx, ty);
    }

    public void removeSpriteById(int kind, int charClass) {
        sprites.removeElement(findSpriteById(kind, charClass));
    }

    public void removeSpriteAt(int kind, int charClass, int x, int y) {
        sprites.removeElement(findSprite(kind, charClass, x, y));
    }

    /** removes the sprite of that depth */
    public void removeSpriteByDepth(int depth) {
        for (int i = 0; i < sprites.size(); i++) {
            if (((Actor) sprites.elementAt(i)).getDepth() == depth) {
                sprites.removeElementAt(i);
                return;
            }
        }
    }
}
