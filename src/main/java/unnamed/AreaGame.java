/*
 * Runs a country-size comparison round. Each tick, pickCountries draws two country indices whose
 * areas fit a randomly chosen order and builds a "first > second" caption. update then sets state
 * 11 when the first area is larger and state 1 otherwise. States 10 and any other value are pauses
 * that schedule the next tick through activity.startTiming. draw renders the shared panel, then
 * turns the canvas a quarter turn each way to show the title and the formatted areas on both
 * halves of the screen. reset sets the time limit and the eligible index range for each
 * difficulty.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import sylalio.games.reactor4.R;

public class AreaGame extends GameMode 
{
	/**
	 * Passed to updateActivity on each pick; reset replaces it per difficulty.
	 */
	private int timeLimit = 1000;
	/**
	 * Exclusive bound for random indices into the area and countries arrays, so only the first
	 * itemCount entries can be picked.
	 */
	private int itemCount = 29;
	
	/**
	 * Areas of the last picked pair; draw formats them once a result is shown.
	 */
	private int area1 = 0;
	private int area2 = 0;
	
	private int[] colors = {Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.WHITE, Color.rgb(0xa0, 0x20, 0xf0), Color.rgb(0xff,0xa5,0x00)};
	
	/**
	 * Returns true when the first shown country has the larger area. isStart forces status 1;
	 * otherwise status is 1 with chance 2 in 5. On difficulty 3 a status of 0 can still become 1
	 * with chance 1 in 5, and isBigger is 1 only with chance 1 in 3 instead of always.
	 */
	private boolean pickCountries(boolean isStart)
	{
		
		int c1 = 0;
		
		//get random int
		int rand = random.nextInt(itemCount);
		
		// With the zh language string, indices 127 and 326 are redrawn so they are never used.
		if(resources.getString(R.string.language).equals("zh"))
		{
			while(rand == 127 || rand == 326)
			{
				rand = random.nextInt(itemCount);
			}
		}
		
		int status = 0;
		if(isStart || random.nextInt(5) > 2)
		{
			status = 1;
		}else{
			status = 0;
		}
		
		int isBigger = 1;
		if(getDifficulty() == 3)
		{
			if(status != 0 || random.nextInt(5) > 3)
			{
				status = 1;
			}else{
				status = 0;
			}
			if(random.nextInt(3) > 1)
			{
				isBigger = 1;
			}else{
				isBigger = 0;
			}
		}
	
		// Both areas start equal because rand still equals c1, so the loop below always runs at
		// least once.
		area1 = resources.getIntArray(R.array.area)[rand];
		area2 = resources.getIntArray(R.array.area)[rand];
		
		// pick new pairs until they fit the wanted comparison (at most 100 tries)
		c1 = rand;
		int i = 0;
		
		// A pair is rejected while the indices match, while status 1 sees area1 > area2, while
		// status 0 sees area1 <= area2, or while the isBigger test fails. After 100 tries the last
		// pair is kept even if it still fails.
		while((rand == c1
				|| (status != 0 && area1 > area2)
				|| (status == 0 && area1 <= area2)
				|| (isBigger != 0 && Math.abs(1-area1/area2) < 0.5)
				|| (isBigger == 0 && Math.abs(1-area1/area2) > 0.5))
				&& i < 100)
		{
			i++;
			
			c1 = random.nextInt(itemCount);
			rand = random.nextInt(itemCount);
			if(resources.getString(R.string.language).equals("zh"))
			{
				while(c1 == 127 || c1 == 326)
				{
					c1 = random.nextInt(itemCount);
				}
				while(rand == 127 || rand == 326)
				{
					rand = random.nextInt(itemCount);
				}
			}
			area1 = resources.getIntArray(R.array.area)[c1];
			area2 = resources.getIntArray(R.array.area)[rand];
		}
		
		// The caption always reads c1 > c2, with area1 belonging to c1; the return value reports
		// whether that is true.
		displayText = resources.getStringArray(R.array.countries)[c1] + " > " + resources.getStringArray(R.array.countries)[rand];
		
		textSize = 25;
		
		Rect bounds = new Rect();
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(displayText, 0, displayText.length(), bounds);
		
		// shrink the text until it fits
		while(bounds.width() > 300)
		{
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds(displayText, 0, displayText.length(), bounds);
			
			textSize--;
		}
		
		// Picks a random caption color from the seven above.
		textColor = colors[random.nextInt(colors.length)];
		
		return area1 > area2;

	}
	
	/**
	 * Groups an area in km² with a dot every three digits and zero-pads each group after the
	 * first. Example: 1234567 gives e=1 and d=234567, then 234 and 567, so the result is
	 * "1.234.567 km²". The tests use >, so exactly 1000 prints "1000 km²".
	 */
	private static String formatDistance(int dist)
	{
		String v = "";
		int d = dist;
		
		if(dist > 1000000000)
		{
			int e = d / (1000000000);
			// For any int above a billion, e is 1 or 2, so the remainder stays below a billion.
			d %= (1000000000*e);
			v = e+".";
		}
		if(dist > 1000000 )
		{
			int e = d / (1000000);
			d %= 1000000;
			if(v.length() > 0)
				v += String.format("%03d", e)+".";
			else
				v += e+".";
		}
		if(dist > 1000)
		{
			int e = d / (1000);
			d %= 1000;
			if(v.length() > 0)
				v += String.format("%03d", e)+".";
			else
				v += e+".";
		}
		v += (v.length() > 0 ? String.format("%03d", d) : "" + d) + " km\u00b2";
		
		return v;
	}
	
	@Override
	public final void update() 
	{
		
		// States 1 and 11 redraw a pair on every tick and choose 11 or 1 from the result. State 10
		// waits 2000 × the speed factor, in ms, then returns to 0. Any other state first goes to
		// 10 after 100 × the speed factor.
		switch(state)
		{
		
		case 0:
		
			// State 0 starts a round with status forced to 1.
			boolean bigger = pickCountries(true);
			updateActivity(timeLimit, true);
			setState(bigger ? 11 : 1);
			break;
		
		case 1:
		case 11:
			
			if(pickCountries(false))
			{
				setState(11);
			}else{
				setState(1);
			}
			updateActivity(timeLimit, true);
			break;
		
		case 10:
		
			setState(0);
			
			int delay = (int)(2000*getSpeedFactor());
			
			if(activity != null)
				activity.startTiming(delay);
			
			break;
					
		default:
			
			setState(10);
			
			delay = (int)(100*getSpeedFactor());
			
			if(activity != null)
				activity.startTiming(delay);
		
			break;
		}
	}

	@Override
	public final void draw(Canvas canvas, int w, int h,boolean newFrame)
	{
		// Panel texts and colors are set only on a new frame and are kept in inherited fields for
		// later frames.
		if(newFrame)
		{
			topText = "" + resources.getText(R.string.desc_game_size);
			bottomText = topText;
			color1 = midGray;
			color4 = color1;
			color3 = color1;
			color2 = color1;
			color5 = blackGray;
			
			fontSize = 20;
		}
		
		super.draw(canvas, w, h, newFrame);
		drawPanel(color1,color2,color3,color4,color5,canvas);
		drawCounters(state, canvas);
		
		// States 0 and 10 are the pauses between rounds, so no caption or labels are shown then.
		if(state != 10 && state != 0)
		{
			drawText(canvas);
			
			float x1 = w * 2 / 7;
			float x2 = w * 5 / 7;
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(20 * sizePercent/100);
			paint.setColor(Color.WHITE);
			paint.setFakeBoldText(true);
			// A negative offset scaled by sizeScale; it lifts the title off the caption and splits
			// the two area labels to either side of h/2.
			int p = (int)(-70 * sizeScale);
			
			paint.setTextAlign(Paint.Align.CENTER);
			
			// After a 90° turn about the origin, the point (h/2, -x1 + p) lands at screen position
			// (x1 - p, h/2), so the text runs along the height.
			canvas.rotate(90, 0, 0);
			
			// This half is drawn only with more than one player or without an activity; the
			// mirrored half below is always drawn.
			if(getPlayerCount() > 1 || activity == null)
			{
				if(activity == null)
				{
					paint.setTextSize(textSize);
					paint.setColor(textColor);
					
					canvas.drawText(displayText, h/2, -x1 + p + 25, paint);
					paint.setTextSize(20 * sizePercent/100);
					paint.setColor(Color.WHITE);
				}
				canvas.drawText(resources.getString(R.string.game_area_title), h/2, -x1 + p, paint);
				
				// Area labels appear only once the round is won or lost, or always when there is
				// no activity.
				if(isVictoryState() || isLossState() || activity == null)
				{
					paint.setTextSize(15);
					canvas.drawText(formatDistance(area1) , h/2 + p, -x1 - 15, paint);
					canvas.drawText(formatDistance(area2), h/2 - p, -x1 - 15, paint);
				}
			}
			
			// mirrored copy for the opposite side
			canvas.rotate(180, 0, 0);
			
			// The canvas is now turned 270° in total, so (-h/2, p + x2) lands at screen position
			// (p + x2, h/2) on the other half.
			if(activity == null)
			{
				paint.setTextSize(textSize);
				paint.setColor(textColor);
				canvas.drawText(displayText, -h/2, p + x2 + 25, paint);
				
				paint.setTextSize(20 * sizePercent/100);
				paint.setColor(Color.WHITE);
			}
			
			canvas.drawText(resources.getString(R.string.game_area_title), -h/2, p + x2, paint);
			
			if(isVictoryState() || isLossState() || activity == null)
			{
				paint.setTextSize(15 * sizePercent/100);
				canvas.drawText(formatDistance(area1) , -h/2 + p, x2 - 15, paint);
				canvas.drawText(formatDistance(area2), -h/2 - p, x2 - 15, paint);
			}
			
			// Brings the total turn to 360°, so drawPercentBar and drawHud draw in the normal
			// orientation.
			canvas.rotate(90, 0, 0);
			
			
		}
		
		view.drawPercentBar(canvas);
		
		drawHud(canvas);
	}
	
	@Override
	public final void reset(boolean immediate)
	{
		super.reset(immediate);
		
		// Kept only if the difficulty is outside 0–3; the cases below overwrite it.
		timeLimit = (int)(1000 * getSpeedFactor());
		
		switch(getDifficulty())
		{

		// Higher difficulties shorten the time per pair and widen the range of eligible countries.
		case 0:
			timeLimit = 3000;
			itemCount = 29;
			break;
		case 1:
			timeLimit = 3000;
			itemCount = 66;
			break;
		case 2:
			timeLimit = 2000;
			itemCount = 133;
			break;
		case 3:
			timeLimit = 1500;
			itemCount = 181;
			break;
		}
		
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		super.handleInput(player1, player2, player3, player4);
	}
}
