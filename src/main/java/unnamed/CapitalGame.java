/*
 * Runs a country–capital matching round. Each tick, pickCountryAndCapital shows a country name
 * above a capital name and reports whether both come from the same index. update maps a match to
 * state 11 and a mismatch to state 1. States 10 and any other value are pauses that schedule the
 * next tick through activity.startTiming. draw only renders the shared panel, the counters and the
 * caption. reset picks the time limit and the eligible range per difficulty.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor4.R;

public class CapitalGame extends GameMode 
{
	private int timeLimit = 1000;
	private int itemCount = 29;
	
	private int[] colors = {Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.WHITE, Color.rgb(0xa0, 0x20, 0xf0), Color.rgb(0xff,0xa5,0x00)};
	
	/**
	 * When isBigger is 1, a different capital index is forced; when it is 0, c2 stays equal to c1.
	 * At the start it is always 1; otherwise it is 1 with chance 2 in 3. On difficulty 3 a 0 is
	 * rerolled to 1 with chance 1 in 2, giving 5 in 6. Returns true only for a matching pair.
	 */
	private boolean pickCountryAndCapital(boolean isStart)
	{
		
		int c1 = 0, c2 = 0;
		
		//get random int
		c1 = random.nextInt(itemCount);
		
		if(resources.getString(R.string.language).equals("zh"))
		{
			while(c1 == 127 || c1 == 326)
			{
				c1 = random.nextInt(itemCount);
			}
		}
		
		int isBigger = 0;
		if(isStart || random.nextInt(3) > 0)
		{
			isBigger = 1;
		}else{
			isBigger = 0;
		}
		
		if(getDifficulty() == 3)
		{
			if(isBigger != 0 || random.nextInt(2) > 0)
			{
				isBigger = 1;
			}else{
				isBigger = 0;
			}
		}
	
		// pick a different capital unless a matching pair is wanted
		c2 = c1;
		// Redraws until c2 differs, which needs itemCount of at least 2 to end.
		while(isBigger != 0 && c2 == c1)
		{
			c2 = random.nextInt(itemCount);
		}
		
		// Country and capital go on separate lines, and both arrays are indexed over the same
		// range.
		displayText = resources.getStringArray(R.array.countries)[c1] + "\n" + 
		resources.getStringArray(R.array.capitals)[c2];
		textColor = colors[random.nextInt(colors.length)];
		textSize = 25;
		
		return (c2 == c1);
	}
	
	@Override
	public final void update() 
	{
		switch(state)
		{
		
		case 0:
		
			// The start pair is always a mismatch, so setting state 1 here agrees with the pick.
			pickCountryAndCapital(true);
			updateActivity(timeLimit, true);
			setState(1);
			break;
		
		case 1:
		case 11:
			
			if(pickCountryAndCapital(false))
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
		if(newFrame)
		{
			topText = "" + resources.getText(R.string.desc_game_capitals);
			bottomText = topText;
			color4 = midGray;
			color3 = color4;
			color2 = color3;
			color1 = color2;
			color5 = blackGray;
			fontSize = 20;
			textSize = 25;
		}
		
		super.draw(canvas, w, h, newFrame);
		drawPanel(color1,color2,color3,color4,color5,canvas);
		drawCounters(state, canvas);
		
		if(state != 10 && state != 0)
		{
			drawText(canvas);
		}
		
		view.drawPercentBar(canvas);
		drawHud(canvas);
	}
	
	@Override
	public final void reset(boolean immediate)
	{
		super.reset(immediate);
		
		timeLimit = (int)(1000 * getSpeedFactor());
		
		switch(getDifficulty())
		{
		case 0:
			timeLimit = 2000;
			itemCount = 29;
			break;
		case 1:
			timeLimit = 2000;
			itemCount = 66;
			break;
		case 2:
			timeLimit = 1500;
			itemCount = 133;
			break;
		case 3:
			timeLimit = 1500;
			itemCount = 182;
			break;
		}
		
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		super.handleInput(player1, player2, player3, player4);
	}
}
