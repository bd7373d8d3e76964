package sylalio.games.reactor4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: GameActivity from the manifest's launcher intent. Taps given in
 * screen pixels (-Dtaps="160,40 160,450") go to the GameView; after the start and after each tap
 * about a second of real time passes with the main looper running, and the screen is written to
 * target/screen-N.png. Run it with: mvn test -Dtest=Launcher -Dtaps="..."
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sylalio.games.reactor4");
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		View gameView = activity.findViewById(R.id.gameview);
		pass(1000);
		save(screen, 0);
		String taps = System.getProperty("taps", "").trim();
		int step = 1;
		for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			String[] xy = tap.split(",");
			int[] origin = new int[2];
			gameView.getLocationOnScreen(origin);
			long now = SystemClock.uptimeMillis();
			MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
					Float.parseFloat(xy[0]) - origin[0], Float.parseFloat(xy[1]) - origin[1], 0);
			gameView.dispatchTouchEvent(down);
			pass(1000);
			save(screen, step++);
		}
	}

	/** Lets real time pass while the main looper runs, since the game's timers read the wall clock. */
	private static void pass(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private static void save(View screen, int step) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + step + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
