/*
 * Checks the game's rules by setting fields and calling steps by name, then reading back the tile
 * grid, fields, sprites, played sounds and cashed scores. Most tests start from newGame or a level
 * set with the helper below; one instead loads a missing data file.
 */
package quavebex;

import static org.junit.Assert.*;

import inknet.User;

import java.util.Arrays;

import org.junit.Test;

// The rules the jobs rest on: matching, falling, the board fill, the levels, the move search.
public class RulesTest extends GameTestBase {
	/**
	 * Sets the level one below n and runs advanceLevel, so the fields checked afterwards are the
	 * ones advanceLevel derives for level n.
	 */
	private void level( int n ) throws Exception {
		set( "level", n - 1 );
		invoke( "advanceLevel" );
	}

	@Test
	public void aRunOfFiveAndAnLOfTwoRunsOfThreeEachCountFive() throws Exception {
		newGame();
		board( "AAAAAB" );
		// A straight run of five counts as five cells, not as overlapping runs of three.
		assertEquals( 5, invoke( "findMatches" ) );
		invoke( "clearMatched" );
		// The vertical and horizontal runs of three share the corner cell, so the count is 3 + 3 -
		// 1 = 5.
		board( "A", "A", "AAAB" );
		assertEquals( 5, invoke( "findMatches" ) );
	}

	@Test
	public void tilesFallOneRowAStepAndRestOnBlanks() throws Exception {
		newGame();
		board( "B.A", "A..", "..B", "..#" );
		invoke( "dropBlocks" );
		assertArrayEquals( new int[]{ -1, 0, 1, -1 }, Arrays.copyOfRange( tiles()[2], 2, 6 ) );
		set( "blockMoved", false );
		invoke( "dropBlocks" );
		assertArrayEquals( new int[]{ 0, 1, -1, -1 }, Arrays.copyOfRange( tiles()[2], 2, 6 ) );
		// The tile above the blank stops on it instead of passing through.
		assertArrayEquals( "rests on the blank", new int[]{ 9, 1, 0, -1 }, Arrays.copyOfRange( tiles()[4], 2, 6 ) );
		set( "blockMoved", false );
		assertEquals( false, invoke( "dropBlocks" ) );
	}

	@Test
	public void fromLevelTenTheBoardHasBlanksAndTheGoalFallsByThem() throws Exception {
		// 4 blanks near the corners, + 4 in the centre from 10 rows, + the 4 corners on 12
		int[] blanks = { 4, 8, 12 }, goals = { 52, 82, 120 };
		for( int n = 10; n <= 12; n++ ){
			level( n );
			invoke( "resetBoard" );
			int[] count = new int[10];
			for( int x = 0; x < 12; x++ )
				for( int y = 0; y < 12; y++ )
					if( tiles()[x][y] >= 0 ) count[tiles()[x][y]]++;
			assertEquals( blanks[n - 10], count[9] );
			// The goal is the level table's goal less one per blank: for level 10 that is 56 - 4 =
			// 52, and for level 12 it is 132 - 12 = 120.
			assertEquals( goals[n - 10], get( "targetCount" ) );
			// Each of the seven tile types appears at least three times, yet the fill leaves no
			// ready match.
			for( int t = 0; t < 7; t++ ) assertTrue( count[t] >= 3 );
			assertEquals( 0, invoke( "findMatches" ) );
		}
	}

	@Test
	public void theLevelTableAndTheBonus() throws Exception {
		int[] goals = { 56, 90, 132, 60, 95, 138, 64, 100, 144 };
		for( int n = 1; n <= 18; n++ ){
			level( n );
			// For example, n = 5 gives 8 + 2 * (4 % 3) = 10 columns, rowStart 1, goal 95 and bonus
			// 5000.
			int count = 8 + 2 * ( ( n - 1 ) % 3 );
			assertEquals( count, get( "colCount" ) );
			assertEquals( ( 12 - count ) / 2, get( "rowStart" ) );
			assertEquals( goals[( n - 1 ) % 9], get( "targetCount" ) );
			assertEquals( 1000 * n, get( "bonusPoints" ) );
		}
		level( 3 );
		invoke( "resetBoard" );
		set( "gameState", 1 );
		frames( 10 );
		// After ten frames the shown number is 2997, three below the 3000 bonus for level 3.
		assertEquals( 2997, shownNumber( 9 ) );
	}

	@Test
	public void clearingTheLastLevelWinsTheGame() throws Exception {
		newGame();
		set( "level", 18 );
		set( "score", 700 );
		set( "gameState", 4 );
		set( "transitionTimer", 1 );
		frames( 1 );
		// One frame past level 18 moves the game to state 5, plays sound 8 once and cashes the
		// score once.
		assertEquals( 5, state() );
		assertEquals( 3, sprite( "messageSprite" ).getFrame() );
		assertEquals( Arrays.asList( 8 ), sounds );
		assertEquals( Arrays.asList( 700 ), cashed );
	}

	@Test
	public void theMoveSearchJoinsGroupsThatMeet() throws Exception {
		newGame();
		level( 3 );	// the whole 12 by 12 grid
		// the cell (4,4) that joins two groups of Bs takes their label, not the lone C's
		board( "...BBA", "..C.B.", "", "", "" );
		assertTrue( c.ThereIsAMoveRemaining() );
		// relabelling reaches cells of earlier rows right of the joining column
		board( ".B....B", "CAA....", "B.CB.C.", ".B.....", "A......", "..A...." );
		assertTrue( c.ThereIsAMoveRemaining() );
		board( "ABAB" );
		assertFalse( "four in a line, no three of a type", c.ThereIsAMoveRemaining() );
	}

	@Test
	public void withoutAThirdStringGameOverGoesBackToTheWelcomeScreen() throws Exception {
		set( "m_strStrings", new String[]{ "title", "paused" } );
		newGame();
		c.SwitchToGameOver( 0 );
		frames( 100 );
		// With only two strings loaded, game over falls back to state 0 instead of showing a third
		// message.
		assertEquals( 0, state() );
		assertEquals( 2, sprite( "messageSprite" ).getFrame() );
	}

	@Test
	public void anUnreadableDataFileLeavesTheCanvasIdle() throws Exception {
		c = Quavebex.load( "missing.dat", new User( "test" ) );
		// No data is kept, so the later clicks, key press and frames leave initialisation undone.
		assertNull( get( "m_nDataFile" ) );
		click( 100, 100 );
		key( 'p' );
		frames( 2 );
		assertFalse( (Boolean)get( "m_bInitDone" ) );
	}
}
