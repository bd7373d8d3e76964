/*
 * Animates coloured squares drifting in an off-screen bitmap and, at random moments, fixes a red
 * circle on one of them, switching to state 11 when that is decided. reset sizes the bitmap and
 * dots from the GameMode scale and difficulty. update runs the state cycle and asks
 * updateHighlight when the circle should appear. draw moves every dot one step per call, paints
 * the dots and circle into the bitmap, and copies it centred onto the screen. usefilter and target
 * carry the circle's status from update to draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import sylalio.games.reactor4.R;

public class FindCircleGame extends GameMode {	
	private Dot[] dots;		
	/**
	 * This is an RGB_565 bitmap of bufferwidth × bufferheight that draw paints into; reset
	 * rebuilds it together with bufferCanvas.
	 */
	private Bitmap buffer;
	
	private int dotcount = 40;
	private int minsize = 20;
	private int maxsize = 60;
	private int bufferwidth = 200;
	private int bufferheight = 300;
	private Canvas bufferCanvas;
	/**
	 * This is the circle to find. A posX of -100 means it is not placed yet, and draw checks for
	 * that before placing it on a dot.
	 */
	private Dot target;
	/**
	 * Counts updateHighlight calls from states 1 to 5; nothing shown lowers it.
	 */
	private int changes = 0;
	private boolean usefilter = false;
	
	private int[] colors = new int[] {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.WHITE, Color.rgb(160, 32, 240)};
	
	private int timelimit = 1000;
    
    /**
     * With correct true it hides the circle and returns false. Otherwise it counts the call and,
     * once more than two have been counted, sets usefilter with a 1 in 6 chance and returns true.
     */
    private boolean updateHighlight(boolean correct) {    	
    	if (correct) {
    		usefilter = false;
    		target.posX = -100;
    	}
    	else {
    		changes += 1;
        	if (changes > 2 && random.nextInt(6) == 1) {
        		usefilter = true;
        		return true;
        	}
    	}

    	return false;
    }
    
    @Override
    public final void update() {
    	switch (state) {
    	case 0:
    		updateHighlight(true);
    		updateActivity(timelimit, true);
    		setState(1);
    		break;
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 5:
    		// A true return sends the game to state 11, where update only renews the timer, so the
    		// circle stays up.
    		boolean correct = updateHighlight(false);
    		if (!correct) {
    			setState(1);
    		}
    		else {
    			setState(11);
    		}
    		updateActivity(timelimit, true);
    		break;
    	// State 10 goes to 0 with the circle cleared, waiting 2000 ms times the speed factor. Any
    	// unlisted state goes to 10 after 100 ms times the speed factor. Without an activity no
    	// timer starts.
    	case 10:
    		setState(0);
    		correct = updateHighlight(true);
    		int count = (int)(2000 * getSpeedFactor());
    		if (activity != null) {
    			activity.startTiming(count);
    		}
    		break;
    	case 11:
    		updateActivity(timelimit, true);
    		break;
		default:
        	setState(10);
        	count = (int)(100 * getSpeedFactor());
    		if (activity != null) {
    			activity.startTiming(count);
    		}
        	break;    		
    	}
    }
  
    @Override
    public final void draw(Canvas canvas, int screenWidth, int screenHeight, boolean newFrame) {
        if (newFrame)	{
        	topText = "" + resources.getText(R.string.desc_game_findcircle);
        	bottomText = topText;
        	color1 = midGray;
        	color2 = midGray;
        	color3 = midGray;
        	color4 = midGray;
        	color5 = blackGray;
        	fontSize = 20;
        	// The French text gets a smaller font, 17 instead of 20.
        	if (resources.getText(R.string.language).equals("fr")) {
        		fontSize = 17;
        	}
        	displayText = "";
        }
        
        super.draw(canvas, screenWidth, screenHeight, newFrame);
                
        drawPanel(color1, color2, color3, color4, color5, canvas);
        if (state == 11 || state == 1) {
        	drawCounters(state, canvas);
        }
        if (state != 10 && state != 0) {
        	drawText(canvas);
        }
        
        if (dots.length > 0) {
	        Paint paint = new Paint();                        
	        paint.setAntiAlias(false);
	        
	        // The bitmap is cleared each frame, so the dots and the circle are repainted from
	        // scratch.
	        bufferCanvas.drawColor(blackGray);
	        	        	        
	        if (usefilter) {
	        	// The circle is placed on the first dot more than 10 px inside the left, right and
	        	// top edges and above the bottom edge; if none qualifies, it retries next frame.
	        	// It is painted from the following frame on and stays put while the dots move.
	        	if (target.posX == -100) {
		        	for (Dot d : dots) {
		        		if (d.posX > 10 && d.posX < bufferwidth - 10 &&
		        			d.posY > 10) {
		        			if (d.posY < bufferheight) {
				        		target.posX = d.posX;
				        		target.posY = d.posY;
				        		target.color = Color.RED;
				        		break;
		        			}
		        		}
		        	}
	        	}
	        	else {
	        		// A black circle one pixel wider outlines the red disc; dots painted after it
	        		// can cover it.
	        		paint.setAntiAlias(true);
	        		
	        		paint.setColor(Color.BLACK);
	        		
		        	bufferCanvas.drawCircle(target.posX, target.posY, target.size / 2 + 1, paint);

		        	paint.setColor(target.color);
		        	
		        	bufferCanvas.drawCircle(target.posX, target.posY, target.size / 2, paint);
		        	
	        		paint.setAntiAlias(false);
	        	}
	        }
	        
	        for (Dot d : dots) {
	        	// In states 6 to 9 the squares are drawn as outlines only.
	        	if (state == 6 || state == 7 || state == 8 || state == 9) {
		        	paint.setStyle(Paint.Style.STROKE);
	        	}

	        	paint.setColor(Color.BLACK);
	        	
	            // The squares follow the circle's pattern: a black square 1 px larger on each
	            // side, then the coloured one.
	            bufferCanvas.drawRect(new Rect((int)d.posX - d.size/2 - 1, (int)d.posY - d.size / 2 - 1, (int)d.posX + d.size/2 + 1, (int)d.posY + d.size / 2 + 1), paint);
	            
	            paint.setColor(d.color);

	            bufferCanvas.drawRect(new Rect((int)d.posX - d.size/2, (int)d.posY - d.size / 2, (int)d.posX + d.size/2, (int)d.posY + d.size / 2), paint);
	            
	            // Within 5 px of its target a dot gets a new one, up to 20 px beyond each edge, so
	            // dots can drift partly out of view.
	            if (Math.abs(d.posX - d.targetX) < 5 && Math.abs(d.posY - d.targetY) < 5) {
	            	d.targetX = random.nextInt(bufferwidth+40)-20;
	            	d.targetY = random.nextInt(bufferheight+40)-20;
	            }
	            
	            // damped steering towards the current target
	            d.velocityX = d.velocityX * 0.8f + 0.2f * (d.velocityX + Math.signum(d.targetX - d.posX)) / 2;
	            // Each axis works out to v' = 0.9·v + 0.1·sign, so speed tends to 1 px per frame.
	            // From rest it goes 0.1, 0.19, 0.271 and so on; past the target the sign flips and
	            // the dot slows and turns.
	            d.velocityY = d.velocityY * 0.8f + 0.2f * (d.velocityY + Math.signum(d.targetY - d.posY)) / 2;
	            
	            d.posX += d.velocityX;
	            d.posY += d.velocityY;
	        }
	        
	        // The buffer is drawn centred. For example, a 300 px wide buffer on a 720 px screen
	        // starts at x = 210.
	        canvas.drawBitmap(buffer, (screenWidth-bufferwidth)/2, (screenHeight-bufferheight)/2, paint);
        }
        
        if (state != 11 && state != 1) {
        	drawCounters(state, canvas);
        }

    	drawHud(canvas);
    }
    
            
    @Override
    public final void reset(boolean immediate) {
    	super.reset(immediate);
    	
    	// dotcount is captured before the switch, so the array uses the previous count. The new
    	// difficulty's count only takes effect on the next reset.
    	int olddotcount = dotcount;    	    	
    	
    	// Buffer and dot sizes follow GameMode's scale. At 1.5 the buffer is 300 × 450 and sizes
    	// run 30..89.
    	float currentScale = super.getScale();
    	bufferwidth = (int)(200 * currentScale);
    	bufferheight = (int)(300 * currentScale);
    	sizeScale = currentScale;
    	minsize = (int)(20 * currentScale);
    	maxsize = (int)(60 * currentScale);    	
    	
    	// This timelimit of 900 ms times the speed factor is used for every round.
    	timelimit = (int)(900 * getSpeedFactor());
    	
    	int palette = 1;
    	
    	switch (getDifficulty()) {
    		case 0:
    			dotcount = 30;
    			break;
    		case 1:
    			dotcount = 40;
    			palette = 3;
    			break;
    		case 2:
    			dotcount = 50;
    			palette = colors.length;
    			break;
    		case 3:
    			dotcount = 60;
    			palette = colors.length;
    			break;    		
    	}
    	
    	dots = new Dot[olddotcount];
    	// Each dot starts at, and aims for, random points inside the buffer.
    	for (int i = 0; i < olddotcount; i += 1) {
    		dots[i] = new Dot();
    		dots[i].posX = random.nextInt(bufferwidth);
    		dots[i].posY = random.nextInt(bufferheight);
    		dots[i].targetX = random.nextInt(bufferwidth);
    		dots[i].targetY = random.nextInt(bufferheight);
    		dots[i].size = minsize + random.nextInt(maxsize-minsize);
    		// palette limits how many of the first colours are used: 1 at difficulty 0 (blue only),
    		// 3 at difficulty 1, and all of them at difficulties 2 and 3.
    		dots[i].color = colors[random.nextInt(palette)];
    	}
    	
    	// A new bitmap and canvas replace the old ones, and the circle starts unplaced at the
    	// smallest dot size.
    	buffer = Bitmap.createBitmap(bufferwidth, bufferheight, Bitmap.Config.RGB_565);
    	bufferCanvas = new Canvas(buffer);
    	target = new Dot();
    	target.posX = -100;
    	target.posY = -100;
    	target.size = minsize;    	    	       	
    }

    /**
     * Input passes to GameMode unchanged.
     */
    @Override
    public void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
    	super.handleInput(player1, player2, player3, player4);
    }
}
