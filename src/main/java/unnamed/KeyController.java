/*
 * Maps each key press to changes in shared game state. handleKey first offers the key to
 * dispatchToGui while a layer is open, and switches on game.scene only when no layer took the key
 * or the status is -1. dispatchToGui picks a handler from the top layer's id. Those handlers keep
 * their cursors in the top layer's frameIndex and column and in pageRenderer's state, count,
 * selection, page and slot. Many actions span two layers: a list handler stores a price, entry
 * number or cap, pushes a confirm dialog with uiLayer.addAt, and handleConfirmDialogKey reads
 * those values back, so the order of pushes and field writes matters.
 */
package unnamed;

/**
 * Turns one key code into actions for the current game status or the open dialog layer. It reads
 * and writes shared static state on GameScreen and GameResources, so every handler relies on the
 * layer stack and pageRenderer fields already set by the step that opened the current screen. Digit
 * codes 48 to 57 are the MIDP KEY_NUM0 to KEY_NUM9 values, and each direction accepts one negative
 * code and one digit: -1/50, -2/56, -3/52 and -4/54.
 */
public class KeyController {
    /**
     * The screen whose instance fields (scene, previousScene, savedState, menuIndex, midlet) the
     * status handlers read and write. Layer, inventory and pet data are reached through static
     * fields on GameScreen instead, so this reference is needed only for per-screen status and for
     * calls such as restartGame, stopThread and startTransition.
     */
    private GameScreen game;
    /**
     * Time of the last key that reached the end of handleKey, or of a -7 or -6 press in status 37.
     * Keys consumed by an open layer return before it is written, so it does not move while a
     * dialog takes input. Nothing in this class reads it.
     */
    public long lastKeyTime;

    /**
     * Stores the screen only; every handler then works on that one screen together with the static
     * state on GameScreen and GameResources.
     */
    public KeyController(GameScreen game) {
        this.game = game;
    }

    /**
     * Called once per key press. The order is fixed: keyPending is cleared first, then an open
     * layer gets the key, and the status switch runs only if no layer took it.
     */
    public void handleKey(int keyCode) {
        // In status 4 the flag stays set here. handleFieldKey clears it only for -6, 48 and 49, so
        // movement keys leave it set.
        if (game.scene != 4) GameScreen.keyPending = false;

        // Status -1 is kept out of this check so handlePauseKey still sees -7 while a layer is
        // open. The early return also skips the lastKeyTime update at the end.
        if (GameScreen.uiLayer != null && GameScreen.uiLayer.isOpen() && game.scene != -1 && dispatchToGui(keyCode))
            return;

        // Statuses not listed here, for example 1, 6 or 12, do nothing with the key, but control
        // still falls through to the lastKeyTime update below.
        switch (game.scene) {
            case -1: handlePauseKey(keyCode); break;
            case 2: handleSoundPromptKey(keyCode); break;
            case 4: case 32: handleFieldKey(keyCode); break;
            // The main menu handler does not touch keyPending itself; handleKey has already
            // cleared it, since status 5 is not 4.
            case 5: handleMainMenuKey(keyCode); break;
            // Statuses 9, 13 and 14 are entered from handleMainMenuKey, which clears menuPageReady
            // at the same time. Keys here are ignored until that flag is set true again.
            case 9: if (GameResources.menuPageReady) handleHelpKey(keyCode); break;
            // Battle keys are not filtered. Every code, including ones no other status uses, goes
            // to fightScreen.
            case 10: handleBattleKey(keyCode); break;
            case 11: handleChoiceKey(keyCode); break;
            case 13: if (GameResources.menuPageReady) handleSoundToggleKey(keyCode); break;
            case 14: if (GameResources.menuPageReady) handleLoadSlotKey(keyCode); break;
            case 15: handleMapKey(keyCode); break;
            // In status 33 any key at all stops the game thread, with no check of its code.
            case 33: game.stopThread(); break;
            case 34: handleExitKey(keyCode); break;
            // Status 37 asks a yes or no question. -7 moves on to status 34, whose keys
            // handleExitKey reads, and -6 goes back to the main menu in status 5. Both paths set
            // lastKeyTime themselves because they return before the shared update.
            case 37:
                switch (keyCode) {
                    case -7: game.scene = 34; lastKeyTime = System.currentTimeMillis(); return;
                    case -6: game.scene = 5; lastKeyTime = System.currentTimeMillis(); return;
                }
                break;
        }

        // Reached by every status case that breaks instead of returning, so a layer-consumed key
        // or a status 37 key never reaches this line.
        lastKeyTime = System.currentTimeMillis();
    }

    /**
     * Handles status -1. Only -7 acts: it goes back to previousScene. Every other key only clears
     * keyPending.
     */
    private void handlePauseKey(int keyCode) {
        // keyPending is already false from handleKey for this status. It is cleared again so the
        // pause screen leaves no key pending whatever was pressed.
        GameScreen.keyPending = false;
        if (keyCode == -7) {
            // Restores previousScene, so whatever value that field holds when -7 is pressed
            // becomes the status.
            game.scene = game.previousScene;
            // A scene queued in savedState is applied only when it is above 1 and the status
            // restored is not 10. It is zeroed once applied, so a second -7 cannot apply it again.
            if (game.scene != 10 && game.savedState > 1) {
                GameScreen.stateMachine.switchState(game.savedState);
                game.savedState = 0;
            }
            // The sound option is written again only when sound is on and the status restored is
            // not 2. scene already equals previousScene at this point, so both names hold the
            // same value.
            if (GameScreen.soundOn && game.previousScene != 2) {
                GameScreen.sound.setChannel((byte) 1, (byte) 1);
            }
        }
    }

    /**
     * Handles status 14, a list of three rows that menuCursor cycles through as 0..2. Going back
     * (-7) returns to status 5 and resets menuPageAnim and menuCursor, so the next visit starts on
     * the first row.
     */
    private void handleLoadSlotKey(int keyCode) {
        // Runs only once handleKey has seen menuPageReady true for status 14. Keys that match no
        // case below still clear keyPending here.
        GameScreen.keyPending = false;
        switch (keyCode) {
            case -7:
                game.scene = 5;
                // Entering sets the last frame of menuPageAnim in handleMainMenuKey, and leaving
                // sets frame 0 here, as the help and sound screens also do.
                GameResources.menuPageAnim.setFrame(0);
                GameResources.menuCursor = 0;
                break;
            case -6:
            // Confirm uses -6, -5 or 53, the same three codes every list handler in this class
            // treats as confirm.
            case -5:
            case 53:
                // Rows 0..2 map to slots 1..3, the same range handleOptionsKey saves to. When
                // loadGame returns false the game does not restart and the screen stays open.
                if (game.loadGame(GameResources.menuCursor + 1)) {
                    // The script path held in scriptCommand runs before restartGame, the same
                    // order as the new-game row in handleMainMenuKey, which runs the start script
                    // and then restarts. Example: with menuCursor 2 the game loads slot 3 and,
                    // only if that succeeds, runs the script path then in scriptCommand.
                    GameScreen.stateMachine.goScript(GameScreen.scriptCommand.scriptPath);
                    game.restartGame();
                }
                break;
            case -2:
            case 56:
                // Moving down past row 2 wraps to 0, and moving up below 0 wraps to 2, so
                // menuCursor never leaves 0..2.
                GameResources.menuCursor++;
                if (GameResources.menuCursor > 2) GameResources.menuCursor = 0;
                break;
            case -1:
            case 50:
                GameResources.menuCursor--;
                if (GameResources.menuCursor < 0) GameResources.menuCursor = 2;
                break;
        }
    }

    /**
     * Handles status 9. menuCursor is a page number over HelpTexts. Moving right wraps to the
     * first page after the last, while moving left stops at page 0 and does not wrap.
     */
    private void handleHelpKey(int keyCode) {
        // Runs only while menuPageReady is true, because handleKey filters status 9 before calling
        // here.
        GameScreen.keyPending = false;
        switch (keyCode) {
            case -7:
                game.scene = 5;
                GameResources.menuPageAnim.setFrame(0);
                GameResources.menuCursor = 0;
                break;
            case -4:
            case 54:
                // The cap is the last page index, the ceiling of length / 9 less one. With 20
                // entries, 20 / 9 = 2 and 20 % 9 = 2, so nothing is subtracted and pages run 0..2,
                // holding 9, 9 and 2 entries. With 18 entries, 18 / 9 - 1 = 1, so pages run 0..1.
                // A step past the cap goes back to page 0.
                GameResources.menuCursor++;
                // nine entries per page
                if (GameResources.menuCursor > GameResources.HelpTexts.length / 9 - (GameResources.HelpTexts.length % 9 == 0 ? 1 : 0)) {
                    GameResources.menuCursor = 0;
                }
                break;
            case -3:
            case 52:
                // Left has no wrap, so pressing it on page 0 decrements to -1 and is set straight
                // back to 0.
                GameResources.menuCursor--;
                if (GameResources.menuCursor < 0) GameResources.menuCursor = 0;
                break;
        }
    }

    /**
     * Handles status 13. Confirm, right and left all act the same way, and they act only while
     * menuCursor is 0. Every other row ignores them.
     */
    private void handleSoundToggleKey(int keyCode) {
        // No key here moves menuCursor; -7 resets it to 0, as the help and slot screens do.
        GameScreen.keyPending = false;
        switch (keyCode) {
            case -7:
                game.scene = 5;
                GameResources.menuPageAnim.setFrame(0);
                GameResources.menuCursor = 0;
                break;
            case -6:
            case -5:
            case 53:
                if (GameResources.menuCursor == 0) {
                    // Toggles the shared soundOn flag. Music is started with path index 3 only on
                    // the change to on; turning off only writes 0 to channel 1 through setChannel.
                    // The options tab in handleOptionsKey toggles the same flag but starts path
                    // index 2.
                    GameScreen.soundOn = !GameScreen.soundOn;
                    if (GameScreen.soundOn) {
                        GameScreen.sound.playMusic(GameResources.getMusicPath(3));
                    }
                    GameScreen.sound.setChannel((byte) 1, GameScreen.soundOn ? (byte) 1 : 0);
                }
                break;
            // Right repeats the confirm branch line for line, and so does left below. Each press
            // of confirm, right or left flips the setting once, and two presses bring it back to
            // where it was.
            case -4:
            case 54:
                if (GameResources.menuCursor == 0) {
                    GameScreen.soundOn = !GameScreen.soundOn;
                    if (GameScreen.soundOn) {
                        GameScreen.sound.playMusic(GameResources.getMusicPath(3));
                    }
                    GameScreen.sound.setChannel((byte) 1, GameScreen.soundOn ? (byte) 1 : 0);
                }
                break;
            case -3:
            case 52:
                if (GameResources.menuCursor == 0) {
                    GameScreen.soundOn = !GameScreen.soundOn;
                    if (GameScreen.soundOn) {
                        GameScreen.sound.playMusic(GameResources.getMusicPath(3));
                    }
                    GameScreen.sound.setChannel((byte) 1, GameScreen.soundOn ? (byte) 1 : 0);
                }
                break;
        }
    }

    /**
     * Key releases are ignored; every handler in this class reacts on press only.
     */
    public void handleKeyRelease(int keyCode) {
    }

    /**
     * Handles status 2, the sound question shown before status 1. -7 answers with sound off and -6
     * with sound on. Both then move to status 1 and reset the shared tickCounter to 0. Any other
     * key only clears keyPending and leaves the question open.
     */
    private void handleSoundPromptKey(int keyCode) {
        GameScreen.keyPending = false;
        switch (keyCode) {
            case -7:
                GameScreen.soundOn = false;
                game.scene = 1;
                GameResources.tickCounter = 0;
                break;
            case -6:
                GameScreen.soundOn = true;
                game.scene = 1;
                GameResources.tickCounter = 0;
                break;
        }
    }

    /**
     * Handles status 5, a row of six entries indexed by menuIndex 0..5 and moved with left and
     * right. Confirm acts on the current row: 0 starts a new game, 1 opens the slot list (status
     * 14), 2 the sound screen (13), 3 help (9), 4 makes a platform request, and 5 moves to status
     * 37.
     */
    public void handleMainMenuKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                if (game.menuIndex == 0) {
                    GameScreen.stateMachine.goScript("/script/start.sd");
                    game.restartGame();
                } else if (game.menuIndex == 1) {
                    // Save slots are loaded before the status screen draws. menuPageAnim is set to
                    // its last frame, and menuPageReady is cleared, which keeps handleKey from
                    // routing keys to status 14 until that flag is set again.
                    game.scene = 14;
                    game.loadSaveSlots();
                    GameResources.menuPageAnim.setFrame(GameResources.menuPageAnim.getFrameCount() - 1);
                    GameResources.menuPageReady = false;
                } else if (game.menuIndex == 3) {
                    // Rows 3 and 2 take the same entry steps as row 1 but load no slots.
                    // menuCursor is not set here; the -7 handlers of statuses 9, 13 and 14 reset
                    // it to 0 on the way out.
                    game.scene = 9;
                    GameResources.menuPageAnim.setFrame(GameResources.menuPageAnim.getFrameCount() - 1);
                    GameResources.menuPageReady = false;
                } else if (game.menuIndex == 2) {
                    game.scene = 13;
                    GameResources.menuPageAnim.setFrame(GameResources.menuPageAnim.getFrameCount() - 1);
                    GameResources.menuPageReady = false;
                } else if (game.menuIndex == 51) {
                    Utils.platformRequest(game.midlet, "http://wap.portal.example/?from=game");
                    game.stopThread();
                } else if (game.menuIndex == 4) {
                    // Row 4 stops the thread only when platformRequest returns true; on false the
                    // menu stays in status 5. The print after it writes the status to the console
                    // and changes nothing.
                    if(Utils.platformRequest(game.midlet, "http://wap.portal.example/?from=game")) {
                        game.stopThread();
                    }
                    System.out.println("更多游戏==cc.gameStatus====="+game.scene);
                } else if (game.menuIndex == 5) {
                    // Row 5 only switches status; status 37 then waits for -7 or -6 in handleKey.
                    game.scene = 37;
                }
                break;
            case -4:
            case 54:
                // changeCursor is called with 2 for right and 1 for left, before the index
                // changes. Right wraps 5 to 0 and left wraps 0 to 5, so menuIndex stays in 0..5.
                game.changeCursor(2);
                if (++game.menuIndex > 5) game.menuIndex = 0;
                break;
            case -3:
            case 52:
                game.changeCursor(1);
                if (--game.menuIndex < 0) game.menuIndex = 5;
                break;
            default:
                break;
        }
    }

    /**
     * Reached for layer types 13 and 14 with a parameter 0 or 1 that is not read. Every key
     * returns at once, and since dispatchToGui still returns true, the key is spent and the status
     * switch never sees it.
     */
    private void handleNoOp(int param, int keyCode) {
        switch (keyCode) {
            default:
                return;
        }
    }

    /**
     * Handles statuses 4 and 32. In status 32 the arrow keys call tryMove instead of
     * moveInDirection, with the same direction codes 10..13. In status 32, -6 shows a text dialog
     * instead of opening the menu layer.
     */
    public void handleFieldKey(int keyCode) {
        // -6 here opens a layer, so every later key in status 4 or 32 goes to dispatchToGui until
        // the layer stack closes.
        switch (keyCode) {
            case -6:
                if (game.scene != 32) {
                    // Opens layer type 6 on tab 0, the character page handled by
                    // handleCharacterKey, and puts menuAnim on frame 0, the frame that goes with
                    // tab 0 in the tab ring setDialogState steps through.
                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 6, 0));
                    GameResources.menuAnim.setFrame(0);
                    GameScreen.keyPending = false;
                } else {
                    // Status 32 shows a fixed message in dialog 63 instead. handleTextDialogKey
                    // closes 63 with any of its four keys, and play goes on in status 32.
                    GameScreen.pageRenderer.dialogText = "道具婆婆正在盯着你，还是赶快把箱子推好吧，如果箱子被推到了死角，走出道具店就能重置箱子位置。";
                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 63, 8));
                    GameScreen.keyPending = false;
                }
                break;
            case 48:
                // Console print only; it reads isActive but changes nothing.
                System.out.println("切换卡丁车======"+GameScreen.hero.isActive);
                // Key 48 switches mode only when isActive is set, the status is 4 (not 32),
                // and the state machine is below state 2. The hero must also be grounded. Only a
                // locked kart gets a message; the other failed checks give no message.
                if (GameScreen.hero.isActive && game.scene == 4 && GameScreen.stateMachine.getState() < 2) {
                    // While isStopped is false nothing happens and no message is shown, but
                    // keyPending is still cleared below.
                    if (GameScreen.hero.isStopped()) {
                        if (!GameScreen.hero.flying) {
                            // A grounded hero switches to mode 2; a flying hero tries mode 3
                            // instead.
                            GameScreen.hero.setMode(2);
                        } else {
                            // Cell coordinates are divided by tile size to get the tile under the
                            // hero. Mode 3 is entered only when getCell returns 0 or more;
                            // otherwise a blocking message is shown.
                            if (GameScreen.field.getCell(GameScreen.hero.getX() / GameScreen.field.getTileWidth(), GameScreen.hero.getY() / GameScreen.field.getTileHeight()) >= 0) {
                                GameScreen.hero.setMode(3);
                            } else {
                                GameScreen.pageRenderer.dialogText = "有障碍不能降落";
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 63, 8));
                            }
                        }
                    }
                } else {
                    // A false isActive is the only failed check that shows a message,
                    // FlyingSwordErrorTexts[1]. The wrong status or a state of 2 or more passes
                    // silently.
                    if (!GameScreen.hero.isActive) {
                        GameScreen.pageRenderer.dialogText = GameResources.FlyingSwordErrorTexts[1];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 63, 8));
                    }
                }
                // Cleared on every path of key 48, including the silent ones, unlike the movement
                // keys.
                GameScreen.keyPending = false;
                break;
            case 49:
                // Key 49 opens layer type 5 on tab 4, the same pair handleSkillPageKey uses to
                // reach it.
                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 5, 4));
                GameScreen.keyPending = false;
                break;
            // The four directions map to fixed codes: right 11, left 10, down 13, up 12. tryMove
            // in status 32 and moveInDirection in status 4 take the same codes.
            case -4:
            case 54:
                if (game.scene == 32) {
                    GameScreen.hero.tryMove(11);
                } else {
                    GameScreen.hero.moveInDirection(11);
                }
                break;
            case -3:
            case 52:
                if (game.scene == 32) {
                    GameScreen.hero.tryMove(10);
                } else {
                    GameScreen.hero.moveInDirection(10);
                }
                break;
            case -2:
            case 56:
                if (game.scene == 32) {
                    GameScreen.hero.tryMove(13);
                } else {
                    GameScreen.hero.moveInDirection(13);
                }
                break;
            case -1:
            case 50:
                if (game.scene == 32) {
                    GameScreen.hero.tryMove(12);
                } else {
                    GameScreen.hero.moveInDirection(12);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Status 10 passes every key straight to the battle screen, fightScreen.
     */
    public void handleBattleKey(int keyCode) {
        // keyPending is not touched here; handleKey cleared it already, since status 10 is not 4.
        GameScreen.fightScreen.handleKey(keyCode);
    }

    // Routes the key to the open dialog; true when a dialog consumed it.
    private boolean dispatchToGui(int keyCode) {
        // Repeats the check handleKey made, so a call with no layer or a closed one returns false
        // and leaves keyPending as it was.
        if (GameScreen.uiLayer == null || !GameScreen.uiLayer.isOpen()) return false;
        // Cleared for every dispatched key, even in status 4 where handleKey left it set, so a key
        // taken by a dialog never stays pending.
        GameScreen.keyPending = false;
        switch (GameScreen.uiLayer.getTopId()) {
            case 100: case 101: case 102: case 103: case 104:
            case 105: case 106: case 107: case 108: case 28:
            case 18: case 19: case 20: case 21: case 22:
            case 23: case 24: case 25: case 26: case 27:
            case 17: case 29:
                // The top id is passed as type, but the handler itself switches on
                // getTop().pageId.
                handleConfirmDialogKey(GameScreen.uiLayer.getTopId(), keyCode); break;
            case 13: handleNoOp(0, keyCode); break;
            case 14: handleNoOp(1, keyCode); break;
            case 71: handleEquipShopMenuKey(keyCode); break;
            case 72: handleInnMenuKey(keyCode); break;
            case 73: handlePetKey(keyCode); break;
            case 70: handleItemShopMenuKey(keyCode); break;
            case 75: case 31: case 30: case 47: case 46:case 45:case 44:case 43:case 42:
            case 41:case 40:case 39:case 38:case 37:case 36:case 35:case 34:case 33:case 32:case 62:case 61:
            case 60:case 59:case 58:case 57:case 56:case 55:case 54:case 53:case 52:case 51:
            case 50: case 49: case 48:  case 63:
                // All these ids share the one text-dialog handler, which tells them apart again by
                // pageId. Ids 34, 52, 53, 54, 61, 62, 63 and 75 get their own branch there, and
                // the others fall to its final close.
                handleTextDialogKey(keyCode); break;
            case 127: handleEquipShopKey(keyCode); break;
            case 12: handleItemUseKey(keyCode); break;
            case 11: handleArmsBagKey(keyCode); break;
            case 67: handleSendKey(keyCode); break;
            case 66: handleSkillPageKey(keyCode); break;
            case 15: handleOptionsKey(keyCode); break;
            case 5: handleQuestKey(keyCode); break;
            case 3: handlePetDetailKey(keyCode); break;
            case 4: handleGoodsBagKey(keyCode); break;
            case 6: handleCharacterKey(keyCode); break;
            case 7: handleCodexKey(keyCode); break;
            case 9: handleItemShopKey(keyCode); break;
        }
        // Returns true for any open layer, even one whose id matches no case, so such a layer
        // swallows every key and the status switch in handleKey never runs while it is open.
        return true;
    }

    /**
     * Handles layer type 12, a six-row list whose index 0..5 is also the payment type. Confirm
     * sets pageRenderer.smsType to the row and pushes the payment dialog 67, but only when that row's
     * own condition holds.
     */
    private void handleItemUseKey(int keyCode) {
        // Reached from handleTextDialogKey when a payment result is not type 6, 7 or 8. The row
        // cursor is frameIndex on the top layer.
        switch (keyCode) {
            case -7:
                // -7 closes every layer, not just this list, so the player returns to the status
                // with no dialog open.
                GameScreen.uiLayer.close();
                break;
            case -6:
            case -5:
            case 53:
                // The isEntryActive check runs first. A one-time row never reaches the row-specific
                // checks below, and is offered only while not yet bought.
                if (GameScreen.smsManager.isEntryActive(GameScreen.uiLayer.getTop().frameIndex)) {
                    if (!GameScreen.smsManager.isEntryDone(GameScreen.uiLayer.getTop().frameIndex)) {
                        GameScreen.pageRenderer.smsType = GameScreen.uiLayer.getTop().frameIndex;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
                    }
                    break;
                }
                // The checks from here on run only when smsManager does not mark the row active.
                // Row 1 may be bought while isEntryDone is false, row 2 while money is under
                // 99999, row 4 while fewer than three pills are bought, and row 5 under its own
                // rule below.
                if (GameScreen.uiLayer.getTop().frameIndex == 1) {
                    if (!GameScreen.smsManager.isEntryDone(GameScreen.uiLayer.getTop().frameIndex)) {
                        GameScreen.pageRenderer.smsType = GameScreen.uiLayer.getTop().frameIndex;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
                    }
                    break;
                }
                if (GameScreen.uiLayer.getTop().frameIndex == 2) {
                    if (GameScreen.itemData.money < 99999) {
                        GameScreen.pageRenderer.smsType = GameScreen.uiLayer.getTop().frameIndex;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
                    }
                    break;
                }
                if (GameScreen.uiLayer.getTop().frameIndex == 4) {
                    // Console print of row 4's message text; it has no effect on the purchase.
                    System.out.println("购买洗髓丹====keyevent===== " + GameScreen.uiLayer.getTop().frameIndex + "==sms==" + GameScreen.smsManager.getMessage(4));
                    if (Inventory.pillsBought < 3) {
                        GameScreen.pageRenderer.smsType = GameScreen.uiLayer.getTop().frameIndex;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
                    }
                    break;
                }
                if (GameScreen.uiLayer.getTop().frameIndex == 5) {
                    // Row 5 needs at least one pet and pets.enabled false.
                    if (GameScreen.pets.count > 0 && !GameScreen.pets.enabled) {
                        GameScreen.pageRenderer.smsType = GameScreen.uiLayer.getTop().frameIndex;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
                    }
                    break;
                }
                // Rows 0 and 3 have no condition of their own and always open the payment dialog
                // once they pass the isEntryActive check above.
                GameScreen.pageRenderer.smsType = GameScreen.uiLayer.getTop().frameIndex;
                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
                break;
            case -2:
            case 56:
                // Down wraps 5 to 0 and up wraps 0 to 5, so frameIndex, and with it smsType, stays
                // in 0..5.
                if (GameScreen.uiLayer.getTop().frameIndex < 5) {
                    GameScreen.uiLayer.getTop().frameIndex++;
                    break;
                }
                GameScreen.uiLayer.getTop().frameIndex = 0;
                break;
            case -1:
            case 50:
                if (GameScreen.uiLayer.getTop().frameIndex > 0) {
                    GameScreen.uiLayer.getTop().frameIndex--;
                    break;
                }
                GameScreen.uiLayer.getTop().frameIndex = 5;
                break;
            default:
                break;
        }
    }

    /**
     * Handles payment dialog type 67. -6 sends for pageRenderer.smsType. -7 backs out, and what it
     * undoes depends on that same smsType.
     */
    private void handleSendKey(int keyCode) {
        switch (keyCode) {
            // The inner switch on -7 returns in every branch, so control never falls into the -6
            // case below.
            case -7:
                switch (GameScreen.pageRenderer.smsType) {
                    // smsType 6 is reached from dialog 34 in handleTextDialogKey. Cancelling moves
                    // state 2 on to state 3 and clears field switch 1. It also clears the
                    // smsRequested and smsState flags and resets smsType before popping only this
                    // layer.
                    case 6:
                        if (GameScreen.stateMachine.getState() == 2) {
                            GameScreen.stateMachine.switchState(3);
                        }
                        GameScreen.field.switchStates[1] = false;
                        ScriptCommand.smsRequested = false;
                        GameScreen.scriptCommand.smsState = 0;
                        GameScreen.pageRenderer.smsType = 0;
                        GameScreen.uiLayer.pop();
                        return;
                    case 7:
                        // smsType 7 cancels into status 6 and then startTransition(7). The battle
                        // screen is finished first only when the status was 10, and every layer is
                        // closed, not just this one.
                        if (game.scene == 10) {
                            GameScreen.fightScreen.cleanup();
                        }
                        GameScreen.uiLayer.close();
                        game.scene = 6;
                        game.startTransition(7);
                        return;
                    case 8:
                        GameScreen.uiLayer.close();
                        // smsType 8 puts back the battle turn, phase and menu state saved before the
                        // offer. Cases 7 and 8 leave smsType set.
                        GameScreen.fightScreen.turnSide = GameScreen.fightScreen.savedSide;
                        GameScreen.fightScreen.fightState = GameScreen.fightScreen.savedScreen;
                        GameScreen.fightScreen.menuState = GameScreen.fightScreen.savedMenuState;
                        return;
                    // Any other type, such as 0..5 from the payment list, only resets smsType and
                    // pops this dialog, leaving the list under it open.
                    default:
                        GameScreen.pageRenderer.smsType = 0;
                        GameScreen.uiLayer.pop();
                        return;
                }
            case -6:
                System.out.println("keySendSmd======== " + GameScreen.pageRenderer.smsType + "===" + GameScreen.smsManager.getTitle(0));
                // startSending receives the type that the payment list or an earlier dialog set.
                // Every layer is then closed and dialog 54 pushed. handleTextDialogKey ignores all
                // keys on 54, so no key closes it.
                GameScreen.smsManager.startSending(GameScreen.pageRenderer.smsType);
                GameScreen.uiLayer.close();
                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 54, 8));
                // smsType is left set after sending so the result dialogs (52 and 53) can branch
                // on it. smsState is raised only for type 0.
                if (GameScreen.pageRenderer.smsType == 0) {
                    GameScreen.scriptCommand.smsState = 1;
                }
                // tickCounter restarts at 0 when sending begins, as it does when the sound
                // question is answered.
                GameResources.tickCounter = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 73, the pet list opened from the inn menu's row 1. frameIndex picks the
     * pet and wraps over pets.count. Confirm asks to exchange that pet through dialog 106, and -7
     * goes back to the menu.
     */
    private void handlePetKey(int keyCode) {
        switch (keyCode) {
            case -7:
                // optionMenu is cleared before openDialog(107), and that call must leave a new
                // optionMenu, since its selected row is set on the next line to 1, the row that
                // opened this list in handleInnMenuKey.
                GameScreen.pageRenderer.optionMenu = null;
                GameScreen.uiLayer.pop();
                GameScreen.pageRenderer.openDialog(107);
                GameScreen.pageRenderer.optionMenu.selectedIndex = GameScreen.pageRenderer.optionMenu.selected = 1;
                break;
            case -6:
            case -5:
            case 53: {
                // selectedIndex is kept because the push below makes a new top, whose frameIndex
                // is then set back to the same pet. Rarity comes from id % 20: 1..4 give 0, 5..10
                // give 1, and 0 or 11..19 give 2. Id 23 gives 3, so rarity 0; id 47 gives 7, so 1;
                // id 40 gives 0, so 2. The colour passed for rarity 0, 1 and 2 is -65281,
                // -16776961 and -16711936.
                int selectedIndex = GameScreen.uiLayer.getTop().frameIndex;
                // rarity tier from the pet id
                int rarity = GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 < 5 && GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 > 0
                        ? 0
                        : GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 <= 10
                        && GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 != 0 ? 1 : 2;
                // The same rarity picks the middle text, SealRewardTexts[2 + rarity], and one of
                // three values passed to buildColorTable.
                GameScreen.pageRenderer.dialogText = GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].name;
                GameResources.colorPalette = UiDraw.buildColorTable(GameScreen.pageRenderer.dialogText, GameResources.SealRewardTexts[6],
                        GameResources.SealRewardTexts[2 + rarity] + GameResources.SealRewardTexts[6], GameResources.SealRewardTexts[9], "", -16776961,
                        -16777216, rarity == 0 ? -65281 : rarity == 1 ? -16776961 : -16711936, -16777216, 0);
                // Dialog 106 is pushed with column holding the rarity and frameIndex the pet
                // index. The 106 branch in handleConfirmDialogKey reads frameIndex as the pet to
                // exchange and derives the reward from the same id bands.
                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 106, 8));
                GameScreen.uiLayer.getTop().column = rarity;
                GameScreen.uiLayer.getTop().frameIndex = selectedIndex;
                break;
            }
            case -4:
            case 54:
                // Left and right only switch pageRenderer.state between 0 and 1. They return at once
                // and leave the list cursor alone.
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.state = 1;
                        return;
                    default:
                        return;
                }
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        return;
                    default:
                        return;
                }
            case -2:
            case 56:
                // Down wraps past the last pet back to 0. With no pets the limit is -1, so
                // frameIndex goes to 1 and is reset to 0.
                GameScreen.uiLayer.getTop().frameIndex++;
                if (GameScreen.uiLayer.getTop().frameIndex > GameScreen.pets.count - 1) {
                    GameScreen.uiLayer.getTop().frameIndex = 0;
                }
                break;
            case -1:
            case 50:
                GameScreen.uiLayer.getTop().frameIndex--;
                if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                    GameScreen.uiLayer.getTop().frameIndex = GameScreen.pets.count - 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 127, a list of shopEquipments shown ten per column: the entry is index +
     * column * 10. Confirm pushes a buy (101) or sell (102) dialog, and that dialog carries the
     * price in index and the entry number in column for handleConfirmDialogKey.
     */
    private void handleEquipShopKey(int keyCode) {
        // Left, right, up and down act only while pageRenderer.state is 0, and left and right only
        // with more than ten entries.
        switch (keyCode) {
            case -7: {
                // shopType is saved before resetShop clears it, so the equipment shop menu (110)
                // reopens on row shopType - 1. A type 1 shop passes 1 and any other type passes 3.
                int shopType = GameScreen.itemData.shopType;
                // resetShop gets 1 for a buy shop (type 1) and 3 for any other type.
                GameScreen.itemData.resetShop(GameScreen.itemData.shopType == 1 ? 1 : 3);
                GameScreen.pageRenderer.optionMenu = null;
                GameScreen.uiLayer.pop();
                GameScreen.pageRenderer.openDialog(110);
                GameScreen.pageRenderer.optionMenu.selectedIndex = GameScreen.pageRenderer.optionMenu.selected = shopType - 1;
                break;
            }
            // Confirm acts only for shop types 1 (buy) and 2 (sell); any other type ignores it.
            // Only the sell branch checks that the list is not empty.
            case -6:
            case -5:
            case 53:
                switch (GameScreen.itemData.shopType) {
                    case 1: {
                        // The entry is frameIndex + column * 10, so column 1 row 3 is entry 13.
                        // The full price goes into the new buy dialog 101.
                        int itemIndex = GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10;
                        int price = GameScreen.itemData.shopEquipments[GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10].price;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 101, 8));
                        GameScreen.uiLayer.getTop().frameIndex = price;
                        GameScreen.uiLayer.getTop().column = itemIndex;
                        break;
                    }
                    case 2:
                        if (GameScreen.itemData.shopEquipments.length > 0) {
                            int itemIndex = GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10;
                            // Selling pays a quarter with integer division, so a 150 price sells
                            // for 37.
                            int price = GameScreen.itemData.shopEquipments[GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10].price / 4;
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 102, 8));
                            GameScreen.uiLayer.getTop().frameIndex = price;
                            GameScreen.uiLayer.getTop().column = itemIndex;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        // Right moves a column only with more than ten entries. The last column is
                        // length / 10 when there is a remainder and length / 10 - 1 when not: 25
                        // entries give columns 0..2, and 20 give 0..1. Passing the last column
                        // goes back to column 0, and the row resets to 0.
                        if (GameScreen.itemData.shopEquipments.length > 10) {
                            GameScreen.uiLayer.getTop().column++;
                            if (GameScreen.uiLayer.getTop().column
                                    > (GameScreen.itemData.shopEquipments.length % 10 > 0 ? GameScreen.itemData.shopEquipments.length / 10 : GameScreen.itemData.shopEquipments.length / 10 - 1)) {
                                GameScreen.uiLayer.getTop().column = 0;
                            }
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        // Left wraps column 0 to the last column by the same rule, but leaves
                        // frameIndex as it is; the item shop resets it.
                        if (GameScreen.itemData.shopEquipments.length > 10) {
                            GameScreen.uiLayer.getTop().column--;
                            if (GameScreen.uiLayer.getTop().column < 0) {
                                GameScreen.uiLayer.getTop().column = GameScreen.itemData.shopEquipments.length % 10 > 0 ? GameScreen.itemData.shopEquipments.length / 10
                                        : GameScreen.itemData.shopEquipments.length / 10 - 1;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.uiLayer.getTop().frameIndex++;
                        // Down wraps the row. On the column where length / 10 equals column, the
                        // last row is length % 10 - 1, else 9. With 25 entries, column 2 has rows
                        // 0..4, and columns 0 and 1 have rows 0..9.
                        if (GameScreen.uiLayer.getTop().frameIndex
                                > (GameScreen.itemData.shopEquipments.length / 10 == GameScreen.uiLayer.getTop().column ? GameScreen.itemData.shopEquipments.length % 10 - 1 : 9)) {
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.uiLayer.getTop().frameIndex--;
                        // Up from row 0 wraps to that same last row, so with 25 entries on column
                        // 2 it lands on row 4.
                        if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.itemData.shopEquipments.length / 10 == GameScreen.uiLayer.getTop().column ? GameScreen.itemData.shopEquipments.length % 10 - 1
                                    : 9;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 9, a goods shop paged ten per column like handleEquipShopKey. shopType picks
     * the confirm dialog and its price rule: 1 at full price to 103, 2 at a quarter to 104, 3 to
     * 105, and 4 at double price to 103.
     */
    private void handleItemShopKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                int shopType = GameScreen.itemData.shopType;
                // shopType is saved before resetShop clears it. Types 1 and 2 go back to the item
                // shop menu (109) on row shopType - 1; type 4 resumes the battle, and type 3
                // only pops.
                GameScreen.itemData.resetShop(GameScreen.itemData.shopType != 2 ? 1 : 2);
                GameScreen.pageRenderer.optionMenu = null;
                GameScreen.uiLayer.pop();
                if (shopType < 3) {
                    GameScreen.pageRenderer.openDialog(109);
                    GameScreen.pageRenderer.optionMenu.selectedIndex = GameScreen.pageRenderer.optionMenu.selected = shopType - 1;
                    break;
                }
                if (shopType == 4) {
                    // resume is called after the pop, so the battle goes on with this shop layer
                    // already gone.
                    GameScreen.fightScreen.resume();
                }
                break;
            }
            case -6:
            case -5:
            case 53:
                // Each branch stores the price in the new dialog's frameIndex, the entry number in
                // its column, a quantity cap in pageRenderer.selection, and a starting count of 1.
                switch (GameScreen.itemData.shopType) {
                    case 1: {
                        int itemIndex = GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10;
                        int price = GameScreen.itemData.shopGoods[itemIndex].price;
                        // The buy cap in selection is 99 less the stack already held, or 99 when
                        // findGoodsIndex returns a negative index. Holding 40 allows 59.
                        GameScreen.pageRenderer.selection = GameScreen.itemData.findGoodsIndex(GameScreen.itemData.shopGoods[itemIndex].id) < 0 ? 99 : 99 - GameScreen.itemData.goods[GameScreen.itemData.findGoodsIndex(GameScreen.itemData.shopGoods[itemIndex].id)].stackCount;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 103, 8));
                        GameScreen.uiLayer.getTop().frameIndex = price;
                        GameScreen.uiLayer.getTop().column = itemIndex;
                        GameScreen.pageRenderer.count = 1;
                        break;
                    }
                    case 2:
                        System.out.println("Control.goodsManager.shopType-------------Control.goodsManager.shopType");
                        if (GameScreen.itemData.shopGoods.length > 0) {
                            int itemIndex = GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10;
                            int price = GameScreen.itemData.shopGoods[itemIndex].price / 4;
                            // When selling, the cap is the held quantity of shopGoods[itemIndex].
                            // The price is a quarter, so a 30 price sells for 7 each.
                            GameScreen.pageRenderer.selection = GameScreen.itemData.shopGoods[itemIndex].stackCount;
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 104, 8));
                            GameScreen.uiLayer.getTop().frameIndex = price;
                            GameScreen.uiLayer.getTop().column = itemIndex;
                            GameScreen.pageRenderer.count = 1;
                        }
                        break;
                    case 3: {
                        int itemIndex = GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10;
                        int price = GameScreen.itemData.shopGoods[itemIndex].price;
                        GameScreen.pageRenderer.selection = GameScreen.itemData.findGoodsIndex(GameScreen.itemData.shopGoods[itemIndex].id) < 0 ? 99 : 99 - GameScreen.itemData.goods[GameScreen.itemData.findGoodsIndex(GameScreen.itemData.shopGoods[itemIndex].id)].stackCount;
                        // In the points shop, ids above 60 can be taken only one at a time: the
                        // cap is forced to 1 whatever is held.
                        if (GameScreen.itemData.shopGoods[itemIndex].id > 60) {
                            GameScreen.pageRenderer.selection = 1;
                        }
                        // Points shop entries go to dialog 105, where the cost is checked against
                        // gems rather than money.
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 105, 8));
                        GameScreen.uiLayer.getTop().frameIndex = price;
                        GameScreen.uiLayer.getTop().column = itemIndex;
                        GameScreen.pageRenderer.count = 1;
                        break;
                    }
                    case 4: {
                        int itemIndex = GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10;
                        // Type 4 doubles the price, so a 30 entry costs 60. It uses buy dialog
                        // 103, which accepts shop types 1 and 4.
                        int price = GameScreen.itemData.shopGoods[itemIndex].price * 2;
                        GameScreen.pageRenderer.selection = GameScreen.itemData.findGoodsIndex(GameScreen.itemData.shopGoods[itemIndex].id) < 0 ? 99 : 99 - GameScreen.itemData.goods[GameScreen.itemData.findGoodsIndex(GameScreen.itemData.shopGoods[itemIndex].id)].stackCount;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 103, 8));
                        GameScreen.uiLayer.getTop().frameIndex = price;
                        GameScreen.uiLayer.getTop().column = itemIndex;
                        GameScreen.pageRenderer.count = 1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        // Moving right resets the row to 0. Moving left here also resets it,
                        // unlike in handleEquipShopKey. Column limits follow the same length / 10
                        // rule.
                        if (GameScreen.itemData.shopGoods.length > 10) {
                            GameScreen.uiLayer.getTop().column++;
                            if (GameScreen.uiLayer.getTop().column
                                    > (GameScreen.itemData.shopGoods.length % 10 > 0 ? GameScreen.itemData.shopGoods.length / 10 : GameScreen.itemData.shopGoods.length / 10 - 1)) {
                                GameScreen.uiLayer.getTop().column = 0;
                            }
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.itemData.shopGoods.length > 10) {
                            GameScreen.uiLayer.getTop().column--;
                            if (GameScreen.uiLayer.getTop().column < 0) {
                                GameScreen.uiLayer.getTop().column = GameScreen.itemData.shopGoods.length % 10 > 0 ? GameScreen.itemData.shopGoods.length / 10
                                        : GameScreen.itemData.shopGoods.length / 10 - 1;
                            }
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.uiLayer.getTop().frameIndex++;
                        // Same row rule as the equipment list: on the column equal to length / 10
                        // the last row is length % 10 - 1.
                        if (GameScreen.uiLayer.getTop().frameIndex
                                > (GameScreen.itemData.shopGoods.length / 10 == GameScreen.uiLayer.getTop().column ? GameScreen.itemData.shopGoods.length % 10 - 1 : 9)) {
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.uiLayer.getTop().frameIndex--;
                        if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.itemData.shopGoods.length / 10 == GameScreen.uiLayer.getTop().column ? GameScreen.itemData.shopGoods.length % 10 - 1
                                    : 9;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 72, a three-option menu. Row 0 asks to pay for healing (dialog 100), row
     * 1 opens the pet list (type 73) in place of the menu, and row 2 closes the menu. Up and down
     * move the option list.
     */
    private void handleInnMenuKey(int keyCode) {
        switch (keyCode) {
            case -7:
                GameScreen.pageRenderer.optionMenu = null;
                GameScreen.uiLayer.pop();
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.optionMenu.selectedIndex) {
                    case 0: {
                        // The dialog is pushed first so that getTop below returns it; the cost is
                        // then stored on the new dialog, not on the menu.
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 100, 8));
                        int cost = 0;
                        for (int p = 0; p < GameScreen.pets.count; p++) {
                            // Each pet adds (29 * level * level + 870) / 135 with integer
                            // division. Level 10 gives 3770 / 135 = 27 and level 1 gives 899 / 135
                            // = 6, so those two pets cost 33 together.
                            cost += (29 * GameScreen.pets.members[p].level * GameScreen.pets.members[p].level + 870) / 135;
                        }
                        GameScreen.uiLayer.getTop().frameIndex = cost;
                        return;
                    }
                    case 1:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 73, 8));
                        return;
                    case 2:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        return;
                    default:
                        return;
                }
            case -2:
            case 56:
                // OptionList.move takes 2 for down and 1 for up here; the bag and character pages
                // also pass 3 for left and 4 for right.
                GameScreen.pageRenderer.optionMenu.move(2);
                break;
            case -1:
            case 50:
                GameScreen.pageRenderer.optionMenu.move(1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 71. Options 0 and 1 open pages 3 and 4 with pageRenderer.state reset to 0,
     * and option 2 only closes.
     */
    private void handleEquipShopMenuKey(int keyCode) {
        switch (keyCode) {
            case -7:
                // optionMenu is set to null before each pop in these menus, so the next page
                // starts with no option list.
                GameScreen.pageRenderer.optionMenu = null;
                GameScreen.uiLayer.pop();
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.optionMenu.selectedIndex) {
                    case 0:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        // state goes to 0 before showPage. handleEquipShopKey and
                        // handleItemShopKey move their cursor only in state 0, so the list's arrow
                        // keys work from the start.
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.showPage(3);
                        return;
                    case 1:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.showPage(4);
                        return;
                    case 2:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        return;
                    default:
                        return;
                }
            case -2:
            case 56:
                GameScreen.pageRenderer.optionMenu.move(2);
                break;
            case -1:
            case 50:
                GameScreen.pageRenderer.optionMenu.move(1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles status 34. -7 stops the thread at once. -6 makes the platform request first and
     * stops the thread whatever the request returns, unlike main menu row 4, which stops only on
     * true.
     */
    public void handleExitKey(int keyCode) {
        switch (keyCode) {
            case -7:
                game.stopThread();
                break;
            case -6:
                Utils.platformRequest(game.midlet, "http://wap.portal.example/?from=game");
                game.stopThread();
                break;
        }
    }

    /**
     * Handles layer type 70, the same menu shape as handleEquipShopMenuKey but opening pages 1 and 2.
     */
    private void handleItemShopMenuKey(int keyCode) {
        switch (keyCode) {
            case -7:
                GameScreen.pageRenderer.optionMenu = null;
                GameScreen.uiLayer.pop();
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.optionMenu.selectedIndex) {
                    case 0:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.showPage(1);
                        return;
                    case 1:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.showPage(2);
                        return;
                    case 2:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.pop();
                        return;
                    default:
                        return;
                }
            case -2:
            case 56:
                GameScreen.pageRenderer.optionMenu.move(2);
                break;
            case -1:
            case 50:
                GameScreen.pageRenderer.optionMenu.move(1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the confirm dialogs numbered 17..29 and 100..108. -7 drops the pending amount and
     * selection and pops. Confirm acts on the top dialog's pageId, while the arrows set a
     * quantity within that dialog's cap; on 108 up and down pick the fare row.
     */
    private void handleConfirmDialogKey(int type, int keyCode) {
        // -7 clears both count and selection for any dialog type before popping.
        switch (keyCode) {
            case -7:
                GameScreen.pageRenderer.count = 0;
                GameScreen.pageRenderer.selection = 0;
                GameScreen.uiLayer.pop();
                break;
            case -6:
            case -5:
            case 53:
                // Confirm branches on the pushed dialog's pageId; the type argument is not read.
                switch (GameScreen.uiLayer.getTop().pageId) {
                    case 27: {
                        // Releasing the last pet is refused. The dialog is popped, the character
                        // page gets focus in state 1 with its cursor clamped to pets.count - 1,
                        // and ShopAndMiscTexts[3] is shown in dialog 61.
                        if (GameScreen.pets.count <= 1) {
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.count = 0;
                            GameScreen.pageRenderer.selection = 0;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pageRenderer.state = 1;
                            if (GameScreen.uiLayer.getTop().frameIndex >= GameScreen.pets.count) {
                                GameScreen.uiLayer.getTop().frameIndex = GameScreen.pets.count - 1;
                            }
                            GameScreen.pageRenderer.dialogText = GameResources.ShopAndMiscTexts[3];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                            break;
                        }
                        // The pet's id goes into the codex and its name is printed before remove
                        // runs, so both read the pet chosen in handleCharacterKey, whose index is
                        // in selection.
                        GameScreen.pets.addToCodex(GameScreen.pets.members[GameScreen.pageRenderer.selection].id);
                        System.out.println("丢弃宠物=================:::" + GameScreen.pets.members[GameScreen.pageRenderer.selection].name + "===" + GameScreen.pageRenderer.selection);
                        GameScreen.pets.remove(GameScreen.pageRenderer.selection);
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.count = 0;
                        GameScreen.pageRenderer.selection = 0;
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        // After the pop the top is the character page again. With three pets and
                        // the cursor on 2, removing one leaves count 2 and pulls the cursor back
                        // to 1.
                        if (GameScreen.uiLayer.getTop().frameIndex >= GameScreen.pets.count) {
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.pets.count - 1;
                        }
                        break;
                    }
                    case 28:
                        // Removes count units of goods[selection] chosen in the goods bag, then
                        // gives the grid focus again and clamps its cursor, since the stack may
                        // now be gone.
                        GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.pageRenderer.selection].id, GameScreen.pageRenderer.count);
                        GameScreen.pageRenderer.count = 0;
                        GameScreen.pageRenderer.selection = 0;
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        clampSelection(1);
                        break;
                    case 29:
                        // Removes the arms entry picked in handleArmsBagKey, whose grid index
                        // selection holds.
                        GameScreen.itemData.removeEquipmentAt(GameScreen.pageRenderer.selection);
                        GameScreen.pageRenderer.count = 0;
                        GameScreen.pageRenderer.selection = 0;
                        GameScreen.uiLayer.pop();
                        // With no arms left the cursor goes to 0,0. Otherwise a cursor past the last
                        // piece is pulled back onto it (column the entry, frameIndex its row of four).
                        if (GameScreen.itemData.equipmentCount <= 0) {
                            GameScreen.uiLayer.getTop().column = 0;
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pageRenderer.state = 0;
                        } else {
                            // Example: with five arms left and column 5, column becomes 4 and the
                            // row 4 / 4 = 1.
                            if (GameScreen.uiLayer.getTop().column >= GameScreen.itemData.equipmentCount) {
                                GameScreen.uiLayer.getTop().column = GameScreen.itemData.equipmentCount - 1;
                            }
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.uiLayer.getTop().column / 4;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pageRenderer.state = 1;
                        }
                        break;
                    case 100:
                        // The top index holds the charge computed in handleInnMenuKey. On success
                        // every layer closes, the pets are healed, and the status becomes 12.
                        if (GameScreen.itemData.money >= GameScreen.uiLayer.getTop().frameIndex) {
                            GameScreen.itemData.money -= GameScreen.uiLayer.getTop().frameIndex;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pets.healAll();
                            GameScreen.uiLayer.close();
                            game.scene = 12;
                            break;
                        }
                        // Short of money, every layer still closes, and noMoneyTexts[0] shows in
                        // dialog 63, so no payment offer follows.
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.uiLayer.close();
                        GameScreen.pageRenderer.dialogText = GameResources.noMoneyTexts[0];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 63, 8));
                        break;
                    case 101:
                        // Capacity is checked before money, so a full arms bag gives the full
                        // message even when the player could pay.
                        if (GameScreen.itemData.equipmentCount >= GameScreen.itemData.equipmentCapacity) {
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.dialogText = GameResources.fullTexts[0] + GameResources.fullTexts[2];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                            break;
                        }
                        // Money is compared with the price the shop list stored in frameIndex. On
                        // success money drops by that price and the shop entry at column is added.
                        if (GameScreen.itemData.money >= GameScreen.uiLayer.getTop().frameIndex) {
                            GameScreen.itemData.money -= GameScreen.uiLayer.getTop().frameIndex;
                            // column holds the shop entry number set in handleEquipShopKey.
                            GameScreen.itemData.addEquipment(GameScreen.itemData.shopEquipments[GameScreen.uiLayer.getTop().column]);
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.dialogText = GameResources.tradeTexts[0];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                            break;
                        }
                        // Short of money the dialog is 34, not 61; handleTextDialogKey sees
                        // noMoneyTexts[0] on 34 and sets smsType 3 as it closes.
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.dialogText = GameResources.noMoneyTexts[0];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 34, 8));
                        break;
                    case 102: {
                        // Adds the sell price held in index, then takes the entry out of
                        // shopEquipments and pops back to the store list.
                        GameScreen.itemData.addCoins(GameScreen.uiLayer.getTop().frameIndex);
                        GameScreen.itemData.shopEquipments = GameScreen.itemData.removeEquipment(GameScreen.uiLayer.getTop().column, GameScreen.itemData.shopEquipments);
                        GameScreen.uiLayer.pop();
                        // Column is clamped to the new last column: with 20 entries left, 20 % 10
                        // == 0 gives column 1. A row past the end then moves to length % 10 - 1:
                        // with 13 entries on column 1 row 3, 3 + 10 >= 13, so the row becomes 2.
                        if (GameScreen.uiLayer.getTop().column > (GameScreen.itemData.shopEquipments.length % 10 == 0 ? GameScreen.itemData.shopEquipments.length / 10 - 1
                                : GameScreen.itemData.shopEquipments.length / 10)) {
                            GameScreen.uiLayer.getTop().column = GameScreen.itemData.shopEquipments.length % 10 == 0 ? GameScreen.itemData.shopEquipments.length / 10 - 1
                                    : GameScreen.itemData.shopEquipments.length / 10;
                        }
                        if (GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10 >= GameScreen.itemData.shopEquipments.length) {
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.itemData.shopEquipments.length % 10 - 1;
                        }
                        GameScreen.pageRenderer.dialogText = GameResources.tradeTexts[1];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        break;
                    }
                    case 103:
                        // Buying goods needs room, then shop type 1 or 4, and money of at least
                        // price * count: price 60 with count 3 needs 180. Any other shop type is
                        // shown as a lack of money.
                        if (GameScreen.itemData.goodsCount >= GameScreen.itemData.goodsCapacity) {
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.dialogText = GameResources.fullTexts[1] + GameResources.fullTexts[2];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        } else if (GameScreen.itemData.shopType != 1 && GameScreen.itemData.shopType != 4 || GameScreen.itemData.money < GameScreen.uiLayer.getTop().frameIndex * GameScreen.pageRenderer.count) {
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.dialogText = GameResources.noMoneyTexts[0];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 34, 8));
                        } else {
                            GameScreen.itemData.money -= GameScreen.uiLayer.getTop().frameIndex * GameScreen.pageRenderer.count;
                            GameScreen.itemData.addGoods(GameScreen.itemData.shopGoods[GameScreen.uiLayer.getTop().column], GameScreen.pageRenderer.count);
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.dialogText = GameResources.tradeTexts[0];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        }
                        // count is reset to 0 on all three outcomes.
                        GameScreen.pageRenderer.count = 0;
                        break;
                    case 104: {
                        // Pays price * count, with the quarter price set in handleItemShopKey: 7
                        // each for 4 units gives 28. reduceGoodsCount returns the new list, and
                        // the cursor is clamped as for a sold arms entry.
                        GameScreen.itemData.addCoins(GameScreen.uiLayer.getTop().frameIndex * GameScreen.pageRenderer.count);
                        GameScreen.itemData.shopGoods = GameScreen.itemData.reduceGoodsCount(GameScreen.uiLayer.getTop().column, GameScreen.itemData.shopGoods, GameScreen.pageRenderer.count);
                        GameScreen.uiLayer.pop();
                        if (GameScreen.uiLayer.getTop().column > (GameScreen.itemData.shopGoods.length % 10 == 0 ? GameScreen.itemData.shopGoods.length / 10 - 1
                                : GameScreen.itemData.shopGoods.length / 10)) {
                            GameScreen.uiLayer.getTop().column = GameScreen.itemData.shopGoods.length % 10 == 0 ? GameScreen.itemData.shopGoods.length / 10 - 1
                                    : GameScreen.itemData.shopGoods.length / 10;
                        }
                        if (GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10 >= GameScreen.itemData.shopGoods.length) {
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.itemData.shopGoods.length % 10 - 1;
                        }
                        GameScreen.pageRenderer.dialogText = GameResources.tradeTexts[1];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        GameScreen.pageRenderer.count = 0;
                        break;
                    }
                    case 105:
                        // Redeeming needs shop type 3 and points of at least price * count.
                        // applyItemEffect returns a code string: "1", "2" or "3" each show a
                        // message. Any other string deducts the points and shows dialog 62, so
                        // points are spent only on that path.
                        if (GameScreen.itemData.shopType == 3 && GameScreen.itemData.gems >= GameScreen.uiLayer.getTop().frameIndex * GameScreen.pageRenderer.count) {
                            GameScreen.pageRenderer.dialogText = GameScreen.itemData.applyItemEffect(GameScreen.itemData.shopGoods[GameScreen.uiLayer.getTop().column].id, GameScreen.pageRenderer.count);
                            if (GameScreen.pageRenderer.dialogText.equals("1")) {
                                GameScreen.uiLayer.pop();
                                // On "1", nine or more codex entries (codexCount) show
                                // CaptureResultTexts[2]; otherwise the payment dialog opens with
                                // smsType 8.
                                if (GameScreen.pets.codexCount >= 9) {
                                    GameScreen.pageRenderer.dialogText = GameResources.CaptureResultTexts[2];
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                                } else {
                                    GameScreen.pageRenderer.smsType = 8;
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
                                }
                            } else if (GameScreen.pageRenderer.dialogText.equals("2")) {
                                GameScreen.uiLayer.pop();
                                GameScreen.pageRenderer.dialogText = GameResources.fullTexts[1] + GameResources.fullTexts[2];
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                            } else if (GameScreen.pageRenderer.dialogText.equals("3")) {
                                GameScreen.uiLayer.pop();
                                GameScreen.pageRenderer.dialogText = GameResources.fullTexts[0] + GameResources.fullTexts[2];
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                            } else {
                                // Only this branch spends gems, price * count; for example 5 * 3 =
                                // 15.
                                GameScreen.itemData.gems -= GameScreen.uiLayer.getTop().frameIndex * GameScreen.pageRenderer.count;
                                GameScreen.uiLayer.pop();
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 62, 8));
                            }
                        } else {
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.dialogText = GameResources.noMoneyTexts[1];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 34, 8));
                        }
                        GameScreen.pageRenderer.count = 0;
                        break;
                    case 106:
                        // Exchange is refused when only one pet or none is left, and for pets
                        // inCodex marks.
                        if (GameScreen.pets.count <= 1) {
                            GameScreen.uiLayer.pop();
                            GameScreen.pageRenderer.dialogText = GameResources.SealRewardTexts[12];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                            break;
                        }
                        if (!GameScreen.pets.inCodex(GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id)) {
                            // Reward gems follow the same id % 20 bands as handlePetKey's rarity:
                            // 1..4 give 20, 5..10 give 15, and 0 or 11..19 give 12. Id 26 gives 6,
                            // so 15; id 33 gives 13, so 12.
                            int reward = GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 < 5
                                    && GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 > 0 ? 20
                                    : GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 <= 10
                                    && GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id % 20 != 0 ? 15 : 12;
                            GameScreen.itemData.addGems(reward);
                            GameResources.colorPalette = UiDraw.buildColorTable(GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].name, GameResources.SealRewardTexts[10],
                                    reward + "",
                                    GameResources.SealRewardTexts[8] + GameResources.SealRewardTexts[5], "", -16776961,
                                    -16777216, -65536, -16777216, 0);
                            GameScreen.pageRenderer.dialogText = GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].name + GameResources.SealRewardTexts[10]
                                    + BitmapFont.toFullWidth(reward) + GameResources.SealRewardTexts[8] + GameResources.SealRewardTexts[5];
                            // Both equipment slots are cleared and the id goes into the codex
                            // before the pet is removed from the list.
                            GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].removeEquipment(0);
                            GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].removeEquipment(1);
                            GameScreen.pets.addToCodex(GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].id);
                            GameScreen.pets.remove(GameScreen.uiLayer.getTop().frameIndex);
                            GameScreen.uiLayer.pop();
                            // The pet list cursor is clamped after the pop, before dialog 62 is
                            // pushed with the reward in its frameIndex.
                            if (GameScreen.uiLayer.getTop().frameIndex >= GameScreen.pets.count) {
                                GameScreen.uiLayer.getTop().frameIndex = GameScreen.pets.count - 1;
                            }
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 62, 8));
                            GameScreen.uiLayer.getTop().frameIndex = reward;
                            break;
                        }
                        // A pet whose id inCodex already reports is refused with
                        // SealRewardTexts[11] and keeps everything.
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.dialogText = GameResources.SealRewardTexts[11];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        break;
                    case 107:
                        // The layer is popped before the book is removed, so clampSelection then
                        // works on the goods list. selection was set when 107 opened: 0 resets
                        // every pet with advanceLevel(0), and 1 raises skills.
                        GameScreen.uiLayer.pop();
                        // The column of the goods grid, now on top after the pop, names the book,
                        // and one unit is used.
                        GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].id, 1);
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        clampSelection(1);
                        if (GameScreen.pageRenderer.selection == 0) {
                            for (int p = 0; p < GameScreen.pets.count; p++) {
                                GameScreen.pets.members[p].advanceLevel(0);
                            }
                            GameScreen.pageRenderer.dialogText = GameResources.skillBookTexts[2];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                            break;
                        }
                        // raise every skill of every pet by one level, capped at 5
                        for (int p = 0; p < GameScreen.pets.count; p++) {
                            for (int s = 0; s < GameScreen.pets.members[p].skillCount; s++) {
                                // Each skill is replaced by a new Skill of the same type one level
                                // higher: level 3 becomes 4, and level 5 stays 5.
                                GameScreen.pets.members[p].skills[s] = new Skill(GameScreen.pets.members[p], GameScreen.pets.members[p].skills[s].type,
                                        GameScreen.pets.members[p].skills[s].level + 1 <= 5 ? GameScreen.pets.members[p].skills[s].level + 1 : 5);
                            }
                        }
                        GameScreen.pageRenderer.dialogText = GameResources.skillBookTexts[3];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        break;
                    case 108:
                        // The fare is (row + 1) * 50, so row 2 costs 150. The row is stored in
                        // scriptCommand.flags[43], every layer is closed, and the station script
                        // is loaded and run before state 3 is set.
                        if (GameScreen.itemData.money >= (GameScreen.pageRenderer.optionMenu.selectedIndex + 1) * 50) {
                            GameScreen.itemData.money -= (GameScreen.pageRenderer.optionMenu.selectedIndex + 1) * 50;
                            GameScreen.scriptCommand.flags[43] = (byte) GameScreen.pageRenderer.optionMenu.selectedIndex;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.uiLayer.close();
                            GameScreen.stateMachine.runScript(GameScreen.stateMachine.loadScript("/script/busstation.sd"));
                            GameScreen.stateMachine.switchState(3);
                            break;
                        }
                        GameScreen.uiLayer.pop();
                        GameScreen.pageRenderer.dialogText = GameResources.noMoneyTexts[0];
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 34, 8));
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                // Dialog 28 caps count at the held quantity of goods[selection]. Dialog 104 caps
                // at the amount of shopGoods[column]. Dialogs 103 and 105 cap at
                // pageRenderer.selection, set when they opened. Any other dialog ignores the arrows.
                if (GameScreen.uiLayer.getTop().pageId == 28) {
                    // Right adds ten and stops at the held amount: count 5 with 12 held goes to 15
                    // and is cut to 12.
                    GameScreen.pageRenderer.count += 10;
                    if (GameScreen.pageRenderer.count > GameScreen.itemData.goods[GameScreen.pageRenderer.selection].stackCount) {
                        GameScreen.pageRenderer.count = GameScreen.itemData.goods[GameScreen.pageRenderer.selection].stackCount;
                    }
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId != 103 && GameScreen.uiLayer.getTop().pageId != 105) {
                    if (GameScreen.uiLayer.getTop().pageId == 104) {
                        GameScreen.pageRenderer.count += 10;
                        if (GameScreen.pageRenderer.count > GameScreen.itemData.shopGoods[GameScreen.uiLayer.getTop().column].stackCount) {
                            GameScreen.pageRenderer.count = GameScreen.itemData.shopGoods[GameScreen.uiLayer.getTop().column].stackCount;
                        }
                    }
                    break;
                }
                GameScreen.pageRenderer.count += 10;
                if (GameScreen.pageRenderer.count > GameScreen.pageRenderer.selection) {
                    GameScreen.pageRenderer.count = GameScreen.pageRenderer.selection;
                }
                break;
            case -3:
            case 52:
                if (GameScreen.uiLayer.getTop().pageId == 28) {
                    // Left takes ten and stops at 1, with the same rule for each dialog that takes
                    // arrows.
                    GameScreen.pageRenderer.count -= 10;
                    if (GameScreen.pageRenderer.count < 1) {
                        GameScreen.pageRenderer.count = 1;
                    }
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId != 103 && GameScreen.uiLayer.getTop().pageId != 105) {
                    if (GameScreen.uiLayer.getTop().pageId == 104) {
                        GameScreen.pageRenderer.count -= 10;
                        if (GameScreen.pageRenderer.count < 1) {
                            GameScreen.pageRenderer.count = 1;
                        }
                    }
                    break;
                }
                GameScreen.pageRenderer.count -= 10;
                if (GameScreen.pageRenderer.count < 1) {
                    GameScreen.pageRenderer.count = 1;
                }
                break;
            case -2:
            case 56:
                // Dialog 108 uses up and down to choose a fare row in the option list; the
                // quantity dialogs use them to change count by one.
                if (GameScreen.uiLayer.getTop().pageId == 108) {
                    GameScreen.pageRenderer.optionMenu.move(2);
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId == 28) {
                    // Down takes one and wraps from 1 to the cap; up adds one and wraps past the
                    // cap to 1. With 12 held, down from 1 gives 12.
                    GameScreen.pageRenderer.count--;
                    if (GameScreen.pageRenderer.count < 1) {
                        GameScreen.pageRenderer.count = GameScreen.itemData.goods[GameScreen.pageRenderer.selection].stackCount;
                    }
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId != 103 && GameScreen.uiLayer.getTop().pageId != 105) {
                    if (GameScreen.uiLayer.getTop().pageId == 104) {
                        GameScreen.pageRenderer.count--;
                        if (GameScreen.pageRenderer.count < 1) {
                            GameScreen.pageRenderer.count = GameScreen.itemData.shopGoods[GameScreen.uiLayer.getTop().column].stackCount;
                        }
                    }
                    break;
                }
                GameScreen.pageRenderer.count--;
                if (GameScreen.pageRenderer.count < 1) {
                    GameScreen.pageRenderer.count = GameScreen.pageRenderer.selection;
                }
                break;
            case -1:
            case 50:
                if (GameScreen.uiLayer.getTop().pageId == 108) {
                    GameScreen.pageRenderer.optionMenu.move(1);
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId == 28) {
                    GameScreen.pageRenderer.count++;
                    if (GameScreen.pageRenderer.count > GameScreen.itemData.goods[GameScreen.pageRenderer.selection].stackCount) {
                        GameScreen.pageRenderer.count = 1;
                    }
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId != 103 && GameScreen.uiLayer.getTop().pageId != 105) {
                    if (GameScreen.uiLayer.getTop().pageId == 104) {
                        GameScreen.pageRenderer.count++;
                        if (GameScreen.pageRenderer.count > GameScreen.itemData.shopGoods[GameScreen.uiLayer.getTop().column].stackCount) {
                            GameScreen.pageRenderer.count = 1;
                        }
                    }
                    break;
                }
                GameScreen.pageRenderer.count++;
                if (GameScreen.pageRenderer.count > GameScreen.pageRenderer.selection) {
                    GameScreen.pageRenderer.count = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the plain text and result dialogs. -7, -6, -5 and 53 share one path, and pageId
     * decides what happens; only dialog 75 treats the four codes differently.
     */
    private void handleTextDialogKey(int keyCode) {
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
                // Dialog 54, pushed when sending starts, ignores all four keys.
                if (GameScreen.uiLayer.getTop().pageId == 54) {
                    break;
                }
                // Closes every layer. When the payment was smsType 6 it also moves state 2 on to 3
                // and clears the payment flags, with smsState set to 0.
                if (GameScreen.uiLayer.getTop().pageId == 53) {
                    GameScreen.uiLayer.close();
                    if (GameScreen.pageRenderer.smsType == 6) {
                        if (GameScreen.stateMachine.getState() == 2) {
                            GameScreen.stateMachine.switchState(3);
                        }
                        ScriptCommand.smsRequested = false;
                        GameScreen.scriptCommand.smsState = 0;
                    }
                    System.out.println(" Control.gui=====isvisible====== " + GameScreen.uiLayer.isOpen() + "-====" + GameScreen.uiLayer.getTopId()
                            + "==========" + game.scene + "====" + GameScreen.stateMachine.getState());
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId == 75) {
                    // On dialog 75, only -6 ends play, into status 6 and then startTransition(7);
                    // -7 pops it, and -5 or 53 leave it open.
                    if (keyCode == -6) {
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.uiLayer.close();
                        game.scene = 6;
                        game.startTransition(7);
                        break;
                    }
                    if (keyCode == -7) {
                        GameScreen.uiLayer.pop();
                    }
                    break;
                }
                // Dialog 34 closes every layer and records the reason for a later payment offer:
                // smsType 3 when it showed noMoneyTexts[0], else 6. Nothing is pushed here.
                if (GameScreen.uiLayer.getTop().pageId == 34) {
                    GameScreen.uiLayer.close();
                    if (GameScreen.pageRenderer.dialogText.equals(GameResources.noMoneyTexts[0])) {
                        GameScreen.pageRenderer.smsType = 3;
                        break;
                    }
                    GameScreen.pageRenderer.smsType = 6;
                    break;
                }
                if (GameScreen.uiLayer.getTop().pageId == 52) {
                    GameScreen.uiLayer.close();
                    // After a smsType 6 payment, smsState is set to 1 here, where dialog 53 sets it
                    // to 0.
                    if (GameScreen.pageRenderer.smsType == 6) {
                        if (GameScreen.stateMachine.getState() == 2) {
                            GameScreen.stateMachine.switchState(3);
                        }
                        ScriptCommand.smsRequested = false;
                        GameScreen.scriptCommand.smsState = 1;
                        break;
                    }
                    if (GameScreen.pageRenderer.smsType == 7) {
                        // Player2.rank and Player2.level stop at 3 but the revive or restore still
                        // happens. A revive sets battle phase 1, turn 0 and menu state 9.
                        if (Player2.rank < 3) {
                            Player2.rank++;
                        }
                        for (int f = 0; f < GameScreen.fightScreen.heroes.length; f++) {
                            GameScreen.fightScreen.heroes[f].revive();
                        }
                        GameScreen.fightScreen.fightState = 1;
                        GameScreen.fightScreen.turnSide = 0;
                        GameScreen.fightScreen.menuState = 9;
                        System.out.println("复活==========复活==========" + GameScreen.fightScreen.menuState + "====" + GameScreen.fightScreen.fightState + "===" + GameScreen.fightScreen.turnSide);
                        break;
                    }
                    if (GameScreen.pageRenderer.smsType == 8) {
                        if (Player2.level < 3) {
                            Player2.level++;
                        }
                        GameScreen.uiLayer.close();
                        GameScreen.fightScreen.turnSide = GameScreen.fightScreen.savedSide;
                        GameScreen.fightScreen.fightState = GameScreen.fightScreen.savedScreen;
                        // Puts back the saved turn and phase, but sets menu state 116 rather than the
                        // saved state.
                        GameScreen.fightScreen.menuState = 116;
                        break;
                    }
                    // Any other payment type leads to layer type 12, the six-row payment list
                    // handled by handleItemUseKey.
                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 12, 8));
                    break;
                }
                // Dialog 63 closes every layer without touching pageRenderer.state.
                if (GameScreen.uiLayer.getTop().pageId == 63) {
                    GameScreen.uiLayer.close();
                    break;
                }
                // 61 and 62 go back to the page under them (a shop list, the pet list, a menu
                // page), whose cursor the trade or use has already set; with none under them they
                // close like the rest.
                if (GameScreen.uiLayer.getTop().pageId == 61 || GameScreen.uiLayer.getTop().pageId == 62) {
                    GameScreen.uiLayer.pop();
                    if (GameScreen.uiLayer.getTop() != null) {
                        break;
                    }
                }
                // Any other dialog id resets pageRenderer.state and closes every layer.
                GameScreen.pageRenderer.state = 0;
                GameScreen.uiLayer.close();
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 6, the character tab. pageRenderer.state walks 0 (tab), 1 (pet list,
     * cursor frameIndex), 2 (pet option menu), 3 (swap target in count), 4 (equipment slot in
     * column, 0 or 1) and 5 (arms menu). -7 steps back one level each time, and from state 0
     * closes the menu.
     */
    private void handleCharacterKey(int keyCode) {
        switch (keyCode) {
            case -7:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.reset();
                        GameScreen.uiLayer.close();
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.reset();
                        break;
                    case 2:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 3:
                        GameScreen.pageRenderer.count = 0;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 4:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 5:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 4;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        // State 1 is entered only with at least one pet, so an empty pet list
                        // keeps focus on the tab.
                        if (GameScreen.pets.count > 0) {
                            GameScreen.pageRenderer.state = 1;
                        }
                        break;
                    case 1:
                        // The menu opens 80 pixels right of the layer and 30 plus 15 per row
                        // lower, with rows folded at 4: frameIndex 6 counts as row 2, giving posY
                        // + 60.
                        GameScreen.pageRenderer.optionMenu = new OptionList(GameResources.petMenu, null, 0, GameScreen.uiLayer.getTop().posX + 80,
                                GameScreen.uiLayer.getTop().posY + 30
                                + (GameScreen.uiLayer.getTop().frameIndex < 4 ? GameScreen.uiLayer.getTop().frameIndex : GameScreen.uiLayer.getTop().frameIndex - 4) * 15,
                                UiDraw.newIntArray(GameResources.petMenu.length, -16777216));
                        GameScreen.pageRenderer.state = 2;
                        break;
                    case 2:
                        // Row 0 picks an equipment slot (state 4). Row 1 starts a swap with count
                        // as the target. Row 2 asks to release the pet in dialog 27, with
                        // selection holding the pet.
                        switch (GameScreen.pageRenderer.optionMenu.selected) {
                            case 0:
                                GameScreen.pageRenderer.optionMenu = null;
                                GameScreen.pageRenderer.state = 4;
                                break;
                            case 1:
                                GameScreen.pageRenderer.optionMenu = null;
                                GameScreen.pageRenderer.state = 3;
                                break;
                            case 2:
                                GameScreen.pageRenderer.selection = GameScreen.uiLayer.getTop().frameIndex;
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 27, 8));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // Swaps the pet at frameIndex with the one at count, then clears count and
                        // goes back to the list.
                        GameScreen.pets.swap(GameScreen.uiLayer.getTop().frameIndex, GameScreen.pageRenderer.count);
                        GameScreen.pageRenderer.count = 0;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 4: {
                        // list the arms that fit the chosen pet and slot
                        int matches = 0;
                        // Slot 0 (column 0) lists arms whose kind equals the pet's weaponType;
                        // slot 1 lists kinds 7 and above. The first pass only counts matches so
                        // the arrays can be sized. Labels and colours get one more entry, index 0,
                        // for the take-off choice equipMenu[0]; with three matches, values has 3
                        // entries and labels 4.
                        for (int n = 0; n < GameScreen.itemData.equipmentCount; n++) {
                            if (GameScreen.uiLayer.getTop().column == 0 ? GameScreen.itemData.equipments[n].kind == GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].weaponType
                                    : GameScreen.itemData.equipments[n].kind >= 7) {
                                matches++;
                            }
                        }
                        byte[] values = new byte[matches];
                        String[] labels = new String[matches + 1];
                        labels[0] = GameResources.equipMenu[0];
                        int[] colors = new int[matches + 1];
                        colors[0] = -16777216;
                        int pos = 0;
                        for (int n = 0; n < GameScreen.itemData.equipmentCount; n++) {
                            if (GameScreen.uiLayer.getTop().column == 0 ? GameScreen.itemData.equipments[n].kind == GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].weaponType
                                    : GameScreen.itemData.equipments[n].kind >= 7) {
                                values[pos] = (byte) n;
                                labels[pos + 1] = GameScreen.itemData.equipments[n].name;
                                colors[pos + 1] = GameScreen.itemData.equipments[n].color;
                                pos++;
                            }
                        }
                        // The arms menu sits lower for slot 1, at posY + 23 + 85 * column.
                        GameScreen.pageRenderer.optionMenu = new OptionList(labels, values, 0, GameScreen.uiLayer.getTop().posX + 30,
                                GameScreen.uiLayer.getTop().posY + 23 + GameScreen.uiLayer.getTop().column * 85, colors);
                        GameScreen.pageRenderer.state = 5;
                        break;
                    }
                    case 5:
                        // The first menu entry with no scroll offset takes off the slot's item. Any
                        // other entry equips values[selectedIndex - 1], an arms index stored as a
                        // byte.
                        if (GameScreen.pageRenderer.optionMenu.selected == 0 && GameScreen.pageRenderer.optionMenu.page == 0) {
                            GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].removeEquipment(GameScreen.uiLayer.getTop().column);
                        } else {
                            // values is one shorter than the labels, so menu entry k maps to
                            // values[k - 1].
                            GameScreen.pets.members[GameScreen.uiLayer.getTop().frameIndex].changeEquipment(GameScreen.pageRenderer.optionMenu.values[GameScreen.pageRenderer.optionMenu.selectedIndex - 1]);
                        }
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 4;
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.pets.count > 0) {
                            GameScreen.pageRenderer.state = 1;
                        }
                        break;
                    case 1:
                        // The pet's detail page (type 3) goes over the list on the same pet;
                        // left or -7 there comes back (handlePetDetailKey).
                        setDialogState((byte) 0, (byte) 3, 1);
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(4);
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(3);
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        // From the tab, down and up move along the tab ring through setDialogState
                        // mode 2, which replaces this layer: down goes to tab 1 (type 11) and up
                        // to tab 6 (type 15). menuAnim is set to the same frame as the tab.
                        setDialogState((byte) 1, (byte) 11, 2);
                        GameResources.menuAnim.setFrame(1);
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().frameIndex++;
                        if (GameScreen.uiLayer.getTop().frameIndex > GameScreen.pets.count - 1) {
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(2);
                        break;
                    case 3:
                        GameScreen.pageRenderer.count++;
                        // The swap target wraps over 0..pets.count - 1 in both directions.
                        if (GameScreen.pageRenderer.count > GameScreen.pets.count - 1) {
                            GameScreen.pageRenderer.count = 0;
                        }
                        break;
                    case 4:
                        // The slot column toggles between 0 and 1 in either direction.
                        GameScreen.uiLayer.getTop().column++;
                        if (GameScreen.uiLayer.getTop().column > 1) {
                            GameScreen.uiLayer.getTop().column = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 6, (byte) 15, 2);
                        GameResources.menuAnim.setFrame(6);
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().frameIndex--;
                        if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.pets.count - 1;
                        }
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(1);
                        break;
                    case 3:
                        GameScreen.pageRenderer.count--;
                        if (GameScreen.pageRenderer.count < 0) {
                            GameScreen.pageRenderer.count = GameScreen.pets.count - 1;
                        }
                        break;
                    case 4:
                        GameScreen.uiLayer.getTop().column--;
                        if (GameScreen.uiLayer.getTop().column < 0) {
                            GameScreen.uiLayer.getTop().column = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 3. -7 and left both pop it through setDialogState mode 3, which pushes
     * nothing. Up and down walk the pets and set overlayVisible so the view redraws.
     */
    private void handlePetDetailKey(int keyCode) {
        switch (keyCode) {
            case -7:
                setDialogState((byte) 0, (byte) 6, 3);
                break;
            case -3:
            case 52:
                setDialogState((byte) 0, (byte) 6, 3);
                break;
            case -2:
            case 56:
                // Up and down change only this layer's frameIndex; the list under it keeps its own
                // index.
                GameScreen.uiLayer.getTop().frameIndex++;
                if (GameScreen.uiLayer.getTop().frameIndex > GameScreen.pets.count - 1) {
                    GameScreen.uiLayer.getTop().frameIndex = 0;
                }
                GameScreen.pageRenderer.overlayVisible = true;
                break;
            case -1:
            case 50:
                GameScreen.uiLayer.getTop().frameIndex--;
                if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                    GameScreen.uiLayer.getTop().frameIndex = GameScreen.pets.count - 1;
                }
                GameScreen.pageRenderer.overlayVisible = true;
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 11, the arms bag. column is the arms index 0..equipmentCount - 1 and
     * frameIndex its row of four, kept as column / 4. States: 0 tab, 1 grid, 2 action menu (0 use,
     * 1 discard through dialog 29) and 5 pet menu for equipping.
     */
    private void handleArmsBagKey(int keyCode) {
        switch (keyCode) {
            case -7:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.reset();
                        GameScreen.uiLayer.close();
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.reset();
                        break;
                    case 2:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 5:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.itemData.equipmentCount > 0) {
                            GameScreen.pageRenderer.state = 1;
                        }
                        break;
                    case 1:
                        // The action menu sits at posY + 27 plus 15 per row, 22 higher from row 8
                        // on: row 9 gives posY + 140.
                        GameScreen.pageRenderer.optionMenu = new OptionList(GameResources.armsMenu, null, 0, GameScreen.uiLayer.getTop().posX + 100,
                                GameScreen.uiLayer.getTop().posY + 27 + GameScreen.uiLayer.getTop().frameIndex * 15 + (GameScreen.uiLayer.getTop().frameIndex < 8 ? 0 : -22),
                                UiDraw.newIntArray(GameResources.armsMenu.length, -16777216));
                        GameScreen.pageRenderer.state = 2;
                        break;
                    case 2:
                        switch (GameScreen.pageRenderer.optionMenu.selectedIndex) {
                            case 0: {
                                // Armour (kind 7) may go to any pet. A weapon lists only pets
                                // whose weapon class matches. With no match, ShopAndMiscTexts[1] is
                                // shown and the grid gets focus again.
                                if (GameScreen.itemData.equipments[GameScreen.uiLayer.getTop().column].kind == 7) {
                                    GameScreen.pageRenderer.selection = GameScreen.uiLayer.getTop().column;
                                    byte[] values = new byte[GameScreen.pets.count];
                                    String[] names = new String[GameScreen.pets.count];
                                    for (int p = 0; p < GameScreen.pets.count; p++) {
                                        values[p] = (byte) p;
                                        names[p] = GameScreen.pets.members[p].name;
                                    }
                                    GameScreen.pageRenderer.optionMenu = null;
                                    // Below row 8 the pet menu opens 13 pixels under the row. From
                                    // row 8 on it opens above by 8 plus 14 per entry, counting at
                                    // most six entries. Three pets at row 9 put it at top.posY + 27
                                    // + 135 - 8 - 42 = top.posY + 112.
                                    GameScreen.pageRenderer.optionMenu = new OptionList(names, values, 0, GameScreen.uiLayer.getTop().posX + 60,
                                            GameScreen.uiLayer.getTop().posY + 27 + GameScreen.uiLayer.getTop().frameIndex * 15 + (GameScreen.uiLayer.getTop().frameIndex < 8 ? 13
                                            : -8 - (names.length < 7 ? names.length : 6) * 14), UiDraw.newIntArray(values.length, -16777216));
                                    GameScreen.pageRenderer.state = 5;
                                    break;
                                }
                                int matches = 0;
                                for (int p = 0; p < GameScreen.pets.count; p++) {
                                    if (GameScreen.itemData.equipments[GameScreen.uiLayer.getTop().column].kind == GameScreen.pets.members[p].weaponType) {
                                        matches++;
                                    }
                                }
                                if (matches > 0) {
                                    GameScreen.pageRenderer.selection = GameScreen.uiLayer.getTop().column;
                                    byte[] values = new byte[matches];
                                    String[] names = new String[matches];
                                    int pos = 0;
                                    for (int p = 0; p < GameScreen.pets.count; p++) {
                                        if (GameScreen.itemData.equipments[GameScreen.uiLayer.getTop().column].kind == GameScreen.pets.members[p].weaponType) {
                                            values[pos] = (byte) p;
                                            names[pos++] = GameScreen.pets.members[p].name;
                                        }
                                    }
                                    GameScreen.pageRenderer.optionMenu = null;
                                    GameScreen.pageRenderer.optionMenu = new OptionList(names, values, 0, GameScreen.uiLayer.getTop().posX + 60,
                                            GameScreen.uiLayer.getTop().posY + 27 + GameScreen.uiLayer.getTop().frameIndex * 15 + (GameScreen.uiLayer.getTop().frameIndex < 8 ? 13
                                            : -8 - (names.length < 7 ? names.length : 6) * 14), UiDraw.newIntArray(values.length, -16777216));
                                    GameScreen.pageRenderer.state = 5;
                                    break;
                                }
                                GameScreen.pageRenderer.dialogText = GameResources.ShopAndMiscTexts[1];
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                                GameScreen.pageRenderer.optionMenu = null;
                                GameScreen.pageRenderer.state = 1;
                                break;
                            }
                            case 1:
                                GameScreen.pageRenderer.selection = GameScreen.uiLayer.getTop().column;
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 29, 8));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        // The chosen item's count field is compared with the pet's level, and a
                        // larger value refuses it with itemErrorTexts[1]. The pet comes from
                        // values[selectedIndex], which maps menu rows back to pet indexes.
                        if (GameScreen.itemData.equipments[GameScreen.pageRenderer.selection].count > GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.values[GameScreen.pageRenderer.optionMenu.selectedIndex]].level) {
                            GameScreen.pageRenderer.dialogText = GameResources.itemErrorTexts[1];
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pageRenderer.state = 1;
                        } else {
                            System.out.println("Control.goodsManager.arms=====使用装备=========  " + GameScreen.pageRenderer.selection);
                            GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.values[GameScreen.pageRenderer.optionMenu.selectedIndex]].changeEquipment(GameScreen.pageRenderer.selection);
                        }
                        // The grid cursor is checked again after equipping, since equipmentCount
                        // may have dropped. No arms left sends the cursor and state to 0.
                        if (GameScreen.itemData.equipmentCount <= 0) {
                            GameScreen.uiLayer.getTop().column = 0;
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pageRenderer.state = 0;
                            break;
                        }
                        if (GameScreen.uiLayer.getTop().column >= GameScreen.itemData.equipmentCount) {
                            GameScreen.uiLayer.getTop().column = GameScreen.itemData.equipmentCount - 1;
                        }
                        GameScreen.uiLayer.getTop().frameIndex = GameScreen.uiLayer.getTop().column / 4;
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        // Right walks the entries in order. Leaving the last entry of a row, where
                        // (column + 1) % 4 == 0, moves the row down: column 3 becomes 4 and row 0
                        // becomes 1. From the last entry the cursor wraps to 0, 0.
                        if (GameScreen.uiLayer.getTop().column < GameScreen.itemData.equipmentCount - 1) {
                            if ((GameScreen.uiLayer.getTop().column + 1) % 4 == 0) {
                                GameScreen.uiLayer.getTop().frameIndex = GameScreen.uiLayer.getTop().frameIndex + 1;
                            }
                            GameScreen.uiLayer.getTop().column++;
                            break;
                        }
                        GameScreen.uiLayer.getTop().column = 0;
                        GameScreen.uiLayer.getTop().frameIndex = 0;
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(4);
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        if (GameScreen.uiLayer.getTop().column > 0) {
                            // Moving left off the first entry of a row steps the row up. From entry
                            // 0 it wraps to the last entry, on row (equipmentCount - 1) / 4; with
                            // 10 arms that is entry 9 on row 2.
                            if (GameScreen.uiLayer.getTop().frameIndex > 0 && GameScreen.uiLayer.getTop().column % 4 == 0) {
                                GameScreen.uiLayer.getTop().frameIndex--;
                            }
                            GameScreen.uiLayer.getTop().column--;
                            break;
                        }
                        GameScreen.uiLayer.getTop().column = GameScreen.itemData.equipmentCount - 1;
                        GameScreen.uiLayer.getTop().frameIndex = GameScreen.uiLayer.getTop().column / 4;
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(3);
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 2, (byte) 4, 2);
                        GameResources.menuAnim.setFrame(2);
                        break;
                    case 1:
                        // Down moves four entries when a full step stays in range. With 10 arms,
                        // column 5 on row 1 goes to 9 on row 2, but column 6 stays, since 10 > 9.
                        if (GameScreen.uiLayer.getTop().frameIndex < GameScreen.itemData.equipmentCount / 4 && GameScreen.uiLayer.getTop().column + 4 <= GameScreen.itemData.equipmentCount - 1) {
                            GameScreen.uiLayer.getTop().frameIndex++;
                            GameScreen.uiLayer.getTop().column = GameScreen.uiLayer.getTop().column + 4;
                        }
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(2);
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 0, (byte) 6, 2);
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        // Up moves back one row and four entries when the row is above 0; on row 0
                        // it does nothing.
                        if (GameScreen.uiLayer.getTop().frameIndex > 0) {
                            GameScreen.uiLayer.getTop().frameIndex--;
                            if (GameScreen.uiLayer.getTop().column >= 4) {
                                GameScreen.uiLayer.getTop().column = GameScreen.uiLayer.getTop().column - 4;
                            }
                        }
                        break;
                    case 2:
                    case 5:
                        GameScreen.pageRenderer.optionMenu.move(1);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles tab 2 (type 4), a grid of goods four per row over goodsCount, with the same cursor
     * rules as handleArmsBagKey. Extra states: 5 picks a pet by page and slot, 6 picks a pet
     * from a menu, and 7 picks the skill to replace.
     */
    private void handleGoodsBagKey(int keyCode) {
        // Backing out of states 6 and 7 also clears selection, and 7 clears count, which held the
        // pet index.
        switch (keyCode) {
            case -7:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.reset();
                        GameScreen.uiLayer.close();
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.reset();
                        break;
                    case 2:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 5:
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 6:
                        GameScreen.pageRenderer.selection = 0;
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 7:
                        GameScreen.pageRenderer.selection = 0;
                        GameScreen.pageRenderer.count = 0;
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.itemData.goodsCount > 0) {
                            GameScreen.pageRenderer.state = 1;
                        }
                        break;
                    case 1:
                        GameScreen.pageRenderer.optionMenu = new OptionList(GameResources.goodsMenu, null, 0, GameScreen.uiLayer.getTop().posX + 100,
                                GameScreen.uiLayer.getTop().posY + 27 + GameScreen.uiLayer.getTop().frameIndex * 15 + (GameScreen.uiLayer.getTop().frameIndex < 8 ? 0 : -22),
                                UiDraw.newIntArray(GameResources.goodsMenu.length, -16777216));
                        GameScreen.pageRenderer.state = 2;
                        break;
                    case 2:
                        System.out.println("STATE_OUT1--------GameDialog---------------GameDialog---------GameDialog== "
                                + GameScreen.pageRenderer.state + "===" + GameScreen.pageRenderer.optionMenu.selectedIndex);
                        switch (GameScreen.pageRenderer.optionMenu.selectedIndex) {
                            case 0: {
                                // Action row 0 (use) branches on kind. Below 3 picks a pet on the
                                // page grid (state 5); 29 and 30 are books confirmed in dialog 107
                                // with selection 0 or 1; 7 and 34 pick a pet from a menu (state
                                // 6); any other kind is refused with itemErrorTexts[2].
                                if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind < 3) {
                                    GameScreen.pageRenderer.optionMenu = null;
                                    GameScreen.pageRenderer.state = 5;
                                    break;
                                }
                                if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind != 7 && GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind != 34) {
                                    if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind == 29) {
                                        UiDraw.buildColorTable(GameResources.skillBookTexts[0], GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name,
                                                GameResources.skillBookTexts[1] + GameResources.skillBookTexts[2] + GameResources.skillBookTexts[4],
                                                "", "", -16777216, -16776961, -16777216, 0, 0);
                                        GameScreen.pageRenderer.selection = 0;
                                        GameScreen.pageRenderer.dialogText = GameResources.skillBookTexts[0]
                                                + GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name + GameResources.skillBookTexts[1]
                                                + GameResources.skillBookTexts[2] + GameResources.skillBookTexts[4];
                                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 107, 8));
                                        break;
                                    }
                                    if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind == 30) {
                                        UiDraw.buildColorTable(GameResources.skillBookTexts[0], GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name,
                                                GameResources.skillBookTexts[1] + GameResources.skillBookTexts[3] + GameResources.skillBookTexts[4],
                                                "", "", -16777216, -16776961, -16777216, 0, 0);
                                        GameScreen.pageRenderer.selection = 1;
                                        GameScreen.pageRenderer.dialogText = GameResources.skillBookTexts[0]
                                                + GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name + GameResources.skillBookTexts[1]
                                                + GameResources.skillBookTexts[3] + GameResources.skillBookTexts[4];
                                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 107, 8));
                                        break;
                                    }
                                    GameScreen.pageRenderer.optionMenu = null;
                                    GameScreen.pageRenderer.state = 1;
                                    GameScreen.pageRenderer.dialogText = GameResources.itemErrorTexts[2];
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                                    break;
                                }
                                GameScreen.pageRenderer.selection = GameScreen.uiLayer.getTop().column;
                                String[] names = new String[GameScreen.pets.count];
                                byte[] values = new byte[names.length];
                                for (int p = 0; p < names.length; p++) {
                                    values[p] = (byte) p;
                                    names[p] = GameScreen.pets.members[p].name;
                                }
                                GameScreen.pageRenderer.optionMenu = new OptionList(names, values, 0, GameScreen.uiLayer.getTop().posX + 80,
                                        GameScreen.uiLayer.getTop().posY + 27 + GameScreen.uiLayer.getTop().frameIndex * 15
                                        + (GameScreen.uiLayer.getTop().frameIndex < 8 ? 13 : -8 - (names.length < 7 ? names.length : 6) * 14),
                                        UiDraw.newIntArray(names.length, -16777216));
                                GameScreen.pageRenderer.state = 6;
                                break;
                            }
                            case 1:
                                // Action row 1 asks for an amount to drop through dialog 28,
                                // starting at 1; kind 6 cannot be dropped and shows
                                // itemErrorTexts[0].
                                if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind != 6) {
                                    GameScreen.pageRenderer.selection = GameScreen.uiLayer.getTop().column;
                                    GameScreen.pageRenderer.count = 1;
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 28, 8));
                                    break;
                                }
                                GameScreen.pageRenderer.optionMenu = null;
                                GameScreen.pageRenderer.state = 1;
                                GameScreen.pageRenderer.dialogText = GameResources.itemErrorTexts[0];
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind < 3) {
                            GameScreen.pageRenderer.state = 1;
                            // targetMode 1 treats the item as one for the whole team. Otherwise it
                            // acts on the pet at slot + page * 4, so page 1 slot 2 is pet 6.
                            if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].targetMode == 1) {
                                // item applies to the whole team
                                if (GameScreen.pets.members[0] != null && GameScreen.pets.members[0].hp / 10 < GameScreen.pets.members[0].maxHp / 10
                                        || GameScreen.pets.members[1] != null && GameScreen.pets.members[1].hp / 10 < GameScreen.pets.members[1].maxHp / 10
                                        || GameScreen.pets.members[2] != null && GameScreen.pets.members[2].hp / 10 < GameScreen.pets.members[2].maxHp / 10) {
                                    // A pet counts as hurt when hp / 10 < maxHp / 10, so 95 of 100
                                    // is hurt (9 < 10) but 91 of 99 is not (9 and 9). Only pets
                                    // 0..2 below pets.count are treated; each heals attackValue *
                                    // 10 and regains defenseValue * 10.
                                    for (int p = 0; p < 3; p++) {
                                        if (p < GameScreen.pets.count) {
                                            GameScreen.pets.members[p].heal(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].attackValue * 10);
                                            GameScreen.pets.members[p].restoreMp(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].defenseValue * 10);
                                        }
                                    }
                                    GameScreen.pageRenderer.dialogText = GameResources.useTexts[0] + GameResources.useTexts[2]
                                            + GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name;
                                    GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].id, 1);
                                    clampSelection(1);
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 60, 8));
                                } else {
                                    GameScreen.pageRenderer.optionMenu = null;
                                    GameScreen.pageRenderer.dialogText = GameResources.itemErrorTexts[2];
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                                    GameScreen.pageRenderer.state = 1;
                                }
                            } else if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind == 0) {
                                // Kind 0 restores hp by attackValue * 10 and is refused only when
                                // hp is already at maxHp; kind 1 does the same for mp with
                                // defenseValue.
                                if (GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].hp < GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].maxHp) {
                                    GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].heal(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].attackValue * 10);
                                    GameScreen.pageRenderer.dialogText = GameResources.useTexts[0] + GameResources.useTexts[2]
                                            + GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name;
                                    GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].id, 1);
                                    clampSelection(1);
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 60, 8));
                                } else {
                                    GameScreen.pageRenderer.dialogText = GameResources.useTexts[3] + GameResources.useTexts[5];
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                                }
                            } else if (GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].kind == 1) {
                                if (GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].mp < GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].maxMp) {
                                    GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].restoreMp(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].defenseValue * 10);
                                    GameScreen.pageRenderer.dialogText = GameResources.useTexts[0] + GameResources.useTexts[2]
                                            + GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name;
                                    GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].id, 1);
                                    clampSelection(1);
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 60, 8));
                                } else {
                                    GameScreen.pageRenderer.dialogText = GameResources.useTexts[4] + GameResources.useTexts[5];
                                    GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                                }
                            } else if (GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].mp
                                    >= GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].maxMp && GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].hp
                                    >= GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].maxHp) {
                                GameScreen.pageRenderer.dialogText = GameResources.useTexts[3] + GameResources.useTexts[5];
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 59, 8));
                            } else {
                                GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].heal(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].attackValue * 10);
                                GameScreen.pets.members[GameScreen.pageRenderer.slot + GameScreen.pageRenderer.page * 4].restoreMp(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].defenseValue * 10);
                                GameScreen.pageRenderer.dialogText = GameResources.useTexts[0] + GameResources.useTexts[2]
                                        + GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].name;
                                GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.uiLayer.getTop().column].id, 1);
                                clampSelection(1);
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 60, 8));
                            }
                            // Page and slot go back to 0. The grid took focus again (state 1)
                            // before the use, whatever the result.
                            GameScreen.pageRenderer.page = 0;
                            GameScreen.pageRenderer.slot = 0;
                        }
                        break;
                    case 6: {
                        // Kind 34 sets aptitude to 12 and applies the pet's current level again
                        // with argument 1.
                        if (GameScreen.itemData.goods[GameScreen.pageRenderer.selection].kind == 34) {
                            GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].aptitude = 12;
                            GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].setLevel(GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].level, 1);
                            UiDraw.buildColorTable(GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].name, GameResources.ShopAndMiscTexts[34], GameResources.ShopAndMiscTexts[35], "", "", -16776961, -16777216,
                                    -65536, 0, 0);
                            GameScreen.pageRenderer.dialogText = GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].name + GameResources.ShopAndMiscTexts[34]
                                    + GameResources.ShopAndMiscTexts[35];
                            GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.pageRenderer.selection].id, 1);
                            GameScreen.pageRenderer.selection = 0;
                            GameScreen.pageRenderer.count = 0;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pageRenderer.state = 1;
                            clampSelection(1);
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 62, 8));
                            break;
                        }
                        // The skill taught is the item id less 5. A pet that already has it gets
                        // ShopAndMiscTexts[28] and keeps the item.
                        int known = 0;
                        for (int s = 0; s < GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skillCount; s++) {
                            if (GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skills[s].type == GameScreen.itemData.goods[GameScreen.pageRenderer.selection].id - 5) {
                                known = 1;
                            }
                        }
                        if (known == 0) {
                            // Five skills is the limit. A full pet opens a menu of its skills
                            // (state 7), with count keeping the pet index because optionMenu is
                            // replaced.
                            if (GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skillCount >= 5) {
                                // all skill slots taken: pick one to replace
                                GameScreen.pageRenderer.count = GameScreen.pageRenderer.optionMenu.selectedIndex;
                                String[] names = new String[GameScreen.pets.members[GameScreen.pageRenderer.count].skillCount];
                                byte[] values = new byte[names.length];
                                for (int s = 0; s < names.length; s++) {
                                    values[s] = (byte) s;
                                    names[s] = GameScreen.pets.members[GameScreen.pageRenderer.count].skills[s].title;
                                }
                                GameScreen.pageRenderer.optionMenu = null;
                                GameScreen.pageRenderer.optionMenu = new OptionList(names, values, 0, GameScreen.uiLayer.getTop().posX + 80,
                                        GameScreen.uiLayer.getTop().posY + 27 + GameScreen.uiLayer.getTop().frameIndex * 15
                                        + (GameScreen.uiLayer.getTop().frameIndex < 8 ? 13 : -8 - (names.length < 7 ? names.length : 6) * 14),
                                        UiDraw.newIntArray(names.length, -16777216));
                                GameScreen.pageRenderer.state = 7;
                                UiDraw.buildColorTable(GameScreen.pets.members[GameScreen.pageRenderer.count].name, GameResources.ShopAndMiscTexts[27], "", "", "", -16776961, -16777216, 0, 0, 0);
                                GameScreen.pageRenderer.dialogText = GameScreen.pets.members[GameScreen.pageRenderer.count].name + GameResources.ShopAndMiscTexts[27];
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 62, 8));
                                break;
                            }
                            // With room, the new skill goes into skills[skillCount] at level 1,
                            // and skillCount is raised afterwards.
                            GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skills[GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skillCount] = new Skill(GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex],
                                    GameScreen.itemData.goods[GameScreen.pageRenderer.selection].id - 5, 1);
                            GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skillCount++;
                            UiDraw.buildColorTable(GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].name, GameResources.BattleResultTexts[5],
                                    GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skills[GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skillCount - 1].title, "", "",
                                    -16776961, -16777216, -65536, 0, 0);
                            GameScreen.pageRenderer.dialogText = GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].name + GameResources.BattleResultTexts[5]
                                    + GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skills[GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].skillCount - 1].title;
                            GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.pageRenderer.selection].id, 1);
                            GameScreen.pageRenderer.selection = 0;
                            GameScreen.pageRenderer.optionMenu = null;
                            GameScreen.pageRenderer.state = 1;
                            clampSelection(1);
                            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 62, 8));
                            break;
                        }
                        GameScreen.pageRenderer.dialogText = GameScreen.pets.members[GameScreen.pageRenderer.optionMenu.selectedIndex].name + GameResources.ShopAndMiscTexts[28];
                        GameScreen.pageRenderer.selection = 0;
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        break;
                    }
                    case 7: {
                        // The chosen skill row is replaced by the new skill at level 1, and the
                        // old skill is lost.
                        GameScreen.pets.members[GameScreen.pageRenderer.count].skills[GameScreen.pageRenderer.optionMenu.selectedIndex] = new Skill(GameScreen.pets.members[GameScreen.pageRenderer.count],
                                GameScreen.itemData.goods[GameScreen.pageRenderer.selection].id - 5, 1);
                        UiDraw.buildColorTable(GameScreen.pets.members[GameScreen.pageRenderer.count].name, GameResources.BattleResultTexts[5], GameScreen.pets.members[GameScreen.pageRenderer.count].skills[GameScreen.pageRenderer.optionMenu.selectedIndex].title, "", "",
                                -16776961, -16777216, -65536, 0, 0);
                        GameScreen.pageRenderer.dialogText = GameScreen.pets.members[GameScreen.pageRenderer.count].name + GameResources.BattleResultTexts[5]
                                + GameScreen.pets.members[GameScreen.pageRenderer.count].skills[GameScreen.pageRenderer.optionMenu.selectedIndex].title;
                        GameScreen.itemData.consumeGoods(GameScreen.itemData.goods[GameScreen.pageRenderer.selection].id, 1);
                        GameScreen.pageRenderer.selection = 0;
                        GameScreen.pageRenderer.count = 0;
                        GameScreen.pageRenderer.optionMenu = null;
                        GameScreen.pageRenderer.state = 1;
                        clampSelection(1);
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 62, 8));
                        break;
                    }
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        if (GameScreen.uiLayer.getTop().column < GameScreen.itemData.goodsCount - 1) {
                            if ((GameScreen.uiLayer.getTop().column + 1) % 4 == 0) {
                                GameScreen.uiLayer.getTop().frameIndex = GameScreen.uiLayer.getTop().frameIndex + 1;
                            }
                            GameScreen.uiLayer.getTop().column++;
                            break;
                        }
                        GameScreen.uiLayer.getTop().column = 0;
                        GameScreen.uiLayer.getTop().frameIndex = 0;
                        break;
                    case 2:
                    case 6:
                    case 7:
                        GameScreen.pageRenderer.optionMenu.move(4);
                        break;
                    case 5:
                        GameScreen.pageRenderer.page++;
                        // Pages hold four pets, so the last page is (pets.count - 1) / 4. With
                        // 6 pets the pages run 0..1 and page 1 has slots 0..1 (6 % 4 - 1). A page
                        // change puts the slot back to 0.
                        if (GameScreen.pageRenderer.page > (GameScreen.pets.count - 1) / 4) {
                            GameScreen.pageRenderer.page = 0;
                        }
                        GameScreen.pageRenderer.slot = 0;
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        if (GameScreen.uiLayer.getTop().column > 0) {
                            if (GameScreen.uiLayer.getTop().frameIndex > 0 && GameScreen.uiLayer.getTop().column % 4 == 0) {
                                GameScreen.uiLayer.getTop().frameIndex--;
                            }
                            GameScreen.uiLayer.getTop().column--;
                            break;
                        }
                        GameScreen.uiLayer.getTop().column = GameScreen.itemData.goodsCount - 1;
                        GameScreen.uiLayer.getTop().frameIndex = GameScreen.uiLayer.getTop().column / 4;
                        break;
                    case 2:
                    case 6:
                    case 7:
                        GameScreen.pageRenderer.optionMenu.move(3);
                        break;
                    case 5:
                        GameScreen.pageRenderer.page--;
                        if (GameScreen.pageRenderer.page < 0) {
                            GameScreen.pageRenderer.page = (GameScreen.pets.count - 1) / 4;
                        }
                        GameScreen.pageRenderer.slot = 0;
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 3, (byte) 66, 2);
                        GameResources.menuAnim.setFrame(3);
                        break;
                    case 1:
                        if (GameScreen.uiLayer.getTop().frameIndex < GameScreen.itemData.goodsCount / 4 && GameScreen.uiLayer.getTop().column + 4 <= GameScreen.itemData.goodsCount - 1) {
                            GameScreen.uiLayer.getTop().frameIndex++;
                            GameScreen.uiLayer.getTop().column = GameScreen.uiLayer.getTop().column + 4;
                        }
                        break;
                    case 2:
                    case 6:
                    case 7:
                        GameScreen.pageRenderer.optionMenu.move(2);
                        break;
                    case 5:
                        GameScreen.pageRenderer.slot++;
                        // Down wraps the slot within the page. On the page where page ==
                        // pets.count / 4, the last slot is pets.count % 4 - 1.
                        if (GameScreen.pageRenderer.slot > (GameScreen.pageRenderer.page == GameScreen.pets.count / 4 ? GameScreen.pets.count % 4 - 1 : 3)) {
                            GameScreen.pageRenderer.slot = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 1, (byte) 11, 2);
                        GameResources.menuAnim.setFrame(1);
                        break;
                    case 1:
                        if (GameScreen.uiLayer.getTop().frameIndex > 0) {
                            GameScreen.uiLayer.getTop().frameIndex--;
                            if (GameScreen.uiLayer.getTop().column >= 4) {
                                GameScreen.uiLayer.getTop().column = GameScreen.uiLayer.getTop().column - 4;
                            }
                        }
                        break;
                    case 2:
                    case 6:
                    case 7:
                        GameScreen.pageRenderer.optionMenu.move(1);
                        break;
                    case 5:
                        GameScreen.pageRenderer.slot--;
                        if (GameScreen.pageRenderer.slot < 0) {
                            GameScreen.pageRenderer.slot = GameScreen.pageRenderer.page == GameScreen.pets.count / 4 ? GameScreen.pets.count % 4 - 1 : 3;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles layer type 66, the skill tab. State 0 chooses the pet with left and right (column,
     * wrapping over pets.count), state 1 moves frameIndex over that pet's skills, state 2 moves a
     * page slot, and state 4 a column 0..4. pageRenderer.reset runs on every -7 before the state
     * is stepped back.
     */
    private void handleSkillPageKey(int keyCode) {
        switch (keyCode) {
            case -7:
                GameScreen.pageRenderer.reset();
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.uiLayer.close();
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        break;
                    case 2:
                        GameScreen.pageRenderer.state = 4;
                        break;
                    case 4:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.pets.count > 0) {
                            GameScreen.pageRenderer.state = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.pets.count > 0) {
                            // column wraps from the last pet to 0 and from 0 to the last, so it
                            // stays in 0..pets.count - 1 while there are pets.
                            if (GameScreen.uiLayer.getTop().column >= GameScreen.pets.count - 1) {
                                GameScreen.uiLayer.getTop().column = 0;
                            } else {
                                GameScreen.uiLayer.getTop().column++;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.pets.count > 0) {
                            if (GameScreen.uiLayer.getTop().column <= 0) {
                                GameScreen.uiLayer.getTop().column = GameScreen.pets.count - 1;
                            } else {
                                GameScreen.uiLayer.getTop().column--;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 4, (byte) 5, 2);
                        GameResources.menuAnim.setFrame(4);
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().frameIndex++;
                        // The row wraps over members[column].skillCount, so each pet's list length
                        // sets its own range.
                        if (GameScreen.uiLayer.getTop().frameIndex > GameScreen.pets.members[GameScreen.uiLayer.getTop().column].skillCount - 1) {
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    case 2:
                        GameScreen.pageRenderer.slot++;
                        if (GameScreen.pageRenderer.slot > (GameScreen.pageRenderer.page == GameScreen.pets.count / 4 ? GameScreen.pets.count % 4 - 1 : 3)) {
                            GameScreen.pageRenderer.slot = 0;
                        }
                        break;
                    case 4:
                        GameScreen.uiLayer.getTop().column++;
                        if (GameScreen.uiLayer.getTop().column > 4) {
                            GameScreen.uiLayer.getTop().column = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 2, (byte) 4, 2);
                        GameResources.menuAnim.setFrame(2);
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().frameIndex--;
                        if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                            GameScreen.uiLayer.getTop().frameIndex = GameScreen.pets.members[GameScreen.uiLayer.getTop().column].skillCount - 1;
                        }
                        break;
                    case 2:
                        GameScreen.pageRenderer.slot--;
                        if (GameScreen.pageRenderer.slot < 0) {
                            GameScreen.pageRenderer.slot = GameScreen.pageRenderer.page == GameScreen.pets.count / 4 ? GameScreen.pets.count % 4 - 1 : 3;
                        }
                        break;
                    case 4:
                        GameScreen.uiLayer.getTop().column--;
                        if (GameScreen.uiLayer.getTop().column < 0) {
                            GameScreen.uiLayer.getTop().column = 4;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles tab 5 (type 7), the codex grid where the entry is index + column * 12. column runs
     * 0..2 and index 0..10, both wrapping. Column 2 row 10 is entry 34.
     */
    private void handleCodexKey(int keyCode) {
        switch (keyCode) {
            case -7:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.reset();
                        GameScreen.uiLayer.close();
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        break;
                    case 2:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.state) {
                    // Confirm and right in state 0 give the grid focus; confirm in state 2 returns
                    // to state 1.
                    case 0:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 1:
                        if (GameScreen.pets.codex[GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 12] != null) {
                        }
                        break;
                    case 2:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().column++;
                        if (GameScreen.uiLayer.getTop().column > 2) {
                            GameScreen.uiLayer.getTop().column = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        GameScreen.uiLayer.getTop().column--;
                        if (GameScreen.uiLayer.getTop().column < 0) {
                            GameScreen.uiLayer.getTop().column = 2;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 6, (byte) 15, 2);
                        GameResources.menuAnim.setFrame(6);
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().frameIndex++;
                        // Rows run 0..10 in either direction, eleven rows per column.
                        if (GameScreen.uiLayer.getTop().frameIndex > 10) {
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 4, (byte) 5, 2);
                        GameResources.menuAnim.setFrame(4);
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().frameIndex--;
                        if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                            GameScreen.uiLayer.getTop().frameIndex = 10;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles tab 4 (type 5). The list opens only when progress.others is non-null, and then starts
     * on row 0.
     */
    private void handleQuestKey(int keyCode) {
        switch (keyCode) {
            case -7:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.reset();
                        GameScreen.uiLayer.close();
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        if (GameScreen.progress.others != null) {
                            GameScreen.pageRenderer.state = 1;
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 5, (byte) 7, 2);
                        GameResources.menuAnim.setFrame(5);
                        break;
                    case 1:
                        // The test reads frameIndex before the increment. At 2 the test passes and
                        // frameIndex is set to 0, and at 1 it becomes 2, so rows stay in 0..2.
                        if (GameScreen.uiLayer.getTop().frameIndex++ >= 2) {
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 3, (byte) 66, 2);
                        GameResources.menuAnim.setFrame(3);
                        break;
                    case 1:
                        // Up does the same in reverse: at 0 the test passes and the row goes to 2.
                        if (GameScreen.uiLayer.getTop().frameIndex-- <= 0) {
                            GameScreen.uiLayer.getTop().frameIndex = 2;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles tab 6 (type 15), four rows 0..3 with page reset when the row wraps. Row 0 opens slot
     * choice (state 3), row 1 pages 0..2, and row 2 toggles the sound on confirm, left or right.
     * Confirm on row 3 asks through dialog 75; left and right do nothing there.
     */
    private void handleOptionsKey(int keyCode) {
        // -7 backs out: state 3 (slot choice) goes to 1, 1 goes to 0 with a reset, and 0 closes
        // the menu.
        switch (keyCode) {
            case -7:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.reset();
                        GameScreen.uiLayer.close();
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        GameScreen.pageRenderer.state = 0;
                        GameScreen.pageRenderer.reset();
                        break;
                    case 3:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -6:
            case -5:
            case 53:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 1:
                        switch (GameScreen.uiLayer.getTop().frameIndex) {
                            case 0:
                                GameScreen.pageRenderer.state = 3;
                                break;
                            case 2:
                                // Row 2 flips soundOn the same way as status 13 but starts music
                                // path 2.
                                GameScreen.soundOn = !GameScreen.soundOn;
                                if (GameScreen.soundOn) {
                                    GameScreen.sound.playMusic(GameResources.getMusicPath(2));
                                }
                                GameScreen.sound.setChannel((byte) 1, GameScreen.soundOn ? (byte) 1 : 0);
                                break;
                            case 3:
                                // Row 3 pushes dialog 75; handleTextDialogKey ends play on -6
                                // there, pops it on -7, and ignores -5 and 53.
                                GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 75, 8));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // Slot column 0..2 saves to slots 1..3, the same range handleLoadSlotKey
                        // loads. The slot list is reloaded so it shows the new save.
                        game.saveGame(GameScreen.uiLayer.getTop().column + 1);
                        game.loadSaveSlots();
                        GameScreen.pageRenderer.dialogText = "存档成功";
                        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 61, 8));
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            case 54:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    case 1:
                        switch (GameScreen.uiLayer.getTop().frameIndex) {
                            case 0:
                                GameScreen.pageRenderer.state = 3;
                                break;
                            case 1:
                                GameScreen.pageRenderer.page++;
                                if (GameScreen.pageRenderer.page > 2) {
                                    GameScreen.pageRenderer.page = 0;
                                }
                                break;
                            case 2:
                                GameScreen.soundOn = !GameScreen.soundOn;
                                if (GameScreen.soundOn) {
                                    GameScreen.sound.playMusic(GameResources.getMusicPath(2));
                                }
                                GameScreen.sound.setChannel((byte) 1, GameScreen.soundOn ? (byte) 1 : 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            case 52:
                switch (GameScreen.pageRenderer.state) {
                    case 1:
                        switch (GameScreen.uiLayer.getTop().frameIndex) {
                            case 1:
                                GameScreen.pageRenderer.page--;
                                if (GameScreen.pageRenderer.page < 0) {
                                    GameScreen.pageRenderer.page = 2;
                                }
                                break;
                            case 2:
                                GameScreen.soundOn = !GameScreen.soundOn;
                                if (GameScreen.soundOn) {
                                    GameScreen.sound.playMusic(GameResources.getMusicPath(2));
                                }
                                GameScreen.sound.setChannel((byte) 1, GameScreen.soundOn ? (byte) 1 : 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        GameScreen.pageRenderer.state = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case 56:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 0, (byte) 6, 2);
                        GameResources.menuAnim.setFrame(0);
                        break;
                    case 1:
                        // Down past row 3 wraps to 0 and up past 0 wraps to 3, and each wrap also
                        // puts page back to 0.
                        GameScreen.uiLayer.getTop().frameIndex++;
                        if (GameScreen.uiLayer.getTop().frameIndex > 3) {
                            GameScreen.uiLayer.getTop().frameIndex = 0;
                            GameScreen.pageRenderer.page = 0;
                        }
                        break;
                    case 3:
                        // The save slot column wraps over 0..2 with up and down.
                        GameScreen.uiLayer.getTop().column++;
                        if (GameScreen.uiLayer.getTop().column > 2) {
                            GameScreen.uiLayer.getTop().column = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case 50:
                switch (GameScreen.pageRenderer.state) {
                    case 0:
                        setDialogState((byte) 5, (byte) 7, 2);
                        GameResources.menuAnim.setFrame(5);
                        break;
                    case 1:
                        GameScreen.uiLayer.getTop().frameIndex--;
                        if (GameScreen.uiLayer.getTop().frameIndex < 0) {
                            GameScreen.uiLayer.getTop().frameIndex = 3;
                            GameScreen.pageRenderer.page = 0;
                        }
                        break;
                    case 3:
                        GameScreen.uiLayer.getTop().column--;
                        if (GameScreen.uiLayer.getTop().column < 0) {
                            GameScreen.uiLayer.getTop().column = 2;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles status 11. Confirm resumes play: status 4, choiceActive cleared, and state 3 set. Up
     * and down move selectedLine within lines and do not wrap.
     */
    private void handleChoiceKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                // Status 4 is set, choiceActive cleared and state 3 set, in that order;
                // selectedLine is left as chosen.
                game.scene = 4;
                ScriptCommand.choiceActive = false;
                GameScreen.stateMachine.switchState(3);
                break;
            case -2:
            case 56:
                // Down stops at the last line, lines.length - 1, and up stops at 0.
                if (GameScreen.scriptCommand.selectedLine < GameScreen.scriptCommand.lines.length - 1) GameScreen.scriptCommand.selectedLine++;
                break;
            case -1:
            case 50:
                if (GameScreen.scriptCommand.selectedLine > 0) GameScreen.scriptCommand.selectedLine--;
                break;
        }
    }

    /**
     * Handles status 15, a map of six points 0..5 in three columns of two: 0 over 1, 2 over 3, 4
     * over 5. Confirm runs the script for the current point and then restarts the game.
     */
    public void handleMapKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                switch (GameScreen.field.mapIndex) {
                    case 0:
                        GameScreen.stateMachine.goScript("/script/worldtomap51.sd");
                        break;
                    case 1:
                        GameScreen.stateMachine.goScript("/script/worldtomap41.sd");
                        break;
                    case 2:
                        GameScreen.stateMachine.goScript("/script/worldtomap38.sd");
                        break;
                    case 3:
                        GameScreen.stateMachine.goScript("/script/worldtomap21.sd");
                        break;
                    case 4:
                        GameScreen.stateMachine.goScript("/script/worldtomap17.sd");
                        break;
                    case 5:
                        GameScreen.stateMachine.goScript("/script/worldtomap30.sd");
                        break;
                    default:
                        break;
                }
                // restartGame runs even when mapIndex matches no case and no script was started.
                game.restartGame();
                break;
            case -4:
            case 54:
                // Right adds 2 while the point is below 4, so 3 goes to 5 but 4 and 5 stay. Left
                // takes 2 while the point is above 1, so 1 stays.
                if (GameScreen.field.mapIndex < 4) GameScreen.field.mapIndex = GameScreen.field.mapIndex + 2;
                break;
            case -3:
            case 52:
                if (GameScreen.field.mapIndex > 1) GameScreen.field.mapIndex = GameScreen.field.mapIndex - 2;
                break;
            case -2:
            case 56:
                // Down works only from the even points 0, 2 and 4, adding 1; up works only from
                // the odd points, taking 1.
                if (GameScreen.field.mapIndex != 0 && GameScreen.field.mapIndex != 2 && GameScreen.field.mapIndex != 4)
                    break;
                GameScreen.field.mapIndex = GameScreen.field.mapIndex + 1;
                break;
            case -1:
            case 50:
                if (GameScreen.field.mapIndex != 1 && GameScreen.field.mapIndex != 3 && GameScreen.field.mapIndex != 5)
                    break;
                GameScreen.field.mapIndex = (GameScreen.field.mapIndex - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the goods cursor valid after an amount is used up. Only opcode 1 does anything. An
     * empty list puts the cursor and state to 0; otherwise a cursor past the last stack moves onto
     * it.
     */
    public void clampSelection(int opcode) {
        if (opcode == 1) {
            if (GameScreen.itemData.goodsCount <= 0) {
                GameScreen.uiLayer.getTop().column = 0;
                GameScreen.uiLayer.getTop().frameIndex = 0;
                GameScreen.pageRenderer.optionMenu = null;
                GameScreen.pageRenderer.state = 0;
            } else {
                // column is the entry and frameIndex its row of four.
                if (GameScreen.uiLayer.getTop().column >= GameScreen.itemData.goodsCount) {
                    // Example: with seven stacks left and column 8, column becomes 6 and the row 6
                    // / 4 = 1. A cursor still in range is left alone, row included.
                    GameScreen.uiLayer.getTop().column = GameScreen.itemData.goodsCount - 1;
                    GameScreen.uiLayer.getTop().frameIndex = GameScreen.uiLayer.getTop().column / 4;
                }
            }
        }
    }

    /**
     * Changes the layer stack by mode: 1 pushes the new type over the current layer and copies its
     * frameIndex, 2 pops the current layer and pushes the new one, and 3 only pops. The tab ring
     * used with mode 2 runs 0 type 6, 1 type 11, 2 type 4, 3 type 66, 4 type 5, 5 type 7, 6 type
     * 15; down moves one tab on and up one back, wrapping at both ends.
     */
    public void setDialogState(byte tab, byte dialogType, int mode) {
        // The print reads getTop().frameIndex, so a top layer must exist when this is called.
        System.out.println("切换类型  ::::   " + dialogType + "::: " + mode + "::::" + GameScreen.uiLayer.getTop().frameIndex + "     Control.gameDialog.otherState   " + GameScreen.pageRenderer.state);
        // The current index is read before the stack changes, because mode 1 copies it onto the
        // new top.
        int curIndex = GameScreen.uiLayer.getTop().frameIndex;
        if (mode > 1) {
            GameScreen.uiLayer.pop();
        }
        if (mode < 3) {
            GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, dialogType, tab));
        }
        GameScreen.pageRenderer.overlayVisible = true;
        if (mode == 1) {
            GameScreen.uiLayer.getTop().frameIndex = curIndex;
        }
    }

}
