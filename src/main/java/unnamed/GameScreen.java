/*
 * Runs the game's display and frame loop on one canvas. A thread started from the main constructor
 * repaints about every 50 ms. Each paint first handles a buffered key press, then ticks the script
 * state machine, then draws whatever the byte scene selects, with shake, whiteout and the UI layer
 * drawn on top. Loads run on a second thread built from LoadTask while scene 6 shows a loading
 * screen; drawLoadingScreen picks the next scene from loadIndex once the loading flag is cleared
 * through setLoading. Most game objects sit in public static fields, and saves write them as
 * ordered sections into record store slots.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.GameMIDlet;

public class GameScreen extends Canvas
    implements Runnable
{

    /**
     * Sets only the field defaults and calls the empty init. Unlike the constructor that takes a
     * GameMIDlet, it creates none of the shared objects and starts no thread.
     */
    public GameScreen()
    {
        message = "";
        thread = null;
        loopThread = null;
        loadThread = null;
        menuLabels = (new String[] {
            "10", "3", "6", "10", "3", "15", "1", "10", "10"
        });
        menuIndexes = (new int[] {
            3, 4, 2, 3, 4, 1, 0, 3, 3
        });
        titleBackground = "Z600";
        loadingFrames = 0;
        try
        {
            init();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the shared objects in the order they depend on each other: scriptCommand comes before
     * the StateMachine that takes it, then the loader and key controller, then the scene 2 assets.
     * The frame thread starts last. The map, hero and other game objects come later, from
     * initGame.
     */
    public GameScreen(GameMIDlet gamemidlet)
    {
        message = "";
        thread = null;
        loopThread = null;
        loadThread = null;
        menuLabels = (new String[] {
            "10", "3", "6", "10", "3", "15", "1", "10", "10"
        });
        menuIndexes = (new int[] {
            3, 4, 2, 3, 4, 1, 0, 3, 3
        });
        titleBackground = "Z600";
        loadingFrames = 0;
        midlet = gamemidlet;
        setFullScreenMode(true);
        font = new BitmapFont("/data/font.dat", true);
        menuMusic = new MidiPlayer("/music/menu.mid");
        mapMusic = new MidiPlayer("/music/map1.mid");
        fightMusic = new MidiPlayer("/music/fight1.mid");
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Short canvas heights are treated as the full 208-pixel layout
        if(screenHeight == 141 || screenHeight == 144)
        {
            screenHeight = 208;
        }
        // One LoadTask is kept and reused; each startTransition runs it on a new Thread.
        loadRunnable = new LoadTask(this);
        scriptCommand = new ScriptCommand(this);
        stateMachine = new StateMachine(scriptCommand);
        spriteLoader = new SpriteCache();
        inputHandler = new KeyController(this);
        GameResources.loadLogoAnim(true);
        soundIcon = ResourceLoader.loadImage("/sound.png");
        // Scene 2 is the first scene painted; its frames come from drawSplash.
        scene = 2;
        GameResources.loadLoadingScreen(true);
        startThread();
    }

    /**
     * Creates the game objects and starts the opening script. field has to exist before
     * loadBoxInfo and Player2, which take it. pets and itemData are not made here but in
     * resetGame, which in turn needs the field and progress made here.
     */
    public void initGame()
    {
        recordStore = new RecordStoreWrapper("findgod", 3, 540);
        smsManager = new SmsManager();
        sound = new Sound();
        saveSlotCount = 5;
        paused = false;
        fightScreen = new FightScreen(this);
        pageRenderer = new PageRenderer(this);
        field = new GameMap(this, screenWidth, screenHeight, false, 16, spriteLoader);
        DataLoader.loadBoxInfo(field, "/data/box.bin");
        hero = new Player2(0, 0, 0, 0, 0, field);
        progress = new MissionManager();
        stateMachine.goScript("/script/start.sd");
    }

    public void paint(Graphics g)
    {
        // Input is dispatched on the loop thread, before the script tick. While keyPending stays
        // true, the same key is dispatched again every frame.
        if(keyPending)
        {
            dispatchInput(pendingKey);
        }
        // The state machine ticks every frame, whatever the scene, including the pause scene -1.
        stateMachine.tick(stateMachine.current);
        // Scene 0 lasts one frame. It makes sure the talk animation is loaded, wraps this frame's
        // Graphics in a UiDraw and starts load 0. Load 0 ends in drawLoadingScreen by starting
        // load 7, which fades into the title, scene 5.
        if(scene == 0)
        {
            if(GameResources.talkAnim == null)
            {
                GameResources.loadTalkAnim(true);
            }
            screenBuffer = new UiDraw(g);
            System.out.println("load--------------------------load ======");
            scene = 6;
            startTransition(0);
        } else
        if(scene == 3)
        {
            // Scene 3 shows splashImage centred on white. Counting tickCounter from 0, the switch
            // to scene 1 happens on the 16th frame, when the counter reaches 16 and passes 15. The
            // counter is then reset for the next timed scene.
            GameResources.tickCounter++;
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the values are the top-left corner: an
            // image 100 wide on a 240-wide screen is drawn at x 70.
            g.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2, 20);
            if(GameResources.tickCounter > 15)
            {
                GameResources.tickCounter = 0;
                scene = 1;
                GameResources.loadLoadingScreen(true);
                if(GameResources.menuAnim == null)
                {
                    GameResources.loadMenuScreen(true);
                }
            }
        } else
        if(scene == 1)
        {
            // Scene 1 plays the logo animation centred on black and goes to scene 0 once
            // consumeFrameReady reports true. Menu and talk assets are loaded on the first frame
            // that finds them missing.
            if(splashImage != null)
            {
                // The splash is not drawn after scene 3, so its reference is dropped.
                splashImage = null;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            GameResources.logoAnim.setPosition(screenWidth / 2, screenHeight / 2);
            GameResources.logoAnim.draw(g);
            System.out.println((new StringBuffer()).append("载入完成  =Res.magicData=   ").append(GameResources.logoAnim.getFrame()).append("=====").append(GameResources.logoAnim.getFrameCount()).append("===Res.time====").append(GameResources.tickCounter).toString());
            if(GameResources.logoAnim.consumeFrameReady())
            {
                GameResources.loadLoadingScreen(true);
                scene = 0;
            }
            if(GameResources.menuAnim == null)
            {
                GameResources.loadMenuScreen(true);
            }
            if(GameResources.talkAnim == null)
            {
                GameResources.loadTalkAnim(true);
            }
        } else
        if(scene == 33)
        {
            // Scene 33 shows a fixed notice through UiDraw.drawText.
            UiDraw.graphics.setColor(0xff000000);
            UiDraw.graphics.fillRect(0, 0, screenWidth, screenHeight);
            // The text is laid out as rows of up to 13 characters, 12 pixels wide and 14 pixels
            // apart. Longer text uses the full 156-pixel row width, and the y offset counts extra
            // rows, where an exact multiple of 13 adds none. For a 26-character text, 26 / 13 - 1
            // gives 1 extra row, so y is (screenHeight - 14 - 12) / 2 + 6.
            UiDraw.drawText("请在手机上运行游戏，感谢您的支持", "请在手机上运行游戏，感谢您的支持".length() > 13 ? (screenWidth - 156) / 2 : (screenWidth - "请在手机上运行游戏，感谢您的支持".length() * 12) / 2, (screenHeight - ("请在手机上运行游戏，感谢您的支持".length() % 13 == 0 ? "请在手机上运行游戏，感谢您的支持".length() / 13 - 1 : "请在手机上运行游戏，感谢您的支持".length() / 13) * 14 - 12) / 2 + 6, 0xa0, 100, 12, 0xffffffff, 0, UiDraw.graphics);
        } else
        if(scene == 37)
        {
            // Scene 37 shows the first ConfirmExitTexts line centred and moved by shakeY, with
            // SoftKeyTexts[1] at the bottom left and SoftKeyTexts[0] at the bottom right.
            UiDraw.graphics.setColor(0xff000000);
            UiDraw.graphics.fillRect(0, 0, screenWidth, screenHeight);
            font.drawStringBuffered(GameResources.ConfirmExitTexts[0], (screenWidth - GameResources.ConfirmExitTexts[0].length() * 12) / 2, (screenHeight - 12) / 2 + shakeY, 0xffffffff, UiDraw.graphics);
            font.drawStringBuffered(GameResources.SoftKeyTexts[1], 2, screenHeight - 15, 0xffffffff, UiDraw.graphics);
            font.drawStringBuffered(GameResources.SoftKeyTexts[0], screenWidth - 14, screenHeight - 15, 0xffffffff, UiDraw.graphics);
        } else
        if(scene == 34)
        {
            // Scene 34 draws the quit image, loading it on first use.
            drawQuitImage(UiDraw.graphics);
        } else
        if(scene == 2)
        {
            // Scene 2 loads the menu and talk assets on any frame where they are still missing,
            // then draws the splash.
            if(GameResources.menuAnim == null)
            {
                GameResources.loadMenuScreen(true);
            }
            if(GameResources.talkAnim == null)
            {
                GameResources.loadTalkAnim(true);
            }
            drawSplash(g);
        } else
        if(scene == -1)
        {
            // Scene -1 is the pause scene that hideNotify sets.
            drawInfo(g);
        } else
        if(scene == 7)
        {
        } else
        if(scene == 6)
        {
            // Scene 6 is the loading screen; drawLoadingScreen also decides when to leave it.
            drawLoadingScreen();
        } else
        if(scene == 8)
        {
        } else
        if(scene == 5)
        {
            // Scene 5 is the title menu.
            drawTitle(UiDraw.graphics);
        } else
        if(scene == 13)
        {
            drawSettingsPage(UiDraw.graphics);
        } else
        if(scene == 14)
        {
            drawSlotPage(UiDraw.graphics);
        } else
        if(scene == 9)
        {
            drawHelpPage(UiDraw.graphics);
        } else
        if(scene == 4 || scene == 32)
        {
            // Scenes 4 and 32 draw the script view and move an active transition one step per
            // frame.
            scriptCommand.paint();
            if(ScriptCommand.transitionActive)
            {
                scriptCommand.stepTransition(true);
            }
        } else
        if(scene == 11)
        {
            // Scene 11 draws only the script view; dispatchInput sends every key in this scene to
            // the controller.
            scriptCommand.paint();
        } else
        if(scene == 10)
        {
            // Scene 10 is the fight: the fight screen, then any transition step, then the script
            // dialog on top.
            fightScreen.paint(UiDraw.graphics);
            if(ScriptCommand.transitionActive)
            {
                scriptCommand.stepTransition(true);
            }
            if(ScriptCommand.dialogVisible)
            {
                scriptCommand.drawDialog();
            }
        } else
        if(scene == 12)
        {
            // Scene 12 draws the script view under a black transition. When drawTransition reports
            // it finished, the game returns to scene 4 with ShopAndMiscTexts[4] as dialog text and
            // pushes a page onto uiLayer.
            scriptCommand.paint();
            if(UiDraw.drawTransition(UiDraw.graphics, false, 0xff000000, 1))
            {
                scene = 4;
                pageRenderer.dialogText = GameResources.ShopAndMiscTexts[4];
                uiLayer.push(uiLayer.addAt(1, 63, 8));
            }
        } else
        if(scene == 15)
        {
            // Scene 15, reached through load 3, draws only the map.
            field.render(UiDraw.graphics);
        }
        if(ScriptCommand.blackout);
        // These effects run after any scene, so they cover whatever was drawn this frame.
        if(ScriptCommand.shakeScreen)
        {
            scriptCommand.flipShake();
        }
        if(ScriptCommand.whiteout)
        {
            scriptCommand.drawWhiteout();
        }
        // uiLayer is null until loadGameResources creates it and again after resetGame drops it;
        // the pause scene skips it.
        if(uiLayer != null && scene != -1)
        {
            uiLayer.render(UiDraw.graphics);
        }
    }

    /**
     * Draws scene 2's frame. setColor ignores the top byte, so 0xff000000 is black. Counting
     * tickCounter from 0, a black band covers the bottom 60 pixels for the first 34 frames
     * (counter 1 to 34) and is left off after that.
     */
    private void drawSplash(Graphics g)
    {
        g.setColor(0xff000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        GameResources.tickCounter++;
        // Anchor 0 counts as TOP | LEFT in MIDP, so the icon sits in the top-left corner.
        g.drawImage(soundIcon, 0, 0, 0);
        if(GameResources.tickCounter < 35)
        {
            g.setColor(0);
            g.fillRect(0, screenHeight - 60, screenWidth, 60);
        }
    }

    /**
     * backdropFrame cycles 0..1400, one step per frame. The image sweeps right in two halves,
     * bobbing -2..2 pixels every 30 steps.
     */
    private void drawBackdrop(Graphics g)
    {
        GameResources.backdropFrame++;
        if(GameResources.backdropFrame > 1400)
        {
            GameResources.backdropFrame = 0;
        }
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(GameResources.menuBackImage, 0, 0, 20);
        if(GameResources.backdropFrame < 700)
        {
            // First half: x = backdropFrame / 2 - 100, so 0 gives -100 and 699 gives 249.
            g.drawImage(GameResources.menuLogoImage, GameResources.backdropFrame / 2 - 100, 26 + GameResources.backdropFrame / 30 % 5 - 2, 20);
        }
        // Second half: x = backdropFrame / 2 - 410, so 700 gives -60 and 1400 gives 290, with a
        // base y of 24 instead of 26.
        if(GameResources.backdropFrame >= 700)
        {
            g.drawImage(GameResources.menuLogoImage, GameResources.backdropFrame / 2 - 410, 24 + GameResources.backdropFrame / 30 % 5 - 2, 20);
        }
    }

    /**
     * Draws the help page over the moving backdrop. The text waits until menuPageAnim first
     * reports a ready frame; menuPageReady keeps that result on later frames until something
     * clears it.
     */
    private void drawHelpPage(Graphics g)
    {
        drawBackdrop(g);
        GameResources.menuPageAnim.draw(g);
        if(GameResources.menuPageAnim.consumeFrameReady())
        {
            GameResources.menuPageReady = true;
        }
        if(GameResources.menuPageReady)
        {
            // Nine lines per page, with menuCursor as the page. Page 1 shows HelpTexts[9..17];
            // the index check stops at the end of the table.
            for(int i = 0; i < 9; i++)
            {
                if(i + GameResources.menuCursor * 9 < GameResources.HelpTexts.length)
                {
                    // x = 111 - length * 6 centres each line on x 111 for 12-pixel characters: a
                    // 10-character line starts at 51 and ends at 171.
                    font.drawStringBuffered(GameResources.HelpTexts[i + GameResources.menuCursor * 9], 111 - GameResources.HelpTexts[i + GameResources.menuCursor * 9].length() * 6 + shakeX, offsetY + 135 + i * 14, 0xffffffff, g);
                }
            }

            // backdropFrame / 2 % 2 alternates between 0 and 1 every two frames. The right arrow
            // uses 1 minus that value, so the two arrows move one pixel in opposite directions.
            g.drawImage(GameResources.updownImages[2], 14 + GameResources.backdropFrame / 2 % 2 + shakeX, offsetY + 198, 20);
            g.drawImage(GameResources.updownImages[3], 204 + (1 - GameResources.backdropFrame / 2 % 2) + shakeX, offsetY + 198, 20);
            // The label bobs by one pixel, switching every six frames.
            font.drawStringBuffered(GameResources.MainMenuTexts[11], 180 + shakeX, offsetY + 249 + GameResources.backdropFrame / 6 % 2, 0xffffffff, g);
        }
    }

    /**
     * Draws the settings page the same way as the help page, with one sound row whose label is
     * MainMenuTexts[9] when soundOn is true and MainMenuTexts[10] otherwise.
     */
    private void drawSettingsPage(Graphics g)
    {
        drawBackdrop(g);
        GameResources.menuPageAnim.draw(g);
        if(GameResources.menuPageAnim.consumeFrameReady())
        {
            GameResources.menuPageReady = true;
        }
        if(GameResources.menuPageReady)
        {
            font.drawStringBuffered(GameResources.MainMenuTexts[8], 75 + shakeX, offsetY + 160, 0xffffffff, g);
            font.drawStringBuffered(GameResources.MainMenuTexts[soundOn ? 9 : 10], 130 + shakeX, offsetY + 160, 0xffffffff, g);
            // menuCursor selects the highlighted row, 50 pixels apart.
            g.drawImage(GameResources.updownImages[2], 145 + GameResources.backdropFrame / 2 % 2 + shakeX, offsetY + 159 + GameResources.menuCursor * 50, 20);
            g.drawImage(GameResources.updownImages[3], 61 + (1 - GameResources.backdropFrame / 2 % 2) + shakeX, offsetY + 159 + GameResources.menuCursor * 50, 20);
            font.drawStringBuffered(GameResources.MainMenuTexts[11], 180 + shakeX, offsetY + 249 + GameResources.backdropFrame / 6 % 2, 0xffffffff, g);
        }
    }

    /**
     * Draws the three save slots once the page animation is ready, using the names loadSaveSlots
     * read.
     */
    private void drawSlotPage(Graphics g)
    {
        drawBackdrop(g);
        GameResources.menuPageAnim.draw(g);
        if(GameResources.menuPageAnim.consumeFrameReady())
        {
            GameResources.menuPageReady = true;
        }
        if(GameResources.menuPageReady)
        {
            // Three slot rows of 46 pixels. Only the slot equal to menuCursor gets the filled
            // highlight.
            for(int i = 0; i < 3; i++)
            {
                if(GameResources.menuCursor == i)
                {
                    g.setColor(0x49a4be);
                    g.fillRect(22 + shakeX, offsetY + 130 + i * 46, 184, 46);
                }
                g.setColor(0xffffff);
                // A white separator runs under each row, 46 pixels apart, the first at offsetY +
                // 174.
                g.drawLine(21 + shakeX, offsetY + 128 + (i + 1) * 46, 206, offsetY + 128 + (i + 1) * 46);
                // ',' is the separator buildSaveKey puts between the map key and the date.
                font.drawStringWithBreak(saveSlotNames[i], ',', 35 + shakeX, offsetY + 135 + i * 46, 0xffffffff, g);
            }

            font.drawStringBuffered(GameResources.MainMenuTexts[11], 182 + shakeX, offsetY + 245 + GameResources.backdropFrame / 6 % 2, 0xffffffff, g);
        }
    }

    /**
     * run compares loopThread with thread on each pass, so clearing loopThread ends the loop at
     * its next check; run then calls midlet.end, which closes the application.
     */
    public void stopThread()
    {
        loopThread = null;
    }

    /**
     * Builds the text stored with a save as its slot name: the map's save key, a comma, then the
     * current date string.
     */
    private String buildSaveKey()
    {
        return new StringBuffer().append(field.getSaveKey()).append(",").append(Utils.getDateString()).toString();
    }

    /**
     * Record store slot names are numbered 1 to 3 and go to indexes 0 to 2. A slot with no name
     * gets a fixed placeholder text.
     */
    public void loadSaveSlots()
    {
        saveSlotNames = null;
        saveSlotNames = new String[3];
        for(byte slot = 0; slot < 3; slot = (byte)(slot + 1))
        {
            saveSlotNames[slot] = recordStore.readSlotName(slot + 1);
            if(saveSlotNames[slot] == null)
            {
                saveSlotNames[slot] = "没有记录";
            }
        }

    }

    /**
     * The write order must match loadGame's read order: field, scriptCommand, pets, itemData, hero,
     * progress. Returns false when a section fails to write or the record store rejects the slot.
     */
    public boolean saveGame(int slot)
    {
        boolean saved = true;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if(buffer != null)
        {
            try
            {
                DataOutputStream out = new DataOutputStream(buffer);
                if(out != null)
                {
                    field.saveState(out);
                    scriptCommand.save(out);
                    pets.save(out);
                    itemData.save(out);
                    hero.save(out);
                    progress.save(out);
                }
                // The whole buffer is stored in one call, together with the slot name from
                // buildSaveKey; slot is passed on unchanged.
                if(!recordStore.saveSlot(buffer.toByteArray(), buildSaveKey(), slot))
                {
                    saved = false;
                }
                // The streams are closed even when the store refuses the slot.
                out.close();
                buffer.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                System.out.println("saveStoryData() error!");
                saved = false;
            }
        }
        return saved;
    }

    /**
     * Reads the sections back in the same order saveGame wrote them. Returns false when the
     * slot has no data or a section fails to read (the sections read before it stay applied).
     */
    public boolean loadGame(int slot)
    {
        byte data[] = recordStore.readSlotData(slot);
        if(data != null)
        {
            try
            {
                ByteArrayInputStream buffer = new ByteArrayInputStream(data);
                if(buffer != null)
                {
                    DataInputStream in = new DataInputStream(buffer);
                    if(in != null)
                    {
                        // Each load must consume exactly the bytes its matching save wrote; a
                        // section that reads more or less shifts every later section.
                        field.loadState(in);
                        scriptCommand.load(in);
                        pets.load(in);
                        itemData.load(in);
                        hero.load(in);
                        progress.load(in);
                    }
                    in.close();
                }
                buffer.close();
            }
            catch(Exception exception)
            {
                // Any exception, including reading past the end of the data, gives false.
                System.out.println("loadGame() error!");
                return false;
            }
            return true;
        } else
        {
            return false;
        }
    }

    
    /**
     * Maps taps to keys. A tap left of x 55 and below y 295 becomes -6, one right of 192 and below
     * 295 becomes -7, and one right of 200 above y 30 becomes 48, Canvas.KEY_NUM0; other taps do
     * nothing. The limits are shifted by offsetX and offsetY, so with zero offsets a tap at (10,
     * 300) becomes -6.
     */
    protected void pointerPressed(int x, int y)
    {
        if(x < offsetX + 55 && y > offsetY + 295)
        {
            keyPressed(-6);
            return;
        }
        if(x > offsetX + 192 && y > offsetY + 295)
        {
            keyPressed(-7);
            return;
        }
        if(x > offsetX + 200 && y < offsetY + 30)
        {
            keyPressed(48);
        }
    }

    /**
     * Only stores the key for the next paint to handle, so a second press before then replaces the
     * first.
     */
    protected void keyPressed(int keyCode)
    {
        this.pendingKey = keyCode;
        keyPending = true;
    }

    protected void keyReleased(int keyCode)
    {
        // While a script is deeper than level 1 outside scene 32, a release is ignored.
        // dispatchInput clears keyPending itself in that case.
        if(stateMachine.getState() > 1 && scene != 32)
        {
            return;
        } else
        {
            keyPending = false;
            // Releases go straight to the key controller on the calling thread, unlike presses,
            // which wait for paint.
            inputHandler.handleKeyRelease(keyCode);
            return;
        }
    }

    /**
     * Empty: coming back leaves scene -1, previousScene and savedState as hideNotify stored them.
     */
    public void showNotify()
    {
    }

    public void hideNotify()
    {
        // Remembers the script state and forces state 1 while hidden.
        if(stateMachine.getState() > 1)
        {
            savedState = (byte)stateMachine.getState();
            stateMachine.switchState(1);
        }
        // Without this check, a second hideNotify while already paused would store -1 as
        // previousScene and lose the real scene.
        if(scene != -1)
        {
            previousScene = scene;
        }
        scene = -1;
        // The channel call is skipped when the game was paused from scene 2.
        if(soundOn && previousScene != 2)
        {
            sound.setChannel((byte)1, (byte)0);
        }
    }

    /**
     * Decides where a buffered key goes; the key controller gets it at most once per call. While a
     * script runs or a transition is active, the key advances a visible dialog page instead, and
     * outside scene 32 the pending key is cleared there so it is used only once.
     */
    private void dispatchInput(int keyCode)
    {
        boolean handled = false;
        if(scene == -1)
        {
            // The pause scene sends every key to the controller and skips the script checks.
            inputHandler.handleKey(keyCode);
            return;
        }
        // A key closes any open message box, menu or confirmation, and state 3 lets the script go
        // on.
        if(ScriptCommand.messageBoxActive || ScriptCommand.menuActive || ScriptCommand.confirmActive)
        {
            ScriptCommand.messageBoxActive = false;
            ScriptCommand.menuActive = false;
            ScriptCommand.confirmActive = false;
            stateMachine.switchState(3);
        }
        // These cases are handled here first. handled stops the same key being handled twice below.
        // In scene 32 the room's script waits while the hero walks, and an open layer (the -6
        // notice) takes the key.
        if(ScriptCommand.smsRequested || scene == 11 || scriptCommand.commandPending && !ScriptCommand.dialogVisible || (stateMachine.getState() > 1 || ScriptCommand.transitionActive) && uiLayer != null && uiLayer.isOpen() && (uiLayer.getTopId() == 62 || scene == 32))
        {
            // In scene 11, for example, the key is handled here, and the check further down does
            // not send it again.
            inputHandler.handleKey(keyCode);
            handled = true;
        }
        // Here a key only advances the dialog. In scene 32 with no open layer, it falls through to
        // the controller like a normal key.
        if(stateMachine.getState() > 1 || ScriptCommand.transitionActive)
        {
            if(ScriptCommand.dialogVisible)
            {
                scriptCommand.advancePage();
            }
            if(scene != 32)
            {
                // Clearing keyPending here stops paint from repeating the key next frame. The
                // other paths leave it set until the key is released.
                keyPending = false;
                return;
            }
            if(uiLayer != null && uiLayer.isOpen())
            {
                return;
            }
        }
        if(!handled)
        {
            inputHandler.handleKey(keyCode);
        }
    }

    /**
     * Creates a new thread on each call; run takes that thread as the one allowed to loop.
     */
    public void startThread()
    {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Frame loop: serviceRepaints waits for paint to finish, so frames never overlap. Each frame
     * is padded to 50 ms, at most 20 per second: a frame that took 30 ms sleeps 20 ms, and one
     * that took 60 ms does not sleep.
     */
    public void run()
    {
        loopThread = Thread.currentThread();
        do
        {
            if(loopThread != thread)
            {
                break;
            }
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - start;
            if(elapsed < 50L)
            {
                try
                {
                    Thread.sleep(50L - elapsed);
                }
                catch(InterruptedException exception) { }
            }
        } while(true);
        // Reached only when the loop breaks; this ends the application.
        midlet.end();
    }

    /**
     * Begins a load: loadIndex tells drawLoadingScreen where to go once it finishes, LoadTask runs
     * on its own thread, and the scene becomes the loading screen with a freshly picked tip. sound
     * is set only in initGame, so the check covers loads started before it.
     */
    public void startTransition(int load)
    {
        if(sound != null)
        {
            sound.setChannel((byte)1, (byte)0);
        }
        // loading stays true until cleared through setLoading. The loading scene cannot be
        // left before then.
        loading = true;
        loadIndex = (byte)load;
        loadThread = null;
        loadThread = new Thread(loadRunnable);
        loadThread.start();
        scene = 6;
        pickTip();
    }

    public void pickTip()
    {
        // The range 0 to GameTipTexts.length - 1 covers the table's indexes; drawLoadingScreen
        // shows the tip at this index.
        tipIndex = (byte)Utils.randomRange(0, GameResources.GameTipTexts.length - 1);
    }

    /**
     * Drawn every frame in scene 6. The screen is left only when loading has been cleared and at
     * least 14 frames have been drawn since the last switch, so even an instant load stays up
     * about 0.7 seconds at 50 ms per frame.
     */
    public void drawLoadingScreen()
    {
        GameResources.tickCounter++;
        UiDraw.graphics.setColor(0);
        UiDraw.graphics.fillRect(0, 0, screenWidth, screenHeight);
        UiDraw.graphics.drawImage(GameResources.loadTextImage, (screenWidth - GameResources.loadTextImage.getWidth()) / 2, 23, 20);
        UiDraw.graphics.drawImage(GameResources.loadBarImage, 0, screenHeight - GameResources.loadBarImage.getHeight() - 15, 20);
        UiDraw.graphics.setClip(0, 0, screenWidth, screenHeight);
        // loadingAnim is placed 20 pixels to the right of the load bar image's width.
        GameResources.loadingAnim.setPosition(GameResources.loadBarImage.getWidth() + 20, screenHeight - GameResources.loadBarImage.getHeight() + 5);
        GameResources.loadingAnim.draw(UiDraw.graphics);
        // Loads 0, 7 and 8 show no tip.
        if(loadIndex != 0 && loadIndex != 7 && loadIndex != 8)
        {
            // screenWidth - 170 >> 1 means (screenWidth - 170) / 2, because shift binds less
            // tightly than minus. On a 240-wide screen this gives x 35, centring a 170-pixel
            // width.
            UiDraw.drawTipBox(GameResources.GameTipTexts[tipIndex], screenWidth - 170 >> 1, 43 + GameResources.loadTextImage.getHeight());
        }
        loadingFrames++;
        if(!loading && loadingFrames >= 14)
        {
            loadingFrames = 0;
            // Load 0 sets scene 5, but startTransition(7) changes it straight back to 6, so the
            // loading screen stays up for load 7.
            if(loadIndex == 0)
            {
                scene = 5;
                startTransition(7);
            } else
            if(loadIndex == 2 || loadIndex == 4)
            {
                // Loads 2 and 4 return to the map scene 4 with music 2.
                scene = 4;
                if(soundOn)
                {
                    sound.playMusic(GameResources.getMusicPath(2));
                }
                // At script depth 2 the script resumes through state 3. Otherwise the hero is put
                // back on the map, on the tile of the step it was taking, ready to walk.
                if(stateMachine.getState() == 2)
                {
                    stateMachine.switchState(3);
                } else
                {
                    while(!hero.isStopped()) hero.update();
                    hero.onStepEnd();
                    field.addSprite(hero);
                }
            } else
            if(loadIndex == 1)
            {
                // Load 1 goes to the fight scene 10 with music 1.
                scene = 10;
                if(soundOn)
                {
                    sound.playMusic(GameResources.getMusicPath(1));
                }
            } else
            if(loadIndex == 5)
            {
                // Load 5 goes to the title scene 5; load 3 goes to the map-only scene 15.
                scene = 5;
            } else
            if(loadIndex == 3)
            {
                scene = 15;
            } else
            if(loadIndex == 7)
            {
                // Load 7 draws the backdrop under a white transition and enters the title with
                // music 3 once the transition completes.
                drawBackdrop(UiDraw.graphics);
                if(UiDraw.drawTransition(UiDraw.graphics, true, 0xffffffff, 0))
                {
                    scene = 5;
                    if(soundOn)
                    {
                        sound.playMusic(GameResources.getMusicPath(3));
                    }
                } else
                {
                    // The transition steps once per call, so this branch runs again next frame.
                    loadingFrames = 14;
                }
            } else
            if(loadIndex == 8)
            {
                // Load 8 resumes the script through state 3 on scene 4.
                scene = 4;
                stateMachine.switchState(3);
            } else
            {
                // Any other load index, such as 6, lands on scene 4.
                scene = 4;
            }
            // The load thread reference is dropped once the scene has changed.
            loadThread = null;
        }
    }

    /**
     * Prepares the main menu for a new game. It drops the splash images, reloads chest data, and
     * calls the GameResources loaders with false for in-game images and true for menu images. It
     * then clears script flags and progress, creates fresh pets and inventory, resets the menu
     * cursors and rereads slot names. field and progress come from initGame, so that must have run
     * first.
     */
    public void resetGame()
    {
        GameResources.releaseTempImages();
        if(splashImage != null)
        {
            splashImage = null;
        }
        if(soundIcon != null)
        {
            soundIcon = null;
        }
        GameResources.loadLogoAnim(false);
        field.reset();
        // A new game starts with every chest unopened; a load reads them back.
        DataLoader.loadBoxInfo(field, "/data/box.bin");
        GameResources.loadUiWordImages(false);
        GameResources.loadUiSelectImages(false);
        GameResources.loadNumberImages(false);
        GameResources.loadOtherImages(false);
        GameResources.loadIconImages(false);
        GameResources.backdropFrame = 0;
        GameResources.tickCounter = 0;
        // paint skips a null uiLayer, so no in-game UI shows on the menu.
        uiLayer = null;
        // Requests collection after the references above were dropped.
        System.gc();
        System.out.println("scriptCommand.resetStoryData();------------------------scriptCommand.resetStoryData()");
        scriptCommand.clearFlags();
        progress.clear();
        pets = new NpcManager();
        itemData = new Inventory();
        GameResources.loadUpdownImages(true);
        GameResources.loadMenuAssets(true);
        GameResources.menuLogoImage = ResourceLoader.loadImage("/menu/logo.png");
        // The page animation starts at (shakeX, offsetY).
        GameResources.menuPageAnim = new AnimatedSprite(spriteLoader.loadSprite("/ui/menu5.anu"), shakeX, offsetY + 0);
        menuIndex = 0;
        GameResources.menuCursor = 0;
        GameResources.fogAnim = new AnimatedSprite(spriteLoader.loadSprite("/menu/fog.anu"), 0, 0);
        // Slot names are read fresh so the slot page shows the current record store.
        loadSaveSlots();
    }

    /**
     * Swaps the menu images for the in-game ones. Menu references are dropped and collection is
     * requested before the other images load. uiLayer is rebuilt with pageRenderer, so initGame
     * must have run.
     */
    public void loadGameResources()
    {
        GameResources.menuBackImage = null;
        GameResources.extraImageG = null;
        GameResources.menuLogoImage = null;
        GameResources.menuPageAnim = null;
        System.gc();
        GameResources.loadMenuAssets(false);
        GameResources.loadUpdownImages(true);
        GameResources.loadUiWordImages(true);
        GameResources.loadUiSelectImages(true);
        GameResources.loadOutShowImages(true);
        GameResources.loadNumberImages(true);
        GameResources.loadOtherImages(true);
        GameResources.loadIconImages(true);
        uiLayer = new ActorQueue("/otherImg/UI.anu", spriteLoader, 5, pageRenderer);
    }

    /**
     * Example with direction 1: {0, 1, 2, 3, 4, 5} becomes {5, 0, 1, 2, 3, 4}; any other direction
     * turns it back.
     */
    public void changeCursor(int direction)
    {
        for(int j = 0; j < 6; j++)
        {
            // Rotates every entry of indexSequence by one within 0..5. With direction == 1 it steps down
            // and wraps 0 to 5; otherwise it steps up and wraps 5 to 0.
            GameResources.indexSequence[j] += direction == 1 ? -1 : 1;
            if(GameResources.indexSequence[j] > 5)
            {
                GameResources.indexSequence[j] = 0;
            } else
            if(GameResources.indexSequence[j] < 0)
            {
                GameResources.indexSequence[j] = 5;
            }
            GameResources.tickCounter = 1;
        }

        // menuPageReady ends up true only when the cursor moved with direction == 1.
        GameResources.menuPageReady = direction == 1;
    }

    /**
     * Load 8 ends on scene 4 with the script resumed through state 3.
     */
    public void restartGame()
    {
        scene = 6;
        startTransition(8);
    }

    private void init()
    {
    }

    /**
     * Draws scene 5's frame: the menu background, snow, fog from y 320, and the image of the
     * selected option, menuOpImages[menuIndex], 43 pixels above the bottom. Its x is (screenWidth
     * - 160) / 2 + 35, which is 75 on a 240-wide screen. menuIndex must be a valid index.
     */
    private void drawTitle(Graphics g)
    {
        GameResources.tickCounter++;
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(GameResources.menuBackImage, 0, 0, 0);
        GameResources.snowAnim.setPosition(0, 0);
        GameResources.snowAnim.draw(g);
        GameResources.fogAnim.setPosition(0, 320);
        GameResources.fogAnim.draw(g);
        g.drawImage(GameResources.menuOpImages[menuIndex], (screenWidth - 160) / 2 + 35, screenHeight - 43, 0);
    }

    /**
     * Draws the pause notice: ShopAndMiscTexts[41] centred for 12-pixel characters and
     * SoftKeyTexts[6] 50 pixels from the right edge, all moved by shakeX and shakeY.
     */
    public void drawInfo(Graphics g)
    {
        g.setColor(0xff000000);
        g.fillRect(0 + shakeX, 0 + shakeY, screenWidth, screenHeight);
        font.drawStringBuffered(GameResources.ShopAndMiscTexts[41], (screenWidth - GameResources.ShopAndMiscTexts[41].length() * 12) / 2 + shakeX, (screenHeight - 12) / 2 + shakeY, 0xffffffff, g);
        font.drawStringBuffered(GameResources.SoftKeyTexts[6], screenWidth - 50 + shakeX, screenHeight - 15 + shakeY, 0xffffffff, g);
    }

    private void drawQuitImage(Graphics g)
    {
        if(GameResources.quitAppImage == null)
        {
            GameResources.loadQuitAppImage(true);
        }
        g.setColor(0xff000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(GameResources.quitAppImage, 0, 0, 20);
    }

    // Static access to the private load state
    static byte getLoadIndex(GameScreen screen)
    {
        return screen.loadIndex;
    }

    /**
     * Returns the value it stored. Clearing the flag is what lets drawLoadingScreen leave scene 6.
     */
    static boolean setLoading(GameScreen screen, boolean loading)
    {
        screen.loading = loading;
        return loading;
    }

    public String menuLabels[] = {
        "10", "3", "6", "10", "3", "15", "1", "10", "10"
    };
    public int menuIndexes[] = {
        3, 4, 2, 3, 4, 1, 0, 3, 3
    };
    public String message;
    public Thread thread;
    public Thread loopThread;
    /**
     * Chooses what paint draws. -1, 0 to 15, 32, 33, 34 and 37 have branches there, with 7 and 8
     * empty; any other value draws only the overlays.
     */
    public byte scene;
    /**
     * The scene that was showing when hideNotify last ran.
     */
    public byte previousScene;
    /**
     * The script state that hideNotify replaced with 1.
     */
    public byte savedState;
    public byte spareByte;
    public static BitmapFont font;
    public static Sound sound;
    public static MidiPlayer menuMusic;
    public static MidiPlayer mapMusic;
    private static MidiPlayer fightMusic;
    public static ScriptCommand scriptCommand;
    public static StateMachine stateMachine;
    public static SpriteCache spriteLoader;
    public static int screenWidth;
    public static int screenHeight;
    public static FightScreen fightScreen;
    public static GameMap field;
    public static PageRenderer pageRenderer;
    public static UiDraw screenBuffer;
    public static KeyController inputHandler;
    public static NpcManager pets;
    public static Inventory itemData;
    public static MissionManager progress;
    public static Player2 hero;
    /**
     * Checked before music starts and in hideNotify; the settings page shows its value.
     */
    public static boolean soundOn = true;
    public static boolean paused;
    /**
     * Static; set by keyPressed and cleared by keyReleased or dispatchInput.
     */
    public static boolean keyPending;
    /**
     * The last key pressed, handled in the next paint.
     */
    private int pendingKey;
    public DataTable battleScript;
    public static ActorQueue uiLayer;
    private LoadTask loadRunnable;
    private boolean loading;
    Image soundIcon;
    public Thread loadThread;
    public byte menuIndex;
    /**
     * Which load is running. drawLoadingScreen maps 0, 1, 2, 3, 4, 5, 7 and 8 to their own next
     * scenes and any other value to scene 4.
     */
    private byte loadIndex;
    public byte tipIndex;
    public static RecordStoreWrapper recordStore;
    public static SmsManager smsManager;
    /**
     * Three names, one per row on the slot page.
     */
    public static String saveSlotNames[];
    public static int saveSlotCount;
    public GameMIDlet midlet;
    private int offsetX;
    private int offsetY;
    private int shakeX;
    private int shakeY;
    private Image splashImage;
    public String titleBackground;
    /**
     * Frames drawn on the loading screen since the last switch; drawLoadingScreen needs at least
     * 14.
     */
    int loadingFrames;
}
