package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class GameView extends GameCanvas {
    public GameView(boolean suppressKeys)
    {
        super(suppressKeys);
        setFullScreenMode(true);
    }

    public final void show(WCP20083D midlet)
    {
        Display.getDisplay( midlet).setCurrent( this);
    }

    public void paint(Graphics g)
    {
    }

    public static final boolean openPlatformUrl(WCP20083D midlet) throws ConnectionNotFoundException
    {
        try
        {
            return(((MIDlet)midlet).platformRequest( WCP20083D.platformUrl));
        }
        catch (ConnectionNotFoundException exception)
        {
            throw exception;
        }
    }

    public void onKeyEvent(int keyCode) {}
    public void onKeyReleased(int keyCode) {}
    public void onMessage(String message) {}
    public void onPointerEvent(int code) {}
    public void onPause() {}
    public void onResume() {}
    public void onListUpdate(Vector items) {}
    public void onItemEvent(int code, int id, LevelNode item) {}
    public void onItemsChanged(LevelNode[] items, int id) {}
    public void onPair(String message, String feedback) {}
    public void onNamedValue(String name, int value) {}
    public void onStringEvent(int event, int id, String value) {}
    public void onTimer(int code) {}

    public static final GameView getInstance() {
        return( WCP20083D.canvas);  // Return the singleton
    }
}
