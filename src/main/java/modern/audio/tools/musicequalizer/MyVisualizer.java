/*
 * Draws FFT data as 24 columns of flat coloured tiles. onSizeChanged sizes the tiles and the grid.
 * updateVisualizerWithFft stores the latest capture and requests a redraw. draw turns byte pairs
 * into a scaled log magnitude and stacks tiles upward from the bottom for each column.
 */
package modern.audio.tools.musicequalizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MyVisualizer extends View {

	private byte[] mBytes;
	private float[] mPoints;
	private Paint mPaint;
	Paint mForePaint = new Paint();
	Bitmap[] mBmpArray;
	int wTilesize;
	int hTilesize;
	int no_of_colomuns;
	int[] magnitudePoints;
	int[] max = new int[34];
	int[] temp = new int[32];
	private int images_drawn_starting_point;
	private float changeFromLeft;
	private float changeFromTop;
	private final String color = "#359495";
	private final int IMAGES_LENTH = 19 ;

	public MyVisualizer(Context context) {
		super(context);
		init();
	}

	public MyVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyVisualizer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int viewWidth = w;
		int viewHeight = h;
		images_drawn_starting_point=viewHeight;

		// Splits the width into 24 columns with a 2 px gap, e.g. w=480 gives 18 px tiles stepped
		// by 21 px.
		wTilesize = ((viewWidth / 24)-2);

		// Reserves 18 px, then fits 19 rows, e.g. h=400 gives 382/19 = 20 px tiles stepped by 22.5
		// px.
		viewHeight-=18;
		hTilesize = viewHeight / IMAGES_LENTH;
		
		no_of_colomuns = 24;
		magnitudePoints = new int[no_of_colomuns];

		changeFromLeft = wTilesize + 3 ;
		changeFromTop =hTilesize +(float)(2.5);
		
		// The tile bitmaps depend on the size, so they are rebuilt on every size change.
		for (int i = 0; i < 24; i++) {
			loadTile(i, color);
		}
		
		
	}

	public void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(5f);
		mBmpArray = new Bitmap[24];
		// A zero-filled buffer lets draw run before the first capture arrives.
		mBytes = new byte[100];
		for (int i = 0; i < mBytes.length; i++)
			mBytes[i] = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (mBytes != null) {
			if (mPoints == null || mPoints.length < mBytes.length * 4) {
				mPoints = new float[mBytes.length * 4];
			}
					for (int i = 0; i < no_of_colomuns; i++) {
						// Bytes 2i and 2i+1 are taken as the real and imaginary parts for column
						// i.
						byte rfk = mBytes[2 * i];
				        byte ifk = mBytes[2 * i + 1];
				        // Example: parts 3 and 4 give 25, 10*log10 is about 13.98, cast to 13, and
				        // times 8 is 104.
				        int dbValue = (int) (10 * Math.log10(rfk * rfk + ifk * ifk));
				         double magnitude = Math.round(dbValue * 8);
				        try {
				        	magnitudePoints[i] = (int) magnitude;					        	
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				    }
					try {
						
					int left = 0 ;
				    for (int i = 0; i < no_of_colomuns; i++) {
				        // The first tile sits one step above the view's bottom edge, and each
				        // further tile moves up one step.
				        int top = images_drawn_starting_point - (int) changeFromTop;
				        // A larger magnitude draws fewer tiles. 104 gives 19 - 104/19 = 19 - 5 =
				        // 14 tiles.
				        int cnt=IMAGES_LENTH-(magnitudePoints[i] / IMAGES_LENTH);
				        for (int j = 0; j < cnt; j++) {
				        	canvas.drawBitmap(mBmpArray[i%24], left, top, mPaint);
				        	top-=changeFromTop;
				        }
				        left+=changeFromLeft;
				    }
					} catch (Exception e) {
				            e.getMessage();
				        }	
		}
	}
	

	public void loadTile(int key, String color) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(wTilesize, hTilesize,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			Paint p = new Paint();
			p.setColor(Color.parseColor(color));
			Rect rectangle = new Rect(0, 0, wTilesize, hTilesize);
			canvas.drawRect(rectangle, p);
			mBmpArray[key] = bitmap;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void updateVisualizerWithFft(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}

}
