/*
 * Animates a grid of cells that switch between a lit and an unlit picture, lighting more cells
 * over time until more than half are lit. Cells live in flat arrays indexed column by column,
 * index = column * rows + row, sized for the largest 33 by 49 grid. reset() picks the grid size
 * and timings from the difficulty, and update() calls stepCells() once per step, moving to state
 * 11 on a lit majority. In the loss or victory state, draw() slides lit cells toward lower
 * indices, and update() leaves that state only once a draw moves none.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

public class LightGridGame extends GameMode 
{
	private Bitmap positiveBitmap;
	private Bitmap negativeBitmap;

	private int columns = 4;
	private int rows = 6;
	
	private int maxColumns = 33;
	private int maxRows = 49;
	
	/**
	 * The arrays span the largest grid, so a smaller grid uses only the first columns*rows
	 * entries.
	 */
	private boolean[] lit = new boolean[maxColumns * maxRows];
	private int[] colors = new int[maxColumns * maxRows];
	/**
	 * Steps a cell must wait before it may change again; decremented every step and allowed to go
	 * below zero.
	 */
	private int[] cooldowns = new int[maxColumns * maxRows];

	private int cooldownRange = 0;
	private int timeLimit = 1000;
	
	/**
	 * Added to each cell's random draw. It starts at -200 and climbs 0.3 per step, so few cells
	 * light early and most light later.
	 */
	private float bias = 0;
	
	/**
	 * A cell slides during the end animation when nextInt(10) exceeds this value, so 0 gives 9 in
	 * 10 and 5 gives 4 in 10.
	 */
	private int flipThreshold = 5;
	private boolean scaled = false;
	/**
	 * Cleared by draw() when a lit cell moved in that frame; update() waits in the end state while
	 * it is false.
	 */
	private boolean solved = true;
	
	
	/**
	 * With reset, lights each cell with a 3 in 10 chance, puts bias at -200 and returns false.
	 * Otherwise recomputes every cell from a diagonal sine wave and bias, keeps cells on cooldown
	 * in their old state and recolours them. It returns true when more than half are lit, e.g. 18
	 * of 35 on the 5 by 7 grid.
	 */
	private boolean stepCells(boolean reset)
	{
		boolean endResult = false;
		int litCount = 0;		
		if(reset) {
			for(int i = 0; i < columns*rows;i++) {
				lit[i] = (random.nextInt(10) < 3) && (0 < (columns*rows*0.3f));
			}
			bias = -200;
		} else {			
			// Wave phase taken from the clock: it rises by 2 each second and wraps every 100
			// seconds.
			float rawOffsetDegrees = (System.currentTimeMillis() % 100000) / 500f;
			bias += 0.3f;
			// Once past 100, bias drops back to 50 and climbs again.
			if(bias > 100) bias = 50;
			int index = 0;
			for(int i = 0; i < columns;i++) {
				for(int j = 0; j < rows; j++) {
					// Two full sine periods run along the diagonal i + j, giving a value from 1 to
					// 3 that is then capped at 2.55.
					float calculatedLight = (float) (2+Math.sin((float)(12.566370614359172 * (i + j)) / (columns + rows) + rawOffsetDegrees));
					if(calculatedLight > 2.55f) calculatedLight = 2.55f;
					// A cell lights when light*100 beats nextInt(300) - bias. At bias -200 the
					// right side is 200 to 499, so a cell at 255 lights only for draws below 55.
					// At bias 100 it is -100 to 199, so every cell with light of at least 2
					// lights.
					boolean newState = calculatedLight * 100 > random.nextInt(300)- bias;
					if(lit[index] != newState) {
						// A change during cooldown is undone, so the cell keeps its state. An
						// accepted change starts a new wait of cooldownRange to cooldownRange+49
						// steps.
						if(cooldowns[index] > 0){
							newState = !newState;
						} else {
							cooldowns[index] = random.nextInt(50)+cooldownRange;
						}
					}
					lit[index] = newState;
					if(newState) colors[index] = 0xFFFFFF00; else colors[index] = 0xFF0000FF;
					if(newState) {
						litCount++;
					}					
					cooldowns[index]--;
					index++;
				}
				
			}
			
			if((litCount * 2) > columns * rows) {
				endResult = true;
			}
		}
		return endResult;
	}
	
	/**
	 * State 0 lights a random start pattern. States 1 and 11 step the cells and pick 11 on a lit
	 * majority, else 1. Any other state re-arms a timer of 500 scaled by the speed factor and
	 * moves to 10 only once solved; state 10 returns to 0 after 20.
	 */
	@Override
	public final void update()
	{
		switch(state) {
			case 0:
				stepCells(true);
				updateActivity(timeLimit, false);
				setState(1);
				break;
			case 1: 
			case 11: 
				if(stepCells(false)) setState(11);
				else setState(1);
				updateActivity(timeLimit, false);
				break;
			case 10:
				setState(0);
				if(activity != null) activity.startTiming(20);	
				break;
			default: 
				if(solved) setState(10);
				int animationDelay = (int)(500 * getSpeedFactor());
				if(activity != null) activity.startTiming(animationDelay);
				break;
		}
	}

	@Override
	public final void draw(Canvas canvas, int x, int y, boolean newFrame)
	{
		if(newFrame)
		{	
			topText = "" + resources.getText(R.string.desc_game_positive);
			bottomText = topText;
			color5 = color1 = color2 = color3 = color4 = midGray;
			color5 = blackGray;
			fontSize = 20;
			displayText = "";
		}
		super.draw(canvas, x, y, newFrame);
		drawPanel(color1, color2, color3, color4, color5, canvas);
		if(state == 11 || state == 1) drawCounters(state, canvas);
	
		float arrowXl = x*2/7;
		float arrowXr = x*5/7;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		
		int topOffset = (int)(40 * sizeScale);
		int bottomOffset = (int)(40 * sizeScale);

		// Square cell side that fits columns across the arrowXl..arrowXr span and rows down the
		// height between the offsets.
		int carWidth = Math.min((int)((arrowXr-arrowXl) / columns), (y-(topOffset+bottomOffset)) / rows);
		
		// Bitmaps are scaled on the first draw after reset() loads them.
		if(!scaled) {
			scaled = true;
			if(bitmapsNeedScaling()) {
				positiveBitmap = Bitmap.createScaledBitmap(positiveBitmap, (int)(positiveBitmap.getWidth() * sizeScale), (int)(positiveBitmap.getHeight() * sizeScale), true);
				negativeBitmap = Bitmap.createScaledBitmap(negativeBitmap, (int)(negativeBitmap.getWidth() * sizeScale), (int)(negativeBitmap.getHeight() * sizeScale), true);
			}
			
			// The pictures are resized to one cell, so the carWidth from that first draw holds
			// until the next reset.
			positiveBitmap = Bitmap.createScaledBitmap(positiveBitmap, carWidth, carWidth, true);
			negativeBitmap = Bitmap.createScaledBitmap(negativeBitmap, carWidth, carWidth, true);		
		}
		
		float vibrationOffset = 0;
		int index = 0;		
		// Starts true each frame; any slide below sets it false.
		solved = true;
		for(int i = 0; i < columns; i++) {
			for(int j = 0; j < rows; j++) {		
				// after a round ends, lit cells drift towards lower indices until none can move
				if(isLossState() || isVictoryState()) {
					// Cells in the upper half of the indices shift right by 10*sizeScale and the
					// rest shift left.
					if(index * 2 > columns * rows) {
						vibrationOffset = (10 * sizeScale);
					} else {
						vibrationOffset = -(10 * sizeScale);
					}
					if(random.nextInt(10) > flipThreshold) {				
						// Tries the same row in the previous column, index - rows, first. The
						// second test then sees lit[index] already cleared, so a cell moves at
						// most once per frame.
						if(index > rows && (lit[index] && !lit[index - rows])) {
							lit[index] = false;
							lit[index - rows] = true;	
							colors[index] = 0xFF0000FF;
							colors[index - rows] = 0xFFFFFF00;
							solved = false;
						}
						// index - 1 is the row above in the same column, or the last row of the
						// previous column when j is 0.
						if(index > 0 && (lit[index] && !lit[index - 1])) {
							lit[index] = false;
							lit[index - 1] = true;	
							colors[index] = 0xFF0000FF;
							colors[index - 1] = 0xFFFFFF00;
							solved = false;
						}
					}
				}
				Bitmap temp = negativeBitmap;
				if(lit[index]) temp = positiveBitmap;
				// The multiply of 1 leaves almost only the added colour: yellow when lit, blue
				// otherwise.
				paint.setColorFilter(new LightingColorFilter(1, colors[index]));
				// Centres the grid between arrowXl and arrowXr; rows start bottomOffset down from
				// the top.
				canvas.drawBitmap(temp, arrowXl+(((arrowXr - arrowXl)-(columns*carWidth))/2f)+(i*carWidth)+vibrationOffset, bottomOffset+(j*carWidth), paint);
				index++;
			}
		}
		
		
		if(state != 11 && state != 1) drawCounters(state, canvas);
				
		drawHud(canvas);
	}

	/**
	 * Loads fresh pictures and clears scaled so that draw() resizes them again. It then sets
	 * timings, cooldowns, slide chance and grid size from the difficulty; an unknown difficulty
	 * keeps the previous values.
	 */
	@Override
	public final void reset(boolean immediate)
	{	
		super.reset(immediate);
		positiveBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.positive);
		negativeBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.negative);
		scaled = false;
		
		switch(getDifficulty())
		{
		case 0:
			timeLimit = 70;
			cooldownRange = 90;
			flipThreshold = 5;
			columns = 5;
			rows = 7;
			break;
		case 1:
			timeLimit = 10;
			cooldownRange = 70;
			flipThreshold = 3;
			columns = 9;
			rows = 13;
			break;
		case 2:
			timeLimit = 5;
			cooldownRange = 20;
			flipThreshold = 1;
			columns = 17;
			rows = 25;
			break;
		case 3:
			timeLimit = 5;
			cooldownRange = 10;
			flipThreshold = 0;
			columns = 33;
			rows = 49;
			break;
		}
		// Clears the whole array, not just the new grid, and gives each cell a random starting
		// cooldown below cooldownRange. Random.nextInt needs that bound above zero, which each
		// case sets.
		for(int i = 0; i < lit.length; i++){
			lit[i] = false;
			cooldowns[i] = random.nextInt(cooldownRange);
		}		
	}

	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		super.handleInput(player1, player2, player3, player4);
	}
}
