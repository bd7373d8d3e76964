/*
 * Shows the pro high-score layout and attaches separate listeners to its high-score, menu and
 * again buttons, each built with this activity so it can act on it.
 */
package sylalio.games.reactor4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import unnamed.HighscoreAgainListener;
import unnamed.HighscoreMenuListener;
import unnamed.ProHighscoreListener;

public class ProHighscoreAgainActivity extends Activity{
	@Override
	 public void onCreate(Bundle savedInstanceState) {			
	  super.onCreate(savedInstanceState);
	  // Setting the layout first lets findViewById return the three buttons.
	  setContentView(R.layout.pro_highscore_layout);  
	  
	  ((Button)findViewById(R.id.ButtonHigh)).setOnClickListener(new ProHighscoreListener(this));
	  
	  ((Button)findViewById(R.id.ButtonMenu)).setOnClickListener(new HighscoreMenuListener(this));
	
	  ((Button)findViewById(R.id.ButtonAgain)).setOnClickListener(new HighscoreAgainListener(this));
	  
	 }
	

}
