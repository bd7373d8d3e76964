/*
 * Draws a rotated game screen and supplies drawing helpers for it. onDraw measures the canvas,
 * derives density and textScale from a 320-unit-wide baseline, rotates the canvas 90 degrees and
 * hands it to the GameMode with a one-shot pause flag. The public draw methods work in that
 * rotated frame, where viewHeight runs along x and the two bars sit at 2/7 and 5/7 of it. They
 * read viewHeight, viewWidth, density, textScale and playerCount as left by onDraw and setGame, so
 * setGame must come before the first draw. The animated single-player total is advanced in
 * drawSinglePlayerStats and shown by drawPlayerLabels.
 */
package sylalio.games.reactor4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.GameMode;

public class GameView extends View {
	private GameMode game;
	
	/**
	 * Set by requestPause, passed to game.draw once in the next onDraw, then cleared, so a pause
	 * request lasts exactly one frame.
	 */
	private boolean pauseRequested = false; 
	
	/**
	 * Written by onDraw; in the rotated frame viewHeight is the x extent and viewWidth the y
	 * extent.
	 */
	int viewHeight, viewWidth;
	
	/**
	 * Progress shown by drawPercentBar; values of 10 or less draw nothing.
	 */
	private int percent = 0;
	
	private int barColor;
	private int darkBarColor;
	
	/**
	 * Text size percentage relative to a 320-wide canvas: a 480-wide canvas gives 150, so a
	 * nominal size of 20 becomes 30.
	 */
	int textScale = 100;
	
	/**
	 * Pixels per baseline unit, viewWidth/320, recomputed every onDraw.
	 */
	public float density = 1;
	
	public int playerCount = 2;
	
	/**
	 * Displayed single-player total; it climbs towards the real score a little each frame instead
	 * of jumping.
	 */
	private int totalScore = 0;
	/**
	 * Size of the most recent score jump, shown as "(+n)" until totalScore catches up.
	 */
	private int scoreDelta = 0;
	/**
	 * Last computed target score, used to detect a change and record scoreDelta.
	 */
	private int lastScore = 0;
	
	/**
	 * Filled-segment extents along viewWidth, written by drawBars only when that side is one
	 * undivided bar; they hold 0 and 100 until the first such draw.
	 */
	public float rightBarTop = 0,rightBarBottom = 100,leftBarTop = 0, leftBarBottom = 100;
	
	/**
	 * Baseline units removed from the canvas height; onDraw scales it by density.
	 */
	private int heightReduction = 0;
	
    /**
     * barColor is the normal bar and panel fill; darkBarColor backs the label text and replaces
     * the left bar in single player.
     */
    public GameView(Context context) {
		super(context);
		
		barColor = Color.rgb(70, 70, 70);
		darkBarColor = Color.rgb(40, 40, 40);
		
		totalScore = 0;
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		barColor = Color.rgb(70, 70, 70);
		darkBarColor = Color.rgb(40, 40, 40);
		
		totalScore = 0;
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		barColor = Color.rgb(70, 70, 70);
		darkBarColor = Color.rgb(40, 40, 40);
		
		totalScore = 0;
	}
	
	/**
	 * Only the animated total is reset; lastScore keeps its value, so the next
	 * drawSinglePlayerStats counts up again from zero.
	 */
	public final void resetScore(){		
		totalScore = 0;
	}
	
	public final void drawPlayerScores(int turn, int player1, int player2, int player3, int player4, Canvas canvas){
		// Single player shows its total in drawPlayerLabels instead.
		if (playerCount==1) return;
		
		// These are the y-positions of the bars
		float top = viewHeight*2/7;
		float bottom = viewHeight*5/7;
	       
		Paint darkPaint = new Paint();
		darkPaint.setAntiAlias(true);
		
		int flatAlpha = 255;
		// Turn 1 or 11 draws the scores translucent with no shadow; otherwise they are opaque with
		// a black shadow.
		if (turn==11||turn==1) flatAlpha = 100;
		else darkPaint.setShadowLayer(2f, 0, 0, 0xFF000000);
		
		darkPaint.setColor(barColor);
		if(turn==-1) darkPaint.setColor(Color.LTGRAY);
		darkPaint.setFakeBoldText(true);
		darkPaint.setAlpha(flatAlpha);
		
		darkPaint.setTextSize(40*textScale/100);
		// The 90, 180 and final 90 degree turns add up to a full circle, so the canvas ends in its
		// starting orientation without save and restore; after the 180 turn the coordinates are
		// negated to reach the opposite side.
		canvas.rotate(90,0,0);
		darkPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(""+player2, 15,-top-10, darkPaint);
		
		if (playerCount>2) {
			darkPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(""+player3, viewWidth-10,-top-10, darkPaint);
		}
		canvas.rotate(180,0,0);
		darkPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(""+player1, -10,bottom-10, darkPaint);
		if (playerCount==4){
			darkPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(""+player4, -viewWidth+10,bottom-10, darkPaint);
		}		
		
		darkPaint.setAlpha(255);
		canvas.rotate(90,0,0);
		darkPaint.setFakeBoldText(false);
	    
	}
	
	/**Draw the filling bars and handle animations upon hitting the bars.
	 */
	public final void drawBars(int topRight, int topLeft, int bottomLeft, int bottomRight, int background, Canvas canvas, float rightFill, float leftFill, float rightImage, float leftImage, long lastHit1, long lastHit2){
		
		int margin = 5;
		
		// These are the y-positions of the bars
		float top = viewHeight*2/7;
		float bottom = viewHeight*5/7;
		
		int spacer = 1;
		
		long now = System.currentTimeMillis();
		
		int blinkTime = 400; //milliseconds to flash for after hit
		
		boolean shouldFlash = false;
		
		Paint flashPaint = new Paint();
		
		// A hit within the last 400 ms on either bar triggers a flash whose colour fades from
		// rgb(255,140,0) to black; 200 ms after a hit it is rgb(128,70,0).
		if ((now-lastHit1<blinkTime)||(now-lastHit2<blinkTime)){
			shouldFlash = true;
			//milliseconds since the most recent hit
			long sinceHit = Math.min(now-lastHit1,now-lastHit2);
			flashPaint.setColor(Color.rgb(255-(int)(255*sinceHit/(float)blinkTime),140-(int)(sinceHit*140/(float)blinkTime),0));
		}
		
		Paint barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setColor(background);
		// Background strip filling the gap between the two bars.
		canvas.drawRoundRect(new RectF(top+spacer,margin,bottom-spacer,viewWidth-margin), 15*density, 15*density, barPaint);
		if (playerCount==1&&bottomLeft!=-1) topLeft=darkBarColor;
		if (playerCount>=3&&bottomLeft!=-1){

			barPaint.setColor(topLeft);
			canvas.drawRoundRect(new RectF(margin,margin,top-spacer,viewWidth/2-spacer), 15*density, 15*density, barPaint);
			barPaint.setColor(bottomLeft);
			canvas.drawRoundRect(new RectF(margin,viewWidth/2+spacer,top-spacer,viewWidth-margin), 15*density, 15*density, barPaint);
		}
		else{
			barPaint.setColor(topLeft);
			// leftImage slides the filled segment within the free space: width 320 (usable 310),
			// fill 0.5 and image 1 give top 160 and bottom 315, while image 0 pins it at 5.
			leftBarTop = margin + (viewWidth-2*margin)*leftImage*(1-leftFill);
			leftBarBottom = leftBarTop + (viewWidth-2*margin)*leftFill;
			// The flash is painted over the full bar length first so the filled segment stays on
			// top.
			if (shouldFlash) canvas.drawRoundRect(new RectF(margin,margin,top-spacer,viewWidth-margin), 15*density, 15*density, flashPaint);
			canvas.drawRoundRect(new RectF(margin,leftBarTop,top-spacer,leftBarTop + (viewWidth-2*margin)*leftFill), 15*density, 15*density, barPaint);
		}
		if (playerCount>=4&&bottomRight!=-1){
			barPaint.setColor(topRight);
			canvas.drawRoundRect(new RectF(bottom+spacer,margin,viewHeight-margin,viewWidth/2-spacer), 15*density, 15*density, barPaint);
			barPaint.setColor(bottomRight);
			canvas.drawRoundRect(new RectF(bottom+spacer,viewWidth/2+spacer,viewHeight-margin,viewWidth-margin), 15*density, 15*density, barPaint);
		}
		else {
			barPaint.setColor(topRight);
			rightBarTop = margin + (viewWidth-2*margin)*rightImage*(1-rightFill);
			rightBarBottom = rightBarTop + (viewWidth-2*margin)*rightFill;
			if (shouldFlash) canvas.drawRoundRect(new RectF(bottom+spacer,margin,viewHeight-margin,viewWidth-margin), 15*density, 15*density, flashPaint);
			canvas.drawRoundRect(new RectF(bottom+spacer,rightBarTop,viewHeight-margin,rightBarTop + (viewWidth-2*margin)*rightFill), 15*density, 15*density, barPaint);
		}		
	}
	
	/**
	 * Rotates -90 so the text faces one side, then turns back 90 at the end.
	 */
	public final void drawSinglePlayerStats(int gameNum, ArrayList<Integer> times, int missed, int wrong, Canvas canvas){
		Paint singlePaint = new Paint();
		singlePaint.setAntiAlias(true);
		canvas.rotate(-90,0,0);
		
		singlePaint.setColor(Color.WHITE);
		singlePaint.setTextSize(20*textScale/100);
		singlePaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(""+getResources().getText(R.string.singleplayer_title), -viewWidth/2, 30, singlePaint);
		
		singlePaint.setColor(Color.GRAY);
		// A negative gameNum skips the mode name.
		if (gameNum>=0)
			canvas.drawText(""+getResources().getTextArray(R.array.game_names)[gameNum], -viewWidth/2, 60, singlePaint);

		int avg = 0;
		int last = 0;
		int total = 0;
		
		// With no times, last, avg and total stay 0; avg is truncated by integer division.
		if (times.size() > 0){
			last = times.get(times.size()-1);
			for (int time: times)
				total += time;
			avg = total/times.size();
		}
		
		// Times of 300 and 500 ms with one wrong and no missed give 800 + 1000 = 1800.
		int score = total+1000*wrong+500*missed;
		
		if (lastScore!=score){
			scoreDelta = score-lastScore;
			lastScore = score;
		}
		// From 0 towards 1800: 1, then +89 to 90, and so on; the step never passes the target. A
		// target below totalScore leaves it unchanged and only clears scoreDelta.
		if (totalScore<score){ //catch up gradually, a twentieth of the gap per frame

			totalScore += 1;
			if (totalScore<score)
				totalScore += (score-totalScore)/20;
		}
		else scoreDelta = 0;
		
		singlePaint.setTextSize(12*textScale/100);
		singlePaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getResources().getString(R.string.single_last)+" "+last+"ms", -viewWidth+10, 90, singlePaint);
		canvas.drawText("  "+getResources().getString(R.string.single_avg)+" "+avg+"ms", -viewWidth/2-4, 90, singlePaint);
		canvas.drawText(getResources().getString(R.string.single_missed)+" "+missed, -viewWidth+10, 110, singlePaint);
		canvas.drawText("  "+getResources().getString(R.string.single_wrong)+" "+wrong, -viewWidth/2-4, 110, singlePaint);

		canvas.rotate(90,0,0);
	}
	
	/**
	 * Dims the screen and draws a panel holding two buttons, a green one with a triangle and an
	 * orange one with a triangle and bar.
	 */
	public final void drawPauseButtons(Canvas canvas){
		Paint pausePaint = new Paint();
		
		pausePaint.setAntiAlias(true);
		
		pausePaint.setColor(Color.BLACK);
		pausePaint.setAlpha(150);
		// Width viewHeight by height viewWidth, because the frame is rotated.
		canvas.drawRect(0, 0, viewHeight,viewWidth, pausePaint);
		
		
		pausePaint.setColor(barColor);
		canvas.drawRoundRect(new RectF(1*viewHeight/8,20*density,7*viewHeight/8,viewWidth-20*density), 15*density, 15*density, pausePaint);
		int buttonSize = (int) (100 * density);
		
		pausePaint.setColor(Color.rgb(0, 180, 0));
		canvas.drawRoundRect(new RectF(viewHeight/2-buttonSize/2,viewWidth-40*density-buttonSize,viewHeight/2+buttonSize/2,viewWidth-40*density), 5*density, 5*density, pausePaint);
		
		pausePaint.setColor(Color.WHITE);
		pausePaint.setStyle(Paint.Style.STROKE);
		pausePaint.setStrokeWidth(3);
		canvas.drawRoundRect(new RectF(viewHeight/2-buttonSize/2,viewWidth-40*density-buttonSize,viewHeight/2+buttonSize/2,viewWidth-40*density), 5*density, 5*density, pausePaint);
		pausePaint.setStyle(Paint.Style.FILL);
		
		int barHeight = (int) (20 * density);
		int arrowSize = (int) (20 * density);
		
		Path triangle = new Path();
		triangle.moveTo(viewHeight/2, viewWidth-40*density-buttonSize+arrowSize);
		triangle.lineTo(viewHeight/2 - buttonSize/2 + arrowSize, viewWidth-40*density-3*arrowSize/2);
		triangle.lineTo(viewHeight/2 + buttonSize/2 - arrowSize, viewWidth-40*density-3*arrowSize/2);
		triangle.close();

		canvas.drawPath(triangle, pausePaint);
		
		pausePaint.setColor(Color.rgb(150, 100, 0));
		canvas.drawRoundRect(new RectF(viewHeight/2-buttonSize/2,40*density,viewHeight/2+buttonSize/2,40*density+buttonSize), 5*density, 5*density, pausePaint);
		
		pausePaint.setColor(Color.WHITE);
		pausePaint.setStyle(Paint.Style.STROKE);
		pausePaint.setStrokeWidth(3);
		canvas.drawRoundRect(new RectF(viewHeight/2-buttonSize/2,40*density,viewHeight/2+buttonSize/2,40*density+buttonSize), 5*density, 5*density, pausePaint);
		pausePaint.setStyle(Paint.Style.FILL);
		
		Path triangle2 = new Path();
		triangle2.moveTo(viewHeight/2, 40*density+2*arrowSize);
		triangle2.lineTo(viewHeight/2 - buttonSize/2 + arrowSize, 40*density+buttonSize-arrowSize);
		triangle2.lineTo(viewHeight/2 + buttonSize/2 - arrowSize, 40*density+buttonSize-arrowSize);
		triangle2.close();
		
		canvas.drawPath(triangle2, pausePaint);
		
		// Bar above the tip of the second arrow
		canvas.drawRoundRect(new RectF(viewHeight/2-buttonSize/2+arrowSize, 40*density+arrowSize, viewHeight/2+buttonSize/2-arrowSize, 40*density+arrowSize+barHeight), 1*density, 1*density, pausePaint);
		
		// The two label strings list the same words in opposite order because the two sides face
		// each other.
		drawPlayerLabels(""+getResources().getText(R.string.pause_skip)+"   "+getResources().getText(R.string.pause_resume), ""+getResources().getText(R.string.pause_resume)+"   "+getResources().getText(R.string.pause_skip), 40*textScale/100, canvas);
		
	}
	
	/**
	 * Each line is drawn facing the bottom side and, with more than one player, also facing the
	 * top side; an empty string draws nothing.
	 */
	public final void drawLines(String items, int color, float textSize, Canvas canvas){
		if (items.length()>0){
			String[] newLines = items.split("\n");
			
			// These are the y-positions of the bars
			float top = viewHeight*2/7;
			float bottom = viewHeight*5/7;
		       
			Paint linePaint = new Paint();
		    linePaint.setAntiAlias(true);
		    linePaint.setTextSize(textSize*textScale/100);
		    linePaint.setFakeBoldText(true);

		    linePaint.setColor(color);
		    linePaint.setTextAlign(Paint.Align.CENTER);
		    
		    // Height of a capital letter at this text size
		    TextPaint measurePaint = new TextPaint();
		    Rect bounds = new Rect();
		    measurePaint.setTextSize(textSize*textScale/100);
		    measurePaint.getTextBounds("H", 0, 1, bounds);
		    
		    // Raises the block by half its height: 30*density plus half the capital height times
		    // the line count; sizes above 60 are raised a further 30.
		    int topMargin = (int) ((30*density) + ((bounds.height())*newLines.length/2));
		    if (textSize>60)
		    	topMargin -= 30; //for text size
		    
		    int yPosMod = 0;
		    
		    
		    for (int i=0;i<newLines.length;++i){
		    	// 90 + 180 + 90 degrees returns the canvas to its starting orientation each line.
		    	canvas.rotate(90,0,0);
		    	if (playerCount>1)
		    		canvas.drawText(newLines[i], viewWidth/2, -top - topMargin+yPosMod, linePaint);
			    canvas.rotate(180,0,0);		    	
		    	canvas.drawText(newLines[i], -viewWidth/2, bottom - topMargin+yPosMod, linePaint);
			    canvas.rotate(90,0,0);
			    // Each next line steps down by the capital height plus 15 pixels.
			    yPosMod += bounds.height()+15;
		    }
			 linePaint.setFakeBoldText(false);
		}
	}	
		
	/**Draw the player labels around the borders of the view.
	 */
	public final void drawPlayerLabels(String p2Item, String p4Item, int textSize, Canvas canvas){
		// The save and restore at the end undo all rotations made here.
		canvas.save();
		// Fallback when called before onDraw has measured the view.
		if ((viewHeight==0)||(viewWidth==0)){
			viewHeight = canvas.getHeight();
			viewWidth = canvas.getWidth();

		}
		float top = viewHeight*2/7;
		
		TextPaint linePaint = new TextPaint();
		linePaint.setTextSize(textSize*textScale/100);
		Rect bounds = new Rect();

		Paint singlePaint = new Paint();
		singlePaint.setAntiAlias(true);
		canvas.rotate(90,0,0);
	    if (playerCount!=1){	    	
	    	singlePaint.setColor(Color.WHITE);
	    	singlePaint.setTextSize(20*textScale/100);
	    	singlePaint.setTextAlign(Paint.Align.CENTER);
	    	
	    	if (playerCount==2)
	    		canvas.drawText(""+getResources().getText(R.string.player2), viewWidth/2, -20, singlePaint);
	    	else{
	    		canvas.drawText(""+getResources().getText(R.string.player2), viewWidth/4, -20, singlePaint);
	    		canvas.drawText(""+getResources().getText(R.string.player3), viewWidth*3/4, -20, singlePaint);
	    	}
	    }
	    // Shrinks the text until it fits viewWidth-5. The width is measured before size drops, so
	    // text that fits at 19 but not 20 ends at 18, and text that fits at 20 stays at 20.
	    if (playerCount>1){
		    int maxSize = 20;
		    int size = maxSize;
		    linePaint.setTextSize(size*textScale/100);
		    linePaint.getTextBounds(p2Item, 0, p2Item.length(), bounds);
		    while (bounds.width()>viewWidth-5){	
		    	linePaint.setTextSize(size*textScale/100);
		    	linePaint.getTextBounds(p2Item, 0, p2Item.length(), bounds);		  
		    	size--;
		    }
		    // Capital height sets the backdrop height; the width is remeasured at the final size.
		    linePaint.getTextBounds("H", 0, 1, bounds);
		    int boundsHeight = bounds.height();
		    singlePaint.setTextSize(size*textScale/100);
		    linePaint.setTextSize(size*textScale/100);
		    linePaint.getTextBounds(p2Item, 0, p2Item.length(), bounds);	
	
		    singlePaint.setColor(darkBarColor);
		    singlePaint.setAlpha(80);
		    float over2 = bounds.width();
		    // Translucent dark backdrop with 5 pixels of padding around the text.
		    canvas.drawRoundRect(new RectF(viewWidth/2-over2/2-5,-top+30-boundsHeight-5,over2/2+viewWidth/2+5,-top+30+5), 5*density, 5*density, singlePaint);
		    
		    singlePaint.setColor(Color.WHITE);
		    //Next number changes the top buffer
		    canvas.drawText(p2Item, viewWidth/2, -top+30, singlePaint); 
	    }
		// Turns to face the opposite side; single player shows the animated total there instead of
		// a name.
		canvas.rotate(180,0,0);
		singlePaint.setColor(Color.WHITE);
		singlePaint.setTextSize(20*textScale/100);
		singlePaint.setTextAlign(Paint.Align.CENTER);
		if (playerCount==1) {
			String scoreItem = getResources().getString(R.string.single_total)+" "+totalScore;
			if (scoreDelta>0) scoreItem += " (+"+scoreDelta+")";
			canvas.drawText(scoreItem, -viewWidth/2, viewHeight-20, singlePaint); 
		}
		else if (playerCount<4)
			canvas.drawText(""+getResources().getText(R.string.player1), -viewWidth/2, viewHeight-20, singlePaint); 
		else {
    		canvas.drawText(""+getResources().getText(R.string.player1), -viewWidth/4, viewHeight-20, singlePaint);
    		canvas.drawText(""+getResources().getText(R.string.player4), -viewWidth*3/4, viewHeight-20, singlePaint);
		}
	    
	    // Same fitting loop for the opposite side's text.
	    int maxSize = 20;
	    int size = maxSize;
	    linePaint.setTextSize(size*textScale/100);
	    linePaint.getTextBounds(p4Item, 0, p4Item.length(), bounds);
	    while (bounds.width()>viewWidth-5){	
	    	linePaint.setTextSize(size*textScale/100);
	    	linePaint.getTextBounds(p4Item, 0, p4Item.length(), bounds);		    	
	    	size--;
	    }
	    linePaint.getTextBounds("H", 0, 1, bounds);
	    int boundsHeight = bounds.height();
	    singlePaint.setTextSize(size*textScale/100);
	    linePaint.setTextSize(size*textScale/100);
	    linePaint.getTextBounds(p4Item, 0, p4Item.length(), bounds);	
	    singlePaint.setColor(darkBarColor);
	    singlePaint.setAlpha(80);
	    float under2 = bounds.width();
	    canvas.drawRoundRect(new RectF(-(viewWidth/2+under2/2+5),viewHeight-top+30-boundsHeight-5,-(viewWidth/2-under2/2-5),viewHeight-top+30+5), 5*density, 5*density, singlePaint);

	    singlePaint.setColor(Color.WHITE);
	    canvas.drawText(p4Item, -viewWidth/2, viewHeight-top+30, singlePaint); 
	    
	    canvas.restore();

	}
	    
	public final void requestPause(){
		pauseRequested = true;
		// invalidate schedules the redraw whose onDraw passes the flag to the game.
		invalidate();
	}
	
	public final void drawPercentBar(Canvas canvas){
		
		if (percent>10) {		
			int borderSize = 20;
			
			int boxSize = 10;
			
			int topMargin = 20;
			
			Paint percentPaint = new Paint();
			               
		    // These are the y-positions of the bars
			float top = viewHeight*2/7;
			float bottom = viewHeight*5/7;
			
			percentPaint.setAntiAlias(true);
			               
			// Logistic curve over the percentage
			int percentBoxSize = (int) (1f/(float)(1+Math.pow(Math.E,-(percent*2*6f/100-6)))*100f);
			
			// Full bar length is the gap between the bars less 20, shortened by 80 with more than
			// two players; the bar is centred on viewHeight/2.
			int totalSize = (int) (bottom - top - 20);
			if (playerCount>2)
				totalSize-=80;
			int leftSide = viewHeight/2-totalSize*percentBoxSize/200;
			int rightSide = viewHeight/2+totalSize*percentBoxSize/200;
			               
			// A black rectangle 2 pixels larger on each side acts as the border.
			percentPaint.setColor(Color.BLACK);
			canvas.drawRoundRect(new RectF(leftSide-2,viewWidth-topMargin-2,rightSide+2,viewWidth-topMargin+boxSize+2), borderSize/4*density, borderSize/4*density, percentPaint);
			percentPaint.setColor(barColor);
			
			canvas.drawRoundRect(new RectF(leftSide,viewWidth-topMargin,rightSide,viewWidth-topMargin+boxSize), borderSize/4*density, borderSize/4*density, percentPaint);

		}
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width 480 gives density 1.5 and textScale 150; a heightReduction of 40 then removes 60
        // pixels.
        viewWidth = canvas.getWidth();
        density = viewWidth/320f;
        viewHeight = canvas.getHeight()-((int) (heightReduction*density));
        
        textScale = viewWidth*100/320;
        
        // Rotating about (w/2, w/2) keeps the frame on screen: local x from 0 to viewHeight runs
        // down the screen and local y from 0 to viewWidth runs across it.
        canvas.rotate(90,viewWidth/2,viewWidth/2);

        // game must have been set by setGame.
        game.draw(canvas, viewHeight, viewWidth, pauseRequested);
        
        pauseRequested = false;
        
        canvas.rotate(90,0,0);
        
    }
    
    public void setGame(GameMode game, int playerCount){   	
    	this.game = game;
    	this.playerCount = playerCount;
    }   
    
    public void setHeightReduction(int h){
    	heightReduction = h;
    }

	/**
	 * The condition is false only when both values are 0, where assigning would change nothing, so
	 * the value is always stored before the scheduled redraw reads it.
	 */
	public void setPercent(int percent) {
		invalidate();
		if (percent!=0||percent!=this.percent)
			this.percent  = percent;
	}
}
