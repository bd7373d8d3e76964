/*
 * Shows the pro-again layout and gives its menu and again buttons click listeners, each built with
 * this activity.
 */
package sylalio.games.reactor4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import unnamed.ProAgainListener;
import unnamed.ProMenuListener;

public class ProAgainActivity extends Activity {
	@Override
	 public void onCreate(Bundle savedInstanceState) {			
	  super.onCreate(savedInstanceState);
	  // The layout must be set before findViewById can find the buttons.
	  setContentView(R.layout.pro_again_layout);  
	  
	  ((Button)findViewById(R.id.ButtonMenu)).setOnClickListener(new ProMenuListener(this));
	
	  ((Button)findViewById(R.id.ButtonAgain)).setOnClickListener(new ProAgainListener(this));
	  
	 }
	

}
