package quavebex;

import inknet.User;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

//------------------------------------------------------------------------------
//	class Quavebex
//	the start: a window that hosts the canvas, as the game portal's page did
//------------------------------------------------------------------------------
public class Quavebex extends Frame {
	// the media, in the order setImages takes them, beside the data file
	static final String[] IMAGES = {
		"background.png", "backdrop.png", "message.png", "start.png", "yes.png", "no.png",
		"menu.png", "selector.png", "tiles.png", "digits.png", "overlay.png", "left.png", "right.png" };
	// sound effects 0..8, one silent placeholder for all of them
	static final String[] SOUNDS = {
		"silent.wav", "silent.wav", "silent.wav", "silent.wav", "silent.wav",
		"silent.wav", "silent.wav", "silent.wav", "silent.wav" };

	// makes the canvas with the data file (null for the default) and loads its media
	@SuppressWarnings( "removal" )
	static QuavebexCanvas load( String sFileName, User user ) throws MalformedURLException, InterruptedException {
		// the folder of the data file and media, found from the first image in it
		URL url = new URL( Quavebex.class.getResource( IMAGES[0] ), "." );
		QuavebexCanvas canvas = new QuavebexCanvas();
		canvas.InitCanvas( url, user, sFileName, 0 );
		MediaTracker tracker = new MediaTracker( canvas );
		Image[] images = new Image[IMAGES.length];
		for( int i = 0; i < IMAGES.length; i++ ){
			images[i] = Toolkit.getDefaultToolkit().getImage( new URL( url, IMAGES[i] ) );
			tracker.addImage( images[i], 0 );
		}
		tracker.waitForAll();
		Object[] clips = new Object[SOUNDS.length];
		for( int i = 0; i < SOUNDS.length; i++ )
			clips[i] = Applet.newAudioClip( new URL( url, SOUNDS[i] ) );
		// the background covers the whole canvas
		canvas.setSize( images[0].getWidth( null ), images[0].getHeight( null ) );
		canvas.setImages( images, clips );
		return canvas;
	}

	// the string that the right end-of-game button posts
	public boolean action( Event e, Object arg ){
		System.out.println( "action: " + arg );
		setTitle( String.valueOf( arg ) );
		return true;
	}

	public static void main( String[] args ) throws Exception {
		Quavebex frame = new Quavebex();
		frame.add( load( args.length > 0 ? args[0] : null, new User( "player" ) ) );
		frame.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ){
				System.exit( 0 );
			}
		} );
		frame.setResizable( false );
		frame.pack();
		frame.setVisible( true );
	}
}
