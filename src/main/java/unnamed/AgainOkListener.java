/*
 * Click handler that sets the AgainActivity's result to RESULT_OK with an ACTION extra of "AGAIN"
 * and then finishes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import sylalio.games.reactor4.AgainActivity;

public final class AgainOkListener implements android.view.View.OnClickListener {	
	private AgainActivity activity;

	public AgainOkListener(AgainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent completeIntent = new Intent();
		completeIntent.putExtra("ACTION", "AGAIN");
		activity.setResult(Activity.RESULT_OK, completeIntent);
		// Finishing after setResult hands the intent back to whatever started the activity for a
		// result.
		activity.finish();
	}
}
