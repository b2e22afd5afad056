// Stand-in for the game portal's player account, which the portal's page handed to the canvas.
// The portal is not part of this project: this keeps the player's total in memory and prints it.
package inknet;

public class User {
	private final String m_strName;
	private long m_nTotal = 0;

	public User( String name ){
		m_strName = name;
	}

	// adds the score of a finished game to the player's total
	public void cashOut( int score ){
		m_nTotal += score;
		System.out.println( "cashOut: " + m_strName + " scored " + score + ", total " + m_nTotal );
	}
}
