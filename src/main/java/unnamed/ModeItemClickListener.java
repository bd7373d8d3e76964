/*
 * Item click handler for the mode list. Outside pro mode, a tap on a mode that GameActivity
 * reports as locked is unchecked again at once, so locked modes don't stay selected. The row id is
 * used as the check position, so ids must match list positions.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import sylalio.games.reactor4.GameActivity;
import sylalio.games.reactor4.SelectModesActivity;

public final class ModeItemClickListener implements AdapterView.OnItemClickListener {
	private SelectModesActivity activity;
	private boolean deselectable;
	
	public ModeItemClickListener(SelectModesActivity context, boolean allowDeselection) {
		activity = context;
		deselectable = allowDeselection;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if(!SelectModesActivity.isProMode(activity)) {
			if(GameActivity.isModeLocked((int)id, deselectable)) {
        		((ListView) parent).setItemChecked((int) id, false);
			}
		}
	}
}
