/*
 * Shows the play-again screen from again_layout and connects its three buttons (menu, play again
 * and support) to listeners that each receive this activity.
 */
package sylalio.games.reactor4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import unnamed.AgainOkListener;
import unnamed.BuyListener;
import unnamed.MenuClickListener;

public class AgainActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.again_layout);
		
		((Button)findViewById(R.id.ButtonMenu)).setOnClickListener(new MenuClickListener(this));
		((Button)findViewById(R.id.ButtonAgain)).setOnClickListener(new AgainOkListener(this));
		((Button)findViewById(R.id.ButtonSupport)).setOnClickListener(new BuyListener(this));
		
	}
	
}
