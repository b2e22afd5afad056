package sprite;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImageOp;
import java.awt.image.RescaleOp;

//------------------------------------------------------------------------------
//	class AnimateSprite
//	a strip of frames side by side, which glides to a destination and fades
//------------------------------------------------------------------------------
public class AnimateSprite extends Sprite {
	// colour balance: 128 draws a channel as it is, 0 takes it out; alpha 0 is invisible
	private static final float NEUTRAL = 128f;

	private int m_nFrame = 0;
	private int m_nDestX = 0;
	private int m_nDestY = 0;
	private int m_nMoveFrames = 0;		// frames left to reach the destination
	private int m_nRed = 128;
	private int m_nGreen = 128;
	private int m_nBlue = 128;
	private float m_fAlpha = NEUTRAL;
	private float m_fAlphaDest = NEUTRAL;
	private int m_nFadeFrames = 0;		// frames left to reach the alpha destination

	// frameCount is the number of frames in the strip; the frames are frameWidth apart
	public AnimateSprite( Image image, int frameWidth, int frameCount, MediaTracker tracker ){
		setImage( image );
		m_nWidth = frameWidth;
		if( tracker != null ){
			tracker.addImage( image, 0 );
			try {
				tracker.waitForID( 0 );
			} catch( InterruptedException e ){
				Thread.currentThread().interrupt();
			}
		}
	}

	public void setFrame( int frame ){
		m_nFrame = frame;
	}

	public int getFrame(){
		return m_nFrame;
	}

	protected int frameX(){
		return m_nFrame * m_nWidth;
	}

	// jumps there, and the destination with it
	public void setPosition( int x, int y ){
		super.setPosition( x, y );
		m_nDestX = x;
		m_nDestY = y;
		m_nMoveFrames = 0;
	}

	// glides to (x, y) in d frames
	public void setDestination( int x, int y, int d ){
		if( d <= 0 ){
			setPosition( x, y );
			return;
		}
		m_nDestX = x;
		m_nDestY = y;
		m_nMoveFrames = d;
	}

	public int getDestinationX(){
		return m_nDestX;
	}

	public int getDestinationY(){
		return m_nDestY;
	}

	public void setColorBalance( int r, int g, int b, int a ){
		m_nRed = r;
		m_nGreen = g;
		m_nBlue = b;
		m_fAlpha = m_fAlphaDest = a;
		m_nFadeFrames = 0;
	}

	// fades to alpha a in d frames
	public void setAlphaDestination( int a, int d ){
		m_fAlphaDest = a;
		m_nFadeFrames = d;
		if( d <= 0 ) m_fAlpha = a;
	}

	public void step(){
		if( m_nMoveFrames > 0 ){
			// the last step lands exactly on the destination
			m_nX += ( m_nDestX - m_nX ) / m_nMoveFrames;
			m_nY += ( m_nDestY - m_nY ) / m_nMoveFrames;
			m_nMoveFrames--;
		}
		if( m_nFadeFrames > 0 ){
			m_fAlpha += ( m_fAlphaDest - m_fAlpha ) / m_nFadeFrames;
			m_nFadeFrames--;
		}
	}

	protected BufferedImageOp tint(){
		if( m_nRed == NEUTRAL && m_nGreen == NEUTRAL && m_nBlue == NEUTRAL && m_fAlpha == NEUTRAL )
			return null;
		float[] scales = { m_nRed / NEUTRAL, m_nGreen / NEUTRAL, m_nBlue / NEUTRAL, m_fAlpha / NEUTRAL };
		return new RescaleOp( scales, new float[4], null );
	}

	public void draw( Graphics g ){
		if( m_fAlpha > 0 ) super.draw( g );
	}
}
