package unnamed;

import javax.microedition.lcdui.Image;

public class Goods extends Item {
	public int attackValue;
	public int defenseValue;
	public int stackCount;
	public byte targetMode;

	public Goods(byte itemId)	{
		
		DataLoader.loadGoodsInfo(itemId, this);
		try{
			// Kinds below 7 have their own icon, 34 uses g0 and the rest use g9. A failed load
			// leaves icon as it was.
			if (this.kind<7){
				this.icon = Image.createImage("/goods/g" + this.kind + ".png");
			}
			else {
				if (this.kind==34){
					this.icon = Image.createImage("/goods/g0.png");
				}
				else {
					this.icon = Image.createImage("/goods/g9.png");
				}
		
			}
		}catch(Exception e){
		
		}
	}


	/**
	 * Fighters get ten times the item value while results hold the raw value, so attackValue 5
	 * heals 50 and reports 5.
	 */
	public int[] applyTo(Fighter[] fighters, int index)	{
		int[] results = new int[6];
		System.out.println(this.name+ "  ====Good----------------------good ===== "+ this.kind+ 
				"==number==" +this.stackCount );
		// With a single target, kind 4 revives even a living fighter before healing.
		if (this.targetMode == 0){
			switch (this.kind){
			case 0:
				fighters[index].heal(this.attackValue*10);
				results[0] = this.attackValue;
				break;
			case 1:
				fighters[index].restoreMp(this.defenseValue*10);
				results[0] = this.defenseValue;
				break;
			case 2:
				fighters[index].heal(this.attackValue*10);
				fighters[index].restoreMp(this.defenseValue*10);
				results[0] = this.attackValue;
				results[1] = this.defenseValue;
				break;
			case 4:
				fighters[index].revive();
				fighters[index].heal(this.attackValue*10);
				results[0] = this.attackValue;
				break;
			default:
				break;
			}
		}else{
			// applies to every member of the party, at most three
			int count = 0;
			// Results are packed in the order fighters are affected, not by index. Three fighters
			// with a kind 2 item fill all six slots.
			for (int i = 0; i < 3; i++){
				if ((i>=fighters.length))
					continue;

				if (!fighters[i].dead){
					switch (this.kind){
						case 0:
							fighters[i].heal(this.attackValue*10);
							results[count++] = this.attackValue;
							break;
						case 1:
							fighters[i].restoreMp(this.defenseValue*10);
							results[count++] = this.defenseValue;
							break;
						case 2:
							fighters[i].heal(this.attackValue*10);
							fighters[i].restoreMp(this.defenseValue*10);
							results[count++] = this.attackValue;
							results[count++] = this.defenseValue;
							break;
						default:
							break;
					}
				} else{
					// Dead fighters are only touched by kind 4 items.
					if (this.kind==4){
						fighters[i].revive();
						fighters[i].heal(this.attackValue*10);
						results[count++] = this.attackValue;
					}
				}
			}
		}
		return results;
	}
}
