package sprite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
//	class FancyContainer
//	a background colour with sprites drawn over it in the order they were added
//------------------------------------------------------------------------------
public class FancyContainer extends SpriteBase {
	private final List<Sprite> m_list = new ArrayList<Sprite>();
	private Color m_bgColor = Color.white;

	// the component is the canvas it is drawn for; GameCanvas draws it into its own image
	public FancyContainer( int width, int height, Component component ){
		m_nWidth = width;
		m_nHeight = height;
	}

	public void add( Sprite s ){
		m_list.add( s );
	}

	public void setBGColor( Color c ){
		m_bgColor = c;
	}

	public void step(){
		for( Sprite s : m_list )
			s.step();
	}

	public void draw( Graphics g ){
		if( !m_bVisible ) return;
		g.setColor( m_bgColor );
		g.fillRect( m_nX, m_nY, m_nWidth, m_nHeight );
		Graphics g2 = g.create();
		g2.translate( m_nX, m_nY );
		for( Sprite s : m_list )
			s.draw( g2 );
		g2.dispose();
	}
}
