/*
 * Runs the commands of the game's scene scripts and draws what they show, linking GameScreen's
 * script state machine to the field, hero, items, pets and UI pages. Commands that must wait, such
 * as dialogs, camera pans, timers, titles and popups, set a static flag and call
 * GameScreen.stateMachine.switchState(2). On each call, paint draws or polls what those flags
 * select, and the step that sees the wait end clears the flag and calls switchState(3). Dialog
 * paging, the countdown, the camera target and the actor reference carry state between these
 * calls. save and load keep the flag bytes, map path, a script path and the camera position in one
 * fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ScriptCommand implements ActionHandler {
    /**
     * The owning screen; through it this class sets scene and spareByte, caches battleScript and
     * starts load transitions.
     */
    private GameScreen game;
    public String scriptPath;
    public String boxText;
    /**
     * These flags are static, so every instance sees the same values. paint tests them on each
     * call to choose what to draw or poll. A wait's finishing step clears its own flag, while the
     * on/off effects such as blackout, letterbox, whiteout and shake are switched through their
     * set methods.
     */
    public static boolean dialogVisible;
    public static boolean messageBoxActive;
    public static boolean confirmActive;
    public static boolean timerActive;
    public static boolean cameraMoving;
    public static boolean waitActive;
    public static boolean followingActor;
    public static boolean transitionActive;
    public static boolean blackout;
    public static boolean menuActive;
    public static boolean effectActive;
    public static boolean popupActive;
    public static boolean titleActive;
    public static boolean shakeScreen;
    public static boolean smsRequested;
    public static boolean choiceActive;
    public static boolean whiteout;
    public static boolean letterbox;
    /**
     * When true, paint centres the camera on the hero while the hero's motion is -2. The
     * constructor sets it and panCamera clears it; the follow argument of walk and walkTo sets it
     * again only in the hero branches.
     */
    public static boolean cameraFollow;
    /**
     * targetX and targetY serve three commands: the goal of a camera pan, the top-left of the
     * picture in showPicture, and the top-left of the centred title in showTitle.
     */
    public int targetX;
    public int targetY;
    /**
     * The camera position a pan has reached so far; panCamera copies it from the field and
     * moveCamera steps it toward the target.
     */
    public int viewX;
    public int viewY;
    /**
     * Milliseconds to wait from startTime for waitSeconds and showPicture; drawTitle instead
     * counts it up as a frame number from 0 to 60.
     */
    public int countdown;
    /**
     * Paint calls left in a waitFrames wait; updateTimer takes one per call and ends the wait when
     * it reaches 0.
     */
    public int frameCountdown;
    /**
     * Letterbox growth step, from 0 to 26. Each of the two bars is (letterboxHeight - 1) * 2
     * pixels tall, so step 26 gives 50-pixel bars.
     */
    public int letterboxHeight;
    public long startTime;
    public long currentTime;
    /**
     * Horizontal offset given to field.draw. It is 4 or -4 while shaking, with flipShake swapping
     * the sign, and 0 otherwise.
     */
    private int shakeOffset;
    public String mapPath;
    public String message;
    public int textColor;
    public int textX;
    public int textY;
    public String speakerName;
    /**
     * The dialog text including the colour marker characters. Markers count toward charsPerPage
     * and revealIndex even though drawDialog does not draw them, so a page with markers shows
     * fewer visible characters.
     */
    public char[] dialogText;
    /**
     * Index of the first character on the current page. It is always pageIndex * charsPerPage,
     * since advancePage moves both together and showDialog starts both at 0.
     */
    public int pageStart;
    /**
     * Exclusive end of the characters drawDialog shows. It grows by one per draw and is clamped to
     * the page end and to the text length.
     */
    public int revealIndex;
    /**
     * Characters per page, set by showDialog from the screen width; pages are cut at this count,
     * not at word or line breaks.
     */
    public int charsPerPage;
    public int pageIndex;
    public int pageCount;
    /**
     * True once the page is fully revealed. It makes drawDialog blink the page marker and makes
     * the next advancePage move on instead of finishing the page.
     */
    public boolean pageFull;
    private int gridCols;
    private int gridRows;
    private int transitionFrames;
    private int transitionType;
    /**
     * One {x, y, width, height} entry per 24-pixel cell, row by row. It is allocated on the first
     * buildTileRects call from the screen size at that moment, then reused and changed in place by
     * stepTransition.
     */
    private short[][] gridRects;
    /**
     * Script flag bytes, written and read by save and load as one 100-byte block; setFlag uses
     * flags[5] as a counter.
     */
    public byte[] flags;
    /**
     * Set to 1 by requestSms when the entry is already done and back to 0 by clear; getSmsState
     * returns it to the script.
     */
    public byte smsState;
    /**
     * One image slot with two uses: the dialog portrait from showDialog and the picture from
     * loadPicture for the popup. showDialog replaces it only for the hero and the listed NPC ids,
     * so for other speakers the earlier image stays. advancePage clears it when a dialog closes.
     */
    private Image faceImage;
    private Image nameImage;
    private int effectX;
    private int effectY;
    private AnimatedSprite effectSprite;
    /**
     * Set by setupBattle after it starts the battle load transition.
     */
    public boolean commandPending;
    public String title;
    public String header;
    public String[] lines;
    public int selectedLine;
    int speed;
    /**
     * The arguments of setupBattle in order: three enemy ids, then kind and variant.
     */
    public int[] params;
    public boolean isNpc;
    /**
     * A value of 2 switches drawDialog's default text colour, which is also the colour the '&'
     * marker returns to.
     */
    public byte faceType;
    public byte isPlayer;
    /**
     * The sprite the latest actor command looked up. walk leaves it set so paint can follow it and
     * updateFollow can wait on it. advancePage calls its onStepEnd and drops it when a dialog
     * closes, and setSpriteState clears it right after use.
     */
    public ChestSprite actor;

    /**
     * Starts with all 100 flags at zero, the default text colour and speed 30. It also sets the
     * static cameraFollow, so creating an instance turns hero following back on for every
     * instance.
     */
    public ScriptCommand(GameScreen game) {
        this.textColor = 16777215;
        this.speed = 30;
        this.game = game;
        this.flags = new byte[100];
        cameraFollow = true;
    }

    /**
     * Zeroes the flag bytes in place; the array itself is kept, so its length stays 100.
     */
    public void clearFlags() {
        for (int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = 0;
        }
    }

    /**
     * Writes the 100 flag bytes, mapPath, scriptPath and the camera X and Y, the order load reads
     * them back. scriptPath holds the load-game script path only for this write. It is set to null
     * afterwards, also when stream is null or a write throws. Errors are printed, not passed on.
     */
    public void save(DataOutputStream stream) {
        this.scriptPath = "/script/loadgame.sd";
        if (stream != null) {
            try {
                for (int i = 0; i < this.flags.length; ++i) {
                    stream.writeByte(this.flags[i]);
                }
                stream.writeUTF(this.mapPath);
                stream.writeUTF(this.scriptPath);
                // The camera coordinates are written as shorts, so only values from -32768 to
                // 32767 come back unchanged.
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

    /**
     * Reads the layout save writes. Unlike save, it prints a failure and then throws it on to the
     * caller; a null stream does nothing. Flags already read stay changed when a later read fails.
     */
    public void load(DataInputStream stream) throws IOException {
        if (stream != null) {
            try {
                for (int i = 0; i < this.flags.length; ++i) {
                    this.flags[i] = stream.readByte();
                }
                this.mapPath = stream.readUTF();
                this.scriptPath = stream.readUTF();
                // Java evaluates arguments left to right, so X is read before Y, matching the
                // order save writes them.
                GameScreen.field.setCamera(stream.readShort(), stream.readShort());
            }
            catch (Exception ex) {
                System.out.println("ScriptCommand.load() error!");
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * A 1 in an argument resets that coordinate to the start of the dialog text area: x = 18, and
     * y = two character rows plus 29 pixels above the screen bottom. Any other value leaves that
     * coordinate as it is. For example, a 14-pixel character height on a 320-pixel screen gives y
     * = 320 - 28 - 29 = 263.
     */
    public void setTextPosition(int resetX, int resetY) {
        if (resetX == 1) {
            this.textX = 18;
        }
        if (resetY == 1) {
            this.textY = GameScreen.screenHeight - GameScreen.font.getCharHeight() * 2 - 29;
        }
        if (resetX == 1 && resetY == 1) {
            this.textX = 18;
            this.textY = GameScreen.screenHeight - GameScreen.font.getCharHeight() * 2 - 29;
        }
    }

    /**
     * Run by paint while timerActive is set. Example: waitSeconds(2) sets countdown to 2000, and
     * the first paint at least 2000 ms after startTime ends the wait. waitFrames(3) ends on the
     * third paint call.
     */
    public void updateTimer() {
        if (this.countdown > 0) {
            // The millisecond countdown takes priority; frameCountdown is used only while
            // countdown is 0. That is why waitSeconds and waitFrames each clear the other one.
            this.currentTime = System.currentTimeMillis();
            if (this.currentTime - this.startTime >= this.countdown) {
                timerActive = false;
                this.countdown = 0;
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

    public void drawMessageBox() {
        UiDraw.drawMessageBox(this.boxText);
    }

    /**
     * Draws one frame of the dialog: the portrait, the name plate, the speaker name, then the
     * revealed part of the current page from pageStart to revealIndex. Each call reveals one more
     * character, so the text types out at one character per paint, and the page is redrawn from
     * the start of the text area every time.
     */
    public void drawDialog() {
        boolean isMarker = false;
        if (this.faceImage != null) {
            // The portrait sits at the right edge with its bottom 56 pixels above the screen
            // bottom; anchor 20 is the MIDP top-left anchor.
            final int faceX = GameScreen.screenWidth - this.faceImage.getWidth();
            final int faceY = GameScreen.screenHeight - 56 - this.faceImage.getHeight();
            UiDraw.graphics.drawImage(this.faceImage, faceX, faceY, 20);
        }
        UiDraw.drawAnimFrame(this.speakerName, 0);
        UiDraw.graphics.drawImage(this.nameImage, 0, GameScreen.screenHeight - 54 - this.nameImage.getHeight(), 20);
        // Centres the name in a 50-pixel slot starting at x 7, counting 12 pixels per character: a
        // three-character name starts at 7 + (50 - 36) / 2 = 14.
        GameScreen.font.drawStringBuffered(this.speakerName, 7 + (50 - this.speakerName.length() * 12) / 2, GameScreen.screenHeight - 56 - 16, -65281, UiDraw.graphics);
        ++this.revealIndex;
        // With charsPerPage 51, page 0 stops at 51 characters and page 1 at 102. The text-length
        // clamp below then cuts the last page short.
        if (this.revealIndex > this.charsPerPage * (this.pageIndex + 1)) {
            this.revealIndex = this.charsPerPage * (this.pageIndex + 1);
            this.pageFull = true;
        }
        if (this.revealIndex > this.dialogText.length) {
            this.revealIndex = this.dialogText.length;
            this.pageFull = true;
        }
        // The page marker blinks: it is drawn while the time modulo 500 ms is above 100, so for
        // 399 ms of every 500.
        if (this.pageFull && System.currentTimeMillis() % 500L > 100L) {
            UiDraw.graphics.drawImage(GameResources.talkImages[4], GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, 20);
        }
        // Each frame starts from the speaker's default colour, so a marker on an earlier page does
        // not carry over to this one.
        this.textColor = ((this.faceType == 2) ? -6945284 : -16777216);
        // '@', '#', '%' and '&' are not drawn; they switch the text colour
        for (int i = this.pageStart; i < this.revealIndex; ++i) {
            if (this.dialogText[i] == '@') {
                this.textColor = -327166;
                isMarker = true;
            }
            else if (this.dialogText[i] == '#') {
                this.textColor = -294882;
                isMarker = true;
            }
            else if (this.dialogText[i] == '%') {
                this.textColor = -15465479;
                isMarker = true;
            }
            else if (this.dialogText[i] == '&') {
                this.textColor = ((this.faceType == 2) ? -6945284 : -16777216);
                isMarker = true;
            }
            // Marker characters set isMarker, so they change the colour without being drawn or taking
            // any width.
            if (!isMarker) {
                GameScreen.font.drawChar(this.dialogText[i], this.textX, this.textY + 5, this.textColor, UiDraw.graphics);
                this.textX += GameScreen.font.getCharWidth();
                // Wraps to the next row when x comes within 24 pixels of the right edge. x returns
                // to 18 and y drops one character height plus one pixel; if that passes the screen
                // bottom, both coordinates restart at the start of the text area.
                if (this.textX >= GameScreen.screenWidth - 24) {
                    this.setTextPosition(1, 0);
                    this.textY += GameScreen.font.getCharHeight() + 1;
                    if (this.textY > GameScreen.screenHeight) {
                        this.setTextPosition(1, 1);
                    }
                }
            }
            isMarker = false;
        }
        // Leaves the pen at the start position so the next frame redraws the page from the same
        // place.
        this.setTextPosition(1, 1);
    }

    /**
     * Paging works in two steps. If the page is still being revealed, revealIndex jumps to the
     * page end and the page is marked full. If it is already full, pageStart and pageIndex move to
     * the next page. Once pageIndex reaches pageCount the dialog closes, the script resumes with
     * state 3, and the actor, portrait and NPC mark are dropped.
     */
    public void advancePage() {
        if (this.pageFull) {
            this.pageFull = false;
            this.pageStart += this.charsPerPage;
            this.revealIndex = this.pageStart;
            ++this.pageIndex;
            if (this.pageIndex >= this.pageCount) {
                ScriptCommand.dialogVisible = false;
                this.dialogText = null;
                GameScreen.stateMachine.switchState(3);
                // The actor may be left over from an earlier walk or lookup; onStepEnd runs on it
                // before it is released.
                if (this.actor != null) {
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
            // Example: 120 characters at 51 per page. On the third page the jump target of 153 is
            // cut to 120.
            if (this.revealIndex > this.dialogText.length) {
                this.revealIndex = this.dialogText.length;
            }
        }
    }

    /**
     * Shows a two-line choice. It stores the header and the lines, sets scene 11 and pauses the
     * script with state 2. drawChoices then draws the choice while choiceActive is set, and
     * getChoice reports selectedLine.
     */
    public void showChoices(final String header, final String first, final String second) {
        ScriptCommand.choiceActive = true;
        this.header = header;
        this.lines = new String[2];
        this.lines[0] = first;
        this.lines[1] = second;
        this.game.scene = 11;
        GameScreen.stateMachine.switchState(2);
    }

    /**
     * Three-line form of the two-line showChoices, with the same scene and pause.
     */
    public void showChoices(final String header, final String first, final String second, final String third) {
        ScriptCommand.choiceActive = true;
        this.header = header;
        this.lines = new String[3];
        this.lines[0] = first;
        this.lines[1] = second;
        this.lines[2] = third;
        this.game.scene = 11;
        GameScreen.stateMachine.switchState(2);
    }

    /**
     * The header wraps at 19 characters per row on a 240-pixel-wide screen and at 14 otherwise.
     * The options start below it, allowing 14 pixels per header row, then 20 pixels lower, with 13
     * pixels between options.
     */
    private void drawChoices() {
        UiDraw.graphics.drawImage(GameResources.talkImages[0], 0, GameScreen.screenHeight - 68, 20);
        GameScreen.font.drawStringWrapped(this.header, (GameScreen.screenWidth == 240) ? 19 : 14, 4, GameScreen.screenHeight - 68 + 6, -203076, UiDraw.graphics);
        int top = GameScreen.screenHeight - 68 + 6 + Utils.countChunks(this.header, (GameScreen.screenWidth == 240) ? 19 : 14) * 14;
        for (int i = 0; i < this.lines.length; ++i) {
            // Centres each option. With 12-pixel characters on a 240-pixel screen, a 6-character
            // line starts at (240 - 72) / 2 = 84, and the arrow for the selected line is drawn 35
            // pixels left of that.
            final int lineX = (GameScreen.screenWidth - this.lines[i].length() * GameScreen.font.getCharWidth()) / 2;
            GameScreen.font.drawStringBuffered(this.lines[i], lineX, top + i * 13 + 20, -203076, UiDraw.graphics);
            // The arrow blinks: it is shown while the time modulo 500 ms is above 300, for 199 ms
            // of every 500.
            if (i == this.selectedLine && System.currentTimeMillis() % 500L > 300L) {
                GameScreen.font.drawStringBuffered("－－＞", lineX - 35, top + i * 13 + 20, -203076, UiDraw.graphics);
            }
        }
    }

    public int getChoice() {
        return this.selectedLine;
    }

    public void setIndex(final int index) {
    }

    public void showMessage() {
        UiDraw.drawMessageBox(this.message);
    }

    /**
     * Lays the screen out as a grid of 24-pixel cells. Mode 0 gives each cell its full 24x24
     * square. Any other mode gives a 12x12 square starting 12 pixels right of and below the cell's
     * corner, which stepTransition then grows. A 320-pixel height gives 13 rows and leaves 8
     * pixels at the bottom uncovered.
     */
    public void buildTileRects(final int mode) {
        short cellX = 0;
        short cellY = 0;
        // The array is allocated only once, so later calls keep the grid size of the first call.
        if (this.gridRects == null) {
            this.gridCols = GameScreen.screenWidth / 24;
            this.gridRows = GameScreen.screenHeight / 24;
            this.gridRects = new short[this.gridCols * this.gridRows][4];
        }
        if (mode == 0) {
            for (int i = 0; i < this.gridRows; ++i) {
                for (int j = 0; j < this.gridCols; ++j) {
                    this.gridRects[i * this.gridCols + j][0] = cellX;
                    this.gridRects[i * this.gridCols + j][1] = cellY;
                    this.gridRects[i * this.gridCols + j][2] = 24;
                    this.gridRects[i * this.gridCols + j][3] = 24;
                    cellX += 24;
                }
                cellX = 0;
                cellY += 24;
            }
        }
        else {
            for (int k = 0; k < this.gridRows; ++k) {
                for (int l = 0; l < this.gridCols; ++l) {
                    this.gridRects[k * this.gridCols + l][0] = (short)(cellX + 12);
                    this.gridRects[k * this.gridCols + l][1] = (short)(cellY + 12);
                    this.gridRects[k * this.gridCols + l][2] = 12;
                    this.gridRects[k * this.gridCols + l][3] = 12;
                    cellX += 24;
                }
                cellX = 0;
                cellY += 24;
            }
        }
    }

    /**
     * Draws one frame of the tile transition in black, then changes each rectangle for the next
     * frame. In the growing type, the rectangle drawn at frame k (0 to 11) starts 12 - k pixels
     * into its cell and is 12 + 2k wide. The last one drawn is 34 pixels wide, starting 1 pixel
     * in, so it overlaps its neighbours.
     */
    public void stepTransition(final boolean resumeScript) {
        UiDraw.graphics.setColor(0);
        // Type 0 shrinks each square by 1 pixel per side per frame. After the 12 frames set by
        // startTileTransition, a 24-pixel square reaches width 0 at offset (12, 12). Each
        // rectangle is drawn before it is changed.
        if (this.transitionType == 0) {
            for (int i = 0; i < this.gridCols * this.gridRows; ++i) {
                UiDraw.graphics.fillRect((int)this.gridRects[i][0], (int)this.gridRects[i][1], (int)this.gridRects[i][2], (int)this.gridRects[i][3]);
                ++this.gridRects[i][0];
                ++this.gridRects[i][1];
                this.gridRects[i][2] -= 2;
                this.gridRects[i][3] -= 2;
            }
            --this.transitionFrames;
        }
        else {
            for (int j = 0; j < this.gridCols * this.gridRows; ++j) {
                UiDraw.graphics.fillRect((int)this.gridRects[j][0], (int)this.gridRects[j][1], (int)this.gridRects[j][2], (int)this.gridRects[j][3]);
                --this.gridRects[j][0];
                --this.gridRects[j][1];
                this.gridRects[j][2] += 2;
                this.gridRects[j][3] += 2;
            }
            --this.transitionFrames;
        }
        // The transition ends after 12 calls. resumeScript chooses whether the state machine goes
        // to state 3, as after the other waits, or to state 1.
        if (this.transitionFrames <= 0) {
            ScriptCommand.transitionActive = false;
            if (resumeScript) {
                GameScreen.stateMachine.switchState(3);
            }
            else {
                GameScreen.stateMachine.switchState(1);
            }
        }
    }

    /**
     * Drops the references held for the texts, the portrait, the battle parameters, and the effect
     * and actor sprites. It resets smsState and asks the VM to collect garbage. flags, mapPath and
     * the static flags are left unchanged.
     */
    public void clear() {
        this.smsState = 0;
        this.actor = null;
        this.boxText = null;
        this.dialogText = null;
        this.message = null;
        this.faceImage = null;
        this.effectSprite = null;
        this.speakerName = null;
        this.header = null;
        this.lines = null;
        this.params = null;
        this.title = null;
        System.gc();
    }

    /**
     * Starts a 12-frame tile transition of the given type and pauses the script with state 2.
     * Clearing blackout stops paint from filling the screen black once the tiles are done.
     */
    public void startTileTransition(final int transitionType) {
        GameScreen.stateMachine.switchState(2);
        this.transitionFrames = 12;
        this.transitionType = transitionType;
        ScriptCommand.transitionActive = true;
        ScriptCommand.blackout = false;
        this.buildTileRects(transitionType);
    }

    public void setBlackout(final int on) {
        if (on == 1) {
            ScriptCommand.blackout = true;
        }
        else {
            ScriptCommand.blackout = false;
        }
    }

    /**
     * Called by paint while letterboxHeight is above 0. The bars grow one step per call while
     * letterbox is on, up to step 26 (50 pixels each). After letterbox is turned off they shrink
     * one step per call until paint stops calling this at 0. At step 1 the bars are 0 pixels tall;
     * at step 0 the height is -2, which MIDP fillRect draws as nothing.
     */
    public void drawLetterbox() {
        if (ScriptCommand.letterbox) {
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

    /**
     * Turning on restarts the bars at step 1, so paint starts calling drawLetterbox. Turning off
     * keeps the current height, so the bars shrink away over the following frames.
     */
    public void setLetterbox(final int on) {
        if (on == 1) {
            ScriptCommand.letterbox = true;
            this.letterboxHeight = 1;
        }
        else {
            ScriptCommand.letterbox = false;
        }
    }

    public void setScene(final int scene) {
        // Values below 32 become spareByte; anything from 32 up sets scene to 32.
        if (scene < 32) {
            this.game.spareByte = (byte)scene;
        }
        else {
            this.game.scene = 32;
        }
        GameScreen.stateMachine.switchState(2);
    }

    public void openPage(final int id) {
        // Below 10 opens a shop page, above 100 a dialog, and 10 to 100 push the UI page of that
        // id.
        if (id < 10) {
            GameScreen.pageRenderer.showPage(id);
        }
        else if (id > 100) {
            GameScreen.pageRenderer.openDialog(id);
        }
        else {
            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, id, 8));
        }
    }

    public int getValue(final int value) {
        return value;
    }

    public String getText(final String text, final int number) {
        return new StringBuffer().append(text).append(number).toString();
    }

    /**
     * Starts load task loadTask on the owning screen and sets state 1, not the state 2 used by the
     * other pausing commands.
     */
    public void startTransition(final int loadTask) {
        System.out.println(new StringBuffer().append("设置游戏状态======游戏状态===== ").append(loadTask));
        this.game.startTransition(loadTask);
        GameScreen.stateMachine.switchState(1);
    }

    /**
     * Texts shorter than 4 characters are replaced by a name from field.generateName(); for
     * example, an empty string or a three-letter one gets a generated name. startTime is recorded
     * and the script pauses with state 2.
     */
    public void showMessageBox(final String text) {
        ScriptCommand.messageBoxActive = true;
        if (text.length() < 4) {
            this.boxText = GameScreen.field.generateName();
        }
        else {
            this.boxText = text;
        }
        this.startTime = System.currentTimeMillis();
        GameScreen.stateMachine.switchState(2);
    }

    /**
     * Polled by paint while followingActor is set. walk sets that flag only after finding a
     * sprite, so actor is non-null here. The wait ends once actor.isStopped() returns true.
     */
    public void updateFollow() {
        if (this.actor.isStopped()) {
            ScriptCommand.followingActor = false;
            GameScreen.stateMachine.switchState(3);
        }
    }

    /**
     * Polled by paint while a hero walk has waitActive set; the script resumes once
     * hero.isStopped() returns true.
     */
    public void updateWalkWait() {
        if (GameScreen.hero.isStopped()) {
            ScriptCommand.waitActive = false;
            GameScreen.stateMachine.switchState(3);
        }
    }

    /**
     * Raises flags[5] by one per call and holds it at 50, so the byte stays far below its 127
     * limit. For example, the 51st call leaves it at 50.
     */
    public void setFlag(final int flag) {
        ++this.flags[5];
        if (this.flags[5] > 50) {
            this.flags[5] = 50;
            return;
        }
    }

    public void openChest(final int chest, final int reward, final int count) {
        // The chest command of /script/box{chest}.sd: that chest stays open (GameMap.boxOpened,
        // saved) and gives count of reward (addReward: goods id + 500, -1 money, else an equipment
        // id).
        GameScreen.field.boxOpened[chest - 1] = true;
        GameScreen.itemData.addReward(reward, count);
    }

    /**
     * Adds a pet of the given level and species; addActor with type 3 passes its x argument as the
     * level.
     */
    public void addMember(final int level, final int species) {
        GameScreen.pets.add(level, species);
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

    /**
     * Turning on takes effect only when the hero is active and not already flying. Turning off
     * also calls hero.setMode(3), but only if the hero was flying.
     */
    public void setFlying(final int on) {
        System.out.println(new StringBuffer().append("loading map.....设置坐骑....script....   ").append(on).toString());
        if (on == 1) {
            if (GameScreen.hero.isActive && !GameScreen.hero.flying) {
                GameScreen.hero.flying = true;
            }
        }
        else if (GameScreen.hero.flying) {
            GameScreen.hero.flying = false;
            GameScreen.hero.setMode(3);
        }
    }

    public void setOpacity(final int n, final int n2) {
    }

    /**
     * Every pet whose id matches is changed, not just the first. Each one gets the level as a
     * byte, then setLevel(level, 0), then resetSkills, in that order; null slots are skipped.
     */
    public void setMemberLevel(final int id, final int level) {
        for (int i = 0; i < GameScreen.pets.members.length; ++i) {
            if (GameScreen.pets.members[i] != null && GameScreen.pets.members[i].id == id) {
                GameScreen.pets.members[i].level = (byte)level;
                GameScreen.pets.members[i].setLevel(level, 0);
                GameScreen.pets.members[i].resetSkills();
            }
        }
    }

    /**
     * Starts a scripted pan and pauses the script with state 2. A -1 in either coordinate pans to
     * the hero instead. Hero following is switched off here and stays off after the pan until a
     * hero walk or walkTo turns it back on.
     */
    public void panCamera(int targetX, int targetY) {
        ScriptCommand.cameraFollow = false;
        ScriptCommand.cameraMoving = true;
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

    /**
     * Steps the camera 4 pixels per axis per call and ends the pan once both axes are within 4
     * pixels, so the camera can stop up to 3 pixels short. From 100 toward 110 it moves to 104,
     * then 108, and stops 2 pixels short. The two tests per axis run in turn, so a gap under 4 is
     * stepped and then stepped back: from 100 toward 102 the view goes to 104 and back to 100.
     */
    public void moveCamera() {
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

    /**
     * Paths of 10 characters or fewer are not stored, so mapPath keeps its previous value for
     * them. Load task 2 starts in either case, after the script pauses.
     */
    public void loadMap(final String mapPath) {
        System.out.println(new StringBuffer().append("loadMap ::::=======load===").append(mapPath));
        if (mapPath.length() > 10) {
            this.mapPath = mapPath;
        }
        GameScreen.stateMachine.switchState(2);
        this.game.startTransition(2);
    }

    public int getMapId() {
        return GameScreen.field.getId();
    }

    public void setCamera(final int x, final int y) {
        GameScreen.field.setCamera(x, y);
    }

    /**
     * Marks a single tile as a 1x1 area; freeTile and the area forms call the same field methods
     * with two corners.
     */
    public void blockTile(final int tx, final int ty) {
        GameScreen.field.markArea(tx, ty, tx, ty);
    }

    public void freeTile(final int tx, final int ty) {
        GameScreen.field.clearArea(tx, ty, tx, ty);
    }

    public void blockArea(final int tx1, final int ty1, final int tx2, final int ty2) {
        GameScreen.field.markArea(tx1, ty1, tx2, ty2);
    }

    public void freeArea(final int tx1, final int ty1, final int tx2, final int ty2) {
        GameScreen.field.clearArea(tx1, ty1, tx2, ty2);
    }

    public void addObject(final String script, final int tx, final int ty) {
        GameScreen.field.addObject(script, tx, ty);
    }

    public void removeObject(final int tx, final int ty) {
        GameScreen.field.removeObject(tx, ty);
    }

    public void resetTile(final int tx, final int ty) {
        GameScreen.field.resetCell(tx, ty);
    }

    /**
     * Adds the script object and blocks the tile only if a class-2 sprite of charClass stands at
     * that tile.
     */
    public void attachScript(final int charClass, final int tx, final int ty, final String script) {
        if (GameScreen.field.findSprite(2, charClass, tx, ty) != null) {
            GameScreen.field.addObject(script, tx, ty);
            GameScreen.field.markArea(tx, ty, tx, ty);
        }
    }

    public void openDialog(final int id) {
        GameScreen.pageRenderer.openDialog(id);
    }

    /**
     * Uses the shared actor field for the lookup and then clears it, so a later follow or dialog
     * close does not act on this sprite.
     */
    public void setSpriteState(final int charClass, final int tx, final int ty, final int state) {
        this.actor = (ChestSprite)GameScreen.field.findSprite(2, charClass, tx, ty);
        if (this.actor != null) {
            this.actor.setState(state);
            this.actor = null;
        }
    }

    /**
     * Example: seconds 3 gives a countdown of 3000 ms, measured from startTime by updateTimer.
     */
    public void waitSeconds(final int seconds) {
        GameScreen.stateMachine.switchState(2);
        this.countdown = seconds * 1000;
        this.frameCountdown = 0;
        this.startTime = System.currentTimeMillis();
        this.currentTime = 0L;
        ScriptCommand.timerActive = true;
    }

    public void waitFrames(final int frameCountdown) {
        GameScreen.stateMachine.switchState(2);
        this.frameCountdown = frameCountdown;
        this.countdown = 0;
        ScriptCommand.timerActive = true;
    }

    /**
     * Type 0 places the hero, at its start position when x or y is negative, centres the camera on
     * it and adds it to the field. Type 2 creates an NPC with an emotion overlay. Type 1 creates
     * an idle monster with motion -1. Type 3 adds a pet with x as its level and id as its species.
     * Other types do nothing.
     */
    public void addActor(final int type, final int id, final int x, final int y) {
        System.out.println(new StringBuffer().append("addSprite ===  =======   ").append(id).append(" ::::::: ").append(x).append("===").append(y));
        if (type == 0) {
            if (x >= 0 && y >= 0) {
                GameScreen.hero.setPosition(x, y);
                GameScreen.field.setCamera(x, y);
            }
            else {
                GameScreen.hero.setPosition(GameScreen.hero.startX, GameScreen.hero.startY);
                GameScreen.field.setCamera(GameScreen.hero.startX, GameScreen.hero.startY);
            }
            GameScreen.hero.onStepEnd();
            GameScreen.field.addSprite(GameScreen.hero);
        }
        else if (type == 2) {
            final ChestSprite npc = new ChestSprite(2, id, 0, x, y, GameScreen.field);
            if (npc != null) {
                npc.applyFrame(GameScreen.spriteLoader.createSprite(2, id));
                GameScreen.field.addSprite(npc);
                npc.createOverlay(GameResources.emotionAnim);
            }
        }
        else if (type == 1) {
            final Monster monster = new Monster(2, id, 0, x, y, GameScreen.field);
            if (monster != null) {
                monster.applyFrame(GameScreen.spriteLoader.createSprite(1, id));
                monster.staysIdle = true;
                monster.setMotion(-1);
                GameScreen.field.addSprite(monster);
            }
        }
        else if (type == 3) {
            this.addMember(x, id);
        }
    }

    public void setWhiteout(final int on) {
        if (on == 1) {
            ScriptCommand.whiteout = true;
        }
        else {
            ScriptCommand.whiteout = false;
        }
    }

    public void drawWhiteout() {
        UiDraw.flashScreen();
    }

    /**
     * Turning on starts the offset at 4; flipShake then alternates it 4, -4, 4 on each call.
     * Turning off sets it to 0 so the field is drawn unshifted.
     */
    public void setShake(final int on) {
        if (on == 1) {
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

    /**
     * The loaded image goes into faceImage, the same slot the dialog portrait uses.
     */
    public void loadPicture(final String path) {
        this.faceImage = ResourceLoader.loadImage(path);
    }

    public void releasePicture() {
        this.faceImage = null;
        this.message = null;
        System.gc();
    }

    /**
     * Shows faceImage at the given top-left over a black screen for 3 seconds, counted by
     * drawPopup from startTime, and pauses the script.
     */
    public void showPicture(final int targetX, final int targetY) {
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
        // The popup stays up for countdown milliseconds, which is 3000 when started by showPicture.
        if (System.currentTimeMillis() - this.startTime >= this.countdown) {
            ScriptCommand.popupActive = false;
            GameScreen.stateMachine.switchState(3);
        }
    }

    /**
     * Centres the title, laid out in rows of up to 14 characters, 12 pixels per character and 15
     * pixels per row. A 20-character title on a 240x320 screen is 168 pixels wide and 2 rows tall,
     * so it starts at ((240 - 168) / 2, (320 - 30) / 2) = (36, 145).
     */
    public void showTitle(final int n, final int n2, final String title) {
        ScriptCommand.titleActive = true;
        this.title = title;
        this.targetX = (GameScreen.screenWidth - ((title.length() > 14) ? 14 : title.length()) * 12) / 2;
        this.targetY = (GameScreen.screenHeight - (title.length() / 14 + 1) * 15) / 2;
        this.countdown = 0;
        GameScreen.stateMachine.switchState(2);
    }

    public void drawTitle() {
        UiDraw.fillScreen(0);
        UiDraw.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        int alpha;
        // alpha fades in, holds, then fades out over 60 frames
        if (this.countdown > 45) {
            // Counts 46 to 60 give alpha 210 down to 0. Counts 0 to 45 give count * 15, capped at
            // 255 from count 17 on; for example, count 10 gives 150.
            alpha = (60 - this.countdown) * 15;
        }
        else {
            alpha = ((this.countdown * 15 < 255) ? (this.countdown * 15) : 255);
        }
        // The alpha goes in the top byte, above the fixed 0xFFFFFF colour bits.
        final int color = (alpha << 24) | 0xFFFFFF;
        if (this.title != null) {
            UiDraw.drawTextWrapped(this.title, this.targetX, this.targetY, 12 * 14 + 2, (this.title.length() / 14 + 1) * 15, 12, color, 0, 2, UiDraw.graphics);
        }
        // countdown is shared with the timer and the popup. The title counts it up from 0, set
        // by showTitle, and sets it back to 0 when it ends.
        ++this.countdown;
        // The title is drawn at counts 0 to 60, 61 frames in all, before it ends and the script
        // resumes.
        if (this.countdown > 60) {
            this.countdown = 0;
            ScriptCommand.titleActive = false;
            this.title = null;
            GameScreen.stateMachine.switchState(3);
        }
    }

    /**
     * Builds the effect sprite from a sprite pack at (0, 0); drawEffect places it on each frame.
     */
    public void loadEffect(final String pack) {
        this.effectSprite = new AnimatedSprite(GameScreen.spriteLoader.loadSprite(pack), 0, 0);
    }

    public void stopEffect() {
        ScriptCommand.effectActive = false;
        // Requires loadEffect to have created effectSprite.
        this.effectSprite.release();
        this.effectSprite = null;
        System.gc();
    }

    /**
     * A negative animId only turns the effect on, keeping its position and animation. A negative
     * frame keeps the sprite's current frame.
     */
    public void playEffect(final int x, final int y, final int animId, final int frame) {
        ScriptCommand.effectActive = true;
        if (animId >= 0) {
            this.effectX = x;
            this.effectY = y;
            this.effectSprite.setAnimationId(animId);
            if (frame >= 0) {
                this.effectSprite.setFrame(frame);
            }
        }
    }

    public void drawEffect() {
        if (this.effectSprite != null) {
            // effectX and effectY are map coordinates; adding the camera offset turns them into
            // screen positions.
            this.effectSprite.setPosition(this.effectX + TileMap.offsetX, this.effectY + TileMap.offsetY);
            this.effectSprite.draw(UiDraw.graphics);
        }
    }

    public int getFlag(final int index) {
        return this.flags[index];
    }

    /**
     * Pauses the script with state 2; paint draws the box while confirmActive is set.
     */
    public void showConfirmBox(final String text) {
        ScriptCommand.confirmActive = true;
        this.boxText = text;
        GameScreen.stateMachine.switchState(2);
    }

    public void drawConfirmBox() {
        UiDraw.drawConfirmBox(this.boxText);
    }

    public void addMission(final int id, final String title, final String description) {
        GameScreen.progress.addMission(id, title, description);
    }

    public void removeMission(final int id) {
        GameScreen.progress.removeMission(id);
    }

    public int getMissionStatus(final int id) {
        return GameScreen.progress.getStatus(id);
    }

    /**
     * The quest id is id / 1000: 3005 sets quest 3 and looks up the NPC with id 3. id 1002 still
     * sets quest 1, because setStatus runs before the override, but it looks up NPC 121 for the
     * quest mark.
     */
    public void setMissionStatus(final int id, final int status) {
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

    public int lacksGoods(final int id, final int count) {
        // 888 raises the hero's isActive instead of checking items. Otherwise the result is 1
        // when the item is missing and 0 when it is held.
        if (id == 888) {
            GameScreen.hero.isActive = true;
            return 0;
        }
        if (GameScreen.itemData.getGoodsCount(id) < count) {
            return 1;
        }
        return 0;
    }

    public void takeGoods(final int id, final int count) {
        // Negative id subtracts count gold, clamped at 0. Values from 0 to 1000 pass id - 500 to
        // findGoodsIndex, e.g. 503 gives 3, and a count of -1 changes nothing. 2000 removes the
        // first pet; any other value does nothing.
        if (id < 0) {
            GameScreen.itemData.money -= count;
            if (GameScreen.itemData.money < 0) {
                GameScreen.itemData.money = 0;
            }
        }
        else if (id >= 0 && id <= 1000) {
            if (count != -1) {
                GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.itemData.findGoodsIndex(id - 500)].id, count);
            }
        }
        else if (id == 2000) {
            GameScreen.pets.remove(0);
        }
    }

    public int getItemCount(final int id) {
        if (id < 0) {
            return GameScreen.itemData.money;
        }
        // Uses the same 500 offset as takeGoods; a negative id asks for gold.
        return GameScreen.itemData.getGoodsCount(id - 500);
    }

    /**
     * Reads slot 0 of the pet list.
     */
    public int getFirstMemberId() {
        return GameScreen.pets.members[0].id;
    }

    /**
     * If the entry is already done, smsState becomes 1 and the script continues without pausing.
     * Otherwise the entry id goes to pageRenderer.smsType, a UI page with id 67 is pushed the way
     * openPage pushes pages, and the script pauses with state 2.
     */
    public void requestSms(final int id) {
        ScriptCommand.smsRequested = true;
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

    public void setEventFlag(final int switchNumber) {
        // switchNumber is 1-based; 1 sets switchStates[0].
        GameScreen.field.switchStates[switchNumber - 1] = true;
    }

    /**
     * Starts load task 1 after pausing the script; setupBattle does the same after storing its
     * enemies.
     */
    public void beginBattle() {
        GameScreen.stateMachine.switchState(2);
        this.game.startTransition(1);
    }

    /**
     * The battle script is loaded from /script/sf.sd only the first time and cached on the screen,
     * then run with state 3.
     */
    public void runBattleScript(final int charClass) {
        if (this.game.battleScript == null) {
            this.game.battleScript = GameScreen.stateMachine.loadScript("/script/sf.sd");
        }
        GameScreen.stateMachine.runScript(this.game.battleScript);
        GameScreen.stateMachine.switchState(3);
        // The scene is charClass - 200, e.g. 203 gives 3.
        GameScreen.field.battleScene = (byte)(charClass - 200);
    }

    /**
     * Stores the battle arguments in params, picks the battle scene, starts load task 1, and sets
     * commandPending last.
     */
    public void setupBattle(final int enemy1, final int enemy2, final int enemy3, final int kind, final int variant) {
        this.params = new int[5];
        this.params[0] = enemy1;
        this.params[1] = enemy2;
        this.params[2] = enemy3;
        this.params[3] = kind;
        this.params[4] = variant;
        System.out.println(new StringBuffer().append("=id1=====id2=======  ").append(enemy1).append(":::::").append(enemy2)
                .append("::::: ").append(enemy3).append("===id4===").append(kind).toString());
        // Only a kind of 17 or 23 selects battle scene 3; everything else sets -1.
        if (kind != 17 && kind != 23) {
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
        // when its state is -2. followingActor needs actor to be set, which walk does.
        if (ScriptCommand.cameraMoving) {
            this.moveCamera();
        }
        else if (ScriptCommand.followingActor) {
            GameScreen.field.setCamera(this.actor.getX(), this.actor.getY());
        }
        else if (ScriptCommand.cameraFollow && GameScreen.hero.getMotion() == -2) {
            GameScreen.field.setCamera(GameScreen.hero.getX(), GameScreen.hero.getY());
        }
        // The clear happens after the camera update and before the field draws, so the field is
        // painted over a black screen.
        if (GameScreen.field.needsClear()) {
            UiDraw.graphics.setColor(0);
            UiDraw.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        // The shake offset shifts the whole field horizontally by shakeOffset pixels.
        GameScreen.field.draw(this.shakeOffset, 0, UiDraw.graphics);
        // HUD icons show only while no UI page is open and neither blackout nor a transition is
        // active; while a page is open, the two soft-key images are drawn instead.
        if (!GameScreen.uiLayer.isOpen()) {
            if (!ScriptCommand.blackout && !ScriptCommand.transitionActive) {
                UiDraw.graphics.drawImage(GameResources.icon0Image, 1, GameScreen.screenHeight - GameResources.icon0Image.getHeight(), 20);
                UiDraw.graphics.drawImage(GameResources.icon1Image, GameScreen.screenWidth - GameResources.icon1Image.getWidth(), 1, 20);
            }
        }
        else {
            UiDraw.graphics.drawImage(GameResources.otherImages[0], 1, GameScreen.screenHeight - 22, 20);
            UiDraw.graphics.drawImage(GameResources.otherImages[1], GameScreen.screenWidth - 17, GameScreen.screenHeight - 22, 20);
        }
        // Later draws lie on top of earlier ones: field, HUD or soft keys, popup, menus,
        // letterbox, the blackout fill, effects, then script box, title, dialog, and
        // choices last.
        if (ScriptCommand.popupActive) {
            this.drawPopup();
        }
        if (ScriptCommand.menuActive) {
            this.showMessage();
        }
        if (ScriptCommand.confirmActive) {
            this.drawConfirmBox();
        }
        // Timer, walk and follow waits are checked here, once per paint call, so a waitFrames
        // count is a count of paint calls.
        if (ScriptCommand.timerActive) {
            this.updateTimer();
        }
        if (ScriptCommand.waitActive) {
            this.updateWalkWait();
        }
        if (ScriptCommand.followingActor) {
            this.updateFollow();
        }
        if (this.letterboxHeight > 0) {
            this.drawLetterbox();
        }
        // setBlackout(1) covers everything drawn so far with black, while effects, title, dialog and
        // choices are still drawn over it.
        if (ScriptCommand.blackout) {
            UiDraw.fillScreen(-16777216);
        }
        if (ScriptCommand.effectActive) {
            this.drawEffect();
        }
        if (ScriptCommand.messageBoxActive) {
            System.out.println(new StringBuffer().append("loading map.......script....   ").append(GameScreen.hero.isActive).toString());
            this.drawMessageBox();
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

    /**
     * who 0 turns the hero. Any other value looks up a class-2 sprite of charClass at the tile and
     * leaves it in actor. Motion -1 is set after the direction.
     */
    public void turn(final int who, final int charClass, final int tx, final int ty, final int direction) {
        if (who == 0) {
            GameScreen.hero.setDirection(direction);
            GameScreen.hero.setMotion(-1);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, charClass, tx, ty);
            if (this.actor != null) {
                this.actor.setDirection(direction);
                this.actor.setMotion(-1);
            }
        }
    }

    /**
     * Same lookup as turn: the hero for who 0, otherwise the class-2 sprite at the tile, which
     * stays in actor.
     */
    public void setCharClass(final int who, final int charClass, final int tx, final int ty, final int newClass) {
        if (who == 0) {
            GameScreen.hero.setCharClass(newClass);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, charClass, tx, ty);
            if (this.actor != null) {
                this.actor.setCharClass(newClass);
            }
        }
    }

    /**
     * Sets channel 1 of the sound system to 0.
     */
    public void stopMusic() {
        GameScreen.sound.setChannel((byte)1, (byte)0);
    }

    /**
     * Unlike walk, this neither pauses the script nor sets a wait flag, so the script goes on
     * while the sprite moves. For the hero, follow 1 turns hero following on and any other value
     * turns it off; for another sprite, following is turned off either way.
     */
    public void walkTo(final int who, final int charClass, final int tx, final int ty, final int toTx, final int toTy, final int follow) {
        if (who == 0) {
            GameScreen.field.moveSprite(GameScreen.hero, toTx, toTy);
            if (follow == 1) {
                ScriptCommand.cameraFollow = true;
            }
            else {
                ScriptCommand.cameraFollow = false;
            }
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, charClass, tx, ty);
            if (this.actor != null) {
                if (follow == 1) {
                    ScriptCommand.cameraFollow = false;
                }
                else {
                    ScriptCommand.cameraFollow = false;
                }
                GameScreen.field.moveSprite(this.actor, toTx, toTy);
            }
        }
    }

    /**
     * Only the last two arguments are used, as the tile whose object is removed.
     */
    public void removeObject(final int n, final int n2, final int n3) {
        GameScreen.field.removeObject(n2, n3);
    }

    /**
     * Type 0 removes a sprite by id, type 2 removes the sprite at the tile, and other types do
     * nothing.
     */
    public void removeSprite(final int type, final int charClass, final int tx, final int ty) {
        if (type == 0) {
            GameScreen.field.removeSpriteById(0, charClass);
        }
        else if (type == 2) {
            GameScreen.field.removeSpriteAt(2, charClass, tx, ty);
        }
    }

    /**
     * Pauses the script with state 2 without setting any flag that paint checks.
     */
    public void holdScript() {
        GameScreen.stateMachine.switchState(2);
    }

    /**
     * Opens a dialog and pauses the script. Type 0 uses the hero portrait and sets isPlayer; type
     * 2 marks an NPC and picks a portrait for the listed ids. The name plate image is loaded again
     * on every call.
     */
    public void showDialog(final int type, final int id, final int n, final int n2, final String speakerName, final int faceType, final String text) {
        GameScreen.stateMachine.switchState(2);
        this.faceType = (byte)faceType;
        this.isPlayer = (byte)(type == 0 ? 1 : 0);
        ScriptCommand.dialogVisible = true;
        this.speakerName = speakerName;
        this.isNpc = false;
        this.nameImage = ResourceLoader.loadImage("/face/name.png");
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
        // Pages round up: 120 characters at 51 per page give 120 / 51 = 2 with a remainder of 18,
        // so 3 pages. Empty text gives 0 pages: the first draw marks the page full, and the next
        // advancePage closes the dialog.
        this.pageCount = this.dialogText.length / this.charsPerPage;
        if (this.dialogText.length % this.charsPerPage != 0) {
            ++this.pageCount;
        }
        this.pageStart = 0;
        this.revealIndex = 0;
        this.pageIndex = 0;
        this.pageFull = false;
    }

    public void setHeroMotion(final int n, final int n2, final int n3, final int motion) {
        GameScreen.hero.setMotion(motion);
    }

    /**
     * Any sprite other than the hero is moved at once, with no pan and no pause.
     */
    public void place(final int who, final int charClass, final int tx, final int ty, final int x, final int y) {
        if (who == 0) {
            GameScreen.hero.setPosition(x, y);
            // Moving the hero also starts a camera pan to the new spot and pauses the script
            // through panCamera.
            this.panCamera(x, y);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, charClass, tx, ty);
            if (this.actor != null) {
                this.actor.setPosition(x, y);
            }
        }
    }

    /**
     * The hero for who 0, otherwise the class-2 sprite at the tile, which stays in actor.
     */
    public void setStepSize(final int who, final int charClass, final int tx, final int ty, final int stepSize) {
        if (who == 0) {
            GameScreen.hero.setStepSize(stepSize);
        }
        else {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, charClass, tx, ty);
            if (this.actor != null) {
                this.actor.setStepSize(stepSize);
            }
        }
    }

    /**
     * Stores 1 at index, whatever value is given.
     */
    public void markFlag(final int index, final int value) {
        this.flags[index] = 1;
    }

    /**
     * Starts a walk of tiles steps in direction and pauses the script with state 2. For another
     * sprite, followingActor makes paint keep the camera on it and wait until it stops, and hero
     * following is turned off. For the hero, waitActive makes paint wait on the hero, and follow 1
     * turns hero following on. If no sprite is found, the script still pauses but no wait flag is
     * set.
     */
    public void walk(final int who, final int charClass, final int tx, final int ty, final int direction, final int tiles, final int follow) {
        if (who != 0) {
            this.actor = (ChestSprite)GameScreen.field.findSprite(2, charClass, tx, ty);
            if (this.actor != null) {
                this.actor.tryMove(direction, false);
                this.actor.moveTiles(tiles);
                ScriptCommand.followingActor = true;
                if (follow == 1) {
                    ScriptCommand.cameraFollow = false;
                }
                else {
                    ScriptCommand.cameraFollow = false;
                }
            }
        }
        else {
            ScriptCommand.waitActive = true;
            GameScreen.hero.moveInDirection(direction);
            GameScreen.hero.moveTiles(tiles);
            if (follow == 1) {
                ScriptCommand.cameraFollow = true;
            }
        }
        GameScreen.stateMachine.switchState(2);
    }

    /**
     * Always reports 0.
     */
    public int getMode() {
        return 0;
    }

    public void fillArea(final int n, final int n2, final int n3, final int n4) {
    }

    public void showChoices(final String header, final String first, final String second, final String third, final String fourth) {
    }
}
