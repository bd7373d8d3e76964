/*
 * Shows the game settings screen, loading the full or the free preference XML according to the
 * boolean intent extra "pro", which onCreate reads from the extras. updateGamesSummary keeps the
 * mode summary and the start item's title in step with the Game0..Game25 flags, and runs again
 * after each return from SelectModesActivity. The caller learns the outcome from the result
 * intent: "start" when the start item is clicked, or "restart" when pref_gamenumber had no value
 * at launch.
 */
package sylalio.games.reactor4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class GamePreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	private Preference gamesPreference;
	private Preference startPreference;
	private Preference detailPreference;
	/**
	 * Taken from the "pro" extra. It decides which XML loads, the total number of modes shown, and
	 * whether locked modes are switched off.
	 */
	private boolean proUnlocked = false;
	
	/**
	 * Walks modes 0..25, whose flags default to true. Without pro, a locked mode that is enabled
	 * is turned off and committed instead of counted. The first five counted names are joined with
	 * ", ", and the sixth adds "...  ", so trimming two characters fits either ending. For
	 * example, seven modes with pro give "7/26: A, B, C, D, E, ...".
	 */
	private void updateGamesSummary()
	{
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		String games = "";
		int gamesCount = 0;
		String[] gameNames = getResources().getStringArray(R.array.game_names);
		for (int i = 0; i < 26; i++)
			if (p.getBoolean("Game" + i, true))
			{
				if (!proUnlocked && GameActivity.isModeLocked(i, p.getBoolean("pref_facebookmodeunlocked", false)))
				{
					SharedPreferences.Editor editor = p.edit();
					editor.putBoolean("Game"+i, false);
					editor.commit();
				}
				else if (++gamesCount == 6)
					games += "...  ";
				else if (gamesCount < 6)
					games += gameNames[i] + ", ";
			}
		int gamesTotal = 26;
		// Without pro the total is 15, or 16 once pref_facebookmodeunlocked is set.
		if (!proUnlocked)
		{
			gamesTotal = 15;
				if (p.getBoolean("pref_facebookmodeunlocked", false))
					gamesTotal++;
		}
		// A count of 0 also keeps the substring call away from the empty string, where length
		// minus 2 would be negative.
		if (gamesCount == 0)
			gamesPreference.setSummary(getResources().getString(R.string.cust_modes_none));
		else
			gamesPreference.setSummary(gamesCount + "/" + gamesTotal + ": " + games.substring(0, games.length()-2));
		
		if (gamesCount == 0)
			startPreference.setTitle(R.string.startmenu_nomodeselected);
		else
			startPreference.setTitle(R.string.menu_start);
	}
	
	private void updateOptionsSummary()
	{
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		
		// the summary is built but not shown anywhere
		String summary = "";
		
		if (p.getBoolean("pref_fast_mode", false))
			summary += "Fast Feedback" + ", ";
		
		if (p.getBoolean("pref_randomise", false))
			summary += "Randomize" + ", ";
		
		if (p.getBoolean("pref_adaptive", false))
			summary += "Adaptive Mode" + ", ";
		
		// The trailing ", " is trimmed only when at least one option was appended.
		if (summary.length() > 2)
			summary = summary.substring(0, summary.length()-2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Runs for any request code, so the summary also picks up modes changed in
	    // SelectModesActivity.
	    updateGamesSummary();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		proUnlocked = b.getBoolean("pro");
		if (proUnlocked)
			addPreferencesFromResource(R.xml.custompreferences);
		else
			addPreferencesFromResource(R.xml.custompreferencesfree);
		startPreference = findPreference("pref_start");
		startPreference.setOnPreferenceClickListener(this);
		
		Preference p = findPreference("pref_randomise");
		p.setOnPreferenceChangeListener(this);
		p = findPreference("pref_fast_mode");
		p.setOnPreferenceChangeListener(this);
		p = findPreference("pref_adaptive");
		p.setOnPreferenceChangeListener(this);
		detailPreference = findPreference("pref_detail");
		detailPreference.setOnPreferenceChangeListener(this);
						
		updateOptionsSummary();
		
		gamesPreference = findPreference("pref_games");
		gamesPreference.setOnPreferenceChangeListener(this);
		gamesPreference.setOnPreferenceClickListener(this);
		updateGamesSummary();
		ListPreference gameNumberPreference = (ListPreference) findPreference("pref_gamenumber");
		// With no stored value, index 1 is chosen and the activity ends, returning "restart".
		// finish does not return, so the rest of onCreate still runs.
		if (gameNumberPreference.getValue() == null)
		{
			gameNumberPreference.setValueIndex(1);
			Intent intent = new Intent();
			intent.putExtra("restart", 1);
			setResult(RESULT_OK, intent);
			updateGamesSummary();
			finish();
		}
		gameNumberPreference.setOnPreferenceChangeListener(this);
		gameNumberPreference.setSummary(getResources().getString(R.string.cust_hits) + " " + gameNumberPreference.getValue());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("pref_gamenumber"))
		{
			preference.setSummary(getResources().getString(R.string.cust_hits) + " " + newValue.toString());
			return true;
		}
		if (preference.getKey().equals("pref_games")) {
	        updateGamesSummary();
			return true;
		}
		if (preference.getKey().equals("pref_detail") || preference.getKey().equals("pref_adaptive") || preference.getKey().equals("pref_fast_mode") || preference.getKey().equals("pref_randomise"))
		{
			updateOptionsSummary();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("pref_start"))
		{
			Intent intent = new Intent();
			intent.putExtra("start", 1);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		if (preference.getKey().equals("pref_games"))
		{
			// Request code 2. onActivityResult refreshes the summary when that activity returns.
			// Returning false afterwards reports the click as not handled.
			Intent intent = new Intent(GamePreferences.this, SelectModesActivity.class);
			intent.putExtra("pro", proUnlocked);
			startActivityForResult(intent, 2);
		}
		return false;
	}
}
