/*
 * Draws one line of text in a given font and colour, with an optional copy in the shadow colour
 * two pixels right and down, painted underneath it.
 */
package sprite;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

//------------------------------------------------------------------------------
//	class TextSprite
//	a line of text, its top left at the position, with an optional drop shadow
//------------------------------------------------------------------------------
public class TextSprite extends SpriteBase {
	private final Font m_font;
	private final Color m_color;
	private final Color m_shadowColor;
	private final boolean m_bShadow;
	private String m_strText = "";

	public TextSprite( Font font, Color color, Color shadowColor, boolean bShadow ){
		m_font = font;
		m_color = color;
		m_shadowColor = shadowColor;
		m_bShadow = bShadow;
	}

	public void setText( String text ){
		m_strText = ( text == null ) ? "" : text;
	}

	public void draw( Graphics g ){
		if( !m_bVisible ) return;
		g.setFont( m_font );
		// drawString places text by its baseline, so adding the ascent puts the top of the text at
		// the position.
		int y = m_nY + g.getFontMetrics().getAscent();
		if( m_bShadow ){
			g.setColor( m_shadowColor );
			g.drawString( m_strText, m_nX + 2, y + 2 );
		}
		g.setColor( m_color );
		g.drawString( m_strText, m_nX, y );
	}
}
