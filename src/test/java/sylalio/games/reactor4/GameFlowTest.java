/*
 * Drives whole games through the Play helper and checks the scores, colours and shout texts that
 * GameActivity and the mode record. Each test steps a loaded mode until its state is 11 or 1, then
 * presses a player's band. A press in state 11 scores +1 and turns that player green; a press in
 * state 1 costs a point and turns the player red. The other tests follow the activity's gameIndex
 * through pauses, round targets, quick games and the again screens. That index is -1 on the menu,
 * -2 on the game over screen, and otherwise the position in the chosen modes.
 */
package sylalio.games.reactor4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.GameMode;
import unnamed.GameOverScreen;
import unnamed.MenuScreen;
import unnamed.TimedWhiteGame;

/** During a game and after it: scoring, pause, rounds, players, game over and the again screens. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

	/**
	 * Shouts come from random pools, so the test checks only that the text is one of the entries
	 * of the given string array resource.
	 */
	private static boolean oneOf(int array, String text, Play p) {
		return Arrays.asList(p.activity.getResources().getStringArray(array)).contains(text);
	}

	@Test
	public void pressesScoreAndShowTheResult() {
		// Play.custom takes the player count, the difficulty and the mode ids; here that is two
		// players at difficulty 1 with only mode 0.
		Play p = Play.custom(2, 1, 0);
		p.stepUntil(() -> p.game().state == 11, 20);
		p.press(2);
		p.draw();
		GameMode m = p.game();
		assertEquals(1, p.activity.player2Score);
		assertEquals(Color.GREEN, m.color2);
		// Player 2's text is the top one, so the victory shout lands in topText.
		assertTrue(oneOf(R.array.shout_victory, m.topText, p));
		p.stepUntil(() -> p.game().state == 1, 20);
		p.press(1);
		List<String> shown = p.shown();
		assertEquals(-1, p.activity.player1Score);
		assertEquals(Color.RED, m.color1);
		assertTrue(oneOf(R.array.shout_loss, m.bottomText, p));
		// The drawn texts include both scores and player 1's loss shout.
		assertTrue(shown.containsAll(Arrays.asList("-1", "1", m.bottomText)));
	}

	@Test
	public void middleBandPausesResumesAndSkips() {
		Play p = Play.custom(2, 1, 0, 1);
		// A tap in the middle band holds the game and offers resume and skip. A tap at 0.2 of the
		// width resumes, and 100 ms later the game is still on the first mode.
		p.tap(0.5f, 0.5f);
		assertTrue(p.activity.touchHeld);
		assertTrue(p.shown().contains(p.activity.getString(R.string.pause_resume) + "   " + p.activity.getString(R.string.pause_skip)));
		p.tap(0.2f, 0.5f);
		assertFalse(p.activity.touchHeld);
		Play.idle(100);
		assertEquals(0, p.activity.gameIndex);
		p.skip();
		assertEquals(1, p.mode());
	}

	@Test
	public void roundWinsReachingTheTargetLoadTheNextModeAndTheLastEndsTheGame() {
		// A round target of 1 in fast mode means a single winning press finishes each mode.
		Play.prefs().edit().putString("pref_gamenumber", "1").putBoolean("pref_fast_mode", true)
				.putBoolean("pref_doublequick", false).commit();
		Play p = Play.custom(2, 1, 0, 1);
		for (int mode : new int[] {0, 1}) {
			assertEquals(mode, p.mode());
			p.stepUntil(() -> p.game().state == 11, 100);
			p.press(1);
			assertEquals(p.activity.roundCount, p.activity.roundWins);
			// the victory pause, then the pause before the next mode, in fast mode
			for (int i = 0; i < 40 && p.mode() == mode; i++)
				Play.pass(100);
		}
		// Finishing the second and last mode leads to the game over screen at index -2.
		assertEquals(-2, p.activity.gameIndex);
		assertTrue(p.game() instanceof GameOverScreen);
	}

	@Test
	public void onePlayerSeesStatsAndAPendingQuickGameTotal() {
		// With pref_internethighscore set, the final total is marked as pending, and tapping the
		// game over screen opens the highscore again screen.
		Play.prefs().edit().putInt("pref_internethighscore", 1).commit();
		Play p = Play.launch(1, 1);
		// A tap at the top centre starts a quick game.
		p.tap(0.5f, 0.1f);
		p.step();
		List<String> shown = p.shown();
		assertTrue(shown.contains(p.activity.getString(R.string.singleplayer_title)));
		assertTrue(shown.contains(p.activity.getResources().getStringArray(R.array.game_names)[p.mode()]));
		p.stepUntil(() -> p.game().state == 1, 20);
		p.press(1);
		p.draw();
		int modes = 0;
		while (p.activity.gameIndex >= 0) {
			// mode 9 is left out for one player
			assertNotEquals(9, p.mode());
			p.skip();
			modes++;
		}
		// With one player the quick game runs through 25 modes: all 26 except mode 9.
		assertEquals(25, modes);
		// The total is rebuilt from the activity's counters: 1000 per wrongCount, 500 per
		// missedCount, plus the history values. For example, 1 wrong press, 0 misses and a history
		// summing to 2300 give 3300. The early press in state 1 is expected to lift the total to
		// at least 1000.
		int total = p.activity.wrongCount * 1000 + p.activity.missedCount * 500
				+ p.activity.history.stream().mapToInt(Integer::intValue).sum();
		assertTrue(total >= 1000);
		assertTrue(p.shown().contains(p.activity.getString(R.string.desc_game_over_final) + " " + total));
		assertTrue(p.game().scorePending);
		p.tap(0.5f, 0.5f);
		// The highscore button of that screen clears the pending flag.
		p.answer(ProHighscoreAgainActivity.class, R.id.ButtonHigh);
		assertFalse(p.game().scorePending);
	}

	@Test
	public void adaptiveBarsShrinkForTheLeaderAndACloseMissOnlyFlashes() {
		Play p = Play.launch();
		// With randomising off and Game1 to Game25 unticked, the custom game holds only mode 0,
		// and adaptive bars are on.
		SharedPreferences.Editor modes = Play.prefs().edit().putBoolean("pref_randomise", false);
		for (int i = 1; i < 26; i++)
			modes.putBoolean("Game" + i, false);
		modes.commit();
		p.startCustom();
		assertTrue(p.activity.adaptiveMode);
		GameView view = (GameView) p.view;
		// full is the reference width against which the leader's bar must shrink.
		float full = view.getWidth() - 10;
		for (int wins = 0; wins < 6; wins++) {
			p.stepUntil(() -> p.game().state == 11, 100);
			// The tap x is mirrored from the right edge to hit the middle of the right bar near
			// the bottom. Six such taps in state 11 give player 1 six points.
			p.tapAt(view.getWidth() - (view.rightBarTop + view.rightBarBottom) / 2, 0.97f * view.getHeight());
		}
		assertEquals(6, p.activity.player1Score);
		// The bar narrows over frames, so 100 draws come before its width is checked against 60%
		// of full.
		for (int i = 0; i < 100; i++)
			p.draw();
		assertTrue(view.rightBarBottom - view.rightBarTop < 0.6f * full);
		p.stepUntil(() -> p.game().state == 1, 100);
		// The tap point is placed outside the shrunk bar, on a side that has room left.
		float outside = view.getWidth() - view.rightBarBottom > 20 ? 10 : view.getWidth() - 10;
		p.tapAt(outside, 0.97f * view.getHeight());
		assertEquals(6, p.activity.player1Score);
		assertEquals(1, p.game().state);
		// The miss in state 1 costs no point and keeps state 1, but animTimeA is reset within the
		// last second, so the bar only flashes.
		assertTrue(System.currentTimeMillis() - p.game().animTimeA < 1000);
	}

	@Test
	public void threeAndFourPlayersPressTheirHalfBands() {
		// For three and four players, player 3 presses first and then player 4. With three
		// players, the press on band 4 credits player 1 instead.
		for (int players = 3; players <= 4; players++) {
			Play p = Play.custom(players, 1, 0);
			p.stepUntil(() -> p.game().state == 11, 20);
			p.press(3);
			p.draw();
			assertEquals(1, p.activity.player3Score);
			assertEquals(Color.GREEN, p.game().color3);
			p.stepUntil(() -> p.game().state == 11, 40);
			p.press(4);
			assertEquals(players == 4 ? 1 : 0, p.activity.player4Score);
			assertEquals(players == 4 ? 0 : 1, p.activity.player1Score);
		}
	}

	@Test
	public void gameOverShowsTheWinnerAndTheAgainScreensHandBackTheirChoice() {
		Play p = Play.custom(2, 1, 0);
		p.stepUntil(() -> p.game().state == 11, 20);
		p.press(2);
		// Skipping the only mode ends the game after player 2's single point, so player 2 wins.
		p.skip();
		p.draw();
		assertEquals(p.activity.getString(R.string.desc_game_over_p2wins), p.game().displayText);
		p.tap(0.5f, 0.5f);
		p.answer(ProAgainActivity.class, R.id.ButtonAgain);
		// a custom game is played again with the same modes
		assertEquals(0, p.mode());
		// The replay starts with fresh scores, so skipping it with no press gives a draw.
		p.skip();
		p.draw();
		assertEquals(p.activity.getString(R.string.desc_game_over_draw), p.game().displayText);
		p.tap(0.5f, 0.5f);
		p.answer(ProAgainActivity.class, R.id.ButtonMenu);
		assertTrue(p.game() instanceof MenuScreen);

		// a quick game is played again as a quick game, in the free version without locked modes
		p.tap(0.25f, 0.1f);
		while (p.activity.gameIndex >= 0)
			p.skip();
		// The game is switched to the free version before the game over screen, so the tap opens
		// AgainActivity. The new quick game must then hold no mode that isModeLocked reports as
		// locked.
		p.activity.isPro = false;
		p.tap(0.5f, 0.1f);
		p.answer(AgainActivity.class, R.id.ButtonAgain);
		assertTrue(p.activity.quickMode && p.activity.gameIndex >= 0);
		while (p.activity.gameIndex >= 0) {
			assertFalse(GameActivity.isModeLocked(p.mode(), false));
			p.skip();
		}
		p.tap(0.5f, 0.1f);
		// Support keeps AgainActivity open, sets a BUY action on its result, and leaves the game
		// on the game over screen.
		AgainActivity buy = p.answer(AgainActivity.class, R.id.ButtonSupport);
		assertFalse(buy.isFinishing());
		assertEquals("BUY", shadowOf(buy).getResultIntent().getStringExtra("ACTION"));
		assertEquals(-2, p.activity.gameIndex);
	}

	@Test
	public void quickGameWithTwoPlayersPlaysEveryModeToTheEnd() {
		Play p = Play.launch(2, 1);
		p.tap(0.5f, 0.1f);
		// played has one slot per mode id, 0 to 25. Each mode gets 40 steps, with players 1 and 2
		// taking turns to press in state 11.
		boolean[] played = new boolean[26];
		while (p.activity.gameIndex >= 0) {
			int mode = p.mode();
			played[mode] = true;
			for (int i = 0; i < 40; i++) {
				p.step();
				if (p.game().state == 11) p.press(i % 2 + 1);
			}
			p.skip();
		}
		for (boolean mode : played)
			assertTrue(mode);
		assertTrue(p.activity.player1Score + p.activity.player2Score > 0);
		p.draw();
	}
}
