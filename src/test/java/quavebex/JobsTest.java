/*
 * Plays the game through the test base with clicks, pointer moves, key presses and counted frames,
 * then checks the state number, tiles, block sprites, shown numbers, offscreen pixels, sounds and
 * cashed-out scores. Boards are laid out with board, put or patternBoard before the moves, so each
 * run, cascade and level end is set up on purpose. Among the shown-number slots, 5 to 9 hold
 * score, level, tiles cleared, goal and bonus, and slot 10 holds the level-end payout.
 */
package quavebex;

import static org.junit.Assert.*;

import inknet.User;

import java.awt.Event;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sprite.SpriteBase;

// One test a job of JOBS.md, played through the canvas as the start class loads it.
public class JobsTest extends GameTestBase {
	// the board of the data file: cells of 32 from x 24, row 0 from y 400; level 1 uses cols and rows 2..9
	private static final int MENU_X = 500, MENU_Y = 420, YES_X = 106, NO_X = 246, BUTTON_Y = 300;

	private int pixel( int x, int y ) throws Exception {
		return ( (BufferedImage)get( "m_offscreen" ) ).getRGB( x, y ) & 0xffffff;
	}

	private int[][] copyOfTiles() throws Exception {
		int[][] t = new int[12][];
		for( int x = 0; x < 12; x++ ) t[x] = tiles()[x].clone();
		return t;
	}

	// a full board with no run of three: type (x + 2y) mod 7
	private void patternBoard() throws Exception {
		// Cell (4,4) gets (4 + 8) mod 7 = 5 and cell (5,4) gets 13 mod 7 = 6, which is why the
		// swap test expects 6 and 5 afterwards.
		for( int x = 2; x < 10; x++ )
			for( int y = 2; y < 10; y++ )
				put( x, y, ( x + 2 * y ) % 7 );
	}

	// swapping cells (4,2) and (5,2) makes the one run of three, A at (2..4,2)
	private void lastMove() throws Exception {
		board( "AABA" );
		clickCell( 4, 2 );
		clickCell( 5, 2 );
	}

	@Test
	public void startShowsTheWelcomeScreenFromTheDefaultDataFile() throws Exception {
		// With no file name given, the canvas uses quavebex.dat, and loading that file by name
		// must give the same 67 integers.
		assertEquals( "quavebex.dat", get( "m_strDataFile" ) );
		assertEquals( 0, state() );
		frames( 1 );
		assertEquals( "backdrop", 0xd0d0e0, pixel( 60, 300 ) );
		assertEquals( "message frame 2", 0x4060c0, pixel( 100, 180 ) );
		QuavebexCanvas named = Quavebex.load( "quavebex.dat", new User( "named" ) );
		assertArrayEquals( (int[])get( "m_nDataFile" ), (int[])field( named, "m_nDataFile" ) );
		assertEquals( 67, ( (int[])get( "m_nDataFile" ) ).length );
	}

	@Test
	public void aClickOnTheWelcomeScreenStartsLevelOne() throws Exception {
		click( 600, 20 );
		assertEquals( 1, state() );
		int[] count = new int[7];
		// Cells outside columns and rows 2..9 form the empty ring: type -1, drawn visible with
		// frame 9. Inside the ring, each of the seven types must appear at least three times.
		for( int x = 0; x < 12; x++ )
			for( int y = 0; y < 12; y++ )
				if( x >= 2 && x < 10 && y >= 2 && y < 10 )
					count[tiles()[x][y]]++;
				else {
					assertEquals( -1, tiles()[x][y] );
					assertEquals( 9, block( x, y ).getFrame() );
					assertTrue( block( x, y ).visible() );
				}
		for( int n : count ) assertTrue( n >= 3 );
		assertEquals( 0, invoke( "findMatches" ) );
		assertEquals( Arrays.asList( 0, 1, 0, 56, 1000 ), Arrays.asList( shownNumber( 5 ), shownNumber( 6 ),
			shownNumber( 7 ), shownNumber( 8 ), shownNumber( 9 ) ) );
	}

	@Test
	public void selectDeselectReselectAndHarmlessClicks() throws Exception {
		newGame();
		SpriteBase selector = sprite( "selectorSprite" );
		clickCell( 3, 3 );
		assertTrue( selector.visible() );
		assertEquals( block( 3, 3 ).getX() - 2, selector.getX() );
		List<Integer> blink = new ArrayList<Integer>();
		for( int i = 0; i < 6; i++ ){
			frames( 1 );
			blink.add( sprite( "selectorSprite" ).getFrame() );
		}
		assertTrue( blink.containsAll( Arrays.asList( 0, 1, 2, 3, 4, 5 ) ) );
		// A second click on the selected cell deselects it; the next two clicks select (3,3) again
		// and then move the selection to (6,6), which is not adjacent to it.
		clickCell( 3, 3 );
		assertFalse( selector.visible() );
		clickCell( 3, 3 );
		clickCell( 6, 6 );
		assertEquals( block( 6, 6 ).getY() - 2, selector.getY() );
		assertEquals( 6, get( "selectedCol" ) );
		// an empty cell of the ring and a blank cell: sound 1 and nothing else
		tiles()[4][4] = 9;
		int[][] before = copyOfTiles();
		sounds.clear();
		clickCell( 0, 0 );
		clickCell( 4, 4 );
		assertEquals( Arrays.asList( 1, 1 ), sounds );
		assertEquals( 1, state() );
		assertEquals( 6, get( "selectedCol" ) );
		assertTrue( selector.visible() );
		assertArrayEquals( before, tiles() );
	}

	@Test
	public void aSwapThatMakesARunClearsItAndTheFallCascades() throws Exception {
		newGame();
		// Row 2 reads A A B A with B B above it in columns 3 and 4, and column 9 holds C, C, D, C
		// going up. The swap makes A A A; once that clears, the two Bs come down beside the
		// swapped B and form the second run.
		board( ".......C", ".......D", ".BB....C", "AABA...C" );
		clickCell( 4, 2 );
		clickCell( 5, 2 );
		assertEquals( 2, state() );
		assertEquals( 24 + 5 * 32, block( 4, 2 ).getX() );	// slides from the other cell
		assertEquals( 24 + 4 * 32, block( 4, 2 ).getDestinationX() );
		framesUntil( 1 );
		assertEquals( 45, shownNumber( 5 ) );		// 3*(10+5)*1; the cascade adds none
		assertEquals( 6, shownNumber( 7 ) );
		for( int x = 2; x < 6; x++ ) assertEquals( -1, tiles()[x][2] );
		assertEquals( -1, tiles()[3][3] );
		assertEquals( 2, tiles()[9][5] );
		assertTrue( sounds.indexOf( 4 ) < sounds.indexOf( 5 ) );
		assertTrue( sounds.contains( 3 ) );
	}

	@Test
	public void aSwapWithoutARunStaysSwappedAndSelected() throws Exception {
		newGame();
		patternBoard();
		clickCell( 4, 4 );
		clickCell( 5, 4 );
		framesUntil( 1 );
		assertEquals( 6, tiles()[4][4] );
		assertEquals( 5, tiles()[5][4] );
		assertEquals( 5, get( "selectedCol" ) );
		assertTrue( sprite( "selectorSprite" ).visible() );
		assertEquals( block( 5, 4 ).getX() - 2, sprite( "selectorSprite" ).getX() );
		assertEquals( 0, shownNumber( 5 ) );
	}

	@Test
	public void theBonusFallsOnlyWhilePlaying() throws Exception {
		newGame();
		// Ten frames take the bonus from 1000 to 999; set to 1, it reaches 0 within twenty frames
		// and stays there.
		frames( 10 );
		assertEquals( 999, shownNumber( 9 ) );
		set( "bonusPoints", 1 );
		frames( 20 );
		assertEquals( 0, get( "bonusPoints" ) );
		set( "bonusPoints", 500 );
		click( MENU_X, MENU_Y );
		frames( 30 );
		assertEquals( 500, get( "bonusPoints" ) );
	}

	@Test
	public void aLevelWithTheGoalClearedPaysTheBonusAndStartsTheNext() throws Exception {
		newGame();
		set( "clearedCount", 55 );
		lastMove();
		framesUntil( 4 );
		assertEquals( 1, sprite( "messageSprite" ).getFrame() );
		// 1000 bonus + 2 tiles over the goal * level 1 * 1000
		assertEquals( 45 + 3000, shownNumber( 5 ) );
		assertTrue( slot( 10 ).visible() );
		assertEquals( 3000, shownNumber( 10 ) );
		frames( 150 );
		assertEquals( 431 + 4 * 32, block( 5, 2 ).getDestinationY() );	// slides out
		assertTrue( sounds.containsAll( Arrays.asList( 7, 2 ) ) );
		framesUntil( 1 );
		// Level 2 widens the active area to ten columns, with a goal of 90 and a bonus of 2000.
		assertEquals( 10, get( "colCount" ) );
		assertEquals( Arrays.asList( 2, 0, 90, 2000 ), Arrays.asList( shownNumber( 6 ), shownNumber( 7 ),
			shownNumber( 8 ), shownNumber( 9 ) ) );
		assertFalse( slot( 10 ).visible() );
		assertFalse( sprite( "messageSprite" ).visible() );
	}

	@Test
	public void gameOverCashesOutOnceThenShowsTheButtons() throws Exception {
		newGame();
		lastMove();
		// Here clearedCount stays below the goal, so the same last move leads to state 5 instead
		// of 4.
		framesUntil( 5 );
		assertEquals( 0, sprite( "messageSprite" ).getFrame() );
		assertTrue( sounds.contains( 6 ) );
		// The state is still 5 after 99 more frames and becomes 8 on the next, with the score of
		// 45 cashed out just once.
		frames( 99 );
		assertEquals( 5, state() );
		frames( 1 );
		assertEquals( 8, state() );
		assertEquals( Arrays.asList( 45 ), cashed );
		assertTrue( slot( 12 ).visible() );
		assertTrue( slot( 13 ).hittest( 116, 350 ) && slot( 14 ).hittest( 308, 350 ) );
	}

	@Test
	public void theEndOfGameButtonsLightUpPostTheStringAndGoBack() throws Exception {
		final List<Object> posted = new ArrayList<Object>();
		// The canvas is added to a panel whose action method records each argument the game posts
		// upward.
		Panel page = new Panel() {
			public boolean action( Event e, Object arg ){
				posted.add( arg );
				return true;
			}
		};
		page.add( c );
		newGame();
		lastMove();
		framesUntil( 8 );
		move( 116, 350 );
		assertEquals( 1, ( (sprite.AnimateSprite)slot( 13 ) ).getFrame() );
		assertEquals( 0, ( (sprite.AnimateSprite)slot( 14 ) ).getFrame() );
		move( 308, 350 );
		assertEquals( 0, ( (sprite.AnimateSprite)slot( 13 ) ).getFrame() );
		assertEquals( 1, ( (sprite.AnimateSprite)slot( 14 ) ).getFrame() );
		// The right button only posts its string. The left one returns to the welcome screen with
		// message frame 2, and the buttons are hidden and no longer hit.
		click( 308, 350 );
		assertEquals( Arrays.asList( "show the high scores" ), posted );
		click( 116, 350 );
		assertEquals( 0, state() );
		assertEquals( 2, sprite( "messageSprite" ).getFrame() );
		assertTrue( sprite( "messageSprite" ).visible() );
		assertFalse( slot( 12 ).visible() );
		assertFalse( slot( 13 ).hittest( 116, 350 ) );
	}

	@Test
	public void theQuitMenuAsksThenGoesBackOrStartsAgain() throws Exception {
		newGame();
		move( MENU_X, MENU_Y );
		assertTrue( sprite( "menuButton" ).visible() );
		click( MENU_X, MENU_Y );
		assertEquals( 6, state() );
		assertEquals( 4, sprite( "messageSprite" ).getFrame() );
		assertFalse( sprite( "menuButton" ).visible() );
		int[][] before = copyOfTiles();
		click( NO_X, BUTTON_Y );
		assertEquals( 1, state() );
		assertFalse( sprite( "messageSprite" ).visible() );
		assertArrayEquals( before, tiles() );
		set( "score", 500 );
		set( "level", 2 );
		// A restart through Yes replaces a score of 500 and level 2 with 0 and level 1.
		click( MENU_X, MENU_Y );
		click( YES_X, BUTTON_Y );
		assertEquals( 1, state() );
		assertEquals( 0, shownNumber( 5 ) );
		assertEquals( 1, shownNumber( 6 ) );
	}

	@Test
	public void eachHighlightShowsOnlyUnderThePointerAndInItsState() throws Exception {
		SpriteBase start = sprite( "startButton" ), menu = sprite( "menuButton" ),
			yes = sprite( "yesButton" ), no = sprite( "noButton" );
		// Each highlight is a separate sprite, shown only while the pointer is over its button in
		// that button's state: start on the welcome screen, menu while playing, yes and no in the
		// quit question.
		move( 200, 300 );
		assertTrue( start.visible() );
		move( 10, 10 );
		assertFalse( start.visible() );
		move( MENU_X, MENU_Y );
		assertFalse( menu.visible() );
		newGame();
		move( 200, 300 );
		move( YES_X, BUTTON_Y );
		assertFalse( start.visible() || yes.visible() );
		move( MENU_X, MENU_Y );
		assertTrue( menu.visible() );
		click( MENU_X, MENU_Y );
		move( YES_X, BUTTON_Y );
		assertTrue( yes.visible() );
		move( NO_X, BUTTON_Y );
		assertFalse( yes.visible() );
		assertTrue( no.visible() );
		move( 200, 300 );
		assertFalse( start.visible() || yes.visible() || no.visible() || menu.visible() );
	}

	@Test
	public void pauseHidesTheTilesAndAnyKeyShowsTheSameCells() throws Exception {
		newGame();
		put( 5, 9, -1 );
		int bonus = (Integer)get( "bonusPoints" );
		key( 'p' );
		assertEquals( 7, state() );
		assertTrue( slot( 12 ).visible() );
		for( int x = 2; x < 10; x++ )
			for( int y = 2; y < 10; y++ )
				assertFalse( block( x, y ).visible() );
		frames( 30 );
		assertEquals( "the overlay covers the board", 0x101828, pixel( 200, 200 ) );
		assertEquals( bonus, get( "bonusPoints" ) );
		key( 'x' );
		assertEquals( 1, state() );
		assertFalse( slot( 12 ).visible() );
		for( int x = 2; x < 10; x++ )
			for( int y = 2; y < 10; y++ )
				assertEquals( tiles()[x][y] != -1, block( x, y ).visible() );
	}

	@Test
	public void sTurnsTheSoundOffAndOnInEveryState() throws Exception {
		// Sound turned off before the game starts stays off through the new game, S turns it back
		// on, and s still works while paused.
		key( 's' );
		newGame();
		clickCell( 3, 3 );
		assertTrue( sounds.isEmpty() );
		key( 'S' );
		clickCell( 3, 3 );
		assertEquals( Arrays.asList( 0 ), sounds );
		key( 'p' );
		key( 's' );
		assertEquals( 7, state() );
		assertFalse( (Boolean)get( "m_bSoundEnabled" ) );
	}

	@Test
	public void aColumnCanNotBeEnteredFromTheLeftWhenNoRowHasTilesInBoth() throws Exception {
		newGame();
		// In the bottom row, A B C fills columns 2 to 4, so columns 3 and 4 each share a row of
		// tiles with their left neighbour. Column 5 is empty and cannot be entered.
		board( "A#..", "ABC." );
		assertFalse( c.ColCanNotBeEnteredFromLeft( 3 ) );
		assertFalse( c.ColCanNotBeEnteredFromLeft( 4 ) );
		assertTrue( c.ColCanNotBeEnteredFromLeft( 5 ) );
		board( "A#..", "A..." );
		assertTrue( "blank and empty cells are no tiles", c.ColCanNotBeEnteredFromLeft( 3 ) );
	}
}
