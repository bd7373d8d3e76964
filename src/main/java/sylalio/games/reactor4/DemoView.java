/*
 * Plays a looping preview that cycles through ten game scenes, draws each one sideways into an
 * offscreen bitmap and copies a band of it onto the view, with a title above and purchase buttons
 * below. onDraw calls invalidate at its end, so it runs every frame, and every 4 seconds it asks
 * advanceScene to begin a switch. advanceScene, onDraw and setSpecialEntry share fadeAlpha,
 * sceneIndex and lastSwitchTime. A positive fadeAlpha is a fade to white before a switch, and a
 * negative one is the fade back in after it.
 */
package sylalio.games.reactor4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import unnamed.AdaptiveGame;
import unnamed.AreaGame;
import unnamed.Connect4Game;
import unnamed.CountShapesGame;
import unnamed.FindCircleGame;
import unnamed.FlagsGame;
import unnamed.GameMode;
import unnamed.IllusionArrowGame;
import unnamed.IllusionTGame;
import unnamed.IllusionTracksGame;
import unnamed.ItemInfo;
import unnamed.MenuScreen;

public class DemoView extends View{
	
	private String header;

	public DemoView(Context context) {
		super(context);
		init();
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DemoView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	private long lastSwitchTime;
	private int titleColor = Color.rgb(70, 70, 70);
	private int buttonColor = Color.rgb(10, 50, 10);
	private int backgroundColor = Color.rgb(40, 40, 40);
	private Canvas offscreenCanvas;
	private Bitmap snapshot;
	private int h;
	private int w;
	private GameMode scene;
	private GameView gameView;
	private long frameCount;
	private int pulse = 0;
	/**
	 * Index 0..9 of the loaded scene. init seeds it at random, and advanceScene increments it
	 * before picking a class, so the first scene shown is one past the random value, wrapping 9 to
	 * 0.
	 */
	private int sceneIndex = -1;
	/**
	 * The scene at this index is copied from a different bitmap band and gets no caption. Index 8,
	 * one below it, gets the demo_menu caption instead.
	 */
	private int demoSceneIndex = 9;
	private long lastFrameTime;
	private boolean exitShown;
	
	/**
	 * 0 means idle. 1..251 is the fade out before a switch, stepped by advanceScene. -250..-1 is
	 * the fade in after a switch, stepped by onDraw.
	 */
	private int fadeAlpha = 0;
	
	private boolean showMarketButton = true;
	private boolean showDevButton = true;
	/**
	 * onDraw shrinks this to 5 density units on short canvases, which also hides the "or" label
	 * between the buttons.
	 */
	private int gap = 25;
	private Random random = new Random();

	/**
	 * The first advanceScene call always loads a scene: lastSwitchTime is still 0 and scene is
	 * null, so it falls through to the switch branch.
	 */
	private void init() {
		header = getResources().getString(R.string.demo_header);
		sceneIndex = random.nextInt(10);
		gameView = new GameView(getContext());
		advanceScene();
		lastSwitchTime = System.currentTimeMillis();
		lastFrameTime = lastSwitchTime;
		frameCount = 0;
		showDevButton = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_showbuydev", false);
	}
	
	/**
	 * Only sets the flag; the next onDraw narrows the developer button and draws the exit button
	 * beside it.
	 */
	public void setExit()
	{
		exitShown = true;
	}
	
	/**
	 * Each call takes one step: start a fade (0 to 1), add 25, or, once the value reaches 250,
	 * switch scenes and set -250 so onDraw fades back in. From 1 the steps go 26, 51, ..., 251, so
	 * the switch comes on the eleventh call after the fade starts.
	 */
	private void advanceScene()
	{
		// right after a switch nothing happens unless a fade is already running
		if (System.currentTimeMillis() - lastSwitchTime > 0 && System.currentTimeMillis() - lastSwitchTime < 200 && fadeAlpha == 0)
		{}
		else
		if (fadeAlpha == 0 && scene != null)
			fadeAlpha = 1;
		else
		if (fadeAlpha < 250 && scene != null)
			fadeAlpha += 25;
		else
		{
			fadeAlpha = -250;
			// Indices 0..9 cycle here; 9 is the demo scene.
			if (sceneIndex < 9)
				sceneIndex++;
			else
			{
				sceneIndex = 0;
			}
			// Resetting these puts the next timed update 30 redraws after the switch and the next
			// switch 4 seconds after it.
			frameCount = 0;
			lastSwitchTime = System.currentTimeMillis();
			if (sceneIndex == 0)
				scene = new IllusionTGame();
			else
				if (sceneIndex == 1)
					scene = new FlagsGame();
					else if (sceneIndex == 2)
						scene = new CountShapesGame();
					else if (sceneIndex == 3)
						scene = new IllusionTracksGame();
					else if (sceneIndex == 4)
						scene = new FindCircleGame();
					else if (sceneIndex == 5)
						scene = new IllusionArrowGame();
					else if (sceneIndex == 6)
						scene = new AreaGame();
					else if (sceneIndex == 7)
						scene = new Connect4Game();
					else if (sceneIndex == 8)
						scene = new MenuScreen();
					else if (sceneIndex == 9)
					{
						scene = new AdaptiveGame();
						demoSceneIndex = 9;
					}
			
			// The new scene is attached to the shared gameView and given resources, then reset,
			// then updated once in state 0 and once in state 1 before any frame draws it.
			scene.attach(null, gameView);
			scene.resources = getResources();
			scene.reset(false);
			scene.state = 0;
			
			scene.update();
			scene.state = 1;
			scene.update();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		w = canvas.getWidth();
		h = canvas.getHeight();
		
		// Created once, on the first frame, at that canvas's size. textScale and density scale a
		// layout 320 units wide; for example, w 480 gives textScale 150 and density 1.5.
		if (snapshot == null)
		{
			snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			offscreenCanvas = new Canvas(snapshot);
			
			gameView.textScale = w*100/320;
			gameView.density = w/320f;
		}
		
		// While a fade out runs, every frame steps it, whether or not the 30 ms throttle below
		// allows a redraw.
		if (fadeAlpha > 0)
			advanceScene();
		
		Paint p = new Paint();
		p.setColor(backgroundColor);
		
		canvas.drawColor(Color.BLACK);
		p.setColor(backgroundColor);
		
		Paint s = new Paint();
		s.setAntiAlias(true);
		s.setColor(Color.WHITE);
		s.setTextSize(gameView.textScale*20/100);
		s.setTextAlign(Paint.Align.CENTER);
		s.setFakeBoldText(true);
		
		// The offscreen bitmap is redrawn at most once per 30 ms; frames in between reuse the last
		// snapshot.
		if (System.currentTimeMillis() - lastFrameTime > 30)
		{
			lastFrameTime = System.currentTimeMillis();
			frameCount++;
			
			// Scenes update on every 30th redraw, except index 7 (Connect4Game), which updates on
			// every 10th.
			if (frameCount % 30 == 0 || (sceneIndex == 7 && frameCount % 10 == 0))
			{
				scene.state = 1;
				scene.update();
			}
			
			offscreenCanvas.drawColor(Color.BLACK);
			offscreenCanvas.drawRoundRect(new RectF(0, 160*gameView.density, 320*gameView.density, 380*gameView.density), 10*gameView.density, 10*gameView.density, p);
			offscreenCanvas.save();
			// Rotating 90 degrees about (160,160) in density units turns the scene sideways, and
			// draw receives the height and width in swapped order.
			offscreenCanvas.rotate(90f, 160*gameView.density, 160*gameView.density);
			
			
			// Only the demo scene is told the bitmap size; the other scenes get 0.
			if (sceneIndex == demoSceneIndex)
			{
				gameView.viewHeight = snapshot.getHeight();
				gameView.viewWidth = snapshot.getWidth();
			}
			else
			{
				gameView.viewHeight = 0;
				gameView.viewWidth = 0;
			}

			scene.draw(offscreenCanvas, h, w, true);
			offscreenCanvas.restore();
			
			
			//fade alpha handling
			if (fadeAlpha != 0)
			{
				// A negative value is the fade in: its magnitude is the alpha, and it rises by 25
				// per redraw. For example, -250 draws alpha 250, then 225, and reaches 0 after ten
				// redraws. A positive value is drawn unchanged.
				int alpha = fadeAlpha;
				if (fadeAlpha < 0)
				{
					fadeAlpha += 25;
					if (fadeAlpha >= 0)
						fadeAlpha = 0;
					alpha = -alpha;
				}
				Paint fade = new Paint();
				fade.setColor(Color.argb(alpha, 255, 255, 255));
				offscreenCanvas.drawRect(0, 0, 320*gameView.density, 340*gameView.density, fade);
			}
			
			s.setColor(Color.GRAY);
			if (sceneIndex == demoSceneIndex-1)
				scene.topText = getResources().getString(R.string.demo_menu);
			if (sceneIndex != demoSceneIndex)
				offscreenCanvas.drawText(scene.topText, 160*gameView.density, 360*gameView.density, s);
		}
		s.setColor(Color.WHITE);
		canvas.drawText(header, 160*gameView.density, 75*gameView.density, s);

		s.setColor(titleColor);
		s.setTextSize(gameView.textScale*35/100);
		s.setFakeBoldText(true);
		
		canvas.drawText(getResources().getString(R.string.demo_game),  160*gameView.density, 45*gameView.density, s);
		
		// The demo scene copies bitmap rows 240..480 (density units) into 90..330. Other scenes
		// copy rows 160..380 into 90..310. Both are copied at 1:1 height.
		if (sceneIndex == demoSceneIndex)
			canvas.drawBitmap(snapshot, new Rect(0, (int)(240*gameView.density), (int)(320*gameView.density), (int)(480*gameView.density)), new RectF(0, 90*gameView.density, 320*gameView.density, 330*gameView.density), null);
		else
			canvas.drawBitmap(snapshot, new Rect(0, (int)(160*gameView.density), (int)(320*gameView.density), (int)(380*gameView.density)), new RectF(0, 90*gameView.density, 320*gameView.density, 310*gameView.density), null);
		
		// Here lastSwitchTime is set to now, so the elapsed time is 0. advanceScene therefore
		// skips its 200 ms guard, and if fadeAlpha is 0 it moves it to 1.
		if (System.currentTimeMillis() - lastSwitchTime > 4000)
		{
			lastSwitchTime = System.currentTimeMillis();
			advanceScene();
		}
		
		int y = (int)(310*gameView.density);
		int buttonheight = (int)(40*gameView.density);
		int marginside = (int)(5*gameView.density);
		int mbot = (int)(7*gameView.density);
		int buttonwidth = (int)(320*gameView.density);
		int buttons = 0;
		
		if (showMarketButton)
			buttons++;
		if (showDevButton)
			buttons++;
		
		// Buttons start 340 density units down. On canvases under 481 px tall the gap shrinks and
		// the buttons move up 30 raw pixels.
		y += 30*gameView.density;
		if (h < 481)
		{
			gap = (int)(5 * gameView.density);
			y -= 30;
		}
		
		// buttons is at most two, so this always sets the 60-unit height.
		if (buttons <= 2)
		{
			buttonheight = (int)(60*gameView.density);
		}
		
		// Text size used for both main button labels, as ItemInfo.fitTextSize returns it for the
		// market label at full width.
		int s1 = ItemInfo.fitTextSize(getResources().getString(R.string.demo_get_market), buttonwidth, gameView.textScale*20/100);
		
		Paint a = new Paint();

		// The green channel pulses: an even pulse rises by 4 and an odd one falls by 4, and the
		// end corrections flip the parity. From 50 it goes to 54, which becomes 53, then 49, 45,
		// ..., 5, which becomes 6, then climbs again.
		buttonColor = Color.rgb(10, 50+pulse, 10);
		if (pulse % 2 == 0)
			pulse += 4;
		else
			pulse -= 4;
			
		if (pulse > 50)
			pulse--;
		else
			if (pulse <= 5)
				pulse++;
	
		a.setColor(buttonColor);
		a.setAntiAlias(true);
	
		s.setColor(Color.WHITE);
		s.setTextSize(s1);
		
		Paint border = new Paint();
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setAntiAlias(true);
		border.setStrokeWidth(1);
		Paint u = new Paint();
		u.setTextAlign(Paint.Align.CENTER);
		u.setAntiAlias(true);
		u.setTextSize(gameView.textScale*15/100);
		u.setFakeBoldText(true);
		u.setColor(Color.GRAY);
		int radius = 10;
		if (showMarketButton)
		{
			canvas.drawRoundRect(new RectF(marginside, y, buttonwidth - marginside, y+buttonheight), radius, radius, a);
			canvas.drawRoundRect(new RectF(marginside, y, buttonwidth - marginside, y+buttonheight), radius, radius, border);
	
			canvas.drawText(getResources().getString(R.string.demo_get_market), buttonwidth/2, buttonheight/2+y+mbot, s);
			y += gap + buttonheight;
		}
		// Without the exit button, the developer button spans the full width. With it (below), the
		// button takes only the left three quarters.
		if (showDevButton && !exitShown)
		{
			// In the compact layout gap equals 5 density units, so the "or" label is skipped
			// there.
			if (showMarketButton && gap > 5*gameView.density)
				canvas.drawText(getResources().getString(R.string.demo_or), buttonwidth/2, y-gap/2+5, u);
			canvas.drawRoundRect(new RectF(marginside, y, buttonwidth - marginside, y+buttonheight), radius, radius, a);
			canvas.drawRoundRect(new RectF(marginside, y, buttonwidth - marginside, y+buttonheight), radius, radius, border);
			canvas.drawText(getResources().getString(R.string.demo_get_dev), buttonwidth/2, buttonheight/2+y+mbot-5, s);
			u.setFakeBoldText(false);
			// The subtitle comes from the pref_buydev_tag preference and falls back to
			// demo_get_dev_worldwide.
			canvas.drawText(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_buydev_tag", getContext().getString(R.string.demo_get_dev_worldwide)), buttonwidth/2, (buttonheight/2)+y+mbot+15, u);
		}
		if (showDevButton && exitShown)
		{
			if (showMarketButton && gap > 5*gameView.density)
				canvas.drawText(getResources().getString(R.string.demo_or), buttonwidth/2, y-gap/2+5, u);
			canvas.drawRoundRect(new RectF(marginside, y, w*3/4-marginside, y+buttonheight), radius, radius, a);
			canvas.drawRoundRect(new RectF(marginside, y, w*3/4-marginside, y+buttonheight), radius, radius, border);
			s.setTextSize(ItemInfo.fitTextSize(getResources().getString(R.string.demo_get_dev), w*3/4, s1));
			canvas.drawText(getResources().getString(R.string.demo_get_dev), w*3/4/2, buttonheight/2+y+mbot-5, s);
			u.setFakeBoldText(false);
			u.setTextSize(gameView.textScale*12/100);
			canvas.drawText(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_buydev_tag", getContext().getString(R.string.demo_get_dev_worldwide)), w*3/4/2, (buttonheight/2)+y+mbot+15, u);
		}
		
		if (exitShown)
		{
			a.setColor(Color.rgb(50, 0, 0));
			a.setAntiAlias(true);
			
			// The exit button fills the right quarter, from w*3/4 to the right margin, on the same
			// row as the developer button.
			canvas.drawRoundRect(new RectF(w*3/4, y, buttonwidth-marginside, y+buttonheight), radius, radius, a);
			canvas.drawRoundRect(new RectF(w*3/4, y, buttonwidth-marginside, y+buttonheight), radius, radius, border);
			s.setTextSize(gameView.textScale*18/100);
			canvas.drawText(getResources().getString(R.string.demo_exit), (buttonwidth+w*3/4-marginside)/2, buttonheight/2+y+mbot, s);
			u.setFakeBoldText(false);
		}
		// Requesting another draw here keeps onDraw running every frame.
		invalidate();
	}
	
	public void setSpecialEntry(int id)
	{
		header = getResources().getString(R.string.demo_header2);
		// A switch increments sceneIndex before loading, so the next switch loads index id-1. For
		// example, id 5 stores 3 and leads to FindCircleGame (index 4).
		sceneIndex = id - 2;
		// a switch time in the future forces the next scene to load right away
		lastSwitchTime = System.currentTimeMillis() + 500;
		advanceScene();
		// Moving lastSwitchTime 5 seconds into the past makes the next onDraw pass its 4-second
		// check at once.
		lastSwitchTime = System.currentTimeMillis() - 5000;
	}
}
