package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

/**
 * Runs the on-screen side of script commands. A command that takes time pauses the state machine
 * with switchState(2) and raises one of the static flags. paint() then services that flag each
 * frame until the work ends, which then calls switchState(3), or switchState(1) after some
 * transitions.
 */
public class ScriptCommand implements ActionHandler {
    private GameScreen game;
    public String scriptPath;
    public String scriptName;
    public static boolean dialogVisible;
    public static boolean loadingScript;
    public static boolean nameActive;
    public static boolean timerActive;
    public static boolean cameraMoving;
    public static boolean waitActive;
    public static boolean followingActor;
    public static boolean transitionActive;
    public static boolean hudHidden;
    public static boolean menuActive;
    public static boolean effectActive;
    public static boolean popupActive;
    public static boolean titleActive;
    public static boolean shakeScreen;
    public static boolean smsRequested;
    public static boolean choiceActive;
    public static boolean skipEnabled;
    public static boolean letterbox;
    public static boolean cameraFollow;
    public int targetX;
    public int targetY;
    public int viewX;
    public int viewY;
    public int countdown;
    public int frameCountdown;
    public int letterboxHeight;
    public long startTime;
    public long currentTime;
    private int shakeOffset;
    public String mapPath;
    public String message;
    public int textColor;
    public int textX;
    public int textY;
    public String speakerName;
    public char[] dialogText;
    public int pageStart;
    public int revealIndex;
    public int charsPerPage;
    public int pageIndex;
    public int pageCount;
    public boolean pageFull;
    private int gridCols;
    private int gridRows;
    private int transitionFrames;
    private int transitionType;
    private short[][] gridRects;
    public byte[] flags;
    public byte smsState;
    private Image faceImage;
    private Image nameImage;
    private int spriteX;
    private int spriteY;
    private AnimatedSprite effectSprite;
    public boolean commandPending;
    public String title;
    public String header;
    public String[] lines;
    public int selectedLine;
    int speed;
    public int[] params;
    public boolean isNpc;
    public byte faceType;
    public byte isPlayer;
    public ChestSprite actor;

    public ScriptCommand(GameScreen game) {
        // 16777215 is 0xFFFFFF, white.
        this.textColor = 16777215;
        this.speed = 30;
        this.game = game;
        // save and load write and read exactly this many flag bytes, so changing the size changes
        // the record format.
        this.flags = new byte[100];
        // cameraFollow is static, so constructing another instance resets it for every instance.
        cameraFollow = true;
    }

    public void clearFlags() {
        for (int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = 0;
        }
    }

    public void save(DataOutputStream stream) {
        // The saved script path is always this fixed one, not the current one.
        this.scriptPath = "/script/loadgame.sd";
        // Record layout, read back in the same order by load: 100 flag bytes, mapPath and
        // scriptPath as UTF strings, then camera X and Y as shorts.
        if (stream != null) {
            try {
                for (int i = 0; i < this.flags.length; ++i) {
                    stream.writeByte(this.flags[i]);
                }
                stream.writeUTF(this.mapPath);
                stream.writeUTF(this.scriptPath);
                stream.writeShort(GameScreen.field.getCameraX());
                stream.writeShort(GameScreen.field.getCameraY());
            }
            catch (Exception ex2) {
                System.out.println("ScriptCommand.save() error!");
                ex2.printStackTrace();
            }
        }
        this.scriptPath = null;
    }

    public void load(DataInputStream stream) throws IOException {
        if (stream != null) {
            try {
                for (int i = 0; i < this.flags.length; ++i) {
                    this.flags[i] = stream.readByte();
                }
                this.mapPath = stream.readUTF();
                this.scriptPath = stream.readUTF();
                // Java evaluates arguments left to right, so X is read before Y, matching save.
                GameScreen.field.setCamera(stream.readShort(), stream.readShort());
            }
            catch (Exception ex) {
                System.out.println("ScriptCommand.load() error!");
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    public void setTextPosition(int n, int n2) {
        if (n == 1) {
            this.textX = 18;
        }
        if (n2 == 1) {
            this.textY = GameScreen.screenHeight - GameScreen.font.getCharHeight() * 2 - 29;
        }
        if (n == 1 && n2 == 1) {
            this.textX = 18;
            this.textY = GameScreen.screenHeight - GameScreen.font.getCharHeight() * 2 - 29;
        }
    }

    public void updateTimer() {
        if (this.countdown > 0) {
            // The millisecond countdown takes priority; frameCountdown is used only while
            // countdown is 0. That is why setVolume and setTimer each clear the other one.
            this.currentTime = System.currentTimeMillis();
            if (this.currentTime - this.startTime >= this.countdown) {
                timerActive = false;
                this.countdown = 0;
                // Every wait in this class ends by clearing its flag and calling switchState(3).
                GameScreen.stateMachine.switchState(3);
            }
        } else if (this.frameCountdown > 0) {
            --this.frameCountdown;
            if (this.frameCountdown == 0) {
                timerActive = false;
                GameScreen.stateMachine.switchState(3);
            }
        }
    }

    public void playScript() {
        UiDraw.drawMessageBox(this.scriptName);
    }

    public void drawDialog() {
        boolean b = false;
        if (this.faceImage != null) {
            final int n = GameScreen.screenWidth - this.faceImage.getWidth();
            final int n2 = GameScreen.screenHeight - 56 - this.faceImage.getHeight();
            // Anchor 20 is Graphics.TOP | LEFT; the face sits against the right edge with its
            // bottom 56 pixels above the screen bottom.
            UiDraw.graphics.drawImage(this.faceImage, n, n2, 20);
        }
        UiDraw.drawAnimFrame(this.speakerName, 0);
        // nameImage and speakerName are set by showDialog, which has to run before dialogVisible
        // makes paint call this method.
        UiDraw.graphics.drawImage(this.nameImage, 0, GameScreen.screenHeight - 54 - this.nameImage.getHeight(), 20);
        // Centres the name in a 50-pixel area at 12 pixels per character, starting at x = 7; a
        // two-character name gives 7 + (50 - 24) / 2 = 20.
        GameScreen.font.drawStringBuffered(this.speakerName, 7 + (50 - this.speakerName.length() * 12) / 2, GameScreen.screenHeight - 56 - 16, -65281, UiDraw.graphics);
        // One more character is revealed per frame. The two caps below stop at the end of the
        // current page or of the text, and either one marks the page as full.
        ++this.revealIndex;
        if (this.revealIndex > this.charsPerPage * (this.pageIndex + 1)) {
            this.revealIndex = this.charsPerPage * (this.pageIndex + 1);
            this.pageFull = true;
        }
        if (this.revealIndex > this.dialogText.length) {
            this.revealIndex = this.dialogText.length;
            this.pageFull = true;
        }
        // The next-page arrow blinks, shown for 400 of every 500 milliseconds.
        if (this.pageFull && System.currentTimeMillis() % 500L > 100L) {
            UiDraw.graphics.drawImage(GameResources.talkImages[4], GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, 20);
        }
        this.textColor = ((this.faceType == 2) ? -6945284 : -16777216);
        // '@', '#', '%' and '&' are not drawn; they switch the text colour
        for (int i = this.pageStart; i < this.revealIndex; ++i) {
            if (this.dialogText[i] == '@') {
                this.textColor = -327166;
                b = true;
            }
            else if (this.dialogText[i] == '#') {
                this.textColor = -294882;
                b = true;
            }
            else if (this.dialogText[i] == '%') {
                this.textColor = -15465479;
                b = true;
            }
            else if (this.dialogText[i] == '&') {
                this.textColor = ((this.faceType == 2) ? -6945284 : -16777216);
                b = true;
            }
            // Marker characters set b, so they change the colour without being drawn or taking any
            // width.
            if (!b) {
                GameScreen.font.drawChar(this.dialogText[i], this.textX, this.textY + 5, this.textColor, UiDraw.graphics);
                this.textX += GameScreen.font.getCharWidth();
                // Lines wrap 24 pixels before the right edge. A line that runs past the screen
                // bottom restarts at the first line position.
                if (this.textX >= GameScreen.screenWidth - 24) {
                    this.setTextPosition(1, 0);
                    this.textY += GameScreen.font.getCharHeight() + 1;
                    if (this.textY > GameScreen.screenHeight) {
                        this.setTextPosition(1, 1);
                    }
                }
            }
            b = false;
        }
        // textX and textY advance while drawing, and the whole page is redrawn from pageStart
        // every frame, so they must return to the first line position here.
        this.setTextPosition(1, 1);
    }

    public void advancePage() {
        // Paging takes two presses. While the page is still revealing, a press fills it at once;
        // once it is full, a press moves on. Moving past the last page closes the dialog and
        // resumes with switchState(3).
        if (this.pageFull) {
            this.pageFull = false;
            this.pageStart += this.charsPerPage;
            this.revealIndex = this.pageStart;
            ++this.pageIndex;
            if (this.pageIndex >= this.pageCount) {
                ScriptCommand.dialogVisible = false;
                this.dialogText = null;
                GameScreen.stateMachine.switchState(3);
                if (this.actor != null) {
                    // The speaking actor gets onStepEnd and is released only when the whole dialog
                    // ends.
                    this.actor.onStepEnd();
                    this.actor = null;
                }
                this.faceImage = null;
                this.isNpc = false;
            }
        }
        else {
            this.pageFull = true;
            this.revealIndex = this.charsPerPage * (this.pageIndex + 1);
            if (this.revealIndex > this.dialogText.length) {
                this.revealIndex = this.dialogText.length;
            }
        }
    }

    public void addEntry(final String header, final String s, final String s2) {
        ScriptCommand.choiceActive = true;
        this.header = header;
        this.lines = new String[2];
        this.lines[0] = s;
        this.lines[1] = s2;
        this.game.scene = 11;
        GameScreen.stateMachine.switchState(2);
    }

    public void addEntry4(final String header, final String s, final String s2, final String s3) {
        ScriptCommand.choiceActive = true;
        this.header = header;
        this.lines = new String[3];
        this.lines[0] = s;
        this.lines[1] = s2;
        this.lines[2] = s3;
        this.game.scene = 11;
        GameScreen.stateMachine.switchState(2);
    }

    private void drawChoices() {
        UiDraw.graphics.drawImage(GameResources.talkImages[0], 0, GameScreen.screenHeight - 68, 20);
        byte b = 0;
        GameScreen.font.drawStringWrapped(this.header, (int)((GameScreen.screenWidth == 240) ? 19 : 14), 4, GameScreen.screenHeight - 68 + 6, -203076, UiDraw.graphics);
        // The y position below the header is its line count times 14 pixels, at 19 characters per
        // line on 240-wide screens and 14 otherwise. Options start 20 pixels lower, 13 pixels
        // apart.
        int n = GameScreen.screenHeight - 68 + 6 + Utils.countChunks(this.header, (int)((GameScreen.screenWidth == 240) ? 19 : 14)) * 14;
        for (int i = 0; i < this.lines.length; ++i) {
            final int n2 = (GameScreen.screenWidth - this.lines[i].length() * GameScreen.font.getCharWidth()) / 2;
            GameScreen.font.drawStringBuffered(this.lines[i], n2, n + i * 13 + 20, -203076, UiDraw.graphics);
            // The selection arrow blinks, shown for 200 of every 500 milliseconds.
            if (i == this.selectedLine && System.currentTimeMillis() % 500L > 300L) {
                GameScreen.font.drawStringBuffered("－－＞", n2 - 35, n + i * 13 + 20, -203076, UiDraw.graphics);
            }
        }
    }

    public int getIndex() {
        return this.selectedLine;
    }

    public void setIndex(final int n) {
    }

    public void showMessage() {
        UiDraw.drawMessageBox(this.message);
    }

    public void buildTileRects(final int n) {
        short n2 = 0;
        short n3 = 0;
        if (this.gridRects == null) {
            this.gridCols = GameScreen.screenWidth / 24;
            this.gridRows = GameScreen.screenHeight / 24;
            // The grid is sized on the first call only. Screen dimensions are divided by 24 and
            // truncated, so a 240 x 320 screen gets 10 x 13 cells and the bottom 8 pixels have no
            // cell.
            this.gridRects = new short[this.gridCols * this.gridRows][4];
        }
        // Mode 0 starts each cell as a full 24 x 24 square; other modes start with a 12 x 12
        // square at the cell's offset (12, 12).
        if (n == 0) {
            for (int i = 0; i < this.gridRows; ++i) {
                for (int j = 0; j < this.gridCols; ++j) {
                    this.gridRects[i * this.gridCols + j][0] = n2;
                    this.gridRects[i * this.gridCols + j][1] = n3;
                    this.gridRects[i * this.gridCols + j][2] = 24;
                    this.gridRects[i * this.gridCols + j][3] = 24;
                    n2 += 24;
                }
                n2 = 0;
                n3 += 24;
            }
        }
        else {
            for (int k = 0; k < this.gridRows; ++k) {
                for (int l = 0; l < this.gridCols; ++l) {
                    this.gridRects[k * this.gridCols + l][0] = (short)(n2 + 12);
                    this.gridRects[k * this.gridCols + l][1] = (short)(n3 + 12);
                    this.gridRects[k * this.gridCols + l][2] = 12;
                    this.gridRects[k * this.gridCols + l][3] = 12;
                    n2 += 24;
                }
                n2 = 0;
                n3 += 24;
            }
        }
    }

    public void stepTransition(final boolean b) {
        UiDraw.graphics.setColor(0);
        // Type 0 shrinks each square by 1 pixel per side per frame. After the 12 frames set by
        // setSpeed, a 24-pixel square reaches width 0 at offset (12, 12). Each rectangle is drawn
        // before it is changed.
        if (this.transitionType == 0) {
            for (int i = 0; i < this.gridCols * this.gridRows; ++i) {
                UiDraw.graphics.fillRect((int)this.gridRects[i][0], (int)this.gridRects[i][1], (int)this.gridRects[i][2], (int)this.gridRects[i][3]);
                final short[] array = this.gridRects[i];
                final int n = 0;
                ++array[n];
                final short[] array2 = this.gridRects[i];
                final int n2 = 1;
                ++array2[n2];
                final short[] array3 = this.gridRects[i];
                final int n3 = 2;
                final short[] array4 = array3;
                final int n4 = n3;
                array4[n4] -= 2;
                final short[] array5 = this.gridRects[i];
                final int n5 = 3;
                final short[] array6 = array5;
                final int n6 = n5;
                array6[n6] -= 2;
            }
            --this.transitionFrames;
        }
        else {
            for (int j = 0; j < this.gridCols * this.gridRows; ++j) {
                UiDraw.graphics.fillRect((int)this.gridRects[j][0], (int)this.gridRects[j][1], (int)this.gridRects[j][2], (int)this.gridRects[j][3]);
                final short[] array7 = this.gridRects[j];
                final int n7 = 0;
                --array7[n7];
                final short[] array8 = this.gridRects[j];
                final int n8 = 1;
                --array8[n8];
                final short[] array9 = this.gridRects[j];
                final int n9 = 2;
                final short[] array10 = array9;
                final int n10 = n9;
                array10[n10] += 2;
                final short[] array11 = this.gridRects[j];
                final int n11 = 3;
                final short[] array12 = array11;
                final int n12 = n11;
                array12[n12] += 2;
            }
            --this.transitionFrames;
        }
        // The argument picks what follows: true resumes with state 3, false switches to state 1.
        if (this.transitionFrames <= 0) {
            ScriptCommand.transitionActive = false;
            if (b) {
                GameScreen.stateMachine.switchState(3);
            }
            else {
                GameScreen.stateMachine.switchState(1);
            }
        }
    }

    public void clear() {
        this.smsState = 0;
        this.actor = null;
        this.scriptName = null;
        this.dialogText = null;
        this.message = null;
        this.faceImage = null;
        this.effectSprite = null;
        this.speakerName = null;
        this.header = null;
        this.lines = null;
        this.params = null;
        this.title = null;
        // System.gc() is only a request to the VM.
        System.gc();
    }

    /**
     * transitionType must match the mode given to buildTileRects, and here both come from the same
     * argument. The state machine is paused before the 12-frame countdown starts.
     */
    public void setSpeed(final int transitionType) {
        GameScreen.stateMachine.switchState(2);
        this.transitionFrames = 12;
        this.transitionType = transitionType;
        ScriptCommand.transitionActive = true;
        ScriptCommand.hudHidden = false;
        this.buildTileRects(transitionType);
    }

    public void setAlpha(final int n) {
        if (n == 1) {
            ScriptCommand.hudHidden = true;
        }
        else {
            ScriptCommand.hudHidden = false;
        }
    }

    public void drawLetterbox() {
        if (ScriptCommand.letterbox) {
            // The bars grow one step per frame up to 26 while letterbox is on, and shrink back to
            // 0 when it is off. Each bar is (height - 1) * 2 pixels tall, so 1 gives no bar and 26
            // gives 50 pixels.
            if (this.letterboxHeight < 26) {
                ++this.letterboxHeight;
            }
        }
        else if (this.letterboxHeight > 0) {
            --this.letterboxHeight;
        }
        UiDraw.graphics.setColor(-16777216);
        UiDraw.graphics.fillRect(0, 0, GameScreen.screenWidth, (this.letterboxHeight - 1) * 2);
        UiDraw.graphics.fillRect(0, GameScreen.screenHeight - (this.letterboxHeight - 1) * 2, GameScreen.screenWidth, (this.letterboxHeight - 1) * 2);
    }

    public void setGain(final int n) {
        if (n == 1) {
            ScriptCommand.letterbox = true;
            // paint only calls drawLetterbox while letterboxHeight is above 0, so starting at 1 is
            // what lets the bars begin growing. Turning letterbox off leaves the height to shrink
            // over later frames.
            this.letterboxHeight = 1;
        }
        else {
            ScriptCommand.letterbox = false;
        }
    }

    public void setWidth(final int n) {
        // Values below 32 become spareByte; anything from 32 up sets scene to 32.
        if (n < 32) {
            this.game.spareByte = (byte)n;
        }
        else {
            this.game.scene = 32;
        }
        GameScreen.stateMachine.switchState(2);
    }

    public void setLayer(final int n) {
        // Below 10 zooms in, above 100 zooms out, and 10 to 100 open a UI panel picked by that
        // value.
        if (n < 10) {
            GameScreen.pageRenderer.showPage(n);
        }
        else if (n > 100) {
            GameScreen.pageRenderer.openDialog(n);
        }
        else {
            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, n, 8));
        }
    }

    public int getCount(final int n) {
        return n;
    }

    public String getText(final String s, final int i) {
        return new StringBuffer().append(s).append(i).toString();
    }

    public void setHeight(final int n) {
        System.out.println(new StringBuffer().append("设置游戏状态======游戏状态===== ").append(n));
        this.game.startTransition(n);
        GameScreen.stateMachine.switchState(1);
    }

    public void addLine(final String s) {
        ScriptCommand.loadingScript = true;
        // Names shorter than 4 characters are replaced by one from generateName().
        if (s.length() < 4) {
            this.scriptName = GameScreen.field.generateName();
        }
        else {
            this.scriptName = s;
        }
        this.startTime = System.currentTimeMillis();
        GameScreen.stateMachine.switchState(2);
    }

    public void updateFollow() {
        if (this.actor.isStopped()) {
            ScriptCommand.followingActor = false;
            GameScreen.stateMachine.switchState(3);
        }
    }

    public void updateFadeWait() {
        if (GameScreen.hero.isStopped()) {
            ScriptCommand.waitActive = false;
            GameScreen.stateMachine.switchState(3);
        }
    }

    public void setFlag(final int n) {
        final byte[] flags = this.flags;
        final int n2 = 5;
        // Ignores its argument. Counts flags[5] up by one and caps it at 50, well below the byte
        // limit of 127.
        ++flags[n2];
        if (this.flags[5] > 50) {
            this.flags[5] = 50;
            return;
        }
    }

    public void setFill(final int n, final int n2, final int n3) {
        // The chest command of /script/box{n}.sd: chest n stays open (GameMap.boxOpened, saved) and
        // gives n3 of n2 (addReward: goods id + 500, -1 money, else an equipment id).
        GameScreen.field.boxOpened[n - 1] = true;
        GameScreen.itemData.addReward(n2, n3);
    }

    public void setMargin(final int n, final int n2) {
        GameScreen.pets.add(n, n2);
    }

    public void setScroll(final int n, final int n2) {
    }

    public void setShift(final int n, final int n2) {
    }

    public void setBright(final int n) {
    }

    public void setDepth(final int n) {
    }

    public void setLock(final int n) {
    }

    public void setHidden(final int n) {
    }

    public void setMirror(final int n) {
    }

    public void setTint(final int n) {
    }

    public void setBlink(final int n) {
        System.out.println(new StringBuffer().append("loading map.....设置坐骑....script....   ").append(n).toString());
        if (n == 1) {
            // Entering only happens when the hero has a pending event; leaving also resets the
            // move mode to 3.
            if (GameScreen.hero.isActive && !GameScreen.hero.defending) {
                GameScreen.hero.defending = true;
            }
        }
        else if (GameScreen.hero.defending) {
            GameScreen.hero.defending = false;
            GameScreen.hero.setMode(3);
        }
    }

    public void setOpacity(final int n, final int n2) {
    }

    public void setRotation(final int n, final int n2) {
        // Every matching entry is updated, not only the first; null slots are skipped.
        for (int i = 0; i < GameScreen.pets.members.length; ++i) {
            if (GameScreen.pets.members[i] != null && GameScreen.pets.members[i].id == n) {
                GameScreen.pets.members[i].level = (byte)n2;
                GameScreen.pets.members[i].setLevel(n2, 0);
                GameScreen.pets.members[i].reset();
            }
        }
    }

    public void setPosition(int targetX, int targetY) {
        ScriptCommand.cameraFollow = false;
        ScriptCommand.cameraMoving = true;
        // -1 in either coordinate pans to the hero instead of the given point.
        if (targetX == -1 || targetY == -1) {
            this.targetX = GameScreen.hero.getX();
            this.targetY = GameScreen.hero.getY();
        }
        else {
            this.targetX = targetX;
            this.targetY = targetY;
        }
        this.viewX = GameScreen.field.getCameraX();
        this.viewY = GameScreen.field.getCameraY();
        GameScreen.stateMachine.switchState(2);
    }

    public void moveCamera() {
        // The view moves 4 pixels per axis per frame and stops once both axes are within 4 pixels,
        // so it can end up to 3 pixels short of the target. When the gap is under 4, the two
        // opposite steps in one frame cancel out.
        if (this.targetX > this.viewX) {
            this.viewX += 4;
        }
        if (this.targetX < this.viewX) {
            this.viewX -= 4;
        }
        if (this.targetY > this.viewY) {
            this.viewY += 4;
        }
        if (this.targetY < this.viewY) {
            this.viewY -= 4;
        }
        GameScreen.field.setCamera(this.viewX, this.viewY);
        if (Math.abs(this.targetX - this.viewX) < 4 && Math.abs(this.targetY - this.viewY) < 4) {
            ScriptCommand.cameraMoving = false;
            GameScreen.stateMachine.switchState(3);
        }
    }

    public void setName(final String mapPath) {
        System.out.println(new StringBuffer().append("loadMap ::::=======load===").append(mapPath));
        // Paths of 10 characters or fewer leave the previous mapPath in place; the transition
        // starts either way.
        if (mapPath.length() > 10) {
            this.mapPath = mapPath;
        }
        GameScreen.stateMachine.switchState(2);
        this.game.startTransition(2);
    }

    public int getTotal() {
        return GameScreen.field.getId();
    }

    public void setCell(final int n, final int n2) {
        GameScreen.field.setCamera(n, n2);
    }

    public void setSize(final int n, final int n2) {
        GameScreen.field.markArea(n, n2, n, n2);
    }

    public void setOffset(final int n, final int n2) {
        GameScreen.field.clearArea(n, n2, n, n2);
    }

    public void drawLine(final int n, final int n2, final int n3, final int n4) {
        GameScreen.field.markArea(n, n2, n3, n4);
    }

    public void drawBox(final int n, final int n2, final int n3, final int n4) {
        GameScreen.field.clearArea(n, n2, n3, n4);
    }

    public void addNamed(final String s, final int n, final int n2) {
        GameScreen.field.addObject(s, n, n2);
    }

    public void setPivot(final int n, final int n2) {
        GameScreen.field.setCellSize(n, n2);
    }

    public void setSpacing(final int n, final int n2) {
        GameScreen.field.resetCell(n, n2);
    }

    public void addLabel(final int n, final int n2, final int n3, final String text) {
        if ((ChestSprite)GameScreen.field.findSprite(2, n, n2, n3) != null) {
            GameScreen.field.addObject(text, n2, n3);
            GameScreen.field.markArea(n2, n3, n2, n3);
            final Object o = null;
        }
    }

    public void setRepeat(final int level) {
        GameScreen.pageRenderer.openDialog(level);
    }

    public void drawOval(final int type, final int n, final int n2, final int state) {
        // actor is used only for the lookup and is cleared again, so it does not stay linked to a
        // dialog.
        this.actor = (ChestSprite)GameScreen.field.findSprite(2, type, n, n2);
        if (this.actor != null) {
            this.actor.setState(state);
            this.actor = null;
        }
    }

    public void setVolume(final int n) {
        GameScreen.stateMachine.switchState(2);
        // Converts seconds to milliseconds, e.g. 3 becomes 3000.
        this.countdown = n * 1000;
        this.frameCountdown = 0;
        this.startTime = System.currentTimeMillis();
        this.currentTime = 0L;
        ScriptCommand.timerActive = true;
    }

    public void setTimer(final int frameCountdown) {
        // Counts painted frames rather than milliseconds.
        GameScreen.stateMachine.switchState(2);
        this.frameCountdown = frameCountdown;
        this.countdown = 0;
        ScriptCommand.timerActive = true;
    }

    public void fillRect(final int n, final int x0, final int n2, final int n3) {
        System.out.println(new StringBuffer().append("addSprite ===  =======   ").append(x0).append(" ::::::: ").append(n2).append("===").append(n3));
        if (n == 0) {
            if (n2 >= 0 && n3 >= 0) {
                GameScreen.hero.setPosition(n2, n3);
                GameScreen.field.setCamera(n2, n3);
            }
            else {
                GameScreen.hero.setPosition(GameScreen.hero.startX, GameScreen.hero.startY);
                GameScreen.field.setCamera(GameScreen.hero.startX, GameScreen.hero.startY);
            }
            GameScreen.hero.onStepEnd();
            GameScreen.field.addSprite(GameScreen.hero);
        }
        else if (n == 2) {
            final ChestSprite ap = new ChestSprite(2, x0, 0, n2, n3, GameScreen.field);
            if (ap != null) {
                ap.applyFrame(GameScreen.spriteLoader.createSprite(2, x0));
                GameScreen.field.addSprite(ap);
                ap.createOverlay(GameResources.emotionAnim);
            }
        }
        else if (n == 1) {
            final Monster ba = new Monster(2, x0, 0, n2, n3, GameScreen.field);
            if (ba != null) {
                ba.applyFrame(GameScreen.spriteLoader.createSprite(1, x0));
                ba.isChasing = true;
                ba.setHeading(-1);
                GameScreen.field.addSprite(ba);
            }
        }
        else if (n == 3) {
            this.setMargin(n2, x0);
        }
    }

    public void setTempo(final int n) {
        if (n == 1) {
            ScriptCommand.skipEnabled = true;
        }
        else {
            ScriptCommand.skipEnabled = false;
        }
    }

    public void clearScreen() {
        UiDraw.flashScreen();
    }

    public void setPan(final int n) {
        if (n == 1) {
            ScriptCommand.shakeScreen = true;
            this.shakeOffset = 4;
        }
        else {
            ScriptCommand.shakeScreen = false;
            this.shakeOffset = 0;
        }
    }

    public void flipShake() {
        this.shakeOffset = -this.shakeOffset;
    }

    public void setCaption(final String s) {
        this.faceImage = ResourceLoader.loadImage(s);
    }

    public void resume() {
        this.faceImage = null;
        this.message = null;
        System.gc();
    }

    public void setBorder(final int targetX, final int targetY) {
        ScriptCommand.popupActive = true;
        this.targetX = targetX;
        this.targetY = targetY;
        this.countdown = 3000;
        this.startTime = System.currentTimeMillis();
        GameScreen.stateMachine.switchState(2);
    }

    public void drawPopup() {
        UiDraw.fillScreen(0);
        if (this.faceImage != null) {
            UiDraw.graphics.drawImage(this.faceImage, this.targetX, this.targetY, 20);
        }
        // The popup stays up for countdown milliseconds, which is 3000 when started by setBorder.
        if (System.currentTimeMillis() - this.startTime >= this.countdown) {
            ScriptCommand.popupActive = false;
            GameScreen.stateMachine.switchState(3);
        }
    }

    public void addFrom(final int n, final int n2, final String title) {
        ScriptCommand.titleActive = true;
        this.title = title;
        // Titles wrap at 14 characters of 12 pixels, 15 pixels per line. A 20-character title on a
        // 240 x 320 screen has 2 lines, giving x = (240 - 168) / 2 = 36 and y = (320 - 30) / 2 =
        // 145. A length that is an exact multiple of 14 counts one extra line.
        this.targetX = (GameScreen.screenWidth - ((title.length() > 14) ? 14 : title.length()) * 12) / 2;
        this.targetY = (GameScreen.screenHeight - (title.length() / 14 + 1) * 15) / 2;
        this.countdown = 0;
        GameScreen.stateMachine.switchState(2);
    }

    public void drawTitle() {
        UiDraw.fillScreen(0);
        UiDraw.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        final int n = 0;
        int n2;
        // alpha fades in, holds, then fades out over 60 frames
        if (this.countdown > 45) {
            // With countdown counting up from 0, alpha rises 15 per frame to 255 by frame 17. It
            // stays at 255 through frame 45, then falls from 210 at frame 46 to 0 at frame 60.
            n2 = (60 - this.countdown) * 15;
        }
        else {
            n2 = ((this.countdown * 15 < 255) ? (this.countdown * 15) : 255);
        }
        // White, with the computed alpha in the top byte.
        final int n3 = n | (n2 << 24) | 0xFFFFFF;
        if (this.title != null) {
            UiDraw.drawTextWrapped(this.title, this.targetX, this.targetY, 12 * 14 + 2, (this.title.length() / 14 + 1) * 15, 12, n3, 0, 2, UiDraw.graphics);
        }
        // countdown is shared with the timer and the popup. The title counts it up from 0, set
        // by addFrom, and sets it back to 0 when it ends.
        ++this.countdown;
        if (this.countdown > 60) {
            this.countdown = 0;
            ScriptCommand.titleActive = false;
            this.title = null;
            GameScreen.stateMachine.switchState(3);
        }
    }

    public void setTitle(final String s) {
        this.effectSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite(s), 0, 0);
    }

    public void stop() {
        ScriptCommand.effectActive = false;
        // Requires setTitle to have created effectSprite.
        this.effectSprite.release();
        this.effectSprite = null;
        System.gc();
    }

    public void drawArc(final int n, final int n2, final int n3, final int n4) {
        ScriptCommand.effectActive = true;
        // A negative animation id only raises effectActive and keeps the previous position and
        // animation. A negative direction keeps the current direction.
        if (n3 >= 0) {
            this.spriteX = n;
            this.spriteY = n2;
            this.effectSprite.setAnimationId(n3);
            if (n4 >= 0) {
                this.effectSprite.setFrame(n4);
            }
        }
    }

    public void drawEffect() {
        if (this.effectSprite != null) {
            // spriteX and spriteY are map coordinates; adding the camera offset turns them into
            // screen positions.
            this.effectSprite.setPosition(this.spriteX + TileMap.offsetX, this.spriteY + TileMap.offsetY);
            this.effectSprite.draw(UiDraw.graphics);
        }
    }

    public int getLength(final int n) {
        return this.flags[n];
    }

    public void setFont(final String scriptName) {
        ScriptCommand.nameActive = true;
        this.scriptName = scriptName;
        GameScreen.stateMachine.switchState(2);
    }

    public void drawNameInput() {
        UiDraw.drawConfirmBox(this.scriptName);
    }

    public void addPair(final int n, final String s, final String s2) {
        GameScreen.progress.addMission(n, s, s2);
    }

    public void setTheme(final int n) {
        GameScreen.progress.removeMission(n);
    }

    public int getLevel(final int n) {
        return GameScreen.progress.getStatus(n);
    }

    public void setLimit(final int id, final int status) {
        // The status is stored under id / 1000, e.g. 1002 gives 1, but the NPC marked for 1002 is
        // looked up as 121.
        int questId = id / 1000;
        GameScreen.progress.setStatus(questId, status);
        if (id == 1002) {
            questId = 121;
        }
        final ChestSprite npc = (ChestSprite)GameScreen.field.findSpriteById(2, questId);
        System.out.println(new StringBuffer().append("设置任务状态===============").append(questId)
                .append("=====").append(npc).append("===id===").append(id).append("==status==").append(status).toString());
        if (npc != null) {
            npc.setQuestMark(status);
        }
    }

    public int getScore(final int id, final int num) {
        // 888 raises the hero's isActive instead of checking items. Otherwise the result is 1
        // when the item is missing and 0 when it is held.
        if (id == 888) {
            GameScreen.hero.isActive = true;
            return 0;
        }
        if (GameScreen.itemData.getGoodsCount(id) < num) {
            return 1;
        }
        return 0;
    }

    public void drawBar(final int n, final int n2) {
        // Negative n subtracts n2 gold, clamped at 0. Values from 0 to 1000 pass n - 500 to
        // findGoodsIndex, e.g. 503 gives 3, and an n2 of -1 changes nothing. 2000 removes the
        // first pet; any other value does nothing.
        if (n < 0) {
            final Inventory itemData = GameScreen.itemData;
            itemData.money -= n2;
            if (GameScreen.itemData.money < 0) {
                GameScreen.itemData.money = 0;
            }
        }
        else if (n >= 0 && n <= 1000) {
            if (n2 != -1) {
                GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.itemData.findGoodsIndex(n - 500)].id, n2);
            }
        }
        else if (n == 2000) {
            GameScreen.pets.remove(0);
        }
    }

    public int getItemCount(final int n) {
        if (n < 0) {
            return GameScreen.itemData.money;
        }
        // Uses the same 500 offset as drawBar; a negative n asks for gold.
        return GameScreen.itemData.getGoodsCount(n - 500);
    }

    public int getFirstEntryId() {
        return GameScreen.pets.members[0].id;
    }

    public void requestSms(final int id) {
        ScriptCommand.smsRequested = true;
        // An already purchased id sets smsState to 1 and returns without pausing. Otherwise the id
        // is stored and UI panel 67 is shown while the script pauses.
        if (GameScreen.smsManager.isEntryDone(id)) {
            this.smsState = 1;
            ScriptCommand.smsRequested = false;
            return;
        }
        GameScreen.pageRenderer.smsType = id;
        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
        GameScreen.stateMachine.switchState(2);
    }

    public int getSmsState() {
        System.out.println(new StringBuffer().append("getSms==========getSMS=========").append(this.smsState).toString());
        return this.smsState;
    }

    public int isPaid(final int id) {
        if (GameScreen.smsManager.isEntryDone(id)) {
            return 1;
        }
        return 0;
    }

    public void setEventFlag(final int n) {
        // n is 1-based; 1 sets switchStates[0].
        GameScreen.field.switchStates[n - 1] = true;
    }

    public void beginBattle() {
        GameScreen.stateMachine.switchState(2);
        this.game.startTransition(1);
    }

    public void runBattleScript(final int n) {
        // The battle script is loaded once and kept on the game object.
        if (this.game.battleScript == null) {
            this.game.battleScript = GameScreen.stateMachine.loadScript("/script/sf.sd");
        }
        GameScreen.stateMachine.runScript(this.game.battleScript);
        GameScreen.stateMachine.switchState(3);
        // The scene is n - 200, e.g. 203 gives 3.
        GameScreen.field.battleScene = (byte)(n - 200);
    }

    public void setupBattle(final int n, final int n2, final int n3, final int n4, final int n5) {
        this.params = new int[5];
        this.params[0] = n;
        this.params[1] = n2;
        this.params[2] = n3;
        this.params[3] = n4;
        this.params[4] = n5;
        System.out.println(new StringBuffer().append("=id1=====id2=======  ").append(n).append(":::::").append(n2)
                .append("::::: ").append(n3).append("===id4===").append(n4).toString());
        // Only an n4 of 17 or 23 selects battle scene 3; everything else sets -1.
        if (n4 != 17 && n4 != 23) {
            GameScreen.field.battleScene = -1;
        }
        else {
            GameScreen.field.battleScene = 3;
        }
        GameScreen.stateMachine.switchState(2);
        this.game.startTransition(1);
        this.commandPending = true;
    }

    public void paint() {
        // Camera priority: a scripted pan first, then a followed actor, then the hero, but only
        // when its state is -2. followingActor needs actor to be set, which drawFrame does.
        if (ScriptCommand.cameraMoving) {
            this.moveCamera();
        }
        else if (ScriptCommand.followingActor) {
            GameScreen.field.setCamera(this.actor.getX(), this.actor.getY());
        }
        else if (ScriptCommand.cameraFollow && GameScreen.hero.getHeading() == -2) {
            GameScreen.field.setCamera(GameScreen.hero.getX(), GameScreen.hero.getY());
        }
        if (GameScreen.field.needsClear()) {
            UiDraw.graphics.setColor(0);
            UiDraw.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        // shakeOffset shifts the field horizontally; flipShake alternates it between +4 and -4.
        GameScreen.field.draw(this.shakeOffset, 0, UiDraw.graphics);
        if (!GameScreen.uiLayer.isOpen()) {
            if (!ScriptCommand.hudHidden && !ScriptCommand.transitionActive) {
                UiDraw.graphics.drawImage(GameResources.icon0Image, 1, GameScreen.screenHeight - GameResources.icon0Image.getHeight(), 20);
                UiDraw.graphics.drawImage(GameResources.icon1Image, GameScreen.screenWidth - GameResources.icon1Image.getWidth(), 1, 20);
            }
        }
        else {
            UiDraw.graphics.drawImage(GameResources.otherImages[0], 1, GameScreen.screenHeight - 22, 20);
            UiDraw.graphics.drawImage(GameResources.otherImages[1], GameScreen.screenWidth - 17, GameScreen.screenHeight - 22, 20);
        }
        // Later draws lie on top of earlier ones: field, HUD or soft keys, popup, menus,
        // letterbox, the black hudHidden fill, effects, then script box, title, dialog, and
        // choices last.
        if (ScriptCommand.popupActive) {
            this.drawPopup();
        }
        if (ScriptCommand.menuActive) {
            this.showMessage();
        }
        if (ScriptCommand.nameActive) {
            this.drawNameInput();
        }
        // Timers and walk waits are checked here, so they advance once per painted frame.
        if (ScriptCommand.timerActive) {
            this.updateTimer();
        }
        if (ScriptCommand.waitActive) {
            this.updateFadeWait();
        }
        if (ScriptCommand.followingActor) {
            this.updateFollow();
        }
        if (this.letterboxHeight > 0) {
            this.drawLetterbox();
        }
        // setAlpha(1) covers everything drawn so far with black, while effects, title, dialog and
        // choices are still drawn over it.
        if (ScriptCommand.hudHidden) {
            UiDraw.fillScreen(-16777216);
        }
        if (ScriptCommand.effectActive) {
            this.drawEffect();
        }
        if (ScriptCommand.loadingScript) {
            PrintStream out = System.out;
            StringBuffer buffer = new StringBuffer().append("loading map.......script....   ");
            out.println(buffer.append(GameScreen.hero.isActive).toString());
            this.playScript();
        }
        if (ScriptCommand.titleActive) {
            this.drawTitle();
        }
        if (ScriptCommand.dialogVisible) {
            this.drawDialog();
        }
        if (ScriptCommand.choiceActive) {
            this.drawChoices();
        }
    }

    public void drawTile(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (n == 0) {
            GameScreen.hero.setDirection(n5);
            GameScreen.hero.setHeading(-1);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, n2, n3, n4);
            if (this.actor != null) {
                this.actor.setDirection(n5);
                this.actor.setHeading(-1);
            }
        }
    }

    public void drawPoly(final int n, final int n2, final int n3, final int n4, final int speed) {
        if (n == 0) {
            GameScreen.hero.setSpeed(speed);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, n2, n3, n4);
            if (this.actor != null) {
                this.actor.setSpeed(speed);
            }
        }
    }

    public void stepFlag() {
        GameScreen.sound.setChannel((byte)1, (byte)0);
    }

    public void drawSprite(final int n, final int resId, final int n2, final int type, final int n3, final int n4, final int n5) {
        if (n == 0) {
            GameScreen.field.moveSprite(GameScreen.hero, n3, n4);
            // Only the hero's move can turn camera following on; moving any other sprite turns it
            // off.
            if (n5 == 1) {
                ScriptCommand.cameraFollow = true;
            }
            else {
                ScriptCommand.cameraFollow = false;
            }
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, resId, n2, type);
            if (this.actor != null) {
                if (n5 == 1) {
                    ScriptCommand.cameraFollow = false;
                }
                else {
                    ScriptCommand.cameraFollow = false;
                }
                GameScreen.field.moveSprite(this.actor, n3, n4);
            }
        }
    }

    public void setCombo(final int n, final int n2, final int n3) {
        GameScreen.field.setCellSize(n2, n3);
    }

    public void removeSprite(final int type, final int id, final int x, final int y) {
        if (type == 0) {
            GameScreen.field.removeSpriteById(0, id);
        }
        else if (type == 2) {
            GameScreen.field.removeSpriteAt(2, id, x, y);
        }
    }

    public void holdScript() {
        GameScreen.stateMachine.switchState(2);
    }

    public void showDialog(final int type, final int id, final int n, final int n2, final String speakerName, final int faceType, final String text) {
        GameScreen.stateMachine.switchState(2);
        this.faceType = (byte)faceType;
        this.isPlayer = (byte)(type == 0 ? 1 : 0);
        ScriptCommand.dialogVisible = true;
        this.speakerName = speakerName;
        this.isNpc = false;
        this.nameImage = ResourceLoader.loadImage("/face/name.png");
        // Type 0 uses the player face. NPC ids without a listed face, and other types, leave
        // faceImage as it was.
        if (type == 0) {
            this.faceImage = ResourceLoader.loadImage("/face/player.png");
        }
        else if (type == 2) {
            this.isNpc = true;
            if (id == 104) {
                this.faceImage = ResourceLoader.loadImage("/face/npc2.png");
            }
            else if (id == 106) {
                this.faceImage = ResourceLoader.loadImage("/face/npc4.png");
            }
            else if (id == 107) {
                this.faceImage = ResourceLoader.loadImage("/face/npc5.png");
            }
            else if (id == 118) {
                this.faceImage = ResourceLoader.loadImage("/face/npc16.png");
            }
            else if (id == 123) {
                this.faceImage = ResourceLoader.loadImage("/face/npc21.png");
            }
            else if (id == 127) {
                this.faceImage = ResourceLoader.loadImage("/face/npc28.png");
            }
        }
        // three text lines fit on one page
        this.charsPerPage = (GameScreen.screenWidth - 36) * 3 / GameScreen.font.getCharWidth();
        this.dialogText = text.toCharArray();
        // Pages are the ceiling of length over charsPerPage. On a 240-wide screen with 12-pixel
        // characters, charsPerPage is 204 * 3 / 12 = 51, so 120 characters give 2 full pages plus
        // a remainder, 3 in all. Empty text gives 0 pages, so the dialog closes as soon as it is
        // paged past once.
        this.pageCount = this.dialogText.length / this.charsPerPage;
        if (this.dialogText.length % this.charsPerPage != 0) {
            ++this.pageCount;
        }
        this.pageStart = 0;
        this.revealIndex = 0;
        this.pageIndex = 0;
        this.pageFull = false;
    }

    public void drawImage(final int n, final int n2, final int n3, final int heading) {
        GameScreen.hero.setHeading(heading);
    }

    public void drawTile(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (n == 0) {
            GameScreen.hero.setPosition(n5, n6);
            // Moving the hero also starts a camera pan to the new spot and pauses the script
            // through setPosition.
            this.setPosition(n5, n6);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, n2, n3, n4);
            if (this.actor != null) {
                this.actor.setPosition(n5, n6);
            }
        }
    }

    public void drawGrid(final int n, final int n2, final int n3, final int n4, final int stepSize) {
        if (n == 0) {
            GameScreen.hero.setStepSize(stepSize);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, n2, n3, n4);
            if (this.actor != null) {
                this.actor.setStepSize(stepSize);
            }
        }
    }

    public void markFlag(final int index, final int value) {
        // Always stores 1; the value argument is not used. index must be within the 100 flags.
        this.flags[index] = 1;
    }

    public void drawFrame(final int n, final int n2, final int type, final int n3, final int n4, final int n5, final int n6) {
        // For an NPC, followingActor makes paint track it until it stops. For the hero, waitActive
        // holds until the hero stops. The script pauses in both cases.
        if (n != 0) {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, n2, type, n3);
            if (this.actor != null) {
                this.actor.tryMove(n4, false);
                this.actor.moveTiles(n5);
                ScriptCommand.followingActor = true;
                if (n6 == 1) {
                    ScriptCommand.cameraFollow = false;
                }
                else {
                    ScriptCommand.cameraFollow = false;
                }
            }
        }
        else {
            ScriptCommand.waitActive = true;
            GameScreen.hero.moveInDirection(n4);
            GameScreen.hero.moveTiles(n5);
            if (n6 == 1) {
                ScriptCommand.cameraFollow = true;
            }
        }
        GameScreen.stateMachine.switchState(2);
    }

    public int getMode() {
        return 0;
    }

    public void fillArea(final int n, final int n2, final int n3, final int n4) {
    }

    public void addEntry5(final String s, final String s2, final String s3, final String s4, final String s5) {
    }
}
