/*
 * Runs one turn-based battle between up to three members of GameScreen.pets and up to three
 * enemies. startBattle builds both sides and loads the images, then the host calls paint every
 * frame and handleKey on each key. paint both draws and advances the state machine kept in
 * fightState, turnSide (0 shared menu, 1 one hero at a time, 3 the enemies) and menuState, while
 * handleKey moves through menus and commits choices. A choice passes from a menu to target
 * selection (MENU_TARGET) and then to MENU_ACTION, where updateCommand for the player side, or the
 * enemy branch of paint, calls applySkillEffect at the effect sprite's hit frame and drawNumbers
 * pops the results. isSideDefeated records deaths, endBattle switches to the victory or defeat
 * screen, and cleanup writes the heroes back and drops the images, so startBattle must run again
 * before the next paint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves every battle. Nearly all state sits in mutable fields that paint, handleKey
 * and the helpers share, so startBattle, endBattle and cleanup each reset their own part, and the
 * order in which they are called matters.
 */
public class FightScreen {
	/**
	 * startBattle fills this with the first min(pets.count, 3) entries of GameScreen.pets.members,
	 * as the same objects, so HP, MP and level changes land on the party directly. cleanup copies
	 * the slots back, which carries a promoted hero's new object into the party.
	 */
	public FightNpc2[] heroes;
	/**
	 * startBattle builds this fresh, one entry per nonzero enemy slot, and cleanup drops it. paint
	 * and the turn code index it with enemyIndex and targetIndex.
	 */
	public FightNpc2[] enemies;
	/**
	 * Slot 1 is the flame drawn under the fighter whose turn it is, on either side.
	 */
	public AnimatedSprite[] fireEffects;

	private Image background;
	private AnimatedSprite endEffectSprite;
	private AnimatedSprite[] deadSprites;
	private Image numberImage;
	private Image[] damageImages;
	private Image[] statusImages;
	private Image[] hpGaugeImages;
	private Image targetSelect;
	private Image campBack;
	private Image shadowImage;
	private Image missImg;
	private Image[] invincibleImages;
	/**
	 * Slot of the hero on turn while turnSide is 1. It can step to heroes.length after the last
	 * hero has acted, and the turn code reads that as the signal to hand over to the enemies.
	 */
	public int heroIndex;
	/**
	 * Slot of the enemy on turn while turnSide is 3. It goes back to 0 whenever the enemies' round
	 * ends.
	 */
	public int enemyIndex;
	/**
	 * Row of the capture list. handleCaptureListKey copies it into cursorCol after every key.
	 */
	public int listCursor;
	/**
	 * Vertical bounce of popped numbers. drawNumbers adds 2 for the first five frames and then
	 * takes 4, so it runs 2, 4, 6, 8, 10, 6, 2, -2, -6 before the reset to 0.
	 */
	public int bounceOffset;
	/**
	 * Horizontal shake. paint adds it to the background and subtracts it for the targeted sprites.
	 * drawNumbers and drawSpecialSkill move it by shakeStep each step.
	 */
	public int shakeX;
	/**
	 * Flipped before each shake step, so from shakeX 0 and step 4 the offset goes -4, 0, -4, 0.
	 * drawNumbers resets shakeX but not the step, so the next burst may run 4, 0 instead.
	 */
	public int shakeStep = 4;
	/**
	 * Frame count for the enemy's target display. In MENU_TARGET the enemy acts once this reaches
	 * 20, and the count then goes back to 0.
	 */
	public int animTimer;
	/**
	 * 0 means no capture result is on screen. updateCommand sets it to 1 after a capture roll, and
	 * showCaptureResult counts it up, showing the box at values 1..9 and clearing it at 10. The
	 * action only finishes once it is back at 0.
	 */
	public int captureTimer;
	/**
	 * Skill slot in use: the hero's pick from the skill panel, a random pick for an enemy, or 0
	 * for items and captures.
	 */
	public int skillIndex;
	/**
	 * 0 is the shared menu, 1 a single hero's turn and 3 the enemies' turn.
	 */
	public int turnSide;
	/**
	 * Sub-state within fightState 1. The values are 9 (intro or next actor), 1 (arrow animation),
	 * 0 (menu opening), 2 (menu takes keys) and 5 (shared menu closing), plus the MENU_ and screen
	 * constants for lists, targeting and the action itself.
	 */
	public int menuState;
	/**
	 * True while the skill effect sprite is drawn. The player side sets it in updateCommand, and
	 * the enemy side sets it when the enemy commits.
	 */
	public boolean effectPlaying;
	/**
	 * True while drawNumbers pops results. drawNumbers clears it after nine frames, and both
	 * action paths wait for that before the turn moves on.
	 */
	public boolean showingResults;
	/**
	 * Result of the last capture roll, read by showCaptureResult.
	 */
	public boolean captureSuccess;
	/**
	 * Index into GameResources.CaptureResultTexts for a refused or failed capture. tryCapture sets
	 * it to 1, 2 or 4.
	 */
	public byte resultCode;
	/**
	 * These constants are not read. turnSide uses the literal numbers 0, 1 and 3.
	 */
	public final int PHASE_IDLE = 0;
	public final int PHASE_ACTIVE = 1;
	public final int PHASE_RESULT = 3;
	public final int PHASE_DEFEAT = 4;
	public final int SIDE_HERO = 1;
	public final int SIDE_ENEMY = 2;
	public final int MODE_NORMAL = 0;
	public final int MENU_ITEM = 108;
	public final int MENU_TARGET = 110;
	public final int MENU_ACTION = 111;
	public final int MENU_CAPTURE = 112;
	public final int MENU_EXTRA = 113;
	public final int MENU_SKILL_LIST = 114;
	public final int SCREEN_SHOP = 115;
	public final int MENU_SPECIAL = 116;
	/**
	 * A new sprite is built each time main-menu slot 6 is confirmed. paint and drawSpecialSkill
	 * read it while menuState is MENU_SPECIAL.
	 */
	private AnimatedSprite specialAnim;
	/**
	 * Effect animation of the current action. updateCommand and the enemy branch time the hit and
	 * the end of the action by its frame.
	 */
	private AnimatedSprite skillEffect;
	/**
	 * Hit spark that drawNumbers draws over the target. loadSkillAnim loads it with each skill.
	 */
	private AnimatedSprite hitEffectSprite;
	/**
	 * Command menu for a hero's turn. Its animation id follows menuIndex + 1, with 7 for the
	 * special slot.
	 */
	private AnimatedSprite menuSprite;
	private AnimatedSprite spareSprite;
	private AnimatedSprite subMenuSprite;
	/**
	 * Shared-menu counterpart of menuSprite. Animation 0 opens it, and animation 6 closes it and
	 * ends the shared turn.
	 */
	private AnimatedSprite mainMenuSprite;
	/**
	 * Arrow played before each side's menu. menuState 1 waits until it finishes.
	 */
	private AnimatedSprite nextArrowSprite;
	private Image panelBack;
	private Image menuBack;
	private Image hpBar;
	private Image hpNum;
	private Image mpBar;
	private Image mpNum;
	private Image hpBack;
	/**
	 * Hit frame for each skill type, at index type - 1. For a type 3 effect updateCommand applies
	 * the hit on frame 12, while the enemy branch of paint reacts one frame earlier, on 11.
	 */
	private int[] skillFrameCounts;
	/**
	 * Rows of enemy types. startBattle draws a random entry from the row chosen by groupIndex. Row
	 * 1 holds row 0 plus nine more types.
	 */
	private int[][] enemyTypeGroups;
	/**
	 * Skill animation for each item, at index item id - 21. Ids past the end use the last entry,
	 * so id 23 plays skill21 and id 40 plays skill4.
	 */
	private int[] itemSkillAnims;
	/**
	 * fightState values used: 1 battle, 2 side change, 6 victory pages, 7 defeat, 8 message box,
	 * 14 status tick, 16 revive prompt, 115 shop. At 13 the background and panels are not drawn.
	 * BATTLE_START, BATTLE_CANCEL, BATTLE_ESCAPE, BATTLE_RETRY, BATTLE_WIN, BATTLE_LOSE and
	 * BATTLE_END are not read.
	 */
	public int fightState;
	public final int BATTLE_START = 9;
	public final int BATTLE_ROOT = 1;
	public final int BATTLE_NEXT_SIDE = 2;
	public final int BATTLE_CANCEL = 5;
	public final int BATTLE_RESULTS = 6;
	public final int BATTLE_FAILED = 7;
	public final int BATTLE_REVIVE = 16;
	public final int BATTLE_MESSAGE = 8;
	public final int BATTLE_ESCAPE = 10;
	public final int BATTLE_RETRY = 11;
	public final int BATTLE_WIN = 12;
	public final int BATTLE_LOSE = 13;
	public final int BATTLE_STATUS = 14;
	public final int BATTLE_END = 15;
	/**
	 * Effect type of the current skill after loadSkillAnim's remap. applySkillEffect picks the
	 * heal, cleanse or revive by it.
	 */
	public int skillId;
	/**
	 * Highlighted main-menu slot. Slots 0..4 cycle with the left and right keys, and slot 6
	 * (special) is reached with -1 or 50.
	 */
	private int menuIndex;
	/**
	 * Slot to return to when leaving slot 6. It is -1 while no slot is saved.
	 */
	private int savedMenuIndex;
	/**
	 * Slot on the side being targeted, heroes or enemies as targetsAllies and enemyPhase decide.
	 * paint offsets that slot's sprite by the shake.
	 */
	private int targetIndex;
	/**
	 * Victory screen page: 0 is the banner, 1 the reward list. Confirming page 0 computes the
	 * rewards.
	 */
	private int resultPage;
	private int itemPage;
	private boolean highlightTarget;
	/**
	 * True from picking a capture charm until showCaptureResult runs. It routes updateCommand past
	 * the hit frame and into tryCapture.
	 */
	private boolean capturing;
	/**
	 * Counts frames from 1 to 9999 and wraps. frameCounter / 5 % 3 gives the 0, 1, 2 pixel bob of
	 * the target markers, one step every five frames.
	 */
	private int frameCounter;
	/**
	 * Step of the number pop, 0 to 9. The status pop in BATTLE_STATUS reuses it.
	 */
	private int popFrame;
	/**
	 * True during the enemies' round. It decides which array applySkillEffect and drawNumbers
	 * treat as the target side, and the main-menu and target keys are ignored while it is set.
	 */
	private boolean enemyPhase;
	/**
	 * True when the action hits every member of the targeted side. The target keys do nothing
	 * then.
	 */
	private boolean attackAll;
	/**
	 * Set for an ally item of kind 2, which yields two numbers per slot, shown one after the
	 * other.
	 */
	private boolean doubleHit;
	/**
	 * Relative to the actor: true aims the action at the actor's own side, meaning heroes for a
	 * hero or the shared menu and enemies for an enemy.
	 */
	private boolean targetsAllies;
	private boolean skipFlag;
	/**
	 * Value popped per slot after an action, as returned by the attack or item code. It also holds
	 * a slot's pending value during status steps, and drawNumbers clears it at the end of each
	 * pop.
	 */
	private int[] damageNumbers;
	/**
	 * Second number per slot for a double-result item.
	 */
	private int[] secondDamage;
	/**
	 * 0 for no action chosen, 1 for a physical skill (effectKind 0 or 1), 2 for any other skill
	 * and 3 for an item. It is passed to attack, and type 2 also gives skill experience.
	 */
	private int attackType;
	/**
	 * Number of filled resultLines.
	 */
	private int resultCount;
	/**
	 * Victory lines: experience first, then level-ups, then learned skills. The array holds three
	 * lines per hero.
	 */
	private String[] resultLines;
	/**
	 * Slot 0 holds the gold line, and slots 1 and 2 hold the drop lines from rollDrops.
	 */
	private String[] rewardLines;
	/**
	 * True for an encounter built from random ids. Escape is refused when it is false, and cleanup
	 * sets it back to true.
	 */
	private boolean randomEnemies;
	/**
	 * Top of the centered 220 px result area. For a 320 px screen it is 50.
	 */
	private int menuTop;
	/**
	 * Number of hero rounds a survive-only story battle lasts. It is 0 for other battles.
	 */
	public int escapeLimit;
	/**
	 * Above 0 only in such a battle. It starts at 1 and grows each time hero 0 ends its arrow, so
	 * with limit 3 the battle leaves as the third hero round starts (2, 3, then 4 > 3).
	 */
	public int escapeCounter;
	/**
	 * Draw x of each hero slot, set in startBattle as heroSpriteX minus the hero's offsetX.
	 * Attacks shift it by 20 px and back.
	 */
	public int[] heroX;
	/**
	 * Top of each hero's gauge. startBattle copies slot 1 into slot 0 for a lone hero, and
	 * initLayout does not replace this array.
	 */
	public int[] heroGaugeY;
	public int[] enemyX;
	public int[] enemyGaugeY;
	/**
	 * Anchor x for hero show sprites and for heroX. initLayout replaces it with 200 for every
	 * slot.
	 */
	public int[] heroSpriteX;
	/**
	 * Baseline y of each hero row. Sprites, shadows, markers and numbers are drawn at fixed
	 * offsets above it.
	 */
	public int[] heroY;
	public int[] enemySpriteX;
	public int[] enemyY;
	/**
	 * x of each slot hit by the last attack, written by applySkillEffect.
	 */
	public int[] savedX;
	/**
	 * Shared result of loadUsableItems and loadAttackItems. It is null when nothing matches.
	 */
	public Goods[] usableItems;
	/**
	 * The list drawItemList last drew. Every item pick reads bagItems[cursorCol + cursorRow * 6],
	 * so the cursor must stay inside the list drawn.
	 */
	Goods[] bagItems;
	/**
	 * Charms found by loadCaptureItems, or null when there are none.
	 */
	public Goods[] captureItems;
	public String messageText;
	/**
	 * Together with savedSide, savedScreen and savedHeroIndex, this is a snapshot of the menu
	 * position taken before a message box, list or page. Dismissing the box, or calling resume,
	 * puts it back.
	 */
	public int savedMenuState;
	public int savedSide;
	public int savedScreen;
	public int savedHeroIndex;
	public GameScreen game;
	/**
	 * Set for battleType 5. Losing such a battle returns to the field instead of the game-over
	 * screen.
	 */
	public boolean bossBattle;
	/**
	 * Cleared by the story battle that sets escapeLimit. Slot 6 then shows a message instead of
	 * the special skill.
	 */
	public boolean canUseSpecial;
	/**
	 * One-line action text that drawMessageBar draws at the top.
	 */
	public String battleMessage;
	/**
	 * Column in the six-wide item grid. The item index is cursorCol + cursorRow * 6, so column 2
	 * of row 1 is item 8.
	 */
	int cursorCol;
	int cursorRow;
	/**
	 * Number of five-item shop pages, rounded up. drawShop recomputes it every frame.
	 */
	int pageCount;
	/**
	 * Index into shopGoods. shopPage follows it in steps of five.
	 */
	int shopCursor;
	int shopPage;
	/**
	 * While true, the up and down keys change buyQuantity instead of the cursor.
	 */
	boolean buyMode;
	int buyQuantity;
	/**
	 * Step of updateCommand: 0 actor animation, 1 waiting for the hit frame, 2 waiting for the
	 * targets' reaction, 3 waiting for the effect and numbers to end. It goes back to 0 when a new
	 * action is confirmed.
	 */
	int commandPhase;
	/**
	 * Running sum of finished dead sprites, counted over frames by drawSpecialSkill. The battle
	 * ends once it reaches 10.
	 */
	int deadCount;

	/**
	 * Sets only the tables and the default layout. Fighters and images come from startBattle, so
	 * paint and handleKey must not run before it.
	 */
	public FightScreen(GameScreen game) {
		this.skillFrameCounts = new int[] {4, 6, 12, 16, 13, 8, 20, 5, 10, 10, 14, 5, 15, 9, 11, 1, 1, 6, 5, 2, 10, 6, 22, 3, 5, 8, 9, 11, 9,
				8 };
		this.enemyTypeGroups = new int[][] {
				{4, 6, 9, 15, 17, 20, 26, 28, 31 },
				{4, 6, 9, 15, 17, 20, 26, 28, 31, 5, 7, 10, 16, 18, 21, 27, 29, 32 },
				{5, 7, 10, 16, 18, 21, 27, 29, 32, 8, 19, 30 } };
		this.itemSkillAnims = new int[] {20, 9, 21, 3, 15, 10, 2, 11, 7, 4 };
		// -1 marks that no main-menu slot is saved.
		this.savedMenuIndex = -1;
		// Default rows. initLayout swaps most of these arrays for its own at every startBattle.
		this.heroX = new int[] {180, 180, 180 };
		this.heroGaugeY = new int[] {36, 107, 178 };
		this.enemyX = new int[] {75, 75, 75 };
		this.enemyGaugeY = new int[] {36, 107, 178 };
		this.heroSpriteX = new int[] {195, 195, 195 };
		this.heroY = new int[] {113, 183, 248 };
		this.enemySpriteX = new int[] {45, 45, 45 };
		this.enemyY = new int[] {113, 183, 248 };
		this.savedX = new int[] {0, 0, 0 };
		this.bagItems = null;
		this.battleMessage = "";
		this.commandPhase = 0;
		this.deadCount = 0;
		this.canUseSpecial = true;
		this.game = game;
	}

	/**
	 * A null enemyIds makes a random encounter sized to the party. Otherwise slots 0..2 are read
	 * as a story list: 0 leaves a slot empty, a negative id is rerolled, an id above 500 has 500
	 * taken off, and entries 3 and 4, when present, fix the enemy level. battleType 3 keeps the
	 * listed ids at level 30 with raised stats. battleType 4, and -1 with more than one enemy,
	 * double HP. battleType 5 marks a boss battle.
	 */
	public void startBattle(int[] enemyIds, int battleType) {
		// initLayout runs first, so the lone-fighter copies below work on fresh heroY and enemyY
		// arrays.
		this.initLayout();
		System.out.println("鬼火类型 = " + battleType + "::::::::" + enemyIds + "::::side:::" + this.turnSide + ":::::::::" + this.canUseSpecial);
		final int stage = GameScreen.field.getStage();
		this.bossBattle = (battleType == 5);
		this.canUseSpecial = true;
		this.escapeLimit = 0;
		this.escapeCounter = 0;
		this.stageGroup(stage);
		this.battleMessage = "";
		int enemyCount = 0;
		int groupType;
		if (enemyIds == null) {
			this.randomEnemies = true;
			// A random encounter has as many enemies as the party has members, at most three.
			enemyIds = new int[(GameScreen.pets.count < 3) ? GameScreen.pets.count : 3];
			enemyCount = enemyIds.length;
			// weakCount slots come first and roll tier 0, the next midCount slots roll tier 1, and
			// the rest roll tier 2. For example, battleType 1 with a roll of 60 gives midCount 2,
			// so slots 0 and 1 roll tier 1 and slot 2 rolls tier 2.
			final int roll = Utils.randomRange(1, 100);
			int weakCount = 0;
			int midCount = 0;
			// groupType goes to each FightNpc2 as a byte: 10 here, 11 for a story list.
			groupType = 10;
			switch (battleType) {
				case 0: {
					// Fewer than three slots, or a roll below 40, leaves every slot at tier 2.
					// Otherwise slot 0 becomes tier 1.
					if (enemyCount < 3 || roll < 40) {
						break;
					}
					midCount = 1;
					break;
				}
				case 1: {
					if (roll < 50) {
						midCount = 3;
						break;
					}
					if (roll >= 50 && roll < 90) {
						midCount = 2;
						break;
					}
					midCount = 1;
					break;
				}
				case 2: {
					// A roll below 7 gives one tier 0 slot and two tier 1 slots. A roll of 7 to 9
					// gives two tier 0 slots and one tier 1 slot. Anything else gives three tier 1
					// slots.
					if (roll < 7) {
						weakCount = 1;
						midCount = 2;
						break;
					}
					if (roll >= 7 && roll < 10) {
						weakCount = 2;
						midCount = 1;
						break;
					}
					midCount = 3;
					break;
				}
				default:
					break;
			}
			for (int slot = 0; slot < enemyIds.length; ++slot) {
				if (slot < weakCount) {
					enemyIds[slot] = this.rollEnemyId(0, enemyIds);
				} else if (slot >= weakCount && slot < weakCount + midCount) {
					enemyIds[slot] = this.rollEnemyId(1, enemyIds);
				} else {
					enemyIds[slot] = this.rollEnemyId(2, enemyIds);
				}
			}
		} else {
			this.randomEnemies = false;
			groupType = 11;
			// This reads slots 0..2, so a story list needs at least three entries.
			for (int slot = 0; slot < 3; ++slot) {
				// Only nonzero ids count. Enemy e is later built from slot e, so the filled slots
				// must come first.
				if (enemyIds[slot] > 0 || enemyIds[slot] < 0) {
					++enemyCount;
				}
				if (enemyIds[slot] < 0) {
					boolean duplicate;
					do {
						// Rerolls until the id differs from every earlier slot and id % 20 is not
						// 1..4. For example 23 (23 % 20 = 3) is rejected and 25 is kept. At slot 0
						// the inner loop is empty, so the first roll stands.
						enemyIds[slot] = Utils.randomRange(1, 60);
						duplicate = false;
						for (int prev = 0; prev < slot; ++prev) {
							if (enemyIds[slot] == enemyIds[prev] || (enemyIds[slot] % 20 < 5 && enemyIds[slot] % 20 != 0)) {
								duplicate = true;
								break;
							}
						}
					} while (duplicate);
				} else if (enemyIds[slot] > 500) {
					this.capturing = false;
					enemyIds[slot] -= 500;
				}
			}
		}
		this.heroes = new FightNpc2[(GameScreen.pets.count >= 3) ? 3 : GameScreen.pets.count];
		final int[] enemyLevels = new int[enemyCount];
		int groupIndex = 0;
		this.enemies = new FightNpc2[enemyCount];
		// A lone fighter moves to the middle row, taking slot 1's gauge and baseline.
		if (this.heroes.length == 1) {
			this.heroGaugeY[0] = this.heroGaugeY[1];
			this.heroY[0] = this.heroY[1];
		}
		if (this.enemies.length == 1) {
			this.enemyGaugeY[0] = this.enemyGaugeY[1];
			this.enemyY[0] = this.enemyY[1];
		}
		// With heroSpriteX 200 and an offsetX of 20, the hero is drawn at x 180.
		for (int h = 0; h < this.heroes.length; ++h) {
			this.heroes[h] = GameScreen.pets.members[h];
			this.heroX[h] = this.heroSpriteX[h] - this.heroes[h].offsetX;
		}
		// Enemy e's level comes from one of two rules. A story list with extra entries fixes it by
		// entry 3, and by entry 4 as well when entry 3 is 16. Otherwise it follows hero e's level
		// by stage: hero level 6 at stage 10 gives 5 or 6, and hero level 12 at stage 30 gives 12
		// to 14, capped at 18.
		for (int e = 0; e < enemyCount; ++e) {
			if (enemyIds.length > 3) {
				// Entry 3 with value 23 also starts the survive-rounds rule: three hero rounds,
				// level 30 and no special skill.
				if (enemyIds[3] == 23) {
					this.escapeLimit = 3;
					this.escapeCounter = 1;
					enemyLevels[e] = 30;
					this.canUseSpecial = false;
				} else if (enemyIds[3] == 16 && enemyIds[4] == 1) {
					enemyLevels[e] = 5;
				} else if (enemyIds[3] == 16 && enemyIds[4] == 2) {
					enemyLevels[e] = 7;
				} else if (enemyIds[3] == 31) {
					enemyLevels[e] = 12;
				} else if (enemyIds[3] == 32) {
					enemyLevels[e] = 14;
				} else if (enemyIds[3] == 42) {
					enemyLevels[e] = 18;
				} else if (enemyIds[3] == 44) {
					enemyLevels[e] = 22;
				}
			} else if (stage <= 16) {
				if (this.heroes[e].level > 9) {
					enemyLevels[e] = 9;
				} else {
					enemyLevels[e] = this.heroes[e].level - Utils.randomRange(0, 1);
				}
				groupIndex = 0;
			} else if (stage != 22 && stage != 21) {
				groupIndex = 1;
				if (this.heroes[e].level > 18) {
					enemyLevels[e] = 18;
				} else {
					enemyLevels[e] = this.heroes[e].level + Utils.randomRange(0, 2);
				}
			} else {
				groupIndex = 0;
				if (this.heroes[e].level > 9) {
					enemyLevels[e] = 9;
				} else {
					enemyLevels[e] = this.heroes[e].level - Utils.randomRange(0, 1);
				}
			}
			// A level 0 hero can yield -1 here, which is raised to 0.
			if (enemyLevels[e] < 0) {
				enemyLevels[e] = 0;
			}
			if (battleType == 3) {
				enemyLevels[e] = 30;
			}
			// Random column of the chosen type group. battleType 3 ignores it and keeps the listed
			// id.
			final int pick = Utils.randomRange(0, this.enemyTypeGroups[groupIndex].length - 1);
			if (battleType == 3) {
				this.enemies[e] = new FightNpc2(enemyLevels[e], enemyIds[e], (byte) groupType);
			} else {
				this.enemies[e] = new FightNpc2(enemyLevels[e], this.enemyTypeGroups[groupIndex][pick], (byte) groupType);
			}
			// Rebuilds each of the first skillCount skills at level level / 9 + 1, capped at 5:
			// level 20 gives 3 and level 40 gives 5.
			for (int s = 0; s < this.enemies[e].skillCount; ++s) {
				this.enemies[e].skills[s] = new Skill(this.enemies[e], this.enemies[e].skills[s].type,
						(this.enemies[e].level / 9 + 1 > 5) ? 5 : (this.enemies[e].level / 9 + 1));
			}
			// battleType 3 then overrides HP and MP and rebuilds every skill slot at level 3 from
			// skillIds.
			if (battleType == 3) {
				this.enemies[e].maxHp = 25000;
				this.enemies[e].hp = this.enemies[e].maxHp;
				this.enemies[e].maxMp = 9999;
				this.enemies[e].mp = this.enemies[e].maxMp;
				for (int s = 0; s < this.enemies[e].skills.length; ++s) {
					this.enemies[e].skills[s] = new Skill(this.enemies[e], this.enemies[e].skillIds[s], 3);
				}
			} else if (battleType == 4 || (battleType == -1 && enemyCount > 1)) {
				this.enemies[e].maxHp += this.enemies[e].maxHp;
				this.enemies[e].hp = this.enemies[e].maxHp;
			} else if (stage == 50) {
				this.enemies[e].maxHp += this.enemies[e].maxHp * 2;
				this.enemies[e].hp = this.enemies[e].maxHp;
			}
		}
		this.damageNumbers = new int[3];
		this.secondDamage = new int[3];
		// A state machine at state 2 is moved to state 3 for the battle.
		if (GameScreen.stateMachine.getState() == 2) {
			GameScreen.stateMachine.switchState(3);
		}
		// The battle starts on the shared side in menuState 9, so the first frames play the
		// enemies' entrance, then the arrow, then the shared menu.
		this.fightState = BATTLE_ROOT;
		this.turnSide = 0;
		this.menuState = 9;
		this.fireEffects = new AnimatedSprite[2];
		// Sized to the larger side because paint indexes it with both hero and enemy slots. Hero h
		// and enemy h share deadSprites[h].
		this.deadSprites = new AnimatedSprite[Math.max(this.heroes.length, this.enemies.length)];
		this.invincibleImages = new Image[2];
		this.damageImages = new Image[4];
		this.statusImages = new Image[6];
		this.hpGaugeImages = new Image[4];
		GameResources.extraImages = new Image[4];
		GameResources.loadFightImages(true);
		GameResources.loadDeadImage(true);
		try {
			// One loop fills arrays of different lengths: six status icons, four hit-number images
			// and extra images, three gauge images and two advantage icons. hpGaugeImages keeps
			// its fourth slot empty, so camp values 1..3 have an image.
			for (int n = 0; n < 10; ++n) {
				if (n < 6) {
					this.statusImages[n] = Image.createImage("/fightImg/ico" + (n + 1) + ".png");
				}
				if (n < 4) {
					this.damageImages[n] = Image.createImage("/fightImg/hitNum" + (n + 1) + ".png");
					GameResources.extraImages[n] = Image.createImage("/otherImg/fight" + (n + 1) + ".png");
				}
				if (n < 3) {
					this.hpGaugeImages[n] = Image.createImage("/fightImg/camp" + (n + 1) + ".png");
				}
				if (n < 2) {
					this.invincibleImages[n] = Image.createImage("/fightImg/invincible" + (n + 1) + ".png");
				}
			}
			this.panelBack = Image.createImage("/otherImg/infoback.png");
			this.campBack = Image.createImage("/fightImg/campbg.png");
			this.hpBack = Image.createImage("/fightImg/hpback.png");
			this.hpBar = Image.createImage("/fightImg/hp.png");
			this.mpBar = Image.createImage("/fightImg/mp.png");
			this.hpNum = Image.createImage("/fightImg/hpNum.png");
			this.mpNum = Image.createImage("/fightImg/mpNum.png");
			this.missImg = Image.createImage("/fightImg/miss.png");
			this.background = Image.createImage("/fightImg/fightBackground1.png");
			this.numberImage = Image.createImage("/fightImg/smallNum2.png");
			this.targetSelect = Image.createImage("/fightImg/selectN.png");
			this.menuBack = Image.createImage("/otherImg/fightmenuback.png");
			this.shadowImage = Image.createImage("/fightImg/shadow.png");
			this.fireEffects[0] = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/fire2.anu"), 0, 0);
			this.fireEffects[1] = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/fire1.anu"), 0, 0);
			this.menuSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/otherImg/sfmenu.anu"), 0, 0);
			this.subMenuSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/otherImg/submenu.anu"), 0, 0);
			this.nextArrowSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/next.anu"), 0, 0);
			this.nextArrowSprite.setAnimationId(1);
			this.mainMenuSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/otherImg/zfmenu.anu"), 0, 0);
			GameResources.loadShowImage(true);
			// Dead sprites are parked on frame 9.
			for (int h = 0; h < this.deadSprites.length; ++h) {
				this.deadSprites[h] = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/dead.anu"), 0, 0);
				this.deadSprites[h].setFrame(9);
			}
			// Each show sprite is parked on its last frame, so the status step's frame test passes
			// at once unless something rewinds the sprite.
			for (int h = 0; h < this.heroes.length; ++h) {
				this.heroes[h].showSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/show.anu"), this.heroSpriteX[h] - 17,
						this.heroY[h] - 57);
				this.heroes[h].showSprite.setFrame(this.heroes[h].showSprite.getFrameCount() - 1);
			}
			for (int e = 0; e < this.enemies.length; ++e) {
				this.enemies[e].showSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/show.anu"), this.enemySpriteX[e] - 17,
						this.enemyY[e] - 57);
				this.enemies[e].showSprite.setFrame(this.enemies[e].showSprite.getFrameCount() - 1);
			}
		} catch (IOException ex) {
			// An IOException stops loading at the failing resource and is only printed.
			ex.printStackTrace();
		}
	}

	/**
	 * Maps a stage number to a group. 15, 25, 35 and 45 give 2; 26 and 381 give 3; 50 gives 6; 47,
	 * 382, 383 and the listed stages in the 370s and 460s give 5. All others, including 10, 17, 27
	 * and 28, give 1.
	 */
	private int stageGroup(final int stage) {
		int group = 1;
		switch (stage) {
			case 10:
			case 17:
			case 27:
			case 28: {
				group = 1;
				break;
			}
			case 15:
			case 25:
			case 35:
			case 45: {
				group = 2;
				break;
			}
			case 26:
			case 381: {
				group = 3;
				break;
			}
			case 47:
			case 375:
			case 376:
			case 382:
			case 383: {
				group = 5;
				break;
			}
			case 50: {
				group = 6;
				break;
			}
			case 371:
			case 372:
			case 373:
			case 374:
			case 377:
			case 378:
			case 461:
			case 462:
			case 463:
			case 464: {
				group = 5;
				break;
			}
			default:
				break;
		}
		return group;
	}

	/**
	 * Draws one frame and advances the battle. The 30 ms sleep paces the frames. Background and
	 * panels are drawn first and fighters next, then the state switch draws the menus and changes
	 * state, so the order of these blocks decides what overlays what.
	 */
	public void paint(final Graphics graphics) {
		try {
			Thread.sleep(30L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		// Wrapping at 9999 keeps the counter positive for the marker bob.
		++this.frameCounter;
		if (this.frameCounter > 9999) {
			this.frameCounter = 1;
		}
		graphics.setColor(-16777216);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		if (this.fightState != 13) {
			if (this.fightState != BATTLE_RESULTS) {
				graphics.drawImage(this.panelBack, (GameScreen.screenWidth - this.panelBack.getWidth()) / 2, 0, 20);
				// During frames 16..24 of the special animation, the battlefield is filled with a
				// color that changes between even and odd frames instead of showing the
				// background.
				if (this.menuState == MENU_SPECIAL && this.specialAnim.getFrame() > 15 && this.specialAnim.getFrame() < 25) {
					if (this.specialAnim.getFrame() % 2 == 0) {
						graphics.setColor(-1);
					} else {
						graphics.setColor(-65536);
					}
					graphics.fillRect(0 + this.shakeX, this.panelBack.getHeight(), 240, 240);
				} else {
					graphics.drawImage(this.background, 0 + this.shakeX, this.panelBack.getHeight(), 20);
				}
				graphics.drawImage(this.menuBack, (GameScreen.screenWidth - this.menuBack.getWidth()) / 2,
						GameScreen.screenHeight - this.menuBack.getHeight() + 6, 20);
			} else {
				// The victory pages draw the end animation centered as a 170 by 214 box instead of
				// the panels.
				this.endEffectSprite.setPosition((GameScreen.screenWidth - 170) / 2, (GameScreen.screenHeight - 214) / 2);
				this.endEffectSprite.draw(graphics);
			}
		}
		graphics.setColor(-5635841);
		// Neither fighters nor gauges appear on the victory or defeat screens.
		if (this.fightState != BATTLE_RESULTS && this.fightState != BATTLE_FAILED) {
			for (int h = 0; h < this.heroes.length; ++h) {
				if (!this.heroes[h].dead) {
					graphics.drawImage(this.shadowImage, this.heroX[h] - 25, this.heroY[h] - 65, 20);
					// The flame sits under the active hero on a hero's turn, but not while the
					// side is changing.
					if (this.fightState != BATTLE_RESULTS && this.fightState != BATTLE_NEXT_SIDE && this.heroIndex < this.heroes.length && this.heroIndex == h && this.turnSide == 1) {
						this.fireEffects[1].setPosition(this.heroX[this.heroIndex], this.heroY[this.heroIndex] - 55);
						this.fireEffects[1].draw(graphics);
					}
					// The target slot, or every slot for an all-target action, is offset by
					// -shakeX. It shakes against the background.
					if (h != this.targetIndex && !this.attackAll) {
						this.heroes[h].sprite.setPosition(this.heroX[h], this.heroY[h] - 55);
					} else {
						this.heroes[h].sprite.setPosition(this.heroX[h] + -this.shakeX, this.heroY[h] - 55);
					}
					this.heroes[h].sprite.draw(graphics);
					this.drawHpGauge(graphics, 221, this.heroGaugeY[h], 0, this.heroes[h]);
					if (this.heroIndex != h && this.highlightTarget && (this.targetIndex == h || this.attackAll) && this.targetsAllies) {
					}
					// Status 1..6 selects icon 0..5, and status 0 shows nothing.
					if (!this.heroes[h].dead && this.heroes[h].status > 0) {
						graphics.drawImage(this.statusImages[this.heroes[h].status - 1], this.heroX[h] - 40, this.heroY[h] - 75, 20);
					}
				} else {
					// A fighter marked dead shows the dead animation at its slot in place of its
					// sprite, shadow and gauge.
					this.deadSprites[h].setPosition(this.heroX[h], this.heroY[h] - 60);
					this.deadSprites[h].draw(graphics);
				}
			}
			for (int e = 0; e < this.enemies.length; ++e) {
				if (!this.enemies[e].dead) {
					graphics.drawImage(this.shadowImage, this.enemyX[e] - 25, this.enemyY[e] - 65, 20);
					if (this.fightState != BATTLE_RESULTS && this.enemyIndex == e && this.turnSide == 3) {
						this.fireEffects[1].setPosition(this.enemyX[this.enemyIndex], this.enemyY[this.enemyIndex] - 55);
						this.fireEffects[1].draw(graphics);
					}
					if (e != this.targetIndex && !this.attackAll) {
						this.enemies[e].sprite.setPosition(this.enemyX[e], this.enemyY[e] - 55);
						this.enemies[e].sprite.draw(graphics);
					} else {
						this.enemies[e].sprite.setPosition(this.enemyX[e] + -this.shakeX, this.enemyY[e] - 55);
						this.enemies[e].sprite.draw(graphics);
					}
					this.drawHpGauge(graphics, 7, this.enemyGaugeY[e], 1, this.enemies[e]);
					if (!this.enemies[e].dead && this.enemies[e].status > 0) {
						graphics.drawImage(this.statusImages[this.enemies[e].status - 1], this.enemyX[e] + 22, this.enemyY[e] - 75,
								20);
					}
				} else {
					this.deadSprites[e].setPosition(this.enemyX[e], this.enemyY[e] - 60);
					this.deadSprites[e].draw(graphics);
				}
			}
		}
		// In menuState 2 the label of the highlighted slot is drawn at the top, from the escape
		// list on the shared turn or the plain list on a hero's turn.
		if (this.menuState == 2) {
			if (this.turnSide == 0) {
				GameScreen.font.drawStringBuffered(GameResources.BattleMenuItemsEscape[this.menuIndex], (GameScreen.screenWidth - 24) / 2, 4, -5885, graphics);
			} else if (this.turnSide == 1) {
				GameScreen.font.drawStringBuffered(GameResources.BattleMenuItems[this.menuIndex], (GameScreen.screenWidth - 24) / 2, 4, -5885, graphics);
			}
		}
		switch (this.fightState) {
			case BATTLE_ROOT: {
				// The shared turn runs 9 (enemy entrance), 1 (arrow), 0 (menu opens) and 2 (keys),
				// then one of the lists or actions. 5 (menu closes) hands the round to the heroes.
				if (this.turnSide == 0) {
					if (this.menuState != 1 && this.menuState != 9) {
						this.drawMenuBox(graphics, 20, 20, this.menuIndex);
					}
					switch (this.menuState) {
						case 0: {
							// The menu opens with one animation. On its last frame the menu
							// switches to its idle animation and starts taking keys.
							if (this.mainMenuSprite.getFrame() >= this.mainMenuSprite.getFrameCount() - 1) {
								this.menuState = 2;
								this.mainMenuSprite.setAnimationId(1);
							}
							break;
						}
						case 1: {
							if (!this.nextArrowSprite.isFinished()) {
								this.nextArrowSprite.setPosition(0, 0);
								this.nextArrowSprite.draw(graphics);
								break;
							}
							// Rewinding the arrow to animation 0 and setting menuState 0 opens the
							// menu on the next frame.
							this.nextArrowSprite.setAnimationId(0);
							this.menuState = 0;
							break;
						}
						case 5: {
							// After the close animation, every hero is marked as not acted and the
							// first hero's turn starts with its arrow.
							if (this.mainMenuSprite.isFinished()) {
								this.fightState = BATTLE_ROOT;
								this.turnSide = 1;
								this.menuState = 1;
								this.attackType = 0;
								for (int j = 0; j < this.heroes.length; ++j) {
									this.heroes[j].acted = false;
								}
							}
							break;
						}
						case 9: {
							// All enemies play their entrance together, and the wait checks only
							// the last one.
							if (this.enemies[this.enemies.length - 1].showSprite.isFinished()) {
								this.menuState = 1;
								break;
							}
							for (int i = 0; i < this.enemies.length; ++i) {
								this.enemies[i].showSprite.setPosition(this.enemyX[i], this.enemyY[i] - 75);
								this.enemies[i].showSprite.draw(graphics);
							}
							break;
						}
						case MENU_ITEM: {
							if (this.usableItems != null) {
								this.drawItemList(graphics, this.usableItems);
								break;
							}
							// Without items a message box is shown. Dismissing it returns to the
							// main menu, not to the list.
							this.showMessage("没有可用的物品");
							break;
						}
						case MENU_TARGET: {
							this.drawTargetMarkers(graphics, this.targetIndex, this.targetsAllies ? 0 : 1);
							break;
						}
						// The shared turn has no acting hero, so slot 0 is passed as the hero
						// slot.
						case MENU_ACTION: {
							if (this.effectPlaying) {
								this.drawActionEffect(graphics, 0, this.targetIndex, 0);
							}
							// updateCommand advances the action after the bar is drawn, and the
							// numbers are drawn last so they sit on top.
							this.drawMessageBar(graphics);
							if (this.captureTimer > 0) {
								this.showCaptureResult();
							}
							this.updateCommand();
							this.drawNumbers(graphics);
							break;
						}
						case MENU_CAPTURE: {
							if (this.captureItems != null) {
								this.drawItemList(graphics, this.captureItems);
							}
							break;
						}
						case MENU_SPECIAL: {
							this.drawSpecialSkill(graphics);
							break;
						}
						default:
							break;
					}
					break;
				}
				// A hero's turn runs 1 (arrow), 9 (pending value check), 0 (menu opens) and 2
				// (keys).
				if (this.turnSide == 1) {
					if (this.menuState != 1) {
						this.drawMenuBox(graphics, 20, 20, this.menuIndex);
					}
					switch (this.menuState) {
						case 0: {
							if (this.menuSprite.getFrame() >= this.menuSprite.getFrameCount() - 1) {
								this.menuState = 2;
								this.menuSprite.setAnimationId(1);
							}
							break;
						}
						case 1: {
							if (!this.nextArrowSprite.isFinished()) {
								this.nextArrowSprite.setPosition(0, 0);
								this.nextArrowSprite.draw(graphics);
								break;
							}
							this.nextArrowSprite.setAnimationId(1);
							this.menuState = 9;
							// The survive-rounds count rises once per hero round, when hero 0
							// starts. Once it passes escapeLimit, the battle leaves without
							// rewards.
							if (this.escapeCounter > 0) {
								if (this.heroIndex == 0) {
									++this.escapeCounter;
								}
								if (this.escapeCounter > this.escapeLimit) {
									this.escapeCounter = 0;
									this.cleanup();
									// Without a pending script command, the field gets
									// returnPending and a transition. With one, state 3 and scene
									// 4 take over and the command is cleared. Every exit from the
									// battle repeats this choice.
									if (!GameScreen.scriptCommand.commandPending) {
										GameScreen.field.returnPending = true;
										this.game.startTransition(2);
									} else {
										GameScreen.stateMachine.switchState(3);
										this.game.scene = 4;
										GameScreen.scriptCommand.commandPending = false;
									}
								}
							}
							break;
						}
						case 2: {
							// Moves heroIndex to the first living hero at or after it. If there is
							// none, it stays put.
							int next = this.heroIndex;
							while (next < this.heroes.length) {
								if (!this.heroes[next].dead) {
									this.heroIndex = next;
									break;
								}
								++next;
							}
							break;
						}
						case 9: {
							// A living hero that has not acted and has a nonzero pending value
							// skips the menu. The value is shown, and advanceTurn sends the hero
							// to the status step.
							if (!this.heroes[this.heroIndex].dead && !this.heroes[this.heroIndex].acted
									&& this.heroes[this.heroIndex].getPendingAction() != 0) {
								this.damageNumbers[this.heroIndex] = this.heroes[this.heroIndex].getPendingAction();
								this.showingResults = true;
								this.advanceTurn();
								break;
							}
							this.menuState = 0;
							break;
						}
						case MENU_ITEM: {
							if (this.usableItems != null) {
								this.drawItemList(graphics, this.usableItems);
								break;
							}
							this.showMessage("没有道具");
							break;
						}
						case MENU_TARGET: {
							this.drawTargetMarkers(graphics, this.targetIndex, this.targetsAllies ? 0 : 1);
							break;
						}
						case MENU_ACTION: {
							this.drawMessageBar(graphics);
							this.updateCommand();
							if (this.effectPlaying) {
								this.drawActionEffect(graphics, this.heroIndex, this.targetIndex, 0);
							}
							if (this.captureTimer > 0) {
								this.showCaptureResult();
							}
							this.drawNumbers(graphics);
							break;
						}
						case MENU_CAPTURE: {
							if (this.captureItems != null) {
								this.drawItemList(graphics, this.captureItems);
							}
							break;
						}
						case MENU_SKILL_LIST: {
							this.drawSkillPanel(graphics, (GameScreen.screenWidth - 206) / 2, (GameScreen.screenHeight - 215) / 2);
							break;
						}
						case MENU_SPECIAL: {
							this.drawSpecialSkill(graphics);
							break;
						}
						default:
							break;
					}
					break;
				}
				// The enemy turn takes no keys. 9 picks the actor and skill, MENU_TARGET shows the
				// target for 20 frames, and MENU_ACTION plays the action out.
				if (this.turnSide == 3) {
					switch (this.menuState) {
						case 9: {
							// Moves enemyIndex to the first living enemy at or after it.
							for (int e = this.enemyIndex; e < this.enemies.length; ++e) {
								if (!this.enemies[e].dead) {
									this.enemyIndex = e;
									break;
								}
							}
							if (!this.enemies[this.enemyIndex].dead && !this.enemies[this.enemyIndex].acted
									&& this.enemies[this.enemyIndex].getPendingAction() != 0) {
								this.damageNumbers[this.enemyIndex] = this.enemies[this.enemyIndex].getPendingAction();
								this.showingResults = true;
								this.advanceTurn();
								break;
							}
							this.skillEffect = null;
							// Picks any of the enemy's first skillCount skills at random.
							// loadSkillAnim also sets skillId.
							this.skillIndex = Utils.randomRange(0, this.enemies[this.enemyIndex].skillCount - 1);
							this.loadSkillAnim(this.enemyIndex, this.skillIndex, 1);
							// effectKind decides the shape of the attack. An odd kind below 8 hits
							// all targets. Kinds 0..1 are physical (type 1) and the rest type
							// 2. Above 3 targets the enemies' own side. For
							// example, 5 targets that whole side.
							this.attackAll = ((this.enemies[this.enemyIndex].skills[this.skillIndex].effectKind < 8) ? (this.enemies[this.enemyIndex].skills[this.skillIndex].effectKind % 2 != 0) : false);
							if (this.enemies[this.enemyIndex].skills[this.skillIndex].effectKind <= 1) {
								this.attackType = 1;
							} else {
								this.attackType = 2;
							}
							this.targetsAllies = (this.enemies[this.enemyIndex].skills[this.skillIndex].effectKind > 3);
							// The target is chosen at random among the living members, and the
							// player cannot change it.
							this.targetIndex = this.pickRandomTarget();
							this.menuState = MENU_TARGET;
							break;
						}
						case MENU_TARGET: {
							this.drawTargetMarkers(graphics, this.targetIndex, this.targetsAllies ? 1 : 0);
							if (this.animTimer < 20) {
								++this.animTimer;
								break;
							}
							this.animTimer = 0;
							// Builds the colored message and the plain battleMessage from the same
							// parts: actor, verb, target name or the all-target words, and the
							// skill title.
							UiDraw.buildColorTable(this.enemies[this.enemyIndex].name, GameResources.actionTexts[1],
									this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[4]) : (this.targetsAllies ? this.enemies : this.heroes)[this.targetIndex].name,
									GameResources.actionTexts[0] + GameResources.actionTexts[2],
									this.enemies[this.enemyIndex].skills[this.skillIndex].title,
									-16711936, -420824, -65536, -420824, -65536);
							this.battleMessage = this.enemies[this.enemyIndex].name + GameResources.actionTexts[1]
									+ (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[4])
											: (this.targetsAllies ? this.enemies : this.heroes)[this.targetIndex].name)
									+ GameResources.actionTexts[0] + this.enemies[this.enemyIndex].skills[this.skillIndex].title;
							this.menuState = MENU_ACTION;
							// An attack steps the enemy 20 px toward the heroes with command 1,
							// and the end of MENU_ACTION steps it back.
							if (!this.targetsAllies) {
								this.enemies[this.enemyIndex].setCommand((byte) 1);
								this.enemyX[this.enemyIndex] += 20;
							}
							// Here the effect lands at once, before the animation plays. The
							// player side applies it at the hit frame instead.
							this.applySkillEffect();
							this.effectPlaying = true;
							break;
						}
						case MENU_ACTION: {
							if (this.effectPlaying) {
								this.drawActionEffect(graphics, this.targetIndex, this.enemyIndex, 1);
							}
							this.drawMessageBar(graphics);
							this.drawNumbers(graphics);
							// While the effect plays, at frame skillFrameCounts[type - 1] - 1
							// every hit target gets command 5, the actor gets command 0, and the
							// numbers start.
							if (this.skillEffect.getFrame() < this.skillEffect.getFrameCount() - 1) {
								if (this.skillEffect.getFrame() == this.skillFrameCounts[this.enemies[this.enemyIndex].skills[this.skillIndex].type - 1] - 1) {
									for (int t = 0; t < (this.targetsAllies ? this.enemies : this.heroes).length; ++t) {
										(this.targetsAllies ? this.enemies : this.heroes)[this.attackAll ? t : this.targetIndex].setCommand((byte) 5);
									}
									this.enemies[this.enemyIndex].setCommand((byte) 0);
									this.showingResults = true;
								}
								++this.animTimer;
								break;
							}
							// The action ends once the effect has reached its last frame and
							// drawNumbers has cleared showingResults. The heroes' defeat is
							// checked before the next enemy acts.
							this.effectPlaying = false;
							if (!this.showingResults) {
								for (int t = 0; t < (this.targetsAllies ? this.enemies : this.heroes).length; ++t) {
									(this.targetsAllies ? this.enemies : this.heroes)[this.attackAll ? t : this.targetIndex].setCommand((byte) 3);
								}
								if (!this.targetsAllies) {
									this.enemyX[this.enemyIndex] -= 20;
								}
								this.animTimer = 0;
								if (this.isSideDefeated(0)) {
									this.endBattle(0);
									break;
								}
								this.enemies[this.enemyIndex].setCommand((byte) 0);
								++this.enemyIndex;
								// Skips dead enemies. The first living one starts its turn at
								// menuState 9.
								int next = this.enemyIndex;
								while (next <= this.enemies.length - 1) {
									if (this.enemies[next].dead) {
										++this.enemyIndex;
										++next;
										continue;
									}
									this.fightState = BATTLE_ROOT;
									this.turnSide = 3;
									this.menuState = 9;
									this.attackType = 0;
									this.attackAll = false;
									break;
								}
								// When every enemy has acted, the round returns to the shared menu
								// with its arrow and opening animation, and the shown numbers are
								// cleared.
								if (this.enemyIndex > this.enemies.length - 1) {
									this.fightState = BATTLE_ROOT;
									this.turnSide = 0;
									this.menuState = 1;
									this.mainMenuSprite.setAnimationId(0);
									this.enemyPhase = false;
									this.attackAll = false;
									this.attackType = 0;
									this.enemyIndex = 0;
									this.damageNumbers[0] = 0;
									this.damageNumbers[1] = 0;
									this.damageNumbers[2] = 0;
								}
							}
							break;
						}
						default:
							break;
					}
				}
				break;
			}
			// Rotates turnSide 0 to 1 to 3 to 0, first checking whether the side about to be
			// attacked is already defeated.
			case BATTLE_NEXT_SIDE: {
				switch (this.turnSide) {
					case 0:
					case 1: {
						if (this.isSideDefeated(1)) {
							this.endBattle(1);
							break;
						}
						if (this.turnSide == 0) {
							this.menuState = 1;
							this.turnSide = 1;
							for (int h = 0; h < this.heroes.length; ++h) {
								this.heroes[h].acted = false;
							}
							break;
						}
						this.menuState = 1;
						this.turnSide = 3;
						for (int e = 0; e < this.enemies.length; ++e) {
							this.enemies[e].acted = false;
						}
						break;
					}
					case 3: {
						if (this.isSideDefeated(0)) {
							this.endBattle(0);
							break;
						}
						this.menuState = 1;
						this.turnSide = 0;
						break;
					}
					default:
						break;
				}
				break;
			}
			case BATTLE_RESULTS: {
				switch (this.resultPage) {
					case 0: {
						UiDraw.drawText(GameResources.BattleResultTexts[1], (GameScreen.screenWidth - 48) / 2, this.menuTop + 30, GameScreen.screenWidth, 14, 12,
								-1, 0, graphics);
						break;
					}
					case 1: {
						for (int i = 0; i < this.resultCount; ++i) {
							if (this.resultLines[i] != null) {
								// Lines are centered on menuTop + 40 at 14 px each. With four
								// lines the first sits at menuTop + 12.
								UiDraw.drawText(this.resultLines[i], (GameScreen.screenWidth - 170) / 2 + 15,
										this.menuTop + 40 - this.resultCount * 7 + i * 14, 120, 14, 12, -1, 0, graphics);
							}
						}
						for (int j = 0; j < 3; ++j) {
							// Reward lines start 160 px down and move up by the same half-height.
							if (this.rewardLines[j] != null) {
								UiDraw.drawText(this.rewardLines[j], (GameScreen.screenWidth - 170) / 2 + 15,
										this.menuTop + 160 - this.resultCount * 7 + j * 14, 160, 60, 12, -1, 0, graphics);
							}
						}
						break;
					}
					default:
						break;
				}
				break;
			}
			case BATTLE_FAILED: {
				UiDraw.drawMessageBox("战斗失败，返回主菜单");
				break;
			}
			case BATTLE_MESSAGE: {
				UiDraw.drawMessageBox(this.messageText);
				break;
			}
			// Status step for one fighter: wait for the show sprite, pop a negative value for nine
			// frames, then call updateStatus and pass the turn on with advanceTurn.
			case BATTLE_STATUS: {
				if (this.turnSide == 1) {
					if (this.heroes[this.heroIndex].showSprite.getFrame() >= this.heroes[this.heroIndex].showSprite.getFrameCount() - 1) {
						if (this.damageNumbers[this.heroIndex] < 0) {
							// Only negative values pop, at frames 0..8. The offset (popFrame - 5)
							// * 2 runs from -10 to 6, moving the number up and to the left.
							if (this.popFrame < 9) {
								UiDraw.drawImageText(graphics, this.damageImages[2], "" + this.damageNumbers[this.heroIndex],
										this.heroX[this.heroIndex] - 20 - (this.popFrame - 5) * 2,
										this.heroY[this.heroIndex] - 75 - (this.popFrame - 5) * 2, 14, 0);
								++this.popFrame;
								break;
							}
							this.damageNumbers[this.heroIndex] = 0;
							this.popFrame = 0;
							break;
						}
						if (this.heroes[this.heroIndex].status != 0) {
							this.heroes[this.heroIndex].updateStatus();
						}
						++this.heroIndex;
						this.advanceTurn();
						this.damageNumbers[this.heroIndex] = this.heroes[this.heroIndex].status;
						this.drawNumbers(graphics);
						break;
					}
					this.heroes[this.heroIndex].showSprite.setPosition(this.heroX[this.heroIndex], this.heroY[this.heroIndex] - 55);
					this.heroes[this.heroIndex].showSprite.draw(graphics);
					break;
				}
				// Enemies skip the pop and go straight to updateStatus once the show sprite ends.
				if (this.turnSide == 3) {
					if (this.enemies[this.enemyIndex].showSprite.getFrame() >= this.enemies[this.enemyIndex].showSprite.getFrameCount() - 1) {
						if (this.enemies[this.enemyIndex].status != 0) {
							this.enemies[this.enemyIndex].updateStatus();
						}
						++this.enemyIndex;
						this.drawNumbers(graphics);
						this.advanceTurn();
						break;
					}
					this.enemies[this.enemyIndex].showSprite.setPosition(this.enemyX[this.enemyIndex], this.enemyY[this.enemyIndex] - 55);
					this.enemies[this.enemyIndex].showSprite.draw(graphics);
				}
				break;
			}
			case BATTLE_REVIVE: {
				UiDraw.drawMessageBox(GameResources.BattleResultTexts[10]);
				break;
			}
			case SCREEN_SHOP: {
				this.drawShop(graphics);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Rolls a capture of the current target with charm itemId. The caught member's level is the
	 * target's, reduced by a quarter from level 8 up and capped at the party's highest level, so
	 * level 12 becomes 9. A refusal check comes next. The chance then follows from the charm, the
	 * species tier (id % 20 in 1..4 is tier 0, 5..10 is tier 1, anything else tier 2) and the
	 * target's HP percent. On success the target joins the party and dies. A false return means
	 * refused or failed, and resultCode tells which.
	 */
	private boolean tryCapture(final byte itemId) {
		int captureLevel = this.enemies[this.targetIndex].level;
		if (captureLevel >= 8) {
			captureLevel -= captureLevel / 4;
		}
		int maxMemberLevel = 0;
		for (int i = 0; i < GameScreen.pets.count; ++i) {
			if (GameScreen.pets.members[i].level > maxMemberLevel) {
				maxMemberLevel = GameScreen.pets.members[i].level;
			}
		}
		if (captureLevel > maxMemberLevel) {
			captureLevel = maxMemberLevel;
		}
		// A full party or one that already holds this species refuses the capture before the
		// roll: resultCode picks the message, CaptureResultTexts[2] or [4] (1 is a failed roll).
		this.resultCode = 1;
		for (int i = 0; i < GameScreen.pets.count; ++i) {
			if (GameScreen.pets.members[i].id == this.enemies[this.targetIndex].id) {
				this.resultCode = 4;
			}
		}
		if (GameScreen.pets.count >= GameScreen.pets.capacity) {
			this.resultCode = 2;
		}
		if (this.resultCode != 1) {
			return false;
		}
		// For example, 40 HP out of 100 gives 40.
		final int hpPercent = this.enemies[this.targetIndex].hp * 100 / this.enemies[this.targetIndex].maxHp;
		final byte code = this.enemies[this.targetIndex].id;
		int tier;
		if (code % 20 < 5 && code % 20 != 0) {
			tier = 0;
		} else {
			if (code % 20 < 11 && code % 20 > 4) {
				tier = 1;
			} else {
				tier = 2;
			}
		}
		int chance = 0;
		// Charm 12 on a tier 1 or 2 target at 40% gives 50 - 13 = 37. Charm 13 on tier 0 at 20%
		// gives a base of 5 and 5 + 2 = 7. Charm 14 always gives 100. Low tiers at high HP go
		// below zero: tier 0 at full HP with charm 12 gives 10 - 25 = -15, which no roll of 1 or
		// more meets.
		switch (itemId) {
			case 12: {
				if (tier == 0) {
					chance = 10 - hpPercent / 4;
				} else {
					chance = 50 - hpPercent / 3;
				}
				break;
			}
			case 13: {
				if (tier == 0) {
					final int base = 10 - hpPercent / 4;
					chance = base + base * 40 / 100;
				} else {
					chance = 80 - hpPercent / 4;
				}
				break;
			}
			case 14: {
				chance = 100;
				break;
			}
			default:
				break;
		}
		if (Utils.randomRange(1, 100) <= chance) {
			GameScreen.pets.add(captureLevel, this.enemies[this.targetIndex].id);
			this.enemies[this.targetIndex].die();
			return true;
		}
		return false;
	}

	/**
	 * Routes a key by fightState and menuState. Codes -5, -6 and 53 (the digit 5) confirm, and -7
	 * backs out. -1/50 and -2/56 step backward and forward in lists, and -3/52 and -4/54 move left
	 * and right in grids and the main menu. The message, defeat and revive screens react to any
	 * key.
	 */
	public void handleKey(final int keyCode) {
		switch (this.fightState) {
			case BATTLE_ROOT: {
				switch (this.menuState) {
					case 2: {
						this.handleMainMenuKey(keyCode);
						break;
					}
					case MENU_ITEM: {
						this.handleItemListKey(keyCode);
						break;
					}
					case MENU_TARGET: {
						// Target keys are ignored while the enemies act.
						if (!this.enemyPhase) {
							switch (keyCode) {
								case -7: {
									// Backing out drops a chosen charm or item, so the next
									// action is not taken for a capture or an item use.
									this.capturing = false;
									this.attackType = 0;
									this.menuState = 2;
									this.turnSide = this.savedSide;
									this.savedSide = 0;
									break;
								}
								case -6:
								case -5:
								case 53: {
									// A skill sets attackType by its effectKind. An item (type 3)
									// uses up one of the picked item here, and so does a capture
									// charm.
									if (this.attackType != 3) {
										if (this.heroes[this.heroIndex].skills[this.skillIndex].effectKind <= 1) {
											this.attackType = 1;
										} else {
											this.attackType = 2;
										}
									} else {
										GameScreen.itemData.consumeGoods(this.bagItems[this.cursorCol + this.cursorRow * 6].id, 1);
									}
									if (this.capturing) {
										GameScreen.itemData.consumeGoods(this.bagItems[this.cursorCol + this.cursorRow * 6].id, 1);
									}
									this.commandPhase = 0;
									this.menuState = MENU_ACTION;
									if (this.turnSide == 1) {
										if (this.attackType == 3 || this.capturing) {
											// Items and captures cost no MP.
										} else if (this.heroes[this.heroIndex].mp > this.heroes[this.heroIndex].skills[this.skillIndex].mpCost * 10) {
											System.out.println(this.heroes[this.heroIndex].skills[this.skillIndex].title
													+ "========消耗魔法=============  "
													+ this.heroes[this.heroIndex].skills[this.skillIndex].mpCost);
											this.heroes[this.heroIndex].mp -= this.heroes[this.heroIndex].skills[this.skillIndex].mpCost * 10;
										} else {
											this.heroes[this.heroIndex].mp = 1;
										}
										// An attack steps the hero 20 px toward the enemies with
										// command 4, and updateCommand steps it back at the end.
										if (!this.targetsAllies) {
											this.heroes[this.heroIndex].setCommand((byte) 4);
											this.heroX[this.heroIndex] -= 20;
										}
										UiDraw.buildColorTable(this.heroes[this.heroIndex].name, GameResources.actionTexts[1],
												this.targetsAllies ? (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[4]) : this.heroes[this.targetIndex].name)
														: (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[5]) : this.enemies[this.targetIndex].name),
												GameResources.actionTexts[0], (this.attackType != 3 && !this.capturing) ? this.heroes[this.heroIndex].skills[this.skillIndex].title
														: this.bagItems[this.cursorCol + this.cursorRow * 6].name,
												-420824, -420824, -420824, -420824, -420824);
										this.battleMessage = this.heroes[this.heroIndex].name
												+ GameResources.actionTexts[1]
												+ (this.targetsAllies
														? (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[4])
																: this.heroes[this.targetIndex].name)
														: (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[5])
																: this.enemies[this.targetIndex].name))
												+ GameResources.actionTexts[0] + ((this.attackType != 3 && !this.capturing)
														? this.heroes[this.heroIndex].skills[this.skillIndex].title
														: this.bagItems[this.cursorCol + this.cursorRow * 6].name);
									}
									// The shared turn names a fixed actor and always shows the
									// picked item's name, since both branches of the choice read
									// it.
									if (this.turnSide == 0) {
										UiDraw.buildColorTable("燕封", GameResources.actionTexts[1],
												this.targetsAllies
														? (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[4])
																: this.heroes[this.targetIndex].name)
														: (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[5])
																: this.enemies[this.targetIndex].name),
												GameResources.actionTexts[0], (this.attackType != 3 && !this.capturing)
														? this.bagItems[this.cursorCol + this.cursorRow * 6].name
														: this.bagItems[this.cursorCol + this.cursorRow * 6].name,
												-420824, -420824, -420824, -420824, -420824);
										this.battleMessage = "燕封"
												+ GameResources.actionTexts[1]
												+ (this.targetsAllies
														? (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[4])
																: this.heroes[this.targetIndex].name)
														: (this.attackAll ? (GameResources.actionTexts[3] + GameResources.actionTexts[5])
																: this.enemies[this.targetIndex].name))
												+ GameResources.actionTexts[0] + ((this.attackType != 3 && !this.capturing)
														? this.bagItems[this.cursorCol + this.cursorRow * 6].name
														: this.bagItems[this.cursorCol + this.cursorRow * 6].name);
									}
									break;
								}
								case -2:
								case 56: {
									if (!this.attackAll) {
										++this.targetIndex;
										// Moves the target with wraparound over the targeted side:
										// heroes for an action on allies, enemies otherwise. It then skips to a
										// living one.
										if ((!this.targetsAllies && this.targetIndex >= this.enemies.length)
												|| (this.targetsAllies && this.targetIndex >= this.heroes.length)) {
											this.targetIndex = 0;
										}
										this.targetIndex = this.findNextAlive(this.targetIndex, this.targetsAllies, 2, 1);
									}
									break;
								}
								case -1:
								case 50: {
									if (!this.attackAll) {
										--this.targetIndex;
										if (this.targetIndex < 0) {
											this.targetIndex = this.targetsAllies ? (this.heroes.length - 1) : (this.enemies.length - 1);
										}
										// The backward search starts at the new slot, so dead
										// slots are skipped toward lower indices.
										this.targetIndex = this.findNextAlive(this.targetIndex, this.targetsAllies, 1, 1);
									}
									break;
								}
								default:
									break;
							}
						}
						break;
					}
					case MENU_CAPTURE: {
						this.handleCaptureListKey(keyCode);
						break;
					}
					case MENU_SKILL_LIST: {
						switch (keyCode) {
							case -7: {
								this.menuState = 2;
								this.turnSide = this.savedSide;
								this.savedSide = 0;
								break;
							}
							case -6:
							case -5:
							case 53: {
								// Uses the same cost as the target confirm but compares with >=,
								// so exactly enough MP passes here.
								if (this.heroes[this.heroIndex].mp >= this.heroes[this.heroIndex].skills[this.skillIndex].mpCost * 10) {
									this.loadSkillAnim(this.heroIndex, this.skillIndex, 0);
									this.attackAll = ((this.heroes[this.heroIndex].skills[this.skillIndex].effectKind < 8)
											? (this.heroes[this.heroIndex].skills[this.skillIndex].effectKind % 2 != 0)
											: false);
									this.targetsAllies = (this.heroes[this.heroIndex].skills[this.skillIndex].effectKind > 3);
									// The target starts on the first living member of the side the skill aims at.
									this.targetIndex = this.findNextAlive(0, this.targetsAllies, 2, 1);
									this.menuState = MENU_TARGET;
									// The snapshot lets a later message box return to target
									// selection.
									this.savedScreen = this.fightState;
									this.savedMenuState = this.menuState;
									this.savedSide = this.turnSide;
									break;
								}
								this.showMessage("魔法不够,无法使用");
								break;
							}
							case -2:
							case 56: {
								++this.skillIndex;
								if (this.skillIndex > this.heroes[this.heroIndex].skillCount - 1) {
									this.skillIndex = 0;
								}
								break;
							}
							case -1:
							case 50: {
								--this.skillIndex;
								if (this.skillIndex < 0) {
									this.skillIndex = this.heroes[this.heroIndex].skillCount - 1;
								}
								break;
							}
							default:
								break;
						}
						break;
					}
					default:
						break;
				}
				break;
			}
			case BATTLE_RESULTS: {
				switch (this.resultPage) {
					case 0: {
						// Page 0 waits for a confirm key. The first confirm computes and applies
						// all rewards once and then shows page 1.
						if (keyCode != -5 && keyCode != 53 && keyCode != -6) {
							break;
						}
						++this.resultPage;
						// Three lines per hero hold the experience, level-up and skill lines.
						this.resultLines = new String[this.heroes.length * 3];
						this.rewardLines = new String[3];
						int lineCount = 0;
						int maxEnemyLevel = 0;
						int strongest = 0;
						int maxHeroLevel = 0;
						// After this loop, strongest is the higher-level one of the last two
						// enemies (the later one on a tie), and 0 with a single enemy. With levels
						// 10, 8 and 5 it is slot 1.
						for (int i = 0; i < this.enemies.length; ++i) {
							if (i + 1 < this.enemies.length) {
								if (this.enemies[i].level > this.enemies[i + 1].level) {
									strongest = i;
								} else {
									strongest = i + 1;
								}
							}
							if (this.enemies[i].level > maxEnemyLevel) {
								maxEnemyLevel = this.enemies[i].level;
							}
						}
						for (int j = 0; j < this.heroes.length; ++j) {
							if (this.heroes[j].level > maxHeroLevel) {
								maxHeroLevel = this.heroes[j].level;
							}
						}
						for (int k = 0; k < this.heroes.length; ++k) {
							// ratio drops by 10 for each level the party's top level exceeds the
							// enemies' top level, kept between 10 and 100. Top levels 12 and 9
							// give 70.
							int ratio = 100 - 10 * (maxHeroLevel - maxEnemyLevel);
							if (ratio > 100) {
								ratio = 100;
							} else if (ratio < 10) {
								ratio = 10;
							}
							// Experience per hero is (5 * level + 5) * (50 + 50 * enemy count) *
							// ratio / 10000, then multiplied by pets.expCount. Level 9, three
							// enemies and ratio 70 give 50 * 200 * 70 / 10000 = 70.
							final int gainedExp = (5 * this.enemies[strongest].level + 5) * (50 + this.enemies.length * 50) * ratio / 10000;
							System.out.println("得到经验=====before=========" + this.heroes[k].expGained + "=====tempExp====" + gainedExp
									+ "===Control.spriteManager.expCount===" + GameScreen.pets.expCount);
							// Dead heroes and heroes at level 50 get neither experience nor a
							// line.
							if (!this.heroes[k].dead && this.heroes[k].level < 50) {
								this.heroes[k].expGained += GameScreen.pets.expCount * gainedExp;
								this.resultLines[lineCount] = this.heroes[k].name + GameResources.BattleResultTexts[2] + GameResources.BattleResultTexts[3]
										+ BitmapFont.toFullWidth(GameScreen.pets.expCount * gainedExp);
								// Gold is maxEnemyLevel * 45 * ratio / 1000 and is added once per
								// rewarded hero. Level 9 at ratio 70 gives 28 each time, while the
								// line shows one share.
								final int gainedGold = maxEnemyLevel * 45 * ratio / 1000;
								System.out.println("得到经验====after==========" + this.heroes[k].expGained + "=====tempExp====" + gainedExp
										+ "===Control.spriteManager.expCount===" + GameScreen.pets.expCount);
								GameScreen.itemData.money += gainedGold;
								this.rewardLines[0] = GameResources.BattleResultTexts[2] + GameResources.BattleResultTexts[7] + BitmapFont.toFullWidth(gainedGold);
								++lineCount;
							}
						}
						// Level-up and new-skill lines follow the experience lines, three lines a hero at most.
						int line = lineCount;
						final String[] learned = new String[this.heroes.length];
						for (int l = 0; l < this.heroes.length; ++l) {
							// advanceLevel(0) returns the learned skill's name. Names longer than
							// one character get a line further down.
							if (!this.heroes[l].dead && this.heroes[l].expGained >= this.heroes[l].expNeeded) {
								learned[l] = this.heroes[l].advanceLevel(0);
								this.resultLines[line] = this.heroes[l].name + GameResources.BattleResultTexts[4];
								++line;
							}
							// The stage 1 check comes before the stage 0 check, so a hero moves up
							// only one stage per battle. In the other order, a stage 0 hero would
							// become stage 1 and then at once stage 2. The new FightNpc2 replaces
							// the old object, and cleanup writes it back into the story data. The old
							// object's equipment goes back to the bag first.
							if (this.heroes[l].level >= this.heroes[l].maxLevel && this.heroes[l].canPromote == 1) {
								if (this.heroes[l].promotionStage == 1 && this.heroes[l].id < 60) {
									this.heroes[l].removeEquipment(0);
									this.heroes[l].removeEquipment(1);
									this.heroes[l] = new FightNpc2(this.heroes[l].level, this.heroes[l].id + 2);
									this.heroes[l].promotionStage = 2;
								}
								if (this.heroes[l].promotionStage == 0 && this.heroes[l].id < 60) {
									this.heroes[l].removeEquipment(0);
									this.heroes[l].removeEquipment(1);
									this.heroes[l] = new FightNpc2(this.heroes[l].level, this.heroes[l].id + 1);
									this.heroes[l].promotionStage = 1;
								}
							}
						}
						for (int m = 0; m < learned.length; ++m) {
							if (learned[m] != null && learned[m].length() > 1) {
								this.resultLines[line] = this.heroes[m].name + GameResources.BattleResultTexts[5] + learned[m];
								++line;
							}
						}
						this.resultCount = line;
						// Drop lines come from itemData.rollDrops, given the enemies and the
						// random-encounter flag. Its first two strings fill reward slots 1 and 2.
						final String[] rewards = GameScreen.itemData.rollDrops(this.enemies, this.randomEnemies);
						this.rewardLines[1] = rewards[0];
						this.rewardLines[2] = rewards[1];
						break;
					}
					case 1: {
						// Page 1's confirm resets the indices, runs cleanup and leaves by the
						// usual field or script path.
						if (keyCode != -5 && keyCode != 53 && keyCode != -6) {
							break;
						}
						this.resultPage = 0;
						this.targetIndex = 0;
						this.menuIndex = 0;
						this.heroIndex = 0;
						this.cleanup();
						if (!GameScreen.scriptCommand.commandPending) {
							GameScreen.field.returnPending = true;
							this.game.startTransition(2);
							break;
						}
						GameScreen.stateMachine.switchState(3);
						this.game.scene = 4;
						GameScreen.scriptCommand.commandPending = false;
						break;
					}
					default:
						break;
				}
				break;
			}
			case BATTLE_FAILED: {
				System.out.println("isDead=====FIGHT_OVER========= " + this.bossBattle);
				// A lost boss battle leaves by the normal exit path without rewards. Any other
				// loss goes to scene 6 with transition 7.
				if (this.bossBattle) {
					this.cleanup();
					if (!GameScreen.scriptCommand.commandPending) {
						GameScreen.field.returnPending = true;
						this.game.startTransition(2);
						break;
					}
					GameScreen.stateMachine.switchState(3);
					this.game.scene = 4;
					GameScreen.scriptCommand.commandPending = false;
					break;
				}
				System.out.println("Control.sms.isPaySuccess(6)=====FIGHT_OVER========= 7");
				this.cleanup();
				GameScreen.uiLayer.close();
				this.game.scene = 6;
				this.game.startTransition(7);
				if (GameScreen.scriptCommand.commandPending) {
					GameScreen.scriptCommand.commandPending = false;
					GameScreen.stateMachine.switchState(1);
					// The dropped script never reaches its clear, so its enemy list would make the
					// next random battle (beginBattle) a story battle.
					GameScreen.scriptCommand.params = null;
				}
				break;
			}
			case BATTLE_MESSAGE: {
				this.messageText = "";
				// After an empty item list the main menu comes back. Otherwise the saved menu
				// state, side and screen return.
				if (this.menuState == MENU_ITEM) {
					this.menuState = 2;
				} else {
					this.menuState = this.savedMenuState;
				}
				this.turnSide = this.savedSide;
				this.fightState = this.savedScreen;
				if (this.turnSide == 1) {
					this.heroIndex = this.savedHeroIndex;
				}
				break;
			}
			case BATTLE_REVIVE: {
				// Revives every hero and restarts the battle at the enemy entrance.
				for (int h = 0; h < this.heroes.length; ++h) {
					this.heroes[h].revive();
				}
				this.fightState = BATTLE_ROOT;
				this.turnSide = 0;
				this.menuState = 9;
				break;
			}
			case SCREEN_SHOP: {
				this.handleShopListKey(keyCode);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Closing the battle shop returns to the turn that opened it, as the shop list's exit does.
	 */
	public void resume() {
		this.menuState = this.savedMenuState;
		this.turnSide = this.savedSide;
		this.fightState = this.savedScreen;
		this.savedMenuState = 0;
		this.savedSide = 0;
		this.savedScreen = 0;
	}

	/**
	 * Acts only outside the enemy phase. The same five slots mean different things per side: slot
	 * 0 is skills or attack items, 1 is capture, 2 is page 6 or ally items, 3 ends the shared turn
	 * or opens page 6, and 4 is escape or rest. Slot 6 is the special skill.
	 */
	public void handleMainMenuKey(final int keyCode) {
		if (!this.enemyPhase) {
			switch (keyCode) {
				case -6:
				case -5:
				case 53: {
					// Slot 0 opens the skill panel on a hero turn, or the attack items on the
					// party turn. Either way the first living enemy is pre-selected.
					switch (this.menuIndex) {
						case 0: {
							if (this.turnSide == 1) {
								this.menuState = MENU_SKILL_LIST;
								this.skillIndex = 0;
								this.subMenuSprite.setAnimationId(0);
								this.savedSide = this.turnSide;
							}
							// The shared turn picks from kind 8 items and starts on the first
							// cell.
							if (this.turnSide == 0) {
								this.loadAttackItems();
								this.menuState = MENU_ITEM;
								this.listCursor = 0;
								this.subMenuSprite.setAnimationId(1);
								this.cursorCol = 0;
								this.cursorRow = 0;
							}
							this.resultPage = 0;
							this.menuIndex = 0;
							this.highlightTarget = false;
							this.attackAll = false;
							this.targetsAllies = false;
							this.skipFlag = false;
							this.savedSide = this.turnSide;
							// A forward search from 0 selects the first living enemy.
							this.targetIndex = this.findNextAlive(0, false, 2, 1);
							break;
						}
						case 1: {
							this.savedScreen = this.fightState;
							this.savedMenuState = this.menuState;
							this.savedSide = this.turnSide;
							// The list is drawn and used at cursorCol; the confirm reads the hero's skill 0.
							this.cursorCol = 0;
							this.cursorRow = 0;
							this.skillIndex = 0;
							this.loadCaptureItems();
							if (this.captureItems != null) {
								this.resultPage = 0;
								this.targetIndex = 0;
								this.menuIndex = 0;
								this.listCursor = 0;
								this.menuState = MENU_CAPTURE;
								this.targetIndex = this.findNextAlive(0, false, 2, 1);
								this.subMenuSprite.setAnimationId(1);
								break;
							}
							this.showMessage("没有可用的捕捉道具");
							break;
						}
						case 2: {
							if (this.turnSide == 0) {
								this.savedScreen = this.fightState;
								this.savedMenuState = this.menuState;
								this.savedSide = this.turnSide;
								// Page 6 opens after the snapshot is saved, so the battle can come
								// back to this menu.
								GameScreen.pageRenderer.showPage(6);
								break;
							}
							if (this.turnSide == 1) {
								this.savedScreen = this.fightState;
								this.savedMenuState = this.menuState;
								this.savedSide = this.turnSide;
								this.cursorCol = 0;
								this.cursorRow = 0;
								// The item's hit frame reads the hero's skill 0.
								this.skillIndex = 0;
								this.loadUsableItems();
								if (this.usableItems != null) {
									this.resultPage = 0;
									this.targetIndex = 0;
									this.menuIndex = 0;
									this.highlightTarget = false;
									this.attackAll = false;
									this.targetsAllies = false;
									this.skipFlag = false;
									this.listCursor = 0;
									this.menuState = MENU_ITEM;
									this.subMenuSprite.setAnimationId(1);
								} else {
									this.showMessage("没有可用的物品");
								}
							}
							break;
						}
						case 3: {
							if (this.turnSide == 0) {
								// Ends the shared turn: menuState 5 plays the close animation,
								// after which the heroes act.
								this.menuState = 5;
								this.mainMenuSprite.setAnimationId(6);
								this.attackType = 0;
								this.menuIndex = 0;
								break;
							}
							this.savedScreen = this.fightState;
							this.savedMenuState = this.menuState;
							this.savedSide = this.turnSide;
							GameScreen.pageRenderer.showPage(6);
							break;
						}
						case 4: {
							this.resultPage = 0;
							this.targetIndex = 0;
							this.highlightTarget = false;
							this.attackAll = false;
							this.targetsAllies = false;
							this.skipFlag = false;
							if (this.turnSide == 0) {
								// Escape works only in a random encounter, and a roll below 60
								// succeeds. Otherwise the shared turn closes, the numbers clear
								// and a message reports the failure.
								if (!this.randomEnemies) {
									this.showMessage(GameResources.EscapeTexts[0]);
								} else {
									final int roll = Utils.randomRange(1, 100);
									System.out.println("count==============   " + roll);
									if (roll < 60) {
										this.showMessage(GameResources.EscapeTexts[2]);
										this.cleanup();
										if (!GameScreen.scriptCommand.commandPending) {
											GameScreen.field.returnPending = true;
											this.game.startTransition(2);
										} else {
											GameScreen.stateMachine.switchState(3);
											this.game.scene = 4;
											GameScreen.scriptCommand.commandPending = false;
										}
									} else {
										// menuState 5 is set before showMessage saves it, so
										// dismissing the box resumes the close animation and then
										// the hero round.
										this.menuState = 5;
										this.mainMenuSprite.setAnimationId(6);
										this.attackType = 0;
										this.heroIndex = 0;
										this.popFrame = 0;
										this.menuIndex = 0;
										this.damageNumbers[0] = 0;
										this.damageNumbers[1] = 0;
										this.damageNumbers[2] = 0;
										this.showMessage(GameResources.EscapeTexts[1]);
									}
								}
							} else if (this.turnSide == 1) {
								// Resting adds 100 MP up to maxMp, so 450 of 500 becomes 500. The
								// turn then passes to the next living hero, or to the enemies if
								// none is left.
								this.heroes[this.heroIndex].mp += 100;
								if (this.heroes[this.heroIndex].mp >= this.heroes[this.heroIndex].maxMp) {
									this.heroes[this.heroIndex].mp = this.heroes[this.heroIndex].maxMp;
								}
								if (this.heroIndex < GameScreen.pets.count) {
									++this.heroIndex;
								}
								this.menuIndex = 0;
								while (this.heroIndex < this.heroes.length) {
									if (this.heroes[this.heroIndex].dead) {
										if (this.heroIndex < GameScreen.pets.count) {
											++this.heroIndex;
										}
										continue;
									}
									this.fightState = BATTLE_ROOT;
									this.turnSide = 1;
									this.menuState = 9;
									this.attackType = 0;
									this.menuSprite.setAnimationId(1);
									break;
								}
								if (this.heroIndex >= this.heroes.length) {
									this.fightState = BATTLE_ROOT;
									this.turnSide = 3;
									this.menuState = 9;
									for (int e = 0; e < this.enemies.length; ++e) {
										this.enemies[e].acted = false;
									}
									this.enemyPhase = true;
									this.heroIndex = 0;
									this.animTimer = 0;
									this.attackType = 0;
								}
							}
							System.out.println("state =2============= " + this.menuState + ":::" + this.turnSide + "+===" + this.heroIndex);
							break;
						}
						case 6: {
							// A new special-skill sprite is built on each confirm, before the
							// permission check.
							this.specialAnim = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/jueskill.anu"), 0, 0);
							if (this.canUseSpecial) {
								this.menuState = MENU_SPECIAL;
								break;
							}
							this.showMessage("剧情战斗，不能使用");
							break;
						}
						default:
							break;
					}
					break;
				}
				case -4:
				case 54: {
					// Left and right cycle through slots 0..4, wrapping from 4 to 0 and back. On
					// slot 6 they do nothing. The sprite plays animation menuIndex + 1.
					if (this.menuIndex != 6) {
						++this.menuIndex;
						if (this.menuIndex == 5) {
							this.menuIndex = 0;
						}
						if (this.turnSide == 1) {
							this.menuSprite.setAnimationId(this.menuIndex + 1);
						}
						if (this.turnSide == 0) {
							this.mainMenuSprite.setAnimationId(this.menuIndex + 1);
						}
					}
					break;
				}
				case -3:
				case 52: {
					if (this.menuIndex != 6) {
						--this.menuIndex;
						if (this.menuIndex < 0) {
							this.menuIndex = 4;
						}
						if (this.turnSide == 1) {
							this.menuSprite.setAnimationId(this.menuIndex + 1);
						}
						if (this.turnSide == 0) {
							this.mainMenuSprite.setAnimationId(this.menuIndex + 1);
						}
					}
					break;
				}
				case -2:
				case 56: {
					// The down keys leave slot 6 for the slot saved on the way up.
					if (this.menuIndex == 6) {
						this.menuIndex = this.savedMenuIndex;
						this.savedMenuIndex = -1;
						if (this.turnSide == 1) {
							this.menuSprite.setAnimationId(this.menuIndex + 1);
						}
						if (this.turnSide == 0) {
							this.mainMenuSprite.setAnimationId(this.menuIndex + 1);
						}
					}
					break;
				}
				case -1:
				case 50: {
					// The up keys remember the current slot and jump to slot 6 with animation 7.
					if (this.menuIndex != 6) {
						this.savedMenuIndex = this.menuIndex;
						this.menuIndex = 6;
						if (this.turnSide == 1) {
							this.menuSprite.setAnimationId(7);
						}
						if (this.turnSide == 0) {
							this.mainMenuSprite.setAnimationId(7);
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * -7 returns to the main menu with the cursor and the snapshot cleared.
	 */
	public void handleItemListKey(final int keyCode) {
		switch (keyCode) {
			case -7: {
				this.menuState = 2;
				this.turnSide = this.savedSide;
				this.fightState = BATTLE_ROOT;
				this.menuSprite.setAnimationId(1);
				System.out.println("Key ==================    " + this.menuState + "=====fightstate===" + this.fightState);
				this.cursorCol = 0;
				this.cursorRow = 0;
				this.savedMenuState = 0;
				this.savedSide = 0;
				this.savedScreen = 0;
				break;
			}
			case -6:
			case -5:
			case 53: {
				// On the shared turn an item attacks the enemies with its own effect animation,
				// and it hits all of them when its kind is above 25.
				if (this.turnSide == 0) {
					this.targetsAllies = false;
					// For example, id 23 gives index 2, which selects animation 21.
					int animIndex = this.bagItems[this.cursorCol + this.cursorRow * 6].id - 21;
					if (animIndex > this.itemSkillAnims.length - 1) {
						animIndex = this.itemSkillAnims.length - 1;
					}
					System.out.println("tempGood========" + animIndex);
					this.skillEffect = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/skill" + this.itemSkillAnims[animIndex] + ".anu"), 0, 0);
					this.skillIndex = 0;
					this.attackType = 3;
					this.attackAll = this.bagItems[this.cursorCol + this.cursorRow * 6].kind > 25;
				} else {
					this.targetsAllies = true;
					// Items for allies with category 11 or less use effect 26, and those in 15..20 use
					// effect 30. Other categories keep the current effect. Ids 11, 16 and 17 hit
					// the whole party.
					if (this.bagItems[this.cursorCol + this.cursorRow * 6].kind <= 11) {
						this.skillEffect = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/skill26.anu"), 0, 0);
					} else if (this.bagItems[this.cursorCol + this.cursorRow * 6].kind >= 15
							&& this.bagItems[this.cursorCol + this.cursorRow * 6].kind <= 20) {
						this.skillEffect = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/skill30.anu"), 0, 0);
					}
					if (this.bagItems[this.cursorCol + this.cursorRow * 6].id != 16 && this.bagItems[this.cursorCol + this.cursorRow * 6].id != 17
							&& this.bagItems[this.cursorCol + this.cursorRow * 6].id != 11) {
						this.attackAll = false;
					} else {
						this.attackAll = true;
					}
					this.attackType = 3;
				}
				this.menuState = MENU_TARGET;
				break;
			}
			case -4:
			case 54: {
				// Right steps through the grid, wrapping to the next row after column 5 and to the
				// first cell after the last item. With eight items, slot 5 goes to row 1 column 0,
				// and slot 7 goes back to slot 0.
				if (this.cursorCol + this.cursorRow * 6 < this.bagItems.length - 1) {
					if (this.cursorCol >= 5) {
						++this.cursorRow;
						this.cursorCol = 0;
						break;
					}
					++this.cursorCol;
					break;
				}
				this.cursorCol = 0;
				this.cursorRow = 0;
				break;
			}
			case -3:
			case 52: {
				// Left steps back, from column 0 to column 5 of the row above. On the first cell
				// it stays.
				if (this.cursorRow > 0) {
					if (this.cursorCol <= 0) {
						--this.cursorRow;
						this.cursorCol = 5;
						break;
					}
					--this.cursorCol;
					break;
				}
				if (this.cursorCol > 0) {
					--this.cursorCol;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Both key pairs move the charm cursor, wrapping at both ends.
	 */
	public void handleCaptureListKey(final int keyCode) {
		switch (keyCode) {
			case -7: {
				this.menuState = 2;
				this.turnSide = this.savedSide;
				this.fightState = BATTLE_ROOT;
				this.savedMenuState = 0;
				this.savedSide = 0;
				this.savedScreen = 0;
				break;
			}
			case -6:
			case -5:
			case 53: {
				// Confirm loads the seal animation and marks the action as a capture. The charm is
				// used up on the target confirm.
				this.skillEffect = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/seal.anu"), 0, 0);
				this.capturing = true;
				this.menuState = MENU_TARGET;
				break;
			}
			case -4:
			case 54: {
				if (this.listCursor >= this.captureItems.length - 1) {
					this.listCursor = 0;
					break;
				}
				++this.listCursor;
				break;
			}
			case -3:
			case 52: {
				if (this.listCursor <= 0) {
					this.listCursor = this.captureItems.length - 1;
					break;
				}
				--this.listCursor;
				break;
			}
			case -2:
			case 56: {
				if (this.listCursor >= this.captureItems.length - 1) {
					this.listCursor = 0;
					break;
				}
				++this.listCursor;
				break;
			}
			case -1:
			case 50: {
				if (this.listCursor <= 0) {
					this.listCursor = this.captureItems.length - 1;
					break;
				}
				--this.listCursor;
				break;
			}
			default:
				break;
		}
		// The list draws its cursor, and the confirm takes the charm, at cursorCol.
		this.cursorCol = this.listCursor;
	}

	/**
	 * -7 first leaves buy mode, and on a second press leaves the shop.
	 */
	public void handleShopListKey(final int keyCode) {
		switch (keyCode) {
			case -7: {
				if (this.buyMode) {
					this.buyMode = false;
					this.buyQuantity = 0;
					break;
				}
				this.menuState = 2;
				this.turnSide = this.savedSide;
				this.fightState = BATTLE_ROOT;
				System.out.println("Key ==================    " + this.menuState + "=====fightstate===" + this.fightState);
				this.savedMenuState = 0;
				this.savedSide = 0;
				this.savedScreen = 0;
				break;
			}
			case -6: {
				// A purchase compares money with the shopGoods price times buyQuantity, shows one
				// of two messages and then leaves buy mode.
				if (this.buyMode && this.buyQuantity > 0) {
					if (GameScreen.itemData.money >= GameScreen.itemData.shopGoods[this.shopCursor].price * this.buyQuantity) {
						this.showMessage("购买成功");
					} else {
						this.showMessage("购买失败");
					}
					this.buyMode = false;
					this.buyQuantity = 0;
				}
				break;
			}
			case -5:
			case 53: {
				this.buyMode = true;
				break;
			}
			case -2:
			case 56: {
				if (this.buyMode) {
					++this.buyQuantity;
					break;
				}
				// Pages hold five goods. Moving from good 4 to good 5 opens page 1, and stepping
				// past the last good returns to good 0 on page 0.
				++this.shopCursor;
				if ((this.shopPage + 1) * 5 == this.shopCursor) {
					++this.shopPage;
				}
				if (this.shopCursor > GameScreen.itemData.shopGoods.length - 1) {
					this.shopCursor = 0;
					this.shopPage = 0;
				}
				break;
			}
			case -1:
			case 50: {
				if (this.buyMode) {
					if (this.buyQuantity > 0) {
						--this.buyQuantity;
					}
					break;
				}
				--this.shopCursor;
				if (this.shopCursor < 0) {
					this.shopCursor = GameScreen.itemData.shopGoods.length - 1;
					// Wrapping backward jumps to the last page, the one holding the last good.
					this.shopPage = this.shopCursor / 5;
					break;
				}
				// Moving back across a page edge, for example from good 5 to good 4, returns to
				// the page before.
				if (this.shopCursor / 5 < this.shopPage) {
					--this.shopPage;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * On a hero's turn this draws the command menu and, once the menu takes keys, the hero's name,
	 * bars and numbers. The shared turn shows its menu with a fixed name.
	 */
	public void drawMenuBox(final Graphics graphics, final int x, final int y, final int selected) {
		if (this.turnSide == 1) {
			this.menuSprite.setPosition(0, 0);
			this.menuSprite.draw(graphics);
			if (this.menuState == 2) {
				UiDraw.drawText(this.heroes[this.heroIndex].name, 197, 301, 48, 13, 12, -5885, 0, graphics);
				graphics.drawImage(this.hpBar, 184, 279, 0);
				// The bar back image covers the lost share of a 50 px bar: maxHp 1000 and hp 500
				// give 500 * 500 / 10000 = 25 px covered. A full bar skips the division, and the
				// clip is reset right after so later drawing is not cut.
				graphics.setClip(184, 279,
						(this.heroes[this.heroIndex].hp == this.heroes[this.heroIndex].maxHp) ? 0
								: (50 - 500000 / this.heroes[this.heroIndex].maxHp * this.heroes[this.heroIndex].hp / 10000),
						3);
				graphics.drawImage(this.hpBack, 182, 277, 0);
				graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				graphics.drawImage(this.mpBar, 184, 294, 0);
				graphics.setClip(184, 294,
						(this.heroes[this.heroIndex].mp == this.heroes[this.heroIndex].maxMp) ? 0
								: (50 - 500000 / this.heroes[this.heroIndex].maxMp * this.heroes[this.heroIndex].mp / 10000),
						3);
				graphics.drawImage(this.hpBack, 182, 292, 0);
				graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				// HP and MP are shown divided by 10.
				UiDraw.drawImageText(graphics, this.hpNum, this.heroes[this.heroIndex].hp / 10 + "", 184, 268, 7, 0);
				UiDraw.drawImageText(graphics, this.mpNum, this.heroes[this.heroIndex].mp / 10 + "", 184, 283, 7, 0);
			}
		} else {
			this.mainMenuSprite.setPosition(0, 0);
			this.mainMenuSprite.draw(graphics);
			if (this.menuState == 2) {
				UiDraw.drawText("燕封", 201, 301, 48, 13, 12, -5885, 0, graphics);
			}
		}
	}

	/**
	 * The clip is reset before and after drawing, so the gauge clip cannot cut other drawing.
	 */
	public void drawHpGauge(final Graphics graphics, final int x, final int y, final int side, final Fighter combatant) {
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		if (side == 1) {
			graphics.drawImage(this.campBack, x - 2, y - 2, 20);
			// Clips away the lost share of the vertical gauge. Enemies use a 50 px scale and
			// heroes a 54 px scale. At half HP the top 25 px (enemy) or 27 px (hero) are hidden. A
			// full bar skips the math, and maxHp must be above zero. camp is 1-based.
			graphics.setClip(x, y + ((combatant.hp == combatant.maxHp) ? 0 : (50 - 500000 / combatant.maxHp * combatant.hp / 10000)), 15,
					50);
			graphics.drawImage(this.hpGaugeImages[combatant.camp - 1], x, y, 20);
		} else {
			graphics.drawImage(this.campBack, x - 2, y - 2, 20);
			graphics.setClip(x, y + ((combatant.hp == combatant.maxHp) ? 0 : (54 - 540000 / combatant.maxHp * combatant.hp / 10000)), 15,
					50);
			graphics.drawImage(this.hpGaugeImages[combatant.camp - 1], x, y, 20);
		}
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * side 1 marks enemies and side 0 marks heroes, mirrored with drawRegion transform 2. The
	 * advantage icon shows over enemies on a player turn and over heroes on the enemy turn when
	 * getTypeAdvantage returns 1 or 2, which choose icon 0 or 1.
	 */
	public void drawTargetMarkers(final Graphics graphics, final int target, final int side) {
		if (side == 1) {
			if (this.attackAll) {
				for (int i = 0; i < this.enemies.length; ++i) {
					if (!this.enemies[i].dead) {
						// frameCounter / 5 % 3 bobs the marker by 0, 1 or 2 px, one step every
						// five frames.
						graphics.drawImage(this.targetSelect, this.enemyX[i] + 25 + this.frameCounter / 5 % 3, this.enemyY[i] - 97,
								20);
						if (this.heroes[this.heroIndex].getTypeAdvantage(this.enemies[i]) < 3 && !this.enemyPhase) {
							graphics.drawImage(this.invincibleImages[this.heroes[this.heroIndex].getTypeAdvantage(this.enemies[i]) - 1],
									this.enemyX[i] + 29 + this.frameCounter / 5 % 3, this.enemyY[i] - 82, 20);
						}
					}
				}
			} else {
				graphics.drawImage(this.targetSelect, this.enemyX[target] + 25 + this.frameCounter / 5 % 3, this.enemyY[target] - 97, 20);
				if (this.heroes[this.heroIndex].getTypeAdvantage(this.enemies[target]) < 3 && !this.enemyPhase) {
					graphics.drawImage(this.invincibleImages[this.heroes[this.heroIndex].getTypeAdvantage(this.enemies[target]) - 1],
							this.enemyX[target] + 29 + this.frameCounter / 5 % 3, this.enemyY[target] - 82, 20);
				}
			}
		} else if (this.attackAll) {
			for (int j = 0; j < this.heroes.length; ++j) {
				if (!this.heroes[j].dead) {
					graphics.drawRegion(this.targetSelect, 0, 0, 30, 18, 2, this.heroX[j] - 55 - this.frameCounter / 5 % 3, this.heroY[j] - 100,
							20);
				}
				if (!this.heroes[j].dead && this.enemies[this.enemyIndex].getTypeAdvantage(this.heroes[j]) < 3 && this.enemyPhase) {
					graphics.drawImage(this.invincibleImages[this.enemies[this.enemyIndex].getTypeAdvantage(this.heroes[j]) - 1],
							this.heroX[j] - 50 + this.frameCounter / 5 % 3, this.heroY[j] - 85, 20);
				}
			}
		} else {
			graphics.drawRegion(this.targetSelect, 0, 0, 30, 18, 2, this.heroX[target] - 55 - this.frameCounter / 5 % 3, this.heroY[target] - 100, 20);
			if (this.enemies[this.enemyIndex].getTypeAdvantage(this.heroes[target]) < 3 && this.enemyPhase) {
				graphics.drawImage(this.invincibleImages[this.enemies[this.enemyIndex].getTypeAdvantage(this.heroes[target]) - 1],
						this.heroX[target] - 50 + this.frameCounter / 5 % 3, this.heroY[target] - 85, 20);
			}
		}
	}

	/**
	 * Draws the hero's name, MP bar and MP number, then one row per skill, 14 px apart from top +
	 * 70. The selected row is in another color, with its description and cost bar below.
	 */
	public void drawSkillPanel(final Graphics graphics, final int x, final int y) {
		final int left = (GameScreen.screenWidth - 176) / 2;
		final int top = (GameScreen.screenHeight - 214) / 2;
		this.subMenuSprite.setPosition(left, top);
		this.subMenuSprite.draw(graphics);
		UiDraw.drawText(this.heroes[this.heroIndex].name, left + 48, top + 10, 48, 13, 12, -5885, 0, graphics);
		graphics.setColor(-15800331);
		// The MP bar is 60 px when full: 60000 / maxMp * mp / 1000, so 250 MP of 500 gives 120 *
		// 250 / 1000 = 30 px.
		graphics.fillRect(left + 11, top + 31, 60000 / this.heroes[this.heroIndex].maxMp * this.heroes[this.heroIndex].mp / 1000, 6);
		UiDraw.drawText("ＭＰ", left + 80, top + 31, 50, 14, 12, -1505537, 0, graphics);
		UiDraw.drawImageText(graphics, GameResources.numberImages[3], this.heroes[this.heroIndex].mp / 10 + "", left + 110, top + 31, 7, 0);
		for (int i = 0; i < this.heroes[this.heroIndex].skills.length; ++i) {
			if (this.heroes[this.heroIndex].skills[i] != null) {
				if (this.skillIndex == i) {
					UiDraw.drawText(this.heroes[this.heroIndex].skills[i].description, left + 13, top + 160, 120, 100, 12, -1, 0, graphics);
					// The cost bar scales mpCost against current MP: with 310 MP and cost 5, 62000
					// / 310 * 5 / 1000 = 1 px.
					graphics.fillRect(left + 68, top + 148, 62000 / this.heroes[this.heroIndex].mp * this.heroes[this.heroIndex].skills[i].mpCost / 1000,
							8);
				}
				graphics.drawImage(this.heroes[this.heroIndex].skills[i].icon, left + 18, top + 70 + i * 14, 0);
				UiDraw.drawText(this.heroes[this.heroIndex].skills[i].title, left + 35, top + 70 + i * 14, 50, 14, 12,
						(this.skillIndex == i) ? -65536 : -256, 0, graphics);
				UiDraw.drawImageText(graphics, this.numberImage, "" + this.heroes[this.heroIndex].skills[i].mpCost, left + 118, top + 70 + i * 14, 7,
						0);
			}
		}
	}

	/**
	 * Also makes the list drawn the current bagItems, which later item picks read.
	 */
	public void drawItemList(final Graphics graphics, final Goods[] bagItems) {
		this.bagItems = bagItems;
		if (this.bagItems.length > 0) {
			final int left = (GameScreen.screenWidth - 176) / 2;
			final int top = (GameScreen.screenHeight - 214) / 2;
			this.subMenuSprite.setPosition(left, top);
			this.subMenuSprite.draw(graphics);
			if (this.bagItems.length > 0) {
				// Rows round up, so eight items need two rows.
				int rows = this.bagItems.length / 6;
				if (this.bagItems.length % 6 != 0) {
					++rows;
				}
				for (int i = 0; i < rows; ++i) {
					for (int j = 0; j < 6; ++j) {
						if (j + i * 6 < this.bagItems.length && this.bagItems[j + i * 6].icon != null) {
							graphics.drawImage(this.bagItems[j + i * 6].icon, left + 11 + 21 * j, top + 50 + i * 20, 0);
						}
					}
				}
				UiDraw.drawText("道具", left + 20, top + 13, 120, 100, 12, -5879, 0, graphics);
				UiDraw.drawText(this.bagItems[this.cursorCol + this.cursorRow * 6].description, left + 8, top + 165, 120, 100, 12, -5879, 0,
						graphics);
				UiDraw.drawText(this.bagItems[this.cursorCol + this.cursorRow * 6].name, left + 10, top + 150, 76, 13, 12, -5633, 0, graphics);
				// Pads stackCount to two digits, so 7 shows as "07".
				UiDraw.drawImageText(graphics, this.numberImage,
						((this.bagItems[this.cursorCol + this.cursorRow * 6].stackCount < 10) ? "0" : "") + this.bagItems[this.cursorCol + this.cursorRow * 6].stackCount,
						left + 98, top + 150, 7, 0);
			}
			graphics.setColor(255, 0, 20);
			// Frame around the cursor's current cell.
			graphics.drawRect(left + 10 + 21 * this.cursorCol, top + 50 + this.cursorRow * 21, 15, 15);
		} else {
			this.showMessage("没有可用的物品");
		}
	}

	/**
	 * Applies the current action to its targets and fills damageNumbers. Ally items and ally
	 * skills go through the heal and status code, while attacks call attack on each hit slot,
	 * which returns the number to show.
	 */
	private void applySkillEffect() {
		if (this.targetsAllies) {
			if (this.attackType == 3) {
				// Item kind 3 clears a debuff. Other ally items go through applyTo, which returns
				// two values per slot for kind 2 and one value otherwise.
				if (this.bagItems[this.cursorCol + this.cursorRow * 6].kind != 3) {
					this.doubleHit = (this.bagItems[this.cursorCol + this.cursorRow * 6].kind == 2);
					final int[] results = this.bagItems[this.cursorCol + this.cursorRow * 6].applyTo(this.heroes, this.targetIndex);
					if (!this.attackAll) {
						if (this.doubleHit) {
							this.damageNumbers[this.targetIndex] = results[0];
							this.secondDamage[this.targetIndex] = results[1];
						} else {
							this.damageNumbers[this.targetIndex] = results[0];
						}
					} else if (this.doubleHit) {
						// For an all-target double result the array alternates first and second
						// values, so slot 1 reads results[2] and results[3].
						for (int k = 0; k < this.damageNumbers.length; ++k) {
							this.damageNumbers[k] = results[k * 2];
							this.secondDamage[k] = results[k * 2 + 1];
						}
					} else {
						for (int l = 0; l < this.damageNumbers.length; ++l) {
							this.damageNumbers[l] = results[l];
						}
					}
				} else {
					this.heroes[this.targetIndex].clearDebuff();
				}
			} else {
				// skillId is the type after loadSkillAnim remaps it. Types 26..27 heal one target,
				// 28 heals every living ally, 29 clears status and 30 revives. Heals restore effectValue
				// * 10 and display effectValue.
				switch (this.skillId) {
					case 26:
					case 27: {
						if (this.enemyPhase) {
							this.enemies[this.targetIndex].heal(this.enemies[this.enemyIndex].skills[this.skillIndex].effectValue * 10);
							this.damageNumbers[this.targetIndex] = this.enemies[this.enemyIndex].skills[this.skillIndex].effectValue;
							break;
						}
						this.heroes[this.targetIndex].heal(this.heroes[this.heroIndex].skills[this.skillIndex].effectValue * 10);
						this.damageNumbers[this.targetIndex] = this.heroes[this.heroIndex].skills[this.skillIndex].effectValue;
						break;
					}
					case 28: {
						if (this.enemyPhase) {
							for (int e = 0; e < this.enemies.length; ++e) {
								if (!this.enemies[e].dead) {
									this.enemies[e].heal(this.enemies[this.enemyIndex].skills[this.skillIndex].effectValue * 10);
									this.damageNumbers[e] = this.enemies[this.enemyIndex].skills[this.skillIndex].effectValue;
								}
							}
							break;
						}
						for (int h = 0; h < this.heroes.length; ++h) {
							if (!this.heroes[h].dead) {
								this.heroes[h].heal(this.heroes[this.heroIndex].skills[this.skillIndex].effectValue * 10);
								this.damageNumbers[h] = this.heroes[this.heroIndex].skills[this.skillIndex].effectValue;
							}
						}
						break;
					}
					case 29: {
						if (this.enemyPhase) {
							this.enemies[this.targetIndex].clearDebuff();
							break;
						}
						this.heroes[this.targetIndex].clearDebuff();
						break;
					}
					case 30: {
						if (this.enemyPhase) {
							this.enemies[this.targetIndex].revive();
							this.enemies[this.targetIndex].heal(this.enemies[this.enemyIndex].skills[this.skillIndex].effectValue * 10);
							this.damageNumbers[this.targetIndex] = this.enemies[this.enemyIndex].skills[this.skillIndex].effectValue;
							break;
						}
						this.heroes[this.targetIndex].revive();
						this.heroes[this.targetIndex].heal(this.heroes[this.heroIndex].skills[this.skillIndex].effectValue * 10);
						this.damageNumbers[this.targetIndex] = this.heroes[this.heroIndex].skills[this.skillIndex].effectValue;
						break;
					}
					default:
						break;
				}
			}
		} else if (this.enemyPhase) {
			// The enemy hits each hero in range, and the number shown is what attack returns.
			for (int h = 0; h < this.heroes.length; ++h) {
				if (this.attackAll || h == this.targetIndex) {
					this.damageNumbers[h] = this.enemies[this.enemyIndex].attack(this.heroes[h], this.attackType, this.skillIndex);
					this.savedX[h] = this.heroX[h];
				}
			}
		} else {
			for (int e = 0; e < this.enemies.length; ++e) {
				if (this.attackAll || e == this.targetIndex) {
					this.damageNumbers[e] = this.heroes[this.heroIndex].attack(this.enemies[e], this.attackType, this.skillIndex);
					this.savedX[e] = this.enemyX[e];
				}
			}
		}
		// Type 2 hero actions also give the skill experience, more with the user's constitution.
		if (this.attackType == 2 && !this.enemyPhase) {
			this.heroes[this.heroIndex].skills[this.skillIndex].addExp(this.heroes[this.heroIndex]);
		}
	}

	/**
	 * Takes the snapshot and switches to the message screen, and the next key in BATTLE_MESSAGE
	 * restores it. The hero slot is kept only on a hero's turn.
	 */
	public void showMessage(final String messageText) {
		this.savedMenuState = 0;
		this.savedSide = 0;
		this.savedHeroIndex = 0;
		this.savedScreen = 0;
		if (this.turnSide == 1) {
			this.savedHeroIndex = this.heroIndex;
		}
		this.savedScreen = this.fightState;
		this.savedMenuState = this.menuState;
		this.savedSide = this.turnSide;
		this.fightState = BATTLE_MESSAGE;
		this.messageText = messageText;
	}

	/**
	 * 从起始索引开始循环查找符合条件的角色/敌人索引
	 *
	 * @param start      起始索引
	 * @param heroSide   true=英雄数组, false=敌人数组
	 * @param direction  方向: 1=索引递减, 其他=索引递增
	 * @param mode       模式: 1=查找存活, 2=查找死亡
	 * @return           目标索引，未找到时为0
	 */
	public int findNextAlive(final int start, final boolean heroSide, final int direction, final int mode) {
		if (heroSide) {
			if (direction == 1) {
				// At slot 0 the index is set to the length, so the decrement carries on from the
				// last slot.
				for (int i = start; i >= 0; --i) {
					if ((mode == 1 && !this.heroes[i].dead) || (mode == 2 && this.heroes[i].dead)) {
						return i;
					}
					if (i == 0) {
						i = this.heroes.length;
					}
				}
			} else {
				for (int j = start; j < this.heroes.length; ++j) {
					if ((mode == 1 && !this.heroes[j].dead) || (mode == 2 && this.heroes[j].dead)) {
						return j;
					}
					if (j == this.heroes.length - 1) {
						j = -1;
					}
				}
			}
		} else if (direction == 1) {
			for (int k = start; k >= 0; --k) {
				if ((mode == 1 && !this.enemies[k].dead) || (mode == 2 && this.enemies[k].dead)) {
					return k;
				}
				if (k == 0) {
					k = this.enemies.length;
				}
			}
		} else {
			// At the last slot the index becomes -1, so the loop carries on from 0. With three
			// enemies, start 2 and only enemy 0 alive, it checks 2, then 0, and returns 0.
			for (int l = start; l < this.enemies.length; ++l) {
				if ((mode == 1 && !this.enemies[l].dead) || (mode == 2 && this.enemies[l].dead)) {
					return l;
				}
				if (l == this.enemies.length - 1) {
					l = -1;
				}
			}
		}
		// A forward search from past the end, such as start 3, runs no loop step and lands here
		// with 0.
		return 0;
	}

	/**
	 * result 0 means the heroes lost and opens BATTLE_FAILED. result 1 loads the end animation and
	 * opens the victory pages. Both run updateStatus once on every fighter and reset the turn
	 * fields.
	 */
	public void endBattle(final int result) {
		this.damageNumbers[0] = 0;
		this.damageNumbers[1] = 0;
		this.damageNumbers[2] = 0;
		this.attackType = 0;
		this.resultPage = 0;
		// targetIndex 3 is past every slot, so no sprite gets the target offset.
		this.targetIndex = 3;
		this.menuIndex = 0;
		this.heroIndex = 0;
		this.menuState = 0;
		this.turnSide = 0;
		this.targetsAllies = false;
		this.resultCode = 0;
		this.enemyPhase = false;
		for (int i = 0; i < this.enemies.length; ++i) {
			this.enemies[i].updateStatus();
		}
		for (int j = 0; j < this.heroes.length; ++j) {
			this.heroes[j].updateStatus();
		}
		if (result == 1) {
			this.endEffectSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/otherImg/fightend.anu"), 0, 0);
		}
		this.fightState = ((result == 0) ? BATTLE_FAILED : BATTLE_RESULTS);
	}

	/**
	 * Ends a battle for good. Dead heroes revive, every slot goes back into pets.members, the turn
	 * fields reset, and the fight images are released before the icon images load. heroes and
	 * enemies become null, so only startBattle may follow.
	 */
	public void cleanup() {
		for (int i = 0; i < this.heroes.length; ++i) {
			if (this.heroes[i].dead) {
				this.heroes[i].revive();
			}
			GameScreen.pets.members[i] = this.heroes[i];
		}
		this.highlightTarget = false;
		this.frameCounter = 0;
		this.popFrame = 0;
		this.enemyPhase = false;
		this.attackAll = false;
		this.doubleHit = false;
		this.targetsAllies = false;
		this.attackType = 0;
		this.resultCount = 0;
		this.resultLines = null;
		for (int j = 0; j < this.deadSprites.length; ++j) {
			this.deadSprites[j] = null;
		}
		for (int k = 0; k < this.enemies.length; ++k) {
			this.enemies[k].status = 0;
		}
		for (int l = 0; l < this.heroes.length; ++l) {
			this.heroes[l].status = 0;
		}
		this.randomEnemies = true;
		this.menuIndex = 0;
		this.heroIndex = 0;
		this.targetIndex = 0;
		this.resultPage = 0;
		this.skillId = 0;
		this.menuState = 0;
		this.turnSide = 0;
		this.fightState = BATTLE_ROOT;
		this.heroes = null;
		this.enemies = null;
		this.damageNumbers = null;
		this.missImg = null;
		this.invincibleImages = null;
		this.secondDamage = null;
		this.fireEffects = null;
		this.usableItems = null;
		this.damageImages = null;
		this.hpGaugeImages = null;
		this.statusImages = null;
		this.damageImages = null;
		this.hpGaugeImages = null;
		this.background = null;
		this.numberImage = null;
		this.targetSelect = null;
		this.skillEffect = null;
		this.menuSprite = null;
		this.spareSprite = null;
		this.subMenuSprite = null;
		this.panelBack = null;
		this.shadowImage = null;
		GameResources.loadFightImages(false);
		GameResources.loadDeadImage(false);
		this.fireEffects = null;
		this.fireEffects = null;
		System.gc();
		GameResources.loadIconImages(true);
	}

	/**
	 * Gives the sprite rows fresh arrays each battle, so startBattle's lone-fighter copy into
	 * heroY and enemyY lasts one battle. heroX and the gauge arrays keep their objects.
	 */
	public void initLayout() {
		for (int i = 0; i < 3; ++i) {
			this.savedX[i] = 0;
		}
		final int[] enemyXLayout = {55, 55, 55};
		final int[] heroSpriteXLayout = {200, 200, 200};
		final int[] heroYLayout = {151, 221, 291};
		final int[] enemySpriteXLayout = {45, 45, 45};
		final int[] enemyYLayout = {151, 221, 291};
		// A 320 px screen gives menuTop 50.
		this.menuTop = (GameScreen.screenHeight - 220) / 2;
		this.enemyX = enemyXLayout;
		this.heroSpriteX = heroSpriteXLayout;
		this.heroY = heroYLayout;
		this.enemySpriteX = enemySpriteXLayout;
		this.enemyY = enemyYLayout;
	}

	/**
	 * Draws an enemy id for a tier. Tier 0 maps rolls 1..4 to themselves, 5..8 to roll % 4 (6
	 * gives 2, 8 gives 0) and 9..12 to 10..13. Tier 1 maps 1..6 to 5..10, 7..12 to roll % 6 + 15
	 * (7 gives 16, 12 gives 15) and 13..18 to roll % 6 + 25. Tier 2 maps 1..10 to 11..20 and
	 * 11..20 to roll % 10 + 20. Any other tier gives 0.
	 */
	public int rollEnemyId(final int tier, final int[] chosen) {
		int enemyId = 0;
		switch (tier) {
			case 0: {
				final int roll = Utils.randomRange(1, 12);
				if (roll < 5) {
					enemyId = roll;
				} else if (roll >= 5 && roll < 9) {
					enemyId = roll % 4;
				} else {
					enemyId = roll % 4 + 10;
				}
				break;
			}
			case 1: {
				final int roll = Utils.randomRange(1, 18);
				if (roll < 7) {
					enemyId = roll + 4;
				} else if (roll >= 7 && roll < 13) {
					enemyId = roll % 6 + 15;
				} else {
					enemyId = roll % 6 + 25;
				}
				break;
			}
			case 2: {
				final int roll = Utils.randomRange(1, 20);
				if (roll < 11) {
					enemyId = roll + 10;
				} else if (roll >= 11 && roll < 21) {
					enemyId = roll % 10 + 20;
				} else {
					enemyId = roll % 10 + 26;
				}
				break;
			}
			default:
				break;
		}
		return enemyId;
	}

	/**
	 * Makes two passes over itemData.goods, one counting kinds below 5 and one copying them in
	 * order. usableItems stays null when nothing matches, which callers test.
	 */
	public void loadUsableItems() {
		int count = 0;
		this.usableItems = null;
		for (int i = 0; i < GameScreen.itemData.goodsCount; ++i) {
			if (GameScreen.itemData.goods[i] != null && GameScreen.itemData.goods[i].kind < 5) {
				++count;
			}
		}
		if (count > 0) {
			this.usableItems = new Goods[count];
			int next = 0;
			for (int j = 0; j < GameScreen.itemData.goodsCount; ++j) {
				if (GameScreen.itemData.goods[j] != null && GameScreen.itemData.goods[j].kind < 5) {
					this.usableItems[next++] = GameScreen.itemData.goods[j];
				}
			}
		}
	}

	/**
	 * Same two-pass build as loadUsableItems, for kind 8 only.
	 */
	public void loadAttackItems() {
		int count = 0;
		this.usableItems = null;
		System.out.println("得到战斗可使用的道具数列=-==============" + this.usableItems + "===" + GameScreen.itemData.goodsCount);
		for (int i = 0; i < GameScreen.itemData.goodsCount; ++i) {
			if (GameScreen.itemData.goods[i] != null && GameScreen.itemData.goods[i].kind == 8) {
				++count;
			}
		}
		if (count > 0) {
			this.usableItems = new Goods[count];
			int next = 0;
			for (int j = 0; j < GameScreen.itemData.goodsCount; ++j) {
				if (GameScreen.itemData.goods[j] != null && GameScreen.itemData.goods[j].kind == 8) {
					this.usableItems[next++] = GameScreen.itemData.goods[j];
				}
			}
		}
		System.out.println("得到战斗可使用的道具数列=-==============" + this.usableItems + "===" + GameScreen.itemData.goodsCount);
	}

	/**
	 * Same two-pass build, for kind 5 only, into captureItems.
	 */
	public void loadCaptureItems() {
		int count = 0;
		this.captureItems = null;
		for (int i = 0; i < GameScreen.itemData.goodsCount; ++i) {
			if (GameScreen.itemData.goods[i] != null && GameScreen.itemData.goods[i].kind == 5) {
				++count;
			}
		}
		if (count > 0) {
			this.captureItems = new Goods[count];
			int next = 0;
			for (int j = 0; j < GameScreen.itemData.goodsCount; ++j) {
				if (GameScreen.itemData.goods[j] != null && GameScreen.itemData.goods[j].kind == 5) {
					this.captureItems[next++] = GameScreen.itemData.goods[j];
				}
			}
		}
	}

	/**
	 * Centers the text at 12 px per character, so ten characters on a 240 px screen start at x 60.
	 */
	public void drawMessageBar(final Graphics graphics) {
		UiDraw.drawText(this.battleMessage, (GameScreen.screenWidth - this.battleMessage.length() * 12) / 2, 2, 170, 15, 12,
				GameResources.colorPalette, 0, graphics);
	}

	/**
	 * side 0 checks the heroes and any other value the enemies. Any fighter with hp 0 or less is
	 * marked dead through die() before counting, so this call also records deaths. It returns true
	 * when every member is down.
	 */
	public boolean isSideDefeated(final int side) {
		int deadHeroes = 0;
		int deadEnemies = 0;
		if (side == 0) {
			for (int i = this.heroes.length - 1; i >= 0; --i) {
				if (this.heroes[i].hp <= 0) {
					if (!this.heroes[i].dead) {
						this.heroes[i].die();
					}
					++deadHeroes;
				}
			}
			if (deadHeroes >= this.heroes.length) {
				return true;
			}
			return false;
		}
		for (int j = this.enemies.length - 1; j >= 0; --j) {
			if (this.enemies[j].hp <= 0) {
				if (!this.enemies[j].dead) {
					this.enemies[j].die();
				}
				++deadEnemies;
			}
		}
		if (deadEnemies >= this.enemies.length) {
			return true;
		}
		return false;
	}

	/**
	 * Called on each frame of the action. It clears capturing so updateCommand does not roll
	 * again, shows the result while captureTimer is 1..9, and resets at 10.
	 */
	public void showCaptureResult() {
		this.capturing = false;
		if (this.captureTimer < 10) {
			if (this.captureSuccess) {
				UiDraw.drawMessageBox("捕捉成功");
			} else {
				UiDraw.drawMessageBox(GameResources.CaptureResultTexts[this.resultCode]);
			}
			++this.captureTimer;
		} else {
			this.captureTimer = 0;
			this.captureSuccess = false;
		}
	}

	/**
	 * Pops the action's numbers for nine frames while shaking the targets, then clears
	 * damageNumbers and showingResults. Damage is shown divided by 10, so 125 appears as 12.
	 */
	public void drawNumbers(final Graphics graphics) {
		if (this.showingResults) {
			if (this.popFrame < 9) {
				if (this.popFrame >= 5) {
					this.bounceOffset -= 4;
				} else {
					this.bounceOffset += 2;
				}
				++this.popFrame;
				this.shakeStep = -this.shakeStep;
				this.shakeX += this.shakeStep;
				if (this.hitEffectSprite != null && !this.targetsAllies) {
					// For an all-target hit on a side of two or more, the spark sits at slot 1,
					// the middle row.
					this.hitEffectSprite.setPosition(
							this.enemyPhase
									? this.heroX[this.attackAll ? ((GameScreen.pets.count >= 2) ? 1 : this.targetIndex) : this.targetIndex]
									: this.enemyX[this.attackAll ? ((this.enemies.length >= 2) ? 1 : this.targetIndex) : this.targetIndex],
							this.enemyPhase
									? (this.heroY[this.attackAll ? ((GameScreen.pets.count >= 2) ? 1 : this.targetIndex) : this.targetIndex] - 42)
									: (this.enemyY[this.attackAll ? ((this.enemies.length >= 2) ? 1 : this.targetIndex) : this.targetIndex] - 42));
					this.hitEffectSprite.draw(graphics);
				}
				if (!this.enemyPhase) {
					if (this.targetsAllies) {
						for (int i = 0; i < this.heroes.length; ++i) {
							if ((this.attackAll || (!this.attackAll && i == this.targetIndex)) && !this.heroes[i].dead) {
								UiDraw.drawImageText(graphics,
										(this.attackType == 3 && this.bagItems[this.resultPage + this.itemPage * 10].kind == 1) ? this.damageImages[2]
												: this.damageImages[1],
										"" + this.damageNumbers[i], this.heroX[i] - 20 - this.popFrame * 2,
										this.heroY[i] - 75 - this.popFrame * 2, 14, 0);
								if (this.doubleHit && this.popFrame > 5) {
									UiDraw.drawImageText(graphics, this.damageImages[2], "" + this.secondDamage[i],
											this.heroX[i] - 20 - (this.popFrame - 5) * 2, this.heroY[i] - 75 - (this.popFrame - 5) * 2, 14, 0);
								}
							}
						}
					} else {
						for (int j = 0; j < this.enemies.length; ++j) {
							if ((this.attackAll || (!this.attackAll && j == this.targetIndex)) && !this.enemies[j].dead) {
								// Enemy damage of 1 or less shows the miss image.
								if (this.damageNumbers[j] > 1) {
									UiDraw.drawImageText(graphics, this.damageImages[0], "" + this.damageNumbers[j] / 10,
											this.enemyX[j] + 15 + this.popFrame * 2, this.enemyY[j] - 80 - this.bounceOffset * 2, 14, 0);
								} else {
									graphics.drawImage(this.missImg, this.enemyX[j] + 15 + this.popFrame * 2, this.enemyY[j] - 80 - this.popFrame * 2, 20);
								}
							}
						}
					}
				} else if (this.targetsAllies) {
					for (int k = 0; k < this.enemies.length; ++k) {
						if ((this.attackAll || (!this.attackAll && k == this.targetIndex)) && !this.enemies[k].dead) {
							UiDraw.drawImageText(graphics,
									(this.attackType == 3 && this.bagItems[this.resultPage + this.itemPage * 10].kind == 1) ? this.damageImages[2]
											: this.damageImages[1],
									"" + this.damageNumbers[k], this.enemyX[k] - 20 - this.popFrame * 2,
									this.enemyY[k] - 75 - this.popFrame * 2, 14, 0);
							if (this.doubleHit && this.popFrame > 5) {
								UiDraw.drawImageText(graphics, this.damageImages[2], "" + this.secondDamage[k],
										this.enemyX[k] - 20 - (this.popFrame - 5) * 2, this.enemyY[k] - 75 - (this.popFrame - 5) * 2, 14, 0);
							}
						}
					}
				} else {
					// The bands above 1000 (style and hit animation) need a value that Fighter.attack
					// never encodes: it returns the plain damage, which is shown / 10 at any size.
					for (int l = 0; l < this.heroes.length; ++l) {
						if ((this.attackAll || (!this.attackAll && l == this.targetIndex)) && !this.heroes[l].dead) {
							if (this.damageNumbers[l] > 0) {
								UiDraw.drawImageText(graphics, this.damageImages[0], "" + this.damageNumbers[l] / 10,
										this.heroX[l] - this.popFrame * 2 - 20, this.heroY[l] - 75 - this.popFrame * 2, 14, 0);
							} else if (this.damageNumbers[l] > 1000 && this.damageNumbers[l] <= 2000) {
								UiDraw.drawImageText(graphics, this.damageImages[3], "" + (this.damageNumbers[l] - 1000),
										this.heroX[l] - this.popFrame * 2 - 20, this.heroY[l] - 75 - this.bounceOffset * 2, 14, 0);
							} else if (this.damageNumbers[l] > 2000 && this.damageNumbers[l] <= 3000) {
								this.heroes[l].showSprite.setPosition(this.heroX[l] - 25, this.heroY[l] - 75);
								this.heroes[l].showSprite.draw(graphics);
								UiDraw.drawImageText(graphics, this.damageImages[0], "" + (this.damageNumbers[l] - 2000),
										this.heroX[l] - this.popFrame * 2 - 20, this.heroY[l] - 75 - this.popFrame * 2, 14, 0);
							} else if (this.damageNumbers[l] > 3000) {
								this.heroes[l].showSprite.setPosition(this.heroX[l] - 20, this.heroY[l] - 75);
								this.heroes[l].showSprite.draw(graphics);
								UiDraw.drawImageText(graphics, this.damageImages[3], "" + (this.damageNumbers[l] - 3000),
										this.heroX[l] - this.popFrame * 2 - 20, this.heroY[l] - 75 - this.popFrame * 2, 14, 0);
							} else {
								graphics.drawImage(this.missImg, this.heroX[l] - this.popFrame * 2 - 20, this.heroY[l] - 75 - this.popFrame * 2, 20);
							}
						}
					}
				}
			} else {
				this.popFrame = 0;
				this.shakeX = 0;
				this.bounceOffset = 0;
				for (int i = 0; i < this.damageNumbers.length; ++i) {
					this.damageNumbers[i] = 0;
				}
				this.showingResults = false;
			}
		}
	}

	/**
	 * Lists the five goods of the current page with price and owned count, the money at the top
	 * and the selected good's description. In buy mode a quantity panel is drawn over it.
	 */
	public void drawShop(final Graphics graphics) {
		final int left = (GameScreen.screenWidth - 140) / 2;
		final int top = (GameScreen.screenHeight - 198) / 2;
		this.subMenuSprite.setPosition(left, top);
		this.subMenuSprite.draw(graphics);
		UiDraw.drawImageText(graphics, GameResources.numberImages[0], "" + GameScreen.itemData.money, left + 85, top + 16, 7, 0);
		this.pageCount = GameScreen.itemData.shopGoods.length / 5;
		if (GameScreen.itemData.shopGoods.length % 5 != 0) {
			++this.pageCount;
		}
		for (int i = 0; i < 5; ++i) {
			UiDraw.drawText(GameScreen.itemData.shopGoods[i + this.shopPage * 5].name, left + 8, top + 62 + i * 14, 48, 14, 12,
					(this.shopCursor == i + this.shopPage * 5) ? -1505537 : -1505743, 0, graphics);
			// The shown price is divided by 4 for shopType 2 and doubled for shopType 4, so a
			// price of 100 shows 25 or 200.
			UiDraw.drawImageText(graphics, GameResources.numberImages[0], "" + GameScreen.itemData.shopGoods[i + 5 * this.shopPage].price
							/ ((GameScreen.itemData.shopType == 2) ? 4 : 1) * ((GameScreen.itemData.shopType == 4) ? 2 : 1),
					left + 68, top + 62 + i * 14, 7, 0);
			UiDraw.drawImageText(graphics, GameResources.numberImages[0], "" + GameScreen.itemData.getGoodsCount(GameScreen.itemData.shopGoods[i + this.shopPage * 5].id),
					left + 118, top + 62 + i * 14, 7, 0);
			if (this.shopCursor == i + 5 * this.shopPage) {
				UiDraw.drawText(GameScreen.itemData.shopGoods[this.shopCursor].description, left + 15, top + 150, 120, 40, 12, -1505537, 0, graphics);
			}
		}
		if (this.buyMode) {
			UiDraw.drawPanel(left + 10, top + 48, 120, 68, graphics, GameResources.outShowImages);
			UiDraw.drawText("购买" + GameScreen.itemData.shopGoods[this.shopCursor].name, left + 15, top + 55, 120, 40, 12, -1505537, 0, graphics);
			UiDraw.drawText("数量：", left + 15, top + 70, 120, 40, 12, -1505537, 0, graphics);
			UiDraw.drawImageText(graphics, GameResources.numberImages[0], "" + this.buyQuantity, left + 55, top + 70, 7, 0);
			UiDraw.drawText("购买", left + 14, top + 100, 120, 40, 12, -1505537, 0, graphics);
			UiDraw.drawText("取消", left + 104, top + 100, 120, 40, 12, -1505537, 0, graphics);
		}
	}

	/**
	 * Drives a player-side action one step per frame through commandPhase. 0 waits for the hero's
	 * animation, which the shared turn skips. 1 sets the targets reacting and applies the effect
	 * at the hit frame. 2 waits for a target to finish reacting. 3 waits for the effect, settles a
	 * capture, and once the numbers and capture box are gone ends the action and passes the turn.
	 */
	public void updateCommand() {
		if (this.skillEffect.getFrame() >= this.skillEffect.getFrameCount() - 1) {
			this.effectPlaying = false;
		}
		switch (this.commandPhase) {
			case 0: {
				if (this.turnSide == 1) {
					if (this.heroes[this.heroIndex].sprite.getFrame() >= this.heroes[this.heroIndex].sprite.getFrameCount() - 1) {
						this.heroes[this.heroIndex].setCommand((byte) 3);
						this.commandPhase = 1;
						this.effectPlaying = true;
					}
					break;
				}
				this.effectPlaying = true;
				this.commandPhase = 1;
				break;
			}
			case 1: {
				if (this.turnSide == 0) {}
				// Enemies hit by an attack get command 2.
				if (!this.targetsAllies) {
					if (this.attackAll) {
						for (int i = 0; i < this.enemies.length; ++i) {
							this.enemies[i].setCommand((byte) 2);
						}
					} else {
						this.enemies[this.targetIndex].setCommand((byte) 2);
					}
				}
				// A capture skips the hit frame, so no effect or numbers are applied.
				if (this.capturing) {
					this.commandPhase = 2;
					break;
				}
				// The hit frame for a hero skill is skillFrameCounts[type - 1], so type 7 lands on
				// frame 20. For an item it is skillFrameCounts[itemSkillAnims[id - 21] - 2], so
				// item id 23 uses anim 21 and frame 2. Ids past the table's end use its last entry,
				// as in handleItemListKey.
				if (this.skillEffect.getFrame() == ((this.turnSide == 1)
						? this.skillFrameCounts[this.heroes[this.heroIndex].skills[this.skillIndex].type - 1]
						: this.skillFrameCounts[this.itemSkillAnims[Math.min(this.bagItems[this.cursorCol + this.cursorRow * 6].id - 21, this.itemSkillAnims.length - 1)] - 2])) {
					this.commandPhase = 2;
					this.applySkillEffect();
					this.showingResults = true;
				}
				break;
			}
			case 2: {
				int finished = 0;
				// The first hit target whose reaction has reached its last frame returns to
				// command 0 and moves the phase on.
				if (!this.targetsAllies) {
					for (int j = 0; j < this.enemies.length; ++j) {
						if (this.enemies[this.attackAll ? j : this.targetIndex].sprite.getFrame() >= this.enemies[this.attackAll ? j : this.targetIndex].sprite.getFrameCount() - 1 && !this.enemies[this.attackAll ? j : this.targetIndex].dead) {
							this.enemies[this.attackAll ? j : this.targetIndex].setCommand((byte) 0);
							if (++finished >= 1) {
								this.commandPhase = 3;
							}
						}
					}
					break;
				}
				this.commandPhase = 3;
				break;
			}
			case 3: {
				if (this.skillEffect.getFrame() >= this.skillEffect.getFrameCount() - 1) {
					this.effectPlaying = false;
					this.attackAll = false;
					// The capture roll happens once, since showCaptureResult clears capturing on
					// the next frame.
					if (this.capturing) {
						this.captureTimer = 1;
						if (this.tryCapture(this.captureItems[this.listCursor].id)) {
							this.captureSuccess = true;
							System.out.println("捕捉成功");
						} else {
							this.captureSuccess = false;
							System.out.println("捕捉失败");
						}
					}
					if (!this.showingResults && this.captureTimer == 0) {
						if (!this.targetsAllies && this.turnSide == 1) {
							this.heroX[this.heroIndex] += 20;
						}
						// If the enemies are defeated, the battle ends with a win before any next
						// hero acts.
						if (this.isSideDefeated(1)) {
							this.commandPhase = 0;
							this.endBattle(1);
							break;
						}
						if (this.heroIndex > this.heroes.length - 1) {
							this.fightState = BATTLE_ROOT;
							this.turnSide = 3;
							this.menuState = 9;
							for (int k = 0; k < this.enemies.length; ++k) {
								this.enemies[k].acted = false;
							}
							this.commandPhase = 0;
							this.enemyPhase = true;
							this.heroIndex = 0;
							this.attackType = 0;
							break;
						}
						if (this.turnSide == 1) {
							// The guard against pets.count stops the walk at the party size.
							// Dead heroes are stepped over until a living one takes the turn. If
							// none is left, the enemies take over.
							if (this.heroIndex < GameScreen.pets.count) {
								++this.heroIndex;
							}
							while (this.heroIndex < this.heroes.length) {
								if (this.heroes[this.heroIndex].dead) {
									if (this.heroIndex < GameScreen.pets.count) {
										++this.heroIndex;
									}
									continue;
								}
								this.fightState = BATTLE_ROOT;
								this.turnSide = 1;
								this.menuState = 9;
								this.commandPhase = 0;
								this.attackType = 0;
								break;
							}
							if (this.heroIndex > this.heroes.length - 1) {
								this.fightState = BATTLE_ROOT;
								this.turnSide = 3;
								this.attackType = 0;
								this.menuState = 9;
								for (int l = 0; l < this.enemies.length; ++l) {
									this.enemies[l].acted = false;
								}
								this.commandPhase = 0;
								this.enemyPhase = true;
								this.heroIndex = 0;
								this.enemyIndex = 0;
							}
							break;
						}
						// On the shared turn the end of an item action closes the menu (menuState
						// 5), which then starts the hero round.
						if (this.turnSide == 0) {
							this.menuState = 5;
							this.mainMenuSprite.setAnimationId(6);
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Places the effect sprite over the target: a single target at its slot, and an all-target
	 * effect at slot 1 when that side has two or more members. side 0 is a player-side action and
	 * side 1 an enemy's.
	 */
	public void drawActionEffect(final Graphics graphics, final int heroSlot, final int enemySlot, final int side) {
		if (this.skillEffect != null) {
			if (side == 0) {
				if (!this.targetsAllies) {
					if (this.attackAll) {
						this.skillEffect.setPosition(this.enemyX[(this.enemies.length >= 2) ? 1 : enemySlot], this.enemyY[(this.enemies.length >= 2) ? 1 : enemySlot] - 55);
					} else {
						this.skillEffect.setPosition(this.enemyX[enemySlot], this.enemyY[enemySlot] - 55);
					}
				} else {
					this.skillEffect.setPosition(this.heroX[this.attackAll ? ((GameScreen.pets.count >= 2) ? 1 : enemySlot) : enemySlot], this.heroY[this.attackAll ? ((GameScreen.pets.count >= 2) ? 1 : enemySlot) : enemySlot] - 52);
				}
			} else if (!this.targetsAllies) {
				this.skillEffect.setPosition(this.heroX[this.attackAll ? ((GameScreen.pets.count >= 2) ? 1 : heroSlot) : heroSlot], this.heroY[this.attackAll ? ((GameScreen.pets.count >= 2) ? 1 : heroSlot) : heroSlot] - 52);
			} else {
				this.skillEffect.setPosition(this.attackAll ? this.enemyX[1] : this.enemyX[enemySlot], this.attackAll ? (this.enemyY[1] - 55) : (this.enemyY[enemySlot] - 55));
			}
			this.skillEffect.draw(graphics);
		}
	}

	/**
	 * Loads the effect and the hit spark for a skill and stores its type in skillId. Hero types
	 * are used as they are. Enemy types 23 and 17 play as 19, 30 as 27, and 12 and 16 as 3, so an
	 * enemy's type 30 skill is applied as a single-target heal (27) by applySkillEffect.
	 */
	private void loadSkillAnim(final int owner, final int skill, final int source) {
		byte type;
		if (source == 0) {
			type = GameScreen.pets.members[owner].skills[skill].type;
		} else {
			type = this.enemies[owner].skills[skill].type;
			if (type == 23 || type == 17) {
				type = 19;
			} else if (type == 30) {
				type = 27;
			} else if (type == 12 || type == 16) {
				type = 3;
			}
		}
		this.skillEffect = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/skill" + type + ".anu"), 0, 0);
		this.hitEffectSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/effect.anu"), 0, 0);
		this.skillId = type;
	}

	/**
	 * Plays the special animation, shaking every third frame after frame 5. At its end every
	 * enemy's hp is set to 0, and the battle is won once the finished dead sprites, counted each
	 * frame, add up to 10. Three finished sprites add 3 a frame, so the fourth frame ends it.
	 */
	private void drawSpecialSkill(final Graphics graphics) {
		if (this.specialAnim.getFrame() >= this.specialAnim.getFrameCount() - 1) {
			for (int i = 0; i < this.enemies.length; ++i) {
				this.enemies[i].hp = 0;
			}
			if (this.isSideDefeated(1)) {
				for (int j = 0; j < this.enemies.length; ++j) {
					if (this.deadSprites[j].isFinished()) {
						++this.deadCount;
					}
				}
				if (this.deadCount >= 10) {
					this.deadCount = 0;
					this.endBattle(1);
				}
			}
		} else {
			this.specialAnim.setPosition(0, GameScreen.screenHeight);
			this.specialAnim.draw(graphics);
			if (this.specialAnim.getFrame() > 5 && this.specialAnim.getFrame() % 3 == 0) {
				this.shakeStep = -this.shakeStep;
				this.shakeX += this.shakeStep;
			}
		}
	}

	/**
	 * Picks a random living enemy for an action on allies or a random living hero otherwise. It rerolls until
	 * one is alive, so the side needs at least one living member.
	 */
	private int pickRandomTarget() {
		if (this.targetsAllies) {
			int target;
			do {
				target = Utils.randomRange(0, this.enemies.length - 1);
			} while (this.enemies[target].dead);
			return target;
		}
		int target;
		do {
			target = Utils.randomRange(0, this.heroes.length - 1);
		} while (this.heroes[target].dead);
		return target;
	}

	/**
	 * Finds the next living actor on the current side, starting from its index. A nonzero pending
	 * value not yet handled sends the actor to BATTLE_STATUS; otherwise it gets its normal turn.
	 * The actor is marked acted either way. When the index runs past the side, the heroes hand
	 * over to the enemies, and the enemies hand back to the shared menu.
	 */
	private void advanceTurn() {
		if (this.turnSide == 1) {
			while (this.heroIndex < this.heroes.length) {
				if (!this.heroes[this.heroIndex].dead) {
					if (!this.heroes[this.heroIndex].acted && this.heroes[this.heroIndex].getPendingAction() != 0) {
						this.turnSide = 1;
						this.fightState = BATTLE_STATUS;
					} else {
						this.fightState = BATTLE_ROOT;
						this.turnSide = 1;
						this.menuState = 0;
						this.commandPhase = 0;
						this.attackType = 0;
						this.showingResults = false;
					}
					this.heroes[this.heroIndex].acted = true;
					break;
				}
				++this.heroIndex;
			}
		} else if (this.turnSide == 3) {
			while (this.enemyIndex < this.enemies.length) {
				if (!this.enemies[this.enemyIndex].dead) {
					if (!this.enemies[this.enemyIndex].acted && this.enemies[this.enemyIndex].getPendingAction() != 0) {
						this.turnSide = 3;
						this.fightState = BATTLE_STATUS;
					} else {
						this.fightState = BATTLE_ROOT;
						this.turnSide = 3;
						this.menuState = 9;
						this.attackType = 0;
						this.attackAll = false;
						this.showingResults = false;
					}
					this.enemies[this.enemyIndex].acted = true;
					break;
				}
				++this.enemyIndex;
			}
		}
		// The hero bound is the smaller of pets.count and heroes.length, minus one, so three
		// heroes stop after index 2.
		if (this.enemyIndex > this.enemies.length - 1 || this.heroIndex > ((GameScreen.pets.count > this.heroes.length) ? (this.heroes.length - 1) : (GameScreen.pets.count - 1))) {
			if (this.turnSide == 1) {
				this.fightState = BATTLE_ROOT;
				this.turnSide = 3;
				this.attackType = 0;
				this.menuState = 9;
				this.commandPhase = 0;
				this.enemyPhase = true;
				this.heroIndex = 0;
				this.showingResults = false;
			} else if (this.turnSide == 3) {
				this.fightState = BATTLE_ROOT;
				this.turnSide = 0;
				this.menuState = 1;
				for (int i = 0; i < this.enemies.length; ++i) {
					this.enemies[i].acted = false;
				}
				this.mainMenuSprite.setAnimationId(0);
				this.enemyPhase = false;
				this.attackAll = false;
				this.showingResults = false;
				this.attackType = 0;
				this.enemyIndex = 0;
				this.damageNumbers[0] = 0;
				this.damageNumbers[1] = 0;
				this.damageNumbers[2] = 0;
			}
		}
	}
}
