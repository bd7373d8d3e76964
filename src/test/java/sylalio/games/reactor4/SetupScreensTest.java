/*
 * Covers the custom game's setup path as the player drives it: the game view starts
 * GamePreferences, which hands its result back to GameActivity, and GamePreferences in turn starts
 * SelectModesActivity. Each screen is built with the intent its caller started and, once finished,
 * its result code and intent are delivered to the starter through handBack. The free tests check
 * that the modes in LOCKED are switched off, are counted out of the summaries and cannot be
 * checked, while the pro version offers all 26.
 */
package sylalio.games.reactor4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import unnamed.GameOverScreen;

/** The custom game's settings and its mode checklist, and the game they set up. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
	/**
	 * Modes of the free version; 26 minus these 8 gives the 18 that the free counts expect.
	 */
	private static final int[] LOCKED = {7, 9, 11, 12, 14, 15, 18, 19};

	/**
	 * Runs the full create, start and resume lifecycle, so the screen has acted on its intent
	 * before the test reads it.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Calls the preference's click listener directly, as a touch on the preference row would.
	 */
	private static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** Hands the finished screen's result back to the activity that started it. */
	private static void handBack(Activity from, Intent started, Activity to) {
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void customGameRunsTheChosenModesWithTheChosenSettings() {
		Play p = Play.launch();
		p.tap(0.75f, 0.97f);
		ShadowActivity game = shadowOf(p.activity);
		Intent first = game.getNextStartedActivity();
		GamePreferences settings = open(GamePreferences.class, first);
		// the first opening stores the second number of hits and asks to be opened again
		assertTrue(settings.isFinishing());
		assertEquals("2", Play.prefs().getString("pref_gamenumber", null));
		handBack(settings, first, p.activity);
		Intent again = game.getNextStartedActivity();
		settings = open(GamePreferences.class, again);
		assertFalse(settings.isFinishing());
		Preference games = settings.findPreference("pref_games");
		// With nothing stored yet, every mode is on.
		assertEquals("26/26: White Screen, Colours, Three Items, Equations, Five Different, ...", games.getSummary().toString());

		click(games);
		Intent checklist = shadowOf(settings).getNextStartedActivity();
		SelectModesActivity modes = open(SelectModesActivity.class, checklist);
		// Menu item 1 clears every check, so the two clicks below leave exactly modes 3 and 7,
		// Equations and Flags.
		shadowOf(modes).clickMenuItem(1);
		modes.getListView().performItemClick(null, 3, 3);
		modes.getListView().performItemClick(null, 7, 7);
		modes.findViewById(R.id.button_quick).performClick();
		assertTrue(modes.isFinishing());
		handBack(modes, checklist, settings);
		assertEquals("2/26: Equations, Flags", games.getSummary().toString());

		ListPreference hits = (ListPreference) settings.findPreference("pref_gamenumber");
		assertEquals(settings.getString(R.string.cust_hits) + " 2", hits.getSummary().toString());
		// The listener only approves the value, so setValue stores it before the summary is read
		// again.
		assertTrue(hits.getOnPreferenceChangeListener().onPreferenceChange(hits, "5"));
		hits.setValue("5");
		assertEquals(settings.getString(R.string.cust_hits) + " 5", hits.getSummary().toString());
		((CheckBoxPreference) settings.findPreference("pref_randomise")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("pref_adaptive")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("pref_fast_mode")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("pref_countlosses")).setChecked(true);
		click(settings.findPreference("pref_start"));
		assertTrue(settings.isFinishing());
		handBack(settings, again, p.activity);

		assertFalse(p.activity.quickMode);
		// Randomising is off, so the lowest chosen mode, 3, comes first and 7 follows.
		assertEquals(3, p.mode());
		assertEquals(5, p.activity.gameNumber);
		assertEquals(5, p.activity.roundCount);
		assertEquals(0.4f, p.activity.speedFactor, 0);
		// with losses counted, a losing press counts as a round too
		p.stepUntil(() -> p.game().state == 1, 20);
		p.press(1);
		assertEquals(1, p.activity.roundWins);
		// Each skip loads the next chosen mode; after the last one the game-over screen takes
		// over.
		p.skip();
		assertEquals(7, p.mode());
		p.skip();
		assertTrue(p.game() instanceof GameOverScreen);
		// the settings are read again at the next start
		assertTrue(Play.launch().activity.countLosses);
	}

	@Test
	public void freeSettingsSwitchLockedModesOffAndCountTheFreeOnes() {
		// With a hit count already stored, the screen stays open at once instead of asking to be
		// reopened.
		Play.prefs().edit().putString("pref_gamenumber", "3").commit();
		GamePreferences settings = open(GamePreferences.class, new Intent().putExtra("pro", false));
		assertFalse(settings.isFinishing());
		for (int mode : LOCKED)
			assertFalse(Play.prefs().getBoolean("Game" + mode, true));
		// 26 modes minus the 8 locked ones leaves 18.
		assertTrue(settings.findPreference("pref_games").getSummary().toString().startsWith("18/"));
		click(settings.findPreference("pref_start"));
		assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("start", 0));
	}

	@Test
	public void checklistBracketsAndKeepsLockedModesOffInTheFreeVersion() {
		// The same checks run for the pro version and then the free one, where the counts fall
		// from 26 to 18.
		for (boolean pro : new boolean[] {true, false}) {
			SelectModesActivity modes = open(SelectModesActivity.class, new Intent().putExtra("pro", pro));
			ListView list = modes.getListView();
			assertEquals(26, list.getCount());
			assertEquals(pro ? 26 : 18, list.getCheckedItemCount());
			// Item 1 unchecks all and item 0 checks all that may be checked.
			shadowOf(modes).clickMenuItem(1);
			assertEquals(0, list.getCheckedItemCount());
			shadowOf(modes).clickMenuItem(0);
			assertEquals(pro ? 26 : 18, list.getCheckedItemCount());
			String name = ((TextView) list.getAdapter().getView(7, null, list)).getText().toString();
			assertEquals(pro ? "Flags" : "(Flags)", name);
			// Two clicks toggle the item off and back on in the pro version; in the free version
			// the locked item stays off.
			list.performItemClick(null, 7, 7);
			list.performItemClick(null, 7, 7);
			assertEquals(pro, list.isItemChecked(7));
			modes.findViewById(R.id.button_quick).performClick();
			// The default is the opposite of the expected value, so a mode missing from the
			// preferences fails the check.
			for (int i = 0; i < 26; i++)
				assertEquals(list.isItemChecked(i), Play.prefs().getBoolean("Game" + i, !list.isItemChecked(i)));
		}
	}
}
