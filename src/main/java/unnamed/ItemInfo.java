package unnamed;

import android.graphics.Rect;
import android.text.TextPaint;

public final class ItemInfo {
	public Class type;
	public int id;
	public boolean enabled;
	
	// Constructor
	
	public ItemInfo() {}
	
	public ItemInfo(Class type, int id, boolean enabled) {
		this.type = type;
		this.id = id;
		this.enabled = enabled;
	}
	
	public static int fitTextSize(String text, int targetWidth, int startingSize) {
		int size = startingSize;
		
		// A target width of 0 gives size 0 without measuring.
		if (targetWidth == 0)
			size = 0;
		else {
			TextPaint p = new TextPaint();
			p.setTextSize(size);
			
			Rect r = new Rect();
			p.getTextBounds(text, 0, text.length(), r);
			
			while (r.width() > targetWidth) {
				// Size is lowered before each measure, so the result is the first size that fits.
				// It can go to 0 or below if the text never fits.
				size--;
				p.setTextSize(size);
				p.getTextBounds(text, 0, text.length(), r);
			}
		}
		
		return size;
	}
}
