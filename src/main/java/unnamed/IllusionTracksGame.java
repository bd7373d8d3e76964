/*
 * Runs a length-judging round over a tilted track: two lines spreading from 20 to 150 pixels apart
 * from left to right, crossed by 15 ties that grow taller and farther apart in the same direction,
 * with two vertical bars between them. update draws the bars' lengths and sets state 11 when they
 * match and 1 otherwise. Once isVictoryState or isLossState is true, draw dims the track and
 * slides the right bar 80 pixels left, next to the left bar. The whole figure turns slowly while
 * the bars drift through colours. reset sets the spread and time limit from the difficulty.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

public class IllusionTracksGame extends GameMode {
    /**
     * Blue is derived as 255 minus the larger of red and green, for both the shown and the target
     * colour.
     */
    private int redLevel, greenLevel, blueLevel, targetRed, targetGreen, targetBlue;
    private boolean animate = true, slidingStarted = false;
    private int barLength = 100, barHeight = 100, step = 10, choices = 4;
    private int barColor = Color.WHITE, timeLimit = 1000, slideProgress = 0;
    /**
     * Rotation of the whole figure in degrees, raised by 0.1 each drawn frame.
     */
    private float tiltAngle = 10;

    @Override
    public final void update() {
        switch (state) {
            case 0:
            case 1:
            case 11:
                // Lengths start at 50 here; a new figure (state 0) rerolls until they differ and
                // clears the slide, while states 1 and 11 force a match on a 1-in-4 roll.
                boolean newT = state == 0;
                barLength = (random.nextInt(choices)) * step + 50;
                barHeight = (random.nextInt(choices)) * step + 50;

                while (newT && barLength == barHeight)
                    barHeight = (random.nextInt(choices)) * step + 50;

                if (random.nextInt(4) == 1 && !newT)
                    barHeight = barLength;

                if (newT) {
                    slidingStarted = false;
                    slideProgress = 0;
                    redLevel = random.nextInt(255);
                    greenLevel = random.nextInt(255);
                    blueLevel = 255 - Math.max(redLevel, greenLevel);
                    barColor = Color.rgb(redLevel, greenLevel, blueLevel);
                    targetRed = random.nextInt(255);
                    targetGreen = random.nextInt(255);
                    targetBlue = 255 - Math.max(targetRed, targetGreen);
                }

                new StringBuilder().append("setting T: ").append(barLength).append(" ").append(barHeight).append(" correct: ").append(barLength == barHeight).toString();

                // Since state 0 forbids a match, a freshly started figure always goes to state 1.
                setState(barLength == barHeight ? 11 : 1);
                updateActivity(timeLimit, true);
                break;

            case 10:
                setState(0);
                updateActivity((int) (1000 * getSpeedFactor()), true);

                break;

            default:
                // Any other state pauses in 10 and then 0 builds a new figure; both steps use an
                // activity update of 1000 times the speed factor.
                setState(10);
                updateActivity((int) (1000 * getSpeedFactor()), true);
                break;
        }
    }

    @Override
    public final void draw(Canvas canvas, int width, int height, boolean newFrame) {
        if (newFrame) {
            topText = resources.getText(R.string.desc_game_illusion_tracks) + "";
            bottomText = topText;
            color2 = color3 = color4 = color1 = midGray;
            color5 = blackGray;
            fontSize = 18;

            // French text uses the smaller 15 font.
            if (resources.getText(R.string.language).equals("fr"))
                fontSize = 15;
            displayText = "";
        }
        super.draw(canvas, width, height, newFrame);

        drawPanel(color1, color2, color3, color4, color5, canvas);

        if (state == 11 || state == 1)
            drawCounters(state, canvas);

        Paint tPaint = new Paint();
        tPaint.setAntiAlias(true);
        tPaint.setStrokeCap(Paint.Cap.BUTT);
        tPaint.setStrokeWidth(10);
        if (animate) {
            canvas.save();
            // The rotation wraps only the figure; the restore below keeps it off the counters and
            // HUD.
            canvas.rotate(tiltAngle, width / 2, height / 2);

            tPaint.setColor(Color.WHITE);

            if (slidingStarted)
                tPaint.setColor(Color.DKGRAY);

            tPaint.setStrokeWidth(5f);
            // The rails start 20 apart at 85 left of centre and end 150 apart at 85 right, the
            // same 20 and 150 that size the ties, so each tie is sized from the gap at its x and
            // drawn 1.3 times that tall.
            canvas.drawLine(width / 2 - 85, height / 2 - 10, width / 2 + 85, height / 2 - 75, tPaint);
            canvas.drawLine(width / 2 - 85, height / 2 + 10, width / 2 + 85, height / 2 + 75, tPaint);

            float currentX = width / 2 - 85;
            float currentWidth = 20, widthA = 20, widthB = 150, trackWidth = 170;

            // Cross ties that widen and spread out along the track
            for (int i = 0; i < 15; i++) {
                // currentWidth runs from 20 at the left end toward 150 at the right; the stroke is
                // a tenth of it, and the next tie lies currentWidth squared over 220 further
                // right, so the first tie is 26 tall with stroke 2 and the next sits 400 / 220,
                // about 1.82 pixels, on.
                currentWidth = widthA + (currentX - width / 2 + trackWidth / 2) / trackWidth * (widthB - widthA);
                tPaint.setStrokeWidth(currentWidth / 10);
                canvas.drawLine(currentX, height / 2 - 1.3f * currentWidth / 2, currentX, height / 2 + 1.3f * currentWidth / 2, tPaint);
                currentX += currentWidth * currentWidth / 220;
            }

            tPaint.setColor(barColor);

            tPaint.setStrokeWidth(6);
            // The reference bar, barLength tall, stands 60 left of centre with stroke 6.
            canvas.drawLine(width / 2 - 40 - 20, height / 2 - barLength / 2, width / 2 - 40 - 20, height / 2 + barLength / 2, tPaint);

            if (isVictoryState() || isLossState())
                slidingStarted = true;

            // From 0 in steps of 2 the slide stops at exactly 80, leaving the compared bar 40 left
            // of centre, 20 right of the reference bar.
            if (slidingStarted && slideProgress < 80)
                slideProgress += 2;

            tPaint.setStrokeWidth(15);
            // The compared bar, barHeight tall, starts 40 right of centre and is drawn thicker
            // than the reference bar.
            canvas.drawLine(width / 2 + 40 - slideProgress, height / 2 - barHeight / 2, width / 2 + 40 - slideProgress, height / 2 + barHeight / 2, tPaint);

            canvas.restore();
            tiltAngle += 0.1f;

            if (redLevel < targetRed) redLevel++;
            if (greenLevel < targetGreen) greenLevel++;
            if (blueLevel < targetBlue) blueLevel++;
            if (redLevel > targetRed) redLevel--;
            if (greenLevel > targetGreen) greenLevel--;
            if (blueLevel > targetBlue) blueLevel--;

            // Each channel steps one unit per frame toward its target, and a new target is drawn
            // only once all three have arrived.
            if (redLevel == targetRed && greenLevel == targetGreen && blueLevel == targetBlue) {
                targetRed = random.nextInt(255);
                targetGreen = random.nextInt(255);
                targetBlue = 255 - Math.max(targetRed, targetGreen);
            }

            barColor = Color.rgb(redLevel, greenLevel, blueLevel);
        }
        if (state == 11 || state == 1)
            view.drawPercentBar(canvas);
        else drawCounters(state, canvas);

        drawHud(canvas);
    }

    @Override
    public final void reset(boolean immediate) {
        super.reset(immediate);

        // Difficulties outside 0 to 3 keep the time limit, step and choices from the last one that
        // set them.
        switch (getDifficulty()) {
            // The easiest level gives three values 30 apart, 50 to 110, with a 3000 limit.
            case 0:
                timeLimit = 3000;
                choices = 3;
                step = 30;
                break;
            case 1:
                timeLimit = 2000;
                step = 20;
                choices = 4;
                break;
            case 2:
                timeLimit = 1400;
                step = 15;
                choices = 6;
                break;
            case 3:
                timeLimit = 1000;
                step = 10;
                choices = 8;
                break;
        }
    }

    @Override
    public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
        super.handleInput(player1, player2, player3, player4);
        // Input is followed by an activity update with a fixed 2000.
        updateActivity(2000, true);
    }
}
