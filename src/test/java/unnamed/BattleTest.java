/*
 * Drives the one running game through GameRunner's key and waitFor: the @Before returns it to the
 * field with an empty bag, fight runs a script and waits for the party menu, and menu and choose
 * step through FightScreen's turns by polling its fightState, turnSide, menuState and heroIndex.
 * Every test shares that game, so each must end back in the field or on the title and undo what it
 * changes. roll pins Utils's random for exact numbers, and the @After gives chance back.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Battles (FightScreen, scene 10), started from the field by a map monster's /script/sf.sd or by the
 * gatekeeper's story script, and played with keys: -3/-4 along a menu, -1 to 绝杀, -2 down a list, -5 confirm, -7 back.
 */
public class BattleTest {
    static FightScreen w() {
        return GameScreen.fightScreen;
    }

    @Before
    public void inTheField() {
        // Only the first test starts a game; a later one that finds the title (scene 5) confirms
        // past it before waiting for the field.
        if (game == null) {
            startNewGame();
        } else if (game.scene == 5) {
            key(-5);
        }
        waitFor("the field", () -> game.scene == 4 && GameScreen.stateMachine.getState() == 1);
        // A fresh empty bag of full capacity, so getGoodsCount sees only what the test itself
        // gives.
        GameScreen.itemData.goods = new Goods[GameScreen.itemData.goodsCapacity];
        GameScreen.itemData.goodsCount = 0;
    }

    @After
    public void chanceAgain() throws Exception {
        // Runs even when a test fails, so a pinned roll never leaks into the next test.
        roll(null);
    }

    /** The party: these species at this level. */
    static void party(int level, int... ids) {
        // Count 0 first, so the party is exactly ids, in their order.
        GameScreen.pets.count = 0;
        for (int id : ids) {
            GameScreen.pets.add(level, id);
        }
    }

    static void give(int id, int n) {
        GameScreen.itemData.addGoods(new Goods((byte) id), n);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    /** Makes Utils.randomRange(min, max) return min + v % (max - min + 1); null gives chance back. */
    static void roll(Integer v) throws Exception {
        // Swaps the private static random by reflection; the subclass answers every nextInt() with
        // v, so every roll is the same until roll(null).
        Field f = Utils.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, v == null ? new Random() : new Random() {
            public int nextInt() {
                return v;
            }
        });
    }

    static Object field(String name) throws Exception {
        Field f = FightScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        // The value comes back boxed, hence the Integer cast in choose.
        return f.get(w());
    }

    static void fight(String script) {
        GameScreen.stateMachine.goScript(script);
        GameScreen.stateMachine.switchState(3);
        // Returns only once the battle shows the party's menu.
        menu(0, 0);
    }

    /** Waits for the menu of the party (side 0) or of hero h (side 1). */
    static void menu(int side, int h) {
        // menuState 2 is a menu waiting for input; side 0 is the party's menu, side 1 one hero's,
        // and turnSide 3 is the enemies' turn.
        waitFor("the menu of side " + side, () -> game.scene == 10 && w().fightState == 1 && w().turnSide == side
                && w().menuState == 2 && (side == 0 || w().heroIndex == h));
    }

    /** Moves the open menu to slot n and confirms it. */
    static void choose(int n) throws Exception {
        // n must be a slot the open menu reaches, or -4 is pressed without end.
        while ((Integer) field("menuIndex") != n) {
            key(-4);
        }
        key(-5);
    }

    /** 绝杀 from the open menu, then both victory pages: back to the field. */
    static void specialKillAndLeave() {
        // Story battles refuse 绝杀, so only a random battle ends this way.
        keys(-1, -5);
        leave();
    }

    static void leave() {
        // fightState 6 is the victory page; its two pages each take one confirm.
        waitFor("the victory page", () -> w().fightState == 6);
        keys(-5, -5);
        waitFor("the field", () -> game.scene == 4 && GameScreen.stateMachine.getState() == 1);
    }

    @Test
    public void aBattleOpensAndTurnsGoPartyHeroesEnemiesWhoRest() throws Exception {
        party(5, 1, 2, 3, 4);
        fight("/script/sf.sd");
        assertSame(GameScreen.pets.members[2], w().heroes[2]);
        // Four pets but three fighters, and heroes holds the party's own objects.
        assertEquals(3, w().heroes.length);
        assertEquals(3, w().enemies.length);
        // Party slot 3 hands the turn to each hero in order; each rests with slot 4 from mp 0,
        // which gives min(100, maxMp): maxMp 80 gives 80, maxMp 150 gives 100.
        choose(3);
        for (int h = 0; h < 3; h++) {
            menu(1, h);
            w().heroes[h].mp = 0;
            choose(4);
            assertEquals(Math.min(100, w().heroes[h].maxMp), w().heroes[h].mp);
        }
        // After the third hero the enemies act, then the party's menu returns.
        waitFor("the enemies' turn", () -> w().turnSide == 3);
        menu(0, 0);
        specialKillAndLeave();
    }

    @Test
    public void skillsCostMpAndHitOrHealOnTheirFrame() throws Exception {
        party(5, 3);
        GameScreen.pets.add(15, 1);
        fight("/script/sf.sd");
        choose(3);
        menu(1, 0);
        FightNpc2 hero = w().heroes[0];
        // Hero 0's slot 0 lists skills; -2 picks skill 1, and the -5 after mp is read confirms the
        // enemy, which is when MP goes.
        choose(0);
        keys(-2, -5);
        int mp = hero.mp;
        key(-5);
        menu(1, 1);
        // The cost is mpCost times 10: mpCost 3 takes 30 MP.
        assertEquals(mp - hero.skills[1].mpCost * 10, hero.mp);
        assertTrue(w().enemies[0].hp < w().enemies[0].maxHp);
        assertTrue(hero.skills[1].exp > 0);
        // Hero 1 now heals hero 0, whose hp is set to 100 so the gain of effectValue * 10 shows
        // exactly.
        hero.hp = 100;
        choose(0);
        keys(-2, -2, -2, -5, -5);
        waitFor("the enemies' turn", () -> w().turnSide == 3);
        assertEquals(100 + w().heroes[1].skills[3].effectValue * 10, hero.hp);
        menu(0, 0);
        specialKillAndLeave();
    }

    @Test
    public void anAttackItemOfThePartyHitsAnEnemy() throws Exception {
        party(5, 1);
        give(21, 2);
        fight("/script/sf.sd");
        // Party slot 0 uses an item: the bag holds only 21, the first -5 takes it and the second
        // confirms the enemy.
        choose(0);
        keys(-5, -5);
        menu(1, 0);
        assertEquals(1, GameScreen.itemData.getGoodsCount(21));
        assertTrue(w().enemies[0].hp < w().enemies[0].maxHp);
        specialKillAndLeave();
    }

    @Test
    public void heroesReviveAndCleanseWithItems() throws Exception {
        party(5, 1, 2, 3);
        give(9, 1);
        give(10, 1);
        fight("/script/sf.sd");
        FightNpc2[] heroes = w().heroes;
        heroes[0].die();
        heroes[2].applyDebuff((byte) 5);
        // Hero 0 is dead, so the heroes' turn opens on hero 1.
        choose(3);
        menu(1, 1);
        w().skillIndex = 4; // as an enemy's turn may leave it
        int mp = heroes[1].mp;
        choose(2);
        // Hero slot 2 lists items; -4 moves to the second, 10, which revives, and its target is
        // confirmed on hero 0.
        keys(-4, -5, -5);
        menu(1, 2);
        assertEquals(mp, heroes[1].mp);              // an item costs no MP
        assertEquals(heroes[0].maxHp, heroes[0].hp);
        assertFalse(heroes[0].dead);
        choose(2);
        // Only item 9 is left; two -2 move the target from hero 0 to hero 2, whose status it
        // clears.
        keys(-5, -2, -2, -5);
        waitFor("the enemies' turn", () -> w().turnSide == 3);
        assertEquals(0, heroes[2].status);
        assertEquals(0, GameScreen.itemData.goodsCount);
        menu(0, 0);
        specialKillAndLeave();
    }

    @Test
    public void theSecondCharmInTheListSealsTheEnemyIntoTheParty() throws Exception {
        party(5, 1);
        give(12, 1);
        give(14, 1);
        fight("/script/sf.sd");
        byte id = w().enemies[0].id;
        // Party slot 1 lists charms; -4 moves to the second, 14, and the confirms pick it and the
        // enemy. The sealed enemy joins as members[1] and the battle goes straight to the victory
        // page.
        choose(1);
        keys(-4, -5, -5);
        waitFor("the victory page", () -> w().fightState == 6);
        assertEquals(2, GameScreen.pets.count);
        assertEquals(id, GameScreen.pets.members[1].id);
        assertEquals(0, GameScreen.itemData.getGoodsCount(14));
        assertEquals(1, GameScreen.itemData.getGoodsCount(12));
        leave();
    }

    @Test
    public void backingOutOfATargetDropsTheCharmAndAHealStartsOnTheFirstLivingHero() throws Exception {
        party(15, 1, 2);
        give(12, 1);
        fight("/script/sf.sd");
        FightNpc2 hero = w().heroes[0];
        choose(3);
        menu(1, 0);
        choose(1);
        keys(-5, -7);                                // the charm's target, then back
        menu(1, 0);
        choose(0);
        keys(-5, -2, -7);                            // 猛击 aimed at the second enemy, then back
        menu(1, 0);
        hero.hp = 100;
        choose(0);
        keys(-2, -2, -2, -5);                        // 妙手诀
        // The backed-out 猛击 was aimed at the second enemy, yet the heal starts at 0, hero 0 being
        // the first living hero.
        assertEquals(0, field("targetIndex"));
        key(-5);
        menu(1, 1);
        assertEquals(100 + hero.skills[3].effectValue * 10, hero.hp);
        // Backing out of the charm's target did not spend it.
        assertEquals(1, GameScreen.itemData.getGoodsCount(12));
        choose(4);
        menu(0, 0);
        specialKillAndLeave();
    }

    @Test
    public void aFullPartyOrOneThatHasTheSpeciesCannotSeal() throws Exception {
        party(5, 1, 2, 3, 4, 5, 6);
        give(14, 2);
        fight("/script/sf.sd");
        choose(1);
        keys(-5, -5);
        waitFor("the refusal", () -> w().captureTimer > 0);
        // Code 2 is the refusal for a full party; the turn then passes to hero 0.
        assertEquals(2, w().resultCode);
        menu(1, 0);
        // Five members leave a place free, but members[4] is the enemy's species, so the refusal
        // is code 4.
        GameScreen.pets.count = 5;
        GameScreen.pets.members[4] = new FightNpc2(5, w().enemies[0].id);
        choose(1);
        keys(-5, -5);
        waitFor("the refusal", () -> w().captureTimer > 0);
        assertEquals(4, w().resultCode);
        menu(1, 1);
        // Neither refusal adds a member or harms the enemy.
        assertEquals(5, GameScreen.pets.count);
        assertFalse(w().enemies[0].dead);
        specialKillAndLeave();
    }

    @Test
    public void theBattleShopSellsAtDoublePriceAndReturnsToTheSameTurn() throws Exception {
        party(5, 1);
        GameScreen.itemData.money = 1000;
        fight("/script/sf.sd");
        choose(2);
        waitFor("the shop", () -> GameScreen.uiLayer.isOpen() && GameScreen.uiLayer.getTopId() == 9);
        keys(-5, -5);
        waitFor("the purchase", () -> GameScreen.itemData.getGoodsCount(1) == 1);
        // Twice the list price: a price of 30 would leave 940.
        assertEquals(1000 - 2 * new Goods((byte) 1).price, GameScreen.itemData.money);
        // Closing every layer returns to the same turn's party menu, the cursor still on the
        // shop's slot.
        while (GameScreen.uiLayer.isOpen()) {
            key(-7);
        }
        menu(0, 0);
        assertEquals(2, field("menuIndex"));
        specialKillAndLeave();
    }

    @Test
    public void aRandomBattleIsLeftOnALuckyRoll() throws Exception {
        party(5, 1);
        fight("/script/sf.sd");
        // With every roll at 0, escape (party slot 4) succeeds and the battle goes straight to the
        // field, with no victory page.
        roll(0);
        choose(4);
        waitFor("the field", () -> game.scene == 4 && GameScreen.stateMachine.getState() == 1);
    }

    /** The gatekeeper of map 21: his greeting, then the story battle (one level-30 enemy, p4 23). */
    static void fightTheGatekeeper() {
        // Unlike fight, the greeting must be closed before the battle menu shows.
        GameScreen.stateMachine.goScript("/script/gatekeeper.sd");
        GameScreen.stateMachine.switchState(3);
        waitFor("the greeting", () -> ScriptCommand.dialogVisible);
        FieldRunner.closeDialog();
        menu(0, 0);
    }

    /**
     * Rests, the party and then each hero, until the battle is lost (state 7) or leaves scene 10.
     * A status effect's turn (state 14) passes on its own.
     */
    static void restUntilTheEnd() throws Exception {
        // A minute's cap, so a battle that never ends fails instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (game.scene == 10 && w().fightState != 7) {
            assertTrue("waited in vain for the end", System.currentTimeMillis() < end);
            // The party takes slot 3 and each hero slot 4; an enemy's or a status effect's turn is
            // left to run, polled every 50 ms.
            if (w().menuState == 2) {
                choose(w().turnSide == 0 ? 3 : 4);
            }
            sleep(50);
        }
    }

    @Test
    public void aStoryBattleRefusesEscapeAndTheSpecialKillEndsAfterHeroZerosThirdTurnAndItsScriptGoesOn() throws Exception {
        party(30, 1);
        fightTheGatekeeper();
        FightNpc2 enemy = w().enemies[0];
        assertEquals(30, enemy.level);
        // Escape in a story battle shows the first escape text instead of leaving.
        choose(4);
        assertEquals(GameResources.EscapeTexts[0], w().messageText);
        key(-5);
        menu(0, 0);
        keys(-1, -5);
        assertEquals("剧情战斗，不能使用", w().messageText);
        key(-5);
        key(-2);
        // Resting alone ends this battle: it leaves scene 10 with neither side dead and the
        // gatekeeper's script goes on in the field.
        restUntilTheEnd();
        waitFor("the gatekeeper's last words", () -> game.scene == 4 && ScriptCommand.dialogVisible);
        assertFalse(enemy.dead);
        assertFalse(GameScreen.pets.members[0].dead);
        // The script's params are cleared once it has handed the battle back.
        assertNull(GameScreen.scriptCommand.params);
        FieldRunner.closeDialog();
    }

    @Test
    public void aWinGivesExperienceTimesTheMultiplierGoldALevelWithASkillAndDrops() throws Exception {
        party(4, 1);
        FightNpc2 hero = GameScreen.pets.members[0];
        hero.expGained = hero.expNeeded - 1;
        GameScreen.pets.expCount = 2;
        GameScreen.itemData.money = 0;
        int equipment = GameScreen.itemData.equipmentCount;
        fight("/script/sf.sd");
        int level = w().enemies[0].level;
        // Ratio drops 10 per level the enemy is below 4, capped at 100: level 3 gives 90, level 6
        // gives 100.
        int ratio = Math.min(100, 100 - 10 * (4 - level));
        keys(-1, -5);
        waitFor("the victory page", () -> w().fightState == 6);
        // Pinned only once the victory page is open, so the kill is untouched and the gold and
        // drops worked out on confirm all see 45.
        roll(45);
        key(-5);
        // For a level-3 enemy: 20 * 100 * 90 / 10000 = 18, doubled by expCount 2 to 36; the hero
        // was one short of its level, so 35 carry past it. Gold: 3 * 45 * 90 / 1000 = 12.
        assertEquals(2 * ((5 * level + 5) * 100 * ratio / 10000) - 1, hero.expGained);
        assertEquals(level * 45 * ratio / 1000, GameScreen.itemData.money);
        assertEquals(5, hero.level);
        assertEquals(hero.skillIds[1], hero.skills[1].type);
        assertEquals(3, field("resultCount"));
        assertEquals(2, GameScreen.itemData.getGoodsCount(12));
        assertEquals(equipment + 1, GameScreen.itemData.equipmentCount);
        key(-5);
        waitFor("the field", () -> game.scene == 4 && GameScreen.stateMachine.getState() == 1);
        // expCount is shared game state, so it is put back for later tests.
        GameScreen.pets.expCount = 1;
    }

    @Test
    public void aWinThatBringsThePetToItsEvolutionLevelMakesItTheNextSpeciesOfItsLine() throws Exception {
        party(4, 1);
        FightNpc2 pet = GameScreen.pets.members[0];
        pet.expGained = pet.expNeeded - 1;
        GoodsItem piece = new GoodsItem((byte) 1, (byte) 0);
        // The pet wears a piece, so the test can see where it goes when the pet is replaced.
        GameScreen.itemData.addEquipment(piece);
        pet.changeEquipment(GameScreen.itemData.equipmentCount - 1);
        fight("/script/sf.sd");
        specialKillAndLeave();
        assertEquals(5, pet.maxLevel);
        boolean back = false;                        // the piece it wore goes back to the bag
        for (int i = 0; i < GameScreen.itemData.equipmentCount; i++) {
            back |= GameScreen.itemData.equipments[i] == piece;
        }
        assertTrue(back);
        // The evolved pet is a new object in members[0]; the old one was read above only for its
        // maxLevel.
        FightNpc2 evolved = GameScreen.pets.members[0];
        assertEquals(2, evolved.id);
        assertEquals("青尾狼", evolved.name);
        assertEquals(5, evolved.level);
        assertEquals(1, evolved.promotionStage);
        // Below its own maxLevel (6) a win leaves it as it is; the win that brings it there makes it species 2 + 2.
        fight("/script/sf.sd");
        specialKillAndLeave();
        assertSame(evolved, GameScreen.pets.members[0]);
        evolved.expGained = evolved.expNeeded - 1;
        fight("/script/sf.sd");
        specialKillAndLeave();
        assertEquals(4, GameScreen.pets.members[0].id);
        // promotionStage counts the evolutions so far.
        assertEquals(2, GameScreen.pets.members[0].promotionStage);
    }

    @Test
    public void aStoryBattleLostToHeavyHitsGoesBackToTheTitle() throws Exception {
        party(5, 1);
        fightTheGatekeeper();
        // Every roll the highest: the enemy strikes with a skill of harm and never misses.
        roll(99);
        // Any status hero 0 starts with is cleared, so it rests and takes hits until it falls.
        w().heroes[0].clearDebuff();
        restUntilTheEnd();
        assertEquals(7, w().fightState);
        // After the defeat (state 7), confirm leads to the title, scene 5, and the story script is
        // dropped.
        key(-5);
        waitFor("the title", () -> game.scene == 5 && GameScreen.stateMachine.getState() == 1);
        assertNull(GameScreen.scriptCommand.params);
    }

    @Test
    public void theCampRuleScalesTheDamageTakenAndStatusesLandAtTheirChance() throws Exception {
        roll(99);
        FightNpc2 attacker = new FightNpc2(10, 1);
        FightNpc2 target = new FightNpc2(10, 1);
        // Dodge 0 and every roll at its highest rule out a miss.
        target.dodgeRate = 0;
        int[] taken = new int[4];
        for (int camp = 1; camp <= 3; camp++) {
            target.camp = (byte) camp;
            target.hp = target.maxHp;
            // attack returns the damage it dealt, checked against the hp lost; 50 taken in camp 1
            // means 60 in camp 2 and 40 in camp 3.
            assertEquals(attacker.attack(target, 1, 0), taken[camp] = target.maxHp - target.hp);
        }
        assertEquals(taken[1] * 12 / 10, taken[2]);
        assertEquals(taken[1] * 8 / 10, taken[3]);
        // A card of type 5 at 5%: a roll of 100 inflicts nothing, a roll of 1 a status; so does a skill's 15%.
        attacker.equipped[0] = new GoodsItem((byte) 1, (byte) 1);
        attacker.equipped[0].attrTypes[0] = 5;
        attacker.equipped[0].attrValues[0] = 5;
        attacker.attack(target, 1, 0);
        assertEquals(0, target.status);
        roll(0);
        attacker.attack(target, 1, 0);
        assertEquals(1, target.status);
        target.clearDebuff();
        attacker.equipped[0] = null;
        // With no card, skill 0's own status, type 3 at 15%, lands under roll 0.
        attacker.skills[0].subType = 3;
        attacker.skills[0].subChance = 15;
        attacker.attack(target, 2, 0);
        assertEquals(3, target.status);
    }

    @Test
    public void potionsRestoreHpMpOrBoth() {
        FightNpc2 pet = new FightNpc2(5, 1);
        pet.hp = 1;
        pet.mp = 1;
        new Goods((byte) 1).applyTo(new Fighter[] {pet}, 0);
        new Goods((byte) 4).applyTo(new Fighter[] {pet}, 0);
        // Goods 1 adds 300 HP, goods 4 adds 200 MP, and goods 7 adds 600 to both.
        assertEquals(301, pet.hp);
        assertEquals(201, pet.mp);
        new Goods((byte) 7).applyTo(new Fighter[] {pet}, 0);
        assertEquals(901, pet.hp);
        assertEquals(601, pet.mp);
    }

    @Test
    public void everySkillAnimationReachesItsHitFrameAndEverySpeciesHasSixPoses() throws Exception {
        // skillFrameCounts[t - 1] is the frame on which skill t hits; its animation must be
        // longer, or the hit never plays.
        int[] hit = (int[]) field("skillFrameCounts");
        for (int t = 1; t <= 30; t++) {
            assertTrue(GameScreen.spriteLoader.loadSprite("/fightImg/skill" + t + ".anu").frames[0].length > hit[t - 1]);
        }
        // Enemies' skills 23 and 17 play skill 19; heroes' items play 26 and hit on their skill's frame.
        assertTrue(GameScreen.spriteLoader.loadSprite("/fightImg/skill19.anu").frames[0].length > hit[22]);
        assertTrue(GameScreen.spriteLoader.loadSprite("/fightImg/skill26.anu").frames[0].length > hit[22]);
        for (int id = 1; id <= 60; id++) {
            // Last animation id 5 means animations 0 to 5, the six poses, for each of the 60
            // species.
            assertEquals(5, new FightNpc2(1, id).sprite.getLastAnimationId());
        }
    }
}
