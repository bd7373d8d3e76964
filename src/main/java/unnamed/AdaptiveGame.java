/*
 * Runs timed rounds in which two values, t1 and t2, are drawn from a grid set by difficulty, and
 * marks each round by whether they match. update moves through its states: any unlisted state goes
 * to 10, then 0, then repeated rounds in state 11 (values match) or 1 (values differ). draw paints
 * the panel, counters and, during rounds, the percent bar. reset sets timelimit, range and scale,
 * which update reads on every round.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

public final class AdaptiveGame extends GameMode {
	private boolean showFlag = true;
	private int t1 = 100;
	private int t2 = 100;
	private int scale = 10;
	private int range = 4;
	private int color = Color.WHITE;
	private int red, green, blue;
	private int colorrand, carand;
	private int timelimit = 1000;
		
    
    @Override
    public final void update() {    	    	
    	switch (state) {
        case 0:    	
        case 1:
        case 11:
        	// inv is true only on the first round after state 10. There t2 is forced to differ
        	// from t1 and a new colour is rolled, so that round always lands in state 1.
        	boolean inv = false;
        	if (state == 0) {
        		inv = true;
        	}
        	
        	// Each value is 60 plus scale times a number below range. At difficulty 0 (range 3,
        	// scale 30) the choices are 60, 90 and 120.
        	t1 = 60 + random.nextInt(range) * scale;
        	t2 = 60 + random.nextInt(range) * scale;
        	while (inv && t1 == t2) {
        		t2 = 60 + random.nextInt(range) * scale;
        	}
        	
        	// On later rounds a 1 in 4 roll forces a match. With range 4 a match therefore comes
        	// up 1/4 + 3/4 × 1/4 = 7/16 of the time.
        	if (random.nextInt(4) == 1) {
        		if (!inv) t2 = t1;
        	}
        	
        	if (inv) {
        		// red and green fall in 0..254, and blue is what the larger one leaves of 255. So
        		// red 200 and green 50 give blue 55, and blue is never 0.
        		red = random.nextInt(255);
        		green = random.nextInt(255);
        		blue = 255 - Math.max(red, green);
        		        		        		        		
        		color = Color.rgb(red, green, blue);
        		
        		colorrand = random.nextInt(255);
        		carand = random.nextInt(255);
        	}
        	
        	if ((t1 == t2)) {
        		setState(11);
        	}
        	else {
        		setState(1);
        	}
        	
            updateActivity(timelimit, true);
            break;	        	
    	case 10:
    		// The first round (state 0) follows after 1000 ms times the speed factor.
    		setState(0);
            updateActivity((int)(1000 * getSpeedFactor()), true);
            break;
        default:
        	setState(10);
        	updateActivity((int)(1000 * getSpeedFactor()), true);
        	break;
    	}    	
    }
    
    
    @Override
    public final void draw(Canvas canvas, int screenWidth, int screenHeight, boolean newFrame) {
        // Only a new frame resets the texts and panel colours; both text lines take the mode's
        // description.
        if (newFrame)	{
        	topText = "" + resources.getText(R.string.desc_game_adaptive);
        	bottomText = topText;
        	color1 = midGray;
        	color2 = midGray;
        	color3 = midGray;
        	color4 = midGray;
        	color5 = blackGray;
        	fontSize = 17;
        	displayText = "";
        }
        
        super.draw(canvas, screenWidth, screenHeight, newFrame);
        
        
        // This flickers color1 green, then red, in 500 ms steps over a 3.5 s cycle. The colour is
        // kept until a new frame resets it.
        int rand = (int)(System.currentTimeMillis()/500 % 7);
        if (rand == 0) {
        	color1 = Color.GREEN;
        }
        if (rand == 3) {
        	color1 = Color.RED;
        }
        
        drawPanel(color1, color2, color3, color4, color5, canvas);
        if (state == 11 || state == 1) {
        	drawCounters(state, canvas);
        }
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);                
        paint.setStrokeWidth(20);
        
        paint.setColor(color);

        // Counters are drawn once per frame either way. In states 1 and 11 they already went right
        // after the panel, and the percent bar is added here instead.
        if (state != 11 && state != 1) {
        	drawCounters(state, canvas);
        }
        else {
        	view.drawPercentBar(canvas);
        }
        drawHud(canvas);
    }
    
            
    /**
     * Longer time and fewer, wider steps at difficulty 0 (3000 ms, 3 × 30); less time and more,
     * narrower steps at 3 (1000 ms, 8 × 10). Other difficulty values keep the previous settings.
     */
    @Override
    public final void reset(boolean immediate) {
    	super.reset(immediate);    	    	
    	switch (getDifficulty()) {
    		case 0:
    			timelimit = 3000;
    			range = 3;
    			scale = 30;
    			break;
    		case 1:
    			timelimit = 2000;
    			scale = 20;
    			range = 4;
    			break;
    		case 2:
    			timelimit = 1400;
    			scale = 15;
    			range = 6;
    			break;
    		case 3:
    			timelimit = 1000;
    			scale = 10;
    			range = 8;
    			break;
    	}    	
    }

    /**
     * Input goes straight to GameMode; this mode adds no handling of its own.
     */
    @Override
    public void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
    	super.handleInput(player1, player2, player3, player4);
    }

}
