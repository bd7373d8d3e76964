/*
 * Runs a timed judgement round on a 4-by-4 maze of tiles, each joining its six gates in three
 * pairs, with a mouse drawn at the left edge and a cheese at the right. In some rounds the cheese
 * sits at the mouse's true exit and in others at a decoy row. update builds a random maze and
 * traces every left-edge start through it with getExit. It retries until the longest path to the
 * right edge is long enough, then places the cheese and sets state 11 when it is right or 1 when
 * it is not. draw maps each cell's gate pairing to one of fifteen tile bitmaps that reset loads,
 * so reset must run before draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

public class MouseMazeGame extends GameMode
{

	/**
	 * Grid size; gateConnections, the path tracing and the drawing loops follow these two values,
	 * and the validity threshold in update is their sum plus one.
	 */
	private int mazeColumns = 4;
	private int mazeRows = 4;
	/**
	 * Indexed [column][row][slot]; each cell's six slots hold gates 1 to 6 as three pairs (0,1),
	 * (2,3) and (4,5), each pair a passage through the tile. A zero in slot 0 means no maze has
	 * been generated yet.
	 */
	private int gateConnections[][][]; 
	/**
	 * Tiles 0 to 14, border pieces 15, 16 and 19 to 24, cheese 17 and mouse 18; reset fills the
	 * array.
	 */
	private Bitmap bitmaps[];
	
	/**
	 * correctMouseRow is the left-edge row where the mouse starts; correctMouseCol is the
	 * right-edge row where the cheese is drawn, real exit or decoy; fakeMouseCol is the exit row
	 * of another start, kept as a decoy.
	 */
	private int correctMouseRow, correctMouseCol, fakeMouseCol;
	/**
	 * Milliseconds passed to updateActivity for each round; reset replaces it according to the
	 * player count.
	 */
	private int timeLimit;
	private boolean bitmapsScaled;
	
	
	public MouseMazeGame()
	{
		super();
		gateConnections = new int[mazeColumns][mazeRows][6];
		correctMouseRow = 0;
		correctMouseCol = 0;
		fakeMouseCol = 0;
		timeLimit = 3000;
		bitmapsScaled = false;
	}
	/**
	 * Returns the gate paired with glid in cell (s, m): an even slot pairs with the next one, an
	 * odd slot with the previous one. Example: slots {1,4,2,6,3,5} with glid 6 at slot 3 give slot
	 * 2, gate 2. Once randomizeGates has run, every cell holds gates 1 to 6 once each, so -1 is
	 * not returned for those gates.
	 */
	private int getExit(int s, int m, int glid)
	{
		for(int i = 0; i<6; i++){
			if(gateConnections[s][m][i] == glid){
				if(i%2==0)
					return gateConnections[s][m][i+1];
				else
					return gateConnections[s][m][i-1];
			}
		}
		return -1;
	}
	/**
	 * Returns the smallest positive value missing from the first arrayLen entries; each match
	 * moves to the next candidate and restarts the scan (i = -1, then i++ gives 0). Example: {1,
	 * 2} matches 1, then 2, then finds 3 free.
	 */
	private static int findFreeValue(int values[], int arrayLen)
	{
		int result = 1;
		for(int i = 0; i<arrayLen; i++){
			if(values[i]==result){
				i=-1;
				result++;
			}
		}
		return result;
	}
	/**
	 * True when a cell's slots are 1 followed by the five given gates, that is, one exact pairing
	 * in the order randomizeGates writes.
	 */
	private static boolean matchesPattern(int pattern[], int glid2, int glid3, int glid4, int glid5, int glid6)
	{
		return (pattern[0]==1&&pattern[1]==glid2&&pattern[2]==glid3&&pattern[3]==glid4&&pattern[4]==glid5&&pattern[5]==glid6);
	}
	/**
	 * Rolls a gate from 2 to 6 that is absent from the first arrayLen entries; after a re-roll the
	 * scan restarts, because the new value may equal an entry already passed. A free value exists
	 * for any arrayLen up to 5.
	 */
	private int pickGate(int values[], int arrayLen)
	{
		int result = random.nextInt(5)+2;
		boolean reset;
		for(int i = 0; i<arrayLen; i++){
			reset = false;
			while(values[i]==result){
				result = random.nextInt(5)+2;
				reset = true;
			}
			if(reset)
				i=-1;
		}
		return result;
	}
	/**
	 * Fills every cell with a random pairing of gates 1 to 6: slot 0 is 1, slots 2 and 4 take the
	 * smallest free gate, and slots 1, 3 and 5 take a random free gate. Each pair therefore lists
	 * its smaller gate first, so only fifteen layouts occur, the fifteen patterns that draw tests.
	 */
	private void randomizeGates(){
		for(int i = 0; i<mazeColumns; i++){
			for(int j = 0; j<mazeRows; j++){
				gateConnections[i][j][0] = 1;
				gateConnections[i][j][1] = pickGate(gateConnections[i][j],1);
				gateConnections[i][j][2] = findFreeValue(gateConnections[i][j],2);
				gateConnections[i][j][3] = pickGate(gateConnections[i][j],3);
				gateConnections[i][j][4] = findFreeValue(gateConnections[i][j],4);
				gateConnections[i][j][5] = pickGate(gateConnections[i][j],5);
			}
		}
	}

	@Override
	public final void update()
	{	
		// State 10 waits and moves to 0; states 0, 1 and 11 build and publish a new round; any
		// other state returns to 10 after a short delay.
		switch(state) {
		
		case 10: // NEW GAME BUTTON CLICKED
			setState(0);
			// With a speed factor of 1 this waits 2000 ms.
			int counter = (int)(2000*getSpeedFactor());
			if(activity != null)
				activity.startTiming(counter);
			break;
			
		case 11: // GRADING USER INPUT
		case 1: // GAME IN PROGRESS
		case 0: // GAME NEW
			// Gates are drawn once here; each failed check below draws a fresh set, so the loop
			// repeats until some start has a long enough path.
			randomizeGates();
			boolean validMaze = false;
			while(!validMaze){
				// Each start's step count begins at -1, and its exit row stays -1 unless the mouse
				// leaves through the right edge.
				int[] mazeLengths = new int[mazeRows];
				int[] mazeResults = new int[mazeRows];
				for(int i = 0; i<mazeRows; i++){
					mazeLengths[i]=-1;
					mazeResults[i]=-1;
				}
				// Traces a mouse from every left-edge row, entering column 0 through gate 1.
				for(int mouseStartingRow = 0; mouseStartingRow<mazeRows; mouseStartingRow = mouseStartingRow + 1){
					int mouseRow = mouseStartingRow;
					int mouseColumn = 0;
					int glid = 1;
					// Gates 1 and 4 lead left and right, gates 2 and 3 to row - 1, gates 5 and 6
					// to row + 1; the next cell is entered through the facing gate.
					while(mouseColumn>=0&&mouseColumn<mazeColumns&&mouseRow>=0&&mouseRow<mazeRows){
						// Records cells visited minus one, so a mouse crossing four cells straight
						// scores 3.
						mazeLengths[mouseStartingRow]=mazeLengths[mouseStartingRow]+1;
						switch (getExit(mouseColumn,mouseRow,glid)){
							case 1: mouseColumn--; glid = 4; break;
							case 2: mouseRow--; glid = 6; break;
							case 3: mouseRow--; glid = 5; break;
							case 4: mouseColumn++; glid = 1; break;
							case 5: mouseRow++; glid = 3; break;
							case 6: mouseRow++; glid = 2; break;
						}
						// Top and bottom edges reflect the mouse back into the same cell through
						// the neighbouring gate on that side. Example: on the last row, leaving by
						// gate 5 gives row 4 and gate 3, which this turns back into row 3 and gate
						// 6.
						if(mouseRow>=mazeRows){ mouseRow--; glid=glid+3;} if(mouseRow<0){ mouseRow++; glid=glid-3;}
					}
					// Leaving through gate 1 of column 0 ends the trace with the result still -1.
					if(mouseColumn==mazeColumns){
						mazeResults[mouseStartingRow]=mouseRow;
					}
				}
				// Among starts that reach the right edge, the longest path (the later row on ties)
				// becomes the correct mouse. The fake is the row it displaced, or a later shorter
				// one with positive length. Example: lengths {5, -, 12, 8} with exits {2, -1, 0,
				// 1} give correct row 2 and fake row 3.
				int longestMaze = 0;
				int correctMouse = 1;
				int fakeMouse = 0;
				for(int mnr = 0; mnr<mazeRows; mnr++){
					if(mazeResults[mnr]>=0){
						if(longestMaze<=mazeLengths[mnr]){
							longestMaze = mazeLengths[mnr];
							fakeMouse = correctMouse;
							correctMouse= mnr;
						} else if (mazeLengths[mnr]>0){
							fakeMouse = mnr;
						}
					}
				}
				// For a 4-by-4 maze the longest path must exceed 9 steps, which means visiting at
				// least 11 cells.
				if(longestMaze>(mazeRows+mazeColumns+1)){
					validMaze = true;
					correctMouseRow = correctMouse;
					correctMouseCol = mazeResults[correctMouse];
					fakeMouseCol = mazeResults[fakeMouse];
				} else {
					randomizeGates();
				}
			}
			
			// 0.2 chance of a random wrong cheese position,
			// 0.4 chance of the fake mouse's exit,
			// 0.4 chance that the shown cheese is correct.
			int inputMethod = random.nextInt(10);
			 // Only the two decoy branches clear validMaze, which from here on tells whether the
			 // shown cheese is at the real exit.
			 if(inputMethod<2){
				// Re-rolled until it differs from the real exit row, so this branch shows a wrong
				// position.
				int temp = random.nextInt(mazeRows);
				while(temp==correctMouseCol)
					temp = random.nextInt(mazeRows);
				correctMouseCol = temp;
				validMaze = false;
			} else if(inputMethod<6){
				correctMouseCol = fakeMouseCol;
				validMaze = false;
			} if(validMaze){
				// State 11 marks a round whose shown cheese is correct and state 1 one whose
				// cheese is not; updateActivity then gets the round's time limit.
				setState(11);
			} else {
				setState(1);
			}
			updateActivity(timeLimit,true);
			break;
			
		default: // USER WON
		// Any state not listed returns to 10 after 100 ms times the speed factor.
		setState(10);
		int delay = (int)(100 * getSpeedFactor());
		if(activity != null)
			activity.startTiming(delay);
		break;
		}
	}
	
	@Override
	public final void draw(Canvas canvas, int width, int height, boolean newFrame)
	{
		if (newFrame) {
			topText = ""+ resources.getText(R.string.desc_game_mousecheese);
			bottomText = topText;
			color1 = midGray;color2 = color1;color3 = color1;color4 = color1;// display
			color5 = blackGray; // clear
			fontSize = 20;
			// French text uses the smaller font size 15.
			if(resources.getText(R.string.language).equals("fr"))
				fontSize = 15;
			displayText = "";
		}
		super.draw(canvas, width, height, newFrame);
		// Rescale if needed and not done yet.
		if(this.bitmapsNeedScaling() && (!bitmapsScaled)){
			// reset clears this flag when it loads fresh unscaled bitmaps, so each set is scaled
			// once.
			bitmapsScaled = true;
			for(int i = 0; i<bitmaps.length; i++){
				bitmaps[i]=Bitmap.createScaledBitmap(bitmaps[i], (int)(bitmaps[i].getWidth()*sizeScale), (int)(bitmaps[i].getHeight()*sizeScale), true);
			}
		}
		drawPanel(color1, color2, color3, color4, color5, canvas);
		// In the two playing states the counters go under the maze; otherwise they are drawn near
		// the end, over it.
		if(state==11||state==1){ drawCounters(state, canvas); } // need to paint counters over game bg
		// A generated cell has 1 in slot 0, so zero means no maze yet and nothing is drawn.
		if(gateConnections[0][0][0]!=0){
			Paint mazeTilePaint = new Paint();
			mazeTilePaint.setAntiAlias(true);
			int pieceWidth = bitmaps[0].getWidth();
			int pieceHeight = bitmaps[0].getHeight();
			// The maze is drawn on a canvas rotated by -90 degrees, so the axes are swapped.
			int mazeX = (height-mazeColumns*pieceWidth)/2;
			int mazeY = (width-mazeRows*pieceHeight)/2;
			// The matching +90 turn after the loops must follow them, or the percent bar and HUD
			// would also be drawn rotated.
			canvas.rotate(-90,height/2,height/2);
			// Indices -1, mazeColumns and mazeRows form a one-tile border ring: corners, the mouse
			// column, the cheese column and the top and bottom strips.
			for(int i = -1; i<=mazeColumns; i++){
				for(int j = -1; j<=mazeRows; j++){				
					if(i==-1&&j==-1){
						// Pieces on the first border column or row are shifted 30 scaled units
						// toward the grid.
						canvas.drawBitmap(bitmaps[21], i*pieceWidth+mazeX+30*sizeScale, j*pieceHeight+mazeY+30*sizeScale, mazeTilePaint);
					}else if(i==-1&&j==mazeRows){
						canvas.drawBitmap(bitmaps[22], i*pieceWidth+mazeX+30*sizeScale, j*pieceHeight+mazeY, mazeTilePaint);
					} else if(i==mazeColumns&&j==-1){
						canvas.drawBitmap(bitmaps[24], i*pieceWidth+mazeX, j*pieceHeight+mazeY+30*sizeScale, mazeTilePaint);	
					} else if(i==mazeColumns&&j==mazeRows){
						canvas.drawBitmap(bitmaps[23], i*pieceWidth+mazeX, j*pieceHeight+mazeY, mazeTilePaint);
					} else if(i==-1){ //left side
						// The mouse tile marks the start row; the cheese tile on the right marks
						// correctMouseCol, which may be a decoy.
						if(j==correctMouseRow){
							canvas.drawBitmap(bitmaps[18], i*pieceWidth+mazeX+30*sizeScale, j*pieceHeight+mazeY, mazeTilePaint);
						} else {
							canvas.drawBitmap(bitmaps[19], i*pieceWidth+mazeX+30*sizeScale, j*pieceHeight+mazeY, mazeTilePaint);
						}
					} else if(i==mazeColumns){ // right side
						if(j==correctMouseCol){
							canvas.drawBitmap(bitmaps[17], i*pieceWidth+mazeX, j*pieceHeight+mazeY, mazeTilePaint);
						} else {
							canvas.drawBitmap(bitmaps[20], i*pieceWidth+mazeX, j*pieceHeight+mazeY, mazeTilePaint);
						}
					} else if(j==-1){ // top side
						canvas.drawBitmap(bitmaps[15], i*pieceWidth+mazeX, j*pieceHeight+mazeY+30*sizeScale, mazeTilePaint);
					} else if(j==mazeRows){ // bottom side
						canvas.drawBitmap(bitmaps[16], i*pieceWidth+mazeX, j*pieceHeight+mazeY, mazeTilePaint);
					} else { // internal pieces. 
						int x = mazeX+i*pieceWidth;
						int y = mazeY+j*pieceHeight;
						int n = -1;
						// A generated cell matches exactly one of these fifteen patterns, so n
						// ends between 0 and 14 and picks that pairing's tile.
						if(matchesPattern(gateConnections[i][j], 2,3,4,5,6)) { n = 4; }
						if(matchesPattern(gateConnections[i][j], 2,3,5,4,6)) { n = 3; }
						if(matchesPattern(gateConnections[i][j], 2,3,6,4,5)) { n = 5; }
						if(matchesPattern(gateConnections[i][j], 3,2,4,5,6)) { n = 8; }
						if(matchesPattern(gateConnections[i][j], 3,2,5,4,6)) { n = 7; }
						if(matchesPattern(gateConnections[i][j], 3,2,6,4,5)) { n = 6; }
						if(matchesPattern(gateConnections[i][j], 4,2,3,5,6)) { n = 2; }
						if(matchesPattern(gateConnections[i][j], 4,2,5,3,6)) { n = 1; }
						if(matchesPattern(gateConnections[i][j], 4,2,6,3,5)) { n = 0; }
						if(matchesPattern(gateConnections[i][j], 5,2,3,4,6)) { n = 14; }
						if(matchesPattern(gateConnections[i][j], 5,2,4,3,6)) { n = 13; }
						if(matchesPattern(gateConnections[i][j], 5,2,6,3,4)) { n = 12; }
						if(matchesPattern(gateConnections[i][j], 6,2,3,4,5)) { n = 10; }
						if(matchesPattern(gateConnections[i][j], 6,2,4,3,5)) { n = 9; }
						if(matchesPattern(gateConnections[i][j], 6,2,5,3,4)) { n = 11; }
						canvas.drawBitmap(bitmaps[n], x, y, null);
					}
				}
			}
			canvas.rotate(90,height/2,height/2);
		}
		// Moves the percent bar down 10 pixels, then restores the offset.
		canvas.translate(0, 10); 
		view.drawPercentBar(canvas); 
		canvas.translate(0, -10);
		if(state!=11 && state!=1){ drawCounters(state, canvas); }// need to paint text over game bg
		drawHud(canvas);	
	}
	
	@Override
	public final void reset(boolean immediate)
	{
		super.reset(immediate);
		// Indexes must match those draw uses for tiles, border pieces, cheese and mouse.
		bitmaps = new Bitmap[25];
		bitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.m0);
		bitmaps[1] = BitmapFactory.decodeResource(resources, R.drawable.m1);
		bitmaps[2] = BitmapFactory.decodeResource(resources, R.drawable.m2);
		bitmaps[3] = BitmapFactory.decodeResource(resources, R.drawable.m3);
		bitmaps[4] = BitmapFactory.decodeResource(resources, R.drawable.m4);
		bitmaps[5] = BitmapFactory.decodeResource(resources, R.drawable.m5);
		bitmaps[6] = BitmapFactory.decodeResource(resources, R.drawable.m6);
		bitmaps[7] = BitmapFactory.decodeResource(resources, R.drawable.m7);
		bitmaps[8] = BitmapFactory.decodeResource(resources, R.drawable.m8);
		int sx = bitmaps[0].getWidth();
		int sy = bitmaps[0].getHeight();
		// Tiles 9 to 14 are made from tiles 3 to 8 rescaled with a negated height, giving the
		// other six pairings their own bitmaps.
		bitmaps[9] = Bitmap.createScaledBitmap(bitmaps[3], sx, -sy, false);
		bitmaps[10] = Bitmap.createScaledBitmap(bitmaps[4], sx, -sy, false);
		bitmaps[11] = Bitmap.createScaledBitmap(bitmaps[5], sx, -sy, false);
		bitmaps[12] = Bitmap.createScaledBitmap(bitmaps[6], sx, -sy, false);
		bitmaps[13] = Bitmap.createScaledBitmap(bitmaps[7], sx, -sy, false);
		bitmaps[14] = Bitmap.createScaledBitmap(bitmaps[8], sx, -sy, false);
		bitmaps[15] = BitmapFactory.decodeResource(resources, R.drawable.m9);
		sx = bitmaps[15].getWidth();
		sy = bitmaps[15].getHeight();
		bitmaps[16] = Bitmap.createScaledBitmap(bitmaps[15], sx, -sy, false);
		bitmaps[17] = BitmapFactory.decodeResource(resources, R.drawable.mcheese);
		bitmaps[18] = BitmapFactory.decodeResource(resources, R.drawable.mmouse);
		bitmaps[19] = BitmapFactory.decodeResource(resources, R.drawable.mnothing);
		sx = bitmaps[19].getWidth();
		sy = bitmaps[19].getHeight();
		// Here the width is negated, so the right-edge blank derives from the left one.
		bitmaps[20] = Bitmap.createScaledBitmap(bitmaps[19], -sx, sy, false);
		bitmaps[21] = BitmapFactory.decodeResource(resources, R.drawable.m10);
		sx = bitmaps[21].getWidth();
		sy = bitmaps[21].getHeight();
		bitmaps[22] = Bitmap.createScaledBitmap(bitmaps[21], sx, -sy, false);
		// The other three corners derive from one corner bitmap by negating the height, both
		// sizes, or the width.
		bitmaps[23] = Bitmap.createScaledBitmap(bitmaps[21], -sx, -sy, false);
		bitmaps[24] = Bitmap.createScaledBitmap(bitmaps[21], -sx, sy, false);
		bitmapsScaled = false;
		// The player count (1 to 4) picks the time limit, so case 0 is never reached and four
		// players keep the previous limit.
		switch(getPlayerCount()){
		case 0: timeLimit = 8000; break;
		case 1: timeLimit = 5000; break;
		case 2: timeLimit = 3000; break;
		case 3: timeLimit = 2000; break;
		}
	}
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		// Input handling is left entirely to GameMode.
		super.handleInput(player1, player2, player3, player4);
	}
}
