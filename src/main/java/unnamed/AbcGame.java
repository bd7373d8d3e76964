package unnamed;

import android.graphics.Canvas;

import sylalio.games.reactor4.R;

public class AbcGame extends GameMode {

	private int timeLimit = 1000;
	private int minShuffles = 0;
	private int maxShuffles = 5;

	//The shuffled alphabet
	private String shuffledAlphabet = "";

	public AbcGame() {
		super();
	}
	
	/**
	 * Swaps random neighbouring letters of the alphabet.
	 * @param fail true to always use the configured number of swaps
	 * @return true if the alphabet is still in order
	 */
	private boolean shuffleAlphabet(boolean fail) {
		shuffledAlphabet = "";
		String alphabet = "";

		shuffledAlphabet += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		alphabet += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		//Number of shuffles
		int s = random.nextInt(this.maxShuffles - this.minShuffles) + this.minShuffles;
		int rand = random.nextInt(6);

		if(!fail) {
			// In normal play one round in four keeps the alphabet in order, giving a round where
			// pressing wins.
			if(random.nextInt(4) == 0) {
				s = 0;
			}
		}

		//Shuffle the letters
		for(int i = 0; i < s; i++) {
			// Indices 1 to 23 keep the first letter and the last two unswapped, and newIndex + 2
			// stays within the 26 letters.
			int newIndex = random.nextInt(shuffledAlphabet.length() - 3) + 1;

			//Shuffle the letters in the 'actual alphabet'
			alphabet = alphabet.substring(0, newIndex) 
					+ alphabet.substring(newIndex + 1, newIndex + 2) 
					+ alphabet.substring(newIndex, newIndex + 1) 
					+ alphabet.substring(newIndex+2);

			//Shuffle the letters in the random alphabet
			shuffledAlphabet = shuffledAlphabet.substring(0, newIndex) 
					+ shuffledAlphabet.substring(newIndex + 1, newIndex + 2).toLowerCase() 
					+ shuffledAlphabet.substring(newIndex, newIndex + 1).toLowerCase() 
					+ shuffledAlphabet.substring(newIndex+2);
		}

		//Divide the alphabet into multiple lines.
		displayText = alphabet.substring(0,10) + "\n" + alphabet.substring(10,19) + "\n" + alphabet.substring(19);
		// Line breaks after 10 and 19 letters give rows of 10, 9 and 7.
		shuffledAlphabet = shuffledAlphabet.substring(0,10) + "\n" + shuffledAlphabet.substring(10,19) + "\n" + shuffledAlphabet.substring(19);
		textColor = -1;

		return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".equals(alphabet);
	}
	
	@Override
	public final void update() {
		switch(state) {
		case ST_IDLE:
			boolean memory = this.shuffleAlphabet(true);
			updateActivity(timeLimit, true);
			// Fail forces the configured swap count, but swaps can cancel out and leave it in order.
			setState(memory ? ST_LOSS_BEFORE_WIN : 1);
			break;
		case 1:
		case ST_LOSS_BEFORE_WIN:
			boolean mem = this.shuffleAlphabet(false);
			// An ordered alphabet means pressing now wins; otherwise pressing loses.
			if(mem) {
				setState(ST_LOSS_BEFORE_WIN);
			} else {
				setState(1);
			}
			updateActivity(timeLimit, true);
			break;
		case ST_SEQUENCE_FAIL:
			setState(ST_IDLE);
			int time3 = (int)(1000.0f*getSpeedFactor());
			if(activity != null) activity.startTiming(time3);
			break;
		default:
			//Loss
			setState(ST_SEQUENCE_FAIL);
			int time2 = (int)(100.0f*getSpeedFactor());
			if(activity != null) activity.startTiming(time2);
			break;
		}
	}
	
	@Override
	public final void draw(Canvas c, int dx, int dy, boolean newFrame) {
		if(newFrame) {
			topText = "" + resources.getText(R.string.desc_game_abc);
			bottomText = topText;
			color4 = color3 = color2 = color1 = midGray;
			color5 = blackGray;
			fontSize = 20;
			textSize = 25;
		}

		super.draw(c, dx, dy, newFrame);
		drawPanel(color1, color2, color3, color4, color5, c);
		
		drawCounters(state, c);
		
		if(state == ST_SEQUENCE_FAIL || state == ST_IDLE)
			;
		else
			drawText(c);
		view.drawPercentBar(c);
		drawHud(c);
	}
	
	@Override
	public final void reset(boolean immediate) {
		super.reset(immediate);
		
		// Overwritten below whenever getDifficulty() returns 0 to 3.
		timeLimit = (int)(1000.0f*getSpeedFactor());
		
		switch(getDifficulty()) {
		case 0: //Slow
			timeLimit = 6000;
			minShuffles = 5;
			maxShuffles = 10;
			break;
		case 1:
			timeLimit = 4000;
			minShuffles = 2;
			maxShuffles = 4;
			break;
		case 2:
			timeLimit = 2000;
			minShuffles = 1;
			maxShuffles = 4;
			break;
		case 3: //Fast
			timeLimit = 1000;
			minShuffles = 1;
			maxShuffles = 4;
			break;
		}
	}
	
	@Override
	public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
		super.handleInput(player1, player2, player3, player4);
		
		//If the player loses, show the swapped letters
		if(isLossState()) {
			updateActivity(3001, true);
			displayText = shuffledAlphabet;
		}
	}
}
