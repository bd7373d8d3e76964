/*
 * Runs a reaction round in which two vertical rows of spinning images scroll in opposite
 * directions. A pair exists whenever an image appears in both rows or twice in one row. update
 * builds the rows with scrollRows(true), then each tick calls scrollRows(false) to recycle images
 * that have scrolled one step, mostly re-rolling new ones so they add no pair. draw moves the
 * rows, renders them through drawRow with fading ends, and switches between states 1 and 11 as a
 * pair appears or disappears, starting or ending the timing. reset picks the speed range from the
 * player count and loads the images.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

public class PairsGame extends GameMode
{
	private Bitmap images[];
	
	/**
	 * Image index per slot; the matching angle and spin arrays share slot numbers and are replaced
	 * together by scrollRows(true).
	 */
	private int leftRowIndices[] = new int[0];
	private int rightRowIndices[] = new int[0];
	
	private float leftRowAngles[] = new float[0];
	private float rightRowAngles[] = new float[0];
	private int leftRowSpins[] = new int[0];
	private int rightRowSpins[] = new int[0];

	/**
	 * Index 0 is the y offset of the row from leftRowIndices and index 1 that of the row from
	 * rightRowIndices, in scaled pixels; rowSpeeds uses the same order.
	 */
	private float leftRowPositions[] = new float[2];
	/**
	 * Row 0 moves toward larger y and row 1 toward smaller y; draw adds a tenth of each speed per
	 * frame.
	 */
	private float rowSpeeds[] = new float[2];
	
	private int rowGap = 50;
	private int speedLevel = 10;
	private int imageSize = 64;
	private int imageSpacing = 20;
	/**
	 * Set at reset and whenever a lucky roll lets a new image through unchecked; scrollRows
	 * measures the 7 to 20 second window from it.
	 */
	private long lastMatchTime = 0L;
	
	private boolean bitmapsScaled = false;

	// Counts matching images between the rows and duplicates within a row.
	private int countPairs(boolean abortOnHit)
	{
		// The -1 placeholder that scrollRows writes matches no image index, so that slot adds
		// nothing.
		int hits = 0;

		for (int d: leftRowIndices)
		{
			for (int s: rightRowIndices)
			{
				// Each equal value in the other row adds one hit, so with abortOnHit the result is
				// 1 at the first pair.
				if (d == s)
				{
					hits++;
					
					if (abortOnHit)
					{
						return hits;
					}
				}
			}
			
			int k = 0;
			
			// After a value's second occurrence, every later slot in the row adds a hit, so the
			// count depends on positions: {5, 5, 7} adds 2 for each 5, 4 in all. Any duplicate
			// makes it positive.
			for (int j: leftRowIndices)
			{
				if (d == j)
				{
					k++;
				}
				
				if (k > 1)
				{
					hits++;
					
					if (abortOnHit)
					{
						return hits;
					}
				}
			}
		}

		// Only the duplicate check is needed here, as the first loop already covered every cross
		// pair.
		for (int d: rightRowIndices)
		{
			int k = 0;	
			
			for (int j: rightRowIndices)
			{
				if (d == j)
				{
					k++;
				}
				
				if (k > 1)
				{
					hits++;

					if (abortOnHit)
					{
						return hits;
					}
				}
			}
		}
		
		return hits;
	}

	/**
	 * With betterBeLucky it builds both rows from scratch; otherwise it recycles one slot in each
	 * row that has moved a full step. It returns false in both cases.
	 */
	private boolean scrollRows(boolean betterBeLucky)
	{
		int hit = countPairs(false);
		
		// The number of slots per row fills the 320-unit scroll length plus one, at any scale.
		// Example: with a 64-pixel image and 20-pixel spacing, 320/84 = 3, so there are 4 slots.
		int pairCount=320/(imageSize+imageSpacing)+1;

		if (betterBeLucky)
		{
			// Fresh arrays of pairCount slots: indices from all 18 images, angles 0 to 359
			// degrees, spins -5 to 5.
			leftRowIndices = new int[pairCount];
			rightRowIndices = new int[pairCount];
			
			leftRowAngles = new float[pairCount];
			rightRowAngles = new float[pairCount];
			
			leftRowSpins = new int[pairCount];
			rightRowSpins = new int[pairCount];

			for (int i=0; i<pairCount; i++)
			{
				leftRowIndices[i] = random.nextInt(images.length);
				rightRowIndices[i] = random.nextInt(images.length);
				
				leftRowAngles[i] = random.nextInt(360);
				rightRowAngles[i] = random.nextInt(360);
				
				leftRowSpins[i] = random.nextInt(11) - 5;
				rightRowSpins[i] = random.nextInt(11) - 5;
			}

			for (int i=0; i<pairCount; i++)
			{
				leftRowIndices[i] = random.nextInt(images.length);
				rightRowIndices[i] = random.nextInt(images.length);
			}
			
			// Row 0 starts one unscaled step above 0 and row 1 at 0.
			leftRowPositions[0] = -imageSize - imageSpacing;
			leftRowPositions[1] = 0;
			
			// speedLevel must exceed 5, because nextInt needs a positive bound; with speedLevel 20
			// the speeds are 10 to 24 for row 0 and -10 to -24 for row 1.
			rowSpeeds[0] = random.nextInt(speedLevel-5) + 10;
			rowSpeeds[1] = -(random.nextInt(speedLevel-5) + 10);
		}
		else
		{
			// This makes it harder to get matches. 
			boolean randomScalePatch = true;
			
			// Random "lucky" factor.
			if (random.nextInt(6) == 1)
			{
				// A roll of 1 among 0 to 5 lets new images through without the no-pair check.
				randomScalePatch = false;
			}
			
			// Between 7 and 20 seconds without a match, a coin flip decides instead.
			if (System.currentTimeMillis() - lastMatchTime > 7000L && System.currentTimeMillis() - lastMatchTime < 20000L)
			{				
				// In that window the chance is one half, replacing the one-in-six roll.
				randomScalePatch = random.nextInt(2) != 1;
			}
			
			// Shift the rows by one image and add a new one; unless lucky, avoid creating new matches.
			if (leftRowPositions[0]>0)
			{
				// Row 0 has moved below 0: each slot moves one place toward the end and the last
				// image drops off.
				for (int i=pairCount-1; i>0; i--)
				{
					leftRowIndices[i] = leftRowIndices[i-1];
					leftRowAngles[i] = leftRowAngles[i-1];
					leftRowSpins[i] = leftRowSpins[i-1];
				}
				leftRowIndices[0] = -1;
				hit = countPairs(false);
				leftRowIndices[0] = random.nextInt(images.length);
				leftRowSpins[0] = random.nextInt(11) - 5;
				
				// Unless lucky, the new image is re-rolled until it adds no match. The baseline is
				// taken without the new image, so the loop ends as soon as it forms no new pair.
				while (randomScalePatch && countPairs(false) > hit)
				{
					// Four slots per row and 18 images leave at most seven other values on screen,
					// so some value forms no pair and the loop ends.
					leftRowIndices[0] = random.nextInt(images.length);
				}
				
				leftRowAngles[0] = random.nextInt(360);
				
				// Moving the row up one scaled step puts slot 0 above the span again; at scale 1,
				// position 0.6 becomes -83.4.
				leftRowPositions[0] -= (imageSize + imageSpacing)*sizeScale;
				
				if (randomScalePatch == false)
				{
					// The match timer restarts only on a lucky roll, when a new match was let through.
					lastMatchTime = System.currentTimeMillis();
				}
			}
			
			// Row 1 has risen more than one scaled step: slots move toward index 0, the first
			// image drops off and the last slot gets a new image, checked the same way.
			if (leftRowPositions[1] < (-imageSize - imageSpacing)*sizeScale)
			{
				for (int i=0; i<pairCount-1; i++)
				{
					rightRowIndices[i] = rightRowIndices[i+1];
					rightRowAngles[i] = rightRowAngles[i+1];
					rightRowSpins[i] = rightRowSpins[i+1];
				}
				rightRowIndices[pairCount-1] = -1;
				hit = countPairs(false);
				rightRowIndices[pairCount-1] = random.nextInt(images.length);

				while (randomScalePatch && countPairs(false) > hit)
				{
					rightRowIndices[pairCount-1] = random.nextInt(images.length);
				}
				rightRowAngles[pairCount-1] = random.nextInt(360);
				rightRowSpins[pairCount-1] = random.nextInt(11) - 5;
				// Moving down one step restores the slot positions.
				leftRowPositions[1] += (imageSize + imageSpacing)*sizeScale;
				
				
				
				if (randomScalePatch == false)
				{
					lastMatchTime = System.currentTimeMillis();
				}
			}
			
		}

		return false;
	}

	@Override
	public final void update() 
	{
		// State 10 waits 500 ms times the speed factor and goes to 0; state 0 builds new rows;
		// states 1 to 5 and 11 scroll and become 11 when a pair exists, else 1; any other state
		// returns to 10 after 10 ms.
		switch (state) {
		// NEW GAME BTN CLICKED
		case 10:
			setState(0);
			int counter = (int) (500*getSpeedFactor());
			if(activity != null)
				activity.startTiming(counter);
			break;
		// GAME NEW / IN PROGRESS / USER SCORED
		case 0:
			scrollRows(true);
			updateActivity(100,true);
			setState(1);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 11:
			updateActivity(100,true);
			scrollRows(false);
			if (countPairs(true) > 0)
			{
				setState(11);
			}
			else
			{
				setState(1);
			}		

			break;
		default:
			setState(10);
			if(activity != null)
				activity.startTiming(10);
		}
	}

	@Override
	public final void draw(Canvas canvas, int width, int height, boolean newFrame)
	{
		if (newFrame) {
			topText = ""+ resources.getText(R.string.desc_game_pairs);
			bottomText = topText;
			
			color1 = midGray;color2 = color1;color3 = color1;color4 = color1;// display
			
			color5 = blackGray; // clear
			fontSize = 20;
			displayText = "";
		}

		super.draw(canvas, width, height, newFrame);
		
		if(this.bitmapsNeedScaling() && bitmapsScaled == false){
			bitmapsScaled = true;
			for(int i = 0; i<images.length; i++){
				images[i]=Bitmap.createScaledBitmap(images[i], (int)(images[i].getWidth()*sizeScale), (int)(images[i].getHeight()*sizeScale), true);
			}
		} 
		drawPanel(color1, color2, color3, color4, color5, canvas); 
		if(state==11 || state==1){ drawCounters(state, canvas); } // need to paint counters over game bg
		
		if (state != 10 && state != 0)
		{
			drawText(canvas);
		}
		// The row arrays start empty and only scrollRows(true) gives them a length, so nothing is
		// drawn before the first round.
		if (leftRowIndices.length >0)
		{
			Paint test = new Paint();
			test.setAntiAlias(true);
			
			float x;
			float y;
			
			for (int i=0; i<2; i++)
			{
				
				if (state == 1 || state == 11)
				{
					// Movement happens once per frame in the playing states, so scroll speed
					// follows the frame rate: a speed of 12 moves 1.2 pixels per frame.
					leftRowPositions[i] += rowSpeeds[i] / 10f;
				}
			}
			
			// Row 0 sits rowGap scaled pixels right of centre and row 1 the same distance left.
			x = width / 2  + rowGap * sizeScale;
			y = leftRowPositions[0];

			drawRow(x, y, imageSize*sizeScale, leftRowIndices, leftRowAngles, leftRowSpins, canvas);
			
			x = width / 2  - rowGap * sizeScale;
			y = leftRowPositions[1];
			
			drawRow(x, y, imageSize*sizeScale, rightRowIndices, rightRowAngles, rightRowSpins, canvas);
			
			// Entering state 11 starts the reaction timing on the first frame a pair is visible;
			// losing the pair ends it and returns to state 1.
			boolean winCondition = (countPairs(true) > 0);
			
			if (winCondition && state == 1)
			{
				setState(11);
				startTime=System.currentTimeMillis();
				timing = true;
			}
			else if (winCondition == false && state == 11)
			{	
				setState(1);
				endTiming();
			}
		}
		if(state!=11&&state!=1){ drawCounters(state, canvas); }// need to paint text over game bg
		drawHud(canvas);
	}

	/**
	 * Draws slots from y downward, one image plus spacing apart, each rotated about its centre.
	 * Alpha is 0 outside -10 to scrollLength + 10 and ramps linearly over 40 units at each end at
	 * scale 1; centerY 10 gives 255*20/40 = 127.
	 */
	private void drawRow(float x, float y, float ds, int[] indices, float[] angles, int[] spin, Canvas canvas)
	{
		Paint p = new Paint();
		int length = indices.length;
		int alpha = 0;
		int scrollLength = (int)(320 * sizeScale);
		int scrollSafe = (int)(30 * sizeScale);

		for (int i = 0; i < length; ++i)
		{
			canvas.save();
			
			// The vertical centre uses half the image width.
			float centerY = images[indices[i]].getWidth()/2 + y;
			
			canvas.rotate(angles[i], x, centerY);
			// Spins of -5 to 5 turn each image by -0.5 to 0.5 degrees per frame; Java's % keeps
			// the sign, so angles stay between -360 and 360.
			angles[i] = (angles[i]+spin[i]/10f)%360;

			// Fade images in and out near the ends of the scroll area.
			if (centerY <= -10 || centerY >= 10 + scrollLength)
			{
				alpha = 0;
			}		
			else if(centerY < scrollSafe)
			{
				alpha = (int)(255*(centerY+10)/(10f + scrollSafe));
			}
			else if (centerY > -scrollSafe + scrollLength)
			{
				alpha = (int)(255*(scrollLength + 10 - centerY)/(10f + scrollSafe));
			}
			else
			{
				alpha = 255;
			}
			
			if (alpha > 255) {alpha = 255;}
			p.setAlpha(alpha);
			
			canvas.drawBitmap(images[indices[i]], x - images[indices[i]].getHeight()/2 , y, p);

			canvas.restore();
			y += imageSpacing*sizeScale + ds;
		}
	}
	
	@Override
	public final void reset(boolean immediate)
	{
		super.reset(immediate);
		// speedLevel sets the range scrollRows(true) draws speeds from; each value here is above
		// the minimum of 6 its nextInt bound needs.
		switch(getPlayerCount()){
		case 0: speedLevel = 10; break;
		case 1: speedLevel = 20; break;
		case 2: speedLevel = 40; break;
		case 3: speedLevel = 70; break;
		}

		// All 18 images are candidates for every slot, and scrollRows relies on there being more
		// of them than the seven other slots.
		images = new Bitmap[18];
		images[0] = BitmapFactory.decodeResource(resources, R.drawable.b0);
		images[1] = BitmapFactory.decodeResource(resources, R.drawable.b1);
		images[2] = BitmapFactory.decodeResource(resources, R.drawable.b2);
		images[3] = BitmapFactory.decodeResource(resources, R.drawable.b3);
		images[4] = BitmapFactory.decodeResource(resources, R.drawable.b4);
		images[5] = BitmapFactory.decodeResource(resources, R.drawable.b5);
		images[6] = BitmapFactory.decodeResource(resources, R.drawable.b6);
		images[7] = BitmapFactory.decodeResource(resources, R.drawable.b7);
		images[8] = BitmapFactory.decodeResource(resources, R.drawable.b8);
		images[9] = BitmapFactory.decodeResource(resources, R.drawable.b9);
		images[10] = BitmapFactory.decodeResource(resources, R.drawable.b10);
		images[11] = BitmapFactory.decodeResource(resources, R.drawable.b11);
		images[12] = BitmapFactory.decodeResource(resources, R.drawable.b12);
		images[13] = BitmapFactory.decodeResource(resources, R.drawable.b13);
		images[14] = BitmapFactory.decodeResource(resources, R.drawable.b14);
		images[15] = BitmapFactory.decodeResource(resources, R.drawable.b15);
		images[16] = BitmapFactory.decodeResource(resources, R.drawable.b16);
		images[17] = BitmapFactory.decodeResource(resources, R.drawable.b17);
		bitmapsScaled = false;

		// The 7 to 20 second window in scrollRows is first measured from this reset.
		lastMatchTime = System.currentTimeMillis();
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		// Input handling is left entirely to GameMode.
		super.handleInput(player1, player2, player3, player4);
	}
}
