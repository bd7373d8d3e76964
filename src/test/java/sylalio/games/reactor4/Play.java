package sylalio.games.reactor4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import unnamed.GameMode;

/** Drives the app the way a player does: the launcher intent, taps on the game view, results. */
final class Play {
	final GameActivity activity;
	final View view;
	/** The last frame drawn. */
	Bitmap frame;

	private Play(GameActivity activity) {
		this.activity = activity;
		this.view = activity.findViewById(R.id.gameview);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts GameActivity from the manifest's launcher intent. */
	static Play launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sylalio.games.reactor4");
		// setup() carries the activity through create, start and resume and makes it visible, so
		// the game view has a size before tap() and draw() use it.
		return new Play(Robolectric.buildActivity(GameActivity.class, launch).setup().get());
	}

	/** Launches with the given player count and difficulty stored, adaptive bars off. */
	static Play launch(int players, int difficulty) {
		// commit() writes synchronously, so the stored values are in place before the activity
		// reads them on launch.
		prefs().edit().putString("id", "1").putBoolean("pref_adaptive", false)
				.putInt("players", players).putInt("difficulty", difficulty).commit();
		return launch();
	}

	/** A touch at a fraction of the game view's width and height. */
	void tap(float fx, float fy) {
		tapAt(fx * view.getWidth(), fy * view.getHeight());
	}

	/** A touch at a point of the game view, in pixels. */
	void tapAt(float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Pauses with a tap in the middle band, then resumes on the right: the next mode loads. */
	void skip() {
		tap(0.5f, 0.5f);
		tap(0.8f, 0.5f);
		// The 100 ms of looper time lets the game's handler load the next mode before the caller
		// checks it.
		idle(100);
	}

	/**
	 * The small screen that the game started for a result: checks its class, presses its button
	 * and hands its result back to the game, as the system does when it finishes.
	 */
	<T extends Activity> T answer(Class<T> screen, int button) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().equals(screen.getName()));
		T small = Robolectric.buildActivity(screen, started).setup().get();
		small.findViewById(button).performClick();
		shadowOf(activity).receiveResult(started, shadowOf(small).getResultCode(), shadowOf(small).getResultIntent());
		return small;
	}

	/** Players 1 and 4 press the bottom band, 2 and 3 the top band; 3 and 4 in the left halves. */
	void press(int player) {
		// For example, player 1 taps at (0.75, 0.97), bottom right, and player 3 at (0.25, 0.03),
		// top left.
		tap(player == 1 || player == 2 ? 0.75f : 0.25f, player == 1 || player == 4 ? 0.97f : 0.03f);
	}

	/** Draws the game view as the screen would. */
	Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Runs the main looper for the given fake time, as the game's handler does. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets real time pass while the looper runs: the game's timers read the wall clock. */
	static void pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Each pass sleeps 5 ms of real time and runs 5 ms of looper time, so both clocks advance
		// together and posted tasks still run.
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(5);
		}
	}

	GameMode game() {
		return GameActivity.getCurrentGame(activity);
	}

	int mode() {
		// A negative index is returned as it stands, because it cannot index gameOrder; otherwise
		// the position is mapped to its mode number.
		return activity.gameIndex < 0 ? activity.gameIndex : activity.gameOrder[activity.gameIndex];
	}

	/** Answers the custom game's settings screen with Start, as its Start preference does. */
	void startCustom() {
		// The same spot as press(1); here it opens the settings screen, whose result is answered
		// directly with start set.
		tap(0.75f, 0.97f);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("start", 1));
	}

	/** A custom game of the given modes, in order, adaptive bars off. */
	static Play custom(int players, int difficulty, int... modes) {
		Play play = launch(players, difficulty);
		SharedPreferences.Editor editor = prefs().edit().putBoolean("pref_randomise", false);
		// Modes 0 to 25 are all written, so a mode left out is stored false and no earlier choice
		// carries over.
		for (int i = 0; i < 26; i++) {
			final int id = i;
			editor.putBoolean("Game" + i, Arrays.stream(modes).anyMatch(m -> m == id));
		}
		editor.commit();
		play.startCustom();
		return play;
	}

	/** One round of the mode as GameTimerTask runs it: its update(), then a drawn frame. */
	void step() {
		game().update();
		frame = draw();
	}

	/** Steps until the condition holds; fails after the given number of rounds. */
	void stepUntil(BooleanSupplier condition, int rounds) {
		// The condition is checked before each step, so no round is played if it already holds.
		for (int i = 0; i < rounds && !condition.getAsBoolean(); i++)
			step();
		assertTrue("not reached in " + rounds + " rounds", condition.getAsBoolean());
	}

	/**
	 * Plays rounds and checks the rule on every round that a press would judge: the rule must
	 * hold exactly in state 11. Both kinds of round must come up.
	 */
	void checkRule(BooleanSupplier rule, int rounds) {
		boolean won = false, lost = false;
		// The loop stops early only after round 30 and once both kinds of round have been seen.
		for (int i = 0; i < rounds && !(won && lost && i > 30); i++) {
			step();
			int state = game().state;
			if (state == 11 || state == 1) {
				// Only states 11 and 1 are judged: the rule must be true in 11 and false in 1.
				assertTrue("round " + i + " in state " + state, rule.getAsBoolean() == (state == 11));
				won |= state == 11;
				lost |= state == 1;
			}
		}
		assertTrue("winning rounds came up", won);
		assertTrue("losing rounds came up", lost);
	}

	/** Ends rounds with a winning press and checks the rule on the first round of each new set. */
	void checkNewRounds(BooleanSupplier rule, int sets) {
		for (int i = 0; i < sets; i++) {
			stepUntil(() -> game().state == 11, 100);
			press(1);
			stepUntil(() -> game().state == 0, 20);
			// One step after state 0 gives the first round of the new set.
			step();
			assertTrue("new set " + i, rule.getAsBoolean() == (game().state == 11));
		}
	}

	/** The texts that a drawn frame shows. */
	List<String> shown() {
		List<String> texts = new ArrayList<>();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	/** A press of player 1 in the winning state scores +1, in the losing state -1. */
	void checkPresses(int rounds) {
		stepUntil(() -> game().state == 11, rounds);
		int before = activity.player1Score;
		press(1);
		assertTrue("win scores", activity.player1Score == before + 1 && game().state == GameMode.ST_LEVEL_COMPLETE);
		stepUntil(() -> game().state == 1, rounds);
		press(1);
		// A losing press takes back the point, so the score returns to its value before the
		// winning press.
		assertTrue("loss scores", activity.player1Score == before && game().state == GameMode.ST_LEFT_WRONG);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name) {
		try {
			// Only fields declared on the runtime class itself are found; an inherited field ends
			// in an AssertionError.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
