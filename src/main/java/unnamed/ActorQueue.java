package unnamed;

import javax.microedition.lcdui.Graphics;

public class ActorQueue {
	
	private SpriteData source;
	private FrameInfo []slots;
	private SpriteRenderer renderer;
	private FrameInfo current;
	private boolean active;
	private int currentId;
	
	/**
	 * With a null packName the source stays null, and animations created by addAt get that null
	 * source.
	 */
	public ActorQueue(String packName,SpriteCache loader, int capacity, SpriteRenderer renderer){
		this.renderer = renderer;
		slots = new FrameInfo[capacity];
		if(packName != null)
			source = loader.loadSprite(packName);
	}
	
	/**
	 * An animation is attached only to active frames.
	 */
	public FrameInfo addAt(int kind, int pageId, int animId){
		FrameInfo frame = renderer.spawn(kind, pageId, animId);
		if(frame != null && frame.active){
			frame.animation = new AnimatedSprite(source,0,0);
		}
		return frame;
	}
	
	/**
	 * Fills the first empty slot and makes it current; unless hitX is 1, the previous slot's frame
	 * stops rendering. With no free slot, the frame is not stored but still gets its animation set
	 * below.
	 */
	public void push(FrameInfo frame){
		
		for(byte i=0; i<slots.length; i++){
			if(slots[i] != null) continue;
			
			slots[i] = frame;
			slots[i].flipped = true;
			active = true;
			current = slots[i];
			currentId = slots[i].hitY;
			if(slots[i].active)
				slots[i].animation.setPosition(frame.posX, frame.posY);
			
			if(slots[i].hitX != 1 && ((i-1) >= 0 && slots[i-1] != null)){
				slots[i-1].flipped = false;
			}
			break;
		}
		
		if(frame != null && frame.active){
			frame.animation.setAnimationId(frame.hitW);
			frame.animation.setFrame(frame.animation.getFrameCount() - 1);
			if(frame.animation.getFrameCount() < 2)
				frame.visible = true;
		}
	}
	
	/**
	 * Removes the first frame whose hitY matches currentId; when its hitX is 0, the previous slot
	 * becomes current and starts over at hitH 1.
	 */
	public void pop(){
		
		for(byte i=0; i<slots.length; i++){
			
			if(slots[i] == null || slots[i].hitY != currentId) continue;
			
			if(slots[i].hitX == 0){
				active = false;
				
				if((i-1) >= 0 && slots[i-1] != null){
					active = true;
					slots[i-1].flipped = true;
					slots[i-1].hitH = 1;
					current = slots[i-1];
					currentId = slots[i-1].hitY;
					slots[i-1].animation.setAnimationId(slots[i-1].hitW);
				}
			}
			else{
				if((i-1) >= 0){
					current = slots[i-1];
					currentId = slots[i-1].hitY;					
				}
				else
					current = null;
			}
					
			slots[i] = null;					
			break;
		}		
	}
	
	public void close(){
		
		for(byte i=0; i<slots.length; i++){
			slots[i] = null;
		}
		active = false;
		current = null;
	}
	
	public boolean isOpen(){
		return active;
	}
	
	public FrameInfo getTop(){
		return current;
	}
	
	public int getTopId(){
		return currentId;
	}
	
	public void render(Graphics g){
		if(!active) return;
		
		for(int i=0; i<slots.length; i++){
			// Only frames flagged to show with hitX of 0 or 1 are drawn.
			if(slots[i] != null && slots[i].flipped && (slots[i].hitX == 0 || slots[i].hitX == 1)){
				renderOne(slots[i], g);
			}
		}
	}
	
	private void renderOne(FrameInfo frame, Graphics g){
		
		// hitH 0 draws nothing here; 1 releases and repeats until the animation reports a ready
		// frame; 2 adds the overlay.
		if(frame.hitH != 0){
			drawBack(frame, g);
		
			if(frame.active) 
				frame.animation.draw(g);
		}
		
		if(frame.hitH == 1){
			
			renderer.release(frame);
			if(frame.active){
				if(frame.animation.consumeFrameReady())
					frame.hitH = 2;
			}
			else frame.hitH = 2;
		}
		
		
		if(frame.hitH == 2 || frame.visible){
			drawFront(frame, g);
		}

	}
	
	private void drawBack(FrameInfo frame, Graphics g) {
		
		renderer.paint(frame, g);
	}
	
	private void drawFront(FrameInfo frame, Graphics g) {
		
		renderer.paintOverlay(frame, g);
	}

}
