package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏角色抽象基类
 *
 */
public abstract class Actor implements Animatable {
	private byte stepSize;// 每次移动的步长  
    private short charClass;// 角色类别
    private boolean finished;// 动画是否结束
    private boolean walking;// 是否处于按路径行走状态
    private byte[] path;// 自动寻路路径数据
    private boolean idle;// 是否空闲状态
    private int tileIndex;// 前方地图对象的索引
    private boolean tileChanged;// 是否遇到地图对象，并在被检测后重置
    private int pathIndex;// 自动寻路路径索引
    public int y;// Y坐标
    public int x;// X坐标
    private int stepsLeft;// 剩余可执行步数
    private TileMap map;// 地图引用
    private int depth;// 角色深度  
    public int viewOffsetX;// 绘制时的 X 偏移
    public int viewOffsetY;// 绘制时的 Y 偏移
    private int dy;// y轴移动速度  
    private int dx;// x轴移动速度
    private byte kind;// 类型
    private int motion;// 动作状态
    private int direction;// 方向
    public int frameWidth; // 动画帧宽度
    public int frameHeight; // 动画帧高度
    private StateAdapter animator = new StateAdapter(this);

    public Actor(int kind, int charClass, int state, int x, int y, TileMap map) {
        this.map = map;
        this.kind = (byte)kind;
        this.charClass = (short)charClass;
        this.x = x;
        this.y = y;
        this.setStepSize(2);
        // This calls the abstract onMotionChanged while the constructor is still running,
        // before any subclass field initializers have run.
        this.setMotion(-1);
    }

    public void applyFrame(SpriteData viewport) {
        if (this.animator == null) {
            this.animator = new StateAdapter(this);
        }
        this.animator.setViewport(viewport);
        // Elements 2 and 3 are taken as frame width and height. If null is returned, the previous
        // frame size is kept.
        int[] frameRect = this.animator.getFrameRect(0);
        if (frameRect != null) {
            this.frameWidth = frameRect[2];
            this.frameHeight = frameRect[3];
            frameRect = null;
        }
    }

    public byte getKind() {
        return this.kind;
    }

    public short getCharClass() {
        return this.charClass;
    }

    public void setCharClass(int charClass) {
        this.charClass = (short)charClass;
    }

    public void setViewOffset(int offsetX, int offsetY) {
        this.viewOffsetX = offsetX;
        this.viewOffsetY = offsetY;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setMotion(int motion) {
        this.motion = motion;
        this.onMotionChanged(this.direction, motion);
    }

    public int getMotion() {
        return this.motion;
    }

    public void setStepSize(int size) {
        if (size < 1) {
            // A step below 1 falls back to 4, because a zero step would never bring stepsLeft
            // down. The value is stored as a byte.
            this.stepSize = 4;
        } else {
            this.stepSize = (byte)size;
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return this.direction;
    }

    public void playAnimation(int code) {
        this.animator.setAnimation(code);
        this.finished = false;
    }

    public boolean isStopped() {
        if (this.stepsLeft < 1) {
            return true;
        } else {
            return false;
        }
    }

    public void moveTiles(int tileCount) {
        // stepsLeft counts pixels, e.g. a 16-pixel tile and 3 tiles give 48, which is 24 updates
        // at step 2.
        this.stepsLeft = TileMap.tileWidth * tileCount;
    }

    public boolean tryMove(int direction, boolean autoBypass) {
        int aheadX = 0;
        int aheadY = 0;
        // A new move is refused while more than one pixel of the current step remains.
        if (this.stepsLeft > 1) {
            return false;
        } else {
            // The codes follow from dx and dy: 10 is left, 11 right, 12 up, 13 down. Any other
            // code checks tile (0, 0) and keeps the old dx and dy.
            if (direction == 10) {
                aheadX = (this.x - TileMap.tileWidth) / TileMap.tileWidth;
                aheadY = this.y / TileMap.tileHeight;
                this.dx = -this.stepSize;
                this.dy = 0;
            } else if (direction == 11) {
                aheadX = (this.x + TileMap.tileWidth) / TileMap.tileWidth;
                aheadY = this.y / TileMap.tileHeight;
                this.dx = this.stepSize;
                this.dy = 0;
            } else if (direction == 12) {
                aheadX = this.x / TileMap.tileWidth;
                aheadY = (this.y - TileMap.tileWidth) / TileMap.tileHeight;
                this.dx = 0;
                this.dy = -this.stepSize;
            } else if (direction == 13) {
                aheadX = this.x / TileMap.tileWidth;
                aheadY = (this.y + TileMap.tileWidth) / TileMap.tileHeight;
                this.dx = 0;
                this.dy = this.stepSize;
            }
            // 前方有地图对象时，首次只做记录并返回
            this.tileIndex = this.map.tileIndexAt(aheadX, aheadY);
            // The first time a map object is ahead, only the flag is raised and true is returned
            // without moving. Until consumeTileChanged clears it, later calls go on to the
            // passability check.
            if (this.tileIndex > -1) {
                if (!this.tileChanged) {
                    this.tileChanged = true;
                    return true;
                }
            }
            // 可通行
            if (this.canEnter(aheadX, aheadY)) {
                this.idle = false;
                // The actor stops only once stepsLeft reaches 0 or less. If tileWidth is not a
                // multiple of stepSize it overshoots, e.g. 16 at step 3 moves 18 pixels.
                this.stepsLeft = TileMap.tileWidth;
                this.setDirection(direction);
                return true;
            } else {
                // 不可通行时尝试绕行
                if (autoBypass) {
                    // A bypass moves one tile sideways without changing direction. It checks the
                    // tiles beside the blocked target tile, and the tile beside the actor that it
                    // enters.
                    if (direction == 10 || direction == 11) {
                        if (this.canEnter(aheadX, aheadY - 1) && this.canEnter(this.x / TileMap.tileWidth, aheadY - 1)) {
                            // 向上绕行
                            this.dx = 0;
                            this.dy = -this.stepSize;
                            this.stepsLeft = TileMap.tileWidth;
                            return true;
                        } else if (this.canEnter(aheadX, aheadY + 1) && this.canEnter(this.x / TileMap.tileWidth, aheadY + 1)) {
                            // 向下绕行
                            this.dx = 0;
                            this.dy = this.stepSize;
                            this.stepsLeft = TileMap.tileWidth;
                            return true;
                        }
                    } else if (direction == 12 || direction == 13) {
                        if (this.canEnter(aheadX - 1, aheadY) && this.canEnter(aheadX - 1, this.y / TileMap.tileHeight)) {
                            // 向左绕行
                            this.dx = -this.stepSize;
                            this.dy = 0;
                            this.stepsLeft = TileMap.tileWidth;
                            return true;
                        } else if (this.canEnter(aheadX + 1, aheadY) && this.canEnter(aheadX + 1, this.y / TileMap.tileHeight)) {
                            // 向右绕行
                            this.dx = this.stepSize;
                            this.dy = 0;
                            this.stepsLeft = TileMap.tileWidth;
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    public void update() {
        if (this.stepsLeft > 0) {
            this.x += this.dx;
            this.y += this.dy;
            this.stepsLeft -= this.stepSize;
        } else {
            this.idle = true;
            if (this.walking) {
                this.pathIndex++;
                // The path must end with a value of 0 or less. pathIndex is incremented before
                // reading, so element 0 is the move that setPath already started.
                if (this.path[this.pathIndex] > 0) {
                    this.idle = false;
                    int oldDirection = this.direction;
                    this.tryMove(this.path[this.pathIndex], false);
                    // No move started (the step is blocked, or the actor halts before a map
                    // object): the path ends on this tile at the next update, not one step on.
                    if (this.stepsLeft < 1) {
                        this.path[this.pathIndex--] = 0;
                    }
                    if (oldDirection != this.direction) {
                        // Motion -2 marks a turn while following a path, and -1 marks the path
                        // finished.
                        this.setMotion(-2);
                    }
                } else {
                    this.path = null;
                    this.walking = false;
                    this.pathIndex = 0;
                    this.setMotion(-1);
                }
            } else {
				// When not walking, this runs on every update for as long as the actor stays
				// stopped.
				this.onStepEnd();
            }
        }
    }

    public boolean isIdle() {
        return this.idle;
    }

    /**
     * Reading the flag clears it, so only one caller sees each encounter.
     */
    public boolean consumeTileChanged() {
        if (this.tileChanged) {
            this.tileChanged = false;
            return true;
        } else {
            return false;
        }
    }

    public Tile getTile() {
        return this.map.tileAt(this.tileIndex);
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return this.depth;
    }

    public void render(Graphics g) {
        this.paint(g);
        // viewOffsetX and viewOffsetY are overwritten each frame with the map offsets, which getScreenX and
        // getScreenY add to x and y.
        this.setViewOffset(TileMap.offsetX, TileMap.offsetY);
        this.animator.update();
        this.animator.paint(g);
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void markFinished() {
        this.finished = true;
    }

    public void resetAnimation() {
        this.animator.reset();
    }

    public void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public byte getType() {
        return 0;
    }

    public abstract void paint(Graphics g); // 绘制
    public abstract void onStepEnd(); // 步行结束

	public abstract void onMotionChanged(int direction, int motion); // 动作切换

    public abstract boolean canEnter(int x, int y); // 是否可通行

    public abstract void onIdle();

    public int getScreenX() {
        return this.x + this.viewOffsetX;
    }

    public int getScreenY() {
        return this.y + this.viewOffsetY;
    }

    public void setPath(byte[] path) {
        this.walking = true;
        this.path = path;
        this.pathIndex = 0;
        // The path needs at least one element. The direction is set before setMotion(-2), so
        // onMotionChanged receives the new direction as its first argument.
        this.setDirection(this.path[this.pathIndex]);
        this.setMotion(-2);
        this.tryMove(this.direction, false);
        // As in update: a first step that does not start ends the path.
        if (this.stepsLeft < 1) {
            this.path[this.pathIndex--] = 0;
        }
    }
}
