/*
 * Click handler that ends the given AgainActivity with RESULT_OK and an Intent whose ACTION extra
 * is MENU, so its caller can read that choice from the result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import sylalio.games.reactor4.AgainActivity;

public final class MenuClickListener implements View.OnClickListener {

  private AgainActivity activity;

  public MenuClickListener(AgainActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    Intent retData = new Intent();
    retData.putExtra("ACTION", "MENU");
    activity.setResult(Activity.RESULT_OK, retData);
    activity.finish();
  }

}
