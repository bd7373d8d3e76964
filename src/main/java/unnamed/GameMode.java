/*
 * Base for the round-based reaction modes. A subclass's update() moves the int state forward and
 * sets the display text; handleInput() turns the first pressing player into a score change plus a
 * win or loss state; draw() then colors the bars and sets the shout texts for that state on each
 * new screen. State, colors and texts are public fields shared by the base and subclass drawing
 * code, while scores, history and counters live on the attached GameActivity. Many getters fall
 * back to clock-driven values when no activity is attached.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor4.GameActivity;
import sylalio.games.reactor4.GameView;
import sylalio.games.reactor4.R;

import java.util.Calendar;
import java.util.Random;

public abstract class GameMode {

	//Constants
	public static final int ST_LEVEL_COMPLETE	 = 6;
	/**
	 * Together with ST_LEVEL_COMPLETE these are the victory states, one per player in order 1 to
	 * 4, and isVictoryState() tests exactly these four.
	 */
	public static final int ST_TOP_COMPLETE		 = 7;
	public static final int ST_LEFT_COMPLETE	 = 8;
	public static final int ST_RIGHT_COMPLETE	 = 9;

	/**
	 * State 0 is idle; the state in which any press is wrong is the bare literal 1, which has no
	 * named constant.
	 */
	public static final int ST_IDLE				 = 0;
	/**
	 * Loss states, one per pressing player: player 1 gets ST_LEFT_WRONG, 2 gets ST_TOP_WRONG, 3
	 * gets ST_BOTTOM_WRONG and 4 gets ST_RIGHT_WRONG; isLossState() tests exactly these four.
	 */
	public static final int ST_TOP_WRONG		 = 3;
	public static final int ST_LEFT_WRONG		 = 2;
	public static final int ST_RIGHT_WRONG		 = 5;
	public static final int ST_BOTTOM_WRONG		 = 4;
	public static final int ST_SEQUENCE_FAIL	 = 10;
	/**
	 * A press in ST_LOSS_BEFORE_WIN wins, and with one player this is also the state in which
	 * draw() runs the reaction timer.
	 */
	public static final int ST_LOSS_BEFORE_WIN	 = 11;

	//Flags
	/**
	 * Set when processPendingScore() should total the single-player result.
	 */
	public boolean scorePending = false;

	/**
	 * Bar colors handed to view.drawBars(); draw() turns one red or green per outcome, and
	 * drawPanel() dims mid gray bars while play is not active.
	 */
	public int color1;
	public int color2;
	public int color3;
	public int color4;
	public int color5;

	public int accentColor = Color.rgb(0xFF, 165, 0);
	public int midGray = Color.rgb(70,70,70);
	public int darkGray = Color.rgb(50,50,50);
	public int blackGray = Color.rgb(40,40,40);

	/**
	 * Current bar scale, eased toward the target from updateScale(), and forced back to 1 when the
	 * adaptive two-player layout is off.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	public String topText = "";
	public String bottomText = "";
	public int fontSize = 25;
	public int textColor;
	public float textSize;
	public String displayText = "";

	public long animTimeA;
    public long animTimeB;

	/**
	 * Recomputed by draw() from dy against a 320-pixel reference, e.g. dy 480 gives 150 and 1.5.
	 */
	public int sizePercent = 1;
    public float sizeScale = 1.0f;

	/**
	 * Single-player reaction timer: draw() sets startTime on entering ST_LOSS_BEFORE_WIN, and a
	 * player-1 win records the elapsed milliseconds in activity.history.
	 */
	public long startTime = 0;
	public boolean timing = false;
	
	/**
	 * The current state of the round.
	 */
	public int state = 0;
	
	private int frameCount = 0;

	/**
	 * Oscillation state for drawPanel(): phase moves toward phaseTarget, and phasePrevious keeps
	 * the last target so that steps are slowest near either end.
	 */
	private float phase = 0;
	private float phaseTarget = 0;
	private float phasePrevious = 1;
	private float phaseStep = 0;

	public boolean finished = false;

	public GameActivity activity;
	public GameView view;
	public Resources resources;
	
	protected Random random = new Random();
	
	/**
	 * Adds modifier to one player's score; an index outside 1 to 4 changes no score but still
	 * updates the round counts. roundWins grows on every positive change and also on negative ones
	 * when countLosses is set, while roundLosses grows on each negative change.
	 */
	private void addScore(int index, int modifier) {
		if(activity != null) {
			switch(index) {
				case 1: activity.player1Score += modifier; break;
				case 2: activity.player2Score += modifier; break;
				case 3: activity.player3Score += modifier; break;
				case 4: activity.player4Score += modifier; break;
			}
			if(modifier > 0 || activity.countLosses)
				activity.roundWins++;
			if(modifier < 0) activity.roundLosses++;
		}
	}
	
	/**
	 * Returns 1 for a difference under 3 and 1 − 0.1 per point otherwise, e.g. scores 10 and 4
	 * give 0.4; at 10 or more the result is 0 or below, so callers clamp it.
	 */
	private static float scoreFactor(int A, int B) {
		float factor = 1;
		float diff = Math.abs(A-B);
		if(diff < 3) factor = 1.0f;
		else factor = 1.0f-diff*0.1f;
		return factor;
	}
	
	public void update() {
		
	}
	
	/**
	 * Shrinks the leading player's axis, X for player 1 and Y for player 2, never below 0.3; e.g.
	 * scores 7 and 2 give newX 0.5. With start set the scale jumps straight to the target,
	 * otherwise each call moves at most 0.01 per axis and stops within 0.02 so it does not jitter
	 * around the target.
	 */
	private void updateScale(boolean start) {
		float newX = 1.0f;
		float newY = 1.0f;
		if(getScore(1) > getScore(2) && getScore(1) > 0) {
			newX = scoreFactor(getScore(1), getScore(2));
			if(newX < 0.3f) {
				newX = 0.3f;
				newY = 1.0f;
			}
		}
		if(getScore(2) > getScore(1) && getScore(2) > 0) {
			newY = scoreFactor(getScore(1), getScore(2));
			if(newY < 0.3f) {
				newY = 0.3f;
				newX = 1.0f;
			}
		}
		if(start) {
			scaleX = newX;
			scaleY = newY;
		}
		if(Math.abs(newX - scaleX) > 0.02f) {
			scaleX += 0.01f * Math.signum(newX-scaleX);
		}
		if(Math.abs(newY - scaleY) > 0.02f) {
			scaleY += 0.01f * Math.signum(newY-scaleY);
		}
	}
	
	/**
	 * Each state change also calls view.requestPause() when a view is attached.
	 */
	public final void setState(int s) {
		state = s;
		if(view != null) view.requestPause();
	}

	/**
	 * draw(), drawPanel() and drawHud() use view, and the shout getters use resources, without
	 * null checks, so this must run before drawing.
	 */
	public final void attach(GameActivity act, GameView view) {
		activity = act;
		this.view = view;
		if(act != null)
			resources = act.getResources();
	}
	
	/**
	 * With immediate set the current state is kept; otherwise the round returns to ST_IDLE. The
	 * seed comes from the clock, so each reset gives a new sequence.
	 */
	public void reset(boolean immediate) {
		if(!immediate)
			setState(ST_IDLE);
		displayText = "";
		random.setSeed(System.currentTimeMillis());
		updateScale(true);
	}
	
	/**
	 * State 1 punishes any press and ST_LOSS_BEFORE_WIN rewards it; only the first true flag in
	 * player 1 to 4 order counts.
	 */
	public void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
		switch(state) {
		case ST_LOSS_BEFORE_WIN:
			//A press in this state wins for the pressing player
			if(player1) {
				addScore(1, 1);
				setState(ST_LEVEL_COMPLETE);
				// Only player 1's win records a reaction time; timing is cleared first, so the
				// endTiming() call that follows counts no miss.
				activity.history.add((int)(System.currentTimeMillis()-startTime));
				timing = false;
				endTiming();
			} else if(player2) {
				addScore(2, 1);
				setState(ST_TOP_COMPLETE);
			} else if(player3) {
				addScore(3, 1);
				setState(ST_LEFT_COMPLETE);
			} else if(player4) {
				addScore(4, 1);
				setState(ST_RIGHT_COMPLETE);
			}
			// The next step is scheduled even when no flag was set: 2000 ms times
			// getSpeedFactor(), e.g. 1200 ms at factor 0.6.
			int time1 = (int)(2000*getSpeedFactor());
			if(activity != null) activity.startTiming(time1);
			break;
		case 1:
			//A press in this state loses for the pressing player
			if(player1) {
				addScore(1,-1);
				setState(ST_LEFT_WRONG);
			} else if(player2) {
				addScore(2,-1);
				setState(ST_TOP_WRONG);
			} else if(player3) {
				addScore(3,-1);
				setState(ST_BOTTOM_WRONG);
			} else if(player4) {
				addScore(4,-1);
				setState(ST_RIGHT_WRONG);
			}
			int time = (int)(2000*getSpeedFactor());
			if(activity != null) activity.startTiming(time);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Without an activity the factor is 1.0. A game whose order entry is 8 runs at 0.6 while the
	 * global factor is still 1.0; every other factor is passed through unchanged.
	 */
	protected final float getSpeedFactor() {
		if(activity == null) {
			return 1.0f;
		}
		if(activity.gameOrder[activity.gameIndex] == 8 && activity.speedFactor == 1.0f)
			return 0.6f;
		else return activity.speedFactor;
	}
	
	/**
	 * Stops the reaction timer; a timer that was still running counts as a missed chance.
	 */
	protected final void endTiming() {
		if(timing && activity != null)
			activity.missedCount++;
		timing = false;
	}
	
	/**
	 * @return Difficulty 0 - 3.
	 */
	protected final int getDifficulty() {
		// Without an activity the difficulty cycles 0 to 3 on the clock, changing every 1.3 seconds.
		if(activity == null) 
			return Math.abs((int)(System.currentTimeMillis() / 1300))%4;
		else
			return activity.difficulty;
	}
	
	/**
	 * @return True in December or January.
	 */
	protected static boolean isWinterMonth() {
		Calendar x = Calendar.getInstance();
		int month = x.get(Calendar.MONTH);
		return month == 11 || month == 0;
	}
	/**
	 * @return Player count 1 - 4
	 */
	protected final int getPlayerCount() {
		// Without an activity the player count cycles 1 to 4 on the clock, changing every second.
		if(activity == null) 
			return Math.abs((int)(System.currentTimeMillis() / 1000))%4+1;
		else
			return activity.playerCount;
	}

	/**
	 * 4 once the four-player unlock is set, otherwise 3 with the three-player unlock, otherwise 2;
	 * also 2 without an activity.
	 */
	protected final int getGridSize() {
		return activity == null ? 2 : GameActivity.unlocked4Players ? 4 : GameActivity.unlocked3Players ? 3 : 2;
	}

	protected final boolean isEnabled() {
		return this.activity == null ? false : GameActivity.isDifficultyUnlockRequired();
	}
	
	protected final boolean isReady() {
		return activity == null ? true : activity.isPro;
	}
	
	/**
	 * The view's density, or 1 when no view is attached.
	 */
	public final float getScale() {
		return view == null ? 1.0f : view.density;
	}
	
	protected final void drawPanel(int color1, int color2, int color3, int color4, int color5, Canvas c) {
		float phaseXS = 1.0f;
		float phaseYS = 1.0f;
		
		//Oscillation phase for dynamic size
		float phaseT = 0f;
		float phaseL = 0f;

		// For gameIndex -1 or -2 the bars are drawn at full scale, with zero phase and zero
		// animation times.
		if(activity != null && (activity.gameIndex == -1 || activity.gameIndex == -2)) {
			view.drawBars(color1, color2, color3, color4, color5, c, phaseXS, phaseYS, phaseT, phaseL, 0L, 0L);
		} else {
			// The oscillating, score-scaled layout runs only in adaptive mode with two players, or
			// when there is no activity.
			if(activity == null || (activity.adaptiveMode && getPlayerCount() == 2)) {
				updateScale(false);
				// On arriving within 0.03 of the target, the target flips between 0 and 1. With a
				// lead of more than 8 it becomes a random value instead, and a leftover value that
				// is neither 0 nor 1 is replaced by 1 on the next flip, e.g. 0.3 flips to 0.7 and
				// then becomes 1.
				if(Math.abs(phase-phaseTarget) < 0.03f) {
					phasePrevious = phaseTarget;
					phaseTarget = 1f - phaseTarget;
					//Base on score difference
					if(Math.abs(getScore(1) - getScore(2)) > 8)
						phaseTarget = random.nextFloat();
					else if(!(phaseTarget == 1f || phaseTarget == 0f))
						phaseTarget = 1.0f;
				}
				//Continuous step
				phaseStep = (float)(Math.pow(Math.min(Math.abs(phasePrevious-phase), Math.abs(phaseTarget-phase)), 2) + 0.1f)*Math.signum(phaseTarget-phase)*0.15f;
				// The step is 0.15·(d²+0.1) toward the target, with d the smaller distance to the
				// previous or the current target; d 0.5 gives 0.0525, while near either end it is
				// about 0.015.
				phase += phaseStep;
				phaseT = phase;
				phaseL = phase;
			} else {
				phaseT = 0f;
				phaseL = 0f;
				scaleX = 1.0f;
				scaleY = 1.0f;
			}

			// Outside active play mid gray bars dim to black gray; these are the parameters, not
			// the fields, so the fields keep mid gray.
			if(state == ST_IDLE || state == ST_SEQUENCE_FAIL || isVictoryState() || isLossState()) {
				if(color1 == midGray) color1 = blackGray;
				if(color2 == midGray) color2 = blackGray;
				if(color3 == midGray) color3 = blackGray;
				if(color4 == midGray) color4 = blackGray;
			}

			view.drawBars(color1, color2, color3, color4, color5, c, scaleX, scaleY, phaseT, phaseL, animTimeA, animTimeB);
		}
	}
	
	protected final boolean isVictoryState() {
		return state == ST_LEVEL_COMPLETE || state == ST_TOP_COMPLETE || state == ST_LEFT_COMPLETE || state == ST_RIGHT_COMPLETE;
	}
	
	protected final boolean isLossState() {
		return state == ST_LEFT_WRONG || state == ST_TOP_WRONG || state == ST_RIGHT_WRONG || state == ST_BOTTOM_WRONG;
	}
	
	/**
	 * Returns -1000 for players above the player count; without an activity player 1 cycles 4 to
	 * 11 and others read 0.
	 */
	protected final int getScore(int index) {
		int num = -1000;
		if(activity == null) {
			if(index == 1)
				num = (int)(System.currentTimeMillis()/700%8) + 4; 
			else
				num = 0;
		} else {
			// A player beyond the current player count reads -1000.
			if(index > getPlayerCount()) {
				num = -1000;
			} else switch(index) {
				case 1: num = activity.player1Score; break;
				case 2: num = activity.player2Score; break;
				case 3: num = activity.player3Score; break;
				case 4: num = activity.player4Score; break;
			}
		}
		return num;
	}
	
	protected final void drawCounters(int turn, Canvas c) {
		if(activity != null)
			view.drawPlayerScores(turn, activity.player1Score, activity.player2Score, activity.player3Score, activity.player4Score, c);
	}
	
	protected final void drawText(Canvas c) {
		if(activity != null)
			view.drawLines(displayText, textColor, textSize, c);
	}
	
	/**
	 * The single-player stats use gameIndex itself when it is negative and otherwise the game id
	 * taken from gameOrder.
	 */
	protected final void drawHud(Canvas c) {
		if(view.playerCount == 1) {
			if(activity != null) {
				int game = activity.gameIndex;
				if(activity.gameIndex >= 0) game = activity.gameOrder[activity.gameIndex];
				view.drawSinglePlayerStats(game, activity.history, activity.missedCount, activity.wrongCount, c);
			}
		}
		if(activity != null)
			view.drawPlayerLabels(topText, bottomText, fontSize, c);
		if(activity != null && activity.touchHeld)
			view.drawPauseButtons(c);
	}
		
	protected final void updateActivity(int time, boolean fail) {
		if(activity != null)
			activity.scheduleTiming(time, fail);
	}
	
	/**
	 * Picks a random entry from the string array resource; resources is set only by attach().
	 */
	protected final String getVictoryShout() {
		String[] shout = resources.getStringArray(R.array.shout_victory);
		return shout[random.nextInt(shout.length)];
	}
	
	protected final String getLossShout() {
		String[] shout = resources.getStringArray(R.array.shout_loss);
		return shout[random.nextInt(shout.length)];
	}

	public void draw(Canvas c, int dx, int dy, boolean newFrame) {
        sizePercent = dy * 100 / 320;
        sizeScale = dy / 320.0f;
		frameCount++;
		if(newFrame) { //New GameMode screen
			// With one player, a new screen in ST_LOSS_BEFORE_WIN starts the reaction timer; any
			// other state ends a running timer as a miss.
			if(getPlayerCount() == 1) { //Start the timer
				if(timing && state != ST_LOSS_BEFORE_WIN)
					endTiming();
				else if(!timing && state == ST_LOSS_BEFORE_WIN) {
					startTime = System.currentTimeMillis();
					timing = true;
				}
			}
			// Each outcome paints the pressing player's bar, player 1 to 4 on color1 to color4,
			// red for a loss or green for a win. Shouts for players 2 and 3 go to the top text and
			// those for players 1 and 4 to the bottom text.
			switch(state) {
			case ST_TOP_WRONG:
				color2 = Color.RED;
				topText = getLossShout();
				break;
			case ST_BOTTOM_WRONG:
				color3 = Color.RED;
				topText = getLossShout();
				break;
			case ST_LEFT_WRONG:
				color1 = Color.RED;
				// Only player 1's wrong press adds to wrongCount, which processPendingScore()
				// weights into the total.
				activity.wrongCount++;
				bottomText = getLossShout();
				break;
			case ST_RIGHT_WRONG:
				color4 = Color.RED;
				bottomText = getLossShout();
				break;
			case ST_LEVEL_COMPLETE:
				color1 = Color.GREEN;
				color2 = midGray;
				color3 = midGray;
				color4 = midGray;
				bottomText = getVictoryShout();
				topText = getLossShout();
				break;
			case ST_TOP_COMPLETE:
				color2 = Color.GREEN;
				color1 = midGray;
				topText = getVictoryShout();
				bottomText = getLossShout();
				break;
			case ST_LEFT_COMPLETE:
				color3 = Color.GREEN;
				color2 = midGray;
				color1 = midGray;
				color4 = midGray;
				topText = getVictoryShout();
				bottomText = getLossShout();
				break;
			case ST_RIGHT_COMPLETE:
				color4 = Color.GREEN;
				color2 = midGray;
				color1 = midGray;
				color3 = midGray;
				bottomText = getVictoryShout();
				topText = getLossShout();
				break;
			}
    	}
	}

	/**
	 * The flag is cleared before totaling, so a repeat call does nothing until scorePending is set
	 * again; an attached activity is needed whenever the flag is set.
	 */
	public final void processPendingScore() {
		int sum = 0;
		if(scorePending) {
			scorePending = false;
			for(Integer time : activity.history)
				sum = time + sum;
			// Weights wrongCount by 1000 and missedCount by 500 on top of the summed history times.
			int score = activity.wrongCount * 1000 + sum + activity.missedCount * 500;
			if(score > 0) {
				String text = score + "ms";
				getDifficulty();
				getDifficulty();
				getDifficulty();
			}
		}
	}

	/**
	 * False when no activity is attached.
	 */
	public final boolean bitmapsNeedScaling() {
		return activity != null ? activity.bitmapsNeedScaling : false;
	}
}
