/*
 * Runs a counting round in which red triangles, green squares and blue circles drift around an
 * offscreen playfield while a panel claims a relation between the count of one kind and either a
 * number or another kind. update drives a state machine. State 0 builds a fresh set through
 * pickComparison(true), and states 1 to 5 and 11 keep the set and only pick a new claim through
 * pickComparison(false). The next state is 11 when the claim is true and 1 when it is false. draw
 * repaints the shared shapes array each call, advances their motion and paints the comparison
 * panel twice at rotated orientations. reset creates the bitmaps and canvases that draw paints
 * into once shapes exist, so it has to run before the first update that builds a set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import sylalio.games.reactor4.R;

public class CountShapesGame extends unnamed.GameMode {
	// The shapes, with number to use
	private int greenMax = 10;
	private int redMax = 10;
	private int blueMax = 10;
	/**
	 * Per-kind counts of the current set; shapes are stored red first, then green, then blue, so
	 * each kind's index range follows from these counts.
	 */
	private int redCount;
	private int greenCount;
	private int blueCount;
	/**
	 * Starts empty so draw skips the playfield and panel until update has built a set.
	 */
	private Shape[] shapes = new Shape[0];
	/**
	 * Permutation of shape indices used as the drawing order, so the three kinds overlap in mixed
	 * order rather than in blocks.
	 */
	private int[] shuffleOrder;
	private int minShapeSize = 20;
	private int maxShapeSize = 30;
	private Bitmap playfieldBitmap;
	private Canvas playfieldCanvas;
	/**
	 * Playfield size in pixels; reset rescales both by getScale and recreates the bitmap to match.
	 */
	private int playfieldWidth = 180;
	private int playfieldHeight = 180;
	
	// Scaling the colors
	private int minColorBrightness = 100;
	
	// The screen to compare to
	private Bitmap comparisonBitmap;
	private Canvas comparisonCanvas;
	
	// The target shape for counting
	private int leftKind = 0;
	
	// What the right side shows: a number (0) or a second shape kind
	private int rightComparator = 0;
	/**
	 * When rightComparator equals this, the right side is a shape kind and rightKind holds a kind
	 * index (0 red, 1 green, 2 blue) instead of the number to show.
	 */
	private int secondShownCode = 1;
	private int rightKind = 0;
	
	// The relation shown between the two sides
	private int greaterCode = 1;
	private int lessCode = 2;
	/**
	 * 0 stands for '=', greaterCode for '>' and lessCode for '<', as draw maps them.
	 */
	private int relation = 0;
	
	private int roundTime;
	
	// Class init
	public CountShapesGame() {
		int[] colors = new int[6];
        colors[0] = 0xFF0000FF;
        colors[1] = 0xFF00FF00;
        colors[2] = 0xFFFFFF00;
        colors[3] = 0xFFFF0000;
        colors[4] = 0xFFFFFFFF;
        colors[5] = Color.rgb(160, 32, 240);
        roundTime = 1000;
	}
	
    /**
     * Pick a new comparison to show.
     * The return value is true if the shown comparison is correct
     * @param clear True to create a new set of shapes
     */
	private boolean pickComparison(boolean clear) {
		// Only one of the three values of nextInt(3) makes the claim true, so about a third of
		// claims are true.
		boolean showRight = random.nextInt(3) == 1;
		if (clear) {
			// Each count lies in [max/2, max/2 + max/2 - 1]; for a max of 12 that is 6 to 11, for
			// 5 it is 2 or 3. A max below 2 makes nextInt throw.
			redCount = random.nextInt(redMax / 2) + redMax / 2;
			greenCount = random.nextInt(greenMax / 2) + greenMax / 2;
			blueCount = random.nextInt(blueMax / 2) + blueMax / 2;
			int shapeCount = redCount + greenCount + blueCount;
			shapes = new Shape[shapeCount];
			shuffleOrder = new int[shapeCount];
			// The identity permutation must be complete before the loop below, because its swaps
			// reach indices the loop has not visited yet.
			for (int i = 0; i < shapeCount; i++) shuffleOrder[i] = i;
			for (int i = 0; i < shapeCount; i++) {
				shapes[i] = new Shape();
				shapes[i].posX = random.nextInt(playfieldWidth);
				shapes[i].posY = random.nextInt(playfieldHeight);
				shapes[i].targetX = random.nextInt(playfieldWidth);
				shapes[i].targetY = random.nextInt(playfieldHeight);
				shapes[i].size = minShapeSize + random.nextInt(maxShapeSize - minShapeSize);
				if (i < redCount) {
					shapes[i].kind = 0;
					// Brightness lies in [minColorBrightness, 254]; at 254 nextInt(1) is always 0,
					// so every shape of a kind gets the same shade.
					shapes[i].color = Color.rgb(minColorBrightness + random.nextInt(255 - minColorBrightness), 0, 0);
				} else if (i < redCount + greenCount) {
					shapes[i].kind = 1;
					shapes[i].color = Color.rgb(0, minColorBrightness + random.nextInt(255 - minColorBrightness), 0);
				} else {
					shapes[i].kind = 2;
					shapes[i].color = Color.rgb(0, 0, minColorBrightness + random.nextInt(255 - minColorBrightness));
				}
				// Swaps entry i with a random entry anywhere in the array, which permutes the draw
				// order.
				int tmp = shuffleOrder[i];
				int r = random.nextInt(shapeCount);
				shuffleOrder[i] = shuffleOrder[r];
				shuffleOrder[r] = tmp;
			}
			// At difficulties 0 and 1 the first comparison of a new set is always a wrong one.
			if (getDifficulty() < 2) showRight = false;
		}
		// leftKind is drawn independently of the set, so any of the three kinds can be asked
		// about.
		leftKind = random.nextInt(3);
		int leftCount = 1;
		switch (leftKind) {
			case 0:
				leftCount = redCount;
				break;
			case 1:
				leftCount = greenCount;
				break;
			case 2:
				leftCount = blueCount;
				break;
		}
		rightComparator = 0;
		// The default right side is a number from 3 to blueMax - 1 (3 or 4 when blueMax is 5), so
		// blueMax must exceed 3 for nextInt; rightCount mirrors that number.
		rightKind = random.nextInt(blueMax - 3) + 3;
		int rightCount = rightKind;
		// Two of five values switch the right side to a second shape kind.
		if (random.nextInt(5) < 2) {
			rightComparator = secondShownCode;
			rightKind = random.nextInt(3);
			while (rightKind == leftKind) rightKind = random.nextInt(3);
			switch (rightKind) {
				case 0:
					rightCount = redCount;
					break;
				case 1:
					rightCount = greenCount;
					break;
				case 2:
					rightCount = blueCount;
					break;
			}
		}
		if (showRight) {
			// For a true number claim, one time in three the number is replaced by the exact count
			// with '='; otherwise the relation is derived from the two counts.
			if (random.nextInt(3) == 1 && rightComparator == 0) {
				rightKind = leftCount;
				relation = 0;
			} else {
				if (leftCount == rightCount) {
					relation = 0;
				} else if (leftCount > rightCount) {
					relation = greaterCode;
				} else {
					relation = lessCode;
				}
			}
		} else {
			// For a false number claim, one time in four the number becomes leftCount plus or
			// minus one with '=', e.g. a count of 7 is shown as 6 or 8.
			if (random.nextInt(4) == 1 && rightComparator == 0) {
				rightKind = leftCount + 2 * random.nextInt(2) - 1;
				relation = 0;
			} else {
				// Otherwise one of the two relations that do not hold is picked at random; for
				// leftCount 7 and rightCount 5 the true '>' is avoided and '=' or '<' is shown.
				if (leftCount == rightCount) {
					relation = greaterCode;
					if (random.nextInt(2) == 1) relation = lessCode;
				} else if (leftCount > rightCount) {
					relation = 0;
					if (random.nextInt(2) == 1) relation = lessCode;
				} else {
					relation = greaterCode;
					if (random.nextInt(2) == 1) relation = 0;
				}
			}
		}
		return showRight;
	}
	
	// Update the game state
	@Override
	public final void update() {
		switch (state) {
			case 0:
				// A new set: a true claim leads to state 11, a false one to state 1.
				boolean right = pickComparison(true);
				updateActivity(roundTime, true);
				if (right) { setState(11); } else {setState(1); }
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 11:
				// Every claim state keeps the current shapes and only draws a new claim.
				boolean wait = pickComparison(false);
				if (wait) { setState(11); } else {setState(1); }
				updateActivity(roundTime, true);
				break;
			case 10:
				setState(0);
				// State 10 is a pause before state 0 builds the next set, timed at 1500 ms scaled
				// by the speed factor.
				if (activity != null) activity.startTiming((int)(1500 * getSpeedFactor()));
				break;
			default:
				setState(10);
				if (activity != null) activity.startTiming((int)(100 * getSpeedFactor()));
		}
	}
	
	
	@Override
	public final void draw(Canvas canvas, int width, int height, boolean newFrame) {
		// Texts and panel colours are set only on a new frame; later calls reuse them.
		if (newFrame) {
			topText = "" + resources.getText(R.string.desc_game_countshapes);
			bottomText = topText;
			color4 = midGray;
			color3 = midGray;
			color2 = midGray;
			color1 = midGray;
			color5 = blackGray;
			fontSize = 20;
			
			displayText = "";
		}
		
		super.draw(canvas, width, height, newFrame);
		
		drawPanel(color1, color2, color3, color4, color5, canvas);
		
		// In states 11 and 1 the counters are drawn before the playfield and panel; in other
		// states they are drawn after them, further down.
		if (state == 11 || state == 1) {
			drawCounters(state, canvas);
		}

		// Show the text shown above the button
		if (state != 10 && state != 0) {
			drawText(canvas);
		}
		
		
		// Draw all shapes
		if (shapes.length > 0) {
			// Move shapes
			float centerZone = width * 2 / 7;
			float targetArea = width * 5 / 7;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The playfield bitmap is cleared and fully repainted on each call, so shapes later in
			// shuffleOrder paint over earlier ones.
			playfieldCanvas.drawColor(darkGray);
			for (int i = 0; i < shapes.length; i++) {
				Shape shape = shapes[shuffleOrder[i]];
				paint.setColor(Color.BLACK);
				if (shape.kind == 1) {
					// Each shape is drawn twice, first as a black copy one pixel larger on every
					// side and then in its colour, giving a thin outline; kind 1 is a square.
					Rect rect = new Rect((int)shape.posX - shape.size / 2 - 1, (int)shape.posY - shape.size / 2 - 1, (int)shape.posX + shape.size / 2 + 1, (int)shape.posY + shape.size / 2 + 1);
					playfieldCanvas.drawRect(rect, paint);
					paint.setColor(shape.color);
					rect = new Rect((int)shape.posX - shape.size / 2, (int)shape.posY - shape.size / 2, (int)shape.posX + shape.size / 2, (int)shape.posY + shape.size / 2);
					playfieldCanvas.drawRect(rect, paint);
				}
				// Kind 2 is a circle, outlined the same way.
				if (shape.kind == 2) {
					playfieldCanvas.drawCircle(shape.posX, shape.posY, shape.size / 2 + 1, paint);
					paint.setColor(shape.color);
					playfieldCanvas.drawCircle(shape.posX, shape.posY, shape.size / 2, paint);
				}
				if (shape.kind == 0) {
					// Kind 0 is an upward triangle: start at the bottom-left corner, go up to the
					// apex at half the width, down to the bottom-right corner, then close.
					Path path = new Path();
					path.moveTo ((int) shape.posX - shape.size / 2 - 1, (int) shape.posY + shape.size / 2 + 1);
					path.rLineTo(shape.size / 2 + 1, -shape.size - 2);
					path.rLineTo(shape.size / 2 + 1, shape.size + 2);
					path.rLineTo(-shape.size - 2, 0);
					path.close();
					playfieldCanvas.drawPath(path, paint);
					paint.setColor(shape.color);
					path = new Path();
					path.moveTo ((int) shape.posX - shape.size / 2, (int) shape.posY + shape.size / 2);
					path.rLineTo(shape.size / 2, -shape.size);
					path.rLineTo(shape.size / 2, shape.size);
					path.rLineTo(-shape.size, 0);
					path.close();
					playfieldCanvas.drawPath(path, paint);
				}
				// Motion stops in state 10, so shapes stay frozen during the pause.
				if (state != 10) {
					// A shape within 10 px of its target on both axes gets a new target kept 10 px
					// inside each edge.
					if (Math.abs(shape.posX - shape.targetX) < 10 && Math.abs(shape.posY - shape.targetY) < 10) {
						shape.targetX = random.nextInt(playfieldWidth - 20) + 10;
						shape.targetY = random.nextInt(playfieldHeight - 20) + 10;
					}
					
					// This works out to 0.9 times vel plus 0.3 times sign(target - pos), so
					// steering in a steady direction settles at a speed of 3 per axis.
					shape.velX = shape.velX * 0.6f + 0.6f *  ((shape.velX + Math.signum((shape.targetX - shape.posX))) / 2);
					shape.velY = shape.velY * 0.6f + 0.6f *  ((shape.velY + Math.signum((shape.targetY - shape.posY))) / 2);
					for (Shape s : shapes) {
						if (shape != s) {
							// Neighbours within 25 px on both axes push the shape away by 0.03
							// times (25 - distance): 0.6 at 5 px and nothing at 25 px. Shapes
							// sharing a coordinate get no push on that axis, because signum is 0.
							if (Math.abs(shape.posX - s.posX) < 25 && Math.abs(shape.posY - s.posY) < 25) {
								shape.velX -= 0.03f * ( - 25 * Math.signum(shape.posX - s.posX) + (shape.posX - s.posX));
								shape.velY -= 0.03f * ( - 25 * Math.signum(shape.posY - s.posY) + (shape.posY - s.posY));
							}
						}
					}
					
					// Near an edge the velocity is forced to point inward rather than flipped, so
					// a shape already heading back is not turned around again.
					if (shape.posX < 10) shape.velX = Math.abs(shape.velX);
					if (shape.posX > playfieldWidth - 10) shape.velX = - Math.abs(shape.velX);
					if (shape.posY < 10) shape.velY = Math.abs(shape.velY);
					if (shape.posY > playfieldHeight - 10) shape.velY = - Math.abs(shape.velY);
					// Each step is 0.2 times vel, scaled by sizeScale so motion keeps pace with
					// the scaled playfield.
					shape.posX += 0.2f * shape.velX * sizeScale;
					shape.posY += 0.2f * shape.velY * sizeScale;
				}
			}
			// The playfield is centred horizontally with its bottom 20 px above the canvas bottom;
			// the rectangle drawn next outlines the same area.
			canvas.drawBitmap(playfieldBitmap, (width - playfieldWidth) / 2, height - 20 - playfieldHeight, paint);
			paint.setColor(midGray);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect((width - playfieldWidth) / 2, height - 20 - playfieldHeight, (width + playfieldWidth) / 2, height - 20, paint);
			
			// Draw the comparison panel
			Paint p = new Paint();
			p.setAntiAlias(true);
			comparisonCanvas.drawColor(blackGray);
			// Left shape, then the right shape if two kinds are compared
			for (int i = 0; i < 2; i++) {
				Shape shape = new Shape();
				// Panel shapes use a fixed 30 px size and full-intensity colours, unlike the
				// varied playfield shades.
				shape.size = 30;
				if (i == 0) {
					shape.kind = leftKind;
					shape.posX = 20;
					shape.posY = comparisonBitmap.getHeight() / 2;
				}
				if (i == 1) {
					// With a number on the right, only the left shape is drawn.
					if (rightComparator == 0) break;
					shape.kind = rightKind;
					shape.posX = comparisonBitmap.getWidth() - 20;
					shape.posY = comparisonBitmap.getHeight() / 2;
				}
				p.setColor(Color.BLACK);
				shape.color = Color.rgb(shape.kind == 0 ? 255 : 0, shape.kind == 1 ? 255 : 0, shape.kind == 2 ? 255 : 0);
				if (shape.kind == 1) {
					Rect rect = new Rect((int)shape.posX - shape.size / 2 - 1, (int)shape.posY - shape.size / 2 - 1, (int)shape.posX + shape.size / 2 + 1, (int)shape.posY + shape.size / 2 + 1);
					comparisonCanvas.drawRect(rect, p);
					p.setColor(shape.color);
					rect = new Rect((int)shape.posX - shape.size / 2, (int)shape.posY - shape.size / 2, (int)shape.posX + shape.size / 2, (int)shape.posY + shape.size / 2);
					comparisonCanvas.drawRect(rect, p);
				}
				if (shape.kind == 2) {
					comparisonCanvas.drawCircle(shape.posX, shape.posY, shape.size / 2 + 1, p);
					p.setColor(shape.color);
					comparisonCanvas.drawCircle(shape.posX, shape.posY, shape.size / 2, p);
				}
				if (shape.kind == 0) {
					Path path = new Path();
					path.moveTo ((int) shape.posX - shape.size / 2 - 1, (int) shape.posY + shape.size / 2 + 1);
					path.rLineTo(shape.size / 2 + 1, -shape.size - 2);
					path.rLineTo(shape.size / 2 + 1, shape.size + 2);
					path.rLineTo(-shape.size - 2, 0);
					path.close();
					comparisonCanvas.drawPath(path, p);
					p.setColor(shape.color);
					path = new Path();
					path.moveTo ((int) shape.posX - shape.size / 2, (int) shape.posY + shape.size / 2);
					path.rLineTo(shape.size / 2, -shape.size);
					path.rLineTo(shape.size / 2, shape.size);
					path.rLineTo(-shape.size, 0);
					path.close();
					comparisonCanvas.drawPath(path, p);
				}
			}
			
			// Draw the relation sign and the number to compare with
			p.setColor(Color.WHITE);
			p.setTextSize(40);
			p.setTextAlign(Paint.Align.CENTER);
			// The 40 px sign sits at the centre, with its baseline 15 px below the middle so the
			// glyph looks vertically centred.
			if (relation == 0)
				comparisonCanvas.drawText("=", comparisonBitmap.getWidth() / 2, comparisonBitmap.getHeight() / 2 + 15, p);
			else if (relation == greaterCode)
				comparisonCanvas.drawText(">", comparisonBitmap.getWidth() / 2, comparisonBitmap.getHeight() / 2 + 15, p);
			else if (relation == lessCode)
				comparisonCanvas.drawText("<", comparisonBitmap.getWidth() / 2, comparisonBitmap.getHeight() / 2 + 15, p);
			if (rightComparator == 0) {
				// rightKind holds the number to compare against here.
				comparisonCanvas.drawText("" + rightKind, comparisonBitmap.getWidth() * 3 / 4, comparisonBitmap.getHeight() / 2 + 15, p);
			}
			if (state != 0) {
				int offset = (int)(40 * sizeScale);
				// The rotations of -90, -180 and -90 degrees add up to a full turn, so the canvas
				// ends in its original orientation, and the two copies face opposite ways, each
				// shifted by 40 px times sizeScale.
				canvas.rotate(-90, 0, 0);
				canvas.drawBitmap(comparisonBitmap, -10 - comparisonBitmap.getWidth(), targetArea - comparisonBitmap.getHeight() - offset, p);
				canvas.rotate(-180, 0, 0);
				canvas.drawBitmap(comparisonBitmap, 10, -centerZone - comparisonBitmap.getHeight() - offset, p);
				canvas.rotate(-90, 0, 0);
			}
		}
		
		view.drawPercentBar(canvas);
		// Complements the drawCounters call above, so the counters are drawn once in every state.
		if ((state != 11 && state != 1)) {
			drawCounters(state,canvas);
		}
		drawHud(canvas);
	}

	@Override
	public final void reset(boolean immediate) {
		super.reset(immediate);
		// Shape and playfield sizes follow the current scale, e.g. a scale of 2 gives a 360 by 360
		// playfield.
		sizeScale = getScale();
		minShapeSize = (int) (20 * sizeScale);
		maxShapeSize = (int) (30 * sizeScale);
		playfieldWidth = (int) (180 * sizeScale);
		playfieldHeight = (int) (180 * sizeScale);
		
		// Adjust the round to the difficulty
		roundTime = (int) (1000 * getSpeedFactor());
		// Difficulty: higher difficulties give more shapes and allow darker, harder to tell apart
		// shades. Other difficulties keep the earlier max values with a speed-scaled round time.
		switch (getDifficulty()) {
			// Easiest
			case 0:
				greenMax = 5;
				redMax = 5;
				blueMax = 5;
				roundTime = 5000;
				// A value of 254 removes all shade variation; lower values widen the range toward
				// darker shades.
				minColorBrightness = 254;
				break;
			// Easy
			case 1:
				greenMax = 7;
				redMax = 7;
				blueMax = 7;
				roundTime = 3000;
				minColorBrightness = 200;
				break;
			// Normal
			case 2:
				greenMax = 12;
				redMax = 12;
				blueMax = 12;
				roundTime = 3000;
				minColorBrightness = 150;
				break;
			// Hard!
			case 3:
				greenMax = 15;
				redMax = 15;
				blueMax = 15;
				roundTime = 3000;
				minColorBrightness = 100;
				break;
		}

		// Recreated on every reset so the size matches the rescaled playfield; the panel is 100 px
		// wide and a quarter of the playfield width tall.
		playfieldBitmap = Bitmap.createBitmap(playfieldWidth, playfieldHeight, Bitmap.Config.RGB_565);
		playfieldCanvas = new Canvas(playfieldBitmap);
		comparisonBitmap = Bitmap.createBitmap(100, playfieldWidth / 4, Bitmap.Config.RGB_565);
		comparisonCanvas = new Canvas(comparisonBitmap);
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
		// Input handling is left entirely to GameMode.
		super.handleInput(player1, player2, player3, player4);
	}

}
