/*
 * Holds the game's shared UI text tables and the static images and sprites that screens draw, all
 * as static fields any class can read. Each load method takes a flag: true reads its resources
 * into the matching fields, and false drops those references so the memory can be reclaimed. Some
 * release branches dereference what loading created, so a release should follow its load.
 * getMusicPath maps the current field id to a MIDI resource path. splitImageSheet cuts a sheet
 * image into tiles for the menu loader.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class GameResources {
   /**
    * Strings are grouped by screen, and callers pick entries by fixed index, so inserting or
    * reordering an entry shifts the meaning of every later index.
    */
   public static final String[] ConfirmExitTexts = new String[]{"确认退出", "返回主菜单？", ""};
   /**
    * Has the same length as BattleMenuItemsEscape, with an empty entry at index 5 in both, so one
    * cursor index addresses the same slot in either menu.
    */
   public static final String[] BattleMenuItems = new String[]{"攻击", "捕捉", "物品", "商店", "休息", "", "绝杀"};
   public static final String[] BattleMenuItemsEscape = new String[]{"攻击道具", "捕捉", "商店", "休息", "逃跑", "", "绝杀"};
   public static final String[] BonusOptionTexts = new String[]{"多倍经验", "获得飞剑", "获得５００００两", "耗魔半减", "提升资质", "全体升级"};
   /**
    * Entries are display lines rather than whole phrases, and some labels are split across two
    * entries, so changing the text means rewrapping the neighbouring entries too.
    */
   public static final String[] ControlHelpTexts = new String[]{
      "按键：",
      "５键：确",
      "认",
      "左软键：",
      "游戏菜单",
      "右软键：",
      "取消",
      "方向键：",
      "控制移动",
      "０键：飞",
      "剑",
      "１键：",
      "任务提示",
      "",
      "战斗规则",
      "相克规则：",
      "虚克阳，",
      "阳克阴，",
      "阴克虚。",
      ""
   };
   /**
    * Empty strings act as blank spacer lines between sections when the entries are drawn one per
    * line.
    */
   public static final String[] HelpTexts = new String[]{
      "帮助：",
      "",
      "按键：",
      "２，８，４，６键：",
      "上下左右",
      "５键：确认",
      "左软键：游戏菜单",
      "右软键：取消",
      "０键：飞剑",
      "１键：任务提示",
      "方向键控制人物移动",
      "",
      "游戏规则介绍：",
      "１．灵兽分阴、阳、虚三大",
      "阵营，虚克阳、阳克阴、阴",
      "克虚，攻击自己克制的敌人",
      "会造成毁灭性伤害，反之，",
      "攻击克制自己的敌人，伤害",
      "会大幅减少。",
      "２．游戏中，最多能携带６",
      "个灵兽。灵兽满了，只能存",
      "入图鉴或丢弃不想要的灵兽",
      "，才能捕捉新的。",
      "",
      "关于： ",
      "版本：１．０?",
      "中国大陆地区由",
      "示例发行商",
      "独家发行",
      "Ｐｏｗｅｒ　ｂｙ",
      "Ｓａｍｐｌｅ　Ｓｔｕｄｉｏ",
      "",
      "客服电话：",
      "０１０－５５５５０１２３",
      "客服Ｅｍａｉｌ：",
      "ｓｕｐｐｏｒｔ",
      "＠ｇａｍｅ．ｅｘａｍｐｌｅ"
   };
   public static final String[] SaveHintTexts = new String[]{"存档", "", "按确认键或“５”键或左右方向键，开启或关闭游戏音乐。", "回到游戏主菜单，建议退出游戏前先进行存档。"};
   public static final String[] GameTipTexts = new String[]{
      "按０键召唤飞剑，高速行走，不遇敌，还能穿越特殊地形",
      "用金钱能换到劲劲劲封印符，想捉啥，就捉啥",
      "很多特殊宝箱和稀有灵兽都隐藏在孤岛和高地上，御剑才能到达哦",
      "野外的灵兽能力都很强，打败他们，可以获得丰富的回报哦",
      "右键进入秘籍商城，开启各种特殊功能，使通关更轻松",
      "阳克虚，阴克阳，虚克阴，巧用相克关系，才能百战百胜"
   };
   /**
    * Paired by index with QuestDescriptions: title i describes the same quest as description i,
    * and both arrays hold three entries.
    */
   public static final String[] QuestTitles = new String[]{"取回弹弓", "代送家书", "帮忙采购"};
   public static final String[] QuestDescriptions = new String[]{
      "帮助金钱镇南的小女孩，向镇南西北角的小虎子取回弹弓。",
      "把天玄门外中年道士的家书，送到在封仁村外酒馆边当店小二的弟弟手里。",
      "帮助封仁村酒楼的店小二，跟酒楼后面的菜贩采购食材。"
   };
   public static final String[] SoundPromptTexts = new String[]{"是否开启游戏音乐"};
   public static final String[] SendStatusTexts = new String[]{"发送中", "发送成功，请及时保存", "发送失败"};
   public static final String[] InfoLabels = new String[]{"等级", "名称", "消耗", "当前ＭＰ：", "技能介绍：", "？？？"};
   public static final String[] ItemLabels = new String[]{"物品名称：", "数量："};
   public static final String[] BattleResultTexts = new String[]{"战斗失败", "战斗胜利", "得到", "经验", "等级提升", "学会技能", "请在奖励卡片中选择一张", "金钱", "物品", "装备", "购买复活次数已够，可免费复活"};
   public static final String[] noMoneyTexts = new String[]{"对不起，您的金钱不够", "对不起，您的积分不够", "对不起，此站台尚未开通"};
   public static final String[] fullTexts = new String[]{"您的装备栏已满", "您的物品栏已满", "，无法购买", "，无法获取"};
   public static final String[] tradeTexts = new String[]{"购买成功，请及时保存", "卖出成功", "已被成功封印，你获得积分"};
   public static final String[] AptitudeNames = new String[]{"脑残", "愚钝", "平庸", "优秀", "天才"};
   /**
    * Holds five values, the same count as AptitudeNames; colorPalette repeats these five and then
    * four of them again.
    */
   public static final int[] TextColors = new int[]{-10329747, -11185551, -15800281, -34816, -65536};
   public static final int[] PaletteColors = new int[]{-16777216, -16737997, -16776961, -6750055};
   public static final String[] WeaponTypeNames = new String[]{"斧", "刀", "枪戟", "剑", "弓", "珠", "防具", "类", "武器："};
   public static final String[] NoEquipTexts = new String[]{"无武器", "无防具"};
   public static final String[] sideLabels = new String[]{"参战", "休息"};
   public static final String[] StoryStatusTexts = new String[]{"主线", "支线", "已完成", "未完成"};
   public static final String[] petMenu = new String[]{"更换装备", "更换位置", "丢弃灵兽"};
   public static final String[] equipMenu = new String[]{"卸下装备"};
   public static final String[] FlyingSwordErrorTexts = new String[]{"此地不可以使用飞剑", "您还未得到飞剑，请在商城里购买"};
   public static final String[] SectNames = new String[]{"池笔山：好山好水", "庭水镇：小康生活", "鬼王门：邪恶所在", "天玄门：传说中的圣地", "金钱镇：俗气的名字", "封仁村：封什么"};
   public static final String[] SoftKeyTexts = new String[]{"是", "否", "确定", "取消", "免费下载", "退出", "返回游戏"};
   public static final String[] ConfirmTexts = new String[]{"是否丢弃此灵兽", "是否丢弃此物品", "是否丢弃此装备"};
   public static final String[] goodsMenu = new String[]{"使用", "丢弃"};
   public static final String[] armsMenu = new String[]{"装备", "丢弃"};
   public static final String[] CaptureResultTexts = new String[]{"成功捕捉了", "捕捉失败", "能携带的灵兽已到达上限，若要捕捉新的灵兽，则必须到客栈进行封印仪式，封印不要的灵兽或直接丢弃不要的灵兽。", "该灵兽已被他人驯服，不能捕捉", "队伍中已有此灵兽，若要捕捉新的灵兽，则必须到客栈进行封印仪式，封印掉此灵兽或直接丢弃此灵兽。"};
   public static final String[] itemErrorTexts = new String[]{"此物品现在不能丢弃", "你的等级不够，无法装备", "该物品只能在战斗中使用"};
   public static final String[] useTexts = new String[]{"成功使用", "技能", "物品", "对象生命", "对象魔法", "已满，无法使用"};
   public static final String[] skillBookTexts = new String[]{"使用", "可以使", "全体灵兽等级提升１级", "全体灵兽全部技能等级提升１级", "，是否使用？"};
   public static final String[] ShopAndMiscTexts = new String[]{
      "个",
      "队伍没有可以使用此装备的人",
      "获得任务",
      "丢弃失败，必须至少携带１个灵兽",
      "所有灵兽已回复到最佳状态",
      "休息一晚需要金钱",
      "，是否休息？",
      "装备介绍",
      "价格",
      "数量",
      "物品介绍",
      "购买此装备需要金钱",
      "，是否买入？",
      "卖出此装备可获得金钱",
      "，是否卖出？",
      "购买道具共需要金钱",
      "，是否买入？",
      "卖出道具可获得金钱",
      "，是否卖出？",
      "兑换道具共需要积分",
      "已有数量",
      "积分",
      "您获得了",
      "金钱",
      "，您的背包已满，获取失败",
      "队伍中无人员阵亡，无法使用",
      "灵兽",
      "技能数量已满，请选择要替换的技能．",
      "已拥有此技能，无法学习",
      "的车票，需要金钱",
      "是否乘坐？",
      "到达",
      "当前经验倍率为",
      "已购买",
      "的资质变更为",
      "天才",
      "金钱已满",
      "积分已满",
      "等级已满",
      "无灵兽",
      "倍率为",
      "暂停中，右软键返回"
   };
   public static final String[] SealRewardTexts = new String[]{
      "封印灵兽。每个灵兽只可封印１次，封印后可获积分奖励，但该灵兽将永久离队。",
      "积分奖励规则",
      "神",
      "英雄",
      "普通",
      "分",
      "为",
      "级",
      "积",
      "，是否封印？",
      "封印成功，您获得",
      "该灵兽已被封印过了",
      "封印失败，必须至少携带１个灵兽"
   };
   /**
    * Each row is a separate group of text fragments with its own length (2, 2, 3, 6, 3 and 3).
    * Callers index a row first and then a fragment within it.
    */
   public static final String[][] SkillDescriptionTexts = new String[][]{
      {"单体", "群体"},
      {"物理", "魔法"},
      {"伤害", "回复", "强化"},
      {"灼烧", "冰冻", "眩晕", "石化", "失明", "中毒"},
      {"解除死亡状态，并回复", "点生命", "驱散己方单体的负面状态"},
      {"％", "点", "的"}
   };
   public static final String[] ShopTitles = new String[]{"　道　具　店　", "　装　备　店　", "积　分　兑　换"};
   public static final String[] ItemShopMenu = new String[]{"道具店", "买道具", "卖道具", "返回"};
   public static final String[] EquipShopMenu = new String[]{"装备店", "买装备", "卖装备", "返回"};
   public static final String[] InnMenu = new String[]{"客栈", "休息", "封印", "返回"};
   /**
    * Unlike the tables above, this array and the next three are not final, so the array references
    * themselves can be reassigned at run time.
    */
   public static String[] StatLabels = new String[]{"等级", "经验", "攻击", "防御", "魔攻", "魔防", "暴击", "回避", "阵营", "资质", "力量", "敏捷", "体质", "智力"};
   public static String[] EscapeTexts = new String[]{"剧情战斗，不可逃跑", "逃跑失败", "逃跑成功"};
   public static String[] actionTexts = new String[]{"使用", "对", "普通攻击", "所有", "我方", "敌方"};
   public static String[] MainMenuTexts = new String[]{
      "创建一个新的游戏",
      "继续以前的游戏",
      "设置动画和声音开关",
      "查询帮助和关于信息",
      "退出本次游戏",
      "请按任意键开始游戏",
      "请选择你所需的模式",
      "战斗动画",
      "游戏音乐",
      "开",
      "关",
      "退出"
   };
   /**
    * Several adjectives appear more than once, so different indices can yield the same word. A
    * lookup must stay within the array length rather than assume the words are unique.
    */
   public static final String[] EquipAdjectives = new String[]{
      "强壮的", "杀戮的", "平衡的", "强袭的", "反转的", "无奈的", "狰狞的", "血腥的", "怒火的", "毒蛇的", "杀戮的", "灵巧的", "不祥的", "复仇的", "潮汐的", "不智的", "笼罩的", "审判的", "沸腾的", "消逝的",
      "平衡的", "不祥的", "睿智的", "永恒的", "透骨的", "叹息的", "迷雾的", "错乱的", "诡计的", "恶毒的", "强袭的", "复仇的", "永恒的", "稳固的", "飓风的", "无尽的", "顽强的", "野蛮的", "炽炎的", "阴险的",
      "反转的", "潮汐的", "透骨的", "飓风的", "凝霜的", "显著的", "冷酷的", "厄运的", "交织的", "邪恶的", "无奈的", "不智的", "叹息的", "无尽的", "显著的", "石化的", "囚禁的", "不动的", "抵触的", "失衡的",
      "狰狞的", "笼罩的", "迷雾的", "顽强的", "冷酷的", "囚禁的", "黑暗的", "堕落的", "残忍的", "安息的", "血腥的", "审判的", "错乱的", "野蛮的", "厄运的", "不动的", "堕落的", "沉重的", "混乱的", "深渊的",
      "怒火的", "沸腾的", "诡计的", "炽炎的", "交织的", "抵触的", "残忍的", "混乱的", "燃烧的", "死亡的", "毒蛇的", "消逝的", "恶毒的", "阴险的", "邪恶的", "失衡的", "安息的", "深渊的", "死亡的",
      "猛毒的", "逆天的", "毁灭的", "暴君的", "勇士的", "贤者的", "地狱的", "殉难的", "无序的"
   };
   public static Image loadTextImage;
   public static Image loadBarImage;
   public static Image[] menuOpImages;
   public static Image menuChooseLeftImage;
   public static Image menuChooseRightImage;
   public static Image upArrowImage;
   public static Image downArrowImage;
   public static Image leftArrowImage;
   public static Image rightArrowImage;
   /**
    * These fields stay null until their load method runs and return to null after release, so draw
    * code must only use them between the two calls.
    */
   public static AnimatedSprite logoAnim;
   public static AnimatedSprite loadingAnim;
   public static AnimatedSprite menuAnim;
   /**
    * Stored as raw SpriteData rather than being wrapped in an AnimatedSprite with a position,
    * unlike the sprite fields around it.
    */
   public static SpriteData emotionAnim;
   public static AnimatedSprite talkAnim;
   public static Image menuBgImage;
   public static Image fireImage;
   public static Image[] numberImages;
   public static Image[] uiWordImages;
   public static Image[] uiSelectImages;
   public static Image[] updownImages;
   public static Image[] outShowImages;
   public static Image extraImageA;
   public static Image[] talkImages;
   public static Image extraImageB;
   public static Image[] otherImages;
   public static Image deadImage;
   public static Image magicImage;
   public static Image iconImage;
   public static Image icon0Image;
   public static Image icon1Image;
   public static Image showImage;
   public static Image tempImageA;
   public static Image tempImageB;
   public static Image tempImageC;
   public static Image extraImageC;
   public static Image tempImageD;
   public static Image tempImageE;
   public static Image extraImageD;
   public static Image menuBackImage;
   public static AnimatedSprite fogAnim;
   public static AnimatedSprite snowAnim;
   public static AnimatedSprite menuExtraAnim;
   public static AnimatedSprite menuPageAnim;
   public static Image worldIconImage;
   public static Image gpsIconImage;
   public static Image menuLogoImage;
   public static Image extraImageG;
   public static Image quitAppImage;
   public static Image[] extraImages;
   public static int[] indexSequence;
   public static int backdropFrame;
   public static boolean menuPageReady;
   public static int menuCursor;
   public static int tickCounter;
   public static int[] colorPalette;
   public static int selectedIndex;

   /**
    * Calls System.gc() after dropping both references, asking the VM to reclaim the image memory
    * right away.
    */
   public static void loadGpsAndWorldImages(boolean load) {
      if (load) {
         gpsIconImage = ResourceLoader.loadImage("/otherImg/gps.png");
         worldIconImage = ResourceLoader.loadImage("/otherImg/world.png");
      } else {
         worldIconImage = null;
         gpsIconImage = null;
         System.gc();
      }
   }

   public static void loadDeadImage(boolean load) {
      if (load) {
         deadImage = ResourceLoader.loadImage("/fightImg/dead.png");
      } else {
         deadImage = null;
      }
   }

   public static void loadShowImage(boolean load) {
      if (load) {
         showImage = ResourceLoader.loadImage("/fightImg/show.png");
      } else {
         showImage = null;
      }
   }

   /**
    * On load the array is rebuilt and filled from resources numbered from 0, so the four files are
    * otherImg0 to otherImg3.
    */
   public static void loadOtherImages(boolean load) {
      if (load) {
         otherImages = new Image[4];

         for (int index = 0; index < otherImages.length; index++) {
            otherImages[index] = ResourceLoader.loadImage("/otherImg/otherImg" + index + ".png");
         }
      } else {
         otherImages = null;
      }
   }

   /**
    * Loading reads three images, but releasing clears only iconImage, so icon0Image and icon1Image
    * keep their images after a release.
    */
   public static void loadIconImages(boolean load) {
      if (load) {
         iconImage = ResourceLoader.loadImage("/otherImg/icon.png");
         icon0Image = ResourceLoader.loadImage("/otherImg/icon0.png");
         icon1Image = ResourceLoader.loadImage("/otherImg/icon1.png");
      } else {
         iconImage = null;
      }
   }

   /**
    * Creates five slots but fills only slots 0 and 4 from talk1 and talk5, so slots 1 to 3 stay
    * null after loading.
    */
   public static void loadTalkImages(boolean load) {
      if (load) {
         talkImages = new Image[5];
         talkImages[0] = ResourceLoader.loadImage("/ui/talk1.png");
         talkImages[4] = ResourceLoader.loadImage("/ui/talk5.png");
      } else {
         // Writes into the existing array, so talkImages must already have been created by a load
         // call; the array object itself is kept.
         talkImages[0] = null;
         talkImages[1] = null;
         talkImages[2] = null;
         talkImages[3] = null;
         talkImages[4] = null;
      }
   }

   public static void loadOutShowImages(boolean load) {
      if (load) {
         outShowImages = new Image[9];

         for (int index = 0; index < outShowImages.length; index++) {
            // File numbers start at 1 here, so slot 0 holds outShow1 and slot 8 holds outShow9.
            outShowImages[index] = ResourceLoader.loadImage("/otherImg/outShow" + (index + 1) + ".png");
         }
      } else {
         outShowImages = null;
      }
   }

   public static void loadUpdownImages(boolean load) {
      if (load) {
         updownImages = new Image[4];

         for (int index = 0; index < updownImages.length; index++) {
            updownImages[index] = ResourceLoader.loadImage("/otherImg/updown" + (index + 1) + ".png");
         }
      } else {
         updownImages = null;
      }
   }

   public static void loadUiSelectImages(boolean load) {
      if (load) {
         uiSelectImages = new Image[3];

         for (int index = 0; index < uiSelectImages.length; index++) {
            uiSelectImages[index] = ResourceLoader.loadImage("/otherImg/uiSelect" + (index + 1) + ".png");
         }
      } else {
         uiSelectImages = null;
      }
   }

   /**
    * Loads twenty-five images, uiImg1 to uiImg25, with slot i holding file i+1.
    */
   public static void loadUiWordImages(boolean load) {
      if (load) {
         uiWordImages = new Image[25];

         for (int index = 0; index < uiWordImages.length; index++) {
            uiWordImages[index] = ResourceLoader.loadImage("/uiWordImg/uiImg" + (index + 1) + ".png");
         }
      } else {
         uiWordImages = null;
      }
   }

   public static void loadNumberImages(boolean load) {
      if (load) {
         numberImages = new Image[4];

         for (int index = 0; index < numberImages.length; index++) {
            // Unlike the outShow and updown loaders, file numbers start at 0 here: num0 to num3.
            numberImages[index] = ResourceLoader.loadImage("/otherImg/num" + index + ".png");
         }
      } else {
         numberImages = null;
      }
   }

   public static void loadFightImages(boolean load) {
      if (load) {
         fireImage = ResourceLoader.loadImage("/fightImg/fire.png");
         magicImage = ResourceLoader.loadImage("/fightImg/magic.png");
      } else {
         fireImage = null;
         magicImage = null;
      }
   }

   public static void loadQuitAppImage(boolean load) {
      if (load) {
         quitAppImage = ResourceLoader.loadImage("/quitApp.png");
      } else {
         quitAppImage = null;
      }
   }

   public static void loadLogoAnim(boolean load) {
      if (load) {
         // Centres a 240 by 320 region on the screen. A 240x320 screen gives an origin of (0,0),
         // and a 176x208 screen gives (-32,-56), which clips the edges.
         logoAnim = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/logo2.anu"), (GameScreen.screenWidth - 240) / 2, (GameScreen.screenHeight - 320) / 2);
      } else {
         logoAnim = null;
      }
   }

   public static void loadLoadingScreen(boolean load) {
      if (load) {
         loadTextImage = ResourceLoader.loadImage("/otherImg/loadtxt.png");
         loadBarImage = ResourceLoader.loadImage("/otherImg/load2.png");
         // Centres a 112-pixel-wide sprite horizontally and places it 170 pixels above the bottom
         // edge. On a 240x320 screen that is (64,150).
         loadingAnim = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/otherImg/loading.anu"), (GameScreen.screenWidth - 112) / 2, GameScreen.screenHeight - 170);
      } else {
         loadTextImage = null;
         // Calls release() on the sprite before dropping it, so loadingAnim must be non-null here
         // and this branch needs a prior load.
         loadingAnim.release();
         loadingAnim = null;
      }
   }

   public static String getMusicPath(int kind) {
      // Kind 1 picks battle music and kind 2 picks field music, both from the current field id.
      // Any other kind gets the menu tune without reading the field.
      if (kind == 1) {
         // Reads GameScreen.field, so a field must be set before asking for battle or field music.
         switch (GameScreen.field.getId()) {
            case 10:
            case 17:
            case 27:
            case 28:
            case 36:
               return "/music/fight2.mid";
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 48:
            case 49:
            // Each case listed above falls through to default, so those ids share fight3 with
            // every id not named in this switch.
            default:
               return "/music/fight3.mid";
            case 15:
            case 25:
            case 35:
            case 45:
            case 47:
               return "/music/fight4.mid";
            case 50:
               return "/music/fight1.mid";
         }
      } else if (kind == 2) {
         // Ids 17, 27, 28 and 36 get map3, and ids 25, 35, 45 and 47 get map6, before the default
         // rule below is ever reached.
         switch (GameScreen.field.getId()) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
               return "/music/map2.mid";
            case 17:
            case 27:
            case 28:
            case 36:
               return "/music/map3.mid";
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 48:
            case 49:
            default:
               // Ids from 20 to 49 whose last digit is 0 to 4 get map4. For example 23 gives 23 %
               // 10 = 3 and so map4, while 26 gives 6 and falls through.
               if (GameScreen.field.getId() >= 20 && GameScreen.field.getId() < 50 && GameScreen.field.getId() % 10 < 5) {
                  return "/music/map4.mid";
               } else if (GameScreen.field.getId() > 100) {
                  return "/music/map5.mid";
               }

               return "/music/map6.mid";
            case 25:
            case 35:
            case 45:
            case 47:
               return "/music/map6.mid";
            case 50:
               return "/music/map1.mid";
         }
      } else {
         return "/music/menu.mid";
      }
   }

   public static void loadEmotionAnim(boolean load) {
      if (load) {
         emotionAnim = GameScreen.spriteLoader.loadSprite("/npc/emotion.anu");
      } else {
         emotionAnim = null;
      }
   }

   public static void loadTalkAnim(boolean load) {
      if (load) {
         talkAnim = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/ui/talk.anu"), 0, 0);
      } else {
         talkAnim = null;
         System.gc();
      }
   }

   /**
    * Each arrow image loads only while its field is null, so repeated calls reuse the existing
    * arrows, and releasing leaves them in memory.
    */
   public static void loadMenuScreen(boolean load) {
      if (load) {
         if (upArrowImage == null) {
            upArrowImage = ResourceLoader.loadImage("/otherImg/upImg.png");
         }

         if (downArrowImage == null) {
            downArrowImage = ResourceLoader.loadImage("/otherImg/downImg.png");
         }

         if (leftArrowImage == null) {
            leftArrowImage = ResourceLoader.loadImage("/otherImg/left.png");
         }

         if (rightArrowImage == null) {
            rightArrowImage = ResourceLoader.loadImage("/otherImg/right.png");
         }

         // A new menu sprite is built on every load call. It centres a 176 by 320 frame, so a
         // 240x320 screen gives the origin (32,0).
         menuAnim = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/otherImg/menu.anu"), (GameScreen.screenWidth - 176) / 2, (GameScreen.screenHeight - 320) / 2);
      } else {
         menuAnim = null;
         menuBgImage = null;
      }
   }

   public static void loadMenuAssets(boolean load) {
      if (load) {
         menuOpImages = new Image[5];
         menuBackImage = ResourceLoader.loadImage("/menu/back.png");
         menuChooseLeftImage = ResourceLoader.loadImage("/menu/chooseL.png");
         menuChooseRightImage = ResourceLoader.loadImage("/menu/chooseR.png");
         // Cuts op.png into 101 by 27 tiles and asks for tile 7 alone. If the sheet has more than
         // seven tiles the result is a one-element array; otherwise every tile is returned.
         menuOpImages = splitImageSheet(ResourceLoader.loadImage("/menu/op.png"), 101, 27, 7);
         snowAnim = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/menu/snow.anu"), 0, 0);
         fogAnim = new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/menu/fog.anu"), 0, 0);
      } else {
         menuBackImage = null;
         menuChooseLeftImage = null;
         menuChooseRightImage = null;

         // Clears the array entries in place while keeping the array itself, so menuOpImages must
         // be non-null, meaning a load must come first.
         for (int index = 0; index < menuOpImages.length; index++) {
            menuOpImages[index] = null;
         }

         menuExtraAnim = null;
         fogAnim = null;
      }
   }

   // Cuts a sheet into tiles, making pure white pixels transparent.
   // If singleIndex matches a tile index, only that tile is returned.
   public static Image[] splitImageSheet(Image sheet, int tileWidth, int tileHeight, int singleIndex) {
      // offset goes down by one tile width per tile and is never positive, so the sheet is drawn
      // shifted left and up until the wanted tile sits at the tile's origin.
      int offset = 0;
      // Whole tiles only: any leftover columns or rows of pixels narrower than a tile are ignored.
      int columns = sheet.getWidth() / tileWidth;
      int rows = sheet.getHeight() / tileHeight;
      Image[] tiles = new Image[columns * rows];

      // tileIndex advances at the bottom of the body, after the tile is stored, while the update
      // clause only moves the offset.
      for (int tileIndex = 0; tileIndex < columns * rows; offset -= tileWidth) {
         tiles[tileIndex] = Image.createImage(tileWidth, tileHeight);
         // With a 202-wide sheet and 101-wide tiles, tile 1 has offset -101, giving srcX -101 and
         // srcY 0. Tile 2 has offset -202, giving srcX 0.
         int srcX = offset % sheet.getWidth();
         // Integer division truncates toward zero, so tile 2 in that example gets -202 / 202 = -1,
         // which times tileHeight shifts the sheet up one row.
         int srcY = offset / sheet.getWidth() * tileHeight;
         // A negative singleIndex, or one at or past the tile count, never matches here, so the
         // full array is built and returned.
         if (singleIndex >= 0 && singleIndex == tileIndex) {
            tiles = new Image[1];
            tiles[0] = Image.createImage(tileWidth, tileHeight);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the sheet's top-left corner lands at
            // (srcX, srcY) inside the tile.
            tiles[0].getGraphics().drawImage(sheet, srcX, srcY, 20);
            int[] singlePixels = new int[tileWidth * tileHeight];
            tiles[0].getRGB(singlePixels, 0, tileWidth, 0, 0, tileWidth, tileHeight);

            for (int pixel = 0; pixel < singlePixels.length; pixel++) {
               // getRGB returns ARGB ints, so -1 is an opaque white pixel, and 0 makes that pixel
               // fully transparent.
               if (singlePixels[pixel] == -1) {
                  singlePixels[pixel] = 0;
               }
            }

            // Passing true for processAlpha keeps per-pixel alpha, which is what lets the zeroed
            // pixels show through.
            tiles[0] = Image.createRGBImage(singlePixels, tileWidth, tileHeight, true);
            singlePixels = null;
            return tiles;
         }

         tiles[tileIndex].getGraphics().drawImage(sheet, srcX, srcY, 20);
         int[] pixels = new int[tileWidth * tileHeight];
         tiles[tileIndex].getRGB(pixels, 0, tileWidth, 0, 0, tileWidth, tileHeight);

         for (int pixel = 0; pixel < pixels.length; pixel++) {
            if (pixels[pixel] == -1) {
               pixels[pixel] = 0;
            }
         }

         // Replaces the drawn mutable tile with an immutable image that carries the transparency.
         tiles[tileIndex] = Image.createRGBImage(pixels, tileWidth, tileHeight, true);
         tileIndex++;
      }

      // Only clears the local parameter; the caller's reference to the sheet is unaffected.
      sheet = null;
      return tiles;
   }

   /**
    * Clears only the five temp image fields; the extraImage fields and all other loaded images are
    * left as they are.
    */
   public static void releaseTempImages() {
      if (tempImageA != null) {
         tempImageA = null;
      }

      if (tempImageC != null) {
         tempImageC = null;
      }

      if (tempImageB != null) {
         tempImageB = null;
      }

      if (tempImageE != null) {
         tempImageE = null;
      }

      if (tempImageD != null) {
         tempImageD = null;
      }
   }

   static {
      // Starts as the identity order 0 to 6, which matches the seven entries of the battle menu
      // arrays.
      indexSequence = new int[]{0, 1, 2, 3, 4, 5, 6};
      // Its first five values equal TextColors, followed by the last four of them again.
      colorPalette = new int[]{-10329747, -11185551, -15800281, -34816, -65536, -11185551, -15800281, -34816, -65536};
      // Starts at -1, which is outside any array index, so no entry counts as selected until code
      // assigns one.
      selectedIndex = -1;
   }
}
