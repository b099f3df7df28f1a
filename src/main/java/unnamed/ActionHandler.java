/*
 * Declares, as one interface with no state of its own, the operations a caller can request: event
 * switches and flags, dialogs, message boxes and choices, map tiles, objects and sprites, camera
 * and screen effects, battles, missions, goods, party members and SMS requests. Every argument is
 * an int or a String, and on/off settings such as blackout, flying, whiteout, shake and letterbox
 * are passed as an int rather than a boolean. Queries return an int, except getText, which returns
 * a String.
 */
package unnamed;

public interface ActionHandler {

	void setEventFlag(int switchNumber);

	void stopMusic();

	void startTileTransition(int type);

	void waitSeconds(int seconds);

	void waitFrames(int frames);

	int getValue(int value);

	void setBlackout(int on);

	void setScene(int scene);

	void openPage(int id);

	void clear();

	void startTransition(int loadTask);

	String getText(String text, int number);

	void holdScript();

	void showDialog(int type, int id, int n, int n2, String speakerName, int faceType, String text);

	void showMessageBox(String text);

	/**
	 * The three showChoices take only string arguments, a header and then 2, 3 or 4 choices, and
	 * differ only in how many they take.
	 */
	void showChoices(String header, String first, String second);

	void showChoices(String header, String first, String second, String third);

	void showChoices(String header, String first, String second, String third, String fourth);

	int getChoice();

	void setIndex(int x);

	void loadMap(String path);

	void panCamera(int x, int y);

	void blockTile(int tx, int ty);

	void freeTile(int tx, int ty);

	void addObject(String script, int tx, int ty);

	void removeObject(int tx, int ty);

	void addActor(int type, int id, int x, int y);

	/**
	 * removeSprite, setSpriteState and attachScript pick a sprite by charClass plus a tile pair,
	 * without the who argument the walking methods below take.
	 */
	void removeSprite(int type, int charClass, int tx, int ty);

	/**
	 * These take two tile pairs where blockTile and freeTile take one.
	 */
	void blockArea(int tx1, int ty1, int tx2, int ty2);

	void freeArea(int tx1, int ty1, int tx2, int ty2);

	int getMapId();

	void setCamera(int x, int y);

	/**
	 * walkTo, walk, turn, place, setStepSize and setCharClass all begin with the same who,
	 * charClass, tx, ty arguments; walkTo then takes a second tile pair, and walk takes a
	 * direction and a tile count.
	 */
	void walkTo(int who, int charClass, int tx, int ty, int toTx, int toTy, int follow);

	void walk(int who, int charClass, int tx, int ty, int direction, int tiles, int follow);

	void fillArea(int width, int height, int alignX, int alignY);

	void setHeroMotion(int grad, int colorId, int startColor, int motion);

	void setSpriteState(int charClass, int tx, int ty, int state);

	void turn(int who, int charClass, int tx, int ty, int direction);

	void place(int who, int charClass, int tx, int ty, int x, int y);

	void setStepSize(int who, int charClass, int tx, int ty, int size);

	void setCharClass(int who, int charClass, int tx, int ty, int newClass);

	void setFlag(int flag);

	void setBright(int x);

	void setLock(int x);

	void setHidden(int x);

	void setScroll(int xValue, int p2);

	void setOpacity(int xValue, int p2);

	void setMemberLevel(int id, int level);

	void setShift(int containerWidth, int boxHeight);

	/**
	 * Overload of removeObject with an extra leading int; a call with only two ints resolves to
	 * the earlier one.
	 */
	void removeObject(int param0, int tx, int ty);

	void setFlying(int on);

	void setMirror(int frames);

	void attachScript(int charClass, int tx, int ty, String script);

	void openChest(int chest, int reward, int count);

	void openDialog(int id);

	void resetTile(int tx, int ty);

	void beginBattle();

	void setupBattle(int enemy1, int enemy2, int enemy3, int kind, int variant);

	void loadPicture(String path);

	void releasePicture();

	void showPicture(int x, int y);

	void loadEffect(String pack);

	void stopEffect();

	void playEffect(int x, int y, int animId, int frame);

	void showTitle(int targetType, int value, String text);

	/**
	 * getFlag and markFlag address flags by index, apart from setFlag and setEventFlag, which take
	 * a single int.
	 */
	int getFlag(int index);

	void markFlag(int index, int value);

	void showConfirmBox(String text);

	void addMission(int id, String title, String description);

	void removeMission(int id);

	int getMissionStatus(int id);

	void setMissionStatus(int id, int status);

	int lacksGoods(int id, int count);

	void takeGoods(int id, int count);

	int getItemCount(int id);

	void addMember(int level, int species);

	int getFirstMemberId();

	void setWhiteout(int on);

	void setShake(int on);

	void setDepth(int pages);

	void setTint(int colorValue);

	int getMode();

	void requestSms(int id);

	int getSmsState();

	int isPaid(int id);

	void setLetterbox(int on);
	
}
