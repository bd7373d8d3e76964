/*
 * Runs a round in which each tick shows a country name beside a flag that may or may not belong to
 * it, and marks the ticks where they match. chooseFlag picks the name from a string-array resource
 * and decodes a flag image, storing both in fields that draw() renders twice, rotated so each copy
 * faces the opposite end of the screen. update() steps a state cycle: 0 seeds a first pair that
 * never matches, 1 and 11 pick a new pair each tick and record a match as 11, and 10 pauses before
 * restarting. reset() sets the per-tick time and the size of the flag pool from the difficulty.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import sylalio.games.reactor4.R;

public class FlagsGame extends GameMode {

  /**
   * Passed to updateActivity on every tick; reset() sets it per difficulty.
   */
  private int timeLimit = 1000;
  /**
   * Both written by chooseFlag and read by draw(); draw() only uses them outside states 0 and 10.
   */
  private String countryName = "";
  private Bitmap flagBitmap = null;
  /**
   * Flag indices are drawn from 0..flagTypeCount-1 and index both the countries array and the
   * decode chain below.
   */
  private int flagTypeCount = 29;

  public FlagsGame() {
  }

  // Returns true when the shown flag belongs to the shown country name.
  private boolean chooseFlag(boolean init) {
    // answer is the country shown and rnd_flag_type ends as the flag shown; fa == 1 forces them
    // apart. The first call always mismatches; later calls mismatch when nextInt(3) returns 1 or
    // 2, so a match comes one time in three.
    int rnd_flag_type = random.nextInt(flagTypeCount);
    int fa = 0;
    if (init) {
      fa = 1;
    } else {
      int x = random.nextInt(3);
      if (x > 0)
        fa = 1;
    }
    // At difficulty 3 half of the would-be matches become mismatches, lowering the match chance
    // from 1/3 to 1/6.
    if (getDifficulty() == 3) { // difficulty 3
      if (fa == 0) {
        int y = random.nextInt(2);
        if (y > 0) {
          fa = 1;
        }
      }
    }
    int answer = rnd_flag_type;
    if (fa == 1) {
      // Re-rolling until the flag differs needs flagTypeCount of at least 2, or the loop never
      // ends; reset() only sets 29 or 66.
      while (rnd_flag_type == answer) {
        rnd_flag_type = random.nextInt(flagTypeCount);
      }
    }
    Resources res = this.resources;
    // The array is fetched on every call, and countries[answer] requires at least flagTypeCount
    // entries.
    String[] countries = res.getStringArray(R.array.countries);

    countryName = countries[answer];

    // The result compares indices only, so the order of these branches must line up with the order
    // of the countries array for a reported match to show the right flag.
    Bitmap flagtemp = null;
    if (0 == rnd_flag_type) {
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.chflag);
    }
    if (1 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.usflag);
    if (2 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.ruflag);
    if (3 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.jaflag);
    if (4 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.mxflag);
    if (5 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.gmflag);
    if (6 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.egflag);
    if (7 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.tuflag);
    if (8 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.frflag);
    if (9 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.ukflag);
    if (10 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.itflag);
    if (11 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.spflag);
    if (12 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.plflag);
    if (13 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.nlflag);
    if (14 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.grflag);
    if (15 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.poflag);
    if (16 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.beflag);
    if (17 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.tsflag);
    if (18 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.ezflag);
    if (19 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.huflag);
    if (20 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.swflag);
    if (21 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.auflag);
    if (22 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.szflag);
    if (23 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.isflag);
    if (24 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.daflag);
    if (25 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.fiflag);
    if (26 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.noflag);
    if (27 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.eiflag);
    if (28 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.luflag);
    if (29 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.vtflag);
    if (30 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.inflag);
    if (31 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.vmflag);
    if (32 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.etflag);
    if (33 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.irflag);
    if (34 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.ksflag);
    if (35 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.arflag);
    if (36 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.caflag);
    if (37 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.afflag);
    if (38 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.peflag);
    if (39 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.izflag);
    if (40 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.knflag);
    if (41 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.twflag);
    if (42 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.roflag);
    if (43 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.asflag);
    if (44 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.ciflag);
    if (45 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.gtflag);
    if (46 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.cuflag);
    if (47 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.riflag);
    if (48 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.boflag);
    if (49 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.haflag);
    if (50 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.buflag);
    if (51 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.esflag);
    if (52 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.loflag);
    if (53 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.aeflag);
    if (54 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.snflag);
    if (55 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.bkflag);
    if (56 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.hrflag);
    if (57 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.nzflag);
    if (58 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.rqflag);
    if (59 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.pmflag);
    if (60 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.kuflag);
    if (61 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.lgflag);
    if (62 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.mkflag);
    if (63 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.siflag);
    if (64 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.icflag);
    if (65 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.mnflag);
    if (66 == rnd_flag_type)
      flagtemp = BitmapFactory.decodeResource(res, R.drawable.smflag);


    // When bitmaps need scaling, the flag is scaled by sizeScale; otherwise the decoded bitmap
    // is used as it is.
    this.flagBitmap = this.bitmapsNeedScaling() ? Bitmap.createScaledBitmap(flagtemp,
        (int) (flagtemp.getWidth() * this.sizeScale),
        (int) (flagtemp.getHeight() * this.sizeScale), true) : flagtemp;

    // True only when fa stayed 0, since any re-roll guarantees a different index.
    return rnd_flag_type == answer;
  }

  @Override
  public final void update() {

    switch (this.state) {
    case 0:
      // The init pick never matches, so state 0 always leads to state 1.
      this.chooseFlag(true);
      this.updateActivity(this.timeLimit, true);
      this.setState(1);
      break;
    case 1:
    case 11:

      // A matching pair moves to state 11, any other pair to 1, and the next tick is scheduled.
      int correctCol = this.chooseFlag(false) ? 11
          : 1;
      this.setState(correctCol);
      this.updateActivity(this.timeLimit, true);

      break;
    case 10:
      // State 10 is a pause of 2000 times the speed factor before restarting at state 0.
      this.setState(0);
      int newTime = (int) (2000 * this.getSpeedFactor());
        if (this.activity != null) this.activity.startTiming(newTime);
      break;
    default:
      // Any other state goes to the state-10 pause after 100 times the speed factor.
      this.setState(10);
      int delTime = (int) (100 * this.getSpeedFactor());
        if (this.activity != null) this.activity.startTiming(delTime);
    }

  }

  @Override
  public final void draw(Canvas canvas, int width, int height, boolean newFrame) {
    if (newFrame) {
      this.topText = "" + this.resources.getText(R.string.desc_game_flags);
      this.bottomText = this.topText;
      int midGray = this.midGray;
      this.color5 = this.blackGray;
      this.color4 = midGray;
      this.color3 = midGray;
      this.color2 = midGray;
      this.color1 = midGray;
      this.fontSize = 20;
    }
    super.draw(canvas, width, height, newFrame);

    this.drawPanel(this.color1, this.color2, this.color3, this.color4,
        this.color5, canvas);
    if ((this.state == 11)
        || (this.state == 1))
      this.drawCounters(this.state, canvas);
    if ((this.state != 10)
        && (this.state != 0)) {

      // quarter holds 2/7 of the width and threeQuarter 5/7, each from integer division before the
      // float conversion.
      float quarter = width * 2 / 7;
      float threeQuarter = width * 5 / 7;

      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTextSize(25 * this.sizePercent / 100);
      paint.setFakeBoldText(true);
      paint.setColor(Color.WHITE);
      paint.setTextAlign(Paint.Align.LEFT);

      TextPaint textPaint = new TextPaint();
      textPaint.setTextSize(25 * this.sizePercent / 100);

      Rect rect = new Rect();
      // textHeight is half the height of a capital H plus a 10-pixel margin, keeping the name
      // baseline clear of the vertical guide line.
      textPaint.getTextBounds("H", 0, 1, rect);
      int margin = 10;
      int textHeight = rect.height() / 2 + margin;
      // A 90-degree turn maps a drawing point (x, y) to screen (-y, x): x runs down from the top
      // edge, and the negative y values put the name just right of the 2/7 line with the flag 30
      // pixels further right.
      canvas.rotate(90f, 0, 0);
      // Draw first flag on left side
      canvas.drawBitmap(this.flagBitmap, 40,
          -quarter - this.flagBitmap.getHeight() - textHeight - 30, paint);
      canvas.drawText(this.countryName, 40, -quarter - textHeight, paint);
      // Reverse and draw similarly on right side
      canvas.rotate(180f, 0, 0);
      int xAnswerCoord = -height + 40;
      canvas.drawBitmap(this.flagBitmap, xAnswerCoord,
          threeQuarter - this.flagBitmap.getHeight() - textHeight - 30,
          paint);
      canvas.drawText(this.countryName, xAnswerCoord, threeQuarter
          - textHeight, paint);
      // The three turns total 360 degrees, leaving the canvas unrotated for the counters, percent
      // bar and HUD drawn next.
      canvas.rotate(90f, 0, 0);
      // Reset paint bold
      paint.setFakeBoldText(false);

    }
    if ((this.state != 11)
        && (this.state != 1))
      this.drawCounters(this.state, canvas);

    this.view.drawPercentBar(canvas);

    this.drawHud(canvas);

  }

  @Override
  public final void reset(boolean immediate) {
    // super.reset runs first; a difficulty outside 0-3 leaves timeLimit and flagTypeCount at their
    // previous values, 1000 and 29 on a fresh instance.
    super.reset(immediate);

    // Difficulty 0 uses the first 29 flags with the longest time; higher ones widen the pool to 66
    // and shorten the time.
    switch (this.getDifficulty()) {
    case 0:
      this.timeLimit = 3000;
      this.flagTypeCount = 29;
      break;
    case 1:
      this.timeLimit = 1500;
      this.flagTypeCount = 66;
      break;
    case 2:
      this.timeLimit = 1000;
      this.flagTypeCount = 66;
      break;
    case 3:
      this.timeLimit = 800;
      this.flagTypeCount = 66;
    }
  }

  @Override
  public final void handleInput(boolean player1, boolean player2, boolean player3,
      boolean player4) {
    // Input goes straight to the superclass handler; this mode adds no handling of its own.
    super.handleInput(player1, player2, player3, player4);
  }

}
