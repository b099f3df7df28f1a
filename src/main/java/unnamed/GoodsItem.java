package unnamed;

/**
 * A piece of equipment (armdata.bin) with up to three bonus attribute cards.
 * Card types 1..4 add to power/dexterity/intellect/constitution; 5..10 give a percent chance to inflict a
 * status. The name gets a GameResources.EquipAdjectives prefix (a 10x10 table by the types of
 * the first two cards) and a colour by card count.
 */
public class GoodsItem extends Item {
    /** attack / defence / magic attack / magic defence bonus */
    public int attack, defense, magicAttack, magicDefense;
    /** number of cards */
    public byte cardCount;
    public byte[] attrTypes;
    public byte[] attrValues;
    /** name colour */
    public int color;
    /** the name from armdata.bin */
    private String baseName;

    private static final int[] COLORS = {0xFF000000, 0xFF00FF00, 0xFF0000FF, 0xFFFF00FF};

    public GoodsItem(byte id, byte cards) {
        DataLoader.loadArmInfo(id, this);
        // kind 1..6 is a weapon class, 7 armour
        equipSlot = (byte) (kind >= 7 ? 2 : 1);
        icon = ResourceLoader.loadImage("/goods/e" + kind + ".png");
        baseName = name;
        cardCount = cards;
        attrTypes = new byte[cards];
        attrValues = new byte[cards];
        for (int i = 0; i < cards; i++) {
            attrTypes[i] = (byte) Utils.randomRange(1, 10);
            attrValues[i] = (byte) (attrTypes[i] > 4 ? Utils.randomRange(5, 20) : Utils.randomRange(1, 5));
        }
        updateName();
    }

    /** rebuilds name and colour from the cards */
    public void updateName() {
        name = baseName;
        if (cardCount > 0) {
            int second = cardCount > 1 ? attrTypes[1] : attrTypes[0];
            name = GameResources.EquipAdjectives[(attrTypes[0] - 1) * 10 + second - 1] + baseName;
        }
        color = COLORS[Math.min(cardCount, COLORS.length - 1)];
    }
}
