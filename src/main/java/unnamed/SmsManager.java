/*
 * Sells a fixed list of purchases, each paid for by sending one SMS, and keeps their state in the
 * record store "sms". startSending records which entry is active and starts a LoaderThread with
 * that entry's message and address. onSendComplete then counts the send, marks one-time entries as
 * bought and saves. The static helpers give other classes in the package access to the private
 * send routine, the thread flag and the status byte. Each Item2 field holds purchase state:
 * isQuest marks one-time entries, isUsable means bought, category is the send count and level is
 * the number of sends needed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsManager {
	
	/**
	 * Set through setStatus and read through getStatus; startSending resets it to 0 before each
	 * send.
	 */
	private byte status;
	
	private int choiceCount;
	
	public boolean isEntryActive(int quest_index){
		return this.entries[quest_index].isQuest;
	}
	
	public boolean isEntryDone(int quest_index){
		return this.entries[quest_index].isUsable;
	}
	
	public byte getStatus(){
		return status;
	}

	private byte currentIndex;
	/**
	 * Starts true and is only ever set to false, so once a send has failed its probe, every later
	 * send goes out for real.
	 */
	private boolean simulated;
	private byte pendingIndex;
		
	private boolean threadFlag;
	private boolean randomFlag;
	private Thread senderThread;
	private Item2[] entries;
	private RecordStore recordStore;
	
	/**
	 * The purchases: 0..5 the bonus store's rows, 6 the script gate, 7 the battle revive, 8 the
	 * 绝杀 purchase. Each takes one SMS to a placeholder number; 0, 1, 3 and 6 are one-time. The
	 * bought flags and send counts come back from record 1 of the store "sms", as save() writes it.
	 */
	public SmsManager(){
		String[] titles={GameResources.BonusOptionTexts[0],GameResources.BonusOptionTexts[1],GameResources.BonusOptionTexts[2],GameResources.BonusOptionTexts[3],GameResources.BonusOptionTexts[4],GameResources.BonusOptionTexts[5],"开启剧情","复活",GameResources.BattleMenuItems[6]};
		entries=new Item2[titles.length];
		for(byte b=0;b<entries.length;b++){
			entries[b]=new Item2();
			entries[b].name=titles[b];
			entries[b].description="10000000";
			entries[b].note="SMS"+b;
			// One completed send is enough to reach this count.
			entries[b].level=1;
			entries[b].isQuest=b==0||b==1||b==3||b==6;
		}
		simulated=true;
		try{
			recordStore=RecordStore.openRecordStore("sms",true);
			if(recordStore.getNumRecords()>0){
				// The layout is one byte for pendingIndex, then a boolean and a byte for each
				// entry, 19 bytes for nine entries; it must match save().
				DataInputStream dis=new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
				pendingIndex=dis.readByte();
				for(byte b=0;b<entries.length;b++){
					entries[b].isUsable=dis.readBoolean();
					entries[b].category=dis.readByte();
				}
			}
		}
		catch(Exception ex){
			System.out.println("SMS init error!");
		}
	}
	
	static boolean getThreadFlag(SmsManager mgr){
		return mgr.threadFlag;
	}
	
	private byte sendSms(String dest_addr, String msg){
		MessageConnection connector = null;
		TextMessage sender = null;
		try{
			String addr=new StringBuffer("sms://").append(dest_addr).toString();
			connector=(MessageConnection)Connector.open(addr);
			sender=(TextMessage)connector.newMessage("text");
			sender.setAddress(addr);
			sender.setPayloadText(msg);
			// sending null fails on a working connection and clears the simulated flag
			connector.send(null);
		}
		catch(Exception ex){
			simulated=false;
		}
		// The result is -1 on failure, 1 after a real send and 2 when simulated stayed true. If
		// open failed, connector is null, so this send throws and -1 is returned.
		if(!simulated){
			try{
				connector.send(sender);
			}
			catch(Exception ex){
				return -1;
			}
			if(connector!=null){
				try{
					connector.close();
					return 1;
				}
				catch(Exception ex){
					return -1;
				}	
			}
			return 1;
		}
		return 2;
	}
	
	static byte send(SmsManager mgr, String dest_addr, String msg){
		return mgr.sendSms(dest_addr, msg);
	}
	
	public void startSending(int msgIndex)	{
		if(msgIndex>=this.entries.length||this.entries[msgIndex]==null)
			return;
		// onSendComplete updates whichever entry this names, so a second start before completion
		// would move the count to the new entry.
		currentIndex=(byte)msgIndex;
		status=0;
		if(randomFlag){
			// pick one of the comma separated address/message pairs at random
			String[] eles = Utils.splitByString(this.entries[msgIndex].description, ",");
			String[] msgs = Utils.splitByString(this.entries[msgIndex].note, ",");
			if(eles!=null&&msgs!=null){
				int index=Utils.randomRange(0, choiceCount-1);
				senderThread=new LoaderThread(this,msgs[index],eles[index]);
			}			
			eles=null;
			msgs=null;		
		}
		else
			senderThread=new LoaderThread(this,this.entries[currentIndex].note,this.entries[this.currentIndex].description);
		senderThread.start();		
	}
		
	static void setStatus(SmsManager mgr, byte status){
		mgr.status=status;
	}
	
	public void onSendComplete()	{
		
		this.entries[currentIndex].category++;
		// For one-time entry 0, one send raises category from 0 to 1, which reaches level 1, so it
		// is marked bought. Repeatable entries only have their count raised.
		if(this.entries[currentIndex].category>=this.entries[currentIndex].level&&this.entries[currentIndex].isQuest){
			this.entries[currentIndex].isUsable=true;
			if(currentIndex==pendingIndex)
				pendingIndex=-1;
		}
		save();		
		senderThread=null;
		System.gc();	
	}
	
	public int getSentCount(int msgIndex){
		return this.entries[msgIndex].category;
	}
	
	public String getTitle(int msgIndex){
		return this.entries[msgIndex].name;
	}
	
	public String getMessage(int msgIndex){
		return this.entries[msgIndex].note;
	}
	
	public boolean checkAndReset(int msg_index){
		// Uses up a repeatable purchase: a count of 1 or more is set back to 0 and saved, so each
		// send pays for one use.
		if(this.entries[msg_index].category>=this.entries[msg_index].level){
			this.entries[msg_index].category=0;
			save();
			return true;
		}
		return false;
	}
	
	private void save(){
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		DataOutputStream dao=null;
		if(arr==null)
			return;
		try{
			
			if((dao = new DataOutputStream(arr))!=null){
				dao.writeByte(pendingIndex);
				for(byte b=0;b<this.entries.length;b++){
					dao.writeBoolean(this.entries[b].isUsable);
					dao.writeByte(this.entries[b].category);
				}
			}
			byte[] tmp=arr.toByteArray();
			// In an empty store, the first added record gets id 1, which is the id the constructor
			// and setRecord use.
			if(this.recordStore.getNumRecords()<1)
				this.recordStore.addRecord(tmp,0,tmp.length);
			else
				this.recordStore.setRecord(1,tmp,0,tmp.length);			
			dao.close();
			dao=null;
			arr.close();
			arr=null;
			tmp=null;
			}
		catch(Exception ex){
			System.out.println("SMS.save() error!");
		}				
	}
}
