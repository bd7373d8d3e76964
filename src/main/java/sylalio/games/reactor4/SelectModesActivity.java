/*
 * Lists the game modes as a multiple-choice list and restores each check from the saved "Game"+i
 * preference, which defaults to checked. Outside pro mode, locked modes get parenthesised names
 * and are forced unchecked. The quick button and item clicks are handled by listeners that receive
 * this activity. The options menu selects or clears all 26 entries.
 */
package sylalio.games.reactor4;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import unnamed.ModeItemClickListener;
import unnamed.SaveModesListener;

public class SelectModesActivity extends ListActivity {
	private boolean proMode = false;
	
	/**
	 * Static accessor so listeners holding this activity can read its pro flag.
	 */
	public static boolean isProMode(SelectModesActivity selectModesActivity){
		return selectModesActivity.proMode;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

	    Bundle b = getIntent().getExtras();

	    // The pro flag comes from the launching intent; without extras it stays false.
	    if (b != null) {
	    	proMode = b.getBoolean("pro");
	    }
	    
	    setContentView(R.layout.start_menu_layout);  
	    
	    ((Button)findViewById(R.id.button_quick)).setOnClickListener(new SaveModesListener(this));
	    
	    String[] items = getResources().getStringArray(R.array.game_names);
	    
	    
	    if (!proMode){
	    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean premium = mPrefs.getBoolean("pref_facebookmodeunlocked", false);
	    	
	    	// Indices 0 to 25 assume game_names holds at least 26 entries.
	    	for (int i=0;i<26;i++)
	    		if (GameActivity.isModeLocked(i,premium)) items[i] = "("+items[i]+")";
	    }
	    
	     setListAdapter(new ArrayAdapter<String>(this,
	    		 R.layout.list_multiplechoice,
	    		 items));
	     
	     ListView lv = getListView();
		    lv.setItemsCanFocus(false);
		    lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		    
		 SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SelectModesActivity.this);
			boolean premium = mPrefs.getBoolean("pref_facebookmodeunlocked", false);
		    
		    lv.setOnItemClickListener(new ModeItemClickListener(this,premium));
     
		    for (int i=0;i<26;i++)
		    	lv.setItemChecked(i, mPrefs.getBoolean("Game"+i, true));
		    
		    // Runs after the saved checks are restored, so a saved true cannot leave a locked mode
		    // checked.
		    if (!proMode)
		    	for (int i=0;i<26;i++)
		    		if (GameActivity.isModeLocked(i,premium))
		    			lv.setItemChecked(i, false);	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, R.string.startmenu_select_all);
		menu.add(0, 1, 1, R.string.startmenu_deselect_all);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
	    boolean result = false;
	    switch (item.getItemId()){ 
	    // Checks all, then unchecks locked modes unless in pro mode, as in onCreate.
	    case 0: //select all
	            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    		boolean premium = mPrefs.getBoolean("pref_facebookmodeunlocked", false);
	            for (int i=0;i<26;i++){
	            	getListView().setItemChecked(i, true);
			        if (!proMode)
			        	if (GameActivity.isModeLocked(i,premium))
			        		getListView().setItemChecked(i, false);	
	            }
	            result = true;
	                    break;
	    // With no break, deselect falls into default, so the result is whatever the superclass
	    // returns.
	    case 1: //deselect all, then falls through to the default handling
	            for (int i=0;i<26;i++)
	            	getListView().setItemChecked(i, false);
	    default:
	      result = super.onMenuItemSelected(featureId, item);
	    }
	    return result;
	}
	
}
