/*
 * Click handler that finishes the attached activity with RESULT_OK and an ACTION extra of AGAIN,
 * which the caller reads from its activity result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import sylalio.games.reactor4.ProAgainActivity;

public final class ProAgainListener implements View.OnClickListener {
	private ProAgainActivity activity;
	
	public ProAgainListener(ProAgainActivity act) {
		activity = act;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ACTION", "AGAIN");
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
