/*
 * Before each test, builds a fresh canvas through Quavebex.load with a user that records each
 * cashOut score. It then feeds AWT events and frames to the canvas directly, with no window and no
 * frame thread. Reflection reads and writes the canvas's private fields, searching up the class
 * chain, and the board helpers keep the tiles array and the block sprites in step.
 */
package quavebex;

import inknet.User;

import java.applet.AudioClip;
import java.awt.Event;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import sprite.AnimateSprite;
import sprite.SpriteBase;

// Starts the canvas headless through the start class's loading, and drives it as GameCanvas does.
@SuppressWarnings( "removal" )
public abstract class GameTestBase {
	protected QuavebexCanvas c;
	protected final List<Integer> sounds = new ArrayList<Integer>();
	protected final List<Integer> cashed = new ArrayList<Integer>();

	@Before
	public void start() throws Exception {
		c = Quavebex.load( null, new User( "test" ) {
			public void cashOut( int score ){
				cashed.add( score );
			}
		} );
		// Replacing m_clips after loading swaps in nine recorders, so sounds lists each effect
		// number in the order the game plays it.
		Object[] clips = new Object[9];
		for( int i = 0; i < clips.length; i++ ){
			final int n = i;
			clips[i] = new AudioClip() {
				public void play(){ sounds.add( n ); }
				public void loop(){}
				public void stop(){}
			};
		}
		set( "m_clips", clips );
	}

	protected void send( int id, int x, int y, int key ){
		// Going through handleEvent means mouse events are acted on only once setup is done, and
		// key presses take the canvas's normal route.
		c.handleEvent( new Event( c, 0, id, x, y, key, 0 ) );
	}

	protected void click( int x, int y ){ send( Event.MOUSE_DOWN, x, y, 0 ); }
	protected void move( int x, int y ){ send( Event.MOUSE_MOVE, x, y, 0 ); }
	protected void key( char k ){ send( Event.KEY_PRESS, 0, 0, k ); }
	// the centre of a cell on the data file's board: x 24, y 400, cells of 32
	protected void clickCell( int col, int row ){ click( 24 + col * 32 + 16, 400 - row * 32 + 16 ); }

	protected void frames( int n ){
		for( int i = 0; i < n; i++ ) c.nextFrame();
	}

	// steps frames until the game is in the state, at most 500
	protected void framesUntil( int state ) throws Exception {
		// Returns early when the state matches; after 500 frames it gives up quietly and leaves
		// the caller's assertion to catch a state that was never reached.
		for( int i = 0; i < 500 && state() != state; i++ ) c.nextFrame();
	}

	protected void newGame() throws Exception {
		// Any click on the welcome screen starts level one; the sounds of that start are cleared
		// so each test counts only its own.
		click( 5, 5 );
		sounds.clear();
	}

	protected int state() throws Exception { return (Integer)get( "gameState" ); }
	protected int[][] tiles() throws Exception { return (int[][])get( "tiles" ); }
	protected AnimateSprite block( int col, int row ) throws Exception {
		// blockSprites holds twelve cells to a row, so cell (3, 2) is index 2 * 12 + 3 = 27.
		return ( (AnimateSprite[])get( "blockSprites" ) )[row * 12 + col];
	}
	protected AnimateSprite sprite( String name ) throws Exception { return (AnimateSprite)get( name ); }
	protected SpriteBase slot( int n ) throws Exception { return ( (SpriteBase[])get( "m_sprites" ) )[n]; }
	protected int shownNumber( int n ) throws Exception { return (Integer)field( slot( n ), "m_nNumber" ); }

	// lays out the board from the top row down to the bottom row of the active area, tiles as
	// letters A..G (types 0..6), '#' blank, '.' empty; cells not given are empty
	protected void board( String... rows ) throws Exception {
		// Every cell of the active area is emptied first, so fewer or shorter rows leave the
		// remaining cells empty.
		int colStart = (Integer)get( "colStart" ), rowStart = (Integer)get( "rowStart" );
		for( int x = colStart; x < colStart + (Integer)get( "colCount" ); x++ )
			for( int y = rowStart; y < rowStart + (Integer)get( "rowCount" ); y++ )
				put( x, y, -1 );
		for( int r = 0; r < rows.length; r++ )
			for( int i = 0; i < rows[r].length(); i++ ){
				char ch = rows[r].charAt( i );
				// The last string lands on rowStart, so with four strings string 0 lands on
				// rowStart + 3.
				put( colStart + i, rowStart + rows.length - 1 - r, ch == '.' ? -1 : ch == '#' ? 9 : ch - 'A' );
			}
	}

	protected void put( int x, int y, int type ) throws Exception {
		tiles()[x][y] = type;
		block( x, y ).setFrame( Math.max( type, 0 ) );
		block( x, y ).show( type >= 0 );
	}

	protected Object invoke( String name ) throws Exception {
		Method m = QuavebexCanvas.class.getDeclaredMethod( name );
		m.setAccessible( true );
		return m.invoke( c );
	}

	protected Object get( String name ) throws Exception { return field( c, name ); }

	protected void set( String name, Object value ) throws Exception { find( c.getClass(), name ).set( c, value ); }

	protected static Object field( Object o, String name ) throws Exception { return find( o.getClass(), name ).get( o ); }

	private static Field find( Class<?> k, String name ) throws Exception {
		for( ; k != null; k = k.getSuperclass() )
			try {
				Field f = k.getDeclaredField( name );
				f.setAccessible( true );
				return f;
			} catch( NoSuchFieldException e ){
				// look in the superclass
			}
		throw new NoSuchFieldException( name );
	}
}
