/*
 * Runs a length-judging round with a T shape: a horizontal bar barLength wide and a vertical bar
 * barHeight tall hanging just below it. Both bars turn slowly about the canvas centre while their
 * colour drifts. update draws new lengths and sets state 11 when they are equal and 1 otherwise.
 * Once isVictoryState or isLossState is true, draw turns the vertical bar a further 90 degrees so
 * it lies level under the horizontal bar with their right ends aligned. reset sets the length
 * spread and time limit from the difficulty.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

public class IllusionTGame extends GameMode {
    /**
     * Current and target colour channels; blue is always 255 minus the larger of red and green, so
     * a colour is mostly blue only when both others are low.
     */
    private int redLevel, greenLevel, blueLevel, targetRed, targetGreen, targetBlue;
    private boolean animate = true, rotating = false;
    private int barLength = 100, barHeight = 100, step = 10, choices = 4;
    /**
     * spinAngle is in degrees and grows by one per drawn frame; rotationProgress counts the
     * vertical bar's extra turn from 0 to 90 in steps of 2.
     */
    private int barColor = Color.WHITE, spinAngle = 10, rotationProgress = 0, timeLimit = 1000;

    @Override
    public final void update() {
        switch (state) {
            case 0:
            case 1:
            case 11:
                // State 0 starts a new figure: it forces unequal lengths, stops the turn and picks
                // a fresh colour and target, while states 1 and 11 only redraw lengths and force
                // an equal pair on a 1-in-4 roll.
                boolean newT = state == 0;
                barLength = (random.nextInt(choices)) * step + 60;
                barHeight = (random.nextInt(choices)) * step + 60;

                while (newT && barLength == barHeight)
                    barHeight = (random.nextInt(choices)) * step + 60;
                if (random.nextInt(4) == 1 && !newT)
                    barHeight = barLength;

                if (newT) {
                    rotating = false;
                    rotationProgress = 0;
                    redLevel = random.nextInt(255);
                    greenLevel = random.nextInt(255);
                    blueLevel = 255 - Math.max(redLevel, greenLevel);
                    barColor = Color.rgb(redLevel, greenLevel, blueLevel);
                    targetRed = random.nextInt(255);
                    targetGreen = random.nextInt(255);
                    targetBlue = 255 - Math.max(targetRed, targetGreen);
                }

                new StringBuilder().append("setting T: ").append(barLength).append(" ").append(barHeight).append(" correct: ").append(barLength == barHeight).toString();

                // Because state 0 forbids equal lengths, a new figure always enters state 1.
                setState(barLength == barHeight ? 11 : 1);
                updateActivity(timeLimit, true);
                break;

            case 10:
                setState(0);
                updateActivity((int) (1000 * getSpeedFactor()), true);

                break;

            default:
                // Any other state waits in 10 and then returns to 0 for a new figure, each step
                // with an activity update of 1000 times the speed factor.
                setState(10);
                updateActivity((int) (1000 * getSpeedFactor()), true);
                break;
        }
    }

    @Override
    public final void draw(Canvas canvas, int width, int height, boolean newFrame) {
        if (newFrame) {
            topText = resources.getText(R.string.desc_game_illusion_t) + "";
            bottomText = topText;
            color3 = color2 = color1 = color4 = midGray;
            color5 = blackGray;
            fontSize = 20;
            displayText = "";
        }
        super.draw(canvas, width, height, newFrame);

        drawPanel(color1, color2, color3, color4, color5, canvas);

        if (state == 11 || state == 1)
            drawCounters(state, canvas);

        Paint tPaint = new Paint();
        tPaint.setAntiAlias(true);
        tPaint.setStrokeCap(Paint.Cap.BUTT);
        tPaint.setStrokeWidth(20);
        tPaint.setColor(barColor);
        if (animate) {
            canvas.save();
            // save and restore keep this rotation and the extra turn below off the counters and
            // HUD drawn afterwards.
            canvas.rotate(spinAngle, width / 2, height / 2);
            canvas.drawLine(width / 2 - barLength / 2, height / 2 - 30, width / 2 + barLength / 2, height / 2 - 30, tPaint);

            if (isVictoryState() || isLossState())
                rotating = true;

            int moveNum = 0;

            if (rotating) {
                // The extra turn pivots on the centre and moveNum lifts the bar in step, so at 90
                // degrees its start lies barLength / 2 right of centre, matching the horizontal
                // bar's right end; for barLength 90, moveNum ends at 90 * 27 / 90 = 27 and the
                // start lands 18 + 27 = 45 right.
                canvas.rotate(rotationProgress, width / 2, height / 2);

                // Starting from 0 in steps of 2, the progress hits 90 exactly and stays there.
                if (rotationProgress != 90)
                    rotationProgress += 2;
                moveNum = rotationProgress * ((barLength / 2) - 18) / 90;
            }

            canvas.drawLine(width / 2, height / 2 - 18 - moveNum, width / 2, height / 2 - 18 + barHeight - moveNum, tPaint);

            canvas.restore();

            spinAngle++;

            // Color fade
            if (redLevel < targetRed)
                redLevel++;
            if (greenLevel < targetGreen)
                greenLevel++;
            if (blueLevel < targetBlue)
                blueLevel++;

            if (redLevel > targetRed)
                redLevel--;
            if (greenLevel > targetGreen)
                greenLevel--;
            if (blueLevel > targetBlue)
                blueLevel--;

            // Channels move one unit per frame, so a new target is drawn only once all three have
            // arrived, and the drift never stops.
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

        // Harder levels shrink the length spread and the time limit; at difficulty 3, ten-pixel
        // steps over eight values give lengths 60 to 130.
        switch (getDifficulty()) {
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
        // Input is followed by an activity update with a fixed 2000 rather than timeLimit.
        updateActivity(2000, true);
    }
}
