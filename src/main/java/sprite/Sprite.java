package sprite;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.PixelGrabber;
import java.awt.image.RescaleOp;

//------------------------------------------------------------------------------
//	class Sprite
//	an image drawn from its own pixels, with an optional drop shadow and clip
//------------------------------------------------------------------------------
public class Sprite extends SpriteBase implements Cloneable {
	// the shadow is the image's shape in black at half its opacity
	private static final RescaleOp SHADOW = new RescaleOp( new float[]{ 0, 0, 0, 0.5f }, new float[4], null );

	protected Image m_image = null;			// source image, until flushImage
	protected BufferedImage m_fancy = null;	// the pixels taken by getFancy, shared by copies
	private Rectangle m_clip = null;
	private int m_nShadowX = 0;
	private int m_nShadowY = 0;
	private boolean m_bShadow = false;

	public Sprite(){
	}

	public void setImage( Image image ){
		m_image = image;
	}

	// takes the image's pixels (waiting for the image if need be) into an ARGB image
	public void getFancy(){
		PixelGrabber pg = new PixelGrabber( m_image, 0, 0, -1, -1, true );
		try {
			pg.grabPixels();
		} catch( InterruptedException e ){
			Thread.currentThread().interrupt();
			return;
		}
		int w = pg.getWidth();
		int h = pg.getHeight();
		if( w <= 0 || h <= 0 ) return;	// the image could not be read
		m_fancy = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
		m_fancy.setRGB( 0, 0, w, h, (int[])pg.getPixels(), 0, w );
		if( m_nWidth == 0 ) m_nWidth = w;
		if( m_nHeight == 0 ) m_nHeight = h;
	}

	public void flushImage(){
		if( m_image != null ) m_image.flush();
		m_image = null;
	}

	public void setShadowOffset( int dx, int dy, boolean bShadow ){
		m_nShadowX = dx;
		m_nShadowY = dy;
		m_bShadow = bShadow;
	}

	// a separate sprite that shares the pixels
	public Sprite copy(){
		try {
			return (Sprite)clone();
		} catch( CloneNotSupportedException e ){
			throw new AssertionError( e );
		}
	}

	public void setClip( Rectangle r ){
		m_clip = r;
	}

	// left edge of the part of the pixels that is drawn
	protected int frameX(){
		return 0;
	}

	// tint and opacity applied when drawing; null draws the pixels as they are
	protected BufferedImageOp tint(){
		return null;
	}

	public void draw( Graphics g ){
		if( !m_bVisible ) return;
		if( m_fancy == null ){
			// the image as it is, until getFancy takes its pixels
			if( m_image != null ) g.drawImage( m_image, m_nX, m_nY, null );
			return;
		}
		Graphics2D g2 = (Graphics2D)g.create();
		if( m_clip != null ) g2.clipRect( m_clip.x, m_clip.y, m_clip.width, m_clip.height );
		BufferedImage frame = m_fancy.getSubimage( frameX(), 0, m_nWidth, m_nHeight );
		if( m_bShadow ) g2.drawImage( frame, SHADOW, m_nX + m_nShadowX, m_nY + m_nShadowY );
		g2.drawImage( frame, tint(), m_nX, m_nY );
		g2.dispose();
	}
}
