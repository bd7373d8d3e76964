package unnamed;

import sylalio.games.reactor4.GameActivity;

public final class GameTimerTask implements Runnable {
	private GameActivity activity;

	public GameTimerTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// While a touch is held, the timer only polls every 33 ms, about 30 times a second, and
		// does nothing else.
		if (activity.touchHeld) {
			// Attempt to wait out touches:
			GameActivity.getHandler(activity).postDelayed(GameActivity.getTimeoutTask(activity),33);
		} else if (System.currentTimeMillis() - GameActivity.getTimingStart(activity) < GameActivity.getTimingDelay(activity) && !activity.startPressed) {
			// Draw the percent meter for standard timeouts:
			
			if (GameActivity.isGameOver(activity))
				GameActivity.getGameView(activity).setPercent(100-(int)((float)(System.currentTimeMillis() - GameActivity.getTimingStart(activity))/GameActivity.getTimingDelay(activity)*100));
			else
				GameActivity.getGameView(activity).setPercent(0);
			GameActivity.getHandler(activity).postDelayed(GameActivity.getTimeoutTask(activity), 33);
		} else {
			// Timeouts are over.
			
			GameActivity.clearGameOver(activity);
			
			if (GameActivity.isPendingStart(activity) || activity.startPressed) {
				if (activity.startPressed) {
					// Pressing start sets the target to the current wins before gameNumber is
					// added.
					activity.startPressed=false;
					
					// When start was pressed, the required count becomes the current number of wins.
					activity.roundCount = activity.roundWins;
				}
				
				// Clear the pending start marker:
				GameActivity.setPendingStart(activity, false);
				
				// Raise the required count and move on to the next game:
				activity.roundCount += activity.gameNumber;
				
				GameActivity.advanceToNextGame(activity);
				
				// doubleQuick raises the target by one more when the new game is already finished.
				if (GameActivity.getCurrentGame(activity).finished && activity.doubleQuick)
					activity.roundCount++;
				
				// A short 10 ms delay starts the next game's loop almost at once.
				GameActivity.getHandler(activity).postDelayed(GameActivity.getTimeoutTask(activity), 10);
			} else {
				// The game has been shown for its period of time, advance.
				
				// Set threshold based on round wins:
				boolean winNow = activity.roundWins >= activity.roundCount;
				
				long time = System.currentTimeMillis();
				long timeFromStart = time - GameActivity.getGameStartTime(activity);
				
				// This runs only when quick start is on, a real game index is set, and the score
				// changed since the last check.
				if (activity.quickStartActive && activity.gameIndex!=-2 && activity.gameIndex!=-1 && (activity.roundWins!=GameActivity.getLastRoundWins(activity) || activity.roundLosses!=GameActivity.getLastRoundLosses(activity))) {
					// The score changed since the last check: remember it.
					GameActivity.setLastRoundWins(activity, activity.roundWins);
					GameActivity.setLastRoundLosses(activity, activity.roundLosses);
					
					// Recalculate time from start:
					timeFromStart = System.currentTimeMillis() - GameActivity.getGameStartTime(activity);

					// The win thresholds loosen with time: full target after 10 s, target minus
					// gameNumber/2 after 20 s, and always after 25 s.
					if ((timeFromStart > 10000 && activity.roundWins >= activity.roundCount) || (timeFromStart > 20000 && activity.roundWins >= (activity.roundCount-activity.gameNumber/2)) || timeFromStart > 25000)
						winNow=true;
					
					// This ends the game:
					if (winNow)
						activity.roundCount = activity.roundWins;
				}
				if (winNow) {
					GameActivity.setPendingStart(activity, true);
					activity.startTiming((int) (1500 * activity.speedFactor));
					activity.roundLosses=0;
				} else
					GameActivity.getCurrentGame(activity).update();
			}
		}
	}
}
