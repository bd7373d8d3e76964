/*
 * Shows a claim that one country has more people than another, built from two parallel resource
 * arrays of names and populations and drawn in a random text colour. reset() sets the step time
 * and how many countries can be drawn from the difficulty. update() calls pickCountries() once per
 * step and goes to state 11 when the left population is larger, else to 1. draw() writes the claim
 * and, in the victory or loss state, both population figures, rotated along the sides.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import sylalio.games.reactor4.R;

public class PopulationGame extends GameMode
{
	private int timeLimit = 1000;
	private int countryRange = 29;
	private int leftPopulation = 0;
	private int rightPopulation = 0;

	/**
	 * Colours for the claim text; one is picked at random for each pair.
	 */
	private int[] barColors = {0xFFFF0000, 0xFF00FF00, 0xFF00FFFF, 0xFFFFFF00, 0xFFFFFFFF, 0xFFa020f0, 0xFFFFA500};
	
	/**
	 * Draws index pairs below countryRange until the pair matches the wanted outcome, builds "A >
	 * B" in displayText, shrinks its text size to fit and returns whether the left population is
	 * larger. A reset call always asks for an outcome where left does not exceed right.
	 */
	private boolean pickCountries(boolean reset)
	{
		boolean endResult = false;
		int countryB = random.nextInt(countryRange);
				
		// With the zh language string, indices 127 and 326 are never used.
		if(resources.getString(R.string.language).equals("zh")) {
			while(countryB == 127 || countryB == 326) countryB = random.nextInt(countryRange);
		}
		// both sides start equal, so the loop below always draws a new pair
		int countryA = countryB;
		// Outside reset, less is true with a chance of 3 in 5, and at difficulty 3 with 3/5 * 4/5
		// = 12 in 25. When it is true the loop wants left above right; otherwise it wants left at
		// most right.
		boolean less = !reset && random.nextInt(5) <= 2;
		
		if(getDifficulty() == 3) {
			less = less && random.nextInt(5) <= 3;
		}
		
		leftPopulation = resources.getIntArray(R.array.population)[countryA];
		rightPopulation = resources.getIntArray(R.array.population)[countryB];
		// The ratio test uses int division. Left 30 against right 20 gives 1, so 1 - 1 = 0 and the
		// pair is redrawn, while 40 against 20 gives 2 and passes. A left below right gives 0 and
		// always passes this test.
		while(countryA == countryB					
				|| !less && leftPopulation > rightPopulation
				||  less && leftPopulation <= rightPopulation
				|| Math.abs(1 - leftPopulation / rightPopulation) < 0.5) 
		{
			countryA = random.nextInt(countryRange);		
			countryB = random.nextInt(countryRange);
			
			if(resources.getString(R.string.language).equals("zh")) {
				while(countryA == 127 || countryA == 326) countryA = random.nextInt(countryRange);
				while(countryB == 127 || countryB == 326) countryB = random.nextInt(countryRange);
			}
			
			leftPopulation = resources.getIntArray(R.array.population)[countryA];
			rightPopulation = resources.getIntArray(R.array.population)[countryB];
		}
		
		displayText = resources.getStringArray(R.array.countries)[countryA] + " > " + resources.getStringArray(R.array.countries)[countryB];
		// Starts at a quarter of sizePercent and shrinks until the text measures at most 300
		// pixels wide.
		textSize = sizePercent * 25 / 100;
		
		Rect bounds = new Rect();
		TextPaint textPaintTemp = new TextPaint();
		textPaintTemp.setTextSize(textSize);
		textPaintTemp.getTextBounds(displayText, 0, displayText.length(), bounds);
		// The bounds are measured before the decrement, so the final textSize ends one step
		// below the size last measured.
		while(bounds.width() > 300) {
			textPaintTemp.setTextSize(textSize);
			textPaintTemp.getTextBounds(displayText, 0, displayText.length(), bounds);
			textSize -= 1;
		}
		
		
		textColor = barColors[random.nextInt(barColors.length)];
		if(leftPopulation > rightPopulation) endResult = true;
		
		return endResult;
	}
	
	/**
	 * Formats values above 1,000,000 as millions with two truncated decimals, e.g. 12,345,678 ->
	 * 12.34 M and 1,050,000 -> 1.05 M. Values above 100,000 become whole thousands, e.g. 1,000,000
	 * -> 1000 k. Anything else stays plain digits.
	 */
	private static String formatPopulation(int population)
	{
		String outputString = "" + population;
		if(population > 1000000) {
			int millions = population / 1000000;
			// millions is at least 1 here, so the modulus is never by zero; dividing the remainder
			// by 10,000 gives two truncated decimals.
			int fraction = population % (millions * 1000000) / 10000;
			outputString = millions + "." + (fraction < 10 ? "0" : "") + fraction + " M";
		} else if(population > 100000) {
			outputString = (population / 1000) + " k";
		}
		
		return outputString;
	}
	
	/**
	 * State 0 picks a pair and goes to 1. States 1 and 11 pick a new pair and go to 11 when left
	 * is larger, else to 1. Any other state moves to 10 after 100 scaled by the speed factor, and
	 * state 10 returns to 0 after 2000 scaled.
	 */
	@Override
	public final void update()
	{
		switch(state) {
			case 0:
				pickCountries(true);
				updateActivity(timeLimit, true);
				setState(1);
				break;
			case 1: 
			case 11: 
				if(pickCountries(false)) setState(11);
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

	@Override
	public final void draw(Canvas canvas, int x, int y, boolean newFrame)
	{
		if(newFrame) {
			topText = "" + resources.getText(R.string.desc_game_population);
			bottomText = topText;
			color5 = color1 = color2 = color3 = color4 = midGray;
			color5 = blackGray;
			fontSize = 18;
		}
		super.draw(canvas, x, y, newFrame);
		drawPanel(color1, color2, color3, color4, color5, canvas);
		drawCounters(state, canvas);
		
		// The claim and labels are hidden in states 0 and 10.
		if(state != 10 && state != 0 ) {
			drawText(canvas);
			float arrowXl = x*2/7;
			float arrowXr = x*5/7;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(sizePercent * 20 / 100);
			paint.setFakeBoldText(true);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
		
					
			int offset = (int)(-70*sizeScale);
			
			// Rotating 90 degrees about the origin makes text run down the screen, so y/2 gives
			// the position along the text and a negated x the position across it.
			canvas.rotate(90,0,0);
			
			// With one player the label on the arrowXl side is left out.
			if(getPlayerCount() > 1){
				canvas.drawText(resources.getString(R.string.game_population_title), y/2, -arrowXl+offset, paint);
				if(isVictoryState() || isLossState()){
					paint.setTextSize(sizePercent * 15 / 100);
					// offset is negative, so the left figure sits before the middle of the text
					// line and the right figure after it.
					canvas.drawText(formatPopulation(leftPopulation), y / 2+offset, -arrowXl - 15, paint);	
					canvas.drawText(formatPopulation(rightPopulation), y / 2-offset, -arrowXl - 15, paint);
				}	
			}
			// A further 180 degrees draws the same labels turned the other way near arrowXr. The
			// last rotate brings the total to 360, so the percent bar and HUD draw unrotated.
			canvas.rotate(180,0,0);
			paint.setTextSize(sizePercent * 20 / 100);
			canvas.drawText(resources.getString(R.string.game_population_title), -y/2, offset+arrowXr, paint);		
			if(isVictoryState() || isLossState()){ 
				paint.setTextSize(sizePercent * 15 / 100);
				canvas.drawText(formatPopulation(leftPopulation), -y / 2+offset, arrowXr - 15, paint);	
				canvas.drawText(formatPopulation(rightPopulation), -y / 2-offset, arrowXr - 15, paint);
			}
			canvas.rotate(90,0,0);
		}
		view.drawPercentBar(canvas);
		drawHud(canvas);
	}

	@Override
	public final void reset(boolean immediate)
	{	
		super.reset(immediate);
		// Each difficulty case replaces this value; countryRange grows with difficulty, from 29 to
		// 182 indices.
		timeLimit = (int)(1000 * getSpeedFactor());
		switch(getDifficulty())
		{
		case 0:
			timeLimit = 3000;
			countryRange = 29;
			break;
		case 1:
			timeLimit = 3000;
			countryRange = 66;
			break;
		case 2:
			timeLimit = 2000;
			countryRange = 133;
			break;
		case 3:
			timeLimit = 1500;
			countryRange = 182;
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
