/*
 * Runs a reaction round in which a six-slot ring of random tile indices gains one new value per
 * tick. Each new value overwrites the oldest, and the round is flagged whenever five distinct
 * indices are showing at once. reset() reloads the tile bitmaps, empties the ring and picks the
 * tick delay from the difficulty. update() drives a state machine that seeds or advances the ring,
 * switching between state 1 (fewer than five distinct) and 11 (five distinct). draw() scales the
 * bitmaps once, then lays the ring out as two columns of three cells either side of the screen's
 * middle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import sylalio.games.reactor4.R;

public class FiveDifferentGame extends GameMode {

  /**
   * Ring size; sequence is allocated from it when the object is built, so a later change would not
   * resize the array.
   */
  private int sequenceLength = 6;
  private int colorCount = 6;
  /**
   * Slot the next advanceSequence(false) call writes; it wraps from sequenceLength-1 back to 0, so
   * the oldest value is always the one replaced.
   */
  private int sequenceIndex = 0;
  /**
   * -1 marks an empty slot, drawn as a bare cell; any other entry lies in 0..colorCount-1 and
   * indexes both tileImages and the counting array in advanceSequence.
   */
  private int[] sequence = new int[sequenceLength];
  private Bitmap[] tileImages;
  /**
   * Set back to false by reset() each time fresh bitmaps are decoded, so draw() scales every
   * loaded set exactly once.
   */
  private boolean imagesScaled = false;
  /**
   * Passed to updateActivity on every tick; reset() recomputes it.
   */
  private int delay = 1000;

  private void drawCell(int typeNum, int left, int topPos, Canvas canvas,
      Paint paint, int cellSize) {
    // The tile bitmap is centred in the cell: with cellSize 125 and sizeScale 1, bitmapSize is 64
    // and the destination runs from left+30 to left+94, with the same offsets vertically. The
    // rounded background is painted first in the paint's current colour, and an empty slot (-1)
    // gets only that background.
    int bitmapSize = (int) (64 * sizeScale);
    RectF cellRect = new RectF(left, topPos, left + cellSize, topPos + cellSize);
    canvas.drawRoundRect(cellRect, 5, 5, paint);
    if (typeNum != -1) {
      Rect src = new Rect(0, 0, bitmapSize, bitmapSize);
      RectF dst = new RectF(left + (cellSize - bitmapSize) / 2, topPos
          + (cellSize - bitmapSize) / 2, left + (cellSize + bitmapSize) / 2,
          topPos + (bitmapSize + cellSize) / 2);
      canvas.drawBitmap(tileImages[typeNum], src, dst, paint);
    }
  }

  // Returns true once five different values are showing at the same time.
  private boolean advanceSequence(boolean init) {
    // Seeding two slots and starting the index at 2 means the earliest true result comes on the
    // third later call, once slots 0 to 4 are filled, e.g. [0,1,2,3,4,-1].
    if (init) {
      sequence[0] = this.random.nextInt(this.colorCount);
      sequence[1] = this.random.nextInt(this.colorCount);
      for (int i = 2; i < this.sequenceLength; i++)
        sequence[i] = -1;
      this.sequenceIndex = 2;
      return false;
    } else {
      this.sequence[this.sequenceIndex] = this.random.nextInt(this.colorCount);
      this.sequenceIndex++;
      if (this.sequenceIndex >= this.sequenceLength)
        this.sequenceIndex = 0;
      // colors counts occurrences per value; a value whose count is still 0 is new, and the scan
      // stops as soon as the fifth new one is seen. Empty slots are skipped, and every stored
      // value must stay below colorCount to fit this array.
      int[] colors = new int[this.colorCount];
      int colorsFound = 0;
      for (int j = 0; j < this.sequenceLength; j++) {
        if (this.sequence[j] != -1) {
          if (colors[this.sequence[j]] == 0) {
            colorsFound++;
            if (colorsFound >= 5)
              return true;
          }
          colors[this.sequence[j]]++;
        }
      }
      return false;
    }
  }

  @Override
  public final void update() {
    int correctCol;
    switch (this.state) {
    case 0:
      // State 0 starts a round by seeding the ring and scheduling the next tick.
      this.advanceSequence(true);
      this.updateActivity(this.delay, true);
      this.setState(1);
      break;
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 11:
      // Each tick adds one value; five distinct values showing moves to state 11, anything else to
      // 1.
      correctCol = this.advanceSequence(false)?11:1;
      this.setState(correctCol);
      this.updateActivity(this.delay, true);
      break;
    // State 10 is a pause of 2000 times the speed factor before the round restarts from state 0.
    case 10:
      this.setState(0);
      int newTime = (int)(2000*this.getSpeedFactor());
      if (this.activity != null) this.activity.startTiming(newTime);
      break;
    default:
      // Any other state leads to the state-10 pause after a short 100 times the speed factor.
      this.setState(10);
      int delTime = (int)(100*this.getSpeedFactor());
      if (this.activity != null) this.activity.startTiming(delTime);
    }
  }

  @Override
  public final void draw(Canvas canvas, int width, int height, boolean newFrame) {
    if (newFrame){
      this.topText = "" + this.resources.getText(R.string.desc_game_fivedifferent);
      this.bottomText = this.topText;
      int midGray = this.midGray;
      this.color5 = this.blackGray;
      this.color4 = midGray;
      this.color3 = midGray;
      this.color2 = midGray;
      this.color1 = midGray;
      this.fontSize = 20;
      this.displayText = "";
    }
    super.draw(canvas, width, height, newFrame);
    // Scaling runs once per set that reset() loads, guarded by imagesScaled. drawCell's source
    // rectangle of 64*sizeScale pixels assumes the bitmaps have already been scaled this way.
    if (this.bitmapsNeedScaling() && !this.imagesScaled) {
      this.imagesScaled = true;
      for (int i = 0; i < this.tileImages.length; i++) {
        this.tileImages[i] = Bitmap.createScaledBitmap(this.tileImages[i], (int)(this.tileImages[i].getWidth() * this.sizeScale),
            (int)(this.tileImages[i].getHeight()*this.sizeScale), true);
      }
    }
    this.drawPanel(this.color1, this.color2, this.color3, this.color4, this.color5, canvas);
    // In states 1 and 11 the counters are drawn before the cells, so the cells paint over them; in
    // every other state they are drawn after the percent bar instead.
    if ((this.state == 1)
        || (this.state == 11))
      this.drawCounters(this.state, canvas);
    if (this.sequence.length > 0) {
      // Integer division happens before the float conversion. With width 700 and height 480:
      // threeQuarter 200, quarter 500, tempSize (300-18)/2 = 141, height bound (480-80-24)/3 =
      // 125, so cellSize is 125; the columns start at x 222 and 353 around 350, and y starts at
      // 240-193 = 47.
      float threeQuarter = width * 2 / 7;
      float quarter = width * 5 / 7;
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      // The first half of the ring fills the left column top to bottom, the rest the right column.
      int firstLength = this.sequence.length / 2;
      int secondLength = this.sequence.length - firstLength;
      int maxLength = ((Math.max(firstLength, secondLength)));
      int padding = 6;
      int screenPadding = 80;
      int tempSize = (int)(((quarter - threeQuarter) - padding*3)/2);
      int cellSize = Math.min(tempSize, (height - screenPadding - padding*(maxLength+1))/(maxLength));
      int midPoint = width / 2;
      int leftOne = midPoint - padding/2 - cellSize;
      // (height + 40) - 40 equals height, so each column is centred vertically on the screen.
      int heightStart =(((height + 40) - 40) / 2)
          - ((firstLength * cellSize) + ((firstLength -1) * padding)) / 2;
      int topOne = heightStart;
      for (int i = 0; i < firstLength; i++) {
        paint.setColor(this.midGray);
        this.drawCell(this.sequence[i], leftOne, topOne, canvas, paint,
            cellSize);
        topOne += padding + cellSize;
      }
      int leftTwo = midPoint + padding/2;
      int topTwo = (((height + 40) - 40) / 2)
          - ((secondLength * cellSize) + ((secondLength-1)  * padding)) / 2;
      for (int i = 0; i < secondLength; i++) {
        paint.setColor(this.midGray);
        this.drawCell(this.sequence[firstLength + i], leftTwo, topTwo, canvas, paint,
            cellSize);
        topTwo += padding + cellSize;
      }
      
    }
    this.view.drawPercentBar(canvas);
    if ((this.state != 11)
        && (this.state != 1))
      this.drawCounters(this.state, canvas);

    this.drawHud(canvas);

  }

  @Override
  public final void reset(boolean immediate) {
    super.reset(immediate);
    // This speed-factor delay is kept only for a difficulty outside 0-3; the switch below replaces
    // it otherwise.
    this.delay = (int)(1000 * this.getSpeedFactor());
    this.tileImages = new Bitmap[7];
    this.tileImages[0] = BitmapFactory.decodeResource(this.resources, R.drawable.icon);
    this.tileImages[1] = BitmapFactory.decodeResource(this.resources, R.drawable.a1);
    this.tileImages[2] = BitmapFactory.decodeResource(this.resources, R.drawable.a2);
    this.tileImages[3] = BitmapFactory.decodeResource(this.resources, R.drawable.a3);
    this.tileImages[4] = BitmapFactory.decodeResource(this.resources, R.drawable.a4);
    this.tileImages[5] = BitmapFactory.decodeResource(this.resources, R.drawable.a5);
    this.tileImages[6] = BitmapFactory.decodeResource(this.resources, R.drawable.a6);
    this.imagesScaled = false;

    // Empty every slot so draw() shows blank cells until state 0 seeds the ring.
    for (int i = 0; i < this.sequence.length; i++)
      this.sequence[i] = -1;

    switch (this.getDifficulty()) {
    case 0:
      this.delay = 1500;
      break;
    case 1:
      this.delay = 900;
      break;
    case 2:
      this.delay = 750;
      break;
    case 3:
      this.delay = 500;
    }
  }

  @Override
  public final void handleInput(boolean player1, boolean player2, boolean player3,
      boolean player4) {
    super.handleInput(player1, player2, player3, player4);
  }

}
