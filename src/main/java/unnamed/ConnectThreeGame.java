package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

public class ConnectThreeGame extends GameMode {
	
	// Variables unique to this game:
	
	private int rows = 3;
	private int cols = 3;
	
	private int[] winRow;
	private int[] winCol;
	
	/**
	 * Cells are stored row-major, so cell (row, col) is at index row*cols+col; with 3 columns,
	 * (1,2) is index 5.
	 */
	private int[] cells = new int[rows*cols];
	
	private int gridColorA;
	private int gridColorB;
	
	// Animation frame between 0 and 2, used when flashing the winning line:
	private int animFrame = 0;
	
	private int currentPlayer = 1;
	private int mirrored = -1;
	
	private int delayMs = 1000;
	
	// Adds a piece to the selected position. Returns true on success, false on failure (if there is already something there).
	private boolean addPiece(int row, int col) {
		// A cell value of 0 means empty; 1 and 2 are the two players' pieces.
		if (cells[row*cols+col] == 0) {
			cells[row*cols+col] = currentPlayer;
			return true;
		} else
			return false;
	}
	
	private boolean placeNextPiece(boolean action) {
		int shortTries=0;
		
		if (action==true) {
			// Action is true, we want to clear the board and place a single starting piece.
			for (int i=0;i<cells.length;i++)
				cells[i]=0;
			
			// Place the starting piece:
			addPiece(random.nextInt(rows), random.nextInt(cols));
			// Players alternate as 1 and 2, because 3-1 is 2 and 3-2 is 1.
			currentPlayer = 3-currentPlayer;
			
			return false;
		} else {
			// Try to add a piece:
			while (shortTries < 50) {
				// Random probing gives up after 50 misses, so a full or nearly full board can end
				// up being reset instead of filled.
				if (addPiece(random.nextInt(rows),random.nextInt(cols)))
					break;
				shortTries++;
			}
			
			// The turn passes even when no piece was placed.
			currentPlayer = 3-currentPlayer;
			
			// Reset the board if no empty cell was found:
			if (shortTries==50)
				placeNextPiece(true);
			
			// Check every occupied cell for three in a line in any of the four directions:
			
			final int reqCount=3;
			
			// Paired with dirY, these give the steps down-right, down, down-left and right. Up and
			// left are covered by starting from the other end of the line.
			final int[] dirX = new int[]{1,0,-1,1};
			final int[] dirY = new int[]{1,1,1,0};
			
			for (int row=0;row<rows;row++) {
				for (int col=0;col<cols;col++) {
					int value = cells[row*cols+col];
					if (value == 0)
						continue;
					
					// The first slot of winRow and winCol is the start cell. The rest are
					// overwritten for each direction, so after a win they hold the full line.
					winRow[0]=row;
					winCol[0]=col;
					
					for (int dir=0;dir<4;dir++) {
						boolean winner=true;
						for (int i=1;i< reqCount;i++) {
							int tx = row+dirX[dir]*i;
							int ty = col+dirY[dir]*i;
							
							winRow[i]=tx;
							winCol[i]=ty;
							
							// A line that would run off the board fails at once, before the array
							// is read.
							if (tx<0 || tx>=rows || ty<0 || ty>= cols)
								winner=false;
							else if (cells[tx*cols+ty] != value)
								winner=false;
							
							if (!winner)
								break;
						}
						if (winner)
							return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final void update() {
		// States 1-5 and LOSE all roll another move. RESET and any other state lead back to 0.
		final int LOSE = 11;
		final int RESET = 10;
		
		switch (state) {
			case 0:
				// Initial:
				placeNextPiece(true);
				updateActivity(delayMs, false);
				setState(1);
				break;
				
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case LOSE: // Recalculate for a win:
				// A finished line moves the game to LOSE. The next tick still comes from LOSE, so
				// play keeps adding pieces.
				if (placeNextPiece(false))
					setState(LOSE);
				else
					setState(1);
				updateActivity(delayMs, false);
				break;
				
			case RESET:
				// Reset
				setState(0);
				if (activity!=null)
					activity.startTiming(20);
				break;
				
			default:
				// Any other state: go to reset
				setState(RESET);
				if (activity!=null)
					activity.startTiming((int)(100.0f*getSpeedFactor()));
				break;
		}
	}
	
	@Override
	public final void draw(Canvas c, int width, int height, boolean newFrame) {
		if (newFrame == true) {
			topText = "" + resources.getText(R.string.desc_game_3wins);
			bottomText = topText;
			
			color1 = color2 = color3 = color4 = midGray;
			color5 = blackGray;
			fontSize=20;
			displayText = "";
		}
		
		super.draw(c, width, height, newFrame);
		drawPanel(color1,color2,color3,color4,color5,c);
		
		// Counters go under the grid in states 1 and 11 and over it in every other state (see the
		// matching check below).
		if (state==11 || state==1)
			drawCounters(state, c);
		
		float cx = width * 2/7;
		float ex = width * 5/7;
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		final int size=(int)(25*sizeScale); 	// Icon size
		
		int startColor = gridColorA;
		int endColor = gridColorB;
		
		// animFrame cycles 0, 1, 2 on each draw, so the win flash steps one frame per redraw.
		animFrame++;
		if (animFrame>=3)
			animFrame=0;
		
		for (int y=0;y<rows;y++) {
			for (int x=0;x<cols;x++) {
				int dx = x;
				
				// Both branches give the same column only when mirrored is not -1 and activity is
				// set. Otherwise the column is flipped, e.g. x=0 becomes 2 on a 3-wide grid.
				if (mirrored != -1 && activity!=null)
					dx = x;
				else
					dx = cols-1-x;
				
				int value = cells[y*cols + x];
				
				int alpha=255;
				if (state==6 || state==7 || state==8 || state==9) {
					// 6-9 are win states. In win states, we flash the pieces in the win position to attract the user.
					alpha = 55;
					
					int frame = animFrame;
					
					for (int i=0;i<3;i++) {
						if (y==winRow[i] && x==winCol[i]) {
							// In a win state each winning cell dims to 55 on the one frame that
							// matches its position in the line. This makes the dim spot travel
							// along the line.
							if (frame!=i)
								alpha=255;
						}
					}
				}
				
				if (value==0) {
					// Neutral colour:
					startColor = gridColorA;
					endColor = gridColorB;
				} else if (value==1) {
					// Ring:
					p.setColor(0xffcccccc);
					p.setAlpha(alpha);
					// Cells are spaced 2*size apart and the grid is centred between 2/7 and 5/7 of
					// the width. The inner circle in blackGray turns the disc into a ring.
					c.drawCircle((cx+ex)/2f-cols*size + size + dx*2*size,height/2-rows*size + size + y*2*size, size,p);
					p.setColor(blackGray);
					p.setAlpha(255);
					c.drawCircle((cx+ex)/2f-cols*size + size + dx*2*size, height/2-rows*size + size + y*2*size, size-(10*sizeScale),p);
				} else if (value==2) {
					// Cross:
					p.setColor(0xffcccccc);
					p.setAlpha(alpha);
					p.setStrokeWidth(10*sizeScale);
					p.setStrokeCap(Paint.Cap.ROUND);
					float cdx = (cx+ex)/2f-cols*size + size + dx*2*size;
					int cdy = height/2-rows*size + size + y*2*size;
					
					int sizeLen = size*3/4;
					
					c.drawLine(cdx-sizeLen,cdy-sizeLen,cdx+sizeLen,cdy+sizeLen,p);
					c.drawLine(cdx+sizeLen, cdy-sizeLen, cdx-sizeLen,cdy+sizeLen,p);
				}
			}
		}
		
		if (state != 11 && state != 1)
			drawCounters(state, c);
		
		drawHud(c);
	}
	
	@Override
	public final void reset(boolean immediate) {
		super.reset(immediate);
		
		for (int i=0;i<cells.length;i++)
			cells[i]=0;
		
		// Not used on this game mode:
		Color.rgb(255,10,10);
		Color.rgb(225,10,10);
		Color.rgb(255,255,0);
		Color.rgb(225,225,0);
		
		gridColorA = Color.rgb(10,10,10);
		gridColorB = Color.rgb(10,10,10);
		
		switch (getDifficulty()) {
			case 0:
				delayMs=1200;
				break;
			case 1:
				delayMs=1000;
				break;
			case 2:
				delayMs=500;
				break;
			case 3:
				delayMs=300;
				break;
		}
		
		// reset() allocates these, so it must run before the first update() that checks for a win.
		winRow = new int[3];
		winCol = new int[3];
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
		super.handleInput(player1,player2,player3,player4);
	}
}
