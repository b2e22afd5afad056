/*
 * Draws an integer as a row of digit frames: setImage cuts the strip into ten frames of a tenth of
 * its width each, and draw writes the decimal string one digit at a time through a single
 * AnimateSprite, moving it one digit width to the right each time. The alignment makes the
 * position the left edge, the centre or the right edge of the number. Until setImage is called,
 * nothing is drawn.
 */
package sprite;

import java.awt.Graphics;
import java.awt.Image;

//------------------------------------------------------------------------------
//	class NumberSprite
//	a number drawn from a strip of the ten digits 0..9
//------------------------------------------------------------------------------
public class NumberSprite extends SpriteBase {
	// alignments: where the position lies on the number
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private final boolean m_bShadow;	// the digits get a drop shadow
	private final boolean m_bBlankZero;	// nothing is drawn for 0
	private AnimateSprite m_digits = null;
	private int m_nNumber = 0;
	private int m_nAlignment = LEFT;

	public NumberSprite( boolean bShadow, boolean bBlankZero ){
		m_bShadow = bShadow;
		m_bBlankZero = bBlankZero;
	}

	public void setImage( Image image ){
		m_digits = new AnimateSprite( image, image.getWidth( null ) / 10, 10, null );
		m_digits.setShadowOffset( 2, 2, m_bShadow );
		m_digits.getFancy();
		m_digits.flushImage();
	}

	public void setNumber( int n ){
		m_nNumber = n;
	}

	public void setAlignment( int alignment ){
		m_nAlignment = alignment;
	}

	public void draw( Graphics g ){
		if( !m_bVisible || m_digits == null || ( m_bBlankZero && m_nNumber == 0 ) ) return;
		String s = Integer.toString( m_nNumber );
		int w = m_digits.m_nWidth;
		int x = m_nX;
		// A centred 345 with digits 20 wide at x 100 starts at 100 - 3 * 20 / 2 = 70.
		if( m_nAlignment == CENTER ) x -= s.length() * w / 2;
		else if( m_nAlignment == RIGHT ) x -= s.length() * w;
		for( int i = 0; i < s.length(); i++ ){
			m_digits.setFrame( s.charAt( i ) - '0' );
			m_digits.setPosition( x + i * w, m_nY );
			m_digits.draw( g );
		}
	}
}
