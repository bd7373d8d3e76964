package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import sylalio.games.reactor4.GameActivity;
import sylalio.games.reactor4.R;

// the screen that shows up when the user opens the app
public class MenuScreen extends GameMode {

    //decoded snowflake bitmap, before scaling according to screen size
    private Bitmap flakeBitmap;

    //positions and sizes of the snowflakes
    private int flakeCount = 20;
    private float[] flakeX = new float[flakeCount];
    private float[] flakeY = new float[flakeCount];
    private int[] flakeSize = new int[flakeCount];
    
    @Override
    public final void update(){
        // update again in 5s
        updateActivity(5000, true);
    }

    /**
     * Draws the difficulty button and publishes its bounds so touches can find it.
     */
    private void drawDifficultyButton(int xStart, int yStart, Canvas c, Paint p, int circleSize) {
        // black border around difficulty
        p.setColor(Color.BLACK);
        c.save();
        c.drawRoundRect(new RectF(xStart - 1, yStart - 1, xStart + circleSize / 2 + 1, yStart + circleSize *2 + 5 + 1),
                5*sizeScale, 5*sizeScale, p);

        // update the bounds of the button with the new location (so it's clickable)
        GameActivity.difficultyTop = xStart;
        GameActivity.difficultyRightEdge = yStart;
        GameActivity.difficultyBottom = xStart + circleSize/2;
        GameActivity.difficultyLeftEdge = yStart + circleSize*2 + 5;

        // mid gray button if ready, dark gray if not
        if(isReady()) {
            p.setColor(midGray);
        }
        else {
            p.setColor(darkGray);
        }

        // actual button
        c.drawRoundRect(new RectF(xStart, yStart, xStart + circleSize / 2, yStart + circleSize * 2+5),
                5*sizeScale, 5*sizeScale, p);

        //center the text in the square
        p.setTextAlign(Paint.Align.CENTER);
        // The canvas is rotated for text, so labels read sideways; restore undoes the rotation.
        c.rotate(-90, xStart, yStart);

        // label button text on square
        if (isReady()) {
            p.setColor(Color.WHITE);
            // This size is overwritten two lines below, so the label always uses the 22 size.
            p.setTextSize(15*sizePercent/100);
        } else {
            p.setColor(Color.GRAY);
        }

        p.setTextSize(22*sizePercent/100);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(22*sizePercent/100);

        Rect rectText = new Rect();
        textPaint.getTextBounds("3", 0, 1, rectText);

        String difficulties[] = resources.getStringArray(R.array.difficulties);
        // The difficulty indexes the difficulties array, so it must stay within its length.
        String label = difficulties[getDifficulty()];

        c.drawText(label, xStart - circleSize - 2.5f, yStart + circleSize / 4 + rectText.height() / 2, p);

        c.restore();
    }

    //draw the menu
    @Override
    public final void draw(Canvas c, int width, int height, boolean newFrame){
	// Sets the activity flag when the flake image is decoded at width 149 while scaling is active.
	if(flakeBitmap.getWidth() == 149 && sizeScale != 1 && activity != null) {
            activity.bitmapsNeedScaling = true;
        }

        int i=0;

	//color the panels
	color1 = color2 = midGray;
	color5 = blackGray;
	super.draw(c, width, height, newFrame);
	drawPanel(color1, color2, -1, -1, color5, c);

	// object to do our drawing with
	Paint p = new Paint();
        p.setAntiAlias(true);

	//draw snow using gyro
	if(isWinterMonth()){
	    p.setAlpha(30);
            float[] sensors;
            if(activity == null) {
                sensors = new float[]{0,0,0};
            }
            else {
                sensors = activity.sensorValues;
            }

	    // Flakes drift by sensor values scaled by size; e.g. size 40 moves twice as far as size
	    // 20.
	    for(i=0; i < flakeCount; i++){
                c.drawBitmap(flakeBitmap, null, new Rect((int)flakeX[i], (int)flakeY[i],
                        (int)flakeX[i] + flakeBitmap.getWidth()*flakeSize[i]/100, (int)flakeY[i] + flakeBitmap.getWidth()*flakeSize[i]/100), p);

		//gyro stuff
                //bigger snowflakes move faster.
		//screen rotated portrait->landscape so need to swap x and y
		flakeX[i] += (flakeSize[i]/20.0f)*(sensors[1]+sensors[2])/7.0f;
		flakeY[i] += (flakeSize[i]/20.0f)*sensors[0]/6.0f;

                // Flakes leaving one edge reappear past the opposite edge, giving a 30 px margin.
                if(flakeX[i] > width + 30) {
                    flakeX[i] = -flakeBitmap.getWidth() * flakeSize[i] / 100;
                }
                if(flakeX[i] < -flakeBitmap.getWidth() * flakeSize[i] / 100) {
                    flakeX[i] = width + 30;
                }
                if(flakeY[i] > height + 30) {
                    flakeY[i] = -flakeBitmap.getWidth() * flakeSize[i] / 100;
                }
                if(flakeY[i] < -flakeBitmap.getWidth() * flakeSize[i] / 100) {
                    flakeY[i] = height + 30;
                }
	    }
	}

        p.setAlpha(255);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(40*sizePercent/100);

        Rect rectText = new Rect();
        textPaint.getTextBounds("G", 0, 1, rectText);

	final int space = 30;

	float xMin = 2*width/7;
	float xMax = 5*width/7;

	//now draw the buttons on top of the panel
	p.setAntiAlias(true);

	final int pad = 20;
	final int buttonSpace = 6;

        // Button size is the smaller of the width and height fits so four stacked buttons fit both
        // ways.
        int circleSize = Math.min((int) ((xMax - xMin - 3*buttonSpace)/2.0f),
		(height - 2*pad - space)/4);


	int xStart = width/2 - 5*circleSize/6;

        int yStart = height/2 - (circleSize*4+3*buttonSpace)/2;

        int animOffset = 0;
        if(!isReady()) animOffset = (int)(20*sizeScale);
        int buttonOffset = 0;
	for(i=0; i< 4; i++) {
            // When not ready, skipped buttons still reserve their slot so the others keep their
            // positions.
            if(!isReady() && (i == 3 || getGridSize() < (4-i) || getGridSize() <= 2)) {
                buttonOffset += circleSize + buttonSpace;
                continue;
            }
            // Buttons are numbered top-down from 4 to 1.
            int playerColor = 4-i;
            int xReal = xStart - animOffset;
            int yReal = yStart + buttonOffset;

	    //black border around button
	    p.setColor(Color.BLACK);
            c.drawRoundRect(new RectF(xReal - 1, yReal - 1, xReal + circleSize + 1, yReal + circleSize + 1) ,
                    5*sizeScale, 5*sizeScale, p);

	    //highlight the button that is selected right now
	    if(getPlayerCount() == playerColor){
		p.setColor(midGray);
	    }else{
		p.setColor(darkGray);
	    }

	    c.drawRoundRect(new RectF(xReal, yReal, xReal+circleSize, yReal+circleSize) , 
                    5*sizeScale, 5*sizeScale, p);
		 
	    //center the text in the square
	    p.setTextAlign(Paint.Align.CENTER);
            // Text is drawn in a frame rotated -90 around the button corner and rotated back
            // after.
            c.rotate(-90, xReal, yReal);

            int labelOffset = 0;

	    if (getPlayerCount() == playerColor) { 
		p.setColor(Color.WHITE);
                if(resources.getText(R.string.language).equals("en")) {
                    p.setTextSize(15 * sizePercent / 100);
                }
                else {
                    p.setTextSize(13*sizePercent / 100);
                }

		//big text is a little bigger, so we need to shift the text up so it's all still
		//on the button
		labelOffset = 5;

                String playerString = resources.getString(R.string.menu_player);
                c.drawText(playerString, xReal - circleSize/2, yReal + circleSize - 7, p);
	    }else{
		p.setColor(Color.GRAY);
	    }
	    
	    p.setTextSize(40*sizePercent/100);

            TextPaint digitPaint = new TextPaint();
            digitPaint.setTextSize(40*sizePercent/100);

            Rect digitRect = new Rect();
            digitPaint.getTextBounds("3", 0, 1, digitRect);

            String label = ""+playerColor;

	    c.drawText(label, xReal - circleSize / 2, yReal +circleSize/2+digitRect.height()/2-labelOffset, p);
	    
	    //now rotate back
            c.rotate(90, xReal, yReal);
	    //now switch to the screen offset
	    buttonOffset += circleSize+buttonSpace;
	}

        if (isReady() || isEnabled()) {
            if(isEnabled()) {
                drawDifficultyButton(xStart + circleSize * 7 / 8, yStart, c, p, circleSize);
            }
            else {
                drawDifficultyButton(xStart + circleSize * 5 / 4, yStart, c, p, circleSize);
            }
        }

        // From here on all text is drawn rotated 270 degrees, so x runs along the screen height.
        c.rotate(270, 0, 0);

        //show the "update available" banner
        String updateStr = "";
        if(activity != null) {
            updateStr = activity.updateUrl;
        }
        if(updateStr.length() > 0 && (activity == null || !activity.firstLaunch)) {
            // Counts 0-99 every 20 ms and folds at 50 into a triangle wave, pulsing the banner
            // colour.
            int alphaVal = Math.abs(((int) (System.currentTimeMillis()/20)))%100;
            if(alphaVal > 50) {
                alphaVal = 100 - alphaVal;
            }
            p.setColor(Color.rgb(255-alphaVal, 165-alphaVal, 0));
            p.setTextSize(15);
            p.setTextAlign(Paint.Align.CENTER);
            p.setFakeBoldText(true);
            c.drawText(updateStr, -height/2, 15+xMin, p);
        }

	//label the screen regions
	p.setColor(Color.WHITE);
	p.setTextSize(40*sizePercent/100);
	p.setTextAlign(Paint.Align.CENTER);

	p.setColor(blackGray);
        p.setFakeBoldText(true);

        p.setColor(Color.WHITE);
        //label the quick/pro text
	c.drawText(""+resources.getText(R.string.menu_quick), -height/2, xMin/2f + rectText.height()/2, p);

        int proSize = 40 * sizePercent / 100;

        textPaint.setTextSize(proSize);
        String proStr = resources.getString(R.string.menu_setup);
        textPaint.getTextBounds(proStr, 0, proStr.length(), rectText);
        // Shrinks the setup label one step at a time until it fits the height less 5.
        while(rectText.width() > height-5) {
            textPaint.setTextSize(proSize);
            textPaint.getTextBounds(proStr, 0, proStr.length(), rectText);
            proSize--;
        }
        p.setTextSize(proSize);

	c.drawText(""+resources.getText(R.string.menu_setup), -height/2, width-xMin/2f + rectText.height()/2, p);
        p.setTextSize(40 * sizePercent / 100);

	p.setColor(Color.rgb(30, 30, 30));
        p.setFakeBoldText(true);

        //draw the app name
        if(activity != null) {
            if (isReady()) {
                c.drawText("" + resources.getText(R.string.app_name4), -height / 2, rectText.height() * 3.0f / 2.0f + xMin, p);
            } else if (getGridSize() == 2) {
                c.drawText("" + resources.getText(R.string.app_name), -height / 2, width / 2, p);
            }
        }
        if(getPlayerCount() == 1) {
            p.setTextSize(12*sizePercent/100);
            p.setFakeBoldText(false);
            boolean isSignedIn = false;
            if(activity != null) {
                isSignedIn = activity.highscoreEnabled;
            }

            if(isSignedIn) {
                c.drawText(""+resources.getText(R.string.menu_quick_singleplayer), -height / 2, xMin * 4 / 5f, p);
            }
            else {
                c.drawText(""+resources.getText(R.string.menu_quick_singleplayer_nohs), -height / 2, xMin * 4 / 5f, p);
            }
        }
    }

    //set the menu up with some snowflakes
    @Override
    public final void reset(boolean immediate){
	//place flakes at random positions
	for(int i=0; i< flakeCount; i++){
	    flakeX[i] = random.nextInt(400+80);
	    flakeY[i] = random.nextInt(240+80);
	    flakeSize[i] = 20+random.nextInt(41);
	}

        flakeBitmap = BitmapFactory.decodeResource(resources, R.drawable.flake);
    }

    /** 
     *  Call this to handle physical keys or startup messages
     */
    @Override
    public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
    }
}
