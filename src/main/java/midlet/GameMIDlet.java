/*
 * The first startApp builds the one GameScreen and shows it. Later startApp calls only notify it,
 * pauseApp forwards to its hideNotify, and end closes the application.
 */
package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMIDlet extends MIDlet
{

    public void end()
    {
        destroyApp(true);
    }

    protected void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public void pauseApp()
    {
        gamescreen.hideNotify();
    }

    public void startApp()
    {
        if(gamescreen == null)
        {
            gamescreen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(gamescreen);
        } else
        {
            gamescreen.showNotify();
        }
    }

    public GameMIDlet()
    {
        instance = this;
    }

    
    /**
     * Set by the constructor, giving static access to the running MIDlet.
     */
    public static GameMIDlet instance;
    public GameScreen gamescreen;
}
