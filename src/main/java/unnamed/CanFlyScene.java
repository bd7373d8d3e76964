/*
 * Runs a six-slot symbol game mode. update() is a state machine: it first fills every slot with
 * non-hit symbols, then on each timed tick replaces two slots and moves to state 11 while any slot
 * holds a hit symbol, or back to state 1 otherwise. The chance that a replaced symbol is a hit
 * grows with the number of ticks since the fill. draw() lays the slots out in two columns of three
 * and rotates each tinted bitmap a little every frame, using a second tint for hits while the base
 * class reports victory. reset() must run before symbols are drawn, since it loads the 50 bitmaps
 * that symbol values index, empties the slots and sets the tick delay.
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

public class CanFlyScene extends GameMode{
	
	/**
	 * Symbol bitmaps, indexed by symbol value 0 to 49; reloaded, and later rescaled, after every
	 * reset().
	 */
	private Bitmap frames[];
	
	private int slotCount = 6;
	private int symbolCount = 50;
	/**
	 * Slot that the next tick replaces first; a full fill sets it to 2.
	 */
	private int cursor = 0;
	/**
	 * Symbol value held by each slot, -1 for an empty slot after reset(). Slots 0 to 2 form the
	 * left column and 3 to 5 the right column.
	 */
	private int symbols[] = new int[slotCount];
	/**
	 * Current rotation in degrees per slot position, advanced by that slot's spin on every draw,
	 * so symbols keep turning between ticks.
	 */
	private float angles[] = new float[slotCount];
	/**
	 * Per-slot rotation step in [-1, 1) degrees per draw, rolled again whenever the slot gets a
	 * new symbol.
	 */
	private float spins[] = new float[slotCount];
	/**
	 * Ticks since the last full fill; spin() uses it to raise the hit chance.
	 */
	private int streak = 0;
	/**
	 * Whether frames has already been scaled to sizeScale since the last reset().
	 */
	private boolean rescaled = false;
	/**
	 * Tick interval passed to updateActivity; reset() replaces this default.
	 */
	private int delay = 1000;
	
	/**
	 * Draws one slot box of side size at (x, y) in the paint's current color, then, unless index
	 * is -1, the bitmap for symbol value index. Here index is the symbol value and symbol is the
	 * slot position that selects angles and spins.
	 */
	private void drawSlot(int index, int x, int y, Canvas c, Paint p, int size, int symbol)
	{
		
		// Side of the top-left bitmap region that is drawn: 100 scaled by sizeScale, the same
		// factor applied to the bitmaps themselves.
		int botSize = (int)(100.0f * sizeScale);
		
		c.drawRoundRect(new RectF(x, y, x + size, y + size), 5.0f, 5.0f, p);
		
		if (index != -1)
		{
			int blue = Color.rgb(135, 206, 250);
			
			// Multiplies by 1 and adds the tint, so the bitmap shows as a silhouette in the tint.
			LightingColorFilter flySet = new LightingColorFilter(1, blue);
			LightingColorFilter setSet = new LightingColorFilter(1, -16711936);
			
			// Hit symbols switch to the second tint only while the base class reports a victory
			// state.
			if (isVictoryState() && isFlySymbol(index))
			{
				p.setColorFilter(setSet);
			}
			else
			{
				p.setColorFilter(flySet);
			}
			
			
			c.save();
			
			// Rotates about the box centre. The angle grows after each draw, so the symbol turns a
			// little on every frame.
			c.rotate(angles[symbol], (size / 2) + x, (size / 2) + y);
			angles[symbol] += spins[symbol];
			
			// Inset of 5 px on each side keeps the rounded outline visible around the bitmap.
			c.drawBitmap(frames[index], new Rect(0, 0, botSize, botSize), new RectF(x+5, y+5, (x + size - 5), (y + size - 5)), p);
			
			c.restore();
			
			// Clears the filter because the caller reuses this Paint for the next box outline.
			p.setColorFilter(null);
			
			
		}
	}
	
	/**
	 * Picks a uniformly random symbol of the requested kind by redrawing until isFlySymbol matches
	 * fly. With ten hit values out of 50, each try succeeds with chance 10/50 for a hit and 40/50
	 * for a non-hit.
	 */
	private int randomSymbol(boolean fly)
	{
		int index = random.nextInt(symbolCount);

		while (isFlySymbol(index) != fly)
		{
			index = random.nextInt(symbolCount);
			
		}
		
		return index;
		
	}

	// Symbols that count as a hit in this mode
	private static boolean isFlySymbol(int index)
	{
		// Ten values count as hits: the seven from 15 to 21, plus 30, 32 and 43.
		return (index >= 15 && index <= 21) || index == 30 || index == 32 || index == 43;
	}
	
	/**
	 * Fills or advances the slots and reports whether any slot now holds a hit symbol. With first
	 * true, all six slots get non-hit symbols, streak returns to 0 and the result is false.
	 */
	private boolean spin(boolean first)
	{
		int from;
		
		boolean flySet = true;
		
		if (!first)
		{
			// Hit threshold. nextInt(50) yields 0 to 49, so there are no hits while streak is 6 or
			// less (from 49 or more). Streak 7 gives from 48, a 1/50 chance; from stops falling at
			// 42 from streak 13 on, a 7/50 chance per replaced slot.
			from = Math.max(42, 55 - streak);

			// Replaces two slots per tick.
			for (int i = 0; i < 2; i++)
			{
				flySet = random.nextInt(50) > from;

				symbols[cursor] = randomSymbol(flySet);
				spins[cursor] = (random.nextFloat() * 2) - 1;

				// Moves the cursor to a random slot, stepping one further when the roll repeats
				// the current slot, so the second replacement always lands on a different slot
				// from the first.
				int next = random.nextInt(6);

				if (next == cursor)
				{
					cursor++;
				}
				else
				{
					cursor = next;
				}
				// Wraps the step past slot 5 back to slot 0.
				if (cursor >= 6)
				{
					cursor = 0;
				}
			}
			
			streak++;
			
			// Scans every slot, not only the two just replaced, so a hit keeps the result true on
			// later ticks until it is overwritten.
			for (int i = 0; i < symbols.length; i++)
			{
				if (isFlySymbol(symbols[i]))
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

			// The first tick after a fill starts replacing at slot 2.
			cursor = 2;
			streak = 0;
			
			return false;
		}
		
	}
	
	/**
	 * Advances once per timer callback. State 0 fills the slots and goes to 1; states 1 to 5 and
	 * 11 tick and go to 11 on a hit or to 1 otherwise, scheduling the next tick with delay; state
	 * 10 returns to 0 after a pause of 2000 scaled by speed; any other state goes to 10 after a
	 * pause of 100.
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
				}else{
					this.setState(1);
				}
				
				updateActivity(delay, true);

				break;
			
	
			case 10:
				this.setState(0);
				
				// The pause timer is started only when an activity is attached.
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
	 * On a new frame, sets the panel texts and colors, then draws the base scene, the panel, the
	 * slots, the percent bar and the HUD. In states 1 and 11 the counters are drawn before the
	 * slots, so the slots cover them; in other states they are drawn after the percent bar, on top
	 * of it.
	 */
	@Override
	public final void draw(Canvas canvas, int width, int length, boolean newFrame)
	{
		if (newFrame)
		{
			
			topText = "" + resources.getText(R.string.desc_game_canfly);
			bottomText = topText;
			
			color3 = color4 = color2 = color1 = midGray;
			color5 = blackGray;
			
			fontSize = 20;
			
			displayText = "";
		}

		super.draw(canvas, width, length, newFrame);
		
		// Scales once on the first draw that needs scaling after reset() loads the bitmaps. Later
		// draws reuse the scaled bitmaps.
		if(bitmapsNeedScaling() && rescaled == false)
		{
			rescaled = true;
			
			// Scale the bitmaps once to the current size factor

			for(int i = 0; i < frames.length; i++)
			{
				// Replaces each bitmap with a filtered copy scaled by sizeScale.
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
			// The slot area spans the middle three sevenths of the width.
			float left = width * 2 / 7;
			float right = width * 5 / 7;
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
				
			// Six slots split into three in the left column and three in the right.
			int rows = symbols.length/2;
			int cols = symbols.length - rows;
			int header = 40;

			int border = 6;
			
			// Largest side that fits two slots and three borders across the slot area.
			int size = (int)(((right-left) - (border * 3))/2);
			int max = length-(header*2)-((Math.max(rows,cols)+1)*border);
			
			// Caps the side by height. For width 700 and length 800: (300 - 18) / 2 = 141 against
			// (800 - 80 - 24) / 3 = 232, so size is 141.
			size = Math.min(size, max/Math.max(rows, cols));

			// The left column ends border/2 left of centre; in the example, x = 350 - 3 - 141 =
			// 206.
			int startx = (width/2) - border/2 - size;
			// Centres the column vertically. With header at 40 the shift cancels, so for length
			// 800 this gives 400 - (423 + 12) / 2 = 183.
			int starty = ((length + 40 - header) / 2) - ((rows*size)+(border*(rows-1)))/2;

			int sx = startx;
			int sy = starty;
			
			for(int i = 0; i < rows; i++)
			{
				paint.setColor(midGray);
				
				// Left column: slots 0 to 2 from top to bottom, with i as the rotation slot.
				drawSlot(symbols[i], sx, sy, canvas, paint, size, i);

				sy = sy + size + border;

			}
			
			// The right column starts border/2 right of centre, x = 353 in the example.
			sx = (width/2) + border/2;
			sy = ((length + 40 - header) / 2) - ((cols*size)+(border*(cols-1)))/2;
			for(int i = 0; i < cols; i++)
			{
				paint.setColor(midGray);
				
				// Passes i+3 as the rotation slot, which equals i+rows when there are six slots.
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
	 * Reloads every bitmap into a new array, marks them unscaled, empties all slots and sets the
	 * tick delay.
	 */
	@Override
	public final void reset(boolean immediate)
	{
		super.reset(immediate);
		
		// Speed-scaled delay; this holds only when getDifficulty() is not 0 to 3.
		delay = (int)(1000.0f * getSpeedFactor());
		
		// Symbol value n shows frames[n], so the order of the loads below decides which bitmap
		// each value draws.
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
		// Makes the next draw that needs scaling rescale the freshly decoded bitmaps.
		rescaled = false;
		
		
		// -1 leaves each slot an empty box until state 0 fills it.
		for(int i = 0; i < symbols.length; i++)
		{
			symbols[i] = -1;
		}
	
		// Fixed delays shrink from 900 at difficulty 0 to 200 at difficulty 3.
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
	 * Adds nothing of its own and passes all four player flags to the base class.
	 */
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		
		super.handleInput(player1, player2, player3, player4);
	}






}
