/*
 * Checks four country quiz modes against the app's country resources. Each test loads a mode
 * through ModesTest.play and builds a predicate that works out the mode's claim again from the
 * resource arrays. It hands that predicate to Play.checkRule and then runs checkPresses. The
 * countries array is the shared index: capitals, area and population figures and the FLAGS codes
 * are all looked up by a country's position in it. countryDataIsComplete therefore checks that the
 * other arrays line up with it.
 */
package sylalio.games.reactor4;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.AreaGame;
import unnamed.CapitalGame;
import unnamed.FlagsGame;
import unnamed.PopulationGame;

/** The flags, capitals, population and area modes against the country data. */
@RunWith(RobolectricTestRunner.class)
public class CountryModesTest {
	/** FlagsGame's flags in its order, by FIPS code. */
	private static final String FLAGS = "ch us ru ja mx gm eg tu fr uk it sp pl nl gr po be ts ez hu sw au sz is da "
			+ "fi no ei lu vt in vm et ir ks ar ca af pe iz kn tw ro as ci gt cu ri bo ha bu es lo ae sn bk hr nz "
			+ "rq pm ku lg mk si ic mn sm";

	/**
	 * The list is fetched again on each call. indexOf gives the first position of a name, or -1
	 * when the name is absent.
	 */
	private static List<String> countries(Play p) {
		return Arrays.asList(p.activity.getResources().getStringArray(R.array.countries));
	}

	@Test
	public void capitals() {
		Play p = ModesTest.play(6, 3, CapitalGame.class);
		List<String> capitals = Arrays.asList(p.activity.getResources().getStringArray(R.array.capitals));
		p.checkRule(() -> {
			String[] shown = p.game().displayText.split("\n");
			// The display holds the country and the capital on two lines. The rule holds when both
			// sit at the same position, for example country 5 shown with capital 5.
			return countries(p).indexOf(shown[0]) == capitals.indexOf(shown[1]);
		}, 200);
		p.checkPresses(100);
	}

	@Test
	public void flags() {
		Play p = ModesTest.play(7, 1, FlagsGame.class);
		Resources res = p.activity.getResources();
		String[] codes = FLAGS.split(" ");
		p.checkRule(() -> {
			// The named country's index picks its code from FLAGS. For example, index 0 gives
			// "ch", which is looked up as the drawable "chflag".
			int named = countries(p).indexOf((String) Play.get(p.game(), "countryName"));
			Bitmap flag = BitmapFactory.decodeResource(res,
					res.getIdentifier(codes[named] + "flag", "drawable", p.activity.getPackageName()));
			// sameAs compares the two bitmaps' sizes and pixels, so the rule holds only when the
			// mode's bitmap is the named country's flag.
			return flag.sameAs(Play.get(p.game(), "flagBitmap"));
		}, 200);
		// The name must also be among the drawn texts, not only in the field.
		assertTrue(p.shown().contains((String) Play.get(p.game(), "countryName")));
		p.checkPresses(100);
	}

	/** "A > B" holds for the given figures. */
	private static BooleanSupplier claim(Play p, int figures) {
		// The figures are read once, when the claim is built; each check afterwards only splits
		// the display.
		int[] values = p.activity.getResources().getIntArray(figures);
		return () -> {
			String[] pair = p.game().displayText.split(" > ");
			// The display reads "A > B". For example, figures 300 and 120 at A's and B's indices
			// give true, and equal figures give false.
			return values[countries(p).indexOf(pair[0])] > values[countries(p).indexOf(pair[1])];
		};
	}

	@Test
	public void population() {
		Play p = ModesTest.play(17, 3, PopulationGame.class);
		p.checkRule(claim(p, R.array.population), 200);
		p.checkPresses(100);
	}

	@Test
	public void area() {
		// at difficulty 3 the first pair of a new set may miss the wanted comparison
		Play p = ModesTest.play(18, 3, AreaGame.class);
		BooleanSupplier rule = claim(p, R.array.area);
		p.checkRule(rule, 200);
		p.checkNewRounds(rule, 20);
		p.checkPresses(100);
		// Areas are drawn with a km² unit.
		assertTrue(p.shown().stream().anyMatch(text -> text.endsWith(" km\u00b2")));
	}

	@Test
	public void countryDataIsComplete() {
		Resources res = Play.launch().activity.getResources();
		int n = res.getStringArray(R.array.countries).length;
		// The capital rule finds capitals by their first index, so a repeated capital name would
		// match the wrong country. This is why distinct names are checked, along with a positive
		// area and population for each country.
		assertTrue(n >= 184);
		assertEquals(n, res.getStringArray(R.array.capitals).length);
		assertEquals(n, Arrays.stream(res.getIntArray(R.array.area)).filter(a -> a > 0).count());
		assertEquals(n, Arrays.stream(res.getIntArray(R.array.population)).filter(a -> a > 0).count());
		assertEquals(n, Arrays.stream(res.getStringArray(R.array.capitals)).distinct().count());
	}
}
