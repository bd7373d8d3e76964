/*
 * Shows arithmetic, prime and comparison statements and marks each round by the flag newEquation
 * returns. update drives the cycle: from state 10 to 0, where a first statement is built with
 * invert forced off, then rounds that set state 11 when newEquation returned true and 1 otherwise.
 * newEquation picks a question type by difficulty weights and writes displayText and textColor,
 * which draw shows outside states 0 and 10. reset builds the prime list that the prime questions
 * look up.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

import sylalio.games.reactor4.R;

import java.util.ArrayList;

public class EquationGame extends GameMode {
    /**
     * Filled by reset with the primes below primeLimit as boxed Integers; newEquation tests
     * membership with contains.
     */
    private ArrayList primes = new ArrayList();
    private int primeLimit = 200;
    /**
     * newEquation picks textColor uniformly from these six on each call.
     */
    private int[] colors = new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.rgb(160, 32, 240)};

    /**
     * Types 0 and 2 show a op b = c. Types 1 and 3 show the inverse c op b = a, so a true triple
     * reads correctly in either form. Any other type leaves displayText untouched.
     */
    private void setEquationText(int a, int b, int c, int t) {
    	switch (t) {
    		case 0:
    			displayText = a + " + " + b + " = " + c;
    			break;
    		case 1:
    			displayText = c + " - " + b + " = " + a;
    			break;
    		case 2:
    			displayText = a + " * " + b + " = " + c;
    			break;
    		case 3:
    			displayText = c + " / " + b + " = " + a;
    			break;
    	}
    }
    
    /*
     *0 = normal equation
     *1 = inverted equation
     *2 = multiplication
     *3 = division
     *4 = prime
     *5 = GREATER/LESS THAN
     */
    
    private boolean newEquation(boolean correct) {
    	// The returned invert flag selects the correct form for sums, products and comparisons,
    	// and a listed prime for type 4; update maps true to state 11.
    	textColor = colors[random.nextInt(colors.length)];
    	
    	// These defaults equal difficulty 1 and stay in force for any difficulty outside 0..3.
    	// scale bounds sums, mul products, pri_scale prime candidates, and gt_scale and denom the
    	// fraction parts; diff, div, pri and gt weigh the types.
    	int scale = 30;
    	int diff = 20;
    	int denom = 10;
    	int pri = 10;
    	int pri_scale = 100;
    	int mul = 20;
    	int gt = 15;
    	int gt_scale = 15;
    	int div = 15;
    	
    	switch (getDifficulty()) {
    		// pri is 0 here, so the prime range is empty and type 4 can never be chosen at
    		// difficulty 0.
    		case 0:
    			scale = 20;
    			diff = 60;
    			denom = 6;
    			pri = 0;
    			pri_scale = 100;
    			mul = 10;
    			gt = 5;
    			gt_scale = 11;
    			div = 35;
    			break;
    		case 1:
    			scale = 30;
    			diff = 20;
    			denom = 10;
    			pri = 10;
    			pri_scale = 100;
    			mul = 20;
    			gt = 15;
    			gt_scale = 15;
    			div = 15;
    			break;
    		case 2:
    			scale = 80;
    			diff = 30;
    			denom = 15;
    			pri = 10;
    			pri_scale = 200;
    			mul = 40;
    			gt = 20;
    			gt_scale = 20;
    			div = 20;
    			break;
    		case 3:
    			scale = 300;
    			diff = 30;
    			denom = 25;
    			pri = 10;
    			pri_scale = 500;
    			mul = 100;
    			gt = 20;
    			gt_scale = 30;
    			div = 20;
    			break;
    	}
    	
    	int type = 0;
    	
    	// Draws one roll over the summed weights to pick the question type. With the frame 1
    	// weights (20, 15, 10, 15) ran lies in 0..59: 0..20 gives an addition or subtraction,
    	// 21..35 a multiplication or division, 36..45 a prime question and 46..59 a comparison.
    	int ran = random.nextInt(diff + div + pri + gt);
    	
    	if (ran <= diff) {
    		type = random.nextInt(2);
    	}
    	else if (ran <= diff + div) {
    		type = random.nextInt(2) + 2;
    	}
    	else if (ran <= diff + div + pri) {
    		type = 4;
    	}
    	else if (ran <= diff + div + pri + gt) {
    		type = 5;
    	}
    		    	
    	int answer = 0;
    	
    	boolean invert = false;
    	
    	// A 1 in 3 roll asks for the correct form.
    	ran = random.nextInt(3);
    	if (ran == 1) {
    		invert = true;
    	}
    	
    	// When newEquation is called with correct = true, invert is forced to false, so the
    	// question shown is always one of the non-inverted variants. The return value is that same
    	// invert flag.
    	if (correct) invert = false;
    	
    	if (type == 0 || type == 1) {
    		// Both terms are drawn below scale and redrawn until the sum is at most scale. For
    		// example, 12 + 9 = 21 is kept at difficulty 1, where scale is 30.
    		int a = random.nextInt(scale);
    		int b = random.nextInt(scale);
    		answer = a + b;
    		while (answer > scale) {
    			a = random.nextInt(scale);
        		b = random.nextInt(scale);
        		answer = a + b;
    		}
    		
    		if (invert) {
    			setEquationText(a, b, answer, type);
    		}
    		else {
    			// In the false form, half the time the shown result is off by 1..5, or by 10 with
    			// chance 1/3, in either direction, so it is close but never equal. Otherwise it is
    			// any value below scale other than the answer.
    			int shift = 0;
    			if (random.nextInt(2) == 0) {
    				shift = random.nextInt(5) + 1;
    				if (random.nextInt(3) == 0) {
    					shift = 10;
    				}
    				
    				int sign = random.nextInt(2);
    				if (sign == 0) {
    					shift *= -1;
    				}
    				setEquationText(a, b, answer + shift, type);
    			}
    			else {
    				int randshift = random.nextInt(scale);
    				while (randshift == answer) randshift = random.nextInt(scale);
    				setEquationText(a, b, randshift, type);
    			}
    		}
    	}
    	else if (type == 2 || type == 3) {
    		// Factors run from 2 to mul+1 and are redrawn until the product is at most mul. At
    		// difficulty 0 (mul 10) only the products 4, 6, 8, 9 and 10 can come up.
    		int a = random.nextInt(mul) + 2;
    		int b = random.nextInt(mul) + 2;
    		answer = a * b;
    		while (answer > mul) {
    			a = random.nextInt(mul) + 2;
        		b = random.nextInt(mul) + 2;
        		answer = a * b;
    		}
    		
    		if (invert) {
    			setEquationText(a, b, answer, type);
    		}
    		else {
    			// These are the same false forms as for sums, except the offset is only 1..5 and
    			// never 10.
    			int shift = 0;
    			if (random.nextInt(2) == 0) {
    				shift = random.nextInt(5) + 1;
    				
    				int sign = random.nextInt(2);
    				if (sign == 0) {
    					shift *= -1;
    				}
    				setEquationText(a, b, answer + shift, type);
    			}
    			else {
    				int randshift = random.nextInt(mul);
    				while (randshift == answer) randshift = random.nextInt(mul);
    				setEquationText(a, b, randshift, type);
    			}
    		}
    	}
    	else if (type == 4) {
    		// Values are redrawn until their membership in primes equals invert; 0 and 1 count as
    		// non-prime. Difficulty 3 also rejects even values, so every value shown there is odd.
    		int randval = random.nextInt(pri_scale);
    		boolean prime = primes.contains(randval);
    		while (prime != invert || (getDifficulty() == 3 && randval % 2 == 0)) {
    			randval = random.nextInt(pri_scale);
        		prime = primes.contains(randval);
    		}
    		displayText = randval + " " + resources.getText(R.string.game_equation_prime);
    	}
    	else if (type == 5) {
    		//18/3 > 4
    		float rand = (random.nextFloat() * (gt_scale - 1)) + 0.3f;
    		float bound = 1 + random.nextFloat();
    		int top = 0;
    		int bottom = 0;
    		top = random.nextInt(2 * gt_scale) + 2;
    		bottom = random.nextInt(denom) + 2;
    		while (Math.abs(rand - ((float)top / bottom)) > bound) {
    			top = random.nextInt(2 * gt_scale) + 2;
    			bottom = random.nextInt(10) + 2;    			
    			
    		}
    		float res2 = (float)top / bottom;
    		
    		// The other side is an integer near the fraction, redrawn with a wider spread until it
    		// differs. For example, 18/3 = 6 first gives 5 or 6, and a redraw gives 4, 5 or 7, but
    		// never 6.
    		rand = (int)(res2 + (random.nextFloat() - 0.5f) * 2);
    		 
    		while (Math.abs(res2 - rand) < 0.001f){
    			rand = (int)(res2 + (random.nextFloat() - 0.5f) * 3);
    		}
    			
    		// rev decides which side the fraction is printed on. Without rev the values swap, so
    		// rand always holds the left-hand value and res2 the right.
    		boolean rev = random.nextBoolean();
    		
    		if (!rev) {
    			float temp = res2;
    			res2 = rand;
    			rand = temp;
    		}

    		// The sign is correct when invert is set and reversed otherwise. With rev, invert,
    		// rand 7 and 18/3 = 6, the text is 7 > 18/3.
    		String insert = ">";
    		if (invert && rand < res2 || !invert && rand > res2) {
    			insert = "<";
    		}
    		
    		if (rev) {
    			displayText = (int)rand + " " + insert + " " + top + "/" + bottom;
    		}
    		else {
    			displayText = top + "/" + bottom + " " + insert + " " + (int)res2;
    		}
    		
    	}
    	
    	return invert;
    }
    
    @Override
    public final void update() {
    	switch (state) {
	    	// State 0 shows the first statement of a run with invert forced off, then moves to
	    	// state 1.
	    	case 0:
	    		boolean correct = newEquation(true);	
	    		updateActivity(4000, true);
            	setState(1);	    	
	    		break;	    		
	    	case 1:
	    	case 11:	    		
	    		// Each later round sets state 11 when newEquation returned true and state 1
	    		// otherwise, each lasting 4000 ms.
	    		correct = newEquation(false);
	    		if (!correct) {
	    			setState(1);	    			    	
	    		}
	    		else {
	    			setState(11);
	    		}
	    		updateActivity(4000, true);
	    		break;
	    	// State 10 schedules state 0 after 2000 ms times the speed factor. Any other state
	    	// goes to 10 after only 100 ms times the speed factor. Both timers are skipped when no
	    	// activity is attached.
	    	case 10:
	    		setState(0);
        		int count = (int)(2000 * getSpeedFactor());
        		if (activity != null) {
        			activity.startTiming(count);
        		}
	    		break;
	    	default:
	    		setState(10);
	    		count = (int)(100 * getSpeedFactor());
        		if (activity != null) {
        			activity.startTiming(count);
        		}
        		break;
    	}    
    }
    
    @Override
    public final void draw(Canvas canvas, int screenWidth, int screenHeight, boolean newFrame) {
    	if (newFrame)	{
        	topText = "" + resources.getText(R.string.desc_game_equation);
        	bottomText = topText;
        	color1 = midGray;
        	color2 = midGray;
        	color3 = midGray;
        	color4 = midGray;
        	color5 = blackGray;
        	fontSize = 20;
        	textSize = 35;
        }
        
        super.draw(canvas, screenWidth, screenHeight, newFrame);                
                
        drawPanel(color1, color2, color3, color4, color5, canvas);
        drawCounters(state, canvas);
        
        // The statement stays hidden during the pause states 10 and 0.
        if (state != 10 && state != 0) {
        	drawText(canvas);
        }
        
        view.drawPercentBar(canvas);
        drawHud(canvas);               
    }
    		
    @Override
    public final void reset(boolean immediate) {
    	super.reset(immediate);
    	    	
    	//building prime list for checking primality later
    	boolean[] numbers = new boolean[primeLimit];
    	for (int i = 0; i < primeLimit; i++) {
    		numbers[i] = false;
    	}
    	
    	int square = (int)Math.floor(Math.sqrt(primeLimit));
    	
    	int s1 = 2;
    	
    	while (s1 < square) {
    		int s2 = 2*s1;
    		while (s2 < primeLimit) {
    			numbers[s2] = true;
    			s2 += s1;
    		}
    		s1++;
    	}
    	
    	// Every unstruck i from 2 on is appended, so 0 and 1 never enter the list.
    	for (int i = 2; i < primeLimit; i++) {
    		if (!numbers[i]) {
    			primes.add(i);
    		}
    	}    	
    }

    /**
     * Input passes to GameMode unchanged.
     */
    @Override
    public void handleInput(boolean player1, boolean player2, boolean player3, boolean player4) {
    	super.handleInput(player1, player2, player3, player4);
    }

}
