package unnamed;

public class FightNpc2 extends Fighter{

	/**
	 * Attribute fields and the skill and equipment arrays are set up before the data for id is
	 * loaded. Stats are then rolled and the fighter is raised to level lv.
	 */
	public FightNpc2(int lv,int id){
		level=1;
		aptitude=10;
		skillIds=new byte[5];
		skills=new Skill[5];
		equipped=new GoodsItem[2];
		DataLoader.loadDataInfo(this, id);
		// Each of these pairs of ids shares one animation file. Every other id loads its own.
		if(id==4||id==5)
			this.sprite=new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightNpc/4.anu"),1,1);
		else if(id==9||id==10)
			this.sprite=new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightNpc/9.anu"),1,1);	
		else if(id==20||id==21)
			this.sprite=new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightNpc/20.anu"),1,1);
		else if(id==22||id==29)
			this.sprite=new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightNpc/22.anu"),1,1);
		else if(id==31||id==32)
			this.sprite=new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightNpc/31.anu"),1,1);
		else
			this.sprite=new AnimatedSprite(GameScreen.spriteLoader.loadSprite("/fightNpc/"+id+".anu"),1,1);
		this.sprite.setAnimationId(3);
		this.expNeeded=(385*this.level*this.level+812*this.level+420)/176;		
		this.skills[0]=new Skill(this,this.skillIds[0],1);
		this.skillCount=1;	
		// Stats are rolled at level 1, before setLevel raises the fighter to lv, so every level
		// step uses the rolled values.
		this.randomizeStats();
		this.setLevel(lv, 0);		
	}

	// As above, then the aptitude (8..12) replaces the default 10.
	public FightNpc2(int lv,int id,byte aptitude){
		this(lv,id);
		this.aptitude=aptitude;
	}
	
	public void randomizeStats(){
		power+=Utils.randomRange(0, 3);
		dexterity+=Utils.randomRange(0, 3);
		constitution+=Utils.randomRange(0, 3);
		intellect+=Utils.randomRange(0, 3);	
		this.setLevel(this.level,0);
	}
	
	/**
	 * Rebuilds every derived stat from level 1 using the current attributes and bonuses. Type 0
	 * also refills hp and mp, type 1 keeps them. Gained experience is kept.
	 */
	public void setLevel(int lv,int type){
		this.level=1;
		maxHp=10*(1490+30*(constitution+constitutionBonus))/19;
		maxMp=10*(115+(intellect+intellectBonus))/4;
		attack=10*(310+10*(power+powerBonus))/15;
		defense=10*(565+20*(constitution+constitutionBonus))/39;
		magicAttack=10*(310+10*(intellect+intellectBonus))/15;
		magicDefense=10*(760+20*(intellect+intellectBonus))/39;
		// Integer division gives 15 at level 1 and 57 at level 2.
		this.expNeeded=(350*lv+35*lv*(lv-1)-200)/10;
		// This goes negative when dexterity plus bonus is below 54, and dodgeRate does when it is
		// below 50.
		critRate=((dexterity+dexterityBonus)*(dexterity+dexterityBonus)-2860)*10/204;
		dodgeRate=2*(dexterity+dexterityBonus-50);
		
		if(type==0){
			this.hp=maxHp;
			this.mp=maxMp;
		}
				
		// level is reset to 1 above, then raised one step at a time; each step takes from
		// expGained, so it is put back after.
		int exp=this.expGained;
		for(int i=1;i<lv;i++)
			advanceLevel(type);
		this.expGained=exp;
	}
	
	public String advanceLevel(int type){
		// Level is capped at 50, with no growth past it.
		if(this.level>=50)
			return null;
		this.level++;
		// Experience beyond the old requirement carries over. Otherwise it is dropped.
		if(this.expGained>this.expNeeded){
			this.expGained-=this.expNeeded;
		}else
			this.expGained=0;
		this.expNeeded=(350*this.level+35*this.level*(this.level-1)-200)/10;
		this.maxHp+=10*(115+5*(constitution+constitutionBonus))/8;
		this.maxMp+=10*(19+(intellect+intellectBonus))/10;
		this.attack+=10*(24+2*(power+powerBonus))/13;
		this.defense+=10*(73+7*(constitution+constitutionBonus))/40;
		this.magicAttack+=10*(24+2*(intellect+intellectBonus))/13;
		this.magicDefense+=10*(4+2*(intellect+intellectBonus))/5;
		this.critRate+=((dexterity+dexterityBonus)*(dexterity+dexterityBonus)-2500)/1500;
		this.dodgeRate+=((dexterity+dexterityBonus)*(dexterity+dexterityBonus)+40000)/5000;
		if(type==0){
			this.hp=maxHp;
			this.mp=maxMp;
		}
		
		// a new skill is learned every 5 levels below 25
		String info=null;
		// Levels 5, 10, 15 and 20 use skillIds 1 to 4. A skill already held stops the search, so
		// rebuilding through setLevel never adds it twice.
		if(this.level%5==0&&this.level<25){
			for(int i=0;i<this.skills.length;i++){
				if(this.skills[i]==null){
					this.skills[i]=new Skill(this,this.skillIds[this.level/5],1);
					this.skillCount++;
					info=this.skills[i].title;
					break;
				}else if(this.skills[i].type==this.skillIds[this.level/5]){
					break;
				}
			}
		}
		
		if(info!=null)
			return info;
		return null;
	}
	
	public boolean changeEquipment(int index){
		// Items with equipSlot 2 go to slot 1 and all others to slot 0.
		int pos=0;
		if(GameScreen.itemData.equipments[index].equipSlot==2)
			pos=1;
		if(equipped[pos]==null){
			equipped[pos]=GameScreen.itemData.equipments[index];
			doEquip(this.equipped[pos],0);
			GameScreen.itemData.removeEquipmentAt(index);
		}else{
			// The old item's bonuses come off and it returns to the pool before the chosen item is
			// read by index. Index must still name that item after add.
			doEquip(this.equipped[pos],1);
			GameScreen.itemData.addEquipment(this.equipped[pos]);
			equipped[pos]=GameScreen.itemData.equipments[index];
			doEquip(this.equipped[pos],0);
			GameScreen.itemData.removeEquipmentAt(index);
		}		
		return true;
	}
	
	public boolean removeEquipment(int index){
		if(equipped[index]==null)
			return false;
		GameScreen.itemData.addEquipment(equipped[index]);
		doEquip(equipped[index],1);
		equipped[index]=null;
		return true;
	}
	
	// type 0 applies the item's bonuses, any other type takes them off
	public void doEquip(GoodsItem item,int type){
		// Removal must pass the same item that was applied, or the totals drift.
		equipAttack+=(type==0?1:-1)*item.attack;
		equipDefense+=(type==0?1:-1)*item.defense;
		equipMagicAttack+=(type==0?1:-1)*item.magicAttack;
		equipMagicDefense+=(type==0?1:-1)*item.magicDefense;		
		if(item.cardCount>0){
			for(int i=0;i<item.cardCount;i++){
				switch (item.attrTypes[i]) {
				case 1:
					this.powerBonus+=(type==0?1:-1)*item.attrValues[i];
					break;
				case 2:
					this.dexterityBonus+=(type==0?1:-1)*item.attrValues[i];
					break;
				case 3:
					this.intellectBonus+=(type==0?1:-1)*item.attrValues[i];
					break;
				case 4:
					this.constitutionBonus+=(type==0?1:-1)*item.attrValues[i];
					break;
				}
				
			}
			// Attribute bonuses feed the derived stats, so those are rebuilt. Type 1 leaves
			// current hp and mp untouched.
			this.setLevel(this.level,1);
		}
	}
	
	public void resetSkills(){
		for(int i=0;i<this.skills.length;i++)
			this.skills[i]=null;
		// Only the first skill remains, matching skillCount 1.
		this.skills[0]=new Skill(this,this.skillIds[0],1);
		this.skillCount=1;	
	}
}
