package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 游戏技能类
 *
 */
public class Skill {
	/** 技能类型 */
    public byte type;
    /** 技能名称 */
    public String title;
    /** 技能描述 */
    public String description;
    /** 技能等级 */
    public byte level;
    /** 技能效果种类 */
    public byte effectKind;
    /** 技能效果数值 */
    public int effectValue;
    /** 技能图标 */
    public Image icon;
    /** 技能经验 */
    public int exp;
    /** 最大经验值 */
    public int maxExp;
    /** 附加类型，同时决定图标 */
    public byte subType;
    /** 附加类型的数值 */
    public byte subChance;
    /** 技能消耗的魔法值 (x10) */
    public int mpCost;

    public Skill(Fighter owner, int type, int level) {
        // Fields must be filled before buildDescription, which reads effectKind, effectValue, level and
        // subType.
        DataLoader.loadSkillInfo(type, level, this);
        this.exp = 0;
        this.buildDescription();
        if (this.icon == null) {
        	// The fallback icon is chosen by subType, e.g. subType 3 gives "/otherImg/skill3.png".
        	this.icon = ResourceLoader.loadImage(new StringBuffer().append("/otherImg/skill").append(this.subType).append(".png").toString());
        }
       
        if (owner instanceof Fighter) {}
    }

    public void addExp(Fighter player) {
        // The gain uses integer division, e.g. constitution 45 gives 10 + 4 = 14.
        this.exp += 10 + player.constitution / 10;
        if (this.exp >= this.maxExp) {
            // Level 5 is the cap. At the cap, exp stays pinned at maxExp instead of resetting.
            if(this.level < 5) {
            	DataLoader.loadSkillInfo(this.type, this.level+1, this);
            	this.exp = 0;
            	// 重新生成说明文本
            	this.buildDescription();
            } else {
                this.exp = this.maxExp;
            }
        }
    }

    public void buildDescription(){
        // effectKind 8 and 9 use fixed texts. Otherwise effectKind % 2, below 4, 4 to 5, and 6 and up
        // pick the text rows. subType 0 adds no suffix; any other value indexes row 3 at subType -
        // 1.
        if (this.effectKind == 8) {
            this.description = GameResources.SkillDescriptionTexts[4][2];
        } else if (this.effectKind == 9) {
            this.description = (new StringBuffer().append(GameResources.SkillDescriptionTexts[0][0]).append("，").append(GameResources.SkillDescriptionTexts[4][0])
            		.append(BitmapFont.toFullWidth(this.effectValue)).append(GameResources.SkillDescriptionTexts[4][1])).toString();
        } else {
            this.description = (new StringBuffer().append("等级").append(BitmapFont.toFullWidth(this.level)).append("，")
            		.append(GameResources.SkillDescriptionTexts[0][this.effectKind % 2]).append("，").append(this.effectKind < 4
            		      ? (new StringBuffer().append(BitmapFont.toFullWidth(this.effectValue)).append(GameResources.SkillDescriptionTexts[5][0])
				          .append(GameResources.SkillDescriptionTexts[5][2]).append(GameResources.SkillDescriptionTexts[1][this.effectKind < 2 ? 0 : 1])).toString()
				          : (new StringBuffer().append(BitmapFont.toFullWidth(this.effectValue)).append(GameResources.SkillDescriptionTexts[5][1])).toString())
				          .append("").append(GameResources.SkillDescriptionTexts[2][this.effectKind < 4 ? 0 : this.effectKind > 3
				          && this.effectKind < 6 ? 1 : 2]).append(this.subType == 0 ? ""
				          : (new StringBuffer().append("，").append(BitmapFont.toFullWidth(this.subChance)).append(GameResources.SkillDescriptionTexts[5][0])
				          .append(GameResources.SkillDescriptionTexts[3][this.subType - 1])).toString())).toString();
		}
    }
}
