/*
 * Runs a length-judging round: a vertical line is split into two stacked segments, lengthA below
 * and lengthB above, with V-shaped fins at the bottom, the joint and the top. update steps a state
 * cycle in which state 0 picks a fresh unequal pair, and states 1 and 11 keep picking pairs, with
 * 11 meaning the pair is equal. draw reads the lengths, fin angle and slide fields that
 * pickLengths sets. Once isVictoryState or isLossState is true, draw slides the upper segment down
 * beside the lower one. reset takes the length spread and time limit from the difficulty.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor4.R;

// Used Moller-Lyer illusion
public class IllusionArrowGame extends GameMode {
    /**
     * resetPending marks a pair chosen from state 0 and tints both segments red and green;
     * animating starts the slide once a result state is seen and stays set until the next state-0
     * pick.
     */
    private boolean showArrows = true, resetPending = true, animating = false;
    /**
     * slideX and slideOffset are the compared segment's horizontal and vertical shift during the
     * slide; lengths are canvas pixels chosen as random(choices) * stepSize plus a base.
     */
    private int slideX = 0, slideOffset = 0, choices = 2, lengthA = 100, lengthB = 100, stepSize = 20, timeLimit = 1000;
    /**
     * Fin angle in radians from the vertical; this start value equals what pickLengths computes
     * for a roll of 20, PI / 3.5.
     */
    private float angle = 0.8975979F;

    /**
     * Chooses both lengths from choices evenly spaced values starting at 60 (stepSize 20 and
     * choices 4 give 60, 80, 100 or 120) and returns whether they are equal; with toggleState it
     * guarantees an unequal pair and restarts the slide, without it a 1-in-5 roll forces an equal
     * pair.
     */
    private boolean pickLengths(boolean toggleState) {
        lengthA = (random.nextInt(choices)) * stepSize + 60;
        lengthB = (random.nextInt(choices)) * stepSize + 60;

        // Each reroll draws lengthB from values 20 lower than the first draw (40, 60, 80 or 100 in
        // the example) and repeats while it still equals lengthA.
        while (toggleState && lengthA == lengthB)
            lengthB = (random.nextInt(choices)) * stepSize + 40;

        if (random.nextInt(5) == 1 && !toggleState)
            lengthB = lengthA;

        // Only a pair picked with toggleState keeps resetPending set, so the tint in draw marks
        // the first pair after state 0; zeroing the slide fields makes the new pair start
        // unshifted.
        resetPending = false;
        if (toggleState) {
            animating = false;
            slideX = 0;
            slideOffset = 0;
            resetPending = true;
        }

        // The divisor runs from 2.5 to 4.45 in steps of 0.05, so the angle runs from about 1.257
        // rad (roll 0) down to about 0.706 rad (roll 39); both stay below PI / 2, so cos stays
        // positive and the sign used in draw alone sets which way a fin points.
        angle = (float) (Math.PI / ((5f + (random.nextInt(40) / 10f)) / 2));

        return lengthA == lengthB;
    }

    @Override
    public final void update() {
        // Any state not listed goes to 10, 10 goes to 0 after a delay, 0 builds an unequal pair
        // and goes to 1, and 1 or 11 keep drawing pairs.
        switch (state) {
            case 0:
                // The return value is ignored because toggleState guarantees unequal lengths,
                // which matches state 1.
                pickLengths(true);
                updateActivity(timeLimit, true);
                setState(1);
                break;

            case 1:
            case 11:
                setState(pickLengths(false) ? 11 : 1);
                updateActivity(timeLimit, true);
                break;

            case 10:
                setState(0);
                // delay is declared in this case and reused by the default branch, which compiles
                // because a switch body is one scope; the wait here is 1000 times the speed factor
                // against 100 there.
                int delay = (int) (1000 * getSpeedFactor());
                if (activity != null) activity.startTiming(delay);
                break;

            default:
                setState(10);
                delay = (int) (100 * getSpeedFactor());
                if (activity != null) activity.startTiming(delay);
                break;
        }
    }

    @Override
    public final void draw(Canvas canvas, int width, int height, boolean newFrame) {
        // Texts, panel colours and font size are set only on a new frame; when the language
        // resource reads fr the font drops to 14.
        if (newFrame) {
            topText = resources.getText(R.string.desc_game_illusion_arrow) + "";
            bottomText = topText;
            color3 = color2 = color1 = color4 = midGray;
            color5 = blackGray;
            fontSize = 20;

            if (resources.getText(R.string.language).equals("fr"))
                fontSize = 14;

            displayText = "";
        }
        super.draw(canvas, width, height, newFrame);
        drawPanel(color1, color2, color3, color4, color5, canvas);

        // In states 1 and 11 the counters go under the figure and the percent bar over it; in
        // other states the counters are drawn last, on top.
        if (state == 11 || state == 1)
            drawCounters(state, canvas);

        Paint blah = new Paint();
        blah.setAntiAlias(true);

        if (showArrows) {
            blah.setColor(Color.WHITE);

            if (animating)
                blah.setColor(Color.GRAY);

            blah.setStrokeWidth(10);
            blah.setStrokeCap(Paint.Cap.ROUND);
            // middleY holds the horizontal centre and middleX the vertical one; for lengthA 80,
            // lengthB 100 and height 800, longestArm is 220 and startY, the bottom end, is 400 +
            // 110 - 40 = 470, putting the top end at 290.
            int longestArm = lengthA + 40 + lengthB;
            int middleY = width / 2;
            int middleX = height / 2;

            int startY = middleX + longestArm / 2 - 40;
            // Fins at the bottom and top ends point downward (plus cos) and those at the joint
            // point upward (minus cos), each 40 pixels long.
            canvas.drawLine(middleY - 40 * (float) Math.sin(angle), startY + 40 * (float) Math.cos(angle),
                            middleY, startY,
                            blah); // Left to center

            canvas.drawLine(middleY + 40 * (float) Math.sin(angle), startY + 40 * (float) Math.cos(angle),
                            middleY, startY,
                            blah); // Right to center

            canvas.drawLine(middleY - 40 * (float) Math.sin(angle), startY - lengthA - 40 * (float) Math.cos(angle),
                            middleY, startY - lengthA,
                            blah); // Left to lengthA

            canvas.drawLine(middleY + 40 * (float) Math.sin(angle), startY - lengthA - 40 * (float) Math.cos(angle),
                            middleY, startY - lengthA,
                            blah); // Right to lengthA

            canvas.drawLine(middleY - 40 * (float) Math.sin(angle), startY + 40 * (float) Math.cos(angle) - lengthA - lengthB,
                            middleY, startY - lengthA - lengthB,
                            blah); // Left to lengthB

            canvas.drawLine(middleY + 40 * (float) Math.sin(angle), startY + 40 * (float) Math.cos(angle) - lengthA - lengthB,
                            middleY, startY - lengthA - lengthB,
                            blah); // Right to lengthB

            blah.setStrokeCap(Paint.Cap.BUTT);
            // The slide keeps running on later frames even after the state moves on, until
            // pickLengths(true) clears it.
            if (isVictoryState() || isLossState())
                animating = true;

            if (animating) {
                // Each frame shifts the compared segment right by 1 up to 15 and down by 3 up to
                // lengthA; with lengthA 80 it reaches 78 after 26 frames and is clamped from 81 to
                // 80, where its lower end sits level with startY beside the main segment.
                if (slideX < 15)
                    slideX++;
                if (slideOffset < lengthA)
                    slideOffset += 3;
                if (slideOffset > lengthA)
                    slideOffset = lengthA;
                blah.setColor(Color.WHITE);
            }
            // resetPending overrides the colours set above, so a state-0 pair shows red and green
            // even while sliding.
            if (resetPending)
                blah.setColor(Color.rgb(255, 100, 100));
            canvas.drawLine(middleY, startY, middleY, startY - lengthA, blah); // Main line

            if (resetPending)
                blah.setColor(Color.rgb(100, 255, 100));
            canvas.drawLine(slideX + middleY, startY - lengthA + slideOffset, slideX + middleY, startY - lengthA - lengthB + slideOffset, blah); // Compared line
        }
        if (state == 11 || state == 1)
            view.drawPercentBar(canvas);
        else drawCounters(state, canvas);

        drawHud(canvas);
    }

    @Override
    public final void reset(boolean immediate) {
        super.reset(immediate);

        // Higher difficulties shorten the time limit and use more, finer length steps, which makes
        // the differences harder to see. Difficulties outside 0 to 3 keep the previous values.
        switch (getDifficulty()) {
            case 0:
                timeLimit = 3000;
                choices = 3;
                stepSize = 30;
                break;
            case 1:
                timeLimit = 2500;
                stepSize = 20;
                choices = 4;
                break;
            case 2:
                timeLimit = 1600;
                stepSize = 15;
                choices = 6;
                break;
            case 3:
                timeLimit = 1200;
                stepSize = 10;
                choices = 8;
                break;
        }
    }

    @Override
    public final void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
        super.handleInput(player1, player2, player3, player4);
        // Input is followed by the same activity update that update uses, with a fixed 2000
        // instead of timeLimit.
        updateActivity(2000, true);
    }
}
