/*
 * Runs a sequence of timed mini-games on one GameView and routes touches to them. onCreate loads
 * preferences, registers every game class under an id and shows the menu through startGame(-1).
 * onTouch splits each press into up and down zones per player and passes them to the current
 * GameMode's handleInput; on the menu those zones start a quick game or open preferences. Games
 * run in gameOrder; advanceToNextGame walks to the next enabled position and loads id -2, the game
 * over screen, when none is left. Static accessors expose private state, and startTiming posts
 * timeoutTask on the shared handler.
 */
package sylalio.games.reactor4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import unnamed.AbcGame;
import unnamed.AreaGame;
import unnamed.CancelListener;
import unnamed.CanFlyScene;
import unnamed.CapitalGame;
import unnamed.CollisionGame;
import unnamed.ColorGame;
import unnamed.Connect4Game;
import unnamed.ConnectThreeGame;
import unnamed.CountShapesGame;
import unnamed.CountdownGame;
import unnamed.EquationGame;
import unnamed.FindAnimalGame;
import unnamed.FindCircleGame;
import unnamed.FiveDifferentGame;
import unnamed.FlagsGame;
import unnamed.GameMode;
import unnamed.GameOverScreen;
import unnamed.GameTimerTask;
import unnamed.IllusionArrowGame;
import unnamed.IllusionTGame;
import unnamed.IllusionTracksGame;
import unnamed.ItemInfo;
import unnamed.LightGridGame;
import unnamed.MadeHumanScene;
import unnamed.MenuScreen;
import unnamed.MouseMazeGame;
import unnamed.PairsGame;
import unnamed.PopulationGame;
import unnamed.SmileyMemoryGame;
import unnamed.TimedWhiteGame;
import unnamed.TripleItemGame;

/**
 * Listens for accelerometer events, stored in sensorValues, and for touches on the game view,
 * handled by onTouch.
 */
public class GameActivity extends Activity implements SensorEventListener, View.OnTouchListener {

	/**
	 * Unlock flags are static so the static isModeLocked can read them; onCreate reloads each one
	 * from preferences.
	 */
	private static boolean unlockedDifficultyEasy = false;
	private static boolean unlockedDifficultyHard = false;
	private static boolean unlockedDifficultyInsane = false;

	private static boolean unlockedNoAds = false;
	private static boolean unlockedMode7 = false;
	private static boolean unlockedMode9 = false;
	private static boolean unlockedMode11 = false;
	private static boolean unlockedMode12 = false;
	private static boolean unlockedMode19 = false;
	
	public static boolean unlocked3Players = false;
	public static boolean unlocked4Players = false;
	
	private GameView gameView;
	private Handler handler = new Handler();

	/**
	 * Modes 7, 9, 11 and 19 are locked unless their own flag is set, and modes 12, 14 and 15 share
	 * unlockedMode12. Mode 18 is locked in every case. facebookModeUnlocked lifts the lock on mode
	 * 19 only. For example, mode 14 with unlockedMode12 false gives true; mode 19 with
	 * unlockedMode19 false but facebookModeUnlocked true gives false. Any other id gives false.
	 */
	public static boolean isModeLocked(int mode, boolean facebookModeUnlocked){
		if((mode == 7 && !unlockedMode7)||(mode == 9 && !unlockedMode9)||(mode == 11 && !unlockedMode11)||((mode == 12 || mode == 14 || mode == 15) && !unlockedMode12) || mode == 18 || (mode == 19 && !unlockedMode19)){
			if(facebookModeUnlocked && mode == 19){
				//Connect 4 is not locked
				return false;
			}
			return true;
		}	
		return false;
	}

	/** Always false. */
	public static boolean isDifficultyUnlockRequired() {
		return false;
	}

	/**
	 * Static accessors take the activity explicitly; each setter returns the value it stored, so
	 * it can be used inside an expression.
	 */
	public static int setLastRoundWins(GameActivity activity, int value) {
		activity.lastRoundWins = value;
		return value;
	}

	public static int setLastRoundLosses(GameActivity activity, int value) {
		activity.lastRoundLosses = value;
		return value;
	}

	public static int getLastRoundWins(GameActivity activity) {
		return activity.lastRoundWins;
	}

	public static int getLastRoundLosses(GameActivity activity) {
		return activity.lastRoundLosses;
	}

	public static Runnable getTimeoutTask(GameActivity activity) {
		return activity.timeoutTask;
	}

	public static Handler getHandler(GameActivity activity) {
		return activity.handler;
	}

	public static boolean setPendingStart(GameActivity activity, boolean pendingStart) {
		activity.pendingStart = pendingStart;
		return pendingStart;
	}

	public static boolean isPendingStart(GameActivity activity) {
		return activity.pendingStart;
	}

	public static long getTimingStart(GameActivity activity) {
		return activity.timingStart;
	}

	public static int getTimingDelay(GameActivity activity) {
		return activity.timingDelay;
	}

	public static boolean clearGameOver(GameActivity activity) {
		activity.gameOver = false;
		return false;
	}

	public static boolean isGameOver(GameActivity activity) {
		return activity.gameOver;
	}

	public static GameMode getCurrentGame(GameActivity activity) {
		return activity.currentGame;
	}

	public static long getGameStartTime(GameActivity activity) {
		return activity.gameStartTime;
	}

	public static GameView getGameView(GameActivity activity) {
		return activity.gameView;
	}
	
	/**
	 * While this is true, locked modes stay enabled in quick games, difficulty skipping is
	 * bypassed and every player count can be chosen.
	 */
	public boolean isPro = true;
	
	/** The current game. May be a menu screen. */
	private GameMode currentGame;
	/** Returned when no game type matches the requested id. */
	private GameMode menuGame;
	/**
	 * Timing delay in milliseconds.
	 */
	private int timingDelay = 0;
	/**
	 * System time at which the timing started.
	 */
	private long timingStart = 0;
	/**
	 * System time at which the current game started.
	 */
	private long gameStartTime;

	private boolean gameOver = false;

	/** All game types as loadable by reflection. */
	private ArrayList<ItemInfo> gameTypes;

	/**
	 * Indexed by game id, 0 to 25, matching the ids registered in onCreate and the "Game"+i
	 * preference keys read in onActivityResult.
	 */
	private boolean[] gameEnabled = new boolean[26];
	/**
	 * This number determines the number of rounds of each game.
	 */
	public int gameNumber = 2;
	/** This is the number of rounds of the current game. */
	public int roundCount = gameNumber;
	public int roundWins = 0;
	public int roundLosses = 0;

	public int player1Score = 0;
	public int player2Score = 0;
	public int player3Score = 0;
	public int player4Score = 0;

	public ArrayList<Integer> history = new ArrayList<Integer>();

	public int missedCount = 0;
	public int wrongCount = 0;

	/** Index of current game. */
	public int gameIndex;

	/** If quickMode is set this is a quick game or a continuation of one. */
	public boolean quickMode = false;

	/** A random ordering of the games. */
	public int[] gameOrder;
	public String updateUrl = "";
	public boolean firstLaunch = false;
	public boolean highscoreEnabled = false;
	private boolean pendingStart = false;
	private boolean superAdMode = false;
	/** Unlocks Connect 4 (mode 19) for players without the pro version. */
	private boolean facebookModeUnlocked = false;
	/** If this is true a hold caused a pause. */
	public boolean touchHeld = false;
	public boolean startPressed = false;
	private long touchDownTime = 0;
	public int playerCount = 1;
	public int difficulty = 1;
	public boolean bitmapsNeedScaling = false;
	public boolean adaptiveMode = true;
	public boolean doubleQuick = true;
	public boolean countLosses = false;
	public float speedFactor = 1.0f;
	/**
	 * With againMode 0, an "AGAIN" result starts a new quick game. A start from preferences sets
	 * it to defaultAgainMode, so "AGAIN" then replays the configured selection.
	 */
	private int defaultAgainMode = 1;
	private int againMode = 0;

	public boolean quickStartActive = false;

	/** Bounds of the difficulty button on the menu screen. */
	public static int difficultyTop = 0;
	public static int difficultyRightEdge = 0;
	public static int difficultyBottom = 10;
	public static int difficultyLeftEdge = 10;

	private int lastRoundWins = 0;
	private int lastRoundLosses = 0;

	public float[] sensorValues = new float[3];

	private boolean vibrateEnabled = true;
	private boolean pauseEnabled = true;

	/**
	 * Acquired in onResume and released in onPause, so the screen stays on only while the activity
	 * is in front.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * A single instance, so removeCallbacks in startTiming and onDestroy cancels any pending post
	 * of it.
	 */
	private Runnable timeoutTask = new GameTimerTask(this);

	/**
	 * Searches gameTypes for the id and builds the class by reflection with its no-argument
	 * constructor, then attaches it to this activity and the view. Ids -2 and -1 are registered,
	 * so they also get fresh screens. An unmatched id returns the shared menuGame, which is not
	 * attached here.
	 */
	private GameMode createGame(final int id) {
		for (ItemInfo item : gameTypes) {
			if (item.id != id) {
				continue;
			}
			GameMode game = null;
			try {
				game = (GameMode) item.type.newInstance();
				game.attach(this, gameView);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// Counts how often each mode is created; a stored "mode3" of 4 becomes 5.
			editor.putInt("mode" + id, prefs.getInt("mode" + id, 0) + 1);
			editor.commit();

			// Copies the third ItemInfo argument; startGame reads it to decide on an extra round.
			game.finished = item.enabled;
			return game;
		}
		return menuGame;
	}

	/**
	 * Swaps each position with a random position anywhere in the array, seeded by the clock. Since
	 * it only swaps, gameOrder stays a permutation of the game ids.
	 */
	private void shuffleOrder() {
		Random rg = new Random(System.currentTimeMillis());
		for (int i = 0; i < gameOrder.length; i++) {
			int a = rg.nextInt(gameOrder.length);
			int tmp = gameOrder[a];
			gameOrder[a] = gameOrder[i];
			gameOrder[i] = tmp;
		}
	}

	/**
	 * Resets the quick-game settings, enables every game, then disables game 9 for one player and,
	 * without isPro, every locked mode. It then starts the first enabled game in the current
	 * order.
	 */
	private void startQuickGame() {
		quickStartActive = true;
		gameNumber = 2;
		speedFactor = 1.0f;
		doubleQuick = true;
		countLosses = false;
		againMode = 0;

		quickMode = true;
		FlurryAgent.onEvent("Quick Game");

		for (int i = 0; i < gameEnabled.length; i++) {
			gameEnabled[i] = true;
		}
		// Game 9 is disabled for a single player.
		if(playerCount == 1){
			gameEnabled[9] = false;
		}

		if(!isPro){
			for (int i = 0; i < gameEnabled.length; i++) {
				// The loop index is passed as a mode id, which matches because gameEnabled is
				// indexed by id.
				if(isModeLocked(i, facebookModeUnlocked)){
					gameEnabled[i] = false;
				}
			}
		}
		// When pendingStart is set, the existing order is kept instead of being reshuffled.
		if (!pendingStart) {
			shuffleOrder();
		}
		chooseFirstEnabledGame();
	}

	/**
	 * The argument is a position in gameOrder, or -1 or -2 for the menu and game over screens.
	 * loadGame must run before roundCount is computed, because it sets currentGame, whose finished
	 * flag is read. For example, gameNumber 2, finished true and doubleQuick true give roundCount
	 * 3. Scores, round counters and history are all cleared. Timing then starts with a 200 ms
	 * delay.
	 */
	private void startGame(int id) {
		player1Score = 0;
		player2Score = 0;
		player3Score = 0;
		player4Score = 0;

		gameView.resetScore();
		loadGame(id);
		// Resets the fast-mode factor; onActivityResult sets 0.4 only after this has run, which is
		// why it assigns speedFactor after chooseFirstEnabledGame.
		speedFactor = 1.0f;
		roundCount = gameNumber;
		if (currentGame.finished) {
			if (doubleQuick) {
				roundCount++;
			}
		}

		gameOver = false;
		roundWins = 0;
		roundLosses = 0;

		history.clear();
		missedCount = 0;
		wrongCount = 0;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Re-read at every start so preference changes apply without restarting the activity.
		pauseEnabled = prefs.getBoolean("pref_pause", true);
		vibrateEnabled = prefs.getBoolean("pref_vibrate", true);

		startTiming(200);
	}

	/**
	 * Returns a position, not an id: the first slot whose game id is enabled. If nothing is
	 * enabled, index stays -2 and the game over screen loads straight away. The loop bound of 26
	 * equals gameOrder's length.
	 */
	private void chooseFirstEnabledGame() {
		int index = -2;
		for (int i = 0; i < gameEnabled.length; i++) {
			if (gameEnabled[gameOrder[i]]) {
				index = i;
				break;
			}
		}
		startGame(index);
	}

	/**
	 * A non-negative index is mapped through gameOrder to an id, and its name from game_names is
	 * logged. A negative index is used directly as the id (-1 menu, -2 game over). The game is
	 * reset and gameStartTime stamped after it is set on the view.
	 */
	private void loadGame(int index) {
		gameIndex = index;

		String[] gameNames = getResources().getStringArray(
				R.array.game_names);
		if (index >= 0) {
			currentGame = createGame(gameOrder[index]);
			FlurryAgent.onEvent(gameNames[gameOrder[index]]);
		} else {
			currentGame = createGame(index);
			if (index == -2) {
				FlurryAgent.onEvent("Game Over");
			} else if (index == -1) {
				FlurryAgent.onEvent("Game Menu");
			}
		}
		gameView.setGame(currentGame, playerCount);

		currentGame.reset(false);
		gameStartTime = System.currentTimeMillis();
	}

	/**
	 * Pushes timingStart and gameStartTime forward by the length of the hold, so paused time is
	 * not counted. For example, a hold from 10000 to 13000 ms moves both ahead by 3000. The game
	 * with id 8 is also reset on resume.
	 */
	private void resumeGame() {
		if (touchHeld) {
			timingStart += System.currentTimeMillis() - touchDownTime;
			gameStartTime += System.currentTimeMillis() - touchDownTime;
			if (gameOrder[gameIndex] == 8) {
				currentGame.reset(false);
			}
		}
		touchHeld = false;
	}

	/**
	 * Scans only positions after the current one. For example, with order [3,0,1,...], gameIndex 0
	 * and id 0 disabled, it loads position 2 (id 1). It calls loadGame, not startGame, so scores,
	 * round counts and history carry over.
	 */
	public static void advanceToNextGame(GameActivity activity) {
		for (int i = (activity.gameIndex + 1); i < activity.gameEnabled.length; i++) {
			if (activity.gameEnabled[activity.gameOrder[i]]) {
				activity.loadGame(i);
				return;
			}
		}
		// There was no next game, so the game is over.
		activity.loadGame(-2);
	}

	/**
	 * Starts a timing phase that will be delayed until the specified time.
	 *
	 * @param delay
	 *            The time until the timer should fire.
	 */
	public final void startTiming(int delay) {
		// The delay is only stored here, and getTimingDelay exposes it; the task itself is posted
		// after a fixed 10 ms. Removing it first keeps at most one post pending.
		timingDelay = delay;
		timingStart = System.currentTimeMillis();

		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 10);
	}

	/**
	 * Starts a timing phase that will be delayed until the specified time
	 * and sets the game over flag.
	 *
	 * @param delay
	 *            The time until the timer should fire.
	 */
	public final void scheduleTiming(int delay, boolean gameOver) {
		// The flag is set before startTiming posts the task, so the task sees the new value.
		this.gameOver = gameOver;
		startTiming(delay);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 is the again screen, 2 the preferences screen and 3 a screen whose result
		// closes this activity.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2 && data != null) {
			//Preferences activity has finished.
			if (data.getIntExtra("restart", 2) == 1) {
				Intent intent = new Intent(this, GamePreferences.class);
				intent.putExtra("pro", isPro);
				startActivityForResult(intent, 2);
			}
			//Start should be performed independently of restart parameter.
			if (data.getIntExtra("start", 2) == 1) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				// Reloads enabled flags by game id; a game without a stored flag counts as
				// enabled.
				for (int i = 0; i < 26; i++) {
					gameEnabled[i] = prefs.getBoolean("Game" + i, true);
				}

				gameNumber = Integer.parseInt(prefs.getString("pref_gamenumber", "2"));

				//Undo eventual randomization

				for (int i = 0; i < gameOrder.length; i++) {
					gameOrder[i] = i;
				}

				if (prefs.getBoolean("pref_randomise", true)) {
					shuffleOrder();
				}
				adaptiveMode = prefs.getBoolean("pref_adaptive", false);
				countLosses = prefs.getBoolean("pref_countlosses", false);
				doubleQuick = prefs.getBoolean("pref_doublequick", true);

				againMode = defaultAgainMode;

				chooseFirstEnabledGame();
				// Must come after chooseFirstEnabledGame, because startGame sets speedFactor back
				// to 1.0.
				if (prefs.getBoolean("pref_fast_mode", false) == true) {
					speedFactor = 0.4f;
				} else {
					speedFactor = 1.0f;
				}
				quickMode = false;
			}
		}

		if (requestCode == 1 && data != null) {
			//Game over window has finished.
			String action = data.getStringExtra("ACTION");
			if (action.equals("MENU")) {
				startGame(-1);
			} else if (action.equals("AGAIN")) {
				// againMode is 0 after a quick game, and defaultAgainMode after a start from
				// preferences.
				if (againMode == 0) {
					startQuickGame();
				} else {
					quickStartActive = false;
					chooseFirstEnabledGame();
				}
			} else if (action.equals("HIGHSCORE")) {
				// Passes the pending score on to the current game, which is the game over screen
				// at this point.
				currentGame.processPendingScore();
			} else if (action.equals("BUY")) {
				FlurryAgent.onEvent("Game Over Check Full Version");
			}
			data.getStringExtra("ACTION");
		}
		// Any result other than 42 from request 3 closes the activity.
		if (requestCode == 3 && resultCode != 42) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String localeCode = prefs.getString("pref_language2", "-");
		// "-" is the stored default meaning the system language is kept; an empty string is
		// treated the same way.
		if (!localeCode.equals("-") && !localeCode.equals("")) {
			Locale locale = new Locale(localeCode);
			// The one-argument Locale constructor takes the whole string as a language, so the
			// region would be lost; Locale.TAIWAN sets language and country.
			if (localeCode.equals("zh_TW")) {
				//Taiwanese has to be set manually.
				locale = Locale.TAIWAN;
			}
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		unlockedDifficultyEasy = prefs.getBoolean("pref_unlockedDifficultyEasy", false);
		unlockedDifficultyHard = prefs.getBoolean("pref_unlockedDifficultyHard", false);
		unlockedDifficultyInsane = prefs.getBoolean("pref_unlockedDifficultyInsane", false);
		unlockedNoAds = prefs.getBoolean("pref_unlockedNoAds", false);
		
		unlockedMode7 = prefs.getBoolean("pref_unlockedMode7", false);
		unlockedMode9 = prefs.getBoolean("pref_unlockedMode9", false);
		unlockedMode11 = prefs.getBoolean("pref_unlockedMode11", false);
		unlockedMode12 = prefs.getBoolean("pref_unlockedMode12", false);
		unlockedMode19 = prefs.getBoolean("pref_unlockedMode19", false);
		unlocked3Players = prefs.getBoolean("pref_unlocked3Players", false);
		unlocked4Players = prefs.getBoolean("pref_unlocked4Players", false);

		boolean unlockShopActive = prefs.getBoolean("pref_unlockShopActive", true);
		
		pauseEnabled = prefs.getBoolean("pref_pause", true);
		vibrateEnabled = prefs.getBoolean("pref_vibrate", true);
		superAdMode = prefs.getBoolean("pref_superadmode", false);
		// Falls back to 3 when the SDK string is not a number.
		int apiLevel = 3;
		try{
			apiLevel = Integer.parseInt(Build.VERSION.SDK.trim());
		}
		catch(NumberFormatException nfe){}

		if (apiLevel > 3) {
			prefs.getBoolean("pref_unlockShopActive", true);
		}

		// The ad layout is used only without isPro, with superAdMode on and no-ads still locked;
		// the same condition reduces the view height by 50 below.
		if (isPro || !superAdMode || unlockedNoAds) {
			setContentView(R.layout.main);
		} else {
			setContentView(R.layout.main_2p_superad);
		}

		gameView = (GameView) findViewById(R.id.gameview);
		if (superAdMode) {
			if (!isPro && !unlockedNoAds) {
				gameView.setHeightReduction(50);
			}
		}

		// Our widget will handle all touch events.
		gameView.setOnTouchListener(this);

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");

		gameTypes = new ArrayList<ItemInfo>();
		menuGame = new GameOverScreen();

		// The two screen entries (-2 and -1) come first; each third argument becomes the game's
		// finished flag.
		gameTypes.add(new ItemInfo(GameOverScreen.class, -2, false));
		gameTypes.add(new ItemInfo(MenuScreen.class, -1, false));
		gameTypes.add(new ItemInfo(TimedWhiteGame.class, 0, true));
		gameTypes.add(new ItemInfo(ColorGame.class, 1, true));
		gameTypes.add(new ItemInfo(TripleItemGame.class, 2, true));
		gameTypes.add(new ItemInfo(EquationGame.class, 3, false));
		gameTypes.add(new ItemInfo(FiveDifferentGame.class, 4, false));
		gameTypes.add(new ItemInfo(MouseMazeGame.class, 5, true));
		gameTypes.add(new ItemInfo(CapitalGame.class, 6, false));
		gameTypes.add(new ItemInfo(FlagsGame.class, 7, false));
		gameTypes.add(new ItemInfo(CountdownGame.class, 8, false));
		gameTypes.add(new ItemInfo(FindCircleGame.class, 9, true));
		gameTypes.add(new ItemInfo(SmileyMemoryGame.class, 10, true));
		gameTypes.add(new ItemInfo(CountShapesGame.class, 11, false));
		gameTypes.add(new ItemInfo(IllusionArrowGame.class, 12, false));
		gameTypes.add(new ItemInfo(CollisionGame.class, 13, true));
		gameTypes.add(new ItemInfo(IllusionTGame.class, 14, false));
		gameTypes.add(new ItemInfo(IllusionTracksGame.class, 15, false));
		gameTypes.add(new ItemInfo(PairsGame.class, 16, false));
		gameTypes.add(new ItemInfo(PopulationGame.class, 17, false));
		gameTypes.add(new ItemInfo(AreaGame.class, 18, false));
		gameTypes.add(new ItemInfo(Connect4Game.class, 19, true));
		
		gameTypes.add(new ItemInfo(AbcGame.class, 20, false));
		gameTypes.add(new ItemInfo(ConnectThreeGame.class, 21, true));	
		gameTypes.add(new ItemInfo(LightGridGame.class, 22, true));
		gameTypes.add(new ItemInfo(FindAnimalGame.class, 23, true));
		gameTypes.add(new ItemInfo(CanFlyScene.class, 24, true));
		
		gameTypes.add(new ItemInfo(MadeHumanScene.class, 25, true));

		// Leaves out the two screen entries, giving 26 slots holding ids 0 to 25, the same length
		// as gameEnabled.
		gameOrder = new int[gameTypes.size() - 2];
		for (int i = 0; i < gameOrder.length; i++) {
			gameOrder[i] = i;
		}

		//SharedPreference load
		playerCount = prefs.getInt("players", 2);
		difficulty = prefs.getInt("difficulty", 1);
		if (prefs.getBoolean("pref_fast_mode", false) == true) {
			speedFactor = 0.4f;
		} else {
			speedFactor = 1.0f;
		}

		// On first launch an id is stored and default preferences are set.
		if (!prefs.contains("id")) {
			firstLaunch = true;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("id", "" + System.currentTimeMillis());

			for (int i = 0; i < gameTypes.size(); i++) {
				editor.putInt("mode" + gameTypes.get(i).id, 0);
			}
			editor.putBoolean("pref_adaptive", isPro ? true : false);
			editor.putBoolean("pref_randomise", true);
			editor.putBoolean("pref_fast_mode", false);
			editor.putBoolean("pref_doublequick", true);
			editor.putBoolean("pref_countlosses", false);
			//We save the original language even for English
			editor.putString("pref_originalLanguage2", Locale.getDefault().getLanguage());
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			if(displaymetrics.heightPixels < 480){
				editor.putBoolean("pref_superadmode", false);	
			} else {
				editor.putBoolean("pref_superadmode", true);
			}
			editor.commit();
		}

		// Records the system language and sets "-" so the locale block above keeps the system
		// locale.
		if(!prefs.contains("pref_language2")){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_originalLanguage2", Locale.getDefault().getLanguage());
			
			editor.putString("pref_language2", "-");
			editor.commit();
		}

		//Load adaptive mode setting from SharedPreferences.
		adaptiveMode = prefs.getBoolean("pref_adaptive", false);
		highscoreEnabled = prefs.getInt("pref_internethighscore", 0) > 0;
		countLosses = prefs.getBoolean("pref_countlosses", false);
		doubleQuick = prefs.getBoolean("pref_doublequick", true);
		facebookModeUnlocked = prefs.getBoolean("pref_facebookmodeunlocked", false);

		// Counts down once per activity creation and stops at 0.
		int cooldown = prefs.getInt("alertcooldown", 0);
		if(cooldown > 0){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("alertcooldown", cooldown - 1);
			editor.commit();
		}

		// On a first launch the block above has already written this key, so this runs only when
		// "id" exists but "pref_adaptive" does not.
		if (!prefs.contains("pref_adaptive")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_adaptive", isPro ? true : false);

			//default Randomization to true
			editor.putBoolean("pref_randomise", true);
			//default Fast Mode to disabled
			editor.putBoolean("pref_fast_mode", false);
			//default double quick to enabled
			editor.putBoolean("pref_doublequick", true);

			//default count loss to disabled
			editor.putBoolean("pref_countlosses", false);

			editor.putInt("pref_show_rpn", 1);
			editor.putString("pref_rpn_tag", "(US only)");
			editor.putInt("pref_internethighscore", 1);

			editor.commit();
		}

		if (!prefs.contains("pref_show_dev")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("pref_show_dev", 1);

			editor.commit();
		}

		// Opens the menu: id -1 creates a MenuScreen.
		startGame(-1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items 2 and 3 are added only under their conditions, so the later findItem calls check
		// for null before setting icons.
		menu.add(0, 0, 0, R.string.menu_new_game);
		menu.add(0, 1, 1, R.string.menu_about);
		if (highscoreEnabled) {
			menu.add(0, 2, 2, R.string.menu_highscore);
		}
		if (updateUrl.length() > 0) {
			menu.add(0, 3, 3, R.string.menu_checkupdates);
		}
		// Icons
		menu.findItem(0).setIcon(android.R.drawable.ic_menu_revert);
		menu.findItem(1).setIcon(android.R.drawable.ic_menu_info_details);
		if (highscoreEnabled && menu.findItem(2) != null) {
			menu.findItem(2).setIcon(android.R.drawable.ic_menu_view);
		}
		if (updateUrl.length() > 0 && menu.findItem(3) != null) {
			menu.findItem(3).setIcon(android.R.drawable.ic_menu_upload);
		}
		if (menu.findItem(4) != null) {
			menu.findItem(4).setIcon(android.R.drawable.ic_menu_info_details);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(timeoutTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back during a game or the game over screen resumes a paused game, or otherwise returns
		// to the menu; on the menu the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gameIndex != -1) {
				if (touchHeld) {
					resumeGame();
				} else {
					startGame(-1);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item 0 returns to the menu, 1 shows the about dialog and 3 logs an event and starts a
		// VIEW intent; items 2 and 4 only consume the selection.
		switch (item.getItemId()) {
		case 0:
			startGame(-1);
			return true;
		case 1:
			// Build an alert dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.main_about_message))
					.setTitle(getString(R.string.main_about_title))
					.setCancelable(true).setPositiveButton("Cool!",
							new CancelListener()).show();

			return true;
		case 2:
			return true;
		case 3:
			Intent intent = new Intent("android.intent.action.VIEW");
			FlurryAgent.onEvent("Upgrade through menu");
			startActivity(intent);
			return true;
		case 4:
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering here pairs with the registration in onResume; the wake lock is released
		// for the same reason.
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.unregisterListener(this);

		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> accelSensors = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first accelerometer listed is used; without one, sensorValues keeps its last
		// values.
		if (accelSensors.size() > 0) {
			// There is an accelerometer.
			sm.registerListener(this,
					accelSensors.get(0),
					SensorManager.SENSOR_DELAY_GAME);
		}
		wakeLock.acquire();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Holds the latest x, y and z acceleration.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			sensorValues[0] = event.values[0];
			sensorValues[1] = event.values[1];
			sensorValues[2] = event.values[2];
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session key depends on isPro; onStop ends the session.
		if (isPro) {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_PRO");
		} else {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_LITE");
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.unregisterListener(this);

		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN is handled; every other action returns false. Positions are compared in
		// a 320 by 480 reference frame: scale converts reference y and scale2 reference x. The
		// centre band around reference y 240 has a half-height of 100 on the menu, 60 in a game
		// and 20 when pause is off. For example, a view 960 tall in a game with pause gives scale
		// 2, so down means y > 599 and up means y < 361.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int pixelsFromHole = 100;
			if (gameIndex != -1) {
				pixelsFromHole = 60;
				if (!pauseEnabled) {
					pixelsFromHole = 20;
				}
			}
			boolean up = false;
			boolean down = false;
			boolean up2 = false;
			boolean down2 = false;
			boolean closeMiss = false;
			boolean closeMiss2 = false;
			//Scale calibration
			float scale = v.getHeight() / 480.0f;
			float scale2 = v.getWidth() / 320.0f;
			if (touchHeld) {
				// While paused, any touch resumes; a touch in the right half between reference
				// heights 200 and 280 also sets startPressed.
				if (event.getX() > 160 * scale2 && event.getY() > 200 * scale && event.getY() < 280 * scale) {
					startPressed = true;
				}
				resumeGame();
				return true;
			} else {
				//Down controls
				if (event.getY() > (240 + pixelsFromHole) * scale - 1) {
					down = true;
				} else {
					down = false;
				}

				// In adaptive mode with at most two players, a bottom touch counts only within the
				// x range from gameView.rightBarBottom and rightBarTop, mirrored by 320 minus the
				// value. A bottom touch outside it becomes closeMiss.
				if (gameIndex != -1 && adaptiveMode && down && playerCount < 3) {
					if (event.getX() > (320 - gameView.rightBarBottom) * scale2 && event.getX() < (320 - gameView.rightBarTop) * scale2) {
						down = true;
					} else {
						down = false;
					}
					closeMiss = !down;

				}

				// With four players the bottom zone is split at reference x 160: left gives down2,
				// right keeps down, and the 2 pixels around the split count for neither.
				if (playerCount > 3) {
					if (down && event.getX() < 160 * scale2 - 1) {
						down2 = true;
					} else {
						down2 = false;
					}
					if (down && event.getX() > 160 * scale2 + 1) {
						down = true;
					} else {
						down = false;
					}
				}

				//Up controls
				if (playerCount > 1 || gameIndex == -1) {
					if (event.getY() < (240 - pixelsFromHole) * scale + 1) {
						up = true;
					} else {
						up = false;
					}

					// Unlike the bottom check, this one has no player-count limit.
					if (gameIndex != -1 && adaptiveMode && up) {
						if (event.getX() > (320 - gameView.leftBarBottom) * scale2 && event.getX() < (320 - gameView.leftBarTop) * scale2) {
							up = true;
						} else {
							up = false;
						}
						closeMiss2 = !up;
					}
				}

				// With three or more players the top zone is split the same way: left gives up2
				// and right keeps up.
				if (playerCount > 2) {
					if (up && event.getX() < 160 * scale2 - 1) {
						up2 = true;
					} else {
						up2 = false;
					}
					if (up && event.getX() > 160 * scale2 + 1) {
						up = true;
					} else {
						up = false;
					}
				}

				GameMode mode = currentGame;
				// Stamps the miss time on the current game, A for a bottom miss and B for a top
				// miss.
				if (closeMiss) {
					mode.animTimeA = System.currentTimeMillis();
				}
				if (closeMiss2) {
					mode.animTimeB = System.currentTimeMillis();
				}

				// A touch in the middle area during a game pauses it.
				if (!down && !up && !down2 && !up2 && gameIndex != -1 && gameIndex != -2
						&& event.getY() > (240 - pixelsFromHole) * scale
						&& event.getY() < (240 + pixelsFromHole) * scale) {
					if (pauseEnabled) {
						if (!touchHeld) {
							touchDownTime = System.currentTimeMillis();
							gameView.postInvalidate();
						}
						touchHeld = true;
					}
					return true;
				} else {
					// On the game over screen (-2) this also runs, so handleInput is called there
					// before the switch sets gameOver.
					if (gameIndex != -1) {
						gameOver = false;
						if (vibrateEnabled) {
							gameView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						}
						mode.handleInput(down, up, up2, down2);
					}
					switch (gameIndex) {
					// The again screen returns through request code 1. With isPro, the highscore
					// variant opens only when a score is pending and the internet highscore
					// preference is above 0.
					case -2:
						gameOver = true;
						if (isPro) {
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(this);
							if (currentGame.scorePending == true && prefs.getInt("pref_internethighscore", 0) > 0) {
								Intent intentSettings = new Intent(this,
										ProHighscoreAgainActivity.class);
								startActivityForResult(intentSettings, 1);
							} else {
								Intent intentSettings = new Intent(this,
										ProAgainActivity.class);
								startActivityForResult(intentSettings, 1);
							}
						} else {
							Intent intentSettings = new Intent(this,
									AgainActivity.class);
							startActivityForResult(intentSettings, 1);
						}
						break;
					case -1:
						//Game menu.
						//Up starts a quick game.
						//Down shows preferences.

						//If the touch was up
						if (up || up2) {
							if (vibrateEnabled) {
								gameView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
							}
							startQuickGame();
						}
						if (down || down2) {
							if (vibrateEnabled) {
								gameView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
							}
							Intent intentSettings = new Intent(this,
									GamePreferences.class);
							intentSettings.putExtra("pro", isPro);
							startActivityForResult(intentSettings, 2);
						}
						// Without isPro, player and difficulty selection react only if at least
						// one player or difficulty unlock exists.
						if (!isPro && !unlocked3Players && !unlocked4Players && !(unlockedDifficultyEasy || unlockedDifficultyHard || unlockedDifficultyInsane)){
							break;
						}
						// Without isPro the player row is shifted up by 20*scale2 pixels.
						int paddingY = (int) (20 * scale2);
						if (isPro) {
							paddingY = 0;
						}

						// The row spans reference y 170 to 250 and x 20 to 300. Columns split at x
						// 90, 160 and 230 for 1 to 4 players. One player needs isPro, so without
						// it x < 90 gives 2. For example, x in 160..230 without unlocked3Players
						// gives 4 if unlocked4Players, and otherwise leaves playerCount unchanged.
						if (event.getY() > 170 * scale - paddingY && event.getY() < 250 * scale - paddingY &&
								event.getX() > 20 * scale2 && event.getX() < 300 * scale2) {
							if (event.getX() < 90 * scale2 && isPro) {
								playerCount = 1;
							} else if(event.getX() < 160 * scale2){
								playerCount = 2;
							} else if(event.getX() < 230 * scale2 && (isPro || unlocked3Players)){
								playerCount = 3;
							} else if(isPro || unlocked4Players){
								playerCount = 4;
							}

							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = prefs.edit();
							// This saves the current number of players as default.
							editor.putInt("players", playerCount);
							editor.commit();

							startTiming(10);
						}
						if (event.getY() > difficultyTop && event.getY() < difficultyBottom && event.getX() > v.getWidth() - difficultyLeftEdge && event.getX() < v.getWidth()
								- difficultyRightEdge) {
							// Cycles 1, 2, 3, 0, 1. Without isPro, locked levels are skipped; the
							// loop always ends because level 1 is never skipped. For example, from
							// 1 with hard unlocked the next value is 2; from 2 with insane and
							// easy locked it goes 3, 4, 0, then 1.
							difficulty++;
							if (difficulty > 3){
								//Lowest difficulty after highest one.
								difficulty = 0;
							}

							// Skip locked difficulties unless this is the pro version.
							boolean check = !isPro;
							while(check){
								check = false;
								if (difficulty == 0 && !unlockedDifficultyEasy) {
									difficulty++;
									check = true;
								}
								if (difficulty == 2 && !unlockedDifficultyHard) {
									difficulty++;
									check = true;
								}
								if (difficulty == 3 && !unlockedDifficultyInsane) {
									difficulty++;
									check = true;
								}
								if (difficulty > 3){
									//Lowest difficulty after highest one.
									difficulty = 0;
									check = true;
								}
							}

							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = prefs.edit();
							// This saves the current difficulty as default.
							editor.putInt("difficulty", difficulty);
							editor.commit();

							startTiming(10);
						}
						break;
					default:
						break;

					}

					return true;
				}
			}
		} else {
			return false;
		}
	}
}
