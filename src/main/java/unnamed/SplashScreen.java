package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timing state is static, so all instances share one duration, elapsed time and done flag, and
 * each constructor resets them.
 */
public final class SplashScreen extends SceneLayer
{
	static
	{
		System.currentTimeMillis();
		splashDuration = 2000L;
		elapsedMs = 0L;
		splashDone = false;
	}

	/**
	* Creates a new SplashScreen for screen index 0.
	*/
	public SplashScreen() {
		splashDone = false;
		SceneLayer.currentIndex = 0;
	}

	/**
	* Creates a new SplashScreen.  Sets the current screen index, loads the
	* given image resource as background and resets the elapsed time.
	*
	* @param screenIndex  index of the screen in the screen table.
	* @param imageResource  the image resource to show.
	* @param ms  The delay in milli-seconds.
	*/
	public SplashScreen( int screenIndex, String imageResource, int ms) {
		splashDone = false;
		SceneLayer.currentIndex = screenIndex;
		// need to load new image resource
		try
		{
			// drop old image
			GameScreen2.backgroundImages[0] = null;
			System.gc();

			// The old image is released and collected first, so two images are never held at once.
			// If loading fails, slot 0 stays null.
			Image image = Image.createImage( imageResource);
			GameScreen2.backgroundImages[0] = image;
			System.gc();
		}
		catch( IOException e) {
		}

		splashDuration = ms;
		elapsedMs = 0L;
	}

	/**
	* Returns the code of the next screen for the given key.
	*
	* @param key  the key that was pressed.
	* @return a menu code for the menu or page that is the next screen.
	*/
	public final int onKey( int key) 
	{
		int next = 55;

		// Until the time is up, keys return 55 unless the left soft label is 135.
		if( TextPager.leftSoftLabel != 135 && !splashDone) {
			return 55;
		}

		// Only the 5 key leaves the splash. Any other key returns 55.
		switch( key)
		{
			case Canvas.KEY_NUM5:
				SceneLayer.selection = 1;
				GameScreen2.splashCount++;
				switch( next = ActionTable.getNextState( ActionTable.entries[SceneLayer.currentIndex][2]))
				{
					// These states return at once and keep the splash image.
					case 6:
					case 7:
					case 14:
						return next;
					default:
						// replace the splash image with the menu background
						try
						{
							GameScreen2.backgroundImages[0] = null;
							System.gc();

							Image image = Image.createImage( "/mnuback.png");
							GameScreen2.backgroundImages[0] = image;
							System.gc();
						}
						catch( IOException e) {
						}

						if( next == 0)
						{
							if( !WCP20083D.menuShown)
							{
								SceneLayer.selection = 0;
							}
							if( GameScreen.checkPlatform())
							{
								PlayerStats.reset();
								TileGrid.drawBracket();

								// set the new next menu screen
								BallPool.setCurrent( 
									BallPool.newTournamentEvent( 123));

								next = 5;
								return next;
							}
							next = 55;
							GameScreen2.start( 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
							return next;
						}
						if( next == 24)
						{
							// 24 stays 24 only with service text id 0 or 354, continue available
							// and language id 0.
							if( WCP20083D.serviceTextId != 0 && WCP20083D.serviceTextId != 354
								|| !WCP20083D.hasContinue
								|| GameFlags.languageId != 0)
							{
								next = 13;
							}
							else
							{
								("optLanguage: " + GameFlags.languageId).length();
							}
						}
						return next;
				}
			default:
				break;
		}

		return next;
	}

	/**
	* Adds the time of the last iteration to elapsedMs and sets the
	* splashDone flag once it reaches the splash duration.
	*/
	public final void update() 
	{
		// Frames of 500 ms or more are dropped, so a stall does not count towards the splash time.
		if( GameScreen.elapsedMs < 500)
		{
			elapsedMs += GameScreen.elapsedMs;
		}

		if( elapsedMs >= splashDuration) {
			splashDone = true;
		}
	}

	/**
	* Returns whether the time delay for the splash screen is up.
	*
	* @return the value of the splashDone flag.
	*/
	public final boolean isActive()
	{
		return( splashDone);
	}

	public final void updateSoftKeys() 
	{
		// In state 14 with language 0 the soft labels are left unchanged.
		if( GameScreen2.currentState == 14 && GameFlags.languageId == 0) 
		{
			return;
		}
		TextPager.setSoftLabels( 135, 135);
	}

	public final int getBackState() { return( 55); }
	public final void paint( Graphics g, int index, int mode) 
	{
		TextPager.setHighlight( true);
	}

	private static long splashDuration;
	private static long elapsedMs;
	private static boolean splashDone;
}
