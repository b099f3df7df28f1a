package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds up to capacity (6) combat NPCs packed in slots 0..count-1, plus up to 60 sprite entries
 * that share the same objects as npcs.
 */
public class NpcManager {
	
    public FightNpc2 []npcs;
    public int capacity;
    public int count;
    public FightNpc2[] sprites = new FightNpc2[60];
    public int spriteCount;
    public byte mode;
    public boolean enabled;
    
    public NpcManager(){
		capacity = 6;
		count = 0;
		npcs = new FightNpc2[capacity];
	}
    
	 /**
	  * Refills every NPC's currentHp and currentMp to its max.
	  */
	 public void syncPositions(){
		for(int i=0;i<count;i++){
			npcs[i].currentHp = npcs[i].maxHp;
			npcs[i].currentMp = npcs[i].maxMp;
		}
	}
	 
	 /**
	  * Integer division rounds down, so a cooldown of 7 becomes 3 and 1 becomes 0.
	  */
	 public void halveDamage(){
	    	for(int i=0;i<count;i++){
	    		for(int j=0;j<npcs[i].effectCount;j++){							
	    			npcs[i].effects2[j].cooldown=npcs[i].effects2[j].cooldown/2;
	    		}
	    	}		
	    }
	 
	 /**
	  * Returns 2 when full and 1 when added; the new NPC always goes at index count.
	  */
	 public int add(int npcId, int effectId){
			if(count >= capacity) return 2;
			npcs[count] = new FightNpc2(npcId, effectId);
			count ++;
			return 1;
		}
		/**
		 * Later entries move down one slot so the first count slots stay filled; when index+1
		 * reaches capacity the last slot is cleared instead.
		 */
		public boolean remove(int index){
			if(count <= 0) return false;
			npcs[index] = null;
			for(int j = index; j < count; j ++){
				if(j+1 < capacity){
					npcs[j] = npcs[j+1];
				}
				else npcs[j] = null;
			}
			count --;
			System.out.println("丢弃一个战斗精灵:::::"+count);
			return true;
		}
		public void swap(int i,int j){
			FightNpc2 tmp = null;
			 tmp = npcs[i];
			npcs[i] = npcs[j];
			npcs[j] = tmp;
		}
		/**
		 * Stores the first carried NPC with this npcId, only if no sprite entry has that id yet
		 * and fewer than 33 are recorded.
		 */
		public boolean addSprite(byte num){
			if(!containsSprite(num)){
				for(int i=0; i<npcs.length; i++){
					if(npcs[i] != null && npcs[i].npcId==num && spriteCount < 33) {
						sprites[spriteCount] = npcs[i];
						System.out.println("增加一个图鉴=================:::"+npcs[i]+"===="+sprites[spriteCount]+"===="+spriteCount);
						DataLoader.loadInfoText(sprites[spriteCount],num);
						spriteCount ++;
						return true;
					}
				}
			}
			return false;
		}
		public boolean containsSprite(int id){
			boolean f=false;
			for(int j=0; j<sprites.length; j++){
				if(sprites[j] != null && sprites[j].npcId == id){
					f=true;
					break;
				}
			}
			return f;
		}
		public void save(DataOutputStream os)
		{
			try {
				os.writeByte(count);
				for(int i=0;i<count;i++){
					 // Attack goes in the high byte and defense in the low byte, so attack 3 and
					 // defense 5 write 0x0305.
					 os.writeShort((short)((int)((npcs[i].attackPower<<8)|npcs[i].defensePower)));
					 os.writeShort((short)((int)((npcs[i].agility2<<8)|npcs[i].strength2)));
				     os.writeByte(npcs[i].level);
					 os.writeByte(npcs[i].npcId);
					 os.writeByte(npcs[i].spawnLimit);
					 os.writeShort(npcs[i].expGained);
					 
					os.writeShort(npcs[i].currentHp);
					os.writeShort(npcs[i].currentMp);
					System.out.println("NPC属性：：：save ：："+npcs[i].currentMp);
					 			
				     os.writeByte(npcs[i].effectCount);
					  for(int j=0;j<npcs[i].effectCount;j++){
						  os.writeByte(npcs[i].effects2[j].type);
						  os.writeByte(npcs[i].effects2[j].level);
						  os.writeShort(npcs[i].effects2[j].exp);				
					  }
					  // One boolean per equipment slot, followed by the item fields only when
					  // present; load reads them back in this exact order.
					  for(int j=0;j<npcs[i].equipped.length;j++){
						 if(npcs[i].equipped[j]==null){
							 os.writeBoolean(false);
						 }else{
							 os.writeBoolean(true);
							 os.writeByte(npcs[i].equipped[j].kind);
							 os.writeByte(npcs[i].equipped[j].slotCount);
							 os.writeShort(npcs[i].equipped[j].attackValue);
							 os.writeShort(npcs[i].equipped[j].defenseValue);
							 os.writeShort(npcs[i].equipped[j].accuracyValue);
							 os.writeShort(npcs[i].equipped[j].durability);
							 for(int k=0;k<npcs[i].equipped[j].slotCount;k++){
								 int tt=((short)npcs[i].equipped[j].highBytes[k] << 8) | npcs[i].equipped[j].lowBytes[k];//当前NPC装备第j个的第k个属性卡内容
								 os.writeShort((short)tt);
							 }
						 }
					}
					  System.out.println("NPC属性：：：save-------save ：："+npcs[i].currentMp);
					}
				// Writes sprites.length/6 bytes, one at the end of each group of six slots; load
				// reads the same number back.
				byte []id=new byte[this.sprites.length];
				byte []temp=new byte[this.sprites.length/6];
					for(int i=0;i<this.sprites.length;i++){
						id[i%6]=(byte)(this.sprites[i]==null?0:1);
							if(i%6==(byte)5){
								temp[i/6]=(byte)(id[i/6]<<5
								|id[i/6+1]<<4
								|id[i/6+2]<<3
								|id[i/6+3]<<2
								|id[i/6+4]<<1
								|id[i/6+5]);
								os.writeByte(temp[i/6]);
					}
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		/**
		 * Must read fields in exactly the order save writes them. Assumes count is 0 on entry,
		 * because npcs[i] is taken to be the NPC just added.
		 */
		public void load(DataInputStream is)
		{
			try {
				byte num=is.readByte();
				short ss;
				byte attackValue2,defenseValue2,strength2,agility2;
				for(int i=0;i<num;i++){
					ss=is.readShort();
					// The mask and byte cast keep only the wanted 8 bits, whatever sign the short
					// carries.
					attackValue2=(byte)(ss >> 8 & 0xFF);
					defenseValue2=(byte)(ss & 0xFF);
					ss=is.readShort();
					agility2=(byte)(ss >> 8 & 0xFF);
					strength2=(byte)(ss & 0xFF);
					// Java evaluates arguments left to right, so the first byte read (written from
					// level) becomes the first argument.
					this.add(is.readByte(), is.readByte());				
					npcs[i].spawnLimit=is.readByte();
					npcs[i].expGained=is.readShort();
					
					npcs[i].currentHp=is.readShort();
					npcs[i].currentMp=is.readShort();
					npcs[i].attackPower=attackValue2;
					npcs[i].defensePower=defenseValue2;
					npcs[i].agility2=agility2;
					npcs[i].strength2=strength2;
					npcs[i].setLevel(npcs[i].level,0);
					System.out.println("NPC属性：：load：：："+npcs[i].currentMp);
					npcs[i].effectCount=is.readByte();
					for(int j=0;j<npcs[i].effectCount;j++){
						npcs[i].effects2[j]=new Skill(npcs[i],is.readByte(),is.readByte());
						npcs[i].effects2[j].exp=is.readShort();
					}
					
					for(int j=0;j<npcs[i].equipped.length;j++){
						if(is.readBoolean()){
							byte itemKind=is.readByte();
							byte itemSlots=is.readByte();
							// Each item is appended to Game.NpcPool, its fields are set on the
							// last entry (count-1), and that index is then equipped.
							Game.NpcPool.addItem(itemKind,itemSlots );
							Game.NpcPool.items[Game.NpcPool.count- 1].attackValue=is.readShort();
							Game.NpcPool.items[Game.NpcPool.count- 1].defenseValue=is.readShort();
							Game.NpcPool.items[Game.NpcPool.count- 1].accuracyValue=is.readShort();
							Game.NpcPool.items[Game.NpcPool.count- 1].durability=is.readShort();
							for(int k=0;k<Game.NpcPool.items[Game.NpcPool.count-1].slotCount;k++){									
									short ii=is.readShort();
									Game.NpcPool.items[Game.NpcPool.count-1].highBytes[k]=(byte)(ii>> 8& 0xff);
									Game.NpcPool.items[Game.NpcPool.count-1].lowBytes[k]=(byte)(ii& 0xff);
								}
									// Runs only after all slot bytes are filled in.
									Game.NpcPool.items[Game.NpcPool.count- 1].recalculate();
							npcs[i].equipItem(Game.NpcPool.count-1);
						}
					}
				System.out.println("NPC属性：：load---------load：：："+npcs[i].currentMp);
				}
				byte []id=new byte[this.sprites.length];
				byte []temp=new byte[this.sprites.length/6];
						for(int i=0;i<temp.length;i++){
							temp[i]=is.readByte();
							
							id[i*6+0]=(byte)(temp[i] >> 5 & 0xFF);
							id[i*6+1]=(byte)(temp[i] >> 4 & 0xFF);
							id[i*6+2]=(byte)(temp[i] >> 3 & 0xFF);
							id[i*6+3]=(byte)(temp[i] >> 2 & 0xFF);
							id[i*6+4]=(byte)(temp[i] >> 1 & 0xFF);
							id[i*6+5]=(byte)(temp[i] & 0xFF);	
						}
						// Each flagged slot i re-adds sprite number i+1, which succeeds only if a
						// carried NPC has that npcId.
						for(int i=0;i<this.sprites.length;i++){
							if(id[i]>0){
								this.addSprite((byte)(i+1));
							}
						}
			} catch (IOException e) {
				// Reading stops at the failure; NPCs already added stay in place.
				System.out.println("sprite load error!");
				e.printStackTrace();
			}
			
		}
}
