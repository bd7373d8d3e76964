/*
 * Runs a six-slot symbol game mode in which symbol values of 24 and above count as hits. update()
 * first fills every slot with values below 24, then on each timed tick replaces two slots, going
 * to state 11 while any slot holds a hit and back to state 1 otherwise. The hit chance grows with
 * the number of ticks since the fill. draw() places the slots in two columns of three, rotating
 * each tinted bitmap per frame and switching hits to a second tint in a victory state. reset()
 * loads the 50 bitmaps that symbol values index and must run before symbols are drawn.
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

public class MadeHumanScene extends GameMode{
	
	/**
	 * Symbol bitmaps indexed by symbol value 0 to 49, replaced on every reset().
	 */
	private Bitmap frames[];
	
	private int slotCount = 6;
	private int symbolCount = 50;
	/**
	 * Slot that the next tick overwrites first; set to 2 by a full fill.
	 */
	private int cursor = 0;
	/**
	 * Symbol value per slot, -1 when empty; indices 0 to 2 are the left column and 3 to 5 the
	 * right.
	 */
	private int symbols[] = new int[slotCount];
	/**
	 * Accumulated rotation in degrees per slot position, grown by that slot's spin on each draw.
	 */
	private float angles[] = new float[slotCount];
	/**
	 * Rotation step per draw in [-1, 1), rolled again with each new symbol.
	 */
	private float spins[] = new float[slotCount];
	/**
	 * Ticks since the last fill; raises the hit chance in spin().
	 */
	private int streak = 0;
	/**
	 * True once frames has been scaled after the latest reset().
	 */
	private boolean rescaled = false;
	/**
	 * Interval handed to updateActivity between ticks; overwritten in reset().
	 */
	private int delay = 1000;
	
	/**
	 * Outlines a box of side size at (x, y), then, for any index other than -1, draws symbol value
	 * index rotated by the angle of slot position symbol.
	 */
	private void drawSlot(int index, int x, int y, Canvas c, Paint p, int size, int symbol)
	{
		
		// Side of the drawn source region, scaled by sizeScale like the bitmaps.
		int botSize = (int)(100.0f * sizeScale);
		
		c.drawRoundRect(new RectF(x, y, x + size, y + size), 5.0f, 5.0f, p);
		
		if (index != -1)
		{
			int color = Color.rgb(189, 183, 107);
			
			LightingColorFilter colorFilter = new LightingColorFilter(1, color);
			LightingColorFilter winFilter = new LightingColorFilter(1, -16711936);
			
			// Hits, meaning values of 24 and up, take the second tint only in a victory state.
			if (isVictoryState() && index >= 24)
			{
				p.setColorFilter(winFilter);
			}
			else
			{
				p.setColorFilter(colorFilter);
			}
			
			
			c.save();
			
			// Rotates around the box centre, then advances the angle so the next frame turns
			// further.
			c.rotate(angles[symbol], (size / 2) + x, (size / 2) + y);
			angles[symbol] += spins[symbol];
			
			// A 5 px inset leaves the rounded outline visible.
			c.drawBitmap(frames[index], new Rect(0, 0, botSize, botSize), new RectF(x+5, y+5, (x + size - 5), (y + size - 5)), p);
			
			c.restore();
			
			// Resets the filter because the next box outline reuses this Paint.
			p.setColorFilter(null);
			
			
		}
	}
	
	/**
	 * Draws uniformly by retrying until the value lies on the requested side of 24. Hits come from
	 * 24 to 32 and 44 to 49, 15 values, so each try succeeds with chance 15/50; non-hits come from
	 * 0 to 23, chance 24/50.
	 */
	private int randomSymbol(boolean isHuman)
	{
		int index = random.nextInt(symbolCount);

		// Symbols 33 to 43 are never picked
		while ((index >= 24) != isHuman || (index >= 33 && index <= 43))
		{
			index = random.nextInt(symbolCount);
			
		}
		
		return index;
		
	}

	
	/**
	 * With first true, refills all slots with non-hits, sets cursor to 2 and streak to 0, and
	 * returns false. Otherwise replaces two slots and returns whether any slot holds a hit.
	 */
	private boolean spin(boolean first)
	{
		int from;
		
		boolean flySet = true;
		
		if (!first)
		{
			// No hits until streak reaches 7, where 49 > 48 gives a 1/50 chance; from streak 13
			// on, from stays at 42, a 7/50 chance per replaced slot.
			from = Math.max(42, 55 - streak);

			for (int i = 0; i < 2; i++)
			{
				flySet = random.nextInt(50) > from;

				symbols[cursor] = randomSymbol(flySet);
				spins[cursor] = (random.nextFloat() * 2) - 1;

				// Jumps to a random slot, or one past the current slot when the roll repeats it,
				// so the two replacements of a tick always hit different slots.
				int next = random.nextInt(6);

				if (next == cursor)
				{
					cursor++;
				}
				else
				{
					cursor = next;
				}
				// Wraps slot 6 back to 0.
				if (cursor >= 6)
				{
					cursor = 0;
				}
			}
			
			streak++;
			
			// Checks all six slots, so an earlier hit keeps the result true until it is replaced.
			for (int i = 0; i < symbols.length; i++)
			{
				if (symbols[i] >= 24)
				{
					return true;
				}
			}
			
			return false;
		}
		else
		{
			for (int i = 0; i < symbols.length; i++)
			{

				symbols[i] = randomSymbol(false);
				spins[i] = (random.nextFloat() * 2) - 1;

			}

			cursor = 2;
			streak = 0;
			
			return false;
		}
		
	}
	
	/**
	 * State 0 fills and goes to 1. States 1 to 5 and 11 tick, then go to 11 on a hit or 1
	 * otherwise and schedule the next tick. State 10 returns to 0 after a 2000 pause scaled by
	 * speed; any other state goes to 10 after a 100 pause.
	 */
	@Override
	public final void update()
	{
		boolean win;
		
		switch (state)
		{
		
			case 0:

				spin(true);

				updateActivity(delay, true);
				this.setState(1);
				break;
		
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 11:

				win = spin(false);
				
				if (win)
				{
					this.setState(11);
				}
				else
				{
					this.setState(1);
				}	
				
				updateActivity(delay, true);

				break;
			
	
			case 10:
				this.setState(0);
				
				// The timer is started only when an activity is attached.
				if(activity != null)
					activity.startTiming((int)(2000.0f * getSpeedFactor()));
					
				
				
				break;
				
			default:
				this.setState(10);
				
				if(activity != null)
					activity.startTiming((int)(100.0f * getSpeedFactor()));
				
				break;
	
	
		}

	}
	

	/**
	 * Sets the texts and colors on a new frame, then draws the base scene, the panel, the slots,
	 * the percent bar and the HUD. In states 1 and 11 the counters go under the slots; in others
	 * they go above the percent bar.
	 */
	@Override
	public final void draw(Canvas canvas, int width, int length, boolean newFrame)
	{
		if (newFrame)
		{
			
			topText = "" + resources.getText(R.string.desc_game_madehuman);
			bottomText = topText;
			
			color3 = color4 = color2 = color1 = midGray;
			color5 = blackGray;
			
			fontSize = 20;
			
			displayText = "";
		}

		super.draw(canvas, width, length, newFrame);
		
		// Rescales only on the first draw that needs scaling after reset() loads the bitmaps.
		if(bitmapsNeedScaling() && rescaled == false)
		{
			rescaled = true;
			
			// Scale the bitmaps once to the current size factor

			for(int i = 0; i < frames.length; i++)
			{
				// Swaps in a filtered copy of each bitmap scaled by sizeScale.
				frames[i] = Bitmap.createScaledBitmap(frames[i], (int)(frames[i].getWidth()*sizeScale), (int)(frames[i].getHeight()*sizeScale), true);
			}
		}
		
		
		
		drawPanel(color1, color2, color3, color4, color5, canvas);

		if (state == 11 || state == 1)
		{
			
			drawCounters(state, canvas);
			
			
		}


		if (symbols.length > 0)
		{
			// The slots sit within the middle three sevenths of the width.
			float left = width * 2 / 7;
			float right = width * 5 / 7;
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
				
			int rows = symbols.length/2;
			int cols = symbols.length - rows;
			int header = 40;

			int border = 6;
			
			// Slot side that fits two slots and three borders across that span.
			int size = (int)(((right-left) - (border * 3))/2);
			int max = length-(header*2)-((Math.max(rows,cols)+1)*border);
			
			
			// Caps the side by height. With width 700 and length 800, 141 from the width beats
			// (800 - 80 - 24) / 3 = 232.
			size = Math.min(size, max/Math.max(rows, cols));

			// The left column ends border/2 left of the centre line: 350 - 3 - 141 = 206 in that
			// example.
			int startx = (width/2) - border/2 - size;
			// Since header is 40 the offset cancels, centring the column: 400 - 435 / 2 = 183 for
			// length 800.
			int starty = ((length + 40 - header) / 2) - ((rows*size)+(border*(rows-1)))/2;

			int sx = startx;
			int sy = starty;
			
			for(int i = 0; i < rows; i++)
			{
				paint.setColor(midGray);
				
				drawSlot(symbols[i], sx, sy, canvas, paint, size, i);

				sy = sy + size + border;

			}
			
			// The right column begins border/2 right of centre.
			sx = (width/2) + border/2;
			sy = ((length + 40 - header) / 2) - ((cols*size)+(border*(cols-1)))/2;
			for(int i = 0; i < cols; i++)
			{
				paint.setColor(midGray);
				
				// Rotation slot i+3 matches i+rows for six slots.
				drawSlot(symbols[i+rows], sx, sy, canvas, paint, size, i+3);

				sy = sy + size + border;

			}
					
		}

		view.drawPercentBar(canvas);

		if (state != 11 && state != 1)
		{
			drawCounters(state, canvas);
			
			
		}
		
		this.drawHud(canvas);
		
	}

	/**
	 * Decodes all 50 bitmaps into a fresh array, clears rescaled, sets every slot to -1 and
	 * chooses the tick delay.
	 */
	@Override
	public final void reset(boolean immediate)
	{
		super.reset(immediate);
		
		// Speed-scaled default, kept only when the difficulty is outside 0 to 3.
		delay = (int)(1000.0f * getSpeedFactor());
		
		// The load order below fixes which bitmap each symbol value shows.
		frames = new Bitmap[50];
		
		frames[0] = BitmapFactory.decodeResource(resources, R.drawable.an01);
		frames[1] = BitmapFactory.decodeResource(resources, R.drawable.an02);
		frames[2] = BitmapFactory.decodeResource(resources, R.drawable.an03);
		frames[3] = BitmapFactory.decodeResource(resources, R.drawable.an04);
		frames[4] = BitmapFactory.decodeResource(resources, R.drawable.an05);
		frames[5] = BitmapFactory.decodeResource(resources, R.drawable.an06);
		frames[6] = BitmapFactory.decodeResource(resources, R.drawable.an07);
		frames[7] = BitmapFactory.decodeResource(resources, R.drawable.an08);
		frames[8] = BitmapFactory.decodeResource(resources, R.drawable.an09);
		frames[9] = BitmapFactory.decodeResource(resources, R.drawable.an010);
		
		frames[10] = BitmapFactory.decodeResource(resources, R.drawable.an011);
		frames[11] = BitmapFactory.decodeResource(resources, R.drawable.an012);
		frames[12] = BitmapFactory.decodeResource(resources, R.drawable.an013);
		frames[13] = BitmapFactory.decodeResource(resources, R.drawable.an014);
		frames[14] = BitmapFactory.decodeResource(resources, R.drawable.an015);
		frames[15] = BitmapFactory.decodeResource(resources, R.drawable.an016);
		frames[16] = BitmapFactory.decodeResource(resources, R.drawable.an017);
		frames[17] = BitmapFactory.decodeResource(resources, R.drawable.an018);
		frames[18] = BitmapFactory.decodeResource(resources, R.drawable.an019);
		frames[19] = BitmapFactory.decodeResource(resources, R.drawable.an020);
		frames[20] = BitmapFactory.decodeResource(resources, R.drawable.an021);
		frames[21] = BitmapFactory.decodeResource(resources, R.drawable.an022);
				
		frames[22] = BitmapFactory.decodeResource(resources, R.drawable.di3);
		frames[23] = BitmapFactory.decodeResource(resources, R.drawable.di4);
		frames[24] = BitmapFactory.decodeResource(resources, R.drawable.di5);
		frames[25] = BitmapFactory.decodeResource(resources, R.drawable.di6);
		frames[26] = BitmapFactory.decodeResource(resources, R.drawable.di7);
		frames[27] = BitmapFactory.decodeResource(resources, R.drawable.di8);
		frames[28] = BitmapFactory.decodeResource(resources, R.drawable.di9);
		frames[29] = BitmapFactory.decodeResource(resources, R.drawable.di10);
		
		frames[30] = BitmapFactory.decodeResource(resources, R.drawable.di11);
		frames[31] = BitmapFactory.decodeResource(resources, R.drawable.di12);
		frames[32] = BitmapFactory.decodeResource(resources, R.drawable.di13);
		frames[33] = BitmapFactory.decodeResource(resources, R.drawable.di14);
		frames[34] = BitmapFactory.decodeResource(resources, R.drawable.di15);
		frames[35] = BitmapFactory.decodeResource(resources, R.drawable.di16);
		frames[36] = BitmapFactory.decodeResource(resources, R.drawable.di17);
		frames[37] = BitmapFactory.decodeResource(resources, R.drawable.di18);
		frames[38] = BitmapFactory.decodeResource(resources, R.drawable.di19);
		frames[39] = BitmapFactory.decodeResource(resources, R.drawable.di20);
		
		frames[40] = BitmapFactory.decodeResource(resources, R.drawable.di21);
		frames[41] = BitmapFactory.decodeResource(resources, R.drawable.di22);
		frames[42] = BitmapFactory.decodeResource(resources, R.drawable.di23);
		frames[43] = BitmapFactory.decodeResource(resources, R.drawable.di24);
		frames[44] = BitmapFactory.decodeResource(resources, R.drawable.di25);
		frames[45] = BitmapFactory.decodeResource(resources, R.drawable.di26);
		frames[46] = BitmapFactory.decodeResource(resources, R.drawable.di27);
		frames[47] = BitmapFactory.decodeResource(resources, R.drawable.di28);
		
		frames[48] = BitmapFactory.decodeResource(resources, R.drawable.di1);
		frames[49] = BitmapFactory.decodeResource(resources, R.drawable.di2);
		// Makes the next draw that needs scaling rescale the new bitmaps.
		rescaled = false;
		
		
		// Empty slots show only their box until state 0 fills them.
		for(int i = 0; i < symbols.length; i++)
		{
			symbols[i] = -1;
		}
	
		// Fixed delays fall from 900 at difficulty 0 to 200 at difficulty 3.
		switch(getDifficulty())
		{
		
			case 0:
				delay = 900;
				break;
			
			case 1:
				delay = 600;
				break;
			
			case 2:
				delay = 350;
				break;
				
			case 3:
				delay = 200;
				break;
				
			default:
				break;
		}
		
	}
	
	/**
	 * Forwards all four player flags unchanged to the base class.
	 */
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		
		super.handleInput(player1, player2, player3, player4);
	}






}
