package sprite;

import java.awt.Graphics;
import java.awt.Image;

//------------------------------------------------------------------------------
//	class ButtonSprite
//	a button cut from a strip of frames, which lights up under the pointer;
//	a disabled button is neither drawn nor hit
//------------------------------------------------------------------------------
public class ButtonSprite extends AnimateSprite {
	private final int m_nNormalFrame;
	private final int m_nHighlightFrame;
	private boolean m_bEnabled = true;

	public ButtonSprite( Image image, int frameWidth, int frameHeight, int frameCount,
		int normalFrame, int highlightFrame ){
		super( image, frameWidth, frameCount, null );
		m_nHeight = frameHeight;
		m_nNormalFrame = normalFrame;
		m_nHighlightFrame = highlightFrame;
		setFrame( normalFrame );
		getFancy();
		flushImage();
	}

	public void enable( boolean bEnable ){
		m_bEnabled = bEnable;
		setFrame( m_nNormalFrame );
	}

	public void onMouseMove( int x, int y ){
		setFrame( hittest( x, y ) ? m_nHighlightFrame : m_nNormalFrame );
	}

	public boolean hittest( int x, int y ){
		return m_bEnabled && super.hittest( x, y );
	}

	public void draw( Graphics g ){
		if( m_bEnabled ) super.draw( g );
	}
}
