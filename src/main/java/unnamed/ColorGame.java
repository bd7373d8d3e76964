/*
 * Runs a color-word round. Each tick, pickWordAndColor picks one of six color words and one of six
 * ink colors. update sets state 11 when the two indices match and state 1 otherwise. States 10 and
 * any other value are pauses scheduled through activity.startTiming. draw renders the shared panel
 * and the word in its ink, and reset shortens the time per word as difficulty rises.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor4.R;

public class ColorGame extends GameMode 
{
	
	private int timeLimit = 1000;
	
	/**
	 * Indexed in step with items_colors; equal indices count as a match.
	 */
	private int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.rgb(0xa0, 0x20, 0xf0)};
	
	/**
	 * The start pick always mismatches. Otherwise a match is forced one time in four, and a free
	 * draw matches one time in six, so the chance of a match is 1/4 + 3/4 × 1/6 = 3/8.
	 */
	private boolean pickWordAndColor(boolean isStart)
	{
		
		int c1 = 0, c2 = 0;
		
		//get random int
		c1 = random.nextInt(6);
		c2 = random.nextInt(6);
		
		if(isStart)
		{
			// Loops until the indices differ.
			while(c2 == c1)
			{
				c2 = random.nextInt(6);
			}
		}
		
		if(random.nextInt(4) == 0 && !isStart)
		{
			// sometimes force the shown color to match the word
			while(c2 != c1)
			{
				c2 = random.nextInt(6);
			}
		}
		
		displayText = resources.getStringArray(R.array.items_colors)[c1];
		textColor = colors[c2];
		
		return (c2 == c1);
	}
	
	
	
	@Override
	public final void update() 
	{
		switch(state)
		{
		case 0:
			// The start pick is a mismatch, so state 1 agrees with it.
			pickWordAndColor(true);
			updateActivity(timeLimit, true);
			setState(1);
			break;
		case 1:
		case 11:
			if(pickWordAndColor(false))
			{
				setState(11);
			}else{
				setState(1);
			}
			updateActivity(timeLimit, true);
			break;
		case 10:
			setState(0);
			// Pauses for 2000 × the speed factor, in ms, before a new round.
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
	public final void draw(Canvas canvas, int w, int h, boolean newFrame)
	{
		
		if(newFrame)
		{
			topText = "" + resources.getText(R.string.desc_game_color);
			bottomText = topText;
			color1 = midGray;
			color4 = color1;
			color3 = color1;
			color2 = color1;
			color5 = blackGray;
			
			fontSize = 20;
			textSize = 50;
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
		
		// Replaced for difficulties 0 to 3; stays only for any other difficulty.
		timeLimit = (int)(1000 * getSpeedFactor());
		
		switch(getDifficulty())
		{
		// Time per word falls from 2000 ms to 400 ms as difficulty rises.
		case 0:
			timeLimit = 2000;
			break;
		case 1:
			timeLimit = 1000;
			break;
		case 2:
			timeLimit = 600;
			break;
		case 3:
			timeLimit = 400;
			break;
		}
		
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		super.handleInput(player1, player2, player3, player4);
	}

}
