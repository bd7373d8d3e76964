/*
 * Runs a timed white-panel round as a GameMode state machine advanced by update(). State 0 or 10
 * waits 2 to 5 seconds, state 1 moves to state 11 and hands the timing to updateActivity, and
 * state 11 waits again before returning to state 1. draw() paints the panel white on a new frame
 * in state 11, and reset() picks waitMs from the difficulty.
 */
package unnamed;

import android.graphics.Canvas;

import sylalio.games.reactor4.R;

public class TimedWhiteGame extends GameMode {
	private int waitMs = 1000;
	
	@Override
	public final void update() {
		final int RESET = 10;
		final int LOSE = 11;
		
		switch (state) {
			case 0:
			case RESET:
				// Initial:
				setState(1);
				// nextInt(3000)+2000 gives a wait of 2000 to 4999 ms.
				int intlWait = random.nextInt(3000)+2000;
				if (activity!=null)
					activity.startTiming(intlWait);
				break;
				
			case 1:
				setState(LOSE);
				// The added nextInt(50) spreads the wait over waitMs to waitMs+49 ms.
				updateActivity(waitMs + random.nextInt(50), true);
				break;
				
			case LOSE:
				// Random pause of 500 to 5499 ms before the next switch back to state 1.
				int delay = random.nextInt(5000)+500;
				
				if (activity!=null)
					activity.startTiming(delay);
				
				setState(1);
				break;
				
			default:
				// Any other state: go to reset
				setState(RESET);
				
				if (activity!=null)
					activity.startTiming((int)(100*getSpeedFactor()));
				break;
		}
	}
	
	@Override
	public final void draw(Canvas c, int width, int height, boolean newFrame) {
		if (newFrame == true) {
			topText = resources.getText(R.string.desc_game_white) + "";
			bottomText = resources.getText(R.string.desc_game_white) + "";
			fontSize=25;
			color5 = blackGray;
			
			switch (state) {
				case 0:
				case 1:
					color1=color2=color3=color4=midGray;
					break;
				// Only state 11 overrides color5 to white; other states keep blackGray.
				case 11:
					color5 = 0xffffffff;
					break;
			}
		}
		
		super.draw(c, width, height, newFrame);
		drawPanel(color1,color2,color3,color4,color5,c);
		drawCounters(state, c);
		
		view.drawPercentBar(c);
		
		drawHud(c);
	}
	
	@Override
	public final void reset(boolean immediate) {
		super.reset(immediate);
		
		// getDifficulty() values 0 to 3 overwrite this. The speed-scaled value is kept only for other
		// difficulties.
		waitMs = (int)(1000*getSpeedFactor());
		
		switch (getDifficulty()) {
			case 0:
				waitMs = 2000;
				break;
			case 1:
				waitMs = 700;
				break;
			case 2:
				waitMs = 350;
				break;
			case 3:
				waitMs = 250;
				break;
		}
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
		super.handleInput(player1,player2,player3,player4);
	}
}
