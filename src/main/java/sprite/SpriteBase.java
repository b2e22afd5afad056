package sprite;

import java.awt.Graphics;
import java.awt.Rectangle;

//------------------------------------------------------------------------------
//	class SpriteBase
//	anything that GameCanvas keeps in m_sprites: it is stepped and drawn each frame
//------------------------------------------------------------------------------
public abstract class SpriteBase {
	protected int m_nX = 0;
	protected int m_nY = 0;
	protected int m_nWidth = 0;
	protected int m_nHeight = 0;
	protected boolean m_bVisible = true;

	public void show( boolean bShow ){
		m_bVisible = bShow;
	}

	public boolean visible(){
		return m_bVisible;
	}

	public void setPosition( int x, int y ){
		m_nX = x;
		m_nY = y;
	}

	public int getX(){
		return m_nX;
	}

	public int getY(){
		return m_nY;
	}

	public Rectangle getBounding(){
		return new Rectangle( m_nX, m_nY, m_nWidth, m_nHeight );
	}

	// true when the point lies inside the sprite's bounds, whether it is shown or not
	public boolean hittest( int x, int y ){
		return getBounding().contains( x, y );
	}

	// one frame of animation; nothing moves by default
	public void step(){
	}

	public abstract void draw( Graphics g );
}
