/*
 * Runs a round in which six slots, drawn as two columns of three spinning pictures, are refilled
 * at random until an animal picture shows up among filler pictures. reset() loads the fifty
 * pictures, sets timeLimit from the difficulty and blanks every slot. update() steps a state
 * machine that calls fillSlots() once per step and moves to state 11 whenever any slot holds an
 * animal, otherwise to state 1. draw() lays out the slots from slotTypes and turns each picture a
 * little more on every call, tinting animals green in the victory state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import sylalio.games.reactor4.R;

public class FindAnimalGame extends GameMode
{
	/**
	 * Indexed by slot type: 0 to 21 are animals and 22 to 49 other pictures. The first draw that
	 * needs scaling replaces them with scaled copies.
	 */
	private Bitmap[] animalBitmaps;
	private int slotCount = 6;
	/**
	 * Slot that fillSlots() overwrites next; it stays within 0..slotCount-1.
	 */
	private int nextSlot = 0;
	/**
	 * Type shown in each slot, or -1 for an empty frame that drawSlot() leaves without a picture.
	 */
	private int[] slotTypes = new int[slotCount];
	/**
	 * Rotation in degrees of each slot's picture, grown by slotSpeeds on every draw, so spin speed
	 * follows the frame rate.
	 */
	private float[] slotAngles = new float[slotCount];
	/**
	 * Degrees added per draw for each slot, picked in [-1, 1) so pictures spin either way.
	 */
	private float[] slotSpeeds = new float[slotCount];
	/**
	 * Count of fillSlots() calls since the last reset fill; it lowers the threshold that gates
	 * animals.
	 */
	private int roundCount = 0;

	
	private boolean bitmapsScaled = false;
	
	/**
	 * Passed to updateActivity() on each step; reset() sets it from the speed factor and then from
	 * the difficulty.
	 */
	private int timeLimit = 1000;
	
	/**
	 * Draws one slot as a rounded frame, srcWidth square, with its top-left at x, y in the
	 * caller's paint colour. Unless type is -1, it then draws the picture inset 5 pixels and
	 * rotated about the frame's centre. angleIndex picks the angle and speed entries, and each
	 * call advances that angle, so every draw call is one step of spin.
	 */
	private void drawSlot(int type, int x, int y, Canvas canvas, Paint paint, int srcWidth, int angleIndex)
	{	
		// The source square grows with sizeScale, because draw() scales the bitmaps by the same
		// factor.
		int bitmapSize = (int)(100*sizeScale);
		canvas.drawRoundRect(new RectF(x, y, x + srcWidth, y + srcWidth), 5, 5, paint);
		if(type != -1) {
				int fontColor = Color.rgb(200,100,0);
				
				// A multiply of 1 clears nearly all of the picture's own colour, so the picture is
				// drawn almost flat in the added colour and keeps only its shape.
				LightingColorFilter cf = new LightingColorFilter(1, fontColor);
				if(isVictoryState() && type < 22) {
					cf = new LightingColorFilter(1, Color.GREEN);
				}
				paint.setColorFilter(cf);
				// Saved so the rotation applies to this picture only; restore() undoes it before
				// the next slot's frame is drawn.
				canvas.save();
				canvas.rotate(slotAngles[angleIndex], srcWidth / 2 + x, srcWidth / 2 + y);
				slotAngles[angleIndex] += slotSpeeds[angleIndex];
				canvas.drawBitmap(animalBitmaps[type], new Rect(0, 0, bitmapSize, bitmapSize), 
				new RectF(x + (5), y + (5), x + srcWidth - (5), y +  srcWidth - (5)), paint);

				canvas.restore();
				// Cleared because the same Paint draws the next slot's frame, which must stay
				// untinted.
				paint.setColorFilter(null); 
		}
	}
	
	private int randomType(boolean animal)
	{
		// types below 22 are animals, the rest are the other pictures
		if(animal) {
			return random.nextInt(22);
		} else {
			// nextInt(28)+22 yields 22 to 49, so the result always falls on one of the non-animal
			// entries of animalBitmaps.
			return random.nextInt(28)+22;
		}
	}
	
	/**
	 * With reset, fills every slot with a non-animal, gives each slot a new spin speed, restarts
	 * the round count and returns false. Otherwise it overwrites two distinct slots and returns
	 * true when any of the six slots now holds an animal.
	 */
	private boolean fillSlots(boolean reset)
	{
		boolean endResult = false;
		if(!reset) {
			// An animal cannot appear until threshold drops under 49, since nextInt(50) gives
			// 0..49. At roundCount 0 the threshold of 60 is never passed; at 12 (threshold 48)
			// only 49 passes, 1 in 50; from 20 on (threshold 40) 9 in 50 pass.
			int threshold = Math.max(40, 60 - roundCount); 
			for(int i = 0; i < 2; i++ ) {
				boolean animal = (random.nextInt(50) > threshold);
				slotTypes[nextSlot] = randomType(animal);
				slotSpeeds[nextSlot] = random.nextFloat()*2 -1;
				// A random jump picks the next slot. If it lands on the slot just written, the
				// slot after it is used instead, so the two writes in one call never hit the same
				// slot.
				int nextMove = random.nextInt(6);
				if(nextMove == nextSlot) {
					nextSlot++;
				} else {
					nextSlot = nextMove;
				}
				// Wraps the increment from slot 5 back to 0.
				if(nextSlot >= slotCount) nextSlot = 0;			
			}
			roundCount++;
			// Checks all slots, not just the two written, so an animal left from an earlier step
			// keeps the result true.
			for(int i = 0; i < slotCount; i++) {
				if(slotTypes[i] < 22) {
					endResult = true; break;
				}
			}
		} else {
			for(int i = 0; i < slotCount; i++) {
				slotTypes[i] = randomType(false);
				slotSpeeds[i] = random.nextFloat()*2 -1;
			}
			// Later writes start at slot 2, and the round count restarts so animals are again held
			// back.
			nextSlot = 2;
			roundCount = 0;
		}
		
		return endResult;
	}
	
	/**
	 * State 0 fills the slots with non-animals and moves to 1. States 1 to 5 and 11 refill two
	 * slots and go to 11 when an animal is showing, else to 1. Any other state moves to 10 after a
	 * delay of 100 scaled by the speed factor, and state 10 returns to 0 after 2000 scaled.
	 */
	@Override
	public final void update() 
	{
		switch(state)
		{
			case 0:
				fillSlots(true);
				updateActivity(timeLimit, true);
				setState(1);
				break;
			case 1: 
			case 2:
			case 3:
			case 4:
			case 5:
			case 11: 
				if(fillSlots(false)) setState(11);
				else setState(1);
				updateActivity(timeLimit, true);
				break;
			case 10:
				setState(0);
				int animationDelay = (int)(2000 * getSpeedFactor());
				if(activity != null) activity.startTiming(animationDelay);	
				break;
			default: 
				setState(10);
				int animationDelayB = (int)(100 * getSpeedFactor());
				if(activity != null) activity.startTiming(animationDelayB);
				break;
		
		}
	}

	/**
	 * On a new frame, sets the panel texts and colours, draws the base view, then lays the six
	 * slots out in two columns centred between arrowXl and arrowXr. Counters are drawn under the
	 * slots in states 1 and 11 and over them in every other state.
	 */
	@Override
	public final void draw(Canvas canvas, int x, int y, boolean newFrame)
	{
		if(newFrame)
		{	
			topText = "" + resources.getText(R.string.desc_game_findanimal);
			bottomText = topText;
			// The chain sets all five colours to midGray; color5 is then set to blackGray.
			color5 = color1 = color2 = color3 = color4 = midGray;
			color5 = blackGray;
			fontSize = 20;
			displayText = "";
		}
		super.draw(canvas, x, y, newFrame);
		
		// Bitmaps are rescaled once per set that reset() loads, and only when they need scaling.
		if(bitmapsNeedScaling() && !bitmapsScaled) {
			bitmapsScaled = true;
			for(int i = 0; i < animalBitmaps.length; i++) {
				animalBitmaps[i] = Bitmap.createScaledBitmap(animalBitmaps[i], (int)(animalBitmaps[i].getWidth() * sizeScale), (int)(animalBitmaps[i].getHeight() * sizeScale), true);
			}
		}
		
		drawPanel(color1, color2, color3, color4, color5, canvas);
		if(state == 11 || state == 1)drawCounters(state, canvas);
		
		if(slotTypes.length > 0) {
			// x*2/7 is integer arithmetic before the float conversion, so with x = 700 arrowXl is
			// 200 and arrowXr is 500.
			float arrowXl = x*2/7;
			float arrowXr = x*5/7;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
		
			int topOffset = 40;
			int bottomOffset = 40;
			int sideOffset = 18;
	
			int width = slotTypes.length;
			int leftWidth = width / 2;
			int rightWidth = width - leftWidth;
			int height = Math.max(leftWidth, rightWidth);
			// Side of a square slot that fits both ways. The first bound is half the column span
			// minus sideOffset; the second is the height left after the offsets and height+1
			// spacers, split among height rows. With x = 700 and y = 1000: (300-18)/2 = 141 and
			// (1000-80-24)/3 = 298, so carWidth is 141.
			int carWidth = Math.min((int) (((arrowXr - arrowXl) - (sideOffset)) / 2f),
				(y - (topOffset + bottomOffset) 
				- ((height + 1) * 6)) / (height));
			
			int gridWidth = x;
			int gridHeight = y;	
				
			int spacerWidth = 6;
			int spacerHeight = 6;
		
			// The left column ends half a spacer left of centre: with x = 700 and carWidth 141,
			// originX = 350-3-141 = 206.
			int originX = (gridWidth / 2) - spacerWidth / 2 - carWidth;
			// Centres the column's total height vertically: (1000+40-40)/2 - (3*141 + 2*6)/2 = 500
			// - 217 = 283.
			int originY = (gridHeight + topOffset - bottomOffset) / 2 - ((leftWidth * carWidth + (leftWidth - 1)
				* spacerHeight) / 2);
		
			int indexY = 0;
			for(int i = 0; i < leftWidth; i++) {
				paint.setColor(midGray);		
				drawSlot(slotTypes[i], originX, indexY + originY, canvas, paint, carWidth, i);		
				indexY += carWidth + spacerHeight;		
			}
					
			originX = gridWidth / 2 + spacerWidth / 2;
			originY = (gridHeight + topOffset - bottomOffset) / 2 - ((rightWidth * carWidth + (rightWidth - 1)
				* spacerHeight) / 2);
				
			indexY = 0;
			for(int i = 0; i < rightWidth; i++) {
				paint.setColor(midGray);
				// Right-column slots use angle index i + 3, which equals their slot index i +
				// leftWidth while slotCount is 6.
				drawSlot(slotTypes[i + leftWidth], originX, indexY + originY, canvas, paint, carWidth, i + 3);
				indexY += carWidth + spacerHeight;
			
			}		
		} 
		view.drawPercentBar(canvas);		
		if(state != 11 && state != 1) drawCounters(state, canvas);		
		drawHud(canvas);
	}

	/**
	 * Reloads all pictures and blanks every slot to -1, so only empty frames show until state 0
	 * fills them. It also clears bitmapsScaled so that the next draw rescales the new set.
	 */
	@Override
	public final void reset(boolean immediate)
	{	
		super.reset(immediate);
		// This speed-based value is kept only when getDifficulty() is outside 0..3; each case
		// below replaces it.
		timeLimit = (int)(1000 * getSpeedFactor());
		
		// Indexes 0..21 must be the animal pictures and 22..49 the others, because randomType and
		// the type < 22 tests depend on that split.
		animalBitmaps = new Bitmap[50];
		animalBitmaps[0] = BitmapFactory.decodeResource(this.resources, R.drawable.an01);
		animalBitmaps[1] = BitmapFactory.decodeResource(this.resources, R.drawable.an02);
		animalBitmaps[2] = BitmapFactory.decodeResource(this.resources, R.drawable.an03);
		animalBitmaps[3] = BitmapFactory.decodeResource(this.resources, R.drawable.an04);
		animalBitmaps[4] = BitmapFactory.decodeResource(this.resources, R.drawable.an05);
		animalBitmaps[5] = BitmapFactory.decodeResource(this.resources, R.drawable.an06);
		animalBitmaps[6] = BitmapFactory.decodeResource(this.resources, R.drawable.an07);
		animalBitmaps[7] = BitmapFactory.decodeResource(this.resources, R.drawable.an08);
		animalBitmaps[8] = BitmapFactory.decodeResource(this.resources, R.drawable.an09);
		animalBitmaps[9] = BitmapFactory.decodeResource(this.resources, R.drawable.an010);
		animalBitmaps[10] = BitmapFactory.decodeResource(this.resources, R.drawable.an011);
		animalBitmaps[11] = BitmapFactory.decodeResource(this.resources, R.drawable.an012);
		animalBitmaps[12] = BitmapFactory.decodeResource(this.resources, R.drawable.an013);
		animalBitmaps[13] = BitmapFactory.decodeResource(this.resources, R.drawable.an014);
		animalBitmaps[14] = BitmapFactory.decodeResource(this.resources, R.drawable.an015);
		animalBitmaps[15] = BitmapFactory.decodeResource(this.resources, R.drawable.an016);
		animalBitmaps[16] = BitmapFactory.decodeResource(this.resources, R.drawable.an017);
		animalBitmaps[17] = BitmapFactory.decodeResource(this.resources, R.drawable.an018);
		animalBitmaps[18] = BitmapFactory.decodeResource(this.resources, R.drawable.an019);
		animalBitmaps[19] = BitmapFactory.decodeResource(this.resources, R.drawable.an020);
		animalBitmaps[20] = BitmapFactory.decodeResource(this.resources, R.drawable.an021);
		animalBitmaps[21] = BitmapFactory.decodeResource(this.resources, R.drawable.an022);
		animalBitmaps[22] = BitmapFactory.decodeResource(this.resources, R.drawable.di3);
		animalBitmaps[23] = BitmapFactory.decodeResource(this.resources, R.drawable.di4);
		animalBitmaps[24] = BitmapFactory.decodeResource(this.resources, R.drawable.di5);
		animalBitmaps[25] = BitmapFactory.decodeResource(this.resources, R.drawable.di6);
		animalBitmaps[26] = BitmapFactory.decodeResource(this.resources, R.drawable.di7);
		animalBitmaps[27] = BitmapFactory.decodeResource(this.resources, R.drawable.di8);
		animalBitmaps[28] = BitmapFactory.decodeResource(this.resources, R.drawable.di9);
		animalBitmaps[29] = BitmapFactory.decodeResource(this.resources, R.drawable.di10);
		animalBitmaps[30] = BitmapFactory.decodeResource(this.resources, R.drawable.di11);
		animalBitmaps[31] = BitmapFactory.decodeResource(this.resources, R.drawable.di12);
		animalBitmaps[32] = BitmapFactory.decodeResource(this.resources, R.drawable.di13);
		animalBitmaps[33] = BitmapFactory.decodeResource(this.resources, R.drawable.di14);
		animalBitmaps[34] = BitmapFactory.decodeResource(this.resources, R.drawable.di15);
		animalBitmaps[35] = BitmapFactory.decodeResource(this.resources, R.drawable.di16);
		animalBitmaps[36] = BitmapFactory.decodeResource(this.resources, R.drawable.di17);	
		animalBitmaps[37] = BitmapFactory.decodeResource(this.resources, R.drawable.di18);	
		animalBitmaps[38] = BitmapFactory.decodeResource(this.resources, R.drawable.di19);	
		animalBitmaps[39] = BitmapFactory.decodeResource(this.resources, R.drawable.di20);	
		animalBitmaps[40] = BitmapFactory.decodeResource(this.resources, R.drawable.di21);	
		animalBitmaps[41] = BitmapFactory.decodeResource(this.resources, R.drawable.di22);	
		animalBitmaps[42] = BitmapFactory.decodeResource(this.resources, R.drawable.di23);	
		animalBitmaps[43] = BitmapFactory.decodeResource(this.resources, R.drawable.di24);
		animalBitmaps[44] = BitmapFactory.decodeResource(this.resources, R.drawable.di25);	
		animalBitmaps[45] = BitmapFactory.decodeResource(this.resources, R.drawable.di26);	
		animalBitmaps[46] = BitmapFactory.decodeResource(this.resources, R.drawable.di27);	
		animalBitmaps[47] = BitmapFactory.decodeResource(this.resources, R.drawable.di28);	
		animalBitmaps[48] = BitmapFactory.decodeResource(this.resources, R.drawable.di1);	
		animalBitmaps[49] = BitmapFactory.decodeResource(this.resources, R.drawable.di2);
		bitmapsScaled = false;
		
		for(int i = 0; i < slotTypes.length; i++) {
			slotTypes[i] = -1;
		}
		
		
		
		switch(getDifficulty())
		{
		case 0:
			timeLimit = 900;
			break;
		case 1:
			timeLimit = 500;
			break;
		case 2:
			timeLimit = 350;
			break;
		case 3:
			timeLimit = 200;
			break;
		}		
	}

	/**
	 * Adds no handling of its own; input goes to GameMode unchanged.
	 */
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		super.handleInput(player1, player2, player3, player4);
	}
}
