/*
 * Renders each UI frame that paintOverlay receives. It dispatches on the frame's pageId to one
 * private drawer per page, then layers the shared money and gems footer, the optionMenu and any
 * confirmation or message box on top. Each drawer reads live game state through the canvas (pets,
 * itemData, progress, smsManager), the cursor fields of the FrameInfo, and this object's mode
 * fields, chiefly state, page, slot, count and smsType. The drawers only read those fields, except
 * drawPurchaseResult, which rewrites dialogText. showPage and openDialog push new frames and build
 * the optionMenu before those frames are painted. Painting pageId 54 also polls the SMS send
 * status, swaps frames and grants the purchased reward, so that page has side effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the menu pages, shop lists and dialogs for the UI layer. The frame's pageId picks what is
 * drawn. The public fields hold the cursor, paging and mode state that the draw methods read each
 * frame.
 */
public class PageRenderer implements SpriteRenderer {

    /**
     * Shared game screen. Every drawer reaches the party, items, quests, font, SMS manager and
     * screen size through it, so this renderer holds no game data of its own.
     */
    private GameScreen canvas;
    public int pageOffset;
    /**
     * Purchase entry id. drawPurchaseResult takes its title and count line from it, and the pageId
     * 54 status page grants the reward keyed by it, reading it back through canvas.pageRenderer.
     */
    public int smsType;
    /**
     * Page number for paged lists. drawOptionsPage shows help lines from page * 10 onward, and
     * drawPartyRows shows members from page * 4 onward, so its meaning depends on which page is
     * open.
     */
    public int page;
    public int focusIndex;
    /**
     * Counter with several readers: the highlighted row of the mode 3 member picker, the two-digit
     * quantity in drawItemDialog, and the multiplier for the quantity text of dialogs 103 to 105.
     */
    public int count;
    /**
     * Highlighted card row, 0 to 3, within the current drawPartyRows page when that method is not
     * in isSelect mode. It is relative to the page, not an index into members.
     */
    public int slot;
    /**
     * Index into itemData.goods for the pageId 28 quantity dialog. It must point at a non-null
     * entry while that dialog is open, because drawItemDialog reads the name without a check.
     */
    public int selection;
    public int rowScroll;
    /**
     * Mode of the current page, and each drawer gives its values its own meaning. For example, 3
     * opens the member picker on pageId 6, 4 shows the equipment slot bar, and 5 turns the bag
     * pages into target or compare views.
     */
    public int state;
    /**
     * Text for the message pages and for dialogs 106 to 108. It starts as an empty string rather
     * than null, so the length() calls in drawMessagePage and drawConfirmDialog work before
     * anything sets it.
     */
    public String dialogText = "";
    public int originX;
    public int originY;

    public boolean overlayVisible;
    /**
     * Current pop-up option list. openDialog replaces it, and paintOverlay paints it on every page
     * whenever it is non-null. The mode 5 equipment compare reads the chosen member index from its
     * values. This class never sets it back to null.
     */
    public OptionList optionMenu;

    public PageRenderer(GameScreen canvas) {
        this.canvas = canvas;
        // Centres a 170 x 214 frame on the screen. On a 240 x 320 screen, originX is 35 and
        // originY is 53. spawn gives every new frame this origin.
        this.originX = (canvas.screenWidth - 170) / 2;
        this.originY = (canvas.screenHeight - 214) / 2;
        // Constructing a renderer also writes the canvas's saveSlotCount, so creating a second one
        // sets it to 11 again.
        canvas.saveSlotCount = 11;
    }

    /**
     * Returns the paging fields to their first values, then clears the list cursor through
     * resetSelection. Unlike resetSelection alone, it also forgets page, smsType and focusIndex.
     */
    public void reset() {
        pageOffset = 0;
        smsType = 0;
        page = 0;
        focusIndex = 0;
        resetSelection();
    }

    /**
     * Clears only scroll and cursor row. page, smsType and focusIndex are kept, so a list can
     * be re-entered on the same page.
     */
    public void resetSelection() {
        selection = 0;
        rowScroll = 0;
        count = 0;
    }

    /**
     * Member overview page (pageId 6). h.frameIndex picks the member in pets.members. h.column
     * is the equipment slot cursor in mode 4.
     */
    private void drawHeroPanel(FrameInfo h, Graphics g) {
        if (this.canvas.pets.members[h.frameIndex] != null && h.frameIndex < this.canvas.pets.members.length) {
            // The sprite is positioned relative to the frame on every call, so it follows the
            // frame if posX or posY change between paints.
            this.canvas.pets.members[h.frameIndex].sprite.setPosition(h.posX + 130, h.posY + 89);
            this.canvas.pets.members[h.frameIndex].sprite.draw(g);
            // Levels below 10 get a leading zero, so level 7 shows as 07 and the field stays two
            // digits wide.
            UiDraw.drawImageText(g, GameResources.numberImages[3], (this.canvas.pets.members[h.frameIndex].level < 10 ? "0" : "") + this.canvas.pets.members[h.frameIndex].level, h.posX + 70, h.posY + 33, 7, 0);
            // aptitude - 8 indexes both AptitudeNames and TextColors. aptitude must be at
            // least 8 and stay inside both arrays.
            this.canvas.font.drawStringBuffered(GameResources.AptitudeNames[this.canvas.pets.members[h.frameIndex].aptitude - 8], h.posX + 70, h.posY + 48, GameResources.TextColors[this.canvas.pets.members[h.frameIndex].aptitude - 8], g);
            // hp, mp and the combat stats are stored ten times larger than shown. Dividing by 10
            // truncates, so hp 995 of maxHp 1200 shows as 99/120.
            UiDraw.drawImageText(g, GameResources.numberImages[3], this.canvas.pets.members[h.frameIndex].hp / 10 + "/" + this.canvas.pets.members[h.frameIndex].maxHp / 10, h.posX + 40, h.posY + 63, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], this.canvas.pets.members[h.frameIndex].mp / 10 + "/" + this.canvas.pets.members[h.frameIndex].maxMp / 10, h.posX + 40, h.posY + 81, 7, 0);
            this.canvas.font.drawStringBuffered("状态", h.posX + 110, h.posY + 92, GameResources.TextColors[this.canvas.pets.members[h.frameIndex].aptitude - 8], g);
            // Members in slots 0 to 2 get sideLabels[0] in one colour, and slots 3 and up get
            // sideLabels[1] in another. The same split is used in the mode 3 picker below.
            this.canvas.font.drawString(GameResources.sideLabels[h.frameIndex < 3 ? 0 : 1], h.posX + 140, h.posY + 92, h.frameIndex < 3 ? -704976 : -1, g);
            UiDraw.drawImageText(g, GameResources.numberImages[3], this.canvas.pets.members[h.frameIndex].expGained + "/" + this.canvas.pets.members[h.frameIndex].expNeeded, h.posX + 70, h.posY + 181, 7, 0);
            // Attack and magic attack show base plus equipment bonus as one number, with the sum
            // divided by 10. Defense and magic defense below show only the base value divided by
            // 10.
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + (this.canvas.pets.members[h.frameIndex].attack + this.canvas.pets.members[h.frameIndex].equipAttack) / 10, h.posX + 70, h.posY + 136, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + (this.canvas.pets.members[h.frameIndex].magicAttack + this.canvas.pets.members[h.frameIndex].equipMagicAttack) / 10, h.posX + 70, h.posY + 151, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[h.frameIndex].critRate / 10 + "%", h.posX + 70, h.posY + 166, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[h.frameIndex].defense / 10, h.posX + 140, h.posY + 136, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[h.frameIndex].magicDefense / 10, h.posX + 140, h.posY + 151, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].dodgeRate / 10 + "%", h.posX + 140, h.posY + 166, 7, 0);
            // Mode 5 hides the equipment rows entirely. In mode 4 a selection bar marks the slot
            // whose index equals h.column.
            if (this.state != 5) {
                for (int i = 0; i < this.canvas.pets.members[h.frameIndex].equipped.length; i++) {
                    if (this.state == 4 && h.column == i) {
                        UiDraw.drawSelectionBar(h.posX + 109, h.posY + 23 + i * 85, 80, g, true);
                    }
                    // Each equipped slot shows its item name, or the matching NoEquipTexts entry
                    // when empty, so NoEquipTexts needs one entry per element of equipped.
                    if (this.canvas.pets.members[h.frameIndex].equipped[i] != null) {
                        this.canvas.font.drawStringBuffered(this.canvas.pets.members[h.frameIndex].equipped[i].name, h.posX + 70, h.posY + 108 + i * 15, -12325012, g);
                    } else {
                        this.canvas.font.drawStringBuffered(GameResources.NoEquipTexts[i], h.posX + 70, h.posY + 107 + i * 15, -1, g);
                    }
                }
            }
            // This tests the length of the members array, not count, so the arrows show
            // whenever the array has room for more than one member.
            if (this.canvas.pets.members.length > 1) {
                g.drawImage(GameResources.upArrowImage, h.posX + 160, h.posY + 15, 0);
                g.drawImage(GameResources.downArrowImage, h.posX + 160, h.posY + 80, 0);
            }
            // Centres names of up to four characters by shifting right 6 px, half of a 12 px
            // glyph, for each missing character. A two-character name starts at x + 43 + 2 * 6 = x
            // + 55.
            this.canvas.font.drawStringBuffered(this.canvas.pets.members[h.frameIndex].name, h.posX + 43 + (4 - this.canvas.pets.members[h.frameIndex].name.length()) * 6, h.posY + 14 + (h.frameIndex < this.canvas.pets.members.length ? 0 : 28), -1062589, g);
        }
        // The mode 3 member picker is drawn outside the null check above, so it still shows when
        // the focused member is null. count picks the highlighted 15 px row.
        if (this.state == 3) {
            System.out.println("x====== " + (h.posX + 32) + "====y=====" + (h.posY + 27));
            UiDraw.drawPanel(h.posX + 32, h.posY + 25, 85, 100, g, GameResources.outShowImages);
            // Names are drawn at y + 30 + i * 15, so the bar at y + 27 + count * 15 sits 3 px
            // above and behind the name whose index equals count.
            UiDraw.drawSelectionBar(h.posX + 34, h.posY + 27 + this.count * 15, 80, g, true);
            // Null entries in members leave blank rows instead of moving later names up, so row
            // positions always match array indexes.
            for (int i = 0; i < this.canvas.pets.members.length; i++) {
                System.out.println("x==x==x== " + (h.posX + 32) + "====y=====" + (h.posY + 27 + (h.frameIndex < this.canvas.pets.members.length ? 0 : 28)) + "=======" + this.canvas.pets.members[i]);
                if (this.canvas.pets.members[i] != null) {
                    System.out.println("====================" + this.canvas.pets.members[i].name);
                    this.canvas.font.drawStringBuffered(this.canvas.pets.members[i].name, h.posX + 36, h.posY + 30 + i * 15, 0xFF000000, g);
                    this.canvas.font.drawString(GameResources.sideLabels[i < 3 ? 0 : 1], h.posX + 86, h.posY + 30 + i * 15, i < 3 ? -2880243 : -131073, g);
                }
            }
        }
    }

    /**
     * Member detail page (pageId 3). camp - 1 indexes uiWordImages, so camp starts at 1.
     */
    private void drawHeroDetail(FrameInfo h, Graphics g) {
        if (this.canvas.pets.members[h.frameIndex] != null) {
            g.drawImage(GameResources.uiWordImages[this.canvas.pets.members[h.frameIndex].camp - 1], h.posX + 52, h.posY + 89, 20);
            this.canvas.font.drawStringBuffered(GameResources.AptitudeNames[this.canvas.pets.members[h.frameIndex].aptitude - 8], h.posX + 52, h.posY + 105, GameResources.TextColors[this.canvas.pets.members[h.frameIndex].aptitude - 8], g);
            // Base attributes are drawn as stored. A positive bonus is appended 25 px to the right
            // as +N in numberImages[1], and a zero or negative bonus is not shown.
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].power, h.posX + 52, h.posY + 120, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].powerBonus > 0) {
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].powerBonus, h.posX + 77, h.posY + 120, 7, 0);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].dexterity, h.posX + 52, h.posY + 135, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].dexterityBonus > 0) {
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].dexterityBonus, h.posX + 77, h.posY + 135, 7, 0);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].constitution, h.posX + 52, h.posY + 150, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].constitutionBonus > 0) {
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].constitutionBonus, h.posX + 77, h.posY + 150, 7, 0);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].intellect, h.posX + 52, h.posY + 165, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].intellectBonus > 0) {
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].intellectBonus, h.posX + 77, h.posY + 165, 7, 0);
            }
            // WeaponTypeNames serves as a label table here. Entry 8 is drawn as a fixed label, and
            // entry weaponType - 1 is joined with entry 7, so weaponType starts at 1.
            this.canvas.font.drawStringBuffered(GameResources.WeaponTypeNames[8], h.posX + 25, h.posY + 180, -16776961, g);
            this.canvas.font.drawStringBuffered(GameResources.WeaponTypeNames[this.canvas.pets.members[h.frameIndex].weaponType - 1] + GameResources.WeaponTypeNames[7], h.posX + 62, h.posY + 180, -16777216, g);
            UiDraw.drawImageText(g, GameResources.numberImages[0], (this.canvas.pets.members[h.frameIndex].level < 10 ? "0" : "") + this.canvas.pets.members[h.frameIndex].level, h.posX + 140, h.posY + 24, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[0], this.canvas.pets.members[h.frameIndex].expGained + "/" + this.canvas.pets.members[h.frameIndex].expNeeded, h.posX + 117, h.posY + 55, 7, 0);
            // The hp text moves right 3 px for each character it is shorter than four, and left
            // when it is longer. '99/120' has 6 characters, so x = 140 + (4 - 6) * 3 = 134.
            UiDraw.drawImageText(g, GameResources.numberImages[0], this.canvas.pets.members[h.frameIndex].hp / 10 + "/" + this.canvas.pets.members[h.frameIndex].maxHp / 10, h.posX + 140 + (4 - (this.canvas.pets.members[h.frameIndex].hp / 10 + "/" + this.canvas.pets.members[h.frameIndex].maxHp / 10).length()) * 3, h.posY + 71, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[0], this.canvas.pets.members[h.frameIndex].mp / 10 + "/" + this.canvas.pets.members[h.frameIndex].maxMp / 10, h.posX + 140 + (4 - (this.canvas.pets.members[h.frameIndex].mp / 10 + "/" + this.canvas.pets.members[h.frameIndex].maxMp / 10).length()) * 3, h.posY + 86, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].attack / 10, h.posX + 140, h.posY + 102, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].equipAttack > 0) {
                // The equipment bonus is printed as stored, while the base value beside it is
                // divided by 10.
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].equipAttack, h.posX + 165, h.posY + 102, 7, 0);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].defense / 10, h.posX + 140, h.posY + 116, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].equipDefense > 0) {
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].equipDefense, h.posX + 165, h.posY + 116, 7, 0);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].magicAttack / 10, h.posX + 140, h.posY + 132, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].equipMagicAttack > 0) {
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].equipMagicAttack, h.posX + 165, h.posY + 132, 7, 0);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].magicDefense / 10, h.posX + 140, h.posY + 148, 7, 0);
            if (this.canvas.pets.members[h.frameIndex].equipMagicDefense > 0) {
                UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[h.frameIndex].equipMagicDefense, h.posX + 165, h.posY + 148, 7, 0);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].critRate / 10 + "%", h.posX + 140, h.posY + 164, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + this.canvas.pets.members[h.frameIndex].dodgeRate / 10 + "%", h.posX + 140, h.posY + 182, 7, 0);
            // These arrows test pets.count, not the array length. The two arrows move in opposite
            // phase: one adds t % 2 and the other 1 - t % 2, where t is milliseconds / 200, so
            // each moves 1 px every 200 ms.
            if (this.canvas.pets.count > 1) {
                g.drawImage(GameResources.updownImages[0], h.posX + 75, h.posY + 30 + (int) (System.currentTimeMillis() / 200 % 2), 20);
                g.drawImage(GameResources.updownImages[1], h.posX + 75, h.posY + 70 + (int) (1 - System.currentTimeMillis() / 200 % 2), 20);
            }
        }
    }

    /**
     * Equipment bag (pageId 11). Icons sit in a 4-column grid of 16 px cells. fi.column is the linear
     * cursor index and fi.frameIndex the cursor row.
     */
    private void drawItemPage(FrameInfo fi, Graphics g) {
        int cols = 4;
        // The row count is equipmentCount / 4 rounded up. 9 items give 3 rows.
        int rowCount = this.canvas.itemData.equipmentCount / 4;
        if (this.canvas.itemData.equipmentCount % 4 != 0) {
            rowCount++;
        }
        for (int r = 0; r < rowCount; r++) {
            for (int col = 0; col < cols; col++) {
                // The grid reads every cell up to rowCount*4 - 1. The equipments array must reach that
                // far; null cells are skipped.
                if (this.canvas.itemData.equipments[col + r * 4] != null) {
                    g.drawImage(this.canvas.itemData.equipments[col + r * 4].icon, 39 + 16 * col + fi.posX, 22 + fi.posY + r * 16, 20);
                }
            }
        }
        g.setColor(255, 0, 20);
        // The cursor column is the linear index minus 4 per row. column 6 on row 1 puts it in
        // column 2. Up to index 3 the index is the column.
        if (fi.column > 3) {
            g.drawRect(fi.posX + 39 + (fi.column - 4 * fi.frameIndex) * 16, fi.posY + 20 + fi.frameIndex * 16, 16, 16);
        } else {
            g.drawRect(fi.posX + 39 + fi.column * 16, fi.posY + 20 + fi.frameIndex * 16, 16, 16);
        }
        // Outside mode 5 the right side lists the selected item's own stats. Mode 5 replaces that
        // with a comparison against what the chosen member already wears.
        if (this.state != 5) {
            // Details read equipments[fi.column] directly. With any equipment present, the cursor must
            // rest on a non-null entry.
            if (this.canvas.itemData.equipmentCount > 0) {
                // equipSlot 1 items list attack and magicAttack; all others list defense and magicDefense.
                if (this.canvas.itemData.equipments[fi.column].equipSlot == 1) {
                    g.drawImage(GameResources.uiWordImages[3], fi.posX + 115, fi.posY + 35, 20);
                    g.drawImage(GameResources.uiWordImages[5], fi.posX + 115, fi.posY + 50, 20);
                    UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.equipments[fi.column].attack, fi.posX + 151, fi.posY + 38, 7, 0);
                    UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.equipments[fi.column].magicAttack, fi.posX + 151, fi.posY + 53, 7, 0);
                } else {
                    g.drawImage(GameResources.uiWordImages[4], fi.posX + 115, fi.posY + 35, 20);
                    g.drawImage(GameResources.uiWordImages[6], fi.posX + 115, fi.posY + 50, 20);
                    UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.equipments[fi.column].defense, fi.posX + 151, fi.posY + 38, 7, 0);
                    UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.equipments[fi.column].magicDefense, fi.posX + 151, fi.posY + 53, 7, 0);
                }
                // The count row is drawn first at y + 23, above the two stat rows at y + 35 and y
                // + 50, so card rows start below them at y + 65.
                this.canvas.font.drawStringBuffered(GameResources.InfoLabels[0], fi.posX + 115, fi.posY + 23, -16717313, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.equipments[fi.column].count, fi.posX + 151, fi.posY + 23, 7, 0);
                // Each card adds a row 14 px lower, using the icon uiWordImages[attrType + 6].
                // Types above 4 print as a bare percentage (type 5, value 8 shows 8%), and types
                // up to 4 print with a plus sign (+8).
                for (int k = 0; k < this.canvas.itemData.equipments[fi.column].cardCount; k++) {
                    g.drawImage(GameResources.uiWordImages[this.canvas.itemData.equipments[fi.column].attrTypes[k] + 6], fi.posX + 115, fi.posY + 65 + k * 14, 20);
                    UiDraw.drawImageText(g, GameResources.numberImages[3], (this.canvas.itemData.equipments[fi.column].attrTypes[k] > 4 ? "" : "+") + this.canvas.itemData.equipments[fi.column].attrValues[k] + (this.canvas.itemData.equipments[fi.column].attrTypes[k] > 4 ? "%" : ""), fi.posX + 150, fi.posY + 65 + k * 14, 7, 0);
                }
                // The bracketed name is centred in a 135 px strip. A 3-character name gives (135 -
                // 36 - 24) / 2 = 37, so the opening bracket is at x + 72, the name at x + 84, and
                // the closing bracket right after its last 12 px glyph.
                this.canvas.font.drawCharBuffered('【', fi.posX + 35 + (135 - this.canvas.itemData.equipments[fi.column].name.length() * 12 - 24) / 2, fi.posY + 130, -1062589, g);
                UiDraw.drawText(this.canvas.itemData.equipments[fi.column].name, fi.posX + 47 + (135 - this.canvas.itemData.equipments[fi.column].name.length() * 12 - 24) / 2, fi.posY + 130, 120, 120, 12, -12325012, 0, g);
                this.canvas.font.drawCharBuffered('】', fi.posX + 47 + (135 - this.canvas.itemData.equipments[fi.column].name.length() * 12 - 24) / 2 + this.canvas.itemData.equipments[fi.column].name.length() * 12, fi.posY + 130, -1062589, g);
                // The description wraps inside a 120 px wide box below the name, in a different
                // colour from it.
                UiDraw.drawText(this.canvas.itemData.equipments[fi.column].description, fi.posX + 45, fi.posY + 156, 120, 120, 12, -1, 0, g);
            }
        } else {
            // Mode 5 compares the selected item with what the member chosen in optionMenu wears in slot
            // quality - 1. optionMenu must be set and quality must be at least 1 here.
            drawEquipCompare(fi, this.canvas.pets.members[this.optionMenu.values[this.optionMenu.selectedIndex]].equipped[this.canvas.itemData.equipments[fi.column].equipSlot - 1], this.canvas.itemData.equipments[fi.column], g);
            // In compare mode the name and description move to fixed positions and share one
            // colour, because the comparison uses the space where the details were.
            UiDraw.drawText(this.canvas.itemData.equipments[fi.column].name, fi.posX + 42, fi.posY + 130, 120, 120, 12, -5885, 0, g);
            UiDraw.drawText(this.canvas.itemData.equipments[fi.column].description, fi.posX + 45, fi.posY + 144, 120, 120, 12, -5885, 0, g);
        }
    }

    /**
     * Item bag (pageId 4), 4 icons per 16 px row. A multiple of 4 fills whole rows. 1 to 3 items
     * make one row. Otherwise the full rows come first and the remainder goes on the next row: 10
     * items give 2 full rows, then 2 icons at y+32.
     */
    private void drawBagPage(FrameInfo fi, Graphics g) {
        if (this.canvas.itemData.goodsCount % 4 == 0) {
            for (int i = 0; i < this.canvas.itemData.goodsCount / 4; i++) {
                // Full rows read goods[i * 4 + l] without a null check, so the first goodsCount
                // entries of goods must all be non-null.
                for (int l = 0; l <= 3; l++) {
                    g.drawImage(this.canvas.itemData.goods[i * 4 + l].icon, 40 + 16 * l + fi.posX, 22 + fi.posY + i * 16, 0);
                }
            }
        } else if (this.canvas.itemData.goodsCount < 5) {
            for (int i = 0; i < this.canvas.itemData.goodsCount; i++) {
                g.drawImage(this.canvas.itemData.goods[i].icon, 40 + 16 * i + fi.posX, 22 + fi.posY, 0);
            }
        } else {
            for (int i = 0; i < this.canvas.itemData.goodsCount / 4; i++) {
                for (int l = 0; l <= 3; l++) {
                    g.drawImage(this.canvas.itemData.goods[i * 4 + l].icon, 40 + 16 * l + fi.posX, 22 + fi.posY + i * 16, 0);
                }
            }
            for (int i = 0; i < this.canvas.itemData.goodsCount % 4; i++) {
                // goodsCount / 4 * 4 rounds down to the first index of the partial row, for
                // example 8 for 10 items. The remainder loop then draws indices 8 and 9 on the row
                // after the full ones.
                g.drawImage(this.canvas.itemData.goods[i + this.canvas.itemData.goodsCount / 4 * 4].icon, 40 + 16 * i + fi.posX, 22 + fi.posY + this.canvas.itemData.goodsCount / 4 * 16, 0);
            }
        }
        g.setColor(255, 0, 20);
        if (fi.column > 3) {
            // Same cursor arithmetic as drawItemPage, one pixel lower at y + 21, because the bag
            // icons start at y + 22 rather than one pixel above.
            g.drawRect(fi.posX + 39 + (fi.column - 4 * fi.frameIndex) * 16, fi.posY + 21 + fi.frameIndex * 16, 16, 16);
        } else {
            g.drawRect(fi.posX + 39 + fi.column * 16, fi.posY + 21 + fi.frameIndex * 16, 16, 16);
        }
        // Mode 5 covers the right half with party cards so a target can be picked. A targetMode of
        // 1 on the selected item makes drawPartyRows highlight the first three cards together
        // instead of the slot alone.
        if (this.state == 5) {
            UiDraw.drawPanel(fi.posX + 103, fi.posY, 85, 205, g, GameResources.outShowImages);
            drawPartyRows(fi, g, this.canvas.itemData.goods[fi.column].targetMode == 1);
        } else if (this.canvas.itemData.goods[fi.column] != null && this.canvas.itemData.goods[fi.column].stackCount > 0) {
            UiDraw.drawText("数量", fi.posX + 115, fi.posY + 26, 50, 24, 12, -5885, 0, g);
            UiDraw.drawImageText(g, GameResources.numberImages[0], "*" + this.canvas.itemData.goods[fi.column].stackCount, fi.posX + 144, fi.posY + 26, 7, 0);
            // Same 135 px centring as the equipment bag, starting at x + 38, with the name 12 px
            // after the opening bracket.
            this.canvas.font.drawCharBuffered('【', fi.posX + 38 + (135 - this.canvas.itemData.goods[fi.column].name.length() * 12 - 24) / 2, fi.posY + 130, -1062589, g);
            UiDraw.drawText(this.canvas.itemData.goods[fi.column].name, fi.posX + 38 + (135 - this.canvas.itemData.goods[fi.column].name.length() * 12 - 24) / 2 + 12, fi.posY + 130, 120, 120, 12, -704976, 0, g);
            this.canvas.font.drawCharBuffered('】', fi.posX + 38 + (135 - this.canvas.itemData.goods[fi.column].name.length() * 12 - 24) / 2 + 12 + this.canvas.itemData.goods[fi.column].name.length() * 12, fi.posY + 130, -1062589, g);
            UiDraw.drawText(this.canvas.itemData.goods[fi.column].description, fi.posX + 42, fi.posY + 155, 120, 120, 12, -1, 0, g);
        }
    }

    /**
     * Effect page for one member. Here f.column picks the member and f.frameIndex picks the effect,
     * the reverse of the hero pages.
     */
    private void drawSkillPage(FrameInfo f, Graphics g) {
        // Nothing is drawn for a null member. The name is centred in 68 px, so a three-character
        // name starts at x + 70 + (68 - 36) / 2 = x + 86.
        if (this.canvas.pets.members[f.column] != null) {
            this.canvas.font.drawStringBuffered(this.canvas.pets.members[f.column].name, f.posX + 70 + (68 - this.canvas.pets.members[f.column].name.length() * 12) / 2, f.posY + 13, this.state == 1 ? -2451 : -2451, g);
            if (this.canvas.pets.members.length > 1) {
                g.drawImage(GameResources.leftArrowImage, f.posX + 52, f.posY + 11, 0);
                g.drawImage(GameResources.rightArrowImage, f.posX + 146, f.posY + 11, 0);
            }
            // Mode 2 swaps the effect list for party cards. An effectKind of 5 on the effect under
            // the cursor makes drawPartyRows highlight the first three cards, otherwise only slot.
            if (this.state == 2) {
                drawPartyRows(f, g, this.canvas.pets.members[f.column].skills[f.frameIndex].effectKind == 5);
            } else {
                // With currMode 1, the row under the cursor is drawn in the highlight colour only
                // while state is 1.
                drawSkillList(f, g, this.canvas.pets.members[f.column], f.frameIndex, 1);
            }
        }
    }

    /**
     * Quest page (pageId 5). Mode 0 shows the current quest. Mode 1 lists others[0..2], with
     * frameIndex as the cursor. A null quest is drawn as "？？？".
     */
    private void drawQuestPage(FrameInfo fi, Graphics g) {
        System.out.println("dialog.hSelectIndex --------------::::" + fi.frameIndex);
        if (this.state == 0) {
            // In mode 0 the description box shows the current quest. Status 2 selects
            // StoryStatusTexts[2], and any other status selects StoryStatusTexts[3].
            UiDraw.drawText(this.canvas.progress.current == null ? "？？？" : this.canvas.progress.current.description, fi.posX + 45, fi.posY + 146, 110, 180, 12, -5885, 0, g);
            if (this.canvas.progress.current != null) {
                if (this.canvas.progress.current.status == 2) {
                    this.canvas.font.drawStringBuffered(GameResources.StoryStatusTexts[2], fi.posX + 132, fi.posY + 180, -1, g);
                } else {
                    this.canvas.font.drawStringBuffered(GameResources.StoryStatusTexts[3], fi.posX + 132, fi.posY + 180, -1, g);
                }
            }
        }
        if (this.state == 1) {
            // The bar is drawn before the range check, so it follows frameIndex anywhere. Only
            // indexes 0 to 2 draw a description and status.
            UiDraw.drawSelectionBar(fi.posX + 65, fi.posY + 70 + fi.frameIndex * 15, 80, g, true);
            if (fi.frameIndex < 3) {
                if (this.canvas.progress.others[fi.frameIndex] == null) {
                    UiDraw.drawText("？？？", fi.posX + 45, fi.posY + 146, 120, 180, 12, -5885, 0, g);
                } else {
                    UiDraw.drawText(this.canvas.progress.others[fi.frameIndex].description, fi.posX + 45, fi.posY + 146, 120, 180, 12, -5885, 0, g);
                    if (this.canvas.progress.others[fi.frameIndex].status == 2) {
                        this.canvas.font.drawStringBuffered(GameResources.StoryStatusTexts[2], fi.posX + 132, fi.posY + 180, -1, g);
                    } else {
                        this.canvas.font.drawStringBuffered(GameResources.StoryStatusTexts[3], fi.posX + 132, fi.posY + 180, -1, g);
                    }
                }
            }
        }
        // The current title is centred in 120 px at 12 px per glyph. A five-character title starts
        // at x + 50 + (120 - 60) / 2 = x + 80.
        this.canvas.font.drawStringBuffered(this.canvas.progress.current != null ? this.canvas.progress.current.title : "？？？", fi.posX + 50 + (120 - (this.canvas.progress.current != null ? this.canvas.progress.current.title : "？？？").length() * 12) / 2, fi.posY + 30, -16777216, g);
        // progress.others must hold at least three entries, because all three rows are always
        // read.
        for (int j = 0; j < 3; j++) {
            // List titles are centred on six glyphs, moving 6 px right for each missing glyph, so
            // the three-glyph placeholder starts at x + 80.
            this.canvas.font.drawStringBuffered(this.canvas.progress.others[j] == null ? "？？？" : this.canvas.progress.others[j].title, fi.posX + 62 + (6 - (this.canvas.progress.others[j] == null ? "？？？" : this.canvas.progress.others[j].title).length()) * 6, fi.posY + 75 + j * 15, -16777216, g);
        }
    }

    /**
     * Codex page (pageId 7). There are three tabs of 11 entries; entry index = row + tab * 11. sprites
     * must hold at least (column + 1) * 11 entries.
     */
    private void drawTabbedList(FrameInfo fi, Graphics g) {
        int i;
        // Tab digits 1 to 3 sit 10 px apart. Outside mode 0, the tab equal to column gets a line
        // under its digit.
        for (i = 0; i < 3; i++) {
            if (this.state != 0 && fi.column == i) {
                g.setColor(-65536);
                g.drawLine(fi.posX + 53 + i * 10, fi.posY + 29, fi.posX + 62 + i * 10, fi.posY + 29);
            }
            UiDraw.drawImageText(g, GameResources.numberImages[1], "" + (i + 1), fi.posX + 55 + i * 10, fi.posY + 18, 7, 0);
        }
        // The left and right arrows move in opposite phase, 1 px every 200 ms.
        g.drawImage(GameResources.updownImages[2], fi.posX + 33 + (int) (System.currentTimeMillis() / 200 % 2), fi.posY + 17, 20);
        g.drawImage(GameResources.updownImages[3], fi.posX + 95 + (int) (1 - System.currentTimeMillis() / 200 % 2), fi.posY + 17, 20);
        // There are eleven rows, 14 px apart. An unknown entry prints InfoLabels[5] instead of a
        // name, and outside mode 0 the row at frameIndex has a bar.
        for (i = 0; i < 11; i++) {
            if (this.state != 0 && fi.frameIndex == i) {
                UiDraw.drawSelectionBar(fi.posX + 48, fi.posY + 32 + i * 14, 44, g, true);
            }
            if (this.canvas.pets.codex[i + fi.column * 11] != null) {
                this.canvas.font.drawStringBuffered(this.canvas.pets.codex[i + fi.column * 11].name, fi.posX + 53, fi.posY + 34 + i * 14, 0xFF000000, g);
            } else {
                this.canvas.font.drawStringBuffered(GameResources.InfoLabels[5], fi.posX + 53, fi.posY + 34 + i * 14, 0xFF000000, g);
            }
        }
        // The preview sprite and description show the entry under the cursor, at index frameIndex
        // + column * 11. Tab 2, row 4 is codex[26].
        if (this.canvas.pets.codex[fi.frameIndex + fi.column * 11] != null) {
            this.canvas.pets.codex[fi.frameIndex + fi.column * 11].sprite.setPosition(fi.posX + 130, fi.posY + 100);
            this.canvas.pets.codex[fi.frameIndex + fi.column * 11].sprite.draw(g);
            UiDraw.drawText(this.canvas.pets.codex[fi.frameIndex + fi.column * 11].description, fi.posX + 105, fi.posY + 115, 60, 140, 12, -65536, 0, g);
        }
        if (this.state == 2) {
            System.out.println("图鉴界面=======index=== :" + (fi.frameIndex + fi.column * 11));
        }
    }

    /**
     * Options page (pageId 15). frameIndex 0 shows three save-slot panels, 1 shows help text in
     * pages of 10 lines, and any other value shows SaveHintTexts[frameIndex].
     */
    private void drawOptionsPage(FrameInfo fi, Graphics g) {
        // Outside mode 0 the arrows mark the row given by frameIndex. Rows 2 and 3 use fixed
        // positions, and any other row puts its pair at y + 50 + frameIndex * 25.
        if (this.state != 0) {
            if (fi.frameIndex == 2) {
                g.drawImage(GameResources.updownImages[2], fi.posX + 95 + (1 - (int) (System.currentTimeMillis() / 200 % 2)), fi.posY + 125, 20);
            } else if (fi.frameIndex == 3) {
                g.drawImage(GameResources.updownImages[3], fi.posX + 30 + (int) (System.currentTimeMillis() / 200 % 2), fi.posY + 149, 20);
                g.drawImage(GameResources.updownImages[2], fi.posX + 97 + (1 - (int) (System.currentTimeMillis() / 200 % 2)), fi.posY + 149, 20);
            } else {
                g.drawImage(GameResources.updownImages[3], fi.posX + 40 + (int) (System.currentTimeMillis() / 200 % 2), fi.posY + 50 + fi.frameIndex * 25, 20);
                g.drawImage(GameResources.updownImages[2], fi.posX + 90 + (1 - (int) (System.currentTimeMillis() / 200 % 2)), fi.posY + 50 + fi.frameIndex * 25, 20);
            }
        }
        // The sound setting selects uiWordImages 17 or 18 from canvas.soundOn. It is drawn on
        // every sub-page, whatever frameIndex is.
        g.drawImage(GameResources.uiWordImages[this.canvas.soundOn ? 17 : 18], fi.posX + 77, fi.posY + 126, 20);
        if (fi.frameIndex == 0) {
            for (int i = 0; i < 3; i++) {
                UiDraw.drawPanel(fi.posX + 106, fi.posY + 12 + i * 60, 60, 60, g, GameResources.outShowImages);
                // The slot pointer only shows in mode 3, next to slot fi.column.
                if (fi.column == i && this.state == 3) {
                    g.drawImage(GameResources.updownImages[3], fi.posX + 99 + (int) (System.currentTimeMillis() / 200 % 2), fi.posY + 50 + i * 60, 20);
                }
                // Each name comes from canvas.saveSlotNames, which therefore needs at least three
                // entries, and wraps inside a 58 x 50 box in its panel.
                UiDraw.drawText(this.canvas.saveSlotNames[i], fi.posX + 110, fi.posY + 15 + i * 60, 58, 50, 12, 0xFF000000, 0, g);
            }
        } else if (fi.frameIndex == 1) {
            for (int i = 0; i < 10; i++) {
                // Lines past the end of ControlHelpTexts are skipped, so the last page can be
                // short. With 23 lines, page 2 shows only 3.
                if (i + this.page * 10 < GameResources.ControlHelpTexts.length) {
                    this.canvas.font.drawStringBuffered(GameResources.ControlHelpTexts[i + this.page * 10], fi.posX + 110, fi.posY + 13 + i * 14, -5882, g);
                }
            }
            g.drawImage(GameResources.updownImages[2], fi.posX + 101 + (int) (System.currentTimeMillis() / 200 % 2), fi.posY + 93, 20);
            g.drawImage(GameResources.updownImages[3], fi.posX + 168 + (1 - (int) (System.currentTimeMillis() / 200 % 2)), fi.posY + 93, 20);
        } else {
            // Any frameIndex other than 0 and 1 indexes SaveHintTexts directly, so that table
            // needs an entry at every index the cursor can reach.
            UiDraw.drawText(GameResources.SaveHintTexts[fi.frameIndex], fi.posX + 110, fi.posY + 47, 58, 160, 12, -5885, 0, g);
        }
    }

    /**
     * Goods shop list (pageId 9). Pages hold 10 entries and there are 5 page tabs. f.column is the
     * page and f.frameIndex the row, so the entry is ms[frameIndex + column * 10].
     */
    private void drawItemList(Goods[] ms, FrameInfo f, Graphics g) {
        int i;
        // The 96 px title panel is centred on the whole screen, not on the frame, and sits 35 px
        // above the frame's top.
        UiDraw.drawPanel((this.canvas.screenWidth - 96) / 2, f.posY - 35, 96, 30, g, GameResources.outShowImages);
        // The title is drawn twice, 1 px apart, in two colours, so one copy shows as an edge
        // around the other. shopType 3 uses ShopTitles[2], and every other type uses
        // ShopTitles[0].
        this.canvas.font.drawStringBuffered(GameResources.ShopTitles[this.canvas.itemData.shopType == 3 ? 2 : 0], (this.canvas.screenWidth - 96) / 2 + 6, f.posY - 26, -16711936, g);
        this.canvas.font.drawStringBuffered(GameResources.ShopTitles[this.canvas.itemData.shopType == 3 ? 2 : 0], (this.canvas.screenWidth - 96) / 2 + 7, f.posY - 25, -16777216, g);
        for (i = 0; i < 5; i++) {
            if (f.column == i) {
                g.setColor(-65536);
                g.drawLine(f.posX + 21 + i * 10, f.posY + 21, f.posX + 30 + i * 10, f.posY + 21);
            }
            // Tab digits for pages that hold entries use numberImages[1], and empty pages use
            // numberImages[2]. With 23 entries, pages 1 and 2 are full, page 3 holds 3 and is lit,
            // and pages 4 and 5 are dim.
            UiDraw.drawImageText(g, GameResources.numberImages[ms.length / 10 <= i && (ms.length / 10 != i || ms.length % 10 <= 0) ? 2 : 1], "" + (i + 1), f.posX + 23 + i * 10, f.posY + 9, 7, 0);
        }
        g.drawImage(GameResources.updownImages[2], f.posX + 11 + (int) (System.currentTimeMillis() / 200 % 2), f.posY + 8, 20);
        g.drawImage(GameResources.updownImages[3], f.posX + 73 + (int) (1 - System.currentTimeMillis() / 200 % 2), f.posY + 8, 20);
        for (i = 0; i < 10; i++) {
            // Rows past the end of ms are skipped, so the last page can be short. An empty array
            // draws no rows.
            if (ms.length > 0 && i + f.column * 10 < ms.length) {
                if (f.frameIndex == i) {
                    // Names are centred on six glyphs. The bar is 8 px wider than the name and
                    // starts 4 px before the text: x + 9 against x + 13.
                    UiDraw.drawSelectionBar(f.posX + 9 + (6 - ms[i + f.column * 10].name.length()) * 6, f.posY + 27 + i * 15, ms[i + f.column * 10].name.length() * 12 + 8, g, true);
                }
                this.canvas.font.drawStringBuffered(ms[i + f.column * 10].name, f.posX + 13 + (6 - ms[i + f.column * 10].name.length()) * 6, f.posY + 30 + i * 15, f.frameIndex == i ? -5633 : -1505537, g);
            }
        }
        if (ms.length > 0) {
            this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[this.canvas.itemData.shopType == 3 ? 21 : 8], f.posX + 98, f.posY + 24, -16717313, g);
            // Price display depends on shopType: type 2 shows a truncated quarter, type 4 shows
            // double, and other types show the stored price. A price of 150 shows 37 in type 2 and
            // 300 in type 4. The entry is read without a range check, so the cursor must stay
            // inside ms.
            UiDraw.drawImageText(g, GameResources.numberImages[0], "" + ms[f.frameIndex + f.column * 10].price / (this.canvas.itemData.shopType == 2 ? 4 : 1) * (this.canvas.itemData.shopType == 4 ? 2 : 1), f.posX + 139, f.posY + 26, 7, 0);
            // Only shopType 2 adds a second row with the stack count, prefixed with *.
            if (this.canvas.itemData.shopType == 2) {
                this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[this.canvas.itemData.shopType == 2 ? 20 : 9], f.posX + 98, f.posY + 38, -16717313, g);
                UiDraw.drawImageText(g, GameResources.numberImages[0], "*" + ms[f.frameIndex + f.column * 10].stackCount, f.posX + 149, f.posY + 40, 7, 0);
            }
            // The description label and its text follow at y + 65 and y + 79, with the text
            // wrapped at 80 px.
            this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[10], f.posX + 98, f.posY + 65, -16717313, g);
            UiDraw.drawText(ms[f.frameIndex + f.column * 10].description, f.posX + 98, f.posY + 79, 80, 120, 12, -1505696, 0, g);
        }
    }

    /**
     * Equipment shop list (pageId 127), laid out as the goods list. A null first entry counts as an
     * empty list.
     */
    private void drawEquipList(GoodsItem[] ms, FrameInfo f, Graphics g) {
        int i;
        // This panel sits 3 px left of the goods shop's. The title uses ShopTitles[1] for every
        // shop type and is drawn only once.
        UiDraw.drawPanel((this.canvas.screenWidth - 96) / 2 - 3, f.posY - 35, 96, 30, g, GameResources.outShowImages);
        this.canvas.font.drawStringBuffered(GameResources.ShopTitles[1], (this.canvas.screenWidth - 96) / 2 + 6, f.posY - 26, -16776961, g);
        for (i = 0; i < 5; i++) {
            if (f.column == i) {
                g.setColor(-65536);
                g.drawLine(f.posX + 21 + i * 10, f.posY + 21, f.posX + 30 + i * 10, f.posY + 21);
            }
            // Tab digits light by the same rule as drawItemList, computed from this array's
            // length.
            UiDraw.drawImageText(g, GameResources.numberImages[ms.length / 10 <= i && (ms.length / 10 != i || ms.length % 10 <= 0) ? 2 : 1], "" + (i + 1), f.posX + 23 + i * 10, f.posY + 9, 7, 0);
        }
        g.drawImage(GameResources.updownImages[2], f.posX + 11 + (int) (System.currentTimeMillis() / 200 % 2), f.posY + 8, 20);
        g.drawImage(GameResources.updownImages[3], f.posX + 73 + (int) (1 - System.currentTimeMillis() / 200 % 2), f.posY + 8, 20);
        for (i = 0; i < 10; i++) {
            // Besides the range check, a null first entry makes the whole list draw no rows, which
            // is how an empty equipment shop is represented.
            if (ms.length > 0 && ms[0] != null && i + f.column * 10 < ms.length) {
                if (f.frameIndex == i) {
                    // The bar starts 3 px before the name, which is drawn at x + 16 with the same
                    // six-glyph centring as the goods list.
                    UiDraw.drawSelectionBar(f.posX + 13 + (6 - ms[i + f.column * 10].name.length()) * 6, f.posY + 27 + i * 15, ms[i + f.column * 10].name.length() * 12 + 8, g, true);
                }
                this.canvas.font.drawStringBuffered(ms[i + f.column * 10].name, f.posX + 16 + (6 - ms[i + f.column * 10].name.length()) * 6, f.posY + 30 + i * 15, f.frameIndex == i ? -16776961 : -1505537, g);
            }
        }
        if (ms != null && ms.length > 0 && ms[0] != null) {
            // equipSlot below 2 lists attack and magicAttack; a higher equipSlot lists defense and magicDefense.
            if (ms[f.frameIndex + f.column * 10].equipSlot < 2) {
                g.drawImage(GameResources.uiWordImages[3], f.posX + 105, f.posY + 50, 20);
                g.drawImage(GameResources.uiWordImages[5], f.posX + 105, f.posY + 65, 20);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + ms[f.frameIndex + f.column * 10].attack, f.posX + 140, f.posY + 53, 7, 0);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + ms[f.frameIndex + f.column * 10].magicAttack, f.posX + 140, f.posY + 68, 7, 0);
            } else {
                g.drawImage(GameResources.uiWordImages[4], f.posX + 105, f.posY + 50, 20);
                g.drawImage(GameResources.uiWordImages[6], f.posX + 105, f.posY + 65, 20);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + ms[f.frameIndex + f.column * 10].defense, f.posX + 140, f.posY + 53, 7, 0);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + ms[f.frameIndex + f.column * 10].magicDefense, f.posX + 140, f.posY + 68, 7, 0);
            }
            // Card rows follow the stat rows 14 px apart from y + 80. The sign and percentage rule
            // is the same as in the equipment bag: types above 4 print as N%, others as +N.
            for (i = 0; i < ms[f.frameIndex + f.column * 10].cardCount; i++) {
                g.drawImage(GameResources.uiWordImages[ms[f.frameIndex + f.column * 10].attrTypes[i] + 6], f.posX + 105, f.posY + 80 + i * 14, 20);
                UiDraw.drawImageText(g, GameResources.numberImages[3], (ms[f.frameIndex + f.column * 10].attrTypes[i] > 4 ? "" : "+") + ms[f.frameIndex + f.column * 10].attrValues[i] + (ms[f.frameIndex + f.column * 10].attrTypes[i] > 4 ? "%" : ""), f.posX + 140, f.posY + 83 + i * 14, 7, 0);
            }
            this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[8], f.posX + 105, f.posY + 21, -16717313, g);
            // Shop type 1 shows the full price; every other type shows a quarter, truncated.
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + ms[f.frameIndex + f.column * 10].price / (this.canvas.itemData.shopType == 1 ? 1 : 4), f.posX + 140, f.posY + 22, 7, 0);
            this.canvas.font.drawStringBuffered(GameResources.InfoLabels[0], f.posX + 105, f.posY + 36, -16717313, g);
            // Stock count row. Like the price, it is read from the entry under the cursor at
            // frameIndex + column * 10.
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + ms[f.frameIndex + f.column * 10].count, f.posX + 140, f.posY + 37, 7, 0);
            this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[7], f.posX + 105, f.posY + 125, -16717313, g);
            UiDraw.drawText(ms[f.frameIndex + f.column * 10].description, f.posX + 105, f.posY + 140, 70, 120, 12, -16717313, 0, g);
        }
    }

    /**
     * Party stats page (pageId 73). Names are centred on x+55 at 6 px per char. Mode 0 shows
     * attributes and mode 1 shows combat stats; the arrow points to the other page.
     */
    private void drawCharacterStats(FrameInfo f, Graphics g) {
        // Nothing is drawn unless the member under the cursor is non-null.
        if (this.canvas.pets.members[f.frameIndex] != null) {
            // Loops to count and reads each name without a null check. The first count
            // slots must all be filled.
            for (int i = 0; i < this.canvas.pets.count; i++) {
                if (f.frameIndex == i) {
                    // Each name is centred on x + 55. The bar starts 4 px before it and is 8 px
                    // wider, so a two-character name gets a 32 px bar at x + 39.
                    UiDraw.drawSelectionBar(f.posX + 51 - this.canvas.pets.members[i].name.length() * 6, f.posY + 22 + i * 15, this.canvas.pets.members[i].name.length() * 12 + 8, g, true);
                }
                this.canvas.font.drawStringBuffered(this.canvas.pets.members[i].name, f.posX + 55 - this.canvas.pets.members[i].name.length() * 6, f.posY + 25 + i * 15, -16777216, g);
            }
            // Mode 0 draws labels StatLabels[8] to [13], then camp, aptitude and the four base
            // attributes beside them. Mode 1 draws labels [0] to [7] with level, exp, hp, mp and
            // the combat stats.
            if (this.state == 0) {
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[8], f.posX + 127, f.posY + 89, -16776961, g);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[9], f.posX + 127, f.posY + 105, -16776961, g);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[10], f.posX + 127, f.posY + 121, -16776961, g);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[11], f.posX + 127, f.posY + 137, -16776961, g);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[12], f.posX + 127, f.posY + 153, -16776961, g);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[13], f.posX + 127, f.posY + 169, -16776961, g);
                // camp - 1 and aptitude - 8 index as in drawHeroDetail, with the same lower
                // limits.
                g.drawImage(GameResources.uiWordImages[this.canvas.pets.members[f.frameIndex].camp - 1], f.posX + 155, f.posY + 89, 20);
                this.canvas.font.drawStringBuffered(GameResources.AptitudeNames[this.canvas.pets.members[f.frameIndex].aptitude - 8], f.posX + 155, f.posY + 105, GameResources.TextColors[this.canvas.pets.members[f.frameIndex].aptitude - 8], g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].power, f.posX + 155, f.posY + 122, 7, 0);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].dexterity, f.posX + 155, f.posY + 138, 7, 0);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].constitution, f.posX + 155, f.posY + 154, 7, 0);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].intellect, f.posX + 155, f.posY + 170, 7, 0);
                // The arrow on the right edge moves 1 px every 200 ms. Mode 1 draws
                // updownImages[2] at the same spot, so the arrow changes with the page.
                g.drawImage(GameResources.updownImages[3], f.posX + 192 + (int) (System.currentTimeMillis() / 200 % 2), f.posY + 89, 20);
            } else if (this.state == 1) {
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[0], f.posX + 113, f.posY + 24, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], (this.canvas.pets.members[f.frameIndex].level < 10 ? "0" : "") + this.canvas.pets.members[f.frameIndex].level, f.posX + 140, f.posY + 26, 7, 0);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[1], f.posX + 113, f.posY + 38, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], this.canvas.pets.members[f.frameIndex].expGained + "/" + this.canvas.pets.members[f.frameIndex].expNeeded, f.posX + 117, f.posY + 55, 7, 0);
                g.drawImage(GameResources.uiWordImages[23], f.posX + 113, f.posY + 70, 20);
                // hp and mp use the same right shift as drawHeroDetail: 3 px for each character
                // short of four.
                UiDraw.drawImageText(g, GameResources.numberImages[1], this.canvas.pets.members[f.frameIndex].hp / 10 + "/" + this.canvas.pets.members[f.frameIndex].maxHp / 10, f.posX + 140 + (4 - (this.canvas.pets.members[f.frameIndex].hp / 10 + "/" + this.canvas.pets.members[f.frameIndex].maxHp / 10).length()) * 3, f.posY + 71, 7, 0);
                g.drawImage(GameResources.uiWordImages[24], f.posX + 113, f.posY + 85, 20);
                UiDraw.drawImageText(g, GameResources.numberImages[0], this.canvas.pets.members[f.frameIndex].mp / 10 + "/" + this.canvas.pets.members[f.frameIndex].maxMp / 10, f.posX + 140 + (4 - (this.canvas.pets.members[f.frameIndex].mp / 10 + "/" + this.canvas.pets.members[f.frameIndex].maxMp / 10).length()) * 3, f.posY + 86, 7, 0);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[2], f.posX + 113, f.posY + 100, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].attack / 10, f.posX + 140, f.posY + 102, 7, 0);
                if (this.canvas.pets.members[f.frameIndex].equipAttack > 0) {
                    UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[f.frameIndex].equipAttack, f.posX + 165, f.posY + 102, 7, 0);
                }
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[3], f.posX + 113, f.posY + 114, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].defense / 10, f.posX + 140, f.posY + 116, 7, 0);
                if (this.canvas.pets.members[f.frameIndex].equipDefense > 0) {
                    UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[f.frameIndex].equipDefense, f.posX + 165, f.posY + 116, 7, 0);
                }
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[4], f.posX + 113, f.posY + 130, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].magicAttack / 10, f.posX + 140, f.posY + 132, 7, 0);
                if (this.canvas.pets.members[f.frameIndex].equipMagicAttack > 0) {
                    UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[f.frameIndex].equipMagicAttack, f.posX + 165, f.posY + 132, 7, 0);
                }
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[5], f.posX + 113, f.posY + 146, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].magicDefense / 10, f.posX + 140, f.posY + 148, 7, 0);
                if (this.canvas.pets.members[f.frameIndex].equipMagicDefense > 0) {
                    UiDraw.drawImageText(g, GameResources.numberImages[1], "+" + this.canvas.pets.members[f.frameIndex].equipMagicDefense, f.posX + 165, f.posY + 148, 7, 0);
                }
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[6], f.posX + 113, f.posY + 162, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].critRate / 10 + "%", f.posX + 140, f.posY + 164, 7, 0);
                this.canvas.font.drawStringBuffered(GameResources.StatLabels[7], f.posX + 113, f.posY + 180, -16776961, g);
                UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.pets.members[f.frameIndex].dodgeRate / 10 + "%", f.posX + 140, f.posY + 182, 7, 0);
                g.drawImage(GameResources.updownImages[2], f.posX + 192 + (int) (System.currentTimeMillis() / 200 % 2), f.posY + 89, 20);
            }
        }
    }

    /**
     * Confirmation dialogs, picked by pageId. 100 to 102 put frameIndex into the text as full-width
     * digits.
     */
    private void drawConfirmDialog(FrameInfo h, Graphics g) {
        switch (h.pageId) {
            case 27:
                // Layout 0 is the single-line box. Dialogs 27 and 29 differ only in their
                // ConfirmTexts entry.
                drawTextDialog(h, g, GameResources.ConfirmTexts[0], 0);
                break;
            case 28:
                // Dialog 28 uses the bag's goods with this.selection as the index, unlike 103 to
                // 105, which use the shop list.
                drawItemDialog(h, g, GameResources.ConfirmTexts[1], this.canvas.itemData.goods, this.selection);
                break;
            case 29:
                drawTextDialog(h, g, GameResources.ConfirmTexts[2], 0);
                break;
            case 100:
                // Dialog 100 passes layout 1, which drawTextDialog handles in its default box 20
                // px to the right. Dialogs 101 and 102 use the lower layout 3.
                drawTextDialog(h, g, GameResources.ShopAndMiscTexts[5] + BitmapFont.toFullWidth(h.frameIndex) + GameResources.ShopAndMiscTexts[6], 1);
                break;
            case 101:
                drawTextDialog(h, g, GameResources.ShopAndMiscTexts[11] + BitmapFont.toFullWidth(h.frameIndex) + GameResources.ShopAndMiscTexts[12], 3);
                break;
            case 102:
                drawTextDialog(h, g, GameResources.ShopAndMiscTexts[13] + BitmapFont.toFullWidth(h.frameIndex) + GameResources.ShopAndMiscTexts[14], 3);
                break;
            case 103:
                System.out.println("DIALOG_AGREE_ISBUYGOODS=========== " + this.canvas.uiLayer.getTop().frameIndex + "====" + this.count);
                // In 103 to 105 the quantity shown is the top frame's frameIndex times count.
                // The item comes from shopGoods at the top frame's column.
                drawItemDialog(h, g, GameResources.ShopAndMiscTexts[15] + BitmapFont.toFullWidth(this.canvas.uiLayer.getTop().frameIndex * this.count) + GameResources.ShopAndMiscTexts[16], this.canvas.itemData.shopGoods, this.canvas.uiLayer.getTop().column);
                break;
            case 104:
                drawItemDialog(h, g, GameResources.ShopAndMiscTexts[17] + BitmapFont.toFullWidth(this.canvas.uiLayer.getTop().frameIndex * this.count) + GameResources.ShopAndMiscTexts[18], this.canvas.itemData.shopGoods, this.canvas.uiLayer.getTop().column);
                break;
            case 105:
                drawItemDialog(h, g, GameResources.ShopAndMiscTexts[19] + BitmapFont.toFullWidth(this.canvas.uiLayer.getTop().frameIndex * this.count) + GameResources.ShopAndMiscTexts[16], this.canvas.itemData.shopGoods, this.canvas.uiLayer.getTop().column);
                break;
            case 106:
                // Dialog 106 builds its own 166 px panel: a header, three tier lines with their
                // own colours and fixed values 20, 15 and 12 in full-width digits, and a summary
                // line.
                UiDraw.drawPanel(h.posX + 20, h.posY + 29, 166, 166, g, GameResources.outShowImages);
                UiDraw.drawText(GameResources.SealRewardTexts[0], (this.canvas.screenWidth - 156) / 2, h.posY + 35, 160, 100, 12, -16777216, 0, g);
                UiDraw.drawText(GameResources.SealRewardTexts[1], (this.canvas.screenWidth - GameResources.SealRewardTexts[1].length() * 12) / 2, h.posY + 95, 160, 100, 12, -16777216, 0, g);
                for (int i = 0; i < 3; i++) {
                    // All three tier lines start at the x where SealRewardTexts[1] is centred, so
                    // they line up under it. The value column is 54 px further right.
                    UiDraw.drawText(GameResources.SealRewardTexts[2 + i] + GameResources.SealRewardTexts[7], (this.canvas.screenWidth - GameResources.SealRewardTexts[1].length() * 12) / 2, h.posY + 110 + i * 14, 160, 100, 12, i == 0 ? -65281 : i == 1 ? -16776961 : -16711936, 0, g);
                    UiDraw.drawText(BitmapFont.toFullWidth(i == 0 ? 20 : i == 1 ? 15 : 12) + GameResources.SealRewardTexts[5], (this.canvas.screenWidth - GameResources.SealRewardTexts[1].length() * 12) / 2 + 54, h.posY + 110 + i * 14, 160, 100, 12, -16777216, 0, g);
                }
                // Centres the line on x+103 by subtracting 6 px per char. h.column picks which tier
                // name goes into it.
                UiDraw.drawText(this.dialogText + GameResources.SealRewardTexts[6] + GameResources.SealRewardTexts[2 + h.column] + GameResources.SealRewardTexts[7] + GameResources.SealRewardTexts[9], h.posX + 103 - (this.dialogText + GameResources.SealRewardTexts[6] + GameResources.SealRewardTexts[2 + h.column] + GameResources.SealRewardTexts[7] + GameResources.SealRewardTexts[9]).length() * 6, h.posY + 165, 160, 70, 12, GameResources.colorPalette, 0, g);
                // Soft key labels sit in the bottom corners of this dialog's panel.
                this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[0], h.posX + 24, h.posY + 180, -16777216, g);
                this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[1], h.posX + 169, h.posY + 180, -16777216, g);
                break;
            case 107:
                // Dialogs 107 and 108 both show dialogText in the palette layout. openDialog(108)
                // sets dialogText and a palette of matching length before this frame is painted.
                drawTextDialog(h, g, this.dialogText, 2);
                break;
            case 108:
                drawTextDialog(h, g, this.dialogText, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the message and send-status pages. pageId 30 draws nothing. 62 and any other listed id
     * size a box from dialogText's length at 13 glyphs per line. 52 and 53 show a result tip. 54
     * also polls smsManager, swaps frames and applies the reward.
     */
    private void drawMessagePage(FrameInfo w, Graphics g) {
        if (w.pageId != 30) {
            if (w.pageId == 62) {
                // n is the number of lines past the first: length / 13, less one when the length
                // divides evenly. 13 characters give 0, 26 give 1, and 27 give 2. The box is n *
                // 14 + 26 px tall and centred vertically.
                UiDraw.drawPanel(w.posX + 10, (this.canvas.screenHeight - (this.dialogText.length() % 13 == 0 ? this.dialogText.length() / 13 - 1 : this.dialogText.length() / 13) * 14 - 12) / 2, 166, (this.dialogText.length() % 13 == 0 ? this.dialogText.length() / 13 - 1 : this.dialogText.length() / 13) * 14 + 26, g, GameResources.outShowImages);
                // Text longer than 13 glyphs starts at the left of a 156 px column, and shorter
                // text is centred. Both are then shifted 10 px left and drawn with colorPalette,
                // so the palette must cover the text.
                UiDraw.drawText(this.dialogText, (this.dialogText.length() > 13 ? (this.canvas.screenWidth - 156) / 2 : (this.canvas.screenWidth - this.dialogText.length() * 12) / 2) - 10, (this.canvas.screenHeight - (this.dialogText.length() % 13 == 0 ? this.dialogText.length() / 13 - 1 : this.dialogText.length() / 13) * 14 - 12) / 2 + 6, 160, 100, 12, GameResources.colorPalette, 0, g);
            } else if (w.pageId == 54) {
                UiDraw.drawMessageBox(GameResources.SendStatusTexts[0]);
                // tickCounter goes up once per paint, so the first poll happens on the 26th paint
                // of this page. This method never resets it.
                GameResources.tickCounter++;
                // poll the send status only after a short wait
                if (GameResources.tickCounter > 25) {
                    // On status 1 the sending frame is closed, frame 52 is pushed, and the send is
                    // recorded. The reward is then granted if the entry is done, or if it is
                    // inactive and checkAndReset returns true.
                    if (this.canvas.smsManager.getStatus() == 1) {
                        this.canvas.uiLayer.close();
                        this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(1, 52, 8));
                        System.out.println(this.canvas.pageRenderer.smsType + "=======发送次数====111=== " + this.canvas.smsManager.getSentCount(4));
                        this.canvas.smsManager.onSendComplete();
                        System.out.println(this.canvas.pageRenderer.smsType + "=======发送次数======= " + this.canvas.smsManager.getSentCount(4));
                        // The reward is keyed by pageRenderer.smsType. This switch and the one below
                        // grant the same rewards and must be kept in step. Id 6 and ids above 7
                        // grant nothing.
                        if (this.canvas.smsManager.isEntryDone(this.canvas.pageRenderer.smsType)) {
                            switch (this.canvas.pageRenderer.smsType) {
                                case 0:
                                    // Rewards by smsType: 0 sets pets.expCount to 2, 1 sets
                                    // hero.isActive, 2 calls addReward(-1, 50000), 3 calls
                                    // pets.halveCost(), 4 raises pillsBought and calls
                                    // addReward(549, 1), 5 levels the members, and 7 restores the
                                    // fight heroes.
                                    this.canvas.pets.expCount = 2;
                                    break;
                                case 1:
                                    this.canvas.hero.isActive = true;
                                    break;
                                case 2:
                                    this.canvas.itemData.addReward(-1, 50000);
                                    break;
                                case 3:
                                    this.canvas.pets.halveCost();
                                    break;
                                case 4:
                                    // pillsBought stops at 3, the value drawBonusPage treats as
                                    // complete, but addReward still runs on each purchase.
                                    if (this.canvas.itemData.pillsBought < 3) {
                                        this.canvas.itemData.pillsBought++;
                                    }
                                    this.canvas.itemData.addReward(549, 1);
                                    break;
                                case 5:
                                    // Calls advanceLevel(0) five times on each of the first
                                    // count members.
                                    for (int i = 0; i < this.canvas.pets.count; i++) {
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                    }
                                    break;
                                case 7:
                                    // Dead heroes are revived first. Then every hero in
                                    // fightScreen.heroes, alive or not, gets hp and mp set to
                                    // their maxima.
                                    for (int i = 0; i < this.canvas.fightScreen.heroes.length; i++) {
                                        if (this.canvas.fightScreen.heroes[i].dead) {
                                            this.canvas.fightScreen.heroes[i].revive();
                                        }
                                        this.canvas.fightScreen.heroes[i].hp = this.canvas.fightScreen.heroes[i].maxHp;
                                        this.canvas.fightScreen.heroes[i].mp = this.canvas.fightScreen.heroes[i].maxMp;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (!this.canvas.smsManager.isEntryActive(this.canvas.pageRenderer.smsType) && this.canvas.smsManager.checkAndReset(this.canvas.pageRenderer.smsType)) {
                            switch (this.canvas.pageRenderer.smsType) {
                                case 0:
                                    this.canvas.pets.expCount = 2;
                                    break;
                                case 1:
                                    this.canvas.hero.isActive = true;
                                    break;
                                case 2:
                                    this.canvas.itemData.addReward(-1, 50000);
                                    break;
                                case 3:
                                    this.canvas.pets.halveCost();
                                    break;
                                case 4:
                                    if (this.canvas.itemData.pillsBought < 3) {
                                        this.canvas.itemData.pillsBought++;
                                    }
                                    this.canvas.itemData.addReward(549, 1);
                                    break;
                                case 5:
                                    for (int i = 0; i < this.canvas.pets.count; i++) {
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                        this.canvas.pets.members[i].advanceLevel(0);
                                    }
                                    break;
                                case 7:
                                    for (int i = 0; i < this.canvas.fightScreen.heroes.length; i++) {
                                        if (this.canvas.fightScreen.heroes[i].dead) {
                                            this.canvas.fightScreen.heroes[i].revive();
                                        }
                                        this.canvas.fightScreen.heroes[i].hp = this.canvas.fightScreen.heroes[i].maxHp;
                                        this.canvas.fightScreen.heroes[i].mp = this.canvas.fightScreen.heroes[i].maxMp;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (this.canvas.smsManager.getStatus() == -1) {
                        this.canvas.uiLayer.close();
                        this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(1, 53, 8));
                    } else if (this.canvas.smsManager.getStatus() == 2) {
                        this.canvas.uiLayer.close();
                        this.canvas.scene = 33;
                    }
                }
            } else if (w.pageId == 53) {
                // Pages 52 and 53 centre a tip box on its text width at 12 px per glyph, shifted
                // 12 px left and up, and add a soft key tip at the bottom left.
                UiDraw.drawTipBox(GameResources.SendStatusTexts[2], (this.canvas.screenWidth - GameResources.SendStatusTexts[2].length() * 12) / 2 - 12, (this.canvas.screenHeight - 12) / 2 - 12);
                UiDraw.drawTipBox(GameResources.SoftKeyTexts[2], 1, this.canvas.screenHeight - 26);
            } else if (w.pageId == 52) {
                UiDraw.drawTipBox(GameResources.SendStatusTexts[1], (this.canvas.screenWidth - GameResources.SendStatusTexts[1].length() * 12) / 2 - 12, (this.canvas.screenHeight - 12) / 2 - 12);
                UiDraw.drawTipBox(GameResources.SoftKeyTexts[2], 1, this.canvas.screenHeight - 26);
            } else {
                // Same sizing as page 62, but the text is black, centred over 138 px for long
                // texts, and not shifted left.
                UiDraw.drawPanel(w.posX + 10, (this.canvas.screenHeight - (this.dialogText.length() % 13 == 0 ? this.dialogText.length() / 13 - 1 : this.dialogText.length() / 13) * 14 - 12) / 2, 166, ((this.dialogText.length() % 13 == 0 ? this.dialogText.length() / 13 - 1 : this.dialogText.length() / 13) + 1) * 14 + 12, g, GameResources.outShowImages);
                UiDraw.drawText(this.dialogText, this.dialogText.length() > 13 ? (this.canvas.screenWidth - 138) / 2 : (this.canvas.screenWidth - this.dialogText.length() * 12) / 2, (this.canvas.screenHeight - (this.dialogText.length() % 13 == 0 ? this.dialogText.length() / 13 - 1 : this.dialogText.length() / 13) * 14 - 12) / 2 + 6, 160, 100, 12, -16777216, 0, g);
            }
        }
    }

    /**
     * Base paint. pageId 0 draws a three-line vertical divider: two outer lines in one colour around
     * a centre line in another. It draws through UiDraw.graphics, not g.
     */
    public void paint(FrameInfo i, Graphics g) {
        if (i.pageId == 0) {
            UiDraw.graphics.setColor(11247616);
            UiDraw.graphics.drawLine(i.posX + 49, i.posY + 2, i.posX + 49, i.posY + 201);
            UiDraw.graphics.drawLine(i.posX + 51, i.posY + 2, i.posX + 51, i.posY + 201);
            UiDraw.graphics.setColor(16773632);
            UiDraw.graphics.drawLine(i.posX + 50, i.posY + 2, i.posX + 50, i.posY + 201);
        }
    }

    /**
     * Draws in layers. The page body comes first, then the shared gold and points footer, then the
     * optionMenu, then any dialog or message, so later layers cover earlier ones.
     */
    public void paintOverlay(FrameInfo h, Graphics g) {
        // At most one page body is drawn, chosen by pageId. An id with no body goes straight to
        // the layers below.
        if (h.pageId == 67) {
            drawPurchaseResult(h, g);
        } else if (h.pageId == 6) {
            drawStatBars(g, h.posX + 3, h.posY + 3, 1, h);
            drawHeroPanel(h, g);
        } else if (h.pageId == 3) {
            drawHeroDetail(h, g);
        } else if (h.pageId == 4) {
            drawBagPage(h, g);
        } else if (h.pageId == 11) {
            drawItemPage(h, g);
        } else if (h.pageId == 66) {
            drawSkillPage(h, g);
        } else if (h.pageId == 5) {
            drawQuestPage(h, g);
        } else if (h.pageId == 7) {
            drawTabbedList(h, g);
        } else if (h.pageId == 15) {
            drawOptionsPage(h, g);
        } else if (h.pageId == 9) {
            drawItemList(this.canvas.itemData.shopGoods, h, g);
        } else if (h.pageId == 127) {
            drawEquipList(this.canvas.itemData.shopEquipments, h, g);
        } else if (h.pageId == 73) {
            drawCharacterStats(h, g);
        } else if (h.pageId == 12) {
            drawBonusPage(h, g);
        } else if (h.pageId == 75) {
            drawLoadingScreen(h, g);
        }
        // The eight main menu pages also draw menuAnim near the corner before the money and gems
        // figures at y + 202.
        if (h.pageId == 6 || h.pageId == 3 || h.pageId == 4 || h.pageId == 11 || h.pageId == 66 || h.pageId == 5 || h.pageId == 7 || h.pageId == 15) {
            GameResources.menuAnim.setPosition(h.posX + 5, h.posY + 5);
            GameResources.menuAnim.draw(g);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.money, h.posX + 40, h.posY + 202, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.gems, h.posX + 106, h.posY + 202, 7, 0);
        }
        // Shop pages, party stats and dialog 103 repeat the money and gems figures without
        // menuAnim.
        if (h.pageId == 9 || h.pageId == 127 || h.pageId == 73 || h.pageId == 103) {
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.money, h.posX + 40, h.posY + 202, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + this.canvas.itemData.gems, h.posX + 106, h.posY + 202, 7, 0);
        }
        // Pages 70 to 72 are the option-menu frames pushed by openDialog. drawSpecial is called
        // for them before the optionMenu is painted.
        if (h.pageId == 70 || h.pageId == 71 || h.pageId == 72) {
            drawSpecial(h, g);
        }
        // The optionMenu is painted before dialogs, so a confirmation drawn below covers it.
        if (this.optionMenu != null) {
            this.optionMenu.paint(g);
        }
        // pageId 17 to 29 and 100 to 108 go to drawConfirmDialog. Of these, 17 to 26 have no case there
        // and draw nothing.
        if (h.pageId != 17 && h.pageId != 18 && h.pageId != 19 && h.pageId != 20 && h.pageId != 21 && h.pageId != 22 && h.pageId != 23
                && h.pageId != 24 && h.pageId != 25 && h.pageId != 26 && h.pageId != 27 && h.pageId != 28 && h.pageId != 29
                && h.pageId != 100 && h.pageId != 101 && h.pageId != 102 && h.pageId != 103 && h.pageId != 104 && h.pageId != 105
                && h.pageId != 106 && h.pageId != 107 && h.pageId != 108) {
            // Only the listed message ids reach drawMessagePage. Any other id, for example 1 or
            // 64, gets no overlay here.
            if (h.pageId == 30 || h.pageId == 31 || h.pageId == 32 || h.pageId == 58 || h.pageId == 33 || h.pageId == 36
                    || h.pageId == 37 || h.pageId == 34 || h.pageId == 35 || h.pageId == 38 || h.pageId == 39 || h.pageId == 40
                    || h.pageId == 41 || h.pageId == 42 || h.pageId == 43 || h.pageId == 44 || h.pageId == 45 || h.pageId == 46
                    || h.pageId == 47 || h.pageId == 48 || h.pageId == 51 || h.pageId == 49 || h.pageId == 50 || h.pageId == 52
                    || h.pageId == 53 || h.pageId == 54 || h.pageId == 55 || h.pageId == 56 || h.pageId == 57 || h.pageId == 59
                    || h.pageId == 60 || h.pageId == 61 || h.pageId == 62 || h.pageId == 63) {
                drawMessagePage(h, g);
            }
        } else {
            drawConfirmDialog(h, g);
        }
    }

    /**
     * Bonus options page (pageId 12). Six entries are centred at 12 px per glyph, 18 px apart, with
     * the cursor row in white on a bar.
     */
    private void drawBonusPage(FrameInfo f, Graphics g) {
        // The 210 x 185 panel is centred on the screen and moved 6 px up, ignoring the frame
        // origin.
        UiDraw.drawPanel((this.canvas.screenWidth - 210) / 2, (this.canvas.screenHeight - 180) / 2 - 6, 210, 185, g, GameResources.outShowImages);
        for (int i = 0; i < 6; i++) {
            if (f.frameIndex == i) {
                // The bar is 8 px wider than the text, starts 4 px before it and sits 3 px higher.
                // The row under the cursor is drawn in the highlight colour.
                UiDraw.drawSelectionBar((this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2 - 4, (this.canvas.screenHeight - 180) / 2 + i * 18 - 3, GameResources.BonusOptionTexts[i].length() * 12 + 8, g, true);
                this.canvas.font.drawStringBuffered(GameResources.BonusOptionTexts[i], (this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2, (this.canvas.screenHeight - 180) / 2 + i * 18, -1, g);
            } else {
                this.canvas.font.drawStringBuffered(GameResources.BonusOptionTexts[i], (this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2, (this.canvas.screenHeight - 180) / 2 + i * 18, 0xFF000000, g);
            }
            // An active entry that is done shows ShopAndMiscTexts[33]. For inactive entries, 2, 4 and 5
            // get a status from game state instead: gold at 99999, pillsBought at 3, or the party
            // state.
            if (this.canvas.smsManager.isEntryActive(i)) {
                if (this.canvas.smsManager.isEntryDone(i)) {
                    // Active entries put their status 15 px after the entry text. The inactive
                    // cases below use a 10 px gap.
                    this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[33], (this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2 + GameResources.BonusOptionTexts[i].length() * 12 + 15, (this.canvas.screenHeight - 180) / 2 + i * 18, 0xFF000000, g);
                }
            } else if (i == 2) {
                if (this.canvas.itemData.money >= 99999) {
                    this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[36], (this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2 + GameResources.BonusOptionTexts[i].length() * 12 + 10, (this.canvas.screenHeight - 180) / 2 + i * 18, 0xFF000000, g);
                }
            } else if (i == 4) {
                if (this.canvas.itemData.pillsBought >= 3) {
                    this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[33], (this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2 + GameResources.BonusOptionTexts[i].length() * 12 + 10, (this.canvas.screenHeight - 180) / 2 + i * 18, 0xFF000000, g);
                }
            } else if (i == 5) {
                // Entry 5 shows text 39 when the party is empty and text 38 while pets.enabled is
                // set. Otherwise it shows no status.
                if (this.canvas.pets.count <= 0) {
                    this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[39], (this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2 + GameResources.BonusOptionTexts[i].length() * 12 + 10, (this.canvas.screenHeight - 180) / 2 + i * 18, 0xFF000000, g);
                } else if (this.canvas.pets.enabled) {
                    this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[38], (this.canvas.screenWidth - GameResources.BonusOptionTexts[i].length() * 12) / 2 + GameResources.BonusOptionTexts[i].length() * 12 + 10, (this.canvas.screenHeight - 180) / 2 + i * 18, 0xFF000000, g);
                }
            }
        }
        // Soft key tips go in the two bottom corners. The right one is placed 38 px in from the
        // right edge.
        UiDraw.drawTipBox(GameResources.SoftKeyTexts[2], 1, this.canvas.screenHeight - 26);
        UiDraw.drawTipBox(GameResources.SoftKeyTexts[3], this.canvas.screenWidth - 38, this.canvas.screenHeight - 26);
    }

    /**
     * Purchase result (pageId 67). Kinds 8, 7 and 4 add a line with the count taken from hero.level,
     * hero.rank or itemData.pillsBought. That line overwrites this.dialogText.
     */
    private void drawPurchaseResult(FrameInfo fi, Graphics g) {
        // The message box title comes from smsManager.getTitle(smsType), so this page changes with
        // smsType alone.
        UiDraw.drawMessageBox(this.canvas.smsManager.getTitle(this.smsType));
        UiDraw.drawTipBox(GameResources.SoftKeyTexts[2], 1, this.canvas.screenHeight - 26);
        UiDraw.drawTipBox(GameResources.SoftKeyTexts[3], this.canvas.screenWidth - 38, this.canvas.screenHeight - 26);
        if (this.smsType == 8 || this.smsType == 7 || this.smsType == 4) {
            // The count comes from hero.level for type 8, hero.rank for type 7 and pillsBought for
            // type 4, turned into full-width digits between the two fixed text pieces.
            this.dialogText = "已成功购买" + BitmapFont.toFullWidth(this.smsType == 8 ? this.canvas.hero.level : this.smsType == 7 ? this.canvas.hero.rank : this.canvas.itemData.pillsBought) + "次";
            // Text over 13 glyphs starts at the left of a 156 px column, and shorter text is
            // centred. The box sits 75 px above the bottom edge.
            UiDraw.drawTipBox(this.dialogText, this.dialogText.length() > 13 ? (this.canvas.screenWidth - 156) / 2 : (this.canvas.screenWidth - this.dialogText.length() * 12) / 2, this.canvas.screenHeight - 75);
        }
    }

    public void release(FrameInfo h) {
    }

    /**
     * Party cards in the right half, 4 per page, 42 px each. With isSelect, the first three cards
     * are highlighted on page 0 only. Otherwise only slot is highlighted.
     */
    public void drawPartyRows(FrameInfo h, Graphics g, boolean isSelect) {
        g.setClip(h.posX + 103, h.posY, 103, 215);
        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        // The member index is i + page * 4, so page 1, row 2 shows members[6]. Rows at or beyond
        // pets.count are left empty.
        for (int i = 0; i < 4; i++) {
            if (i + this.page * 4 < this.canvas.pets.count) {
                if (isSelect) {
                    if (i < 3 && this.page == 0) {
                        UiDraw.drawSelectionBar(h.posX + 112, h.posY + 24 + i * 42, 72, g, true);
                    }
                } else if (i == this.slot) {
                    UiDraw.drawSelectionBar(h.posX + 112, h.posY + 24 + i * 42, 72, g, true);
                }
                // The name uses the highlight colour whenever it has a bar behind it, and in
                // isSelect mode always, even on cards with no bar.
                this.canvas.font.drawStringBuffered(this.canvas.pets.members[i + this.page * 4].name, h.posX + 116, h.posY + 27 + i * 42, !isSelect && i == this.slot || isSelect ? -1 : -16776961, g);
                g.drawImage(GameResources.uiWordImages[23], h.posX + 112, h.posY + 40 + i * 42, 20);
                g.drawImage(GameResources.uiWordImages[24], h.posX + 112, h.posY + 53 + i * 42, 20);
                // hp is drawn with numberImages[1] and mp with numberImages[0], both divided by 10
                // as on the other pages.
                UiDraw.drawImageText(g, GameResources.numberImages[1], this.canvas.pets.members[i + this.page * 4].hp / 10 + "/" + this.canvas.pets.members[i + this.page * 4].maxHp / 10, h.posX + 128, h.posY + 40 + i * 42, 7, 0);
                UiDraw.drawImageText(g, GameResources.numberImages[0], this.canvas.pets.members[i + this.page * 4].mp / 10 + "/" + this.canvas.pets.members[i + this.page * 4].maxMp / 10, h.posX + 128, h.posY + 53 + i * 42, 7, 0);
            }
        }
        // Paging arrows appear only when the party has more than four members, that is, when more
        // than one page exists.
        if (this.canvas.pets.count > 4) {
            g.drawImage(GameResources.updownImages[2], h.posX + 99 + (int) (System.currentTimeMillis() / 200 % 2), h.posY + 102, 20);
            g.drawImage(GameResources.updownImages[3], h.posX + 190 + (int) (1 - System.currentTimeMillis() / 200 % 2), h.posY + 102, 20);
        }
    }

    /**
     * Compares two equipment items. A null item counts as 0 in every stat. Each row shows the
     * absolute difference and an image: 20 when e1 is lower, 21 when higher, 22 when equal. The
     * clip is reset at once, as in drawPartyRows, so the pet list drawn after it shows.
     */
    public void drawEquipCompare(FrameInfo h, GoodsItem e1, GoodsItem e2, Graphics g) {
        g.setClip(h.posX + 103, h.posY, 103, 215);
        g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        if (e1 == null) {
            // Only one of the two "none" labels is drawn for each missing item. Its text follows
            // the other item's quality, or h.column when both are missing.
            this.canvas.font.drawStringBuffered(GameResources.NoEquipTexts[e2 == null ? h.column : e2 != null && e2.equipSlot == 1 ? 0 : 1], h.posX + 70, h.posY + 105, -16776961, g);
        }
        if (e2 == null) {
            this.canvas.font.drawStringBuffered(GameResources.NoEquipTexts[e1 == null ? h.column : e1 != null && e1.equipSlot == 1 ? 0 : 1], h.posX + 70, h.posY + 120, -16776961, g);
        }
        // The stat block appears when either item exists with equipSlot below 7. With both items
        // null, only the "none" labels are drawn.
        if (e1 != null && e1.equipSlot < 7 || e2 != null && e2.equipSlot < 7) {
            g.drawImage(GameResources.uiWordImages[3], h.posX + 110, h.posY + 10, 20);
            g.drawImage(GameResources.uiWordImages[5], h.posX + 110, h.posY + 30, 20);
            // Differences are absolute. Attack 30 against 45 shows 15, and the image beside it
            // (20, since e1 is lower) carries the direction.
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + Math.abs((e1 != null ? e1.attack : 0) - (e2 != null ? e2.attack : 0)), h.posX + 130 + GameResources.uiWordImages[5].getWidth(), h.posY + 10, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + Math.abs((e1 != null ? e1.magicAttack : 0) - (e2 != null ? e2.magicAttack : 0)), h.posX + 130 + GameResources.uiWordImages[5].getWidth(), h.posY + 30, 7, 0);
            g.drawImage(GameResources.uiWordImages[(e1 != null ? e1.attack : 0) < (e2 != null ? e2.attack : 0) ? 20 : (e1 != null ? e1.attack : 0) > (e2 != null ? e2.attack : 0) ? 21 : 22], h.posX + 115 + GameResources.uiWordImages[3].getWidth(), h.posY + 10, 20);
            g.drawImage(GameResources.uiWordImages[(e1 != null ? e1.magicAttack : 0) < (e2 != null ? e2.magicAttack : 0) ? 20 : (e1 != null ? e1.magicAttack : 0) > (e2 != null ? e2.magicAttack : 0) ? 21 : 22], h.posX + 115 + GameResources.uiWordImages[5].getWidth(), h.posY + 30, 20);
            // Defense differences are computed once into locals. The direction images below still
            // compare the raw values again.
            int defenseDiff = Math.abs((e1 != null ? e1.defense : 0) - (e2 != null ? e2.defense : 0));
            int magicDefenseDiff = Math.abs((e1 != null ? e1.magicDefense : 0) - (e2 != null ? e2.magicDefense : 0));
            g.drawImage(GameResources.uiWordImages[4], h.posX + 110, h.posY + 50, 20);
            g.drawImage(GameResources.uiWordImages[6], h.posX + 110, h.posY + 70, 20);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + defenseDiff, h.posX + 130 + GameResources.uiWordImages[5].getWidth(), h.posY + 50, 7, 0);
            UiDraw.drawImageText(g, GameResources.numberImages[3], "" + magicDefenseDiff, h.posX + 130 + GameResources.uiWordImages[5].getWidth(), h.posY + 70, 7, 0);
            // Both defense-row images use uiWordImages[5]'s width for their x, so they line up
            // with the attack-row images above.
            g.drawImage(GameResources.uiWordImages[(e1 != null ? e1.magicDefense : 0) < (e2 != null ? e2.magicDefense : 0) ? 20 : (e1 != null ? e1.magicDefense : 0) > (e2 != null ? e2.magicDefense : 0) ? 21 : 22], h.posX + 115 + GameResources.uiWordImages[5].getWidth(), h.posY + 70, 20);
            g.drawImage(GameResources.uiWordImages[(e1 != null ? e1.defense : 0) < (e2 != null ? e2.defense : 0) ? 20 : (e1 != null ? e1.defense : 0) > (e2 != null ? e2.defense : 0) ? 21 : 22], h.posX + 115 + GameResources.uiWordImages[5].getWidth(), h.posY + 50, 20);
        }
    }

    /**
     * Draws the member's mp and one row per non-null effect, 14 px apart from y + 68. A null
     * effect leaves a gap. The row at curIdx is highlighted only while state equals currMode, but
     * its description is drawn in any mode.
     */
    public void drawSkillList(FrameInfo h, Graphics g, FightNpc2 member, int curIdx, int currMode) {
        UiDraw.drawImageText(g, GameResources.numberImages[3], member.mp / 10 + "", h.posX + 70, h.posY + 34, 7, 0);
        for (int i = 0; i < member.skills.length; i++) {
            if (member.skills[i] != null) {
                g.drawImage(member.skills[i].icon, h.posX + 48, h.posY + 68 + i * 14, 0);
                this.canvas.font.drawStringBuffered(member.skills[i].title, h.posX + 65, h.posY + 68 + i * 14, this.state == currMode && curIdx == i ? -65536 : -15800331, g);
                // Single-digit costs are shifted 8 px right so they line up with two-digit ones.
                UiDraw.drawImageText(g, this.state == currMode && curIdx == i ? GameResources.numberImages[3] : GameResources.numberImages[0], "" + member.skills[i].mpCost, h.posX + 152 + (member.skills[i].mpCost > 9 ? 0 : 8), h.posY + 68 + i * 14, 7, 0);
                if (curIdx == i) {
                    UiDraw.drawText(member.skills[i].description, h.posX + 40, h.posY + 148, 120, 45, 12, -1, 0, g);
                }
            }
        }
    }

    /**
     * Types 1, 2, 5 and 6 fill the goods list (setShopMode 1 to 4) and open frame 9. Types 3 and 4
     * fill the equipment list and open frame 127. Those are the ids paintOverlay draws as shop
     * lists.
     */
    public void showPage(int type) {
        switch (type) {
            case 1:
                this.canvas.itemData.setShopMode(1);
                // The shop mode is set before the push, so the frame is never painted with the
                // previous shop's mode. addAt(0, 9, 7) creates the frame, and push makes it the
                // top frame.
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 9, 7));
                break;
            case 2:
                this.canvas.itemData.setShopMode(2);
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 9, 7));
                break;
            case 3:
                // Equipment shops use setEquipmentShopMode with modes 1 and 2. drawEquipList later
                // reads shopEquipments, and its price rule depends on itemData.shopType.
                this.canvas.itemData.setEquipmentShopMode(1);
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 127, 7));
                break;
            case 4:
                this.canvas.itemData.setEquipmentShopMode(2);
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 127, 7));
                break;
            case 5:
                this.canvas.itemData.setShopMode(3);
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 9, 7));
                break;
            case 6:
                this.canvas.itemData.setShopMode(4);
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 9, 7));
                break;
            default:
                break;
        }
    }

    /**
     * Opens frame 72, 108, 70 or 71 with a 52 px wide optionMenu centred on screen. Its height is 14 px per
     * entry plus 40. Other modes do nothing and leave optionMenu as it is.
     */
    public void openDialog(int mode) {
        switch (mode) {
            case 107:
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 72, 8));
                // The menu is centred at 14 px per entry plus 40. With 4 entries on a 320 px
                // screen, its y is (320 - 56 - 40) / 2 = 112.
                this.optionMenu = new OptionList(GameResources.InnMenu, null, 1, (this.canvas.screenWidth - 52) / 2, (this.canvas.screenHeight - GameResources.InnMenu.length * 14 - 40) / 2, UiDraw.newIntArray(GameResources.InnMenu.length - 1, -16777216));
                break;
            case 108:
                // Bus ticket: three untitled rows of 50, 100 and 150 money, the (row + 1) * 50 fare that
                // KeyController charges. Frame 108 draws dialogText in the palette colours.
                String[] fares = new String[]{GameResources.ShopAndMiscTexts[23] + BitmapFont.toFullWidth(50), GameResources.ShopAndMiscTexts[23] + BitmapFont.toFullWidth(100), GameResources.ShopAndMiscTexts[23] + BitmapFont.toFullWidth(150)};
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 108, 8));
                this.dialogText = GameResources.ShopAndMiscTexts[30];
                // colorPalette is rebuilt with one entry per character of the new dialogText, so
                // layout 2 in drawTextDialog has a colour for every glyph.
                GameResources.colorPalette = UiDraw.newIntArray(this.dialogText.length(), -16777216);
                // The fare list is built here with three entries, each combining
                // ShopAndMiscTexts[23] with a full-width amount. Third argument 0 here, 1 for the
                // other menus.
                this.optionMenu = new OptionList(fares, null, 0, (this.canvas.screenWidth - 52) / 2, (this.canvas.screenHeight - fares.length * 14 - 40) / 2, UiDraw.newIntArray(fares.length, -16777216));
                break;
            case 109:
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 70, 8));
                this.optionMenu = new OptionList(GameResources.ItemShopMenu, null, 1, (this.canvas.screenWidth - 52) / 2, (this.canvas.screenHeight - GameResources.ItemShopMenu.length * 14 - 40) / 2, UiDraw.newIntArray(GameResources.ItemShopMenu.length - 1, -16777216));
                break;
            case 110:
                this.canvas.uiLayer.push(this.canvas.uiLayer.addAt(0, 71, 8));
                this.optionMenu = new OptionList(GameResources.EquipShopMenu, null, 1, (this.canvas.screenWidth - 52) / 2, (this.canvas.screenHeight - GameResources.EquipShopMenu.length * 14 - 40) / 2, UiDraw.newIntArray(GameResources.EquipShopMenu.length - 1, -16777216));
                break;
            default:
                break;
        }
    }

    public void drawSpecial(FrameInfo fi, Graphics g) {
        switch (fi.pageId) {
            default:
                return;
        }
    }

    /**
     * Quantity dialog. goods[index] must be non-null. The name is right-aligned to end at x+106,
     * and the count is pageRenderer.count padded to two digits.
     */
    public void drawItemDialog(FrameInfo fi, Graphics g, String message, Goods[] goods, int index) {
        UiDraw.drawPanel(fi.posX + 5, fi.posY + 20, 176, 70, g, GameResources.outShowImages);
        // Four arrows surround the count, each moving 1 px every 200 ms, with opposite pairs in
        // opposite phase.
        g.drawImage(GameResources.updownImages[0], fi.posX + 115, fi.posY + 50 + (int) (System.currentTimeMillis() / 200 % 2), 20);
        g.drawImage(GameResources.updownImages[1], fi.posX + 115, fi.posY + 70 + (int) (1 - System.currentTimeMillis() / 200 % 2), 20);
        g.drawImage(GameResources.updownImages[2], fi.posX + 104 + (int) (System.currentTimeMillis() / 200 % 2), fi.posY + 58, 20);
        g.drawImage(GameResources.updownImages[3], fi.posX + 129 + (int) (1 - System.currentTimeMillis() / 200 % 2), fi.posY + 58, 20);
        UiDraw.drawImageText(g, GameResources.numberImages[3], (this.canvas.pageRenderer.count < 10 ? "0" : "") + this.canvas.pageRenderer.count, fi.posX + 114, fi.posY + 60, 7, 0);
        // A two-character name starts at x + 106 - 24 = x + 82, so every name ends just before the
        // count at x + 114.
        this.canvas.font.drawStringBuffered(goods[index].name, fi.posX + 106 - goods[index].name.length() * 12, fi.posY + 60, 0xFF000000, g);
        this.canvas.font.drawStringBuffered(GameResources.ShopAndMiscTexts[0], fi.posX + 141, fi.posY + 60, 0xFF000000, g);
        UiDraw.drawText(message, fi.posX + 11, fi.posY + 25, 160, 30, 12, 0xFF000000, 0, g);
        this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[0], fi.posX + 9, fi.posY + 75, 0xFF000000, g);
        this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[1], fi.posX + 154, fi.posY + 75, 0xFF000000, g);
    }

    /**
     * layout 0 is a one-line text centred on x+88, 2 uses the palette colour, 3 is
     * a lower box, and any other value uses the box offset 20 px right.
     */
    public void drawTextDialog(FrameInfo fi, Graphics g, String message, int layout) {
        if (layout == 0) {
            UiDraw.drawPanel(fi.posX + 5, fi.posY + 100, 166, 35, g, GameResources.outShowImages);
            // Centring assumes 12 px glyphs. A 10-character message starts at x + 88 - 60 = x +
            // 28.
            this.canvas.font.drawStringBuffered(message, fi.posX + 88 - message.length() * 6, fi.posY + 105, 0xFF000000, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[0], fi.posX + 9, fi.posY + 120, 0xFF000000, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[1], fi.posX + 154, fi.posY + 120, 0xFF000000, g);
        } else if (layout == 2) {
            UiDraw.drawPanel(fi.posX + 5, fi.posY + 145, 166, 65, g, GameResources.outShowImages);
            // colorPalette must be at least as long as the message. openDialog(108) sizes it to
            // dialogText for that reason.
            UiDraw.drawText(message, fi.posX + 9, fi.posY + 150, 160, 100, 12, GameResources.colorPalette, 0, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[0], fi.posX + 9, fi.posY + 195, 0xFF000000, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[1], fi.posX + 154, fi.posY + 195, 0xFF000000, g);
        } else if (layout == 3) {
            // Layout 3 is a 50 px box at y + 140, 3 px further left than layout 0, with the soft
            // keys at y + 175.
            UiDraw.drawPanel(fi.posX + 3, fi.posY + 140, 166, 50, g, GameResources.outShowImages);
            UiDraw.drawText(message, fi.posX + 7, fi.posY + 145, 160, 100, 12, 0xFF000000, 0, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[0], fi.posX + 7, fi.posY + 175, 0xFF000000, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[1], fi.posX + 152, fi.posY + 175, 0xFF000000, g);
        } else {
            UiDraw.drawPanel(fi.posX + 20, fi.posY + 160, 166, 50, g, GameResources.outShowImages);
            UiDraw.drawText(message, fi.posX + 20 + 4, fi.posY + 165, 160, 100, 12, 0xFF000000, 0, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[0], fi.posX + 24, fi.posY + 195, 0xFF000000, g);
            this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[1], fi.posX + 169, fi.posY + 195, 0xFF000000, g);
        }
    }

    /**
     * Every frame gets this renderer's centred origin, so all frames share one position. The last
     * two constructor arguments are always 1 and true.
     */
    public FrameInfo spawn(int kind, int pageId, int animId) {
        return new FrameInfo(this.originX, this.originY, kind, pageId, animId, 1, true);
    }

    /**
     * Mode 1 draws the pageId 6 hp, mp and exp bars, which grow from the left. Any other mode
     * draws a compact hp and mp pair that fills from the right. Nothing is drawn for a null
     * member.
     */
    public void drawStatBars(Graphics g, int x, int y, int mode, FrameInfo info) {
        if (this.canvas.pets.members[info.frameIndex] != null) {
            if (mode == 1) {
                // hp colour has three bands: above two thirds of maxHp, above one third, and the
                // rest. With maxHp 900 the colour changes at 600 and 300.
                g.setColor(this.canvas.pets.members[info.frameIndex].hp > this.canvas.pets.members[info.frameIndex].maxHp * 2 / 3 ? -12191993 : this.canvas.pets.members[info.frameIndex].hp > this.canvas.pets.members[info.frameIndex].maxHp / 3 ? -4537322 : -65536);
                // The width is scaled by integer division. maxHp 1000 and hp 500 give
                // 520000/1000*500/10000 = 26 px. A full bar skips the division, so a max of 0 only
                // avoids dividing by zero when the current value is also 0.
                g.fillRect(x + 42, y + 72, this.canvas.pets.members[info.frameIndex].hp == this.canvas.pets.members[info.frameIndex].maxHp ? 52 : 520000 / this.canvas.pets.members[info.frameIndex].maxHp * this.canvas.pets.members[info.frameIndex].hp / 10000, 3);
                g.setColor(-15800331);
                g.fillRect(x + 42, y + 91, this.canvas.pets.members[info.frameIndex].mp == this.canvas.pets.members[info.frameIndex].maxMp ? 52 : 520000 / this.canvas.pets.members[info.frameIndex].maxMp * this.canvas.pets.members[info.frameIndex].mp / 10000, 3);
                g.setColor(-16761365);
                // The exp bar is 55 px at full. A full bar is drawn without dividing, as for hp
                // and mp.
                g.fillRect(x + 110, y + 93, this.canvas.pets.members[info.frameIndex].expGained == this.canvas.pets.members[info.frameIndex].expNeeded ? 55 : 550000 / this.canvas.pets.members[info.frameIndex].expNeeded * this.canvas.pets.members[info.frameIndex].expGained / 10000, 4);
                g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            } else {
                g.setColor(-921103);
                g.fillRect(x + 2, y + 8, 50, 9);
                g.setColor(this.canvas.pets.members[info.frameIndex].hp > this.canvas.pets.members[info.frameIndex].maxHp * 2 / 3 ? -12191993 : this.canvas.pets.members[info.frameIndex].hp > this.canvas.pets.members[info.frameIndex].maxHp / 3 ? -4537322 : -65536);
                // Compact bars grow leftward from the right edge: x is shifted by 50 minus the
                // width. hp 500 of 1000 gives width 500000 / 1000 * 500 / 10000 = 25, drawn at x +
                // 27.
                g.fillRect(x + 2 + (50 - (this.canvas.pets.members[info.frameIndex].hp == this.canvas.pets.members[info.frameIndex].maxHp ? 50 : 500000 / this.canvas.pets.members[info.frameIndex].maxHp * this.canvas.pets.members[info.frameIndex].hp / 10000)), y + 8, this.canvas.pets.members[info.frameIndex].hp == this.canvas.pets.members[info.frameIndex].maxHp ? 50 : 500000 / this.canvas.pets.members[info.frameIndex].maxHp * this.canvas.pets.members[info.frameIndex].hp / 10000, 7);
                g.setColor(-16761365);
                // mp uses 44000 / maxMp * mp / 1000 for a 44 px bar. maxMp 800 and mp 400 give 55
                // * 400 / 1000 = 22.
                g.fillRect(x + 7 + (44 - (this.canvas.pets.members[info.frameIndex].mp == this.canvas.pets.members[info.frameIndex].maxMp ? 44 : 44000 / this.canvas.pets.members[info.frameIndex].maxMp * this.canvas.pets.members[info.frameIndex].mp / 1000)), y + 14, this.canvas.pets.members[info.frameIndex].mp == this.canvas.pets.members[info.frameIndex].maxMp ? 44 : 44000 / this.canvas.pets.members[info.frameIndex].maxMp * this.canvas.pets.members[info.frameIndex].mp / 1000, 3);
                g.setClip(x + 53, y + 1, 24, 24);
                g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            }
        }
    }

    /**
     * Loading screen (pageId 75). It fills the whole screen, ignoring the frame origin.
     */
    private void drawLoadingScreen(FrameInfo info, Graphics g) {
        g.setColor(-16777216);
        // The whole screen is filled in one colour first, hiding anything drawn behind it.
        g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        // The message is centred on screen at 12 px per glyph. The soft key labels sit in the
        // bottom corners, 15 px above the edge.
        this.canvas.font.drawStringBuffered(GameResources.ConfirmExitTexts[1], (this.canvas.screenWidth - GameResources.ConfirmExitTexts[1].length() * 12) / 2, (this.canvas.screenHeight - 12) / 2, -1, g);
        this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[0], 2, this.canvas.screenHeight - 15, -1, g);
        this.canvas.font.drawStringBuffered(GameResources.SoftKeyTexts[1], this.canvas.screenWidth - 14, this.canvas.screenHeight - 15, -1, g);
    }
}
