/*
 * Runs a hidden countdown that the player must stop. update picks a total time and an
 * earlyThreshold for the difficulty, records the start, then passes through state 1 to state 11,
 * which re-arms a 100 ms timer on each tick. draw derives the time left from the wall clock,
 * replaces the digits with '?' once less than earlyThreshold remains, and after a stop shows the
 * result in seconds with hundredths. handleInput records the stop time and calls setState(11) only
 * for a first press at or after zero, allowing 4 ms early.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor4.R;

public class CountdownGame extends GameMode {
	// A target time to reach	
	private int earlyThreshold = 1000;
	private int totalTime = 5000;
	private long countdownStart = 0;
	private long stopTime = 0;
	private boolean stopped = false;
	
	
	public CountdownGame() {
		// Initialize block colors
		int[] colors = new int[6];
        colors[0] = 0xFFFF0000;
        colors[1] = 0xFF00FF00;
        colors[2] = 0xFF0000FF;
        colors[3] = 0xFFFFFF00;
        colors[4] = 0xFFFFFFFF;
        colors[5] = Color.rgb(160, 32, 240);
	}

	// Update the game state
	@Override
	public final void update() {
		switch (state) {
			case 0:
				countdownStart = System.currentTimeMillis();
				stopped = false;
				// Update the target time according to game mode
				switch (getDifficulty()) {
					case 0:
						totalTime = ((random.nextInt(4) + 5) * 1000);
						earlyThreshold = 1000;
						break;
					case 1:
						earlyThreshold = (2000 + random.nextInt(4) * 1000);
						// earlyThreshold / 1000 is integer division, so ceil changes nothing: a
						// threshold of 3000 gives 3 + (3 to 5), for a total of 6 to 8 whole
						// seconds.
						totalTime = (int) ((Math.ceil(earlyThreshold / 1000) + random.nextInt(3) + 3) * 1000);
						break;
					case 2:
						earlyThreshold = (5000 + random.nextInt(5000));
						totalTime = (int) ((Math.ceil(earlyThreshold / 1000) + random.nextInt(4) + 3) * 1000);
						break;
					case 3:
						earlyThreshold = (8000 + random.nextInt(5000));
						totalTime = (int) ((Math.ceil(earlyThreshold / 1000) + random.nextInt(2) + 3) * 1000);
						break;
				}
				updateActivity(totalTime, true);
				setState(1);
				break;
			case 1:
				setState(11);
				if (activity != null) activity.startTiming(100);
				break;
			case 10:
				setState(0);
				if (activity != null) activity.startTiming((int)(500 * getSpeedFactor()));
				break;
			// State 11 keeps polling every 100 ms so draw refreshes the clock.
			case 11:
				if (activity != null) activity.startTiming(100);
				break;
			default:
				setState(10);
				if (activity != null) activity.startTiming(100);
		}
	}
	
	
	@Override
	public final void draw(Canvas canvas, int width, int height, boolean newFrame) {
		if (newFrame) {
			topText = "" + resources.getText(R.string.desc_game_countdown);
			bottomText = topText;
			color4 = midGray;
			color3 = midGray;
			color2 = midGray;
			color1 = midGray;
			color5 = blackGray;
			fontSize = 20;
			if (resources.getText(R.string.language).equals("fr"))
				fontSize = 15;
			textSize = 50;
		}
		
		super.draw(canvas, width, height, newFrame);
		
		drawPanel(color1, color2, color3, color4, color5, canvas);
		drawCounters(state, canvas);
		
		// Draw time text
		textSize = 75;
		// Time left in ms; it goes negative once zero has passed.
		int timeLeft = (int) (totalTime - System.currentTimeMillis() + countdownStart);
		textColor = Color.rgb(255, 165 + (timeLeft / 50) % 20 * 4, (timeLeft / 50) % 20 * 4);
		
		// Use the time at which the player stopped
		if (stopped) timeLeft = (int) (totalTime - stopTime + countdownStart);
		// Hundredths: for a timeLeft of -1234, -1234 / 10 is -123, % 100 gives -23, and abs gives
		// 23.
		int value = ((int) Math.abs(Math.floor((timeLeft / 10) % 100)));

		// Whole seconds are rounded up, so 4200 ms left reads 5.
		String text = "" + (int)Math.abs(Math.ceil(timeLeft / 1000.0f));			    		

		if (timeLeft < earlyThreshold && !stopped) {
			textSize = 75;
			textColor = accentColor;
			text = "?";
		} 
		displayText = "" + text;
		
		
		// Show total time if stopped
		if (stopped) {
			// With -1234 this reads 1.23 and, being late, gets a '+'; with 450 it reads 0.45
			// followed by the early notice.
			displayText = "" + (int) Math.abs(Math.floor((timeLeft / 1000))) + "." + (value < 10 ? "0" : "") + value + " " + resources.getText(R.string.game_countdown_sec);
			if (timeLeft > 0) {
				displayText += "\n" + resources.getText(R.string.game_countdown_early);
				textColor = Color.RED;
				textSize = 35;
			} else {
				displayText = "+" + displayText;
				textColor = Color.GREEN;
				textSize = 35;
			}
		}
		
		// Show the text shown above the button
		if (state != 10 && state != 0) {
			drawText(canvas);
		}
		
		drawHud(canvas);
	}

	@Override
	public final void reset(boolean immediate) {
		super.reset(immediate);
		stopped = false;
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
		// stopTime stays fixed once the game is in a loss or victory state.
		if (!isLossState() && !isVictoryState()) {
			stopTime = System.currentTimeMillis();
		}
		// The 4 ms allowance lets a press just before zero count, and because stopped is set right
		// after, only the first press can trigger this.
		if (stopTime - countdownStart >= totalTime - 4 && !stopped) {
			setState(11);
		}
		stopped = true;
		super.handleInput(player1, player2, player3, player4);
	}

}
