/*
 * Checks the menu screen that GameActivity shows at gameIndex -1. Taps go through Play as
 * fractions of the view or as pixels, and their effect is read both from activity fields and from
 * the stored preferences, so each control is checked live and as saved. The tests cover
 * first-launch defaults, quick game order, the player and difficulty buttons, accelerometer-driven
 * snow, a chain of back keys, and the options menu, whose size depends on the highscore preference
 * and an update URL.
 */
package sylalio.games.reactor4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import unnamed.MenuScreen;

/** The menu: start, quick game, player count, difficulty, snow, the back key, the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void firstLaunchStoresDefaultsAndOpensTheMenu() {
		Play p = Play.launch();
		assertEquals(-1, p.activity.gameIndex);
		assertTrue(p.game() instanceof MenuScreen);
		SharedPreferences prefs = Play.prefs();
		assertTrue(prefs.contains("id"));
		assertEquals(1, prefs.getInt("mode-1", 0));
		assertEquals(0, prefs.getInt("mode25", -1));
		assertTrue(prefs.getBoolean("pref_adaptive", false));
		assertTrue(prefs.getBoolean("pref_randomise", false));
		assertTrue(p.shown().contains(p.activity.getString(R.string.menu_quick)));
	}

	@Test
	public void quickGameStartsEveryModeShuffled() {
		Play p = Play.launch(2, 1);
		// A tap at the top centre starts a quick game on its first mode.
		p.tap(0.5f, 0.1f);
		assertTrue(p.activity.quickMode);
		assertEquals(0, p.activity.gameIndex);
		// Once sorted, the order must be exactly 0 to 25, so each mode appears once.
		int[] order = p.activity.gameOrder.clone();
		Arrays.sort(order);
		for (int i = 0; i < 26; i++)
			assertEquals(i, order[i]);
		assertTrue(p.game().getClass().getSimpleName(), p.game() != null && !(p.game() instanceof MenuScreen));
	}

	@Test
	public void playerButtonsSetAndStoreThePlayerCount() {
		Play p = Play.launch();
		// The button centres are x values on a 320-unit width, tapped at y 210 of 480. The taps
		// run from 4 players down to 1, so each tap changes the count.
		float[] buttons = {55, 125, 195, 265};
		for (int players = 4; players >= 1; players--) {
			p.tap(buttons[players - 1] / 320f, 210 / 480f);
			assertEquals(players, p.activity.playerCount);
			assertEquals(players, Play.prefs().getInt("players", 0));
		}
		// A player button only sets the count and never starts a game.
		Play.idle(100);
		assertEquals(-1, p.activity.gameIndex);
	}

	private static void tapDifficulty(Play p) {
		// The difficulty edges are measured from the right edge, so the tap's x is the view width
		// minus their midpoint.
		p.tapAt(p.view.getWidth() - (GameActivity.difficultyLeftEdge + GameActivity.difficultyRightEdge) / 2f,
				(GameActivity.difficultyTop + GameActivity.difficultyBottom) / 2f);
	}

	@Test
	public void difficultyButtonCyclesAllFourInProAndSkipsLockedOnesInFree() {
		Play p = Play.launch();
		String[] labels = p.activity.getResources().getStringArray(R.array.difficulties);
		// Pro steps from the stored difficulty 1 through 2, 3, 0 and back to 1, wrapping after 3.
		for (int expected : new int[] {2, 3, 0, 1}) {
			p.draw();
			tapDifficulty(p);
			assertEquals(expected, p.activity.difficulty);
			assertEquals(expected, Play.prefs().getInt("difficulty", -1));
			assertTrue(p.shown().contains(labels[expected]));
		}
		Play.prefs().edit().putBoolean("pref_unlockedDifficultyHard", true).commit();
		Play free = Play.launch();
		free.activity.isPro = false;
		// Free with hard unlocked goes 2, 1, 2: after 2, levels 3 and 0 are passed over.
		for (int expected : new int[] {2, 1, 2}) {
			tapDifficulty(free);
			assertEquals(expected, free.activity.difficulty);
		}
	}

	@Test
	public void snowDriftsWithTheAccelerometerInWinter() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is registered before launch so the activity can find it when it starts.
		shadowOf(sensors).addSensor(accelerometer);
		Play p = Play.launch();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {3, 4, 5}).build());
		assertArrayEquals(new float[] {3, 4, 5}, p.activity.sensorValues, 0);
		Bitmap before = p.draw();
		Bitmap after = p.draw();
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Two frames differ only in December and January, when the snow is drawn moving.
		assertEquals(month == Calendar.DECEMBER || month == Calendar.JANUARY, !before.sameAs(after));
	}

	private static void back(Play p) {
		// The back key is sent as a down and an up event.
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyResumesAPauseThenReturnsToTheMenuThenLeaves() {
		Play p = Play.launch(2, 1);
		// A tap at a quarter of the width starts a custom game, and the middle tap then pauses it.
		p.tap(0.25f, 0.1f);
		p.tap(0.5f, 0.5f);
		assertTrue(p.activity.touchHeld);
		// The first back resumes the game, the second returns to the menu, and only the third
		// finishes the activity.
		back(p);
		assertFalse(p.activity.touchHeld);
		assertEquals(0, p.activity.gameIndex);
		back(p);
		assertEquals(-1, p.activity.gameIndex);
		assertFalse(p.activity.isFinishing());
		back(p);
		assertTrue(p.activity.isFinishing());
	}

	@Test
	public void optionsMenuOffersNewGameAboutAndTheOptionalItems() {
		Play p = Play.launch(2, 1);
		RoboMenu menu = new RoboMenu(p.activity);
		p.activity.onCreateOptionsMenu(menu);
		// By default the menu has two items: new game at 0, which returns to the menu, and about
		// at 1.
		assertEquals(2, menu.size());
		p.tap(0.25f, 0.1f);
		shadowOf(p.activity).clickMenuItem(0);
		assertEquals(-1, p.activity.gameIndex);
		shadowOf(p.activity).clickMenuItem(1);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(p.activity.getString(R.string.main_about_message), shadowOf(about).getMessage().toString());

		Play.prefs().edit().putInt("pref_internethighscore", 1).commit();
		Play more = Play.launch();
		more.activity.updateUrl = "update";
		menu = new RoboMenu(more.activity);
		more.activity.onCreateOptionsMenu(menu);
		// With the highscore preference and an update URL the menu has four items; findItem looks
		// up the one with id 3.
		assertEquals(4, menu.size());
		assertEquals(more.activity.getString(R.string.menu_checkupdates), menu.findItem(3).getTitle().toString());
	}
}
