package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

/**
 * Grid of tinted smiley cards; one flips to frowny at random and turns back after a few steps.
 */
public class SmileyMemoryGame extends GameMode {
    // number of columns and rows for the board
    private int cols = 4;
    private int rows = 6;

    // indexing starts in the top-left corner and runs down each column: column * rows + row
    // true if the card shows the smiley, false if it shows the frowny
    private boolean[] hidden = new boolean[cols*rows];

    // random orientation for cards
    private int[] rotations = new int[cols*rows];
    
    // random tint for every card
    private int[] tints = new int[cols*rows];

    //card faces
    private Bitmap smileyBitmap;
    private Bitmap frownyBitmap;
    private int flipChance = 0;

    // number of steps a card stays flipped before it is turned back
    private int flipThreshold = 10;
    private int timer = 0;
    private int delay = 1000;

    private boolean scaled = false;

    // true if the current state changed, false if no action taken
    private boolean stepCards(boolean isReset){
	if(isReset){
	    //just reset everything and pause the game
	    for(int i=0;i<hidden.length;i++){
		hidden[i] = true;
		rotations[i] = random.nextInt(4);
		//random tint

		int cc1 = random.nextInt(255);
		int cc2 = random.nextInt(255);

		tints[i] = Color.rgb(cc1, cc2, 255 - Math.max(cc1, cc2));
	    }
	    // Negative timer counts up to 0 as a pause before flips become possible.
	    timer = -20;
	    return false;
	}
	
	//flip cards back and randomly rotate cards
	for(int i=0;i<hidden.length;i++){
	    // Once a card has been up flipThreshold steps it turns back and the timer drops to -10 for
	    // a short pause.
	    if(!hidden[i] && timer >= flipThreshold){
		hidden[i] = true;
		//fake the timer state to pause momentarily
		timer = -10;
	    }
	    
	    // Guarding flipChance above 0 keeps nextInt from a zero bound; a card re-rotates about
	    // once in flipChance steps.
	    if(flipChance > 0 && random.nextInt(flipChance) == 1){
		rotations[i] = random.nextInt(4);
	    }
	}

	// Only when the timer sits at 0 can a new card flip, one chance in six per step.
	if(timer == 0 && random.nextInt(6)==0){
	    //pick a card to flip over
	    int index = random.nextInt(hidden.length);
	    hidden[index] = false;
	    timer++;
	    return true;
	}else{
	    if(timer > 0){
		
		timer++;
		return true;
	    }
	    if(timer < 0){
		timer++;
	    }
	    return false;
	}	
    }
    
    @Override
    public final void update() {
	switch(state) {
	case 0:
	    //begin the game
	    stepCards(true);
	    updateActivity(delay, false);
	    setState(1);
	    break;

	case 1:
	case 2:
	case 3:
	case 4:
	case 5:
	case 11:
	    if(stepCards(false)){
		setState(11);
	    }else{
		setState(1);
	    }
	    updateActivity(delay, false); 
	    break;
	    
	case 10:
	    //request a new game
	    setState(0);
	    if(activity != null){
		activity.startTiming(20);
	    }
	    
	    break;
	    
	default:
	    setState(10);
	    //pause briefly and then start a new game
	    int maxWait = (int)(100*getSpeedFactor());
	    if(activity != null){
		activity.startTiming(maxWait);
	    }
	    
	    break;
	}
    }


    @Override
    public final void draw(Canvas c, int width, int height, boolean newFrame){
	if(newFrame){
	    //set the message strings
	    topText = resources.getText(R.string.desc_game_frownysmiley)+"";
	    bottomText = topText;
	    //remove the panel highlights
	    color1 = color2 = color3 = color4 = midGray;
	    color5 = blackGray;
	    fontSize = 20;
	    displayText = "";
	}

	super.draw(c, width, height, newFrame);

	// Bitmaps are rescaled once per pair that reset decodes.
	if(bitmapsNeedScaling() && !scaled){
	    scaled = true;
	    
	    //rescale the bitmaps based on the current scale for this activity
	    smileyBitmap = Bitmap.createScaledBitmap(smileyBitmap, (int)(smileyBitmap.getWidth()*sizeScale), (int)(smileyBitmap.getHeight() * sizeScale), true);
	    frownyBitmap = Bitmap.createScaledBitmap(frownyBitmap, (int)(frownyBitmap.getWidth()*sizeScale), (int)(frownyBitmap.getHeight() * sizeScale), true);

	}


	drawPanel(color1, color2, color3, color4, color5, c);

	//draw all square shadows and mask out some squares if needed
	if(state == 11 || state == 1) drawCounters(state, c);

	// the board sits between 2/7 and 5/7 of the width
	float xMin = 2*width/7;
	float xMax = 5*width/7;

	Paint p = new Paint();
	p.setAntiAlias(true);

	int circleSize = (int) (48 * sizeScale);
	int counter = 0;
		
	for(int nx = 0; nx < cols; nx++){
	    for(int ny = 0; ny < rows; ny++){
		Bitmap drawImage = frownyBitmap;
		if(hidden[counter]){
		    drawImage = smileyBitmap;
		}
	    
		//rotate the canvas and then draw it
		int rot = rotations[counter];
		// Rotates around the card's centre, drawn, then rotated back so later cards are
		// unaffected.
		c.rotate(90 * rot, 
			 (xMin + xMax)/2.0f - ((cols*48)*sizeScale)/2.0f + nx * circleSize + circleSize/2,
			 height/2 - ((rows*48)*sizeScale)/2.0f + ny * circleSize + circleSize/2);
		
	    
		if(state == 6 || state == 7 || state == 8 || state == 9) {
		    //make the smiley cards translucent
		    p.setAlpha((hidden[counter]) ? 50 : 255);

		}

		// Multiplier 1 and an added tint show each card as a silhouette in its own colour.
		LightingColorFilter lcf = new LightingColorFilter(1, tints[counter]);
		p.setColorFilter(lcf);
	    
		c.drawBitmap(drawImage, (xMin + xMax)/2.0f - ((cols*48)*sizeScale)/2.0f + nx * circleSize, 
			     (height/2 - ((rows*48)*sizeScale)/2.0f + ny * circleSize), p);

		c.rotate(-90 * rot, 
			 (xMin + xMax)/2.0f - ((cols*48)*sizeScale)/2.0f + nx * circleSize + circleSize/2,
			 height/2 - ((rows*48)*sizeScale)/2.0f + ny * circleSize + circleSize/2);
		counter++;

	    }
	}
		
	//draw the squares that are gone again on top of it
	if(state != 11 && state != 1) drawCounters(state, c);

	drawHud(c);	

    }

    /**
     *  Initialize the game
     */
    @Override
    public final void reset(boolean immediate){
	super.reset(immediate);
	smileyBitmap = BitmapFactory.decodeResource(resources, R.drawable.smiley);
	frownyBitmap = BitmapFactory.decodeResource(resources, R.drawable.frowny);
	scaled = false;
	
	for(int i=0;i<hidden.length;i++){
	    hidden[i] = true;
	    rotations[i] = random.nextInt(4);
	    //random tint
	    
	    int cc1 = random.nextInt(255);
	    int cc2 = random.nextInt(255);
	    
	    tints[i] = Color.rgb(cc1, cc2, 255 - Math.max(cc1, cc2));
	}

	// Lower flipChance means more frequent re-rotation; difficulties outside 0-3 keep the earlier
	// values.
	switch(getDifficulty()){
	    // 0 = easiest
	case 0:
	    delay = 200;
	    flipChance = 150;
	    break;
	case 1:
	    delay = 200;
	    flipChance = 50;
	    break;
	case 2:
	    delay = 200;
	    flipChance = 30;
	    break;
	case 3:
	    delay = 200;
	    flipChance = 5;
	    break;
	}
    }

    /** 
     *  Call this to handle physical keys or startup messages
     */
    @Override
    public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
	super.handleInput(player1,player2,player3,player4);
    }
}
