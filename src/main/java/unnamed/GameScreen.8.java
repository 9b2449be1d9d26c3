package unnamed;

import com.iplay.wcp20083d.WCP20083D;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Main game canvas: scene drawing and online service callbacks.
*/
public final class GameScreen extends GameView implements CommandListener
{

	public static WCP20083D midlet;

	public static long frameTime;

	public static Ball[] balls;

	public static float[] floatValues = new float[20];

	public static int counter = 0;

	public static boolean paused = false;

	public static float cueAngle = 0.0F;

	public static int clipRight;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;

	public static int angle;

	public static int nThetaX;

	private static int msPerFrame;
	private static int fps;

	public static int state;

	public static int debug = -1;

	public static boolean confirmed = false;

	private static boolean sound = false;

	private static boolean showMemory = false;

	private static int debugFlags = 0;

	private static int offsetX;
	private static int offsetY;
	private static int angleStep;

	public static int buyBallMode = -1;

	public static int[] scores = new int[2];

	private static Image[] resultIcons = null;

	public static int difficulty;

	private static int eatX;

	public static DigitDisplay[] cushions;

	private static DigitDisplay cannon;

	private static int barInset = 2;

	public static boolean isOutOfJar;

	public static int selection = 0;

	public static int selectedBall = 1;

	public static int[] timers = new int[11];

	private static Image[] icons;

	private static int[] sizes;

	public static boolean isBuyingBall = false;

	private static DigitDisplay bonusBall;

	public static int menuState = 15;

	private static int fadingOut = -1;

	public static int phase = 1;

	private static boolean showBackground = false;

	private static int highlightLine = 0;
	private static int menuLineCount = 0;
	private static int scrollOffset = 0;
	private static int lineCount = 0;
	private static int rowHeight = 0;
	private static int rate = 0;

	private static int[] menuLines = new int[8];

	private static int accX;

	private static int page = 0;
	private static int previousPage = 0;
	private static int scrollY = 0;
	private static int targetScrollY = 0;
	private static int mode = 0;
	private static int scrollRange = 0;
	private static int scrollSteps = 0;

	private static boolean animateA = false;
	private static boolean scrolling = false;

	private static String message = null;

	private static int powerLevel;
	private static int powerMarker;

	public static Vec2[] panels;
	public static float[] angles;

	private static int icon;
	private static int textOffsetX;

	private final static void drawScene( Graphics g )
	{
		System.currentTimeMillis();
		Point p = new Point();

		if ( phase == 0 )
		{
			int y = rowHeight;
			int height = timers[8] * ( centerY - rowHeight ) / 500;
			if ( showBackground )
			{
				g.drawImage( icons[6], centerX, centerY - height, Graphics.BOTTOM | Graphics.HCENTER );
				g.drawImage( icons[8], centerX, centerY + height, Graphics.TOP | Graphics.HCENTER );
			}
			TextPager.pushClip( g, 0, centerY - height, clipRight, height << 1 );
			int s = sizes[7];
			for ( int i = 0; i < lineCount; i++ )
			{
				if ( showBackground )
					g.drawImage( icons[7], centerX, y, Graphics.TOP | Graphics.HCENTER );
				y += s;
			}
			int end = y;
			if ( accX != -1 )
				TextPager.drawStringClipped( g, accX, centerX, rowHeight, Graphics.HCENTER );
			switch ( fadingOut )
			{
				case 21:
				{
					TextPager.drawStringClipped( g, 47, centerX, rowHeight, Graphics.HCENTER );
					break;
				}
				case 22:
				{
					// progress bar revealed by clipping the full image
					int w = TaskScheduler.progress * icons[6].getWidth() / TaskScheduler.total;
					TextPager.pushClip( g, centerX - icons[6].getWidth() / 2, end, w, icons[6].getHeight() );
					g.drawImage( icons[8], centerX, end, Graphics.TOP | Graphics.HCENTER );
					TextPager.popClip( g );
					break;
				}
				case 24:
				{
					int x1 = clipRight / 10 - textOffsetX;
					int yy = centerY;
					TextPager.drawStringClipped( g, 23, centerX - textOffsetX, centerY, Graphics.HCENTER | Graphics.VCENTER );
					g.drawImage( resultIcons[0], x1, yy, Graphics.TOP | Graphics.LEFT );
					TextPager.drawStringAt( g, getText( scores[0] ), x1, yy + GameScreen2.labelOffset, 0 );
					int x2 = clipRight - clipRight / 10 + textOffsetX;
					g.drawImage( resultIcons[1], x2, yy, Graphics.BOTTOM | Graphics.RIGHT );
					TextPager.drawStringAt( g, getText( scores[1] ), x2, yy - GameScreen2.labelOffset, Graphics.BOTTOM | Graphics.RIGHT );
					break;
				}
				case 25:
				{
					TextPager.drawStringClipped( g, 48, centerX, rowHeight, Graphics.HCENTER );
					int ty = rowHeight + s;
					TextPager.drawStringAt( g, Integer.toString( HighScores.getPendingScore() ), centerX, ty, Graphics.HCENTER );
					ty += s;
					TextPager.drawFormattedId( g, 353, centerX, ty, Graphics.HCENTER, new int[]
					{
						WCP20083D.messageId
					} );
					break;
				}
				case 28:
				{
					int diff = page - previousPage;
					int x = centerX;
					if ( animateA )
						x += diff * rate * timers[7] / 750;
					int ty = rowHeight + scrollY;
					if ( scrolling )
						ty += ( targetScrollY - scrollY ) * timers[7] / scrollSteps;
					TextPager.paintTable( g, page, x, ty, rowHeight, rate, mode, end );
					if ( animateA )
					{
						// the page sliding out follows beside the new one
						int x2;
						if ( diff < 0 )
							x2 = x + rate;
						else
							x2 = x - rate;
						TextPager.paintTable( g, previousPage, x2, rowHeight, rowHeight, rate, mode, end );
					}
					TextPager.paintScrollBars( g, rowHeight - barInset, end + barInset, scrollY, scrollRange, page, Scoring.getTotalPoints(), 3 );
					break;
				}
				default:
					break;
			}
			y = rowHeight + ( lineCount - scrollOffset ) * s;
			for ( int i = 0; i < menuLineCount; i++ )
			{
				if ( i == highlightLine )
					TextPager.setHighlight( true );
				y += s * TextPager.drawStringClipped( g, menuLines[i], centerX, y, Graphics.HCENTER );
			}
			TextPager.popClip( g );
			return;
		}
		else
		{
			int end = clipRight;
			if ( end > screenHeight )
				end = screenHeight;
			end = end >> 2;
			int cx = centerX;
			int cy = centerY;
			switch ( state )
			{
				case 1:
				{
					g.drawImage( icons[0], cx, cy, Graphics.HCENTER | Graphics.VCENTER );
					int s = ( icons[0].getHeight() * 2 ) / 5;
					g.drawImage( icons[2], cx + ( ( offsetX * s ) / 768 ), cy - ( ( offsetY * s ) / 768 ), Graphics.HCENTER | Graphics.VCENTER );
					int sin = (int)( Math.sin( angleStep * 42 * 3.141592653589793 / 2048.0 ) * 256.0 );
					int cos = (int)( Math.cos( angleStep * 42 * 3.141592653589793 / 2048.0 ) * 256.0 );

					g.setColor( 0x00FFC000 );

					int stepX = sin * 15;
					int stepY = -cos * 15;
					// five parallel lines form the aiming arrow
					for ( int i = -2; i <= 2; i++ )
					{
						int x1 = cx - ( ( cos * end * 5 ) + ( i * stepX ) ) / 2048;
						int y1 = cy - ( ( sin * end * 5 ) + ( i * stepY ) ) / 2048;
						int x2 = cx - ( ( cos * end * 12 ) + ( i * stepX ) ) / 2048;
						int y2 = cy - ( ( sin * end * 12 ) + ( i * stepY ) ) / 2048;
						g.drawLine( x1, y1, x2, y2 );
						g.drawLine( x1, y1 + 1, x2, y2 + 1 );
						if ( i == 0 )
							g.setColor( 0x00806000 );
					}
					break;
				}
				case 3:
				case 7:
				{
					int w = icons[13].getWidth();
					g.drawImage( icons[1], clipRight - w, centerY, Graphics.HCENTER | Graphics.VCENTER );
					TextPager.pushClip( g, clipRight - w - ( w >> 1 ), centerY + ( icons[5].getHeight() >> 1 ) - powerLevel, w, powerLevel );
					g.drawImage( icons[5], clipRight - w, centerY, Graphics.HCENTER | Graphics.VCENTER );
					TextPager.popClip( g );
					if ( Settings.soundOn )
						g.drawImage( icons[13], clipRight - w, centerY + ( icons[5].getHeight() >> 1 ) - powerMarker, Graphics.HCENTER | Graphics.VCENTER );
					break;
				}
				case 5:
					drawFloatingTexts( g );
					if ( CueController.fadeLevel < 1.0F && ( CueController.elapsed & 256 ) == 0 )
						g.drawImage( icons[12], clipRight, 0, Graphics.TOP | Graphics.RIGHT );
					break;
				case 6:
				{
					CameraHelper.projectToScreen( balls[0].position, p, centerX, centerY );
					int ax = p.x;
					int ay = p.y;
					g.drawImage( icons[3], ax, ay, Graphics.HCENTER | Graphics.VCENTER );
					break;
				}
				case 8:
					switch ( debug )
					{
						case 1:
							TextPager.drawStringAt( g, "2 - WIN", 0, TextPager.lineHeight, 0 );
							TextPager.drawStringAt( g, "8 - LOSE", 0, TextPager.lineHeight * 2, 0 );
							break;
						case 2:
							TextPager.drawStringAt( g, "Ball " + selectedBall, 0, TextPager.lineHeight, 0 );
							TextPager.drawStringAt( g, "MOVE - 2,4,6,8", 0, TextPager.lineHeight * 2, 0 );
							TextPager.drawStringAt( g, "CYCLE - 5", 0, TextPager.lineHeight * 3, 0 );
							TextPager.drawStringAt( g, "X: " + balls[selectedBall].position.x, 0, TextPager.lineHeight * 4, 0 );
							TextPager.drawStringAt( g, "Y: " + balls[selectedBall].position.y, 0, TextPager.lineHeight * 5, 0 );
							break;
						case 3:
							TextPager.drawStringAt( g, "2 - INCREASE", 0, TextPager.lineHeight, 0 );
							TextPager.drawStringAt( g, "8 - DECREASE", 0, TextPager.lineHeight * 2, 0 );
							TextPager.drawStringAt( g, Integer.toString( cushions[0].displayValue ), 10, TextPager.lineHeight * 4, Graphics.LEFT );
							break;
						case 5:
							TextPager.drawStringAt( g, "mod " + icon, centerX, centerY, Graphics.HCENTER );
							TextPager.drawStringAt( g, "- " + angles[icon], centerX, centerY + TextPager.lineHeight, Graphics.HCENTER );
							break;
						case 6:
							return;
						case 13:
							TextPager.drawStringAt( g, SoundBank.soundNames[debugFlags], centerX, centerY, Graphics.HCENTER );
							TextPager.drawStringAt( g, "Volume: " + SoundPlayer.volumeLevel, centerX, centerY + TextPager.lineHeight, Graphics.HCENTER );
							break;
						case 14:
							TextPager.drawStringAt( g, "nTheta " + angle, 0, 0, Graphics.LEFT );
							TextPager.drawStringAt( g, "nThetaX " + nThetaX, 0, TextPager.lineHeight, Graphics.LEFT );
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

		if ( !isOutOfJar )
		{
			Image tick = BallPool.getCurrentValue() == 122 ? icons[14] : icons[9];

			int size = screenHeight / 10;

			int x = ( tick.getHeight() >> 1 );
			int y = centerY - ( size >> 1 );
			if ( buyBallMode != -1 )
			{
				int end = tick.getHeight();
				TextPager.pushClip( g, x, y, end, end );
				g.translate( x, y );
				g.drawImage( tick, -getBuyIconFrame() * end, 0, Graphics.TOP | Graphics.LEFT );
				g.translate( -x, -y );
				TextPager.popClip( g );
			}
		}

		if ( confirmed )
			TextPager.drawStringAt( g, "Stepping shot, paused? " + !sound, 0, 0, Graphics.LEFT );
		if ( difficulty != 2 && BallPool.getCurrentType() != 3 )
		{
			if ( difficulty == 1 )
			{
				if ( WCP20083D.shiftSoftKeys )
					cushions[0].paint( g, 20, 0, 0 );
				else
					cushions[0].paint( g, 0, 0, 0 );
				if ( WCP20083D.shiftSoftKeys )
					cushions[1].paint( g, clipRight - 20, 0, Graphics.RIGHT );
				else
					cushions[1].paint( g, clipRight, 0, Graphics.RIGHT );
			}
		}
		else
		{
			if ( WCP20083D.shiftSoftKeys )
				cannon.paint( g, 20, 0, 0 );
			else
				cannon.paint( g, 0, 0, 0 );
			if ( BallPool.getMenuEvent() != null )
			{
				TextPager.drawStringAt( g, "x " + Integer.toString( eatX + 1 ), 0, TextPager.lineHeight, Graphics.LEFT );
			}
			if ( isBuyingBall )
			{
				bonusBall.paint( g, centerX + ( bonusBall.digitCount * DigitDisplay.getDigitWidth() >> 1 ), 0, Graphics.RIGHT );
			}
		}
	}

	private final static void drawEffects( Graphics g )
	{
		CueController.render( g );
	}

	public final void paint( Graphics g )
	{
		TextPager.beginFrame( g, clipRight, screenHeight );
		drawFrame( g );
	}

	private void drawFrame( Graphics g )
	{
		TextPager.beginFrame( g, clipRight, screenHeight );
		try
		{
			if ( menuState == 1 )
			{
				if ( !TaskScheduler.isIdle() )
				{
					if ( !paused )
					{
						drawEffects( g );
						drawScene( g );
					}
					TextPager.flushText( g );
				}
			}
			else
			{
				if ( menuState != 0 )
					return;
				GameScreen2.paint( g );
			}

			drawOverlay( g );
		}
		catch ( Throwable t )
		{

		}

		if ( ( debugFlags & 1 ) != 0 )
			TextPager.drawStringAt( g, "FPS: " + fps, 0, TextPager.lineHeight, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 2 ) != 0 )
			TextPager.drawStringAt( g, "MSPF: " + msPerFrame, 0, TextPager.lineHeight * 2, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 4 ) != 0 )
			TextPager.drawStringAt( g, "nTheta: " + angle, 0, TextPager.lineHeight * 3, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 16 ) != 0 )
			TextPager.drawStringAt( g, "Memory Usage: " + Runtime.getRuntime().totalMemory(), 0, TextPager.lineHeight * 4, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 16 ) != 0 )
			TextPager.drawStringAt( g, "Memory Free: " + Runtime.getRuntime().freeMemory(), 0, TextPager.lineHeight * 6, Graphics.TOP | Graphics.LEFT );
		if ( showMemory )
		{
			long l = Runtime.getRuntime().freeMemory();
			TextPager.drawStringAt( g, ":" + l, 0, screenHeight - TextPager.lineHeight, Graphics.BOTTOM | Graphics.LEFT );
			l = Runtime.getRuntime().totalMemory();
			TextPager.drawStringAt( g, ":" + l, 0, screenHeight - ( TextPager.lineHeight * 2 ), Graphics.BOTTOM | Graphics.LEFT );
		}

	}

	public static final void showStage( int msgId )
	{
		String text = null;
		switch ( msgId )
		{
			case 1:
				text = TextPager.getString( 49 );
				break;

			case 2:
				text = TextPager.getString( 49 );
				break;

			case 3:
				text = TextPager.getString( 49 );
				break;

			case 4:
				text = TextPager.getString( 49 );
				break;

			case 5:
				if ( msgId == 5 && WCP20083D.loggedIn )
					return;
				text = TextPager.getString( 49 );
				break;

			case 7:
				text = TextPager.getString( 49 );
				break;

			case 8:
				text = TextPager.getString( 49 );
				break;

			case 9:
				text = TextPager.getString( 49 );
				break;

			case 10:
				text = TextPager.getString( 49 );
				break;

			default:
				break;
		}

		if ( isPromptShown( 24, -1 ) )
		{
			clearScene();
		}
		showPrompt( text, 24, 0, 60000, true, 32768, BallPool.getCurrentCopy(), false );
		WCP20083D.notifyMessage( msgId );
	}

	private static void showMessage( String msg )
	{
		WCP20083D.netState = 5;
		message = msg;
		showStoredPrompt( 4, -1, -1, true, 0, 32768, BallPool.getCurrent(), false );

		HighScores.clearPendingScore();

		WCP20083D.stopProgress();
	}

	private static void showScore( LevelNode mod )
	{
		String gameMode;
		if ( BallPool.getCurrentType() == 2 )
		{
			gameMode = new StringBuffer().append( "CHALLENGE" ).append( Integer.toString( BallPool.getCurrentValue3() + 1 - 6 ) ).toString();
		}
		else
			gameMode = "SURVIVAL";

		int modeSize = -1, si = -1;
		for ( int i = 0; i < mod.count; i++ )
		{
			if ( gameMode.compareTo( mod.names[i] ) == 0 )
			{
				new StringBuffer().append( "Have found score for this game mode: " ).append( mod.values[i] ).toString();
				modeSize = i;
			}
			if ( mod.names[i].compareTo( "GLOBAL" ) == 0 )
				si = i;
		}

		if ( modeSize == -1 )
		{
			modeSize = 0;
		}

		WCP20083D.netState = 5;

		if ( mod.values[modeSize] >= 0 )
			showPrompt( mod.labels[modeSize], 4, -1, -1, true, 32768, BallPool.getCurrent(), false );
		else
			showPrompt( TextPager.getString( 340 ), 4, -1, -1, true, 32768, BallPool.getCurrent(), false );
		if ( si != -1 && mod.values[si] >= 0 )
			showPrompt( mod.labels[si], 4, -1, -1, true, 32768, BallPool.getCurrent(), false );
		for ( int i = 0; i < mod.count; i++ )
		{
			for ( int j = 0; j < 9; j++ )
			{
				if ( mod.names[i].compareTo( LevelNode.STAGE_NAMES[j] ) == 0 && mod.values[i] >= 0 )
				{
					HighScores.setSlotScore( j, 0, 0 );
				}
			}
		}
		HighScores.clearPendingScore();

		WCP20083D.stopProgress();
	}

	private static void showResume()
	{
		WCP20083D.netState = 6;
		message = TextPager.getString( 340 );
		showPrompt( TextPager.getString( 340 ), 4, -1, -1, true, 32768, BallPool.getCurrent(), false );

		HighScores.setSlotScore( HighScores.getCurrentIndex(), 1, HighScores.getPendingScore() );

		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showAlert( String message, int errorCode )
	{
		if ( message == null )
			message = TextPager.formatString( 328, new int[]
				{
					WCP20083D.messageId
				} );
		if ( errorCode > -40 )
		{
			message = TextPager.formatString( 329, new int[]
				{
					WCP20083D.messageId
				} );
			WCP20083D.netState = 11;
		}
		else
			WCP20083D.netState = 1;
		showPrompt( message, 27, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showWin()
	{
		WCP20083D.netState = 8;
		showPrompt( TextPager.getString( 370 ), 27, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	private static void showHighScores( LevelNode[] mod, int type )
	{
		boolean redraw = false;
		if ( WCP20083D.requestType != 2 && WCP20083D.requestType != 3 )
		{
			WCP20083D.stopProgress();
			WCP20083D.closeRequest();
			for ( int j = 0; j < mod.length; j++ )
			{
				if ( mod[j].name.compareTo( "GLOBAL" ) == 0 )
				{
					if ( mod[j].spawnY >= 0 )
						HighScores.setBestTotal( mod[j].values[mod[j].spawnY] );
				}
				else if ( mod[j].name.compareTo( "SURVIVAL" ) == 0 )
				{
					if ( mod[j].spawnY >= 0 )
						HighScores.setSurvivalBest( mod[j].values[mod[j].spawnY] );
				}
				else if ( mod[j].spawnY >= 0 )
					HighScores.setStageScore( j - 1 + 6, mod[j].values[mod[j].spawnY] );
			}
			WCP20083D.netState = 2;
			SaveStore.saveToRecord();
			clearScene();
			GameScreen2.start( 39, clipRight, screenHeight );
		}
		else
		{
			WCP20083D.netState = 3;
			int best = 0;
			for ( int j = 0; j < mod.length; j++ )
			{
				for ( int i = 0; i < 9; i++ )
				{
					if ( mod[j].name.compareTo( LevelNode.STAGE_NAMES[i] ) == 0 )
					{
						if ( type != 0 )
						{
							if ( mod[j].spawnY != -1 )
								SaveSlotScreen.saveSlots[i].setParent( mod[j] );
						}
						else
						{
							SaveSlotScreen.saveSlots[i] = mod[j];
							if ( SaveSlotScreen.saveSlots[i].count > 0 )
								redraw = true;
							if ( mod[j].spawnY == -1 && mod[j].spawnX > 0 )
								best = 1;
						}
						break;
					}
				}
			}
			if ( best != 0 )
				showStage( 3 );
			else
			{
				WCP20083D.stopProgress();
				clearScene();
				if ( redraw || type != 0 )
				{
					GameScreen2.changeState( 34 );
				}
				else
				{
					WCP20083D.netState = 4;
					showPrompt( TextPager.getString( 372 ), 26, 0, -1, true, -1, null, false );
				}
			}
		}
	}

	public static final void showFailure( int errorCode )
	{
		new StringBuffer().append( "code: " ).append( errorCode ).toString();
		WCP20083D.netState = 4;
		if ( WCP20083D.requestType == 9 )
		{
			WCP20083D.netState = 11;
			HighScores.restored = false;
			showPrompt( TextPager.formatString( 328, new int[]
				{
					WCP20083D.messageId
				} ), 27, 0, -1, true, -1, null, false );
			WCP20083D.messageId = 0;
		}
		else
			showPrompt( TextPager.getString( 369 ), 27, 0, -1, true, -1, null, false );

		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showTimeout()
	{
		WCP20083D.netState = 10;
		showPrompt( TextPager.getString( 338 ), 27, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showStorageError( int errorCode )
	{
		WCP20083D.loggedIn = true;
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
		clearScene();
		if ( errorCode == -40 )
			return;
		WCP20083D.netState = 11;
		showPrompt( TextPager.formatString( 328, new int[]
			{
				WCP20083D.messageId
			} ), 27, 0, -1, true, -1, null, false );
	}

	public final void onItemsChanged( LevelNode[] mod, int type )
	{
		showHighScores( mod, type );
	}

	public final void onStringEvent( int type, int lang, String message )
	{
		showMessage( message );
	}

	public final void onItemEvent( int type, int id, LevelNode mod )
	{
		showScore( mod );
	}

	public final void onKeyEvent( int id )
	{
		showResume();
	}

	public final void onKeyReleased( int errorCode )
	{
		showFailure( errorCode );
	}

	public final void onMessage( String cid )
	{
		WCP20083D.loggedIn = true;
		// long names are cut to ten characters with an ellipsis
		if ( cid.length() > 10 )
		{
			StringBuffer sb;
			( sb = new StringBuffer() ).append( cid );
			sb.insert( 7, "..." );
			sb.setLength( 10 );
			HighScores.lastName = sb.toString();
		}
		else
		{
			HighScores.lastName = cid;
		}

		HighScores.playerName = new String( HighScores.lastName );
		HighScores.restored = true;
		SaveStore.saveToRecord();
		WCP20083D.netState = 2;
		clearScene();
		GameScreen2.start( 39, clipRight, screenHeight );
	}

	public final void onPointerEvent( int errorCode )
	{
		showStorageError( errorCode );
	}

	public final void onTimer( int code )
	{
		WCP20083D.netState = 7;
		int[] fetchCol = new int[1];
		if ( WCP20083D.messageId == 354 )
			fetchCol[0] = SaveSlotScreen.optionIds[SaveSlotScreen.optionIds.length - code];
		else
			fetchCol[0] = SaveSlotScreen.labelIds[SaveSlotScreen.labelIds.length - code];
		showPrompt( TextPager.formatString( 339, fetchCol ), 26, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
		GameScreen2.flags = 16;
	}

	public final void onPause()
	{
		showWin();
	}

	public final void onListUpdate( Vector items )
	{
		WCP20083D.netState = 9;

		StringBuffer sb = new StringBuffer();
		Enumeration enm;
		if ( ( enm = items.elements() ).hasMoreElements() )
		{
			sb.append( ( String ) enm.nextElement() );
			while ( enm.hasMoreElements() )
			{
				sb.append( ", " ).append( ( String ) enm.nextElement() );
			}
		}
		else
		{
			sb.append( "Your buddy list is empty" );
		}

		showPrompt( TextPager.getString( 337 ), 26, 0, -1, true, -1, null, false );

		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public final void onResume()
	{
		showTimeout();
	}

	public final void onPair( String cid, String rname )
	{
		clearScene();
		HighScores.lastName = new String( cid );
		HighScores.playerName = new String( cid );
		HighScores.restored = true;
		SaveStore.saveToRecord();

		WCP20083D.netState = 0;
		int[] fetchCol = new int[1];
		fetchCol[0] = WCP20083D.messageId;
		showPrompt( rname, 26, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public final void onNamedValue( String message, int errorCode )
	{
		showAlert( message, errorCode );
	}

}
