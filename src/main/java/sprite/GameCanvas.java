package sprite;

import inknet.User;

import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
//	class GameCanvas
//	the engine's canvas: reads the data file, runs the frames, draws the
//	sprites in m_sprites in slot order, hands on events and plays sounds
//------------------------------------------------------------------------------
public class GameCanvas extends Canvas {
	private static final long FRAME_MILLIS = 33;	// about 30 frames a second

	protected volatile boolean m_bInitDone = false;	// setImages has finished the setup
	protected boolean m_bSoundEnabled = true;
	protected SpriteBase[] m_sprites = new SpriteBase[0];
	protected User m_user = null;
	protected Event m_saveEvent = null;		// the mouse event being processed
	protected String m_strDataFile = null;
	protected int[] m_nDataFile = null;		// the data file's integers, in order
	protected String[] m_strStrings = new String[0];	// the data file's strings, in order
	protected int m_nTempSprite = 0;		// first slot of m_sprites belonging to the game
	protected Object[] m_clips = null;		// sound effects, AudioClips
	private BufferedImage m_offscreen = null;
	private volatile Thread m_frameThread = null;

//------------------------------------------------------------------------------
	public void InitCanvas( URL url, User user, String sFileName, int nAppID ){
		m_user = user;
		m_strDataFile = sFileName;
	}

//------------------------------------------------------------------------------
//	loadDataFile
//	one value a line: an integer and a note after it, or a string in double
//	quotes; blank lines and lines starting with # are skipped
//------------------------------------------------------------------------------
	public void loadDataFile( URL url ){
		List<Integer> numbers = new ArrayList<Integer>();
		List<String> strings = new ArrayList<String>();
		try( BufferedReader in = new BufferedReader( new InputStreamReader(
				new URL( url, m_strDataFile ).openStream(), StandardCharsets.UTF_8 ) ) ){
			String line;
			while( ( line = in.readLine() ) != null ){
				line = line.trim();
				if( line.isEmpty() || line.startsWith( "#" ) ) continue;
				if( line.startsWith( "\"" ) )
					strings.add( line.substring( 1, Math.max( 1, line.indexOf( '"', 1 ) ) ) );
				else
					numbers.add( Integer.valueOf( line.split( "\\s+" )[0] ) );
			}
		} catch( IOException | NumberFormatException e ){
			System.out.println( "cannot read the data file " + m_strDataFile + ": " + e );
			return;
		}
		m_nDataFile = numbers.stream().mapToInt( Integer::intValue ).toArray();
		m_strStrings = strings.toArray( new String[0] );
	}

//------------------------------------------------------------------------------
	public void setImageSize( int w, int h ){
		m_offscreen = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
	}

	// called last by the game: the setup is done
	public void setImages( Image[] images, Object[] aSoundClips ){
		m_bInitDone = true;
		initGame();
	}

	public boolean initGame(){
		return true;
	}

//------------------------------------------------------------------------------
//	frames
//------------------------------------------------------------------------------
	public void addNotify(){
		super.addNotify();
		m_frameThread = new Thread( this::runFrames, "frames" );
		m_frameThread.setDaemon( true );
		m_frameThread.start();
	}

	public void removeNotify(){
		m_frameThread = null;
		super.removeNotify();
	}

	private void runFrames(){
		while( m_frameThread == Thread.currentThread() ){
			if( m_bInitDone ) nextFrame();
			try {
				Thread.sleep( FRAME_MILLIS );
			} catch( InterruptedException e ){
				return;
			}
		}
	}

	// every sprite takes a step, then all are drawn in slot order
	public synchronized void nextFrame(){
		for( SpriteBase s : m_sprites )
			if( s != null ) s.step();
		if( m_offscreen == null ) return;
		Graphics g = m_offscreen.getGraphics();
		for( SpriteBase s : m_sprites )
			if( s != null ) s.draw( g );
		g.dispose();
		repaint();
	}

	public void update( Graphics g ){
		paint( g );
	}

	public void paint( Graphics g ){
		if( m_offscreen != null ) g.drawImage( m_offscreen, 0, 0, this );
	}

//------------------------------------------------------------------------------
//	events
//------------------------------------------------------------------------------
	public synchronized boolean handleEvent( Event e ){
		if( e.id == Event.MOUSE_DOWN || e.id == Event.MOUSE_MOVE ){
			if( m_bInitDone ){
				setEvent( e );
				processEvent();
			}
			return true;
		}
		// keys go to keyDown; the action events the game posts go on to the parent window
		return super.handleEvent( e );
	}

	protected void setEvent( Event e ){
		m_saveEvent = e;
	}

	// the game acts on m_saveEvent here
	public boolean processEvent(){
		setEvent( null );
		return true;
	}

	public void waitCursor(){
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
	}

	public void normalCursor(){
		setCursor( Cursor.getDefaultCursor() );
	}

//------------------------------------------------------------------------------
//	sound
//------------------------------------------------------------------------------
	public void enableSound( boolean bEnable ){
		m_bSoundEnabled = bEnable;
	}

	@SuppressWarnings( "removal" )
	public void playSound( int n ){
		if( !m_bSoundEnabled || m_clips == null || n < 0 || n >= m_clips.length || m_clips[n] == null )
			return;
		try {
			( (AudioClip)m_clips[n] ).play();
		} catch( RuntimeException e ){
			// no sound device: the game goes on without sound
		}
	}
}
