/*
 * Click handler that saves the mode list's checked positions to the default shared preferences,
 * sets RESULT_OK with a result intent and then finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;

import sylalio.games.reactor4.SelectModesActivity;

public final class SaveModesListener implements View.OnClickListener {
	private SelectModesActivity activity;
	
	public SaveModesListener(SelectModesActivity act) {
		activity = act;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent data = new Intent();
		data.putExtra("Return1","Val1");
		data.putExtra("Return2","val1");

		activity.setResult(Activity.RESULT_OK, data);

		SparseBooleanArray checkedItems = activity.getListView().getCheckedItemPositions();    
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

		// Positions 0 to 25 are stored as Game0 to Game25; an unchecked position, or one absent
		// from the array, is stored as false.
		for(int i=0;i<26;i++) {
			editor.putBoolean("Game" + i, checkedItems.get(i));
			data.putExtra("Game" + i, checkedItems.get(i));
		}

		// commit() writes synchronously, so the choices are saved before finish() runs.
		editor.commit();

		activity.finish();
	}
}
