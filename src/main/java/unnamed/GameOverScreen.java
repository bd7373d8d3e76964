package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor4.R;


// the screen shown when a game ends
public class GameOverScreen extends GameMode { 
    @Override
    public final void update(){
	//there is nothing to update
	updateActivity(100, true);
    }

    //draw the results
    @Override
    public final void draw(Canvas c, int width, int height, boolean newFrame){

	// Any player matching the highest counter counts as a winner; ties make a draw.
	int maxScore = Math.max(Math.max(getScore(1), getScore(2)), Math.max(getScore(3), getScore(4)));
	
	//pick colors based on who won
	if(newFrame){
	    //remove the panel highlights
	    color1 = color2 = color3 = color4 = midGray;
	    int numWinners = 0;
	    //text depends on who won etc.
	    if(getScore(1) == maxScore){
		bottomText = getVictoryShout();
		topText = getLossShout();
		displayText = resources.getText(R.string.desc_game_over_p1wins)+"";
		numWinners++;
	    }
	    
	    if(getScore(2) == maxScore){
		topText = getVictoryShout();
		bottomText = getLossShout();
		displayText = resources.getText(R.string.desc_game_over_p2wins)+"";
		numWinners++;
	    }
	    
            // Players 3 and 4 can only win text when they are playing, but their panels
            // still flash below.
            if(getScore(3) == maxScore && getPlayerCount() >= 3){
		topText = getVictoryShout();
		bottomText = getLossShout();
		displayText = resources.getText(R.string.desc_game_over_p3wins)+"";
		numWinners++;
	    }
	    
            if(getScore(4) == maxScore && getPlayerCount() >= 4){
		bottomText = getVictoryShout();
		topText = getLossShout();
		displayText = resources.getText(R.string.desc_game_over_p4wins)+"";
		numWinners++;
	    }
	    
	    // With several top scores the single-winner texts are replaced by a draw message.
	    if(numWinners > 1){
		topText = resources.getText(R.string.desc_game_over)+"";
		bottomText = resources.getText(R.string.desc_game_over)+"";
		displayText = resources.getText(R.string.desc_game_over_draw)+"";
	    }

        // One player gets a total instead; activity is read without a null check here.
        if(getPlayerCount() == 1) {
            int historySum = 0;
            for(Integer val : activity.history) {
                historySum += val;
            }
            // A wrong press weighs 1000 and a miss 500; e.g. history 120, 2 wrong and 1 missed
            // gives 2620.
            historySum += activity.wrongCount*1000 + activity.missedCount*500;
            // Only quick mode with a positive total marks a score as pending.
            if(activity.quickMode && historySum > 0) {
                scorePending = true;
            }

            displayText = resources.getString(R.string.desc_game_over_final) + " " + historySum;
            bottomText = resources.getString(R.string.desc_game_over_continue);
        }

	    color5 = blackGray;
	    textColor = -1;
	    textSize = 25;
	    fontSize = 25;
	}
        if(activity != null) {
            // Keeps redrawing every 10 so the flash animates.
            activity.startTiming(10);
        }
        //flash the winner color scheme
        int flashColor = Math.abs(((int)(System.currentTimeMillis()/5)))%510;
        if(flashColor > 255) {
            flashColor = 510-flashColor;
        }
        flashColor = Color.rgb(0, flashColor, 0);
        if(getScore(1) == maxScore){
            color1 = flashColor;
        }

        if(getScore(2) == maxScore){
            color2 = flashColor;
        }

        if(getScore(3) == maxScore){
            color3 = flashColor;
        }

        if(getScore(4) == maxScore){
            color4 = flashColor;
        }
	super.draw(c, width, height, newFrame);
	drawPanel(color1, color2, color3, color4, color5, c);

	drawCounters(-1, c);

	drawText(c);

	drawHud(c);
    }

    //clear the pending score
    @Override
    public final void reset(boolean immediate){
	super.reset(immediate);
        // A pending score from the previous game must not carry over.
        scorePending = false;
    }

    /** 
     *  Call this to handle physical keys or startup messages
     */
    @Override
    public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
    
    }
}
