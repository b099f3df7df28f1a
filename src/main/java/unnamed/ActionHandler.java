package unnamed;

/**
 * Every method is abstract, so any method added here must be implemented by every class that
 * implements this interface.
 */
public interface ActionHandler {

	void setEventFlag(int value);

	void stepFlag();

	void setSpeed(int value);

	void setVolume(int value);

	void setTimer(int timerId);

	int getCount(int targetId);

	void setAlpha(int value);

	void setWidth(int width);

	void setLayer(int layer);

	void clear();

	void setHeight(int height);

	/**
	 * The only method that returns a String; it takes a string and an int.
	 */
	String getText(String se, int sesize);

	void holdScript();

	void showDialog(int type, int id, int n, int n2, String speakerName, int faceType, String text);

	void addLine(String text);

	/**
	 * addEntry, addEntry4 and addEntry5 take only string arguments and differ only in how many
	 * they take.
	 */
	void addEntry(String se, String sesize, String listId);

	void addEntry4(String se, String sesize, String listId, String recordId);

	void addEntry5(String se, String sesize, String listId, String recordId, String mode);

	/**
	 * The int-returning getters take no argument or one int and set nothing themselves.
	 */
	int getIndex();

	void setIndex(int x);

	void setName(String name);

	void setPosition(int x, int y);

	void setSize(int width, int height);

	void setOffset(int offsetX, int offsetY);

	void addNamed(String name, int param1, int param2);

	void setPivot(int x, int y);

	void fillRect(int x, int y, int z, int width);

	void removeSprite(int type, int id, int x, int y);

	void drawLine(int x, int y, int z, int alpha);

	void drawBox(int layerId, int x, int y, int width);

	int getTotal();

	void setCell(int layerId, int cellId);

	void drawSprite(int targetId, int x, int y, int zIndex, int refStyle, int offsetX, int offsetY);

	void drawFrame(int targetId, int width, int height, int startX, int startY, int fillColor, int formatStyle);

	void fillArea(int width, int height, int alignX, int alignY);

	void drawImage(int grad, int colorId, int startColor, int endColor);

	void drawOval(int txt, int alpha, int x1Value,int z1Value);

	void drawTile(int x1Target, int zValue, int width, int height, int maxWidth);

	void drawTile(int slotNum, int regionX, int regionY, int width, int height, int spracingH);

	void drawGrid(int x, int y, int width, int height, int strokeWidth);

	void drawPoly(int x, int y, int shapeId, int dashPattern, int height);

	void setFlag(int flag);

	void setBright(int x);

	void setLock(int x);

	void setHidden(int x);

	void setScroll(int xValue, int p2);

	void setOpacity(int xValue, int p2);

	void setRotation(int width, int height);

	void setShift(int containerWidth, int boxHeight);

	void setCombo(int param0, int param1, int param2);

	void setBlink(int bRepeat);

	void setMirror(int frames);

	void addLabel(int value, int z, int strength, String tiltValue);

	void setFill(int type, int width, int height);

	void setRepeat(int param0);

	void setSpacing(int paddingTop, int padLeft);

	void beginBattle();

	void setupBattle(int x, int y, int height, int z, int pct);

	void setCaption(String caption);

	void resume();

	void setBorder(int borderType, int padding2);

	void setTitle(String caption);

	void stop();

	void drawArc(int sx, int sy, int alignX, int alignY);

	void addFrom(int targetType, int value, String fieldName);

	int getLength(int valueNum);

	void markFlag(int index, int value);

	void setFont(String font);

	void addPair(int valueNum, String auxiliary, String valueName);

	void setTheme(int themeId);

	int getLevel(int count);

	void setLimit(int hp, int param1);

	int getScore(int rows, int numValue);

	void drawBar(int cooldownFrames, int timer2);

	int getItemCount(int count);

	void setMargin(int container, int paddingFrames);

	int getFirstEntryId();

	void setTempo(int bpm);

	void setPan(int strings);

	void setDepth(int pages);

	void setTint(int colorValue);

	int getMode();

	void requestSms(int id);

	int getSmsState();

	int isPaid(int id);

	void setGain(int containerWidth);
	
}
