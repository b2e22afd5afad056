package quavebex;

import inknet.User;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Random;

import sprite.AnimateSprite;
import sprite.ButtonSprite;
import sprite.FancyContainer;
import sprite.GameCanvas;
import sprite.NumberSprite;
import sprite.Sprite;
import sprite.SpriteBase;
import sprite.TextSprite;

//------------------------------------------------------------------------------
//	class QuavebexCanvas
//------------------------------------------------------------------------------
public class QuavebexCanvas extends GameCanvas {
// Constants
	// sound effects:0=not selected,1=bad,2=collapse,3=end of cascade,
	// 4=swap,5=matched,6=game over,7=completed a level,8=game completed


//------------------------------------------------------------------------------
	final private int CONST_1 = 2;
	final private int CONST_2 = 5;
	final private int CONST_3 = 6;
	final private int CONST_4 = 7;
	final private int CONST_5 = 8;
	final private int CONST_6 = 9;
	final private int CONST_7 = 10;
	final private int CONST_8 = 12;
	final private int CONST_9 = 12;
	final private int CONST_10 = 13;
	final private int CONST_11 = 14;
	final private int CONST_12 = 15;
	final private int CONST_13 = 0;
	final private int CONST_14 = 1;
	final private int CONST_15 = 2;
	final private int CONST_16 = 3;
	final private int CONST_17 = 4;
	final private int CONST_18 = 5;
	final private int CONST_19 = 6;
	final private int CONST_20 = 7;
	final private int CONST_21 = 8;
	final private int CONST_22 = 0;
	final private int CONST_23 = 1;
	final private int CONST_24 = 2;
	final private int CONST_25 = 3;
	final private int CONST_26 = 4;
	final private int CONST_27 = 0;
	final private int CONST_28 = 1;
	final private int CONST_29 = 2;
	final private int CONST_30 = 3;
	final private int CONST_31 = 4;
	final private int CONST_32 = 5;
	final private int CONST_33 = 6;
	final private int CONST_34 = 7;
	final private int CONST_35 = 8;
	final private int CONST_36 = 12;
	final private int CONST_37 = 12;
	final private int CONST_38 = 9;
	final private int CONST_39 = 10;
	final private int BONUS_PER_LEVEL = 1000;
	final private int LEVEL_AFTER_LAST = 19;
	final private int CONST_42 = 9;
	private int spriteOffset; // index of the first fade sprite in blockSprites
	// settings obtained from the data file:
	private int boardTop = 0;
	private int boardBottom = 0;
	private int boardLeft = 0;
	private int boardRight = 0;
	private int boardX = 0;
	// position of left edge of bottom row of blocks
	private int boardY = 0;
	// position of bottom edge of bottom row of blocks
	private int cellSize = 0;     // width and height of one block
	private int tileFrameCount = 0; // number of frames in a single tile sprite
	private int blankTile = 0; // number of the blank tile frame (always the last frame)
	private int selectorOffsetX = 0; // offset from left edge of a block sprite
	// to the left edge of the selector sprite
	private int selectorOffsetY = 0; // offset from bottom of a block sprite to
	// the top of the selector sprite
	// state variables:
	volatile int gameState = 0;
	// 0:showing welcome screen,1:playing,2:attempting a swap,3:linking,
	// 4:level completed,5:game over,6:showing pause menu,7:game paused
	// 8:showing the end-of-game buttons
	private int score = 0; // current score
	private int bonusPoints = 0; // amount of bonus points a player gets for finishing a level
	// 1000 * the level number, 100000 max
	private int level = 0;
	private int selectedCol; // column of the first chosen block
	private int selectedRow; // row of the first chosen block
	private int targetCol;  // column of the second chosen block
	private int targetRow;
	// the selected row and column are set to -1 when a block is not
	// selected, and the target row and column are set to -1 when
	// there hasn't been an attempted move yet
	private int colStart;
	private int rowStart;
	// these four variables determine how many rows and columns of the twelve are used
	private int colCount;
	private int rowCount;
	/**
	 * Indexed [col][row] with row 0 at the bottom, while getBlockSprite, getFadeSprite and
	 * placeSprite take (row, col); swapping the two orders silently picks the wrong cell.
	 */
	private int[][] tiles;  // which tile occupies which cell, with (-1) meaning an empty cell
	// the number of tile shapes in the game board
	private int tileTypeCount;
	private int blankCount; // number of blank spaces in the board
	private int cascadeCount; // number of cascades caused by the current move
	private int targetCount; // the goal is to blank out this many tiles before moving to the next level
	private int removedCount; // the number of tiles that have been removed at the current level
	private int clearedCount; // number of tiles which have been cleared at the current level
	// including shapes cleared by cascades
	private int blinkCounter = 1; // time until next frame to blink the selector block
	private int transitionTimer = 0; // timer used in NextFrame to keep track of how long
	// it's been since the completion of a level while the transition animation is playing
	private int gameOverTimer = 0;
	private int scoreTickCounter = 0; // every 10 frames, decrement the bonus points
	//
	// others
	private Random random;
	// keeps track of which cells contain matched tiles
	private boolean[][] matched;
	private boolean blockMoved = false;
	// set true by dropBlocks when it moves a block down
	private boolean noSelection; // true if no block is selected
	private AnimateSprite[] blockSprites = null;
	private AnimateSprite selectorSprite = null;
	private Sprite backdrop = null;
	private AnimateSprite messageSprite = null;
	private AnimateSprite startButton = null;
	private AnimateSprite yesButton = null;
	private AnimateSprite noButton = null;
	private AnimateSprite menuButton = null;
	private Sprite hoveredSprite = null;

//------------------------------------------------------------------------------
//	keyDown
//------------------------------------------------------------------------------
	public boolean keyDown(Event e, int key) {
		System.out.println("QuavebexCanvas.keyDown "+key);
		// Keys are ignored until GameCanvas has finished initialising.
		if( ! m_bInitDone )
			return false;
		// S toggles sound in every state and is checked before the state-specific keys.
		switch( key ){
			case 's':
			case 'S':
				// enable or disable sound playing
				enableSound( !m_bSoundEnabled );
				return true;
		}
		switch( gameState ){
			case 1:		// playing
				switch( key ){
					case 'p':
					case 'P':
						gameState = 7;
						m_sprites[12].show(true);
						// Pausing hides every tile sprite behind the overlay in slot 12, so the
						// board cannot be studied while the bonus countdown is stopped. Empty
						// cells are skipped because their sprites are already hidden.
						for(int y = rowStart; y < rowStart + rowCount; y++)
							for(int x = colStart; x < colStart + colCount; x++)
								if(tiles[x][y] != (-1))
									getBlockSprite(y,x).show(false);
						return true;
				}
				break;
			case 7:		// paused
				// Any key resumes from pause, and the same cells are shown again.
				gameState = 1;
				m_sprites[12].show(false);
				for(int y = rowStart; y < rowStart + rowCount; y++)
					for(int x = colStart; x < colStart + colCount; x++)
						if(tiles[x][y] != (-1))
							getBlockSprite(y,x).show(true);
				return true;
		}
		return false;
	}


    /**
     * reason is also the message frame shown: 0 when moves run out, 3 when the last level is
     * cleared. The score is cashed out once per game over, and the message stays up for 100 frames
     * before state 5 moves on.
     */
    public void SwitchToGameOver( int reason ) {
    // note: calls cashOut
        gameState = 5;
        // this will cause the game to display the message until gameOverTimer runs out
        selectorSprite.show(false);
        backdrop.show(true);
        messageSprite.setFrame(reason);
        messageSprite.show(true);
        gameOverTimer = 100;

        if (reason == 3) // player has completed the last level
            playSound(8);
        else
            playSound(6);
        m_user.cashOut(score);
    }

    /**
     * Block sprites never change slot; each stays tied to its cell (slot row*12+col, e.g. row 3,
     * col 5 is slot 41). A swap exchanges the two frames and tiles values, jumps each sprite to
     * the other's cell, then sends it back home with setDestination, so the contents appear to
     * slide across.
     */
    public void SwapChosenBlocks() {
    // moves block sprites to their swapped destinations by animating them,
    // updates the block sprites' fame data, also updates the tiles array
        playSound(4);

        int selectedIndex = selectedRow * 12 + selectedCol;
        int targetIndex = targetRow * 12 + targetCol;

        AnimateSprite t = blockSprites[targetIndex];
        AnimateSprite s = blockSprites[selectedIndex];
        // swap the frame numbers
        int f = t.getFrame();
        t.setFrame(s.getFrame());
        s.setFrame(f);
        // update the pieces array
        int v = tiles[selectedCol][selectedRow];
        tiles[selectedCol][selectedRow] = tiles[targetCol][targetRow];
        tiles[targetCol][targetRow] = v;

        // move the sprites
        placeSprite(t,selectedRow,selectedCol,false,0);
        placeSprite(s,targetRow,targetCol,false,0);
        placeSprite(t,targetRow,targetCol,true,10);
        placeSprite(s,selectedRow,selectedCol,true,10);
    }
    //---------------------------

    private boolean isCenterCell( int col, int row ){
        // cells in the two-by-two area at the center of the board
        if(    ( col == colStart + colCount/2 || col == colStart + colCount/2 - 1 )
            && ( row == rowStart + rowCount/2 || row == rowStart + rowCount/2 - 1 ) )
            return true;
        return false;
    }

    //---------------------------

    private boolean isCornerCell(int col, int row) {
    // cells at the very corner of the board
        if(    ( col == colStart || col == colStart + colCount - 1 )
            && ( row == rowStart || row == rowStart + rowCount - 1 ) )    {
            return true;
        }
        return false;
    }
    //---------------------------

    private void removeMatched() {
    // removes matched tiles from the screen using a briefly visible
    // fade sprite, removes the tile from the tiles array by setting its number to (-1),
    // increases the cleared and removed counts
        for( int y = rowStart; y < rowStart + rowCount; y++ ){
            for( int x = colStart; x < colStart + colCount; x++ ){
                if(matched[x][y]) {
                    // The fade sprite takes over the block's frame and is sent to alpha 0, while
                    // the block sprite is hidden at once. The cell becomes (-1) so that dropBlocks
                    // can fill it.
                    getFadeSprite(y,x).setFrame( getBlockSprite(y,x).getFrame() );
                    getFadeSprite(y,x).setColorBalance(128,128,128,128);
                    getFadeSprite(y,x).setAlphaDestination(0,10);
                    getFadeSprite(y,x).show(true);
                    // delete the piece
                    tiles[x][y] = (-1);

                    // updating the progress toward the goal
                    clearedCount++;
                    ((NumberSprite)m_sprites[7]).setNumber( clearedCount );

                    removedCount++;
                    getBlockSprite(y,x).show(false);
                    // Cleared cell by cell, so afterwards the array is all false for the next
                    // findMatches.
                    matched[x][y] = false;
                }
            }
        }
    }

    //---------------------------

    private void slideBlocksOut() {
    // called when transitioning to the next level,
    // sets the remaining visible blocks to animate downward
        for( int x = colStart; x < colStart + colCount; x++ )
            for( int y = rowStart; y < rowStart + rowCount; y++ )
                if( getBlockSprite(y,x).visible() ){
                    // Each visible block heads four cells below the board's bottom edge. The third
                    // argument grows with the row: 2 for row 0, up to 24 for row 11.
                    getBlockSprite(y,x).setDestination( getBlockSprite(y,x).getX(),
                        boardBottom+4*cellSize, 2*(y+1) );
                }
    }


    //---------------------------

    private boolean  dropBlocks() {
        // slides any blocks down that can be moved down one space,
        // returns the blockMoved flag
    // start at the left column and work up to the right, examining each square and the square
    // directly above it.  if the lower one is empty, move the upper one down
        for( int x = colStart; x < colStart + colCount; x++ ){
            // Rows are scanned from the bottom up, and a tile moves down one row per call.
            // nextFrame calls again once everything settles, for as long as blockMoved says
            // something moved. A tile resting on a blank stays put, because the blank is not (-1).
            for( int y = rowStart; y < rowStart + rowCount - 1; y++ ){
                if( ( tiles[x][y+1] != (-1) ) &&
                    ( tiles[x][y+1] != blankTile ) &&
                    ( tiles[x][y] == (-1) ) ){
                    // The lower sprite takes the upper tile's frame, jumps up to the upper cell
                    // and is sent back down with a duration of 6, while the upper sprite is
                    // hidden; no sprite changes slot.
                    int numFrom = y*12+x;
                    int numTo = numFrom + 12;
                    AnimateSprite as = blockSprites[numFrom];
                    // set the frame to that of the block above
                    as.setFrame(blockSprites[numTo].getFrame());
                    placeSprite( as,y+1,x,false,0 );
                    tiles[x][y] = tiles[x][y+1];
                    tiles[x][y+1] = (-1);
                    // hide the source block
                    blockSprites[numTo].show(false);
                    placeSprite( as,y,x,true,6 );
                    // show the moving block
                    as.show(true);
                    blockMoved = true;
                }
            }
        }

        // blockMoved is never cleared here. Callers reset it first, so the result says whether
        // this call moved anything.
        return blockMoved;

    } // void dropBlocks()

    //---------------------------

    public boolean processEvent() {
        // A mouse-down goes to handleClick. Anything else, including a mouse move once it has been
        // handled, is cleared with setEvent(null).
        if( m_saveEvent != null ){
            Event e = m_saveEvent;
            if( e.id == Event.MOUSE_MOVE )
                handleMouseMove(e);
            if( e.id == Event.MOUSE_DOWN )
                handleClick(e);
            else
                setEvent(null);
        }
        else
            setEvent(null);
        return true;
    }

    //---------------------------

    private void blankOutCorners() {
    // for level configurations that have gaps in the corners of
    // the board, fills in those gaps with blank tiles
        if( colCount == 8 ) {
            // On the 8 by 8 layout, the whole two-cell ring outside the active area shows the
            // blank frame 9 while its cells stay (-1). These cells are drawn but never clicked,
            // matched or counted. 12 by 12 boards get nothing here.
            for( int x = 0; x < 12; x++ ) {
                for( int y = 0; y < 2; y++ ) {
                    AnimateSprite as = getBlockSprite(y,x);
                    as.setFrame(9); // blank frame
                    as.show(true);
                    placeSprite(as,y,x,false,0);
                    tiles[x][y] = (-1);
                }
            }

            for( int x = 0; x < 12; x++ ) {
                for( int y = 10; y < 12; y++ ) {
                    AnimateSprite as = getBlockSprite(y,x);
                    as.setFrame(9); // blank frame
                    as.show(true);
                    placeSprite(as,y,x,false,0);
                    tiles[x][y] = (-1);
                }
            }

            for( int x = 0; x < 2; x++ ) {
                for( int y = 2; y < 10; y++ ) {
                    AnimateSprite as = getBlockSprite(y,x);
                    as.setFrame(9); // blank frame
                    as.show(true);
                    placeSprite(as,y,x,false,0);
                    tiles[x][y] = (-1);
                }
            }

            for( int x = 10; x < 12; x++ ) {
                for( int y = 2; y < 10; y++ ) {
                    AnimateSprite as = getBlockSprite(y,x);
                    as.setFrame(9); // blank frame
                    as.show(true);
                    placeSprite(as,y,x,false,0);
                    tiles[x][y] = (-1);
                }
            }
        }


        if( colCount == 10 ) {
            // On 10 by 10, rows 0 and 11 are covered in full, and columns 0 and 11 for rows 2..9.
            for( int x = 0, y = 0; x < 12; x++ ) {
                AnimateSprite as = getBlockSprite(y,x);
                as.setFrame(9); // blank frame
                as.show(true);
                placeSprite(as,y,x,false,0);
                tiles[x][y] = (-1);
            }

            for( int x = 0, y = 11; x < 12; x++ ) {
                AnimateSprite as = getBlockSprite(y,x);
                as.setFrame(9); // blank frame
                as.show(true);
                placeSprite(as,y,x,false,0);
                tiles[x][y] = (-1);
            }

            for( int x = 0, y = 2; y < 10; y++ ) {
                AnimateSprite as = getBlockSprite(y,x);
                as.setFrame(9); // blank frame
                as.show(true);
                placeSprite(as,y,x,false,0);
                tiles[x][y] = (-1);
            }

            for( int x = 11, y = 2; y < 10; y++ ) {
                AnimateSprite as = getBlockSprite(y,x);
                as.setFrame(9); // blank frame
                as.show(true);
                placeSprite(as,y,x,false,0);
                tiles[x][y] = (-1);
            }
        }
    }


    //---------------------------

    private AnimateSprite getFadeSprite( int row, int col ) {
        // Same row*12+col layout, shifted by spriteOffset (144), e.g. row 0, col 0 is slot 144.
        return blockSprites[ col + row*12 + spriteOffset ];
    }

    //---------------------------

    private void fillBoard() {
        blankCount = 0;
        for( int y = 0; y < 12; y++ ) {
            for( int x = 0; x < 12; x++ ) {
                // if the current cell is outside the boundary set by colCount and rowCount,
                // mark it as blank
                if( (y < rowStart) || (x < colStart) || (y >= rowStart + rowCount) ||
                    (x >= colStart + colCount) ) {
                    // Cells outside the active area are emptied, but their sprites are left as
                    // they were; blankOutCorners draws over them afterwards.
                    tiles[x][y] = (-1);
                    continue;
                }

                AnimateSprite as = getBlockSprite(y,x);

                matched[x][y] = false;

                int k = 0;
                int j = (-1);

                // include special blank cells if at level ten or higher
                if( (level > 9) &&
                    ( isNearCorner(x,y) ||
                        ( (rowCount>=10) && isCenterCell(x,y) ) || ((rowCount==12) && isCornerCell(x,y)) )) {
                // From level 10 on, the cells one step in from each corner are blank. So are the
                // centre 2 by 2 on boards of 10 or more rows and the four corners on 12-row
                // boards. Level 11 (10 by 10) gets 4 + 4 = 8 blanks, so its goal falls from 90 to
                // 82.
                j = blankTile; // blank tile
                blankCount++;
                }
                else {
                    // select the type randomly, loop until a good type is found
                    do {

                        // Cells are filled left to right and bottom to top, so only the two cells
                        // to the left and the two below are already set. A type that would
                        // complete three in a row with them is drawn again. The colStart+2 and
                        // rowStart+2 tests keep the check inside the active area.
                        j = Math.abs(random.nextInt()) % tileTypeCount;

                        // if three in a row... don't allow that
                        if( !( ( x >= colStart+2 && j == tiles[x-1][y] && j == tiles[x-2][y] ) ||
                               ( y >= rowStart+2 && j == tiles[x][y-1] && j == tiles[x][y-2] ) ) )
                                k = 1;
                    } while( k == 0 );
                }

                // set that type
                tiles[x][y] = j;
                // set the block sprite to that type and show it
                as.setFrame(j);
                as.show(true);

                placeSprite(as,y,x,false,0);
            }
        }

        // subtract the number of blanks on the board from the goal for the level
        targetCount -= blankCount;
        ((NumberSprite)m_sprites[8]).setNumber(targetCount);
    }


    //---------------------------

    private int findMatches() {
    // returns the total number of matches found in the board, also sets the
    // elements of the matched array to true if they are part of a match
    int retval = 0;

        // go through by rows and columns, looking for three or more twins in a row

        // horizontal:
        for( int y = rowStart; y < rowStart + rowCount; y++ ) {
            // Horizontal runs count each matched cell once: 3 when a run reaches three, then 1 per
            // extra cell, so a run of five adds 5. An empty cell restarts the run. The count
            // assumes matched starts all false; removeMatched and clearMatched leave it that way.
            int n = 0;
            int t = -1;
            for( int x = colStart; x < colStart + colCount; x++ ) {
                if(tiles[x][y] == (-1))
                    n = 0; // skip empty cells
                else
                // is it the same type as previous?  if it's different, reset the counter
                if( tiles[x][y] != t ) {
                    n = 1;
                    t = tiles[x][y];
                }
                else if(++n == 3) {
                    matched[x][y] = true;
                    matched[x-1][y] = true;
                    matched[x-2][y] = true;
                    retval += 3;
                }
                else if( n > 3 ) {
                    matched[x][y] = true;
                    retval++;
                }
            }
        }

        // vertical:
        // go through by columns and rows, looking for three or more twins in a column
        for( int x = colStart; x < colStart + colCount; x++ ) {
            int n = 0;
            int t = -1;
            for( int y = rowStart; y < rowStart + rowCount; y++ ) {
                if(tiles[x][y] == (-1))
                    n = 0; // skip empty cells
                else
                if( tiles[x][y] != t ) { // is it the same type as previous?
                    n = 1;
                    t = tiles[x][y];  // if it's different, reset the counter
                }
                else if(++n == 3) {
                    // Only cells not already marked are counted, so a cell in both a horizontal
                    // and a vertical run counts once. An L or plus shape made of two runs of three
                    // adds 5.
                    if (!matched[x][y]) {
                        matched[x][y] = true;
                        retval++;
                    }
                    if (!matched[x][y-1]){
                        matched[x][y-1] = true;
                        retval++;
                    }
                    if (!matched[x][y-2]) {
                        matched[x][y-2] = true;
                        retval++;
                    }
                }
                else if( n > 3 ) {
                    if(!matched[x][y]) {
                        matched[x][y] = true;
                        retval++;
                    }
                }
            }
        }
        return retval;
    }

    //---------------------------
    public boolean handleMouseMove(Event e){
		((ButtonSprite)m_sprites[13]).onMouseMove(e.x,e.y);
		((ButtonSprite)m_sprites[14]).onMouseMove(e.x,e.y);
		// Only one button is highlighted at a time. It stays shown while the pointer is inside it
		// and is hidden once the pointer leaves. Each button lights up only in the state where it
		// can be clicked; the start button only while the welcome message (frame 2) is up.
		if( hoveredSprite != null ){
			if( hoveredSprite.getBounding().inside(e.x,e.y) ){
				return true;
			}else{
				if( hoveredSprite == yesButton ) yesButton.show(false);
				else if( hoveredSprite == noButton ) noButton.show(false);
				else if( hoveredSprite == startButton ) startButton.show(false);
				else if( hoveredSprite == menuButton ) menuButton.show(false);
				hoveredSprite = null;
			}
		}
		if( yesButton.hittest(e.x,e.y) && (gameState == 6) ){
			yesButton.show(true);
			hoveredSprite = yesButton;
		}else if( noButton.hittest(e.x,e.y) && (gameState == 6) ){
			noButton.show(true);
			hoveredSprite = noButton;
		}else if( startButton.hittest(e.x,e.y) && (messageSprite.getFrame() == 2) && (gameState == 0) ){
			startButton.show(true);
			hoveredSprite = startButton;
		}else if( menuButton.hittest(e.x,e.y) && (gameState == 1) ){
			menuButton.show(true);
			hoveredSprite = menuButton;
		}
		return true;
	}

    //---------------------------

    public boolean ColCanNotBeEnteredFromLeft(int x ) {
    // returns false if any row has a tile in both this column and
    // the column to its left
        for( int y = rowStart; y < rowStart + rowCount; y++ ) {
            // Reads column x-1, so x must be at least 1. Empty and blank cells do not count as
            // tiles.
            if( (tiles[x][y] != (-1)) && (tiles[x][y] != blankTile) &&
                (tiles[x-1][y] != (-1)) && (tiles[x-1][y] != blankTile) )
                return false;
        }
        return true;
    }
    //---------------------------
	public void InitCanvas( URL url, User user, String sFileName, int nAppID ){
		super.InitCanvas( url, user, sFileName, nAppID );
		// Falls back to quavebex.dat when no data file is named. m_sprites gets 50 slots; this
		// class fills slots 2, 5 to 10 and 12 to 14.
		if( (sFileName == null) || (sFileName.length() == 0) ) m_strDataFile = "quavebex.dat";
		m_sprites = new SpriteBase[50];
		loadDataFile(url);
	}
//------------------------------------------------------------------------------
//	initGame
//------------------------------------------------------------------------------
	public boolean initGame(){
		return true;
	}
//------------------------------------------------------------------------------
//	nextFrame
//------------------------------------------------------------------------------
	public synchronized void nextFrame(){
		switch( gameState ){
			case 2:		// animating a swap
				if( allSettled() ){
					int m = findMatches();
					if( m > 0 ){
						gameState = 3;
						removeMatched();
						noSelection = true;
						selectorSprite.show(false);
						playSound(0);
						addMatchScore(m);
						// Cleared before dropBlocks so that state 3 can tell from it whether
						// anything fell.
						blockMoved = false;
						dropBlocks();
					}
					else {
						// no match, the moved block stays selected
						gameState = 1;
						clearMatched();
						// The swap is not undone. The tiles stay exchanged, and the cell the first
						// tile moved into becomes the selection while noSelection stays false.
						selectedRow = targetRow;
						selectedCol = targetCol;
						selectorSprite.setPosition( getBlockSprite(selectedRow,selectedCol).getX() - selectorOffsetX,
							getBlockSprite(selectedRow,selectedCol).getY() - selectorOffsetY );
						selectorSprite.show(true);
					}
				}
				break;
			case 1:     // PLAYING!!
				// empty case for blinking
				blinkCounter--;
				if( blinkCounter == 0 ) {
					// Reset to 1, so the selector steps one frame every frame, cycling through
					// frames 0..5.
					blinkCounter = 1;
					if(selectorSprite.visible()) {
						int d = selectorSprite.getFrame();
						if( d == 5 ) // if it's on the last frame
							selectorSprite.setFrame(0); // go to the zeroeth frame
						else
							selectorSprite.setFrame(++d); // otherwise, the next frame
					}
				}
				// Only state 1 runs this countdown, so pause, the menu and animations stop it. The
				// bonus starts at 1000*level and loses level points every 10 frames, so it lands
				// on exactly 0 after 10,000 frames; on level 3 that is 3000 falling by 3.
				scoreTickCounter--;
				if( scoreTickCounter == 0 ) {
					if( bonusPoints > 0 ) {
						bonusPoints -= level;
						((NumberSprite) m_sprites[9]).setNumber(bonusPoints);
					}
					scoreTickCounter = 10;
				}
				break;
			case 3:		// animating pieces, cascades moving or falling
				if( allSettled() ){
          // Each settled frame takes one step. It drops again while the last drop moved something,
          // otherwise it looks for new matches, otherwise the board is still and the turn ends.
          if( blockMoved ) { // if a block was moved by the last drop, drop the blocks
            // down another row
            blockMoved = false;
            if( ! dropBlocks() ) // if nothing can move down anymore,
              playSound(3); // play the "end of cascade" sound

          }
          else if( findMatches() > 0 ) {
            // execute cascade
            cascadeCount++;
            removeMatched();  // blanks out the matched blocks
            playSound(5);
            blockMoved = false;
            dropBlocks();
          }
          else {
            // if the move created no matches
            clearMatched();

            // With no move left the level ends: it is game over if fewer than targetCount tiles
            // were cleared, otherwise the level is complete.
            if( ThereIsAMoveRemaining() ) {
              // continue the game
              gameState = 1;
              cascadeCount = 0;
            }
            else {
              if( targetCount > clearedCount ) {
                SwitchToGameOver(0); // tell the player they ran out of moves and are finished
              }
              else {
                gameState = 4;
                selectorSprite.show(false);
                backdrop.show(true);
                // tell the player they cleared the level
                messageSprite.setFrame(1);
                messageSprite.show(true);

                playSound(7);
                // The transition lasts 200 frames; at 60 the remaining blocks slide out and at 0
                // the next level starts.
                transitionTimer = 200; // time in ticks
                // The level bonus is what is left of bonusPoints plus BONUS_PER_LEVEL (1000) per level
                // for each tile cleared beyond the goal. For example, on level 2 with 95 cleared
                // of 90 and 1500 left: 1500 + 5*2*1000 = 11500.
                int b = bonusPoints + ( clearedCount - targetCount ) * level * BONUS_PER_LEVEL;
                score += b;
                ((NumberSprite)m_sprites[5]).setNumber( score );
                ((NumberSprite)m_sprites[10]).setNumber( b );
                m_sprites[10].show(true);
              }
            } // if there are no moves remaining...
          } // if an existing match after movement was detected...
				} // if all pieces are settled...
				break;
			case 4:
				// level completed: at time 60 the remaining blocks slide out,
				// at time 0 the next level starts
				transitionTimer--;
				if( transitionTimer == 0 ) {
					m_sprites[10].show(false);
					advanceLevel();
					// Level 19 (LEVEL_AFTER_LAST) has no layout in advanceLevel, so reaching it ends the
					// game as a win.
					if( level == LEVEL_AFTER_LAST ) {
						SwitchToGameOver(3); // tell the player they cleared the last level
					}
					else {
						resetBoard();
						gameState = 1;


						backdrop.show(false);
						messageSprite.show(false);
					}

				}
				else if( transitionTimer == 60 ) {
					// If every active cell was cleared there is nothing to slide, so the timer
					// jumps to 1 and the next frame starts the next level.
					if(clearedCount == colCount * rowCount)
						transitionTimer = 1; // skip to the completion of the level
					else {
						slideBlocksOut();
						playSound(2);
					}
				}
				break;
			case 5:
				gameOverTimer--;
				if( gameOverTimer == 0 ) {
					// Without a third string the right end-of-game button would have nothing to
					// post, so the welcome screen comes back instead.
					if( m_strStrings.length<3 || m_strStrings[2].length()==0){
						// no string for the end-of-game button, go back to the welcome screen
						gameState = 0;
						messageSprite.setFrame(2);
					}else{
						gameState = 8;
						messageSprite.show(false);
						backdrop.show(false);
						m_sprites[12].show(true);
						((ButtonSprite)m_sprites[13]).enable(true);
						((ButtonSprite)m_sprites[14]).enable(true);
					}
				}
				break;
			default:
				break;
		}

		super.nextFrame();
	}
	
//------------------------------------------------------------------------------
//	utilities
//------------------------------------------------------------------------------
	private boolean isNearCorner( int col, int row ){
		// These are the cells one step in diagonally from each corner, e.g. columns 3 and 8 with
		// rows 3 and 8 on the 8 by 8 layout.
		if( (col == 1 + colStart ) || ( col == colStart + colCount - 2 ) )
			if( ( row == 1 + rowStart ) || ( row == rowStart + rowCount - 2 ) )
				return true;
		return false;
	}
//------------------------------------------------------------------------------
	private void resetBoard(){
		selectedCol = (-1);
		selectedRow = (-1);
		targetCol = (-1);
		targetRow = (-1);
		noSelection = true;
		cascadeCount = 0;

		boolean z = false;
		int goal = targetCount;

		while( ! z ){
			// fillBoard subtracts the blanks from the goal, so start from the level's goal each time
			targetCount = goal;
			fillBoard();
			balanceTiles();

			// balanceTiles can create a run of three, so matches are tested after it and the whole
			// board is drawn again until none are found.
			if( findMatches() > 0 )
				clearMatched();
			else
				z = true;
		}

		// The border is drawn last, after the final fill.
		blankOutCorners();
	}
//------------------------------------------------------------------------------
	private void advanceLevel(){
		level++;

        // Levels 1-9 run the 8, 10 and 12 wide layouts three times with rising goals, and levels
        // 10-18 repeat them with blanks added by fillBoard. The active area is always centred in
        // the 12 by 12 grid, with start = (12 - count) / 2.
        switch (level) {
            case 1:
            case 10:
                rowCount = 8;
                colCount = 8;
                rowStart = 2;
                colStart = 2;
                targetCount = 56;
                break;
            case 2:
            case 11:
                rowCount = 10;
                colCount = 10;
                rowStart = 1;
                colStart = 1;
                targetCount = 90;
                break;
            case 3:
            case 12:
			rowCount = 12;colCount = 12;
			rowStart = 0;colStart = 0;
			targetCount = 132;
			break;
            case 4:
            case 13: rowCount = 8;colCount = 8;
                rowStart = 2;colStart = 2;
                targetCount = 60;
                break;
            case 5:
            case 14: rowCount = 10;colCount = 10;
                rowStart = 1;colStart = 1;
                targetCount = 95;
                break;
            case 6:
            case 15: rowCount = 12;colCount = 12;
                rowStart = 0;colStart = 0;
                targetCount = 138;
                break;
            case 7:
            case 16: rowCount = 8;colCount = 8;
                rowStart = 2;colStart = 2;
                targetCount = 64;
                break;
            case 8:
            case 17: rowCount = 10;colCount = 10;
                rowStart = 1;colStart = 1;
                targetCount = 100;
                break;
            case 9:
            case 18: rowCount = 12;colCount = 12;
                rowStart = 0;colStart = 0;
                targetCount = 144;
                break;
        }

		clearedCount = 0;
		removedCount = 0;
		// The bonus is 1000 per level, e.g. 3000 on level 3, and never above 100000.
		bonusPoints = BONUS_PER_LEVEL * level;

		if( bonusPoints > 100000 )
			bonusPoints = 100000; // limit to 100,000 points

		// At level 19 the game is over, so the counters keep the last level's values.
		if( level < LEVEL_AFTER_LAST ) {
			((NumberSprite)m_sprites[6]).setNumber( level );
			((NumberSprite)m_sprites[7]).setNumber( clearedCount );
			((NumberSprite)m_sprites[8]).setNumber( targetCount );
			((NumberSprite)m_sprites[9]).setNumber( bonusPoints );
		}
		scoreTickCounter = 10;
	}
//------------------------------------------------------------------------------
	private void balanceTiles(){
		// "balancing" the tiles is the process of making sure that the board
		// contains at least three of each tile type.  it is done by
		// computing the frequency of each tile type on the board, and if
		// any frequency is less than three, find the most frequent type
		// and swap out a block of that type (the first block will do) for
		// one of the rarest type
		int[] a = new int[tileTypeCount];

		// Repeats until every type has at least three tiles. Each pass turns the first tile of the
		// most frequent type into the rarest type and updates its sprite frame. Every active cell
		// holds a type or blankTile here, since fillBoard has just filled them; a (-1) cell would
		// index a[-1].
		boolean z = false;
		while( ! z ) {
			z = true;
			// compute the frquencies
			for( int i=0;i<tileTypeCount;i++ )
				a[i] = 0;

			for( int y = rowStart; y < rowStart + rowCount; y++ ) {
				for( int x = colStart; x < colStart + colCount; x++ ) {
					// don't count blanks
					if( tiles[x][y] != blankTile )
						a[tiles[x][y]]++;
				}
			}

			int rarest = 0; // least frequent type
			int mostFreq = 0; // most frequent

			for( int i=1;i<tileTypeCount;i++ ) {
				if( a[i] < a[rarest] )
					rarest = i;
				else if( a[i] > a[mostFreq] )
					mostFreq = i;
			}

			// now, if there are any less than three of the rarest type, fix it
			if( a[rarest] < 3 ) {
				z = false;

				// find the first cell on the board that has a tile of the most-frequent
				// type and change it to the rarest type
				boolean f = false;
				for( int y = rowStart; y < rowStart + rowCount; y++ ) {
					for( int x = colStart; x < colStart + colCount; x++ ) {
						if( tiles[x][y] == mostFreq ) {
							tiles[x][y] = rarest;
							getBlockSprite(y,x).setFrame(rarest);
							f = true;
							break;
						}
					}
					if(f)
						break;
				}
			}
		}
	}

//------------------------------------------------------------------------------
	public void StartPlaying(){
		gameState = 1;
		score = 0;
		level = 0;
		// advanceLevel must run before resetBoard, because it sets the layout and targetCount that
		// fillBoard uses. With level at 0 it starts the game at 1.
		advanceLevel();
		((NumberSprite)m_sprites[5]).setNumber( score );
		((NumberSprite)m_sprites[6]).setNumber( level );
		m_sprites[5].show(true);
		m_sprites[6].show(true);
		resetBoard();
		requestFocus();
	}
//------------------------------------------------------------------------------
	public boolean ThereIsAMoveRemaining(){
		// algorithm:
		// find all groups of contiguous tiles,
		// for each group, check to see if it contains three pieces in a row

		// first, label each tile with a group number, and count the groups

		// s[col][row] holds the group number of the tile, or (-1) for no tile
		int[][] s = new int[12][12];

		int a = (-1); // keeps track of the total number of groups found

		// Connected tiles (four-neighbour) are labelled in scan order from the bottom row up;
		// empty and blank cells split groups.
		for( int row = rowStart; row < rowStart + rowCount; row++ ) {
			for( int col = colStart; col < colStart + colCount; col++ ) {
				// group numbers of the tiles below and to the left
				int groupBelow = (-1);
				int groupLeft = (-1);

				if( ( tiles[col][row] == (-1) ) || ( tiles[col][row] == blankTile ) ){
					s[col][row] = (-1);
					continue;
				}

				if( (row > rowStart) && (tiles[col][row-1] != (-1)) && (tiles[col][row-1] != blankTile) )
					groupBelow = s[col][row-1];

				if( (col > colStart) && (tiles[col-1][row] != (-1)) && (tiles[col-1][row] != blankTile) )
					groupLeft = s[col-1][row];

				if( ( groupBelow == (-1) ) && ( groupLeft == (-1) ) ) {
					// new group
					s[col][row] = ++a;
				}
				else if( groupBelow != groupLeft ) {
					// there is one tile group below or to the left, or both
					if( groupBelow == (-1) )
						s[col][row] = groupLeft;
					else {
						if( groupLeft == (-1) )
							s[col][row] = groupBelow;
						else {
							// the tiles below and left are in different groups,
							// make them the same
							int lowerGroup;
							int higherGroup;
							// When a cell joins two groups, it takes the lower label, and the
							// higher label is rewritten to the lower one in every cell of the rows
							// up to this one; cells not scanned yet still hold 0, never the higher.
							if( groupBelow > groupLeft ) {
								lowerGroup = groupLeft;
								higherGroup = groupBelow;
							}
							else{
								lowerGroup = groupBelow;
								higherGroup = groupLeft;
							}
							s[col][row] = lowerGroup;

							// now, go through previous tiles in both of these groups
							// and change them into one group
							for(int row2 = rowStart; row2 <= row; row2++) {
								for( int col2 = colStart; col2 < colStart + colCount; col2++ ){
									if( s[col2][row2] == higherGroup )
										s[col2][row2] = lowerGroup;
								}
							}
						}
					}
				}
				else //if( groupBelow == groupLeft )
					s[col][row] = groupBelow;
			}
		}

		// now determine if any of the groups contains 3 or more of any single type

		// here is where I tally each group's contents based on what type they contain
		int[] b = new int[tileTypeCount];

		// A group counts as having a move when its cells contain three in a straight line, in a
		// row or a column, and it holds at least three tiles of one type; where those tiles sit is
		// not compared. Labels freed by merges find no cells.
		for( int groupNum = 0; groupNum <= a; groupNum++ ){
			for( int v=0; v < tileTypeCount; v++ )
				b[v] = 0;

			boolean f = false;
			int t = 0;

			// count how many tiles of each type there are in the group
			for( int row = rowStart; row < rowStart + rowCount; row++ ) {
				for( int col = colStart; col < colStart + colCount; col++ ) {
					// Group cells always hold a real type, since empty and blank cells were
					// labelled (-1).
					if( s[col][row] == groupNum )
						b[tiles[col][row]]++;

					// also, find any horizontal or vertical rows of
					// three of any type in the group

					if( col == colStart ) // first column, reset the current-row member
						t = 0;
					if( s[col][row] == groupNum ) // if a tile, increase current-row count
						t++;
					else
						t = 0; // negative, reset

					// if the member of this row is three or more at any time, set f to true
					if( t >= 3 )
						f = true;
				}
			}

			// reset counts between row,col loops for vertical checking
			for( int col = colStart; col < colStart + colCount; col++ ) {
				for( int row = rowStart; row < rowStart + rowCount; row++ ) {
					if( row == rowStart ) // first row, reset the current-row member
						t = 0;
					if( s[col][row] == groupNum ) // current-row++ if a tile
						t++;
					else
						t = 0; // negative, reset

					if( t >= 3 )
						f = true;
				}
			}

			// check to see if any of the tile types had a frequency of three
			if(f) {
				for( int v=0; v < tileTypeCount; v++ ) {
					if( b[v] >= 3 )
						return true;
				}
			}
		}

		return false;
	}

//------------------------------------------------------------------------------
	private void addMatchScore( int n ){

		// Points grow faster than the match size: n*(10+(n-2)*5)*level. For example, 3 tiles on
		// level 2 give 3*15*2 = 90, and 4 tiles on level 1 give 4*20 = 80.
		score += n*(10+(n-2)*5)*level;
		((NumberSprite)m_sprites[5]).setNumber(score);
	}

	private void clearMatched(){
		for( int y = rowStart; y < rowStart + rowCount; y++ )
			for( int x = colStart; x < colStart + colCount; x++ )
				matched[x][y] = false;
	}
//------------------------------------------------------------------------------
	private void placeSprite( AnimateSprite as, int row, int col, boolean f, int d ){
		// Row 0 is the bottom row, and y falls by cellSize for each row up, e.g. row 2 sits at
		// boardY - 2*cellSize. With f true the sprite is sent there with setDestination using d,
		// otherwise it jumps.
		int x = boardX+col*cellSize;
		int y = boardY-row*cellSize;
		if( f )
			as.setDestination(x,y,d);
		else
			as.setPosition(x,y);
	}
	private boolean allSettled(){
	// determines whether all the blocks' destinations are equal to their
	// current position.  returns true if they are, false otherwise
		for(int x = colStart; x < colStart + colCount; x++ ) {
			for(int y = rowStart;y < rowStart + rowCount; y++ ) {
				AnimateSprite s = getBlockSprite( y, x );

				// Only cells with a real tile are checked, so empty and blank cells and the fade
				// sprites never hold up states 2 and 3.
				if( tiles[x][y] != (-1) && tiles[x][y] != blankTile &&
					( ( s.getDestinationX() != s.getX() ) || ( s.getDestinationY() != s.getY() ) ) ) {
					return false;
				}
			}
		}

		return true;
	}
//------------------------------------------------------------------------------
//	set images
//------------------------------------------------------------------------------
	public void setImages( Image[] images, Object[] aSoundClips ) {
		int nImage = 0;
		Sprite s;
		// make room for the temp images in the list
		m_nTempSprite = 16;		// first sprite belonging to this App
		// init the media tracker -- used for preloading images
		MediaTracker mediaTracker = new MediaTracker(this);

		m_clips = aSoundClips;

		// nothing to set up without a data file
		if( m_nDataFile == null ) return;

		// set the size of the image buffer to the game canvas size
		Dimension canvasSize = size();
		setImageSize(canvasSize.width, canvasSize.height);
		int n = 0;
//------------------------------------------------------------------------------
		// setup the object data using the data file values
		// board offset coords
		boardX = m_nDataFile[n++];
		boardY = m_nDataFile[n++];
		// The click bounds below come from these three values. With boardY = 400 and cellSize =
		// 32, boardBottom is 431 and row 0 covers y 400..431; handleClick maps y = 399 to row (431
		// - 399) / 32 = 1.
		cellSize = m_nDataFile[n++]; // width and height of one block

		// area x1,x2,y1,y2

		// rect.x1 ( left edge )
		boardLeft = boardX;
		// rect.x2 ( right edge )
		boardRight = boardX + 12 * cellSize - 1;
		// rect.y1 ( top edge )
		boardTop = boardY - 11 * cellSize + 1;
		// rect.y2 ( bottom edge )
		boardBottom = boardY + cellSize - 1;

		// init the array of tiles
		tiles = new int[12][12];

		// init an array of matched pieces to false
		matched = new boolean[12][12];

		random = new Random();
//------------------------------------------------------------------------------
		// create the background for the app
		// look, we have to handle the first sprite in a special way, in case
		// we end up with a transparent or translucent sprite - we need to draw the canvas BG
		// first so the sprite will have something behind it to draw
		// so set it specially using the first image we get
		s = new Sprite();
		s.setImage( images[nImage++] );
		s.setPosition(0,0);
		FancyContainer fc = new FancyContainer( canvasSize.width, canvasSize.height, this );
		fc.add(s);
		s.getFancy();
		s.flushImage();		// now get rid of the temp img
		fc.setBGColor( Color.white );

		// set the canvas for this app to be the FancyContainer with
		// the background sprite in it; instead of adding the sprite to
		// m_canvas directly
		m_sprites[ 2 ] = fc;
//------------------------------------------------------------------------------

    //
    // backdrop for messages
    backdrop = new Sprite();
    backdrop.setImage( images[ nImage++ ] ); // interior backdrop
    int nBackdropX = m_nDataFile[n++];
    int nBackdropY = m_nDataFile[n++];
    backdrop.setPosition( nBackdropX, nBackdropY );
    backdrop.setShadowOffset( 5, 5, true );
	backdrop.getFancy();
    backdrop.flushImage();

    messageSprite = new AnimateSprite( images[ nImage++ ], m_nDataFile[n++], m_nDataFile[n++], null );
    messageSprite.setPosition( nBackdropX + m_nDataFile[n++], nBackdropY + m_nDataFile[n++] );
    messageSprite.show(false); // no message displayed initially
    messageSprite.getFancy();
    messageSprite.flushImage();

    //
    // start button
    startButton = new AnimateSprite( images[ nImage++ ], m_nDataFile[n++], m_nDataFile[n++], null );
    startButton.setPosition( nBackdropX + m_nDataFile[n++], nBackdropY + m_nDataFile[n++] );
    startButton.show(false);
    startButton.getFancy();
    startButton.flushImage();

    //
    // buttons for quit pause menu
    yesButton = new AnimateSprite( images[ nImage++ ], m_nDataFile[n++], m_nDataFile[n++], null );
    yesButton.setPosition( nBackdropX + m_nDataFile[n++], nBackdropY + m_nDataFile[n++] );
    yesButton.show(false);
    yesButton.getFancy();
    yesButton.flushImage();

    noButton = new AnimateSprite( images[ nImage++ ], m_nDataFile[n++], m_nDataFile[n++], null );
    noButton.setPosition( nBackdropX + m_nDataFile[n++], nBackdropY + m_nDataFile[n++] );
    noButton.show(false);
    noButton.getFancy();
    noButton.flushImage();

    //
    // menu button
    menuButton = new AnimateSprite( images[ nImage++ ], m_nDataFile[n++], m_nDataFile[n++], null );
    // Unlike the buttons on the backdrop, the menu button's position is absolute, not an offset
    // from the backdrop.
    menuButton.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
    menuButton.show(false);
    menuButton.getFancy();
    menuButton.flushImage();

	// selector
    selectorSprite = new AnimateSprite( images[ nImage++ ], m_nDataFile[n++], m_nDataFile[n++], null );
    selectorSprite.show(false);
    selectorSprite.getFancy();
	selectorSprite.flushImage();

    // The selector is drawn at the block sprite's position minus these offsets.
    selectorOffsetX = m_nDataFile[n++];
    selectorOffsetY = m_nDataFile[n++];

//------------------------------------------------------------------------------
    // setup the block sprites
    // create one template block sprite
    // clone that one into the others
    int imgWidth = m_nDataFile[ n++ ]; // width of the tile image
    tileFrameCount = m_nDataFile[ n++ ]; // number of frames in tile animation

    // The blank frame is the last frame of the tile strip, so tile types must stay below it. Cells
    // holding blankTile cannot be clicked, never fall, block falling through them, and are left
    // out of the move search.
    blankTile = tileFrameCount-1;

    // create and add the block sprites
    blockSprites = new AnimateSprite[288];
    Sprite tileTemplate = new AnimateSprite( images[nImage++], imgWidth, tileFrameCount, mediaTracker );
	tileTemplate.show(false);
	tileTemplate.getFancy();
	tileTemplate.flushImage();

	// the fade sprites follow the 144 block sprites
    spriteOffset = 144;

    // create and add the block sprites
    for( int k = 0; k < 2; k++ ) {
        // pc restarts on each pass. The first pass (k == 0) fills slots 144..287 with the fade
        // sprites and the second fills slots 0..143 with the block sprites, so a cell's fade copy
        // sits 144 slots after its block. The fade sprites are also added to the container first.
        int pc = 0;
        for(int y = 0; y < 12; y++ ) {
            for(int x = 0; x < 12; x++ ) {
                AnimateSprite sn = (AnimateSprite) tileTemplate.copy();
                fc.add(sn);
                if(k == 0) {
                    sn.show(false);
                    placeSprite(sn,y,x,false,0);
                    blockSprites[spriteOffset + pc] = sn;
                }
                else {
                    blockSprites[pc] = sn;
                    // The clip covers the whole 12 by 12 grid, from the top of row 11 (boardY -
                    // 11*cellSize) down 12 cells. Blocks that slideBlocksOut sends below the board
                    // are cut off at its edge. Only the block sprites get this clip.
                    Rectangle r = new Rectangle();
                    r.x= boardX;
                    r.y = boardY - 11 * cellSize;
                    r.width = 12*cellSize;
                    r.height = 12*cellSize;
                    blockSprites[pc].setClip(r);
                }
                pc++;
            }
        }
    }

    // Types are drawn from 0..6. balanceTiles needs at least three of each, so an active area
    // needs 21 or more non-blank cells.
    tileTypeCount = 7; // seven different types of tiles

//------------------------------------------------------------------------------
    // create and (re)position the digits
    NumberSprite nms = new NumberSprite(false,false);
    // All six number sprites use the image at nImage without advancing it; the overlay below uses
    // ++nImage to step past it.
    nms.setImage( images[ nImage ] );
    nms.setNumber(score);
    // score: x,y,alignment
    nms.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
    nms.setAlignment( m_nDataFile[n++] );
    m_sprites[5] = nms;
    //
    NumberSprite nml = new NumberSprite(false,false);
    nml.setImage( images[ nImage ] );
    nml.setNumber(level); // level
    // level: x,y,alignment
    nml.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
    nml.setAlignment( m_nDataFile[n++] );
    m_sprites[6] = nml;
    //
    NumberSprite nmc = new NumberSprite(false,false);
    nmc.setImage( images[ nImage ] );
    nmc.setNumber( 0 );
    // cleared count: x,y,alignment
    nmc.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
    nmc.setAlignment( m_nDataFile[n++] );
    m_sprites[7] = nmc;
    //
    NumberSprite nmt = new NumberSprite(false,false);
    nmt.setImage( images[ nImage ] );
    nmt.setNumber( 0 );
    // target count: x,y,alignment
    nmt.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
    nmt.setAlignment( m_nDataFile[n++] );
    m_sprites[8] = nmt;
    //
    NumberSprite nmb = new NumberSprite(false,false);
    nmb.setImage( images[ nImage ] );
    nmb.setNumber( 0 );
    // bonus points: x,y,alignment
    nmb.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
    nmb.setAlignment( m_nDataFile[n++] );
    m_sprites[9] = nmb;
    //
    NumberSprite nmbs = new NumberSprite(false,false);
    nmbs.setImage( images[ nImage ] );
    // score popup: x,y,alignment
    nmbs.setPosition( nBackdropX + m_nDataFile[n++], nBackdropY + m_nDataFile[n++] );
    nmbs.setAlignment( m_nDataFile[n++] );
    nmbs.show(false);
    m_sprites[10] = nmbs;

	// add the backdrop and selector sprites on top 
	fc.add(backdrop);
	fc.add(messageSprite);
	fc.add(startButton);
	fc.add(yesButton);
	fc.add(noButton);
	fc.add(menuButton);
	fc.add(selectorSprite);
//------------------------------------------------------------------------------
	// 12 text button 
	Font font = new Font( "Sans Serif", Font.PLAIN, 40 );
	m_sprites[12] = new TextSprite( font, Color.yellow, Color.black, true );
	( (TextSprite)m_sprites[12] ).setText( m_strStrings[1] );
	m_sprites[12].setPosition( m_nDataFile[n++], m_nDataFile[n++] );
	m_sprites[12].show(false );

	// 12 overlay
	s = new Sprite();
	// ++nImage steps past the shared digit image. This sprite takes slot 12 over from the
	// TextSprite stored just above, so slot 12 is the overlay that pause and the end-of-game
	// screen show and hide.
	s.setImage( images[ ++nImage ] ); // overlay
	s.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
    s.show(false);
	m_sprites[12] = s;
	
	// 13 left button
	s = new ButtonSprite( images[ ++nImage ], 
		m_nDataFile[n++],
		m_nDataFile[n++],
		m_nDataFile[n++], 
		m_nDataFile[n++],
		m_nDataFile[n++] );
	( (ButtonSprite)s ).enable( false );
	m_sprites[13] = s;
	s.setPosition( m_nDataFile[n++], m_nDataFile[n++] );

	// 14 right button
	s = new ButtonSprite( images[ ++nImage ], 
		m_nDataFile[n++],
		m_nDataFile[n++],
		m_nDataFile[n++], 
		m_nDataFile[n++],
		m_nDataFile[n++] );
	( (ButtonSprite)s ).enable( false );
	m_sprites[14] = s;
	s.setPosition( m_nDataFile[n++], m_nDataFile[n++] );
	// init the game state and show the intro screen
	gameState = 0;
	backdrop.show(true);
	messageSprite.setFrame(2);
	messageSprite.show(true);
//------------------------------------------------------------------------------
    super.setImages( images, aSoundClips );
	}
//------------------------------------------------------------------------------
// Utility
    private AnimateSprite getBlockSprite( int row, int col) {
        // Slots 0..143 are the block sprites, one per cell of the full 12 by 12 grid; row and col
        // must lie in 0..11.
        return blockSprites[ col + row*12 ];
    }

//------------------------------------------------------------------------------
	private synchronized boolean handleClick(Event e){


		switch( gameState ){
			case 7:		// paused
				requestFocus();
				break;
			case 1:   // PLAYING!!

				// if they're clicking inside the board, check to see if they're trying to swap a block
				if( ( e.x >= boardLeft ) && ( e.x <= boardRight ) && ( e.y >= boardTop ) && ( e.y <= boardBottom ) ) {
					// convert from screen co-ordinates to (x,y)
					int col = ( e.x - boardLeft) / cellSize;
					int row = ( boardBottom - e.y ) / cellSize;

					// make sure the clicked cell has a piece;
					// if it doesn't have a tile, then play the "bad" sound
					if( ( tiles[col][row] == (-1) ) || ( tiles[col][row] == blankTile ) ) {
						playSound(1); // error sound
						break;
					}

					if(noSelection) { // block not already selected
						selectedCol = col;
						selectedRow = row;
						noSelection = false;

						selectorSprite.setPosition( getBlockSprite(row,col).getX() - selectorOffsetX,
							getBlockSprite(row,col).getY() - selectorOffsetY);
						selectorSprite.show(true);
						playSound(0);
					}
					else { // another block is already selected
						selectorSprite.show(false);

						// A swap is accepted only for an orthogonal neighbour: the same column one
						// row away, or the same row one column away.
						if( ( ( col == selectedCol ) && ( ( selectedRow == row + 1 ) || ( selectedRow == row - 1 ) ) ) ||
							( ( row == selectedRow ) && ( ( selectedCol == col + 1 ) || ( selectedCol == col - 1 ) ) ) ){
							// move accepted
							gameState = 2;
							targetCol = col;
							targetRow = row;
							SwapChosenBlocks();
						}
						else if( ( col == selectedCol ) && ( row == selectedRow ) ){
							// player clicked the already-selected block, deselect it
							selectedCol = (-1);
							selectedRow = (-1);
							noSelection = true;
							selectorSprite.show(false);
							playSound(0);
						}
						else {
							// selecting a different block
							selectedCol = col;
							selectedRow = row;
							noSelection = false;

							selectorSprite.setPosition( getBlockSprite(row,col).getX() - selectorOffsetX,
								getBlockSprite(row,col).getY() - selectorOffsetY);
							selectorSprite.show(true);
							playSound(0);
						}
					}

				}
				// if they're clicking the menu button
				else if( menuButton.hittest(e.x,e.y) ) {
					// Opening the menu leaves the board as it is; in state 6 only the yes and no
					// buttons react.
					gameState = 6;
					menuButton.show(false);
					backdrop.show(true);
					messageSprite.setFrame(4);
					messageSprite.show(true);
				}
	   		   break;
			case 6:
				// if the player clicks "Yes" when asked to quit to menu
				// start a new game
				if( yesButton.hittest(e.x,e.y) ) {
					backdrop.show(false);
					messageSprite.show(false);
					yesButton.show(false);
					noButton.show(false);
					selectorSprite.show(false);
					StartPlaying();
				}
				else if( noButton.hittest(e.x,e.y) ) {
					backdrop.show(false);
					messageSprite.show(false);
					yesButton.show(false);
					noButton.show(false);
					gameState = 1;
				}
				break;
			// Any click on the welcome screen starts a game, not only a click on the start button.
			case 0:
				backdrop.show(false);
				messageSprite.show(false);
				startButton.show(false);
				StartPlaying();
				break;
			case 8:
				if( m_sprites[13].hittest(e.x,e.y) ){
					( (ButtonSprite)m_sprites[13] ).enable( false );
					( (ButtonSprite)m_sprites[14] ).enable( false );
					// go back to the welcome screen
					m_sprites[12].show(false);
					messageSprite.setFrame(2);
					messageSprite.show(true);
					backdrop.show(true);
					gameState = 0;
				}
				else if( m_sprites[14].hittest(e.x,e.y) ){
					waitCursor();
					// The right end-of-game button posts m_strStrings[2] as an action event.
					postEvent( new Event( this, Event.ACTION_EVENT, m_strStrings[2] ) );
					normalCursor();
				}
				break;
		}
		return true;

	}
}
