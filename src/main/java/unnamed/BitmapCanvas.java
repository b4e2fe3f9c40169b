/*
 * Pairs an ARGB_8888 bitmap with a canvas that draws into it, so callers draw through the canvas
 * and read the pixels from the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapCanvas
{
	private Bitmap bitmap;
	private Canvas canvas;
	
	public BitmapCanvas(int width, int height)
	{
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}
	
	/**
	 * After recycle both getters return null, so the object cannot be drawn into again.
	 */
	public void recycle()
	{
		bitmap.recycle();
		bitmap = null;
		canvas = null;
	}
	
	public Canvas getCanvas()
	{
		return canvas;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
