package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

/**
 * Plays a self-running Connect Four on a 7x5 board, one random piece per update, and restarts when
 * a column search fails.
 */
public class Connect4Game extends GameMode {
    //number of columns and rows
    private int cols = 7;
    private int rows = 5;

    // 0 = blank
    // 1 = red piece
    // 2 = yellow piece
    // these arrays are indexed by both column and row. Column * rows + Row
    private int[] board = new int[cols*rows];

    // fill and shade colors for each kind of square
    private int redColor, redShadeColor;
    private int yellowColor, yellowShadeColor;
    private int emptyColor, emptyShadeColor;

    /**
     * Cells of the last four-in-a-row scan, filled in place; they hold the winning line only when
     * the scan returned true.
     */
    private int[] winCols;
    private int[] winRows;
    private int highlightFrame = 0;

    //first move
    private int player = 1;
    
    /**
     * Flipped on every reset; any value other than -1 draws rows in natural order instead of
     * mirrored.
     */
    private int direction = -1;

    private int moveDelay = 1000;

    //applies the results of a scheduled move, and then plans the next one or ends
    //returns true if a four-in-a-row is on the board
    private boolean playMove(boolean isReset){

	// A reset clears the board and seeds four random pieces, alternating players, so play starts
	// mid-game.
	if(isReset){
	    // reset the board to all blanks
	    //just a few random moves just so the board isn't completely empty
	    for(int i=0;i<board.length;i++){
		board[i]=0;
	    }

	    dropPiece(random.nextInt(cols));

	    //flip sides
	    player = 3-player;

	    //second piece
	    dropPiece(random.nextInt(cols));

	    //flip sides
	    player = 3-player;

	    //third piece
	    dropPiece(random.nextInt(cols));

	    //flip sides
	    player = 3-player;

	    //fourth piece
	    dropPiece(random.nextInt(cols));

	    //flip sides
	    player = 3-player;
	    
	    direction *= -1;
	    return false;
	}

	// Fifty random picks can miss a free column, so a partly open board can still be cleared.
	int numTries = 0;

	//if we got here, drop a new piece
	//try to make a move 50 times before giving up,
	//because dropping a piece into a full column won't work
	while(numTries < 50){
	    //pick a column at random and try to move there
	    // (watch out, you might not be able to move here!)
	    int chosenColumn = random.nextInt(cols);

	    //if there was space, we moved, so stop
	    if(dropPiece(chosenColumn)){
		break;
	    }
	    //if there was no space, try again
	    numTries++;
	}
	//flip sides
	player = 3-player;
	
	
	//if even after all those tries we didn't find a move...just clear the board
	if(numTries == 50){
	    // Recursion here only clears and reseeds; the scan below then runs on the fresh board.
	    playMove(true);
	}

	//scan for a four-in-a-row
	// uses two indexes to scan through every square on the board
	int col;
	int row;
	int colChange;
	int rowChange;
	// For each occupied cell, tests four directions: up-right, up, up-left and right, three steps
	// each.
	for (int column = 0; column < cols; column++) {
	    for (int r = 0; r < rows; r++) {
		int cont = board[column * rows + r];
		boolean win = false;
		if(cont != 0){
		    col = column;
		    row = r;
		    winCols[0] = col;
		    winRows[0] = row;
		    for(int ind=0;ind < 4; ind++) {
			win = true;
			// Paired offsets per direction; e.g. index 2 steps column -1, row +1, so from (3,0) it
			// checks (2,1), (1,2), (0,3).
			int[] xMod = {1, 0, -1, 1};
			int[] yMod = {1, 1, 1, 0};
			colChange = xMod[ind];
			rowChange= yMod[ind];
			for(int i=1;i<4;i++) {
			    int nCol = col + i*colChange;
			    int nRow = row + i*rowChange;
			    winCols[i] = nCol;
			    winRows[i] = nRow;
			    // Leaving the board ends this direction before the array is read out of range.
			    if(nCol < 0 || nCol >= cols || nRow < 0 || nRow >= rows) {
				win = false;
				break;
			    }
			    int testCont = board[nCol*rows + nRow];
			    if(testCont != cont){
				win = false;
				break;
			    }
			}
			if(win) return true;
		    }

		}
	    }
	}

	
	//no four-in-a-row found, the game continues
	return false;
    }
    
    /**
     * Places the current player's piece on the lowest empty row of a column; returns false if the
     * top row is taken.
     */
    private boolean dropPiece(int column) {
	//find the first free space
	int row = rows-1;
	// A full column is known from its top cell alone because pieces always stack from row 0
	// upward.
	if(board[column * rows + row] != 0) return false; //no free space
	// Walks down while the cell below is empty; row 0 is the floor.
	while(row > 0) {
	    if(board[column * rows + row - 1] != 0) break;
	    row--;
	}
	board[column * rows + row] = player;
	return true;
    }

    @Override
    public final void update() {
	// States 1-5 and 11 run one move each; 11 means the last move made a line, else 1. Other
	// unlisted states pass through 10 and back to 0 for a new game.
	switch(state) {
	case 0:
	    //begin the game
	    playMove(true);
	    updateActivity(moveDelay, false);
	    setState(1);
	    break;

	case 1:
	case 2:
	case 3:
	case 4:
	case 5:
	case 11:
	    if(playMove(false)){
		setState(11);
	    }else{
		setState(1);
	    }
	    updateActivity(moveDelay, false); 
	    break;
	    
	case 10:
	    //request a new game
	    setState(0);
	    if(activity != null){
		activity.startTiming(20);
	    }
	    
	    break;
	    
	default:
	    setState(10);
	    //pause briefly and then start a new game
	    int maxWait = (int)(100*getSpeedFactor());
	    if(activity != null) activity.startTiming(maxWait);

	    break;
	}
    }

    @Override
    public final void draw(Canvas c, int width, int height, boolean newFrame){
	if(newFrame){
	    //set the message strings
	    topText = resources.getText(R.string.desc_game_4wins)+"";
	    bottomText = topText;
	    //remove the panel highlights
	    color1 = color2 = color3 = color4 = midGray;
	    color5 = blackGray;
	    fontSize = 20;
	    displayText = "";
	}

	super.draw(c, width, height, newFrame);
	drawPanel(color1, color2, color3, color4, color5, c);

	//draw all square shadows and mask out some squares if needed
	if(state == 11 || state == 1) drawCounters(state, c);

	//the board sits between 2/7 and 5/7 of the width
	float xMin = 2*width/7;
	float xMax = 5*width/7;

	Paint p = new Paint();
	p.setAntiAlias(true);

	int circleSize = (int) (18 * sizeScale);
	int cont;

	int fillColor = emptyColor;
	int shadeColor = emptyShadeColor;

	//make the non-highlighted squares translucent, and go through the selected and accepted squares to see if the current one is in it
	int transparency = 255;
	// Cycles 0-3 each frame so one of the four winning pieces blinks at a time.
	highlightFrame++;
	if(highlightFrame >= 4) highlightFrame = 0;
	for(int nx = 0; nx < cols; nx++) {
	    for(int ny = 0; ny < rows; ny++) {
		int y;
		// Without an activity the board is always drawn mirrored.
		if(direction != -1 && activity != null) {
		    y = ny;
		} else {
		    y = rows - 1 - ny;
		}
		//what color do we make this square?
		cont = board[nx*rows + ny];
		if(cont == 0){
		    //it's empty
		    fillColor = emptyColor;
		    shadeColor = emptyShadeColor;
		}else{
		    if(cont == 1){
			//red piece
			fillColor = redColor;
			shadeColor = redShadeColor;
		    }else{
			if(cont == 2){
			    //yellow piece
			    fillColor = yellowColor;
			    shadeColor = yellowShadeColor;
			}
		    }
		}

		//if we're in the post-move pause, check for if this square is part of the four-in-a-row and highlighted
		//if it's not highlighted, make it transparent
		//if it is, make it opaque
		if(state == 6 || state == 7 || state == 8 || state == 9) {
		    // During states 6-9 non-winning cells dim to 55; the winning cell whose index matches
		    // the frame also stays dim, giving the blink.
		    transparency = 55;
		    for(int i=0; i<4; i++) {
			if(nx == winCols[i] && ny == winRows[i]) {
			    if(highlightFrame != i) {
				transparency = 255;
			    }
			}
		    }
		}
		p.setColor(fillColor);
		p.setAlpha(transparency);
		//draw the piece
		float xStart = (xMin+xMax)/2 - rows*circleSize + circleSize + y*2*circleSize; //center X
		float yStart = height/2 - cols*circleSize + circleSize + nx*circleSize*2;
		c.drawCircle(xStart, yStart, circleSize, p);
		//draw the shadow
		p.setColor(shadeColor);
		p.setAlpha(transparency);

		xStart = (xMin+xMax)/2 - rows*circleSize + circleSize + y*2*circleSize; //center X
		yStart = height/2 - cols*circleSize + circleSize + nx*circleSize*2;
		// Draws a smaller circle in the shade colour inside the piece.
		c.drawCircle(xStart, yStart, circleSize - 10, p);
	    }
	}

	//if we took out some squares, draw the ones we took back on top of it
	if(state != 11 && state != 1) drawCounters(state, c);

	drawHud(c);
    }

    /**
     *  Initialize the game
     */
    @Override
    public final void reset(boolean immediate){
        super.reset(immediate);
	//clear the board
	for(int i=0;i<board.length;i++){
	    board[i]=0;
	}
	//reset colors
	redColor = Color.rgb(255, 10, 10);
	redShadeColor = Color.rgb(225, 10, 10);
	yellowColor = Color.rgb(255, 255, 0);
	yellowShadeColor = Color.rgb(225, 225, 0);
	emptyColor = Color.rgb(10, 10, 10);
	emptyShadeColor = Color.rgb(10, 10, 10);
	
	// Frames outside 0-3 keep the previous delay, initially 1000.
	switch(getDifficulty()){
	    // 0 = easiest
	case 0:
	    moveDelay = 700;
	    break;
	case 1:
	    moveDelay = 500;
	    break;
	case 2:
	    moveDelay = 350;
	    break;
	case 3:
	    moveDelay = 250;
	    break;
	}
	// Fresh arrays on each reset; draw reads them, so reset must run before the first draw.
	winCols = new int[4];
	winRows = new int[4];
    }

    /** 
     *  Call this to handle physical keys or startup messages
     */
    @Override
    public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
        super.handleInput(player1,player2,player3,player4);
    }
}
