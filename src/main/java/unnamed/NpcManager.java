package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds up to capacity (6) combat NPCs packed in slots 0..count-1, plus up to 60 codex entries
 * that share the same objects as members.
 */
public class NpcManager {
	
    public FightNpc2 []members;
    public int capacity;
    public int count;
    public FightNpc2[] codex = new FightNpc2[60];
    public int codexCount;
    public int expCount = 1;// 经验倍数，多倍经验购买后为 2
    public boolean enabled;
    
    public NpcManager(){
		capacity = 6;
		count = 0;
		members = new FightNpc2[capacity];
	}
    
	 /**
	  * Refills every NPC's hp and mp to its max.
	  */
	 public void healAll(){
		for(int i=0;i<count;i++){
			members[i].hp = members[i].maxHp;
			members[i].mp = members[i].maxMp;
		}
	}
	 
	 /**
	  * Integer division rounds down, so an mp cost of 7 becomes 3 and 1 becomes 0.
	  */
	 public void halveCost(){
	    	for(int i=0;i<count;i++){
	    		for(int j=0;j<members[i].skillCount;j++){							
	    			members[i].skills[j].mpCost=members[i].skills[j].mpCost/2;
	    		}
	    	}		
	    }
	 
	 /**
	  * Returns 2 when full and 1 when added; the new NPC always goes at index count.
	  */
	 public int add(int level, int id){
			if(count >= capacity) return 2;
			members[count] = new FightNpc2(level, id);
			count ++;
			return 1;
		}
		/**
		 * Later entries move down one slot so the first count slots stay filled; when index+1
		 * reaches capacity the last slot is cleared instead.
		 */
		public boolean remove(int index){
			if(count <= 0) return false;
			members[index] = null;
			for(int j = index; j < count; j ++){
				if(j+1 < capacity){
					members[j] = members[j+1];
				}
				else members[j] = null;
			}
			count --;
			System.out.println("丢弃一个战斗精灵:::::"+count);
			return true;
		}
		public void swap(int i,int j){
			FightNpc2 tmp = null;
			 tmp = members[i];
			members[i] = members[j];
			members[j] = tmp;
		}
		/**
		 * Stores the first carried NPC with this id, only if no codex entry has that id yet
		 * and fewer than 33 are recorded.
		 */
		public boolean addToCodex(byte num){
			if(!inCodex(num)){
				for(int i=0; i<members.length; i++){
					if(members[i] != null && members[i].id==num && codexCount < 33) {
						codex[codexCount] = members[i];
						System.out.println("增加一个图鉴=================:::"+members[i]+"===="+codex[codexCount]+"===="+codexCount);
						DataLoader.loadInfoText(codex[codexCount],num);
						codexCount ++;
						return true;
					}
				}
			}
			return false;
		}
		public boolean inCodex(int id){
			boolean found=false;
			for(int j=0; j<codex.length; j++){
				if(codex[j] != null && codex[j].id == id){
					found=true;
					break;
				}
			}
			return found;
		}
		public void save(DataOutputStream os) throws IOException
		{
			try {
				os.writeByte(count);
				for(int i=0;i<count;i++){
					 // Attack goes in the high byte and defense in the low byte, so attack 3 and
					 // defense 5 write 0x0305.
					 os.writeShort((short)((members[i].power<<8)|members[i].dexterity));
					 os.writeShort((short)((members[i].intellect<<8)|members[i].constitution));
				     os.writeByte(members[i].level);
					 os.writeByte(members[i].id);
					 os.writeByte(members[i].aptitude);
					 os.writeShort(members[i].expGained);
					 
					os.writeShort(members[i].hp);
					os.writeShort(members[i].mp);
					System.out.println("NPC属性：：：save ：："+members[i].mp);
					 			
				     os.writeByte(members[i].skillCount);
					  for(int j=0;j<members[i].skillCount;j++){
						  os.writeByte(members[i].skills[j].type);
						  os.writeByte(members[i].skills[j].level);
						  os.writeShort(members[i].skills[j].exp);				
					  }
					  // One boolean per equipment slot, followed by the item fields only when
					  // present; load reads them back in this exact order.
					  for(int j=0;j<members[i].equipped.length;j++){
						 if(members[i].equipped[j]==null){
							 os.writeBoolean(false);
						 }else{
							 os.writeBoolean(true);
							 os.writeByte(members[i].equipped[j].id);
							 os.writeByte(members[i].equipped[j].cardCount);
							 os.writeShort(members[i].equipped[j].attack);
							 os.writeShort(members[i].equipped[j].defense);
							 os.writeShort(members[i].equipped[j].magicAttack);
							 os.writeShort(members[i].equipped[j].magicDefense);
							 for(int k=0;k<members[i].equipped[j].cardCount;k++){
								 int card=((short)members[i].equipped[j].attrTypes[k] << 8) | members[i].equipped[j].attrValues[k];//当前NPC装备第j个的第k个属性卡内容
								 os.writeShort((short)card);
							 }
						 }
					}
					  System.out.println("NPC属性：：：save-------save ：："+members[i].mp);
					}
				// Writes codex.length/6 bytes, one bit per species id 1..60 (bit set when the codex
				// holds it), one byte at the end of each group of six; load reads the same number back.
				byte []flags=new byte[this.codex.length];
				byte []packed=new byte[this.codex.length/6];
					for(int i=0;i<this.codex.length;i++){
						flags[i%6]=(byte)(inCodex(i+1)?1:0);
							if(i%6==5){
								packed[i/6]=(byte)(flags[0]<<5
								|flags[1]<<4
								|flags[2]<<3
								|flags[3]<<2
								|flags[4]<<1
								|flags[5]);
								os.writeByte(packed[i/6]);
					}
					}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			
		}
		/**
		 * Must read fields in exactly the order save writes them. Assumes count is 0 on entry,
		 * because members[i] is taken to be the NPC just added.
		 */
		public void load(DataInputStream is) throws IOException
		{
			try {
				byte saved=is.readByte();
				short stats;
				byte power,dexterity,constitution,intellect;
				for(int i=0;i<saved;i++){
					stats=is.readShort();
					// The mask and byte cast keep only the wanted 8 bits, whatever sign the short
					// carries.
					power=(byte)(stats >> 8 & 0xFF);
					dexterity=(byte)(stats & 0xFF);
					stats=is.readShort();
					intellect=(byte)(stats >> 8 & 0xFF);
					constitution=(byte)(stats & 0xFF);
					// Java evaluates arguments left to right, so the first byte read (written from
					// level) becomes the first argument.
					this.add(is.readByte(), is.readByte());				
					members[i].aptitude=is.readByte();
					// setLevel refills hp/mp, so the saved values (and exp) are set after it and the
					// equipment below.
					int exp=is.readShort();
					
					int hp=is.readShort();
					int mp=is.readShort();
					members[i].power=power;
					members[i].dexterity=dexterity;
					members[i].intellect=intellect;
					members[i].constitution=constitution;
					members[i].setLevel(members[i].level,0);
					System.out.println("NPC属性：：load：：："+members[i].mp);
					members[i].skillCount=is.readByte();
					for(int j=0;j<members[i].skillCount;j++){
						members[i].skills[j]=new Skill(members[i],is.readByte(),is.readByte());
						members[i].skills[j].exp=is.readShort();
					}
					
					for(int j=0;j<members[i].equipped.length;j++){
						if(is.readBoolean()){
							byte itemId=is.readByte();
							byte cards=is.readByte();
							// Each item is appended to GameScreen.itemData, its fields are set on the
							// last entry (count-1), and that index is then equipped.
							GameScreen.itemData.addReward(itemId,cards );
							GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount- 1].attack=is.readShort();
							GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount- 1].defense=is.readShort();
							GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount- 1].magicAttack=is.readShort();
							GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount- 1].magicDefense=is.readShort();
							for(int k=0;k<GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount-1].cardCount;k++){									
									short card=is.readShort();
									GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount-1].attrTypes[k]=(byte)(card>> 8& 0xff);
									GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount-1].attrValues[k]=(byte)(card& 0xff);
								}
									// Runs only after all slot bytes are filled in.
									GameScreen.itemData.equipments[GameScreen.itemData.equipmentCount- 1].updateName();
							members[i].changeEquipment(GameScreen.itemData.equipmentCount-1);
						}
					}
					members[i].expGained=exp;members[i].hp=hp;members[i].mp=mp;
				System.out.println("NPC属性：：load---------load：：："+members[i].mp);
				}
				byte []flags=new byte[this.codex.length];
				byte []packed=new byte[this.codex.length/6];
						for(int i=0;i<packed.length;i++){
							packed[i]=is.readByte();
							
							flags[i*6+0]=(byte)(packed[i] >> 5 & 1);
							flags[i*6+1]=(byte)(packed[i] >> 4 & 1);
							flags[i*6+2]=(byte)(packed[i] >> 3 & 1);
							flags[i*6+3]=(byte)(packed[i] >> 2 & 1);
							flags[i*6+4]=(byte)(packed[i] >> 1 & 1);
							flags[i*6+5]=(byte)(packed[i] & 1);	
						}
						// Each flagged slot i re-adds codex species i+1: a carried NPC with that id,
						// else (a released or sealed species) a new level 1 one.
						for(int i=0;i<this.codex.length;i++){
							if(flags[i]>0 && !this.addToCodex((byte)(i+1))){
								codex[codexCount]=new FightNpc2(1,i+1);
								DataLoader.loadInfoText(codex[codexCount++],i+1);
							}
						}
			} catch (IOException e) {
				// Reading stops at the failure; NPCs already added stay in place and the caller is told.
				System.out.println("sprite load error!");
				e.printStackTrace();
				throw e;
			}
			
		}
}
