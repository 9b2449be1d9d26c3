/*
 * Full-screen MIDP game canvas that the MIDlet installs as the current display. It also opens the
 * MIDlet's platform URL through platformRequest. Its paint and listener callbacks are empty, so it
 * only provides a surface and a place to receive those events.
 */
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

    /**
     * Returns the result of platformRequest; a ConnectionNotFoundException is passed on to the
     * caller unchanged.
     */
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

    /**
     * Listener callbacks with empty bodies, so their events are ignored here.
     */
    public void onSubmitFailed(int result) {}
    public void onRequestFailed(int errorCode) {}
    public void onNameFound(String name) {}
    public void onNameLookupFailed(int errorCode) {}
    public void onPause() {}
    public void onRequestTimedOut() {}
    public void onListUpdate(Vector items) {}
    public void onScoresSubmitted(int requestId, int result, LevelNode scores) {}
    public void onTablesReceived(LevelNode[] tables, int mode) {}
    public void onRegistered(String name, String message) {}
    public void onRegisterFailed(String message, int errorCode) {}
    public void onStringEvent(int event, int id, String value) {}
    public void onGameRated(int code) {}

    /**
     * Returns the instance held in WCP20083D.canvas, which may be null until that field is
     * assigned.
     */
    public static final GameView getInstance() {
        return( WCP20083D.canvas);  // Return the singleton
    }
}
