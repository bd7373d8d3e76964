/*
 * Random item values fill a ring of six slots until some value appears three times. update()
 * drives the states: state 0 seeds two slots, states 1 to 5 and 11 add one value per step and go
 * to state 11 on a triple, and state 10 or any other state leads back to state 0 through timed
 * waits. draw() lays the slots out in two facing columns of three, and reset() reloads the
 * bitmaps, empties the slots and sets scoreDelay.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import sylalio.games.reactor4.R;

public class TripleItemGame extends GameMode {
	private int slotCount = 6;
	
	private Bitmap[] tileBitmaps;
	
	/**
	 * Slot values run from 0 to valueCount-1; -1 marks an empty slot.
	 */
	private int valueCount = 5;
	/**
	 * Next slot that addIcon(false) writes; it wraps to 0 after slotCount-1, so new values
	 * overwrite the oldest.
	 */
	private int slotIndex = 0;
	
	private int[] slots = new int[slotCount];
	
	// Delay between scored:
	private int scoreDelay = 1000;
	
	private boolean bitmapsScaled = false;
	
	/**
	 * Draws one square slot of side size at (x,y), turned 90 degrees about its centre; ctype -1
	 * draws only the frame, and the closing rotate(-90) restores the canvas.
	 */
	private void drawSlot(int ctype, int x, int y, Canvas c, Paint p, int size) {
		final int oSize = (int)(64*sizeScale);
		
		c.rotate(90, size/2+x, size/2+y);
		
		// Slots of at least oSize get the bitmap centred at its own size; smaller slots get the
		// top-left oSize square squeezed into the slot.
		if (size >= oSize) {
			// The slot is at least as large as the icons: draw the icon unscaled
			
			// Draw a rounded rectangle around the slot to show the values within:
			c.drawRoundRect(new RectF(x,y,x+size,y+size),5,5,p);
			
			// Now draw the bitmap of that icon:
			if (ctype != -1)
				c.drawBitmap(tileBitmaps[ctype],(size-oSize)/2+x, (size-oSize)/2+y, p);
		} else {
			// Draw the image:
			c.drawRoundRect(new RectF(x,y,x+size,y+size),5,5,p);
			
			// The bitmap is shrunk into the slot.
			if (ctype != -1)
				c.drawBitmap(tileBitmaps[ctype], new Rect(0,0,oSize, oSize), new Rect(x, y, x+size, y+size), p);
		}
		
		c.rotate(-90, size/2+x, size/2+y);
	}
	
	/**
	 * With action true, seeds slots 0 and 1, empties the rest and returns false. Otherwise writes
	 * one random value and returns true once any value is counted three times: slots
	 * {2,4,2,-1,-1,-1} plus a 2 at index 3 gives count[2]=3.
	 */
	private boolean addIcon(boolean action) {
		if (action==true) {
			// initialize the first 2 slots on the scale:
			slots[0] = random.nextInt(valueCount);
			slots[1] = random.nextInt(valueCount);
			
			for (int i=2;i<slotCount;i++)
				slots[i]=-1;
			slotIndex=2;
		} else {
			// Update the slot:
			
			slots[slotIndex] = random.nextInt(valueCount);
			slotIndex++;
			
			if (slotIndex >= slotCount)
				slotIndex=0;
			
			// Now, see if we have any tri set:
			int [] count = new int[valueCount];
			
			for (int i=0;i<slotCount;i++) {
				int val = slots[i];
				
				if (val == -1)
					continue;
				
				count[val]++;
				
				if (count[val]>=3)
					return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public final void update() {
		final int RESET = 10;
		final int LOSE = 11;
		
		switch (state) {
		case 0:
			// Initial:
			addIcon(true);
			updateActivity(scoreDelay, true);
			setState(1);
			break;
			
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		// Because state 11 also adds a value, the game stays in 11 while a triple remains in the
		// slots.
		case LOSE: // Recalculate for a win:
			if (addIcon(false))
				setState(LOSE);
			else
				setState(1);
			updateActivity(scoreDelay, true);
			break;
			
		case RESET:
			// Reset
			setState(0);
			// Waits 2000 ms times getSpeedFactor() before state 0 reseeds the slots.
			if (activity!=null)
				activity.startTiming((int)(2000*getSpeedFactor()));
			break;
			
		default:
			// Any other state: go to reset
			setState(RESET);
			if (activity!=null)
				activity.startTiming((int)(100*getSpeedFactor()));
			break;
		}
	}
	
	@Override
	public final void draw(Canvas c, int width, int height, boolean newFrame) {	
		if (newFrame == true) {
			topText = "3 " + resources.getText(R.string.desc_game_threeitems);
			bottomText = topText;
			
			color1 = color2 = color3 = color4 = midGray;
			color5 = blackGray;
			fontSize=20;
			displayText = "";
		}
		
		super.draw(c, width, height, newFrame);
		
		// Rescaling runs only once per bitmap set that reset() loads.
		if (bitmapsNeedScaling() && !bitmapsScaled) {
			bitmapsScaled=true;
			
			for (int i=0;i<tileBitmaps.length;i++)
				tileBitmaps[i]=Bitmap.createScaledBitmap(tileBitmaps[i],(int)(tileBitmaps[i].getWidth()*sizeScale), (int)(tileBitmaps[i].getHeight()*sizeScale),true);
		}
		
		drawPanel(color1,color2,color3,color4,color5,c);
		
		// Counters are drawn before the slots in states 1 and 11 and after them otherwise, which
		// changes which paints on top.
		if (state==11 || state==1)
			drawCounters(state, c);
		
		if (state!=10 && state != 0)
			drawText(c);
		
		if (slots.length > 0) {
			int cx = width * 2/7;
			int ex = width * 5/7;
			int c1Count = slots.length/2;
			int c2Count = slots.length-c1Count;
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			
			// Vertical offset used when sizing and centering the slot columns:
			int ofsy = 40;
			
			final int spacing = 6;
			final int borderSize = 40;
			
			// Smaller of half the middle width band less 18 and the height share per slot: 700x400
			// gives min(141, (400-40-40-24)/3=98) = 98.
			int size = Math.min((int)((ex-cx-18)/2f), (height-ofsy-borderSize-(Math.max(c1Count, c2Count)+1)*spacing)/Math.max(c1Count, c2Count));
			
			int leftx = width/2-3-size;
			int rightx = width/2+3;
			
			// Centres each column vertically: with size 98 and three slots, lefty = 200 -
			// (294+12)/2 = 47.
			int lefty = (height+ofsy-borderSize)/2 - (c1Count*size+spacing*(c1Count-1))/2;
			int righty = (height+ofsy-borderSize)/2 - (c2Count *size+spacing*(c2Count-1))/2;
			
			int pos=0;
			
			// Draw the left column of slots:
			
			for (int i=0;i<c1Count;i++) {
				p.setColor(midGray);
				drawSlot(slots[(i)],leftx, lefty+pos,c,p,size);
				pos+=size+spacing;
			}
			
			// Draw the right column of slots, turned around:
			
			int pos2=0;
			for (int i=0;i<c2Count;i++) {
				p.setColor(midGray);
				// save/restore limits the 180-degree turn to this slot, so slots 3 to 5 face
				// opposite to slots 0 to 2.
				c.save();
				c.rotate(180, size/2+rightx, righty + pos2+size/2);
				drawSlot(slots[(i+c1Count)], rightx, righty+pos2, c, p, size);
				c.restore();
				pos2+=size+spacing;
			}
		}
		
		view.drawPercentBar(c);
		
		if (state != 11 && state != 1)
			drawCounters(state, c);
		
		drawHud(c);
	}
	
	@Override
	public final void reset(boolean immediate) {
		super.reset(immediate);
		
		tileBitmaps = new Bitmap[6];
		
		tileBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.c0);
		tileBitmaps[1] = BitmapFactory.decodeResource(resources, R.drawable.c1);
		tileBitmaps[2] = BitmapFactory.decodeResource(resources, R.drawable.c2);
		tileBitmaps[3] = BitmapFactory.decodeResource(resources, R.drawable.c3);
		tileBitmaps[4] = BitmapFactory.decodeResource(resources, R.drawable.c4);
		tileBitmaps[5] = BitmapFactory.decodeResource(resources, R.drawable.c5);
		
		if (isWinterMonth()) {
			tileBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.x01);
			tileBitmaps[1] = BitmapFactory.decodeResource(resources, R.drawable.x02);
			tileBitmaps[2] = BitmapFactory.decodeResource(resources, R.drawable.x03);
			tileBitmaps[3] = BitmapFactory.decodeResource(resources, R.drawable.x04);
			tileBitmaps[4] = BitmapFactory.decodeResource(resources, R.drawable.x05);
			tileBitmaps[5] = BitmapFactory.decodeResource(resources, R.drawable.x06);
		}
		
		// Cleared so draw() rescales the newly decoded set when bitmapsNeedScaling() asks for it.
		bitmapsScaled = false;
		
		for (int i=0;i<slots.length;i++)
			slots[i]=-1;
		
		// Difficulties other than 0 to 3 keep the previous scoreDelay, initially 1000.
		switch (getDifficulty()) {
			case 0:
				scoreDelay=1500;
				break;
			case 1:
				scoreDelay=900;
				break;
			case 2:
				scoreDelay=500;
				break;
			case 3:
				scoreDelay=200;
				break;
		}
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
		super.handleInput(player1,player2,player3,player4);
	}
}
