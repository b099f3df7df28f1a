package unnamed;

/**
 * The loading job that GameScreen.startTransition runs on its own thread. It does the load picked
 * by the screen's load index and then clears the screen's loading flag, which lets the loading
 * screen move on.
 */
public class LoadTask implements Runnable {
    private GameScreen screen;

    public LoadTask(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        switch (GameScreen.getLoadIndex(screen)) {
            case 0:
                screen.initGame();
                GameResources.loadEmotionAnim(true);
                GameResources.loadTalkImages(true);
                break;
            case 1:
                GameScreen.fightScreen.startBattle(GameScreen.scriptCommand.params, GameScreen.field.battleScene);
                break;
            case 2:
            case 4:
                GameScreen.field.loadMap(GameScreen.scriptCommand.mapPath);
                GameScreen.field.onEnter();
                break;
            case 3:
                GameResources.loadGpsAndWorldImages(true);
                break;
            case 7:
                screen.resetGame();
                break;
            case 8:
                screen.loadGameResources();
                break;
        }
        GameScreen.setLoading(screen, false);
    }
}
