package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * 数据加载器 — 从 /data 下的二进制文件读取物品、装备、技能、角色与宝箱数据。
 *
 *   1. loadGoodsInfo / loadArmInfo / loadSkillInfo / loadDataInfo / loadInfoText — 物品/装备/技能/角色数据加载
 *   2. loadBoxInfo — 从宝箱数据文件加载箱子坐标与数值
 */
public class DataLoader {

   // ============================================================
   //  角色信息加载
   // ============================================================

   /**
    * 从 /data/goodsdata.bin 加载物品详细属性到 Goods 对象。
    * 二进制布局：
    *   short count  — 记录数
    *   循环：
    *     byte id        — 物品 ID
    *     UTF name       — 名称
    *     byte kind      — 种类
    *     byte targetMode — 目标模式
    *     int price     — 售价
    *     int attackVal — 攻击加成
    *     int defenseVal— 防御加成
    *     UTF description — 描述
    * 找到目标 id 后停止遍历。
    *
    * @param id    要查找的物品 ID
    * @param goods 输出参数 — 物品详细信息
    */
   public static void loadGoodsInfo(int id, Goods goods){
      try {
         InputStream is = DataLoader.class
                 .getResourceAsStream("/data/goodsdata.bin");
         DataInputStream in = new DataInputStream(is);
         // Every record is read into the output object before its id is compared. If no record
         // matches, goods keeps the last record's values. A negative count skips the loop and
         // leaves goods unchanged.
         int recordCount = in.readShort();
         for(int i=0;i<recordCount;i++){
            // The id is a signed byte, so an id above 127 in the file reads as negative and never
            // matches a positive id.
            goods.id = in.readByte();
            goods.name = in.readUTF();
            goods.kind  = in.readByte();
            goods.targetMode = in.readByte();
            goods.price = in.readInt();
            goods.attackValue = in.readInt();
            goods.defenseValue = in.readInt();
            goods.description = in.readUTF();
            // 匹配到目标 ID 后立即停止
            if(goods.id == id){
               break;
            }
         }
         in.close();
         is.close();
         is = null;
         in = null;
      } catch (Exception ex) {
         System.out.println("read read RoleInfo error!");
         ex.printStackTrace();
      }
   }

   /**
    * 从 /data/armdata.bin 加载装备属性到 GoodsItem 对象。
    * 布局与 loadGoodsInfo 类似但字段不同（加入 attack/defense/magicAttack/magicDefense + count 等级）。
    *
    * @param id  要查找的装备 ID
    * @param item 输出参数 — 装备属性信息
    */
   public static void loadArmInfo(int id, GoodsItem item){
      try {
         InputStream is = DataLoader.class
                 .getResourceAsStream("/data/armdata.bin");
         DataInputStream in = new DataInputStream(is);
         // The same scan-and-overwrite rule applies: with no match, item holds the last record.
         int recordCount = in.readShort();
         for(int i=0;i<recordCount;i++){
            item.id = in.readByte();
            item.name = in.readUTF();
            item.kind = in.readByte();
            item.price     = in.readInt();
            item.attack  = in.readInt();
            item.defense   = in.readInt();
            item.magicAttack  = in.readInt();
            item.magicDefense      = in.readInt();
            item.description = in.readUTF();

            // count (the required level) comes after description in each record. Reading fields out of this order
            // misaligns every later record.
            item.count = in.readInt();
            if(item.id == id){
               break;
            }
         }
         in.close();
         is.close();
         is = null;
         in = null;
      } catch (Exception ex) {
         System.out.println("read read RoleInfo error!");
         ex.printStackTrace();
      }
   }

   /**
    * 从 /data/skilldata.bin 加载技能数据到 Skill 对象。
    * 通过 type + level 双重匹配查找目标技能。
    * 字段：type / title / level / effectKind / maxExp / effectValue / mpCost / subType / subChance
    */
   public static void loadSkillInfo(int type,int level,Skill skill){
      try {
         InputStream is = DataLoader.class
                 .getResourceAsStream("/data/skilldata.bin");
         DataInputStream in = new DataInputStream(is);
         int recordCount = in.readShort();
         for(int i=0;i<recordCount;i++){
            skill.type = in.readByte();
            skill.title = in.readUTF();
            skill.level = in.readByte();
            skill.effectKind   = in.readByte();
            skill.maxExp     = in.readInt();
            skill.effectValue      = in.readInt();
            skill.mpCost   = in.readInt();
            skill.subType   = in.readByte();
            skill.subChance   = in.readByte();

            // 双重匹配：type 必须相等且 level 必须相等
            if(skill.type == type && skill.level == level){
               break;
            }
         }
         in.close();
         is.close();
         is = null;
         in = null;
      } catch (Exception ex) {
         System.out.println("read read RoleInfo error!");
         ex.printStackTrace();
      }
   }

   /**
    * 从 /data/data.bin 加载角色详细属性到 Fighter 对象。
    * skillIds[5] — 每条记录中的 5 个字节值。
    */
   public static void loadDataInfo(Fighter fighter, int id){
      try {
         InputStream is = DataLoader.class
                 .getResourceAsStream("/data/data.bin");
         DataInputStream in = new DataInputStream(is);
         int recordCount = in.readShort();
         for(int i=0;i<recordCount;i++){
            fighter.id = in.readByte();
            fighter.name = in.readUTF();

            fighter.weaponType = in.readByte();
            fighter.armorType     = in.readByte();
            fighter.canPromote  = in.readByte();
            // The s32 is the battle x offset in px; it goes straight into the int.
            fighter.offsetX     = in.readInt();
            fighter.power  = in.readByte();
            fighter.dexterity   = in.readByte();
            fighter.constitution  = in.readByte();
            fighter.intellect  = in.readByte();
            // Each record always carries five skill bytes, read whether or not it matches, so
            // skillIds must have at least five slots.
            for(int j=0; j<5; j++){
                fighter.skillIds[j] = in.readByte();
            }
            fighter.maxLevel  = in.readByte();
            fighter.camp  = in.readByte();
            if(fighter.id == id){
               break;
            }
         }

         in.close();
         is.close();
         is = null;
         in = null;
      } catch (Exception ex) {
         System.out.println("read read RoleInfo error!");
         ex.printStackTrace();
      }
   }

   /**
    * 从 /data/infodata.bin 加载角色名称和描述文本。
    * 每条记录读取 id、name 和 description。
    */
   public static void loadInfoText(Fighter fighter, int id){
      try {
         InputStream is = DataLoader.class
                 .getResourceAsStream("/data/infodata.bin");
         DataInputStream in = new DataInputStream(is);
         int recordCount = in.readShort();
         for(int i=0;i<recordCount;i++){
            System.out.println("st.id===========::"+fighter);
            // This file holds only id, name and description. The other Fighter fields are not
            // touched here.
            fighter.id = in.readByte();
            fighter.name = in.readUTF();
            fighter.description  = in.readUTF();
            if(fighter.id == id){
               break;
            }
         }
         in.close();
         is.close();
         is = null;
         in = null;
      } catch (Exception ex) {
         System.out.println("read read RoleInfo error!");
         ex.printStackTrace();
      }
   }

   // ============================================================
   //  宝箱信息加载
   // ============================================================

   /**
    * 从指定路径加载宝箱数据到 GameMap 对象。
    * 二进制布局：
    *   short count — 宝箱数量
    *   循环：
    *     short x — 箱子 x
    *     short y — 箱子 y
    *     short value — 箱子附带的值
    */
   public static void loadBoxInfo(GameMap out,String path){
      try {
         InputStream is = DataLoader.class
                 .getResourceAsStream(path);
         DataInputStream in = new DataInputStream(is);
         // If reading the count fails, the old box arrays are left intact, because they are
         // cleared only after this read succeeds. A negative count throws when the arrays are
         // allocated and leaves all three fields null.
         int len = in.readShort(); // 箱子个数
         out.boxPositions = null; // 释放旧的箱子数据
         out.boxFloors = null;
         out.boxOpened = null;
         // The arrays are sized before the entries are read, so a failure partway leaves zeros in
         // the unread entries.
         out.boxPositions = new short[len][2];
         out.boxFloors = new short[len];
         // Every box starts unopened after a load.
         out.boxOpened = new boolean[len];
         for(int i=0; i<len; i++){
            out.boxPositions[i][0] = in.readShort();
            out.boxPositions[i][1] = in.readShort();
            out.boxFloors[i] = in.readShort();
         }
         in.close();
         is.close();
         is = null;
         in = null;
      } catch (Exception ex) {
         System.out.println("read BoxInfo error!");
         ex.printStackTrace();
      }
   }
}
