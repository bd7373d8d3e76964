/*
 * Click handler that finishes the attached high-score activity with RESULT_OK and an ACTION extra
 * of HIGHSCORE, which the caller reads from its activity result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import sylalio.games.reactor4.ProHighscoreAgainActivity;

public final class ProHighscoreListener implements View.OnClickListener {
	private ProHighscoreAgainActivity activity;
	
	public ProHighscoreListener(ProHighscoreAgainActivity act) {
		activity = act;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ACTION", "HIGHSCORE");
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
