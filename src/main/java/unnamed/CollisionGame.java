/*
 * Runs a falling-shapes round. Two random regular polygons move toward each other from the top and
 * bottom of a field 320 × sizeScale tall. The round is in state 11 while their outlines overlap
 * and in state 1 otherwise. update only spawns shapes and schedules ticks, while draw moves the
 * shapes each frame, tests them with shapesCollide, and switches state and timing whenever contact
 * starts or ends. Shape data lives in parallel two-slot arrays shared by spawnShapes, draw and
 * shapesCollide. shapeSides stays empty until the first spawn, so nothing is drawn or tested
 * before then.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import sylalio.games.reactor4.R;

public class CollisionGame extends GameMode 
{
	
	/**
	 * Empty until spawnShapes runs; its length gates drawing and collision checks.
	 */
	private int[] shapeSides = new int[] {};
	private float[] shapeY = new float[2];
	private float[] shapePhase = new float[2];
	private int[] shapeX = new int[2];
	private int[] shapeSpeed = new int[2];
	private int[] shapeColors = new int[2];
	/**
	 * Set per difficulty: the bound on horizontal offset, the spread of speeds, and the height of
	 * the bar across the middle.
	 */
	private int maxOffset = 20, speedRange = 10, barHeight = 100;
	
	public CollisionGame()
	{
	}
	
	/**
	 * Vertex n sits at angle n × 2π/sides + shapePhase, using sin for x and cos for y, so a phase
	 * of 0 puts the first vertex straight below the centre. The shape is filled, then outlined in
	 * black with the same alpha.
	 */
	private void drawPolygon(float x, float y, float radius, float sides, float shapePhase, int color, Canvas canvas)
	{
		int step = 1;
		float stepDuration = (float)Math.PI / (sides / 2.0f);
		
		Path polyPath = new Path();
		double angle = 0.0f * stepDuration + shapePhase;
		polyPath.moveTo((int)Math.round(x + radius * Math.sin(angle)), (int)Math.round(y + radius * Math.cos(angle)));
		
		for(int n = 0; n < sides; n += step)
		{
			angle = (Math.PI / (sides/2.0f)) * n + shapePhase;
			polyPath.lineTo((int)Math.round(x + radius * Math.sin(angle)), (int)Math.round(y + radius * Math.cos(angle)));
		}
		polyPath.close();
		
		// fade out near the top and bottom edges
		int maxFade = (int)Math.max(0, Math.min(y, 320 * sizeScale - y) * 4);
		
		// Alpha is four times the distance to the nearer edge. For example, y = 20 gives 80, and
		// anything at least 64 from both edges is clamped to 255.
		if(maxFade > 255)
		{
			maxFade = 255;
		}
		
		Paint paint = new Paint();
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setColor(color);
		// setColor also replaces alpha, so alpha is set again after each color.
		paint.setAlpha(maxFade);
		canvas.drawPath(polyPath, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(maxFade);
		canvas.drawPath(polyPath, paint);
	
	}
	
	/**
	 * Makes new shapes at the start of a round, or once the downward shape is more than 20 past
	 * the bottom edge; it always returns false.
	 */
	private boolean spawnShapes(boolean start)
	{
		
		// generate falling shapes
		if(start || shapeY[0] > 320 * sizeScale + 20)
		{
			shapeSides = new int[2];
			for(int i = 0; i < 2; i++)
			{
				// r and g lie in 0–254, and blue is 255 minus the larger of the two, so blue falls
				// as red or green rises.
				int r = random.nextInt(0xff), g = random.nextInt(0xff);
				shapeColors[i] = Color.rgb(r, g, 0xff - Math.max(r, g));
				shapeSides[i] = random.nextInt(4) + 3;
				shapePhase[i] = (float)(random.nextFloat() * Math.PI);
				// The offset is 0 to maxOffset−1 times −1, 0 or 1, so about one shape in three
				// sits centred.
				shapeX[i] = random.nextInt(maxOffset) * (random.nextInt(3) - 1) * 1;
			}
			// Shape 0 starts at the top and moves down; shape 1 starts at the bottom and moves up.
			shapeY[0] = 0;
			shapeY[1] = 320 * sizeScale;
			int diff = random.nextInt(20);
			// nextInt needs speedRange × sizeScale − 5 to be above 0. Example: speedRange 10 and
			// sizeScale 1 give 10 + (0–4) + diff, so 10 to 33; shape 1 uses the same diff with the
			// sign flipped.
			shapeSpeed[0] = random.nextInt((int)(speedRange * sizeScale - 5)) + 10 + diff;
			shapeSpeed[1] = -(diff + random.nextInt((int)(speedRange * sizeScale - 5)) + 10);
		}
		
		return false;
	}
	
	// check if the two shapes collide
	private boolean shapesCollide()
	{
		// Returns false before the first spawn, while shapeSides is still empty.
		if(shapeSides.length < 2 || shapePhase.length < 2 || shapeX.length < 2)
		{
			return false;
		}
		
		float xp0, yp0, x0, y0, xp1, yp1, x1, y1;
		
		// Uses the same radius as drawing. The centres leave out the w/2 that draw adds to both
		// shapes, so their relative positions still match.
		float r = 50 * sizeScale;
		
		double angle = 0.0f * (Math.PI / (shapeSides[0]/2.0f)) + shapePhase[0];
		
		xp0 = Math.round(shapeX[0] + r * Math.sin(angle));
		yp0 = Math.round(shapeY[0] + r * Math.cos(angle));
		
		// Walks sides + 4 edges, so the last edges repeat earlier ones. Every edge of shape 0 is
		// tested against every edge of shape 1.
		for(int i0 = 1; i0 <= shapeSides[0] + 4; i0++)
		{
			angle = (Math.PI / (shapeSides[0] / 2.0f)) * i0 + shapePhase[0];
			
			x0 = Math.round(shapeX[0] + r * Math.sin(angle));
			y0 = Math.round(shapeY[0] + r * Math.cos(angle));
			
			angle = (Math.PI / (shapeSides[1] / 2.0f)) * 0.0f + shapePhase[1];
			
			xp1 = Math.round(shapeX[1] + r * Math.sin(angle));
			yp1 = Math.round(shapeY[1] + r * Math.cos(angle));
			
			for(int i1 = 1; i1 <= shapeSides[1] + 4; i1++)
			{
				
				angle = (Math.PI / (shapeSides[1] / 2.0f)) * i1 + shapePhase[1];
				
				x1 = Math.round(shapeX[1] + r * Math.sin(angle));
				y1 = Math.round(shapeY[1] + r * Math.cos(angle));
			
				
				// shape 0 line is A, shape 1 line is B
		        float denom = (y1 - yp1) * (x0 - xp0) - (x1 - xp1) * (y0 - yp0);
		        // denom is the cross product of the two directions, and num and s are the
		        // numerators of the positions along A and B. The segments cross only when both lie
		        // in 0..denom.
		        float num = (x1 - xp1) * (yp0 - yp1) - (y1 - yp1) * (xp0 - xp1);
		        float s = (x0 - xp0) * (yp0 - yp1) - (y0 - yp0) * (xp0 - xp1);
		        boolean intersect = false;

		        // Parallel segments can touch only when they are collinear.
		        if (denom == 0) 
		        {

		            if (num == 0 && s == 0)
		            {
		            	// collinear: compare the ranges on one axis (y for vertical lines)
		                float ax, bx, cx, dx; 
		                
		                if(xp0 == x0 && x0 == xp1 && xp1 == x1)
		                {
		                	ax = yp0; bx = y0; cx = yp1; dx = y1;
		                }else{
		                	ax = xp0; bx = x0; cx = xp1; dx = x1;
		                }
		                
		                if(ax > bx)
		                {
		                	
		                	float temp = ax;
		                	ax = bx;
		                	bx = temp;
		                }
		                if(cx > dx)
		                {
		                	float temp = cx;
		                	cx = dx;
		                	dx = temp;
		                }
		                
		                // The ranges overlap if either end of one range lies within the other.
		                if((ax <= cx && cx <= bx) || (ax <= dx && dx <= bx)
		                        || (cx <= ax && ax <= dx) || (cx <= bx && bx <= dx))
		                {
		                    intersect = true;
		                }
		            } else 
		            {
		                intersect = false;
		            }
		        } else 
		        {
		            // Flipping all three signs keeps the ratios unchanged and lets the range test
		            // skip division.
		            if (denom < 0) {
		                num = -num;
		                denom = -denom;
		                s = -s;
		            }
		            intersect = (0 <= num) && (num <= denom) 
		                    && (0 <= s) && (s <= denom);
		        }
			
				if(intersect)
				{
					return true;
				}
				
				// Each end point becomes the start of the next edge.
				xp1 = x1;
				yp1 = y1;
			}
			
			xp0 = x0;
			yp0 = y0;
		}
		return false;
	}
	
	@Override
	public final void update() 
	{
		switch(state)
		{
		
		case 0:
		
			// spawn shapes
			
			spawnShapes(true);
			
			updateActivity(100, true);
			
			setState(1);
			break;
		
		case 1:
		case 11:
		
			// Ticks come every 100 ms; movement and collision are handled in draw.
			updateActivity(100, true);
			
			spawnShapes(false);
			break;
		
		case 10:
		
			// Pauses for 500 × the speed factor, in ms, before the next round.
			setState(0);
			
			int delay = (int)(500*getSpeedFactor());
			
			if(activity != null)
				activity.startTiming(delay);
			
			break;
					
		default:
			
			// Any other state goes to 10 after 10 ms.
			setState(10);
			
			if(activity != null)
				activity.startTiming(10);
		
			break;
		}
	}
	
	@Override
	public final void draw(Canvas canvas, int w, int h, boolean newFrame)
	{
		if(newFrame)
		{
			topText = "" + resources.getText(R.string.desc_game_collidingshapes);
			bottomText = topText;
			
			int color = midGray;

			fontSize = 20;
			
			// French text gets a smaller description font.
			if(resources.getText(R.string.language).equals("fr"))
				fontSize = 17;
			
			displayText = "";
			
			color1 = color;
			color2 = color;
			color3 = color;
			color4 = color;
			color5 = blackGray;
		}
		
		super.draw(canvas, w, h, newFrame);
		drawPanel(color1,color2,color3,color4,color5,canvas);
		
		// Counters are drawn before the shapes during play and after them otherwise, so outside
		// play they sit on top.
		if(state == 11 || state == 1)
		{
			drawCounters(state, canvas);
		}
		
		if(state != 10 && state != 0)
		{
			drawText(canvas);
		}
		
		if(shapeSides.length > 0)
		{
			float x1 = w * 2 / 7;
			float x2 = w * 5 / 7;
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			for(int i = 0; i < 2; i++)
			{
				if(state == 1 || state == 11)
				{
					// Movement happens per drawn frame, so speed depends on frame rate: speed 20
					// at sizeScale 1 moves 2 px per frame.
					shapeY[i] += shapeSpeed[i] * sizeScale / 10;
				}
				drawPolygon(w / 2 + shapeX[i], shapeY[i], 50 * sizeScale, shapeSides[i], shapePhase[i], shapeColors[i], canvas);
			}
			
			if(state == 1 || state == 11)
			{
				
				
				paint.setColor(darkGray);
				// The bar spans the middle three sevenths of the width and is barHeight tall,
				// centred on h/2.
				canvas.drawRect(x1, h / 2 - barHeight / 2, x2, h / 2 + barHeight / 2, paint);
				
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(x1, h / 2 - barHeight / 2, x2, h / 2 + barHeight / 2, paint);
			}
			
			boolean collides = shapesCollide();
			
			// When contact starts, the state becomes 11 and timing starts; when contact ends, it
			// returns to 1 and timing ends, so timing covers only the overlap.
			if(collides && state == 1)
			{
				setState(11);
				
				startTime = System.currentTimeMillis();
				timing = true;
				
			}else if(!collides && state == 11)
			{
				setState(1);
				endTiming();
			}
		}
		
		if(state != 11 && state != 1)
		{
			drawCounters(state, canvas);
		}
		
		drawHud(canvas);
		
	}
	
	@Override
	public final void reset(boolean immediate)
	{
		getSpeedFactor();
		super.reset(immediate);
		
		// update maxOffset, speedRange, barHeight
		switch(getDifficulty())
		{
		// Higher difficulties widen the offsets, the speed spread and the bar.
		case 0:
			maxOffset = 30;
			speedRange = 10;
			barHeight = 50;
			break;
		case 1:
			maxOffset = 40;
			speedRange = 20;
			barHeight = 70;
			break;
		case 2:
			maxOffset = 50;
			speedRange = 40;
			barHeight = 100;
			break;
		case 3:
			maxOffset = 60;
			speedRange = 40;
			barHeight = 150;
			break;
		}
		
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4)
	{
		super.handleInput(player1, player2, player3, player4);
	}
}
