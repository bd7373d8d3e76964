/*
 * Loads each game mode alone in a two-player custom game. It builds a predicate that decides,
 * independently of the mode's code, whether the mode's win condition holds. The predicate reads
 * the mode's private fields through Play.get or reads pixels of the drawn frame, and is handed to
 * Play.checkRule. The helpers histogram, line, holds and exitRow recompute those conditions from
 * raw board, sequence, text or maze data. play is also used by CountryModesTest. The last test
 * drives DemoView's fades and scene changes by real time and draw calls.
 */
package sylalio.games.reactor4;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.*;

/** Each mode as GameActivity loads it in a custom game: its rule, then a win and a loss press. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {

	static Play play(int id, Class<?> type) {
		return play(id, 1, type);
	}

	/**
	 * The asserts stop a test early when the id loads a different mode or class than expected.
	 */
	static Play play(int id, int difficulty, Class<?> type) {
		Play play = Play.custom(2, difficulty, id);
		assertEquals(id, play.mode());
		assertTrue(type.isInstance(play.game()));
		return play;
	}

	private static boolean anyAtLeast(int[] counts, int n) {
		return Arrays.stream(counts).anyMatch(c -> c >= n);
	}

	/** How often each value in 0..range-1 occurs; negative values are empty slots. */
	private static int[] histogram(int[] values, int range) {
		// Values must be below range. For example, {2, -1, 2, 0} with range 3 gives {1, 0, 2}.
		int[] counts = new int[range];
		for (int v : values)
			if (v >= 0) counts[v]++;
		return counts;
	}

	/** True if any line of length n of one non-zero value lies on the board[x][y] grid. */
	private static boolean line(int[][] board, int n) {
		// From every cell it walks up to n steps right, along y, diagonally with y rising, or
		// diagonally with y falling, counting equal values. An empty start cell (0) stops at k =
		// 0. Forward directions are enough because each line is found from one of its ends. For
		// example, value 2 at x 0 to 2 on one row gives k = 3 for n = 3.
		int w = board.length, h = board[0].length;
		int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				for (int[] d : dirs) {
					int k = 0;
					while (k < n && x + k * d[0] < w && y + k * d[1] >= 0 && y + k * d[1] < h
							&& board[x][y] != 0 && board[x + k * d[0]][y + k * d[1]] == board[x][y])
						k++;
					if (k == n) return true;
				}
		return false;
	}

	private static int pixel(Bitmap frame, float fx, float fy) {
		// fx and fy are fractions of the frame's width and height.
		return frame.getPixel((int) (fx * frame.getWidth()), (int) (fy * frame.getHeight()));
	}

	@Test
	public void timedWhite() {
		Play p = play(0, TimedWhiteGame.class);
		p.checkRule(() -> pixel(p.frame, 0.5f, 0.5f) == Color.WHITE, 60);
		p.checkPresses(60);
	}

	@Test
	public void color() {
		Play p = play(1, ColorGame.class);
		String[] words = p.activity.getResources().getStringArray(R.array.items_colors);
		// colors gives the ink for each word in items_colors order. The rule holds when the word's
		// index equals its ink's index, for example word 2 drawn in colors[2].
		int[] inks = Play.get(p.game(), "colors");
		p.checkRule(() -> Arrays.asList(words).indexOf(p.game().displayText)
				== Arrays.stream(inks).boxed().toList().indexOf(p.game().textColor), 200);
		p.checkPresses(100);
	}

	@Test
	public void tripleItem() {
		Play p = play(2, TripleItemGame.class);
		// slots holds item ids 0 to 4, with -1 for an empty slot. The rule holds when some item
		// fills at least 3 slots.
		p.checkRule(() -> anyAtLeast(histogram(Play.get(p.game(), "slots"), 5), 3), 200);
		p.checkPresses(100);
	}

	private static double value(String token) {
		// "3/4" becomes 0.75; a token without a slash is parsed as is.
		String[] fraction = token.split("/");
		return fraction.length == 2 ? Double.parseDouble(fraction[0]) / Double.parseDouble(fraction[1])
				: Double.parseDouble(token);
	}

	/** Evaluates the statements EquationGame shows: sums, differences, primes, comparisons. */
	private static boolean holds(String statement, String primeClaim) {
		String[] t = statement.split(" ");
		// A prime claim puts its number first and is checked by trial division up to the square
		// root; for example, 91 fails at d = 7.
		if (statement.endsWith(primeClaim)) {
			int n = Integer.parseInt(t[0]);
			boolean prime = n > 1;
			for (int d = 2; d * d <= n; d++)
				prime &= n % d != 0;
			return prime;
		}
		// Three tokens form a comparison, "<" or otherwise ">", and fractions are allowed.
		if (t.length == 3)
			return t[1].equals("<") ? value(t[0]) < value(t[2]) : value(t[0]) > value(t[2]);
		// Five tokens take a, b and c from positions 0, 2 and 4. Any other operator counts as
		// division, checked as a == b * c, so "12 / 4 = 3" holds without fractions.
		int a = Integer.parseInt(t[0]), b = Integer.parseInt(t[2]), c = Integer.parseInt(t[4]);
		switch (t[1]) {
			case "+": return a + b == c;
			case "-": return a - b == c;
			case "*": return a * b == c;
			default: return a == b * c;
		}
	}

	@Test
	public void equation() {
		Play p = play(3, EquationGame.class);
		String prime = p.activity.getString(R.string.game_equation_prime);
		p.checkRule(() -> holds(p.game().displayText, prime), 200);
		p.checkPresses(100);
	}

	@Test
	public void fiveDifferent() {
		Play p = play(4, FiveDifferentGame.class);
		// sequence holds values 0 to 5. The rule holds when at least 5 different values appear.
		p.checkRule(() -> Arrays.stream(histogram(Play.get(p.game(), "sequence"), 6)).filter(c -> c > 0).count() >= 5, 300);
		p.checkPresses(200);
	}

	/** Walks the mouse's path through the maze's gates to the right edge, or -1. */
	private static int exitRow(int[][][] gates, int row) {
		// Each cell lists gate numbers in pairs at slots 2i and 2i+1, so slot ^ 1 gives the other
		// end of the pair. The mouse enters column 0 through gate 1. Leaving by gate 1 enters the
		// left cell by gate 4, and gate 4 enters the right cell by gate 1. Gates 2 and 3 move up a
		// row to gates 6 and 5, and gates 5 and 6 move down to gates 3 and 2. The walk returns the
		// row when it leaves the last column, and -1 when it leaves column 0.
		int col = 0, gate = 1;
		while (col >= 0 && col < gates.length && row >= 0 && row < gates[0].length) {
			int[] cell = gates[col][row];
			int slot = 0;
			while (cell[slot] != gate) slot++;
			switch (cell[slot ^ 1]) {
				case 1: col--; gate = 4; break;
				case 2: row--; gate = 6; break;
				case 3: row--; gate = 5; break;
				case 4: col++; gate = 1; break;
				case 5: row++; gate = 3; break;
				default: row++; gate = 2; break;
			}
			// Stepping past the top or bottom edge puts the mouse back in the same cell, through
			// the gate shifted by 3.
			if (row >= gates[0].length) { row--; gate += 3; }
			if (row < 0) { row++; gate -= 3; }
		}
		return col == gates.length ? row : -1;
	}

	@Test
	public void mouseMaze() {
		Play p = play(5, MouseMazeGame.class);
		// The start row is read from correctMouseRow, and the exit row is compared with
		// correctMouseCol.
		p.checkRule(() -> exitRow(Play.get(p.game(), "gateConnections"), (int) Play.get(p.game(), "correctMouseRow"))
				== (int) Play.get(p.game(), "correctMouseCol"), 60);
		p.checkPresses(60);
	}

	@Test
	public void countdown() {
		Play p = play(8, CountdownGame.class);
		String early = p.activity.getString(R.string.game_countdown_early);
		p.stepUntil(() -> p.game().state == 1, 5);
		// The early press in state 1 costs a point and shows the early text.
		p.press(1);
		assertEquals(-1, p.activity.player1Score);
		p.draw();
		assertTrue(p.game().displayText.endsWith(early));
		p.stepUntil(() -> p.game().state == 1, 10);
		// the hidden countdown has run out
		Play.set(p.game(), "countdownStart", System.currentTimeMillis() - (int) Play.get(p.game(), "totalTime"));
		p.press(1);
		assertEquals(0, p.activity.player1Score);
		p.draw();
		assertTrue(p.game().displayText.startsWith("+"));
	}

	@Test
	public void findCircle() {
		Play p = play(9, FindCircleGame.class);
		// a red circle is placed among the squares exactly in the winning state
		p.checkRule(() -> (float) Play.get(Play.get(p.game(), "target"), "posX") != -100f, 200);
		p.stepUntil(() -> p.game().state == 11, 10);
		// at difficulty 1 the squares are blue, green and yellow: red is only the circle, which
		// shows once the square it was placed on drifts away
		boolean shown = false;
		// The pixel buffer holds one whole frame and is reused for each draw.
		int[] pixels = new int[p.frame.getWidth() * p.frame.getHeight()];
		for (int i = 0; i < 200 && !shown; i++) {
			p.draw().getPixels(pixels, 0, p.frame.getWidth(), 0, 0, p.frame.getWidth(), p.frame.getHeight());
			shown = Arrays.stream(pixels).anyMatch(c -> c == Color.RED);
		}
		assertTrue(shown);
		p.checkPresses(100);
	}

	@Test
	public void smileyMemory() {
		Play p = play(10, SmileyMemoryGame.class);
		p.checkRule(() -> {
			// The rule holds when any entry of hidden is false.
			boolean[] smiling = Play.get(p.game(), "hidden");
			for (boolean s : smiling)
				if (!s) return true;
			return false;
		}, 300);
		p.checkPresses(200);
	}

	@Test
	public void countShapes() {
		// from difficulty 2 on, the first comparison of a new set of shapes may be a true one
		Play p = play(11, 3, CountShapesGame.class);
		BooleanSupplier rule = () -> {
			GameMode m = p.game();
			// leftKind indexes the red, green and blue counts. When rightComparator is 0,
			// rightKind is used as a plain number; otherwise it picks another count. relation 0
			// means equal, 1 means greater, and anything else means less. For example, red 4,
			// green 2, leftKind 0, rightComparator 1, rightKind 1 and relation 1 give 4 > 2, which
			// is true.
			int[] counts = {Play.get(m, "redCount"), Play.get(m, "greenCount"), Play.get(m, "blueCount")};
			int left = counts[(int) Play.get(m, "leftKind")];
			int rightKind = Play.get(m, "rightKind");
			int right = (int) Play.get(m, "rightComparator") == 0 ? rightKind : counts[rightKind];
			int relation = Play.get(m, "relation");
			return relation == 0 ? left == right : relation == 1 ? left > right : left < right;
		};
		p.checkRule(rule, 200);
		p.checkNewRounds(rule, 30);
		p.checkPresses(100);
	}

	@Test
	public void illusionArrow() {
		Play p = play(12, IllusionArrowGame.class);
		p.checkRule(() -> (int) Play.get(p.game(), "lengthA") == (int) Play.get(p.game(), "lengthB"), 200);
		p.checkPresses(100);
	}

	@Test
	public void collision() {
		Play p = play(13, CollisionGame.class);
		boolean met = false, apart = false;
		// Over at most 600 steps, state 11 must never coincide with centres more than 102 apart,
		// and both states 11 and 1 must occur.
		for (int i = 0; i < 600 && !(met && apart); i++) {
			p.step();
			float[] y = Play.get(p.game(), "shapeY");
			int[] x = Play.get(p.game(), "shapeX");
			int state = p.game().state;
			// two shapes of radius 50 whose centres lie further apart than that cannot overlap
			if (Math.hypot(x[0] - x[1], y[0] - y[1]) > 102) assertNotEquals(11, state);
			met |= state == 11;
			apart |= state == 1;
		}
		assertTrue(met && apart);
		p.checkPresses(600);
		// on a 1080-pixel-wide screen the shapes still meet in the middle before they respawn
		Play wide = play(13, CollisionGame.class);
		wide.view.layout(0, 0, 1080, 1600);
		int rounds = 0;
		float last = -1;
		met = false;
		for (int i = 0; i < 3000 && rounds < 5; i++) {
			wide.step();
			float y = ((float[]) Play.get(wide.game(), "shapeY"))[0];
			// A drop in the first shape's y marks a respawn. Every one of 5 rounds must reach
			// state 11 before it ends.
			if (y < last) {
				assertTrue("round " + rounds, met);
				rounds++;
				met = false;
			}
			last = y;
			met |= wide.game().state == 11;
		}
		assertEquals(5, rounds);
	}

	@Test
	public void illusionT() {
		Play p = play(14, IllusionTGame.class);
		p.checkRule(() -> (int) Play.get(p.game(), "barLength") == (int) Play.get(p.game(), "barHeight"), 200);
		p.checkPresses(100);
	}

	@Test
	public void illusionTracks() {
		Play p = play(15, IllusionTracksGame.class);
		p.checkRule(() -> (int) Play.get(p.game(), "barLength") == (int) Play.get(p.game(), "barHeight"), 200);
		p.checkPresses(100);
	}

	@Test
	public void pairs() {
		Play p = play(16, PairsGame.class);
		BooleanSupplier pair = () -> {
			int[] left = Play.get(p.game(), "leftRowIndices");
			int[] right = Play.get(p.game(), "rightRowIndices");
			// A pair is the same index in both rows, ignoring -1, or an index that appears twice
			// within one row of 18 images.
			boolean across = Arrays.stream(left).anyMatch(l -> l >= 0 && Arrays.stream(right).anyMatch(r -> r == l));
			return across || anyAtLeast(histogram(left, 18), 2) || anyAtLeast(histogram(right, 18), 2);
		};
		p.checkRule(pair, 2000);
		p.checkPresses(2000);
		// a new image makes a new pair only on a lucky roll, one in six
		int shifts = 0, made = 0;
		// Only steps that start with no pair and change a row count as shifts. At one in six, 100
		// shifts would make about 17 pairs, under the limit of 20.
		for (int i = 0; i < 20000 && shifts < 100; i++) {
			boolean before = pair.getAsBoolean();
			int[] left = ((int[]) Play.get(p.game(), "leftRowIndices")).clone();
			int[] right = ((int[]) Play.get(p.game(), "rightRowIndices")).clone();
			p.step();
			if (!before && !(Arrays.equals(left, Play.get(p.game(), "leftRowIndices")) && Arrays.equals(right, Play.get(p.game(), "rightRowIndices")))) {
				shifts++;
				if (pair.getAsBoolean()) made++;
			}
		}
		assertEquals(100, shifts);
		assertTrue(made + " new pairs", made < 20);
		// on a 1080-pixel-wide screen the rows hold only images drawn in the 320-unit scroll area
		Play wide = play(16, PairsGame.class);
		wide.view.layout(0, 0, 1080, 1600);
		// The scale is 1080 / 320 = 3.375, and slots are 84 units apart. For example, with 4 slots
		// the last one starts at top + 850.5, which must be at most 1080.
		float scale = 1080 / 320f;
		for (int i = 0; i < 100; i++) {
			wide.step();
			float[] top = Play.get(wide.game(), "leftRowPositions");
			int slots = ((int[]) Play.get(wide.game(), "leftRowIndices")).length;
			assertTrue(top[0] + (slots - 1) * 84 * scale <= 320 * scale);
			assertTrue(top[1] + (slots - 1) * 84 * scale <= 320 * scale);
		}
	}

	@Test
	public void connect4() {
		Play p = play(19, Connect4Game.class);
		p.checkRule(() -> {
			int[] cells = Play.get(p.game(), "board");
			int[][] board = new int[7][5];
			for (int i = 0; i < cells.length; i++)
				board[i / 5][i % 5] = cells[i];
			return line(board, 4);
		}, 300);
		p.checkPresses(300);
	}

	@Test
	public void abc() {
		Play p = play(20, AbcGame.class);
		BooleanSupplier rule = () -> p.game().displayText.replace("\n", "").equals("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		p.checkRule(rule, 200);
		// the swaps of a new round can cancel out and leave the alphabet in order
		p.checkNewRounds(rule, 150);
		p.checkPresses(100);
	}

	@Test
	public void connectThree() {
		Play p = play(21, ConnectThreeGame.class);
		p.checkRule(() -> {
			int[] cells = Play.get(p.game(), "cells");
			int[][] board = new int[3][3];
			for (int i = 0; i < cells.length; i++)
				board[i % 3][i / 3] = cells[i];
			return line(board, 3);
		}, 300);
		p.checkPresses(300);
	}

	@Test
	public void lightGrid() {
		Play p = play(22, LightGridGame.class);
		GameMode m = p.game();
		boolean won = false, lost = false;
		for (int i = 0; i < 3000 && !(won && lost); i++) {
			// The test calls update directly, without drawing.
			m.update();
			int cells = (int) Play.get(m, "columns") * (int) Play.get(m, "rows");
			boolean[] lit = Play.get(m, "lit");
			int on = 0;
			for (int c = 0; c < cells; c++)
				if (lit[c]) on++;
			// Whenever the state is 11 or 1, it must be 11 exactly when more than half the cells
			// are lit. For example, 5 lit out of 9 gives 11.
			if (m.state == 11 || m.state == 1) assertEquals(on * 2 > cells, m.state == 11);
			won |= m.state == 11;
			lost |= m.state == 1;
		}
		assertTrue(won && lost);
		p.draw();
		p.checkPresses(3000);
	}

	@Test
	public void findAnimal() {
		Play p = play(23, FindAnimalGame.class);
		p.checkRule(() -> Arrays.stream((int[]) Play.get(p.game(), "slotTypes")).anyMatch(t -> t >= 0 && t < 22), 300);
		p.checkPresses(300);
	}

	@Test
	public void canFly() {
		Play p = play(24, CanFlyScene.class);
		p.checkRule(() -> Arrays.stream((int[]) Play.get(p.game(), "symbols"))
				.anyMatch(s -> (s >= 15 && s <= 21) || s == 30 || s == 32 || s == 43), 300);
		p.checkPresses(300);
	}

	@Test
	public void madeHuman() {
		Play p = play(25, MadeHumanScene.class);
		p.checkRule(() -> Arrays.stream((int[]) Play.get(p.game(), "symbols")).anyMatch(s -> s >= 24), 300);
		p.checkPresses(300);
	}

	@Test
	public void demoView() {
		DemoView demo = new DemoView(RuntimeEnvironment.getApplication());
		// The view gets a fixed 320 by 480 layout. Frames are drawn 35 ms of real time apart, so
		// the fades advance between draws.
		demo.setExit();
		demo.layout(0, 0, 320, 480);
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// the first scene fades in from white
		for (int i = 0; i < 12; i++) {
			Play.pass(35);
			demo.draw(new Canvas(screen));
		}
		// After 12 frames the fade-in from white has finished.
		assertEquals(0, (int) Play.get(demo, "fadeAlpha"));
		GameMode first = Play.get(demo, "scene");
		demo.setSpecialEntry(5);
		// setSpecialEntry sets the header at once, while the scene itself changes only after the
		// fade.
		assertEquals(demo.getResources().getString(R.string.demo_header2), Play.get(demo, "header"));
		// the white fade out runs over the next frames, then the chosen scene loads and fades in
		for (int i = 0; i < 40; i++) {
			Play.pass(35);
			demo.draw(new Canvas(screen));
		}
		assertTrue(Play.get(demo, "scene") instanceof FindCircleGame);
		assertNotSame(first, Play.get(demo, "scene"));
		// after the menu (scene 8) comes the demo scene, 9
		demo.setSpecialEntry(10);
		for (int i = 0; i < 40; i++) {
			Play.pass(35);
			demo.draw(new Canvas(screen));
		}
		assertTrue(Play.get(demo, "scene") instanceof AdaptiveGame);
	}
}
