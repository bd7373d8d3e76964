package sylalio.games.reactor4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		Play play = Play.launch();
		// Screenshots take the whole window, not just the GameView.
		View screen = play.activity.getWindow().getDecorView();
		// Real time with the main looper running, so timed animations advance.
		Play.pass(1000);
		save(screen, 0);
		String taps = System.getProperty("taps", "").trim();
		int step = 1;
		// An empty or missing property means no taps, only the start screen.
		for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			String[] xy = tap.split(",");
			int[] origin = new int[2];
			// Taps come in screen pixels; subtracting the view's screen origin gives view
			// coordinates.
			play.view.getLocationOnScreen(origin);
			play.tapAt(Float.parseFloat(xy[0]) - origin[0], Float.parseFloat(xy[1]) - origin[1]);
			Play.pass(1000);
			save(screen, step++);
		}
	}

	private static void save(View screen, int step) throws Exception {
		// The bitmap is the decor view's full size in ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory, so target must already exist.
		File file = new File("target/screen-" + step + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless; the quality argument is ignored for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
