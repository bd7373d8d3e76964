/*
 * Click handler that stores RESULT_OK with an ACTION extra of "BUY" as the AgainActivity's result,
 * which the caller receives once the activity finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import sylalio.games.reactor4.AgainActivity;

public final class BuyListener implements android.view.View.OnClickListener {
	private AgainActivity activity;

	public BuyListener(AgainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent completeIntent = new Intent();
		completeIntent.putExtra("ACTION", "BUY");
		activity.setResult(Activity.RESULT_OK, completeIntent);
	}
}
