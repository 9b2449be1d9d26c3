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

    public void onKeyEvent(int result) {}
    public void onKeyReleased(int errorCode) {}
    public void onMessage(String name) {}
    public void onPointerEvent(int errorCode) {}
    public void onPause() {}
    public void onResume() {}
    public void onListUpdate(Vector items) {}
    public void onItemEvent(int requestId, int result, LevelNode scores) {}
    public void onItemsChanged(LevelNode[] tables, int mode) {}
    public void onPair(String name, String message) {}
    public void onNamedValue(String message, int errorCode) {}
    public void onStringEvent(int event, int id, String value) {}
    public void onTimer(int code) {}

    public static final GameView getInstance() {
        return( WCP20083D.canvas);  // Return the singleton
    }
}
