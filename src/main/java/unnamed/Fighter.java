package unnamed;

/**
 * 角色类
 */
public class Fighter {

    public byte id;// 种类ID (data.bin id)
    public String name;// 名字
    public int level;// 等级
    public byte maxLevel;// 进化等级 (data.bin b4)
    public byte camp;// 阵营 1..3 (data.bin b5)
    public byte promotionStage;// 段位
    public boolean dead;// 是否阵亡
    public boolean acted;// 本回合是否已行动
    public byte status;// 状态索引
    public byte statusRounds;// 状态回合数
    public final byte STATUS_NORMAL = 0;// 正常状态
    public final byte STATUS_CONFUSED = 2;// 混乱状态
    public final byte STATUS_SLEEP = 4;// 睡眠状态
    public final byte STATUS_SILENCE = 5;// 沉默状态
    public final byte STATUS_DEATH = 6;// 死亡状态
    public final byte STATUS_POISON = 1;// 中毒状态
    public final byte STATUS_DAZE = 3;// 目眩状态
    public final byte ROW_NONE = 0;// 未定义
    public final byte ROW_FRONT = 1;// 前排
    public final byte ROW_MIDDLE = 2;// 中排
    public final byte ROW_BACK = 3;// 后排
    public byte commandIndex;// 命令索引
    public int intellect;// 智力 (AttributeNames[13])
    public int luck;// 幸运
    public byte armorType;// 当前装备盔甲类型
    public byte canPromote;// 可否进化 1 (data.bin b3)
    public byte weaponType;// 武器类型
    public byte[] skillIds;// 技能ID
    public Skill[] skills;// 技能
    public int bonusDamage;// 奖励攻击伤害
    public GoodsItem[] equipped;// 装备 0 武器 1 防具
    public int skillCount;// 已学技能数
    public byte constitution;// 体质 (AttributeNames[12])
    public byte magicPower;// 法术强度
    public int offsetX;// 战斗X偏移 (data.bin s32)
    public byte power;// 力量 (AttributeNames[10])
    public byte dexterity;// 敏捷 (AttributeNames[11])
    public byte aptitude;// 资质 8..12
    public int expGained;// 经验
    public int expNeeded;// 升级经验
    public int hp;// 生命值
    public int maxHp;// 最大生命
    public int mp;// 魔法值
    public int maxMp;// 最大魔值
    public int attack;// 物理攻击力
    public int defense;// 物理防御力
    public int magicAttack;// 魔法攻击力
    public int magicDefense;// 魔法防御力
    public int critRate;// 暴击率
    public int dodgeRate;// 闪避率
    public int equipAttack;// 物理攻击加成
    public int equipDefense;// 物理防御加成
    public int equipMagicAttack;// 魔法攻击加成
    public int equipMagicDefense;// 魔法防御加成
    public int powerBonus, dexterityBonus, constitutionBonus, intellectBonus;// 属性卡加成
    public int critBonus;// 暴击加成
    public int counterLevel;// 反击级别
    public int counterBonus;// 反击加成
    /**
     * Starts at 20 for every new fighter.
     */
    public int actionBar = 20;// 行动条
    public int mentalState;// 精神状态
    public String description;// 描述
    public AnimatedSprite showSprite;// 负面状态动画
    public AnimatedSprite sprite;// 身体动画
    public byte equipFlag1, equipFlag2, equipFlag3, equipFlag4;// 是否加装备

    /**
     * Replaces any current status and restarts its round count at 0.
     */
    public void applyDebuff(byte debuff) {
        System.out.println("得到一个负面状态 :::: " + debuff);
        status = debuff;
        statusRounds = 0;
        byte a = debuff;
        // Codes 5 and above share the animation file of code 1.
        if (a >= 5) {
            a = 1;
        }
        showSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightImg/debuff" + a + ".anu"), 0, 0);
        showSprite.setFrame(0);
    }

    public void clearDebuff() {// 清除负面状态
        status = STATUS_NORMAL;
        statusRounds = 0;
        showSprite = null;
    }

    /**
     * One tick per round. A status clears on its Nth tick: sleep 2, poison, daze and silence 3,
     * confusion 4. Death clears at once. A dead fighter always loses its status.
     */
    public void updateStatus() {// 更新状态
        if (dead) {
            clearDebuff();
        } else {
            int i = 0;
            switch (status) {
                case STATUS_NORMAL:// 正常
                    break;
                case STATUS_POISON://中毒状态
                    // Integer 8% of current hp, e.g. hp 250 loses 20. Below 13 hp nothing is lost.
                    i = hp * 8 / 100;
                    hp -= i;
                    statusRounds++;
                    if (statusRounds > 2) {
                        clearDebuff();
                    }
                    break;
                case STATUS_CONFUSED: // 混乱状态
                    statusRounds++;
                    if (statusRounds > 3) {
                        clearDebuff();
                    }
                    break;
                case STATUS_DAZE: // 目眩状态
                    i = hp * 8 / 100;
                    hp -= i;
                    statusRounds++;
                    if (statusRounds > 2) {
                        clearDebuff();
                    }
                    break;
                case STATUS_SLEEP: // 睡眠状态
                    statusRounds++;
                    if (statusRounds > 1) {
                        clearDebuff();
                    }
                    break;
                case STATUS_SILENCE: // 沉默状态
                    statusRounds++;
                    if (statusRounds > 2) {
                        clearDebuff();
                    }
                    break;
                case STATUS_DEATH://死亡状态
                    clearDebuff();
                    break;
            }
        }
    }

    /**
     * Returns 2 when dead, 0 for normal or silence, and 1 for confusion, sleep, death or any
     * unknown code. It also clears the status of a dead fighter.
     */
    public int getPendingAction() {
        int k;
        if (dead) { //死亡状态
            clearDebuff(); //清除负面状态
            return 2;
        } else {
            switch (status) {
                case STATUS_NORMAL: // 正常状态
                    k = 0;
                    break;
                case STATUS_POISON: // 中毒状态
                    // Always -1 or lower, e.g. hp 250 gives -(20 / 10 + 1) = -3.
                    k = -(hp * 8 / 100 / 10 + 1);
                    break;
                case STATUS_CONFUSED: // 混乱状态
                    k = 1;
                    break;
                case STATUS_DAZE: // 目眩状态
                    k = -(hp * 8 / 100 / 10 + 1);
                    break;
                case STATUS_SLEEP: // 睡眠状态
                    k = 1;
                    break;
                case STATUS_SILENCE:// 沉默状态
                    k = 0;
                    break;
                case STATUS_DEATH://死亡状态
                    k = 1;
                    break;
                default:
                    k = 1;
                    break;
            }
        }
        return k;
    }

    /**
     * attackType 1 is physical and anything else is magic. Target hp drops by the damage times the
     * camp factor (getTypeAdvantage), and that damage is returned. Returns 0 on a dodge, with no
     * hp change.
     */
    public int attack(Fighter targetFighter, int attackType, int skillid) {
        int dd = 0, 物理伤害 = 0, 魔法伤害 = 0, stDamage = 0, subValue = 0;
        //物理攻击
        if (attackType == 1) {
            // 防御防减伤比例
            int 防减伤比例 = 100 - 390 * (targetFighter.defense + targetFighter.equipDefense) / (555 * level + 1785);
            if (防减伤比例 >= 100) {
                防减伤比例 = 100;
            } else if (防减伤比例 <= 20) {
                防减伤比例 = 20;
            }
            // 躲闪
            if (Utils.randomRange(1, 100) <= targetFighter.dodgeRate / 10 || (status == STATUS_SILENCE && Utils.randomRange(1, 100) <= 40)) {
                return 0;
            } //普通伤害
            else {
                物理伤害 = (attack + equipAttack) * 防减伤比例 / 100;
                物理伤害 += Utils.randomRange(0, 物理伤害 / 10);
            }
            // Only skills with effectKind 2 or more can crit. The chance comes from the target's
            // critRate / 10 percent.
            if (skills[skillid].effectKind >= 2) {
                if (Utils.randomRange(1, 100) <= targetFighter.critRate / 10) {
                    物理伤害 *= 2;
                    dd = 1;
                }
            }
            // 根据对方状态修正伤害
            if (targetFighter.status == STATUS_DEATH) {
                物理伤害 += 物理伤害 * 20 / 100;
            } else if (targetFighter.status == STATUS_SLEEP) {
                // A sleeping target takes half damage, but never less than 10.
                物理伤害 = 物理伤害 / 2 > 10 ? 物理伤害 / 2 : 10;
            }

            // Only equipment slots 0 and 1 are read, so equipped needs at least two entries.
            // Attributes with type above 4 can inflict a random status.
            for (int i = 0; i < 2; i++) {
                if (equipped[i] != null) {
                    for (int e = 0; e < equipped[i].cardCount; e++) {
                        if (equipped[i].attrTypes[e] > 4) {
                            if (Utils.randomRange(1, 100) <= equipped[i].attrValues[e]) {
                                targetFighter.applyDebuff((byte) Utils.randomRange(1, 4));
                                dd = 1;
                            }
                        }
                    }
                }
            }
        } else {//魔法攻击
            // 防御防减伤比例
            int 防减伤比例 = (100 - 390 * (targetFighter.magicDefense + targetFighter.equipMagicDefense) / (555 * level + 1785));
            if (防减伤比例 >= 100) {
                防减伤比例 = 100;
            } else if (防减伤比例 <= 20) {
                防减伤比例 = 20;
            }
            // 躲闪
            if (status == STATUS_SILENCE && Utils.randomRange(1, 100) <= 40) {
                return 0;
            } //普通伤害
            System.out.println("magicID=========::" + skillid + "魔法攻击==== " + skills[skillid]);
            // Skills with effectKind below 2 use plain attack without equipAttack.
            if (skills[skillid].effectKind < 2) {
                魔法伤害 = attack * 防减伤比例 / 100;
            } else { //魔法攻击
                魔法伤害 = (magicAttack + equipMagicAttack) * 防减伤比例 / 100;
            }
            // effectValue is a percent, e.g. effectValue 150 turns 80 into 120.
            魔法伤害 = skills[skillid].effectValue * 魔法伤害 / 100;
            if (魔法伤害 > 0) {
                魔法伤害 += Utils.randomRange(1, 魔法伤害 / 10);
            }
            // Damage of 10 or less is replaced by a random 10..50, so a magic hit that lands
            // always deals at least 10.
            if (魔法伤害 <= 10) {
                魔法伤害 = Utils.randomRange(10, 50);
            }
            // 根据对方状态修正伤害
            if (targetFighter.status == STATUS_CONFUSED) {
                魔法伤害 += 魔法伤害 * 20 / 100;
            } else if (targetFighter.status == STATUS_SLEEP) {
                魔法伤害 = 魔法伤害 / 2 > 10 ? 魔法伤害 / 2 : 10;
            }// 魔法技能
            if (skills[skillid].subType > 0) {
                // The skill's status lands only on a target in normal status, with subChance
                // percent chance.
                if (targetFighter.status == STATUS_NORMAL) {
                    System.out.println("魔法技能攻击伤害==========::" + skills[skillid].subChance);
                    if (Utils.randomRange(1, 100) <= skills[skillid].subChance) {
                        targetFighter.applyDebuff(skills[skillid].subType);
                        stDamage = 1;
                    }
                }
            }
            for (int i = 0; i < 2; i++) {
                if (equipped[i] != null) {
                    for (int e = 0; e < equipped[i].cardCount; e++) {
                        if (equipped[i].attrTypes[e] > 4) {
                            if (Utils.randomRange(1, 100) <= equipped[i].attrValues[e]) {
                                targetFighter.applyDebuff((byte) Utils.randomRange(1, 4));
                                dd = 1;
                            }
                        }
                    }
                }
            }
        }
        int t = getTypeAdvantage(targetFighter);
        // Advantage gives x1.2 and disadvantage x0.8, e.g. 100 becomes 120 or 80.
        subValue = t == 1 ? (物理伤害 + 魔法伤害) * 12 / 10 : t == 2 ? (物理伤害 + 魔法伤害) * 8 / 10 : 物理伤害 + 魔法伤害;
        targetFighter.hp -= subValue;
        // A hit that leaves 1..10 hp raises the target to exactly 10, so only a hit reaching 0 can
        // bring hp down to 0. dead is not set here.
        if (targetFighter.hp <= 0) {
            targetFighter.hp = 0;
        } else if (targetFighter.hp <= 10) {
            targetFighter.hp = 10;
        }
        return subValue;
    }

    /**
     * Clears the status before zeroing hp.
     */
    public void die() {
        dead = true;
        clearDebuff();
        hp = 0;
    }

    /**
     * Restores hp only. mp and status are left as they are.
     */
    public void revive() {
        dead = false;
        hp = maxHp;
    }

    /**
     * Returns 1 for advantage, 2 for disadvantage and 3 for neutral, by camp. The
     * cycle is: 1 beats 2, 2 beats 3, 3 beats 1, i.e. 虚克阳, 阳克阴, 阴克虚. Unknown camps are neutral.
     */
    public int getTypeAdvantage(Fighter targetFighter) {
        switch (camp) {    // 阵营
            case 1: // 虚
                switch (targetFighter.camp) {
                    case 2:
                        return 1; // 阳
                    case 3:
                        return 2; // 阴
                    default:
                        return 3; // 无相性
                }
            case 2: // 阳
                switch (targetFighter.camp) {
                    case 1:
                        return 2; // 虚
                    case 3:
                        return 1; // 阴
                    default:
                        return 3; // 无相性
                }
            case 3: // 阴
                switch (targetFighter.camp) {
                    case 1:
                        return 1; // 虚
                    case 2:
                        return 2; // 阳
                    default:
                        return 3; // 无相性
                }
        }
        return 3; // 无相性
    }

    /**
     * Caps at maxHp but has no lower bound, so a negative amount can push hp below 0.
     */
    public void heal(int tempHp) {
        hp += tempHp;
        if (hp > maxHp) {
            hp = maxHp;
        }
    }

    public void restoreMp(int tempMp) {
        mp += tempMp;
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    /**
     * 切换命令动画
     *
     * @param command byte 指令项
     */
    public void setCommand(byte command) {
        commandIndex = command;
        // The animation changes only when the command index is at most the sprite's last animation id.
        if (command <= sprite.getLastAnimationId()) {
            sprite.setAnimationId(command);
        }
    }
}
