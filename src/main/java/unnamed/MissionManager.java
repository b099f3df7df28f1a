/*
 * Keeps one main mission in current and up to four others in a fixed array, choosing between them
 * by mission number. save writes the main mission in full but the others only as id and status.
 * load reads fields in save's order and rebuilds each other mission's title and description from
 * the GameResources tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MissionManager {
	
	public ItemInfo current;
	public ItemInfo []others;
	
	public MissionManager(){
		others = new ItemInfo [4];
	}
	
	public void addMission(int missionNum,String missionName, String content){
		if(missionNum >= 2000){
			for(byte i=0; i<others.length; i++){
				// The first empty slot is filled; with all four slots taken, the mission is not
				// stored.
				if(others[i]==null)	{others[i] = new ItemInfo();others[i].id = missionNum;others[i].status = 1;others[i].title = missionName; others[i].description = content;return;}
			}
		}		
		else{
			current = new ItemInfo();
			current.id = missionNum;
			current.status = 1;
			current.title = missionName;
			current.description = content;
		}
	}
	
	public void clear(){
		current = null;
		others = new ItemInfo[4];
	}
	
	public void removeMission(int missionNum){
		if(missionNum >= 200){
			for(byte i=0; i<others.length; i++){
				if(others[i] == null)continue;
				if(others[i].id == missionNum)	{others[i] = null;return;}
			}
		}
		else
			current = null;		
	}
	
	public int getStatus(int missionNum){
		
		if(missionNum < 200){
			
		    if(current == null) return 0;
			
			if(current.id == missionNum) return current.status;
			// A main mission whose id is past the asked number counts as status 2: with current id
			// 105, asking for 103 gives 2, while asking for 107 gives 0.
			if(current.id > missionNum) return 2;
		}
		else{
			
				for(byte i=0; i<others.length; i++){
					if(others[i] == null)continue;
					if(others[i].id == missionNum) {return others[i].status;}
				}			
		}		
		return 0;
	}
	
	public void setStatus(int missionNum, int status){
		if(missionNum < 2000){
			// The id is not compared here, and current must be non-null.
			current.status = status;
		}
		else{
			for(byte i=0; i<others.length; i++){
				if(others[i] == null)continue;
				if(others[i].id == missionNum) {others[i].status = status;return;}
			}
		}
		
	}
	
	public void save(DataOutputStream os) throws IOException{
		try {
			os.writeBoolean(current != null);
			if(current != null){
				os.writeShort(current.id);
				os.writeUTF(current.title);
				os.writeUTF(current.description);
				os.writeByte(current.status);
			}
			// Each of the four slots gets a presence boolean, so load always reads four.
			for(int i=0; i<4; i++){
				os.writeBoolean(others[i] != null);	
				if(others[i] != null){
					
					System.out.println("save otherMission ======= " + others[i].title);
					os.writeShort(others[i].id);
					os.writeByte(others[i].status);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public void load(DataInputStream is) throws IOException{
		int missionNum;
		try {
			if(is.readBoolean()){
				addMission(is.readShort(),is.readUTF(),is.readUTF());
				// addMission sets status 1, so the saved status is applied afterwards.
				setStatus(current.id,is.readByte());
			}
			for(int i=0; i<4; i++){
				if(is.readBoolean()){
					// Tables are indexed by id minus 2001, so stored id 2003 reads entry 2.
					addMission( missionNum = is.readShort(),GameResources.QuestTitles[missionNum - 2001], GameResources.QuestDescriptions[missionNum - 2001]);
					setStatus(missionNum,is.readByte());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

}
