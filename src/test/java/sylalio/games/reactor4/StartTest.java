package sylalio.games.reactor4;

import static org.junit.Assert.*;

import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import unnamed.MenuScreen;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensMenu() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sylalio.games.reactor4");
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, launch).setup();
		GameActivity a = c.get();
		assertEquals(-1, a.gameIndex);
		assertTrue(GameActivity.getCurrentGame(a) instanceof MenuScreen);
	}
}
