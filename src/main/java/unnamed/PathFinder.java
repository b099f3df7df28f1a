package unnamed;

/**
 * Depth-first search on the tile grid that always tries the neighbour nearest the target first and
 * records at most 99 moves.
 */
public class PathFinder {
   
	private int stepIndex = -1;
	private boolean done, finished;
	private int width;
	private int height;
	
	private int curX, curY; 
	private int startX, startY, targetX, targetY;
	private static final byte[][] DIRECTIONS = {{-1,0},{1,0},{0,-1},{0,1}};
	
	private boolean[][] visited;
	private byte[] path;
	
	
	private TileMap map; 
	public PathFinder(TileMap map){
		this.map = map;
	}
	/**
	 * Must run before findPath and again whenever the map size changes, since visited is sized
	 * height by width.
	 */
	public void updateSize(){
		width = map.getColumns();
		height = map.getRows();
		this.visited = null;
		this.visited = new boolean[height][width];
	}
	
	private void resetSearch(){
		
		if(visited != null){
			for(int y=0; y<height; y++){
				for(int x=0; x<width; x++){
					visited[y][x] = false;
				}
			}
		}		
		
		stepIndex = -1;
		path = null;
		path = new byte[100]; 		
		finished = false;
		done = false;	
		
	}
	
    private boolean isBlocked(int x,int y){
		
		// A negative tile cost marks the tile impassable.
		if(map.getCell(x,y) < 0)
			return true;
		
		return false;
	}
	
    
    public void findPath(Actor actor,int endX, int endY){
		if(actor == null) return;
		boolean pathFound = false;		
		curX = actor.x / TileMap.tileWidth;
		curY = actor.y / TileMap.tileHeight;
		startX = curX;
		startY = curY;		
		targetX = endX;
		targetY = endY;
				
		// When the actor already stands on the target, no path is set.
		if((curX == targetX) && (curY == targetY))
			return;
		
		resetSearch();
		visited[curY][curX] = true;
		
		while(!finished){
			
			stepIndex++;
			
			// Past 99 moves the search gives up and no path is set; the last entry stays 0 to end
			// the path.
			if(stepIndex >= path.length - 1) break;
			
			done = false;
			
			while(!done){
				
				path[stepIndex] = (byte)step();
				
				if(path[stepIndex] < 0){
					
					backtrack();
					
					// Going below step 0 means every option from the start is used up.
					if(stepIndex < 0){
						finished = done = true;
					}
				}
				else{
					
					done = true;
					
					if((curX == targetX) && (curY == targetY)){
						finished = true;
						pathFound = true; 
					}
				}
			}
		}
		// Moves end at the first 0 in path, since unused entries stay 0.
		if(pathFound && stepIndex >= 0)
			actor.setPath(path);
	}
    
    /**
     * The tile being left stays marked so it is not tried again; the tile returned to stays marked
     * too, as it is still on the path. Direction index = stored move - 10.
     */
    private void backtrack(){
		// at the first step there is no earlier move to undo
		if(stepIndex > 0){
			visited[curY][curX] = true;
			curX -= DIRECTIONS[path[stepIndex - 1] - 10][0];
			curY -= DIRECTIONS[path[stepIndex - 1] - 10][1];		
			visited[curY][curX] = true;		
		}
		path[stepIndex] = 0;
		stepIndex--;
	}
    
    /**
     * Returns -1 for tiles off the map, visited or blocked, otherwise the Manhattan distance; from
     * (2,3) to target (5,1) that is 3+2=5.
     */
    private int costAt(int x, int y){
		
		if(x >= width || x < 0) return -1;
		if(y >= height || y < 0) return -1;
		
		if(visited[y][x]) return -1;
		if(isBlocked(x,y)) return -1;
			
		return Math.abs(targetX - x) + Math.abs(targetY - y);
	}
    
    private int step(){
		int[] costs = {-1,-1,-1,-1};
		int[] dirs = new int[]{0,1,2,3};
		int minIndex = -1;
		int order = 0;
		
		costs[order] = costAt(curX-1, curY);
		order = 1;
		costs[order] = costAt(curX+1, curY);
		order = 2;
		costs[order] = costAt(curX, curY-1);
		order = 3;
		costs[order] = costAt(curX, curY+1);
		
		// On a tie the distance from the start column is added, so the move nearer the start
		// column wins.
		if((costs[0] == costs[1]) && (costs[0] != -1)){
			costs[0] += Math.abs((curX-1) - startX);
			costs[1] += Math.abs((curX+1) - startX);
		}
		
		if((costs[2] == costs[3]) && (costs[2] != -1)){
			costs[2] += Math.abs((curY-1) - startY);
			costs[3] += Math.abs((curY+1) - startY);
		}
		
		int t;
		// Bubble sort that carries direction indices; -1 costs sort first and the scan below skips
		// them.
		for(int i=3; i>0; i--){
			for(int j=0; j<i; j++){
				if(costs[j] > costs[j+1]){
					t=costs[j];
					minIndex = dirs[j];
					costs[j] = costs[j+1];
					dirs[j] = dirs[j+1];
					costs[j+1] = t;
					dirs[j+1] = minIndex;
				}
				
			}
		}
		
		byte failed=0;
		for(byte i=0; i<4; i++){
			if(costs[i] >= 0){
				minIndex = dirs[i];
				break;
			}
			failed++;
		}
		
		if(failed >= 4)	 return -1;
		
		curX += DIRECTIONS[minIndex][0];
		curY += DIRECTIONS[minIndex][1];
		visited[curY][curX] = true;
		
		// the move is stored as 10 + direction index
		return 10 + minIndex;
	}
	 
}
