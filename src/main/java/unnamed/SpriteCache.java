package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Loads .anu animation packs, once per path, and shares them.
 *
 * .anu format (big-endian, java.io.DataInputStream):
 * <pre>
 * UTF imagePath            classpath path of the PNG, e.g. "/npc/hero.png"; "" = draw nothing
 * u8  animCount
 * animCount x {
 *   u8 frameCount
 *   frameCount x { s16 sx, sy, w, h      source rectangle in the image
 *                  s16 dx, dy            draw offset from the owner's position
 *                  u8  ticks }           updates the frame is shown; 0 = hold (no cycle end)
 * }
 * </pre>
 * After its ticks a frame moves to the next one; leaving the last frame wraps to frame 0 and
 * reports the end of a cycle (onFinished).
 *
 * Map actor packs (createSprite): hero /npc/hero.anu (kind 0), monster /npc/m{id}.anu (kind 1),
 * NPC /npc/{id}.anu (kind 2).
 */
public class SpriteCache {
    /** Loaded packs by path. */
    private Hashtable packs = new Hashtable();
    private ResourceLoader loader = new ResourceLoader();

    public SpriteCache() {
    }

    /** The pack at path, read on the first call; null when it cannot be read. */
    public SpriteData loadSprite(String path) {
        SpriteData data = (SpriteData) packs.get(path);
        if (data != null) {
            return data;
        }
        try {
            DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
            data = new SpriteData();
            String imagePath = in.readUTF();
            if (imagePath.length() > 0) {
                data.image = ImageLoader.getInstance().loadFrames(imagePath, 0, 1, loader)[0];
            }
            data.frames = new int[in.readUnsignedByte()][][];
            for (int a = 0; a < data.frames.length; a++) {
                data.frames[a] = new int[in.readUnsignedByte()][7];
                for (int f = 0; f < data.frames[a].length; f++) {
                    for (int i = 0; i < 6; i++) {
                        data.frames[a][f][i] = in.readShort();
                    }
                    data.frames[a][f][6] = in.readUnsignedByte();
                }
            }
            in.close();
            packs.put(path, data);
            return data;
        } catch (Exception e) {
            System.out.println("load sprite(" + path + ") error.");
            e.printStackTrace();
            return null;
        }
    }

    /** The map pack of the hero (kind 0), a monster (1) or an NPC (2). */
    public SpriteData createSprite(int kind, int id) {
        if (kind == 0) {
            return loadSprite("/npc/hero.anu");
        }
        return loadSprite(kind == 1 ? "/npc/m" + id + ".anu" : "/npc/" + id + ".anu");
    }
}
