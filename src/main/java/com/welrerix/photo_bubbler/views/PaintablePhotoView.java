package com.welrerix.photo_bubbler.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PaintablePhotoView extends TouchImageView {
	public static final int PAINT_MODE = 0, ERASE_MODE = 1, DISABLE_MODE = 2;
	
	/**
	 * A move smaller than this on both axes is ignored, which keeps the path from gaining tiny
	 * segments.
	 */
	private static final float TOUCH_TOLERANCE = 4f;
	
	private static final int DEFAULT_BRUSH_COLOUR = 0xff000000;
	private static final int DEFAULT_BRUSH_SIZE = 12;
	
	private Bitmap mPaintBitmap;
	private Canvas mCanvas;
	private float mX, mY;
	
	private boolean mHasChanged = false;
	private boolean mDisabled = false;
	private boolean mPhotoLoaded = false;
	
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint();
	
	public PaintablePhotoView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}

	protected void init() {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(DEFAULT_BRUSH_COLOUR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(DEFAULT_BRUSH_SIZE);
	}
	
	public void resetChangeListener(){
		mHasChanged = false;
	}
	
	/**
	 * Returns whether or not the paintable portion of the photo view has changed 
	 * since the change listener was reset.
	 * 
	 * @return whether or not the paintable portion of the photo view has changed
	 * @see resetChangeListener
	 */
	public boolean hasChanged(){
		return mHasChanged;
	}
	
	/**
	 * Returns whether or not there is a photo bitmap currently loaded
	 * in the view.
	 * 
	 * @return whether or not there is a photo loaded
	 * @see setPhotoBitmap
	 */
	public boolean isPhotoLoaded(){
		return mPhotoLoaded;
	}
	
	/**
	 * Sets the colour of the brush.
	 * @param c Colour for the brush.
	 */
	public void setBrushColour(int c){
		mPaint.setColor(c);
	}
	
	/**
	 * Get a copy of the paint bitmap.
	 * Returns null if no photo has been loaded
	 * @return Copy of the paint bitmap, or null if no photo loaded
	 */
	public Bitmap getPaintedBitmap(){
		// A copy, so the caller cannot alter the view's marks.
		return mPhotoLoaded ? mPaintBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
	}
	
	/**
	 * Set the photo bitmap for this view. If the bitmap is null then it will unload
	 * the photo from the view. 
	 * @param b Bitmap photo
	 */
	public void setPhotoBitmap(Bitmap b) {
		this.setImageBitmap(b);
		
		mPhotoLoaded = b != null;
		
		if(mPhotoLoaded){
			createPaintableBitmap(b.getWidth(), b.getHeight());
		}
		else{
			if(mPaintBitmap != null){
				mPaintBitmap.recycle();
				mPaintBitmap = null;
			}
			mCanvas = null;
		}
		invalidate();
	}
	
	/**
	 * Create the paintable bitmap.
	 * @param width Width of paintable bitmap
	 * @param height Height of paintable bitmap
	 */
	private void createPaintableBitmap(int width, int height){
		final Bitmap newBitmap = Bitmap.createBitmap(
				width, height, Bitmap.Config.ARGB_8888);
		final Canvas newCanvas = new Canvas();
		newCanvas.setBitmap(newBitmap);
		
		//Keep old marks if there was one
		if(mPaintBitmap != null){
			newCanvas.drawBitmap(mPaintBitmap, 0, 0, null);
		}
		
		mPaintBitmap = newBitmap;
		mCanvas = newCanvas;
	}
	
	/**
	 * Use a bitmap to load a pre-stored bitmap into the paint canvas,
	 * can be used to load from external files or other in-memory bitmaps.
	 * Can provide option to not mark the bitmap as changed if it was
	 * loaded from a file. If the photo has not been loaded then this will
	 * not do anything. Photo and will refresh view.
	 * @param b Bitmap to replace whatever is currently on the paint canvas
	 * @param changed boolean for whether to mark paint canvas as changed
	 */
	public void setPaintedBitmap(Bitmap b, boolean changed){
		if(mPhotoLoaded){
			// Draws b over the current marks with normal blending at the top-left. Nothing happens
			// without a photo, and then the change flag is left as it was.
			mCanvas.drawBitmap(b, 0, 0, null);
			mHasChanged = changed;	
		}
		invalidate();
	}
	
	/**
	 * Clear the painted bitmap and refresh view.
	 */
	public void clear(){
		if(mPhotoLoaded) {
			// Zero is fully transparent, so the photo shows through everywhere.
			mPaintBitmap.eraseColor(0);
			invalidate();
			mHasChanged = true;	
		}
	}
	
	/**
	 * Set the drawing mode.
	 * 
	 * @param mode PAINT_MODE, ERASE_MODE, or DISABLE_MODE. 
	 * Paint and Erase mode use paint canvas for drawing with different brushes, and
	 * Disable mode does nothing with the brush and instead lets the photo handle
	 * the touch events via super method if called.
	 */
	public void setMode(int mode){
		switch(mode){
			case PAINT_MODE:
				mPaint.setXfermode(null);
				mDisabled = false;
				break;
			case ERASE_MODE:
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				mDisabled = false;
				break;
			case DISABLE_MODE:
				// The brush and its blend mode are kept, so leaving this mode restores nothing.
				mDisabled = true;
				break;
			// Unknown mode values are ignored and the current mode stays.
			default:
				break;
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mPhotoLoaded){
          canvas.drawBitmap(mPaintBitmap, matrix, null);
        }
        canvas.drawPath(mPath, mPaint);
    }
	
	/**
	 * Handle a touch at the beginning of a touch event.
	 * @param x x-coord of the touch
	 * @param y y-coord of the touch
	 */
	private void touchStart(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
	/**
	 * Handle a touch in the process of a touch event (i.e., move)
	 * @param x x-coord of the touch
	 * @param y y-coord of the touch
	 */
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Uses the last point as the control and the midpoint as the end, smoothing the
            // stroke. From (0,0), a touch at (10,0) ends the curve at (5,0).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }
    
    /**
     * Handle a touch at the end of a touch event
     */
    private void touchUp() {
        // Finishes the path at the last point the tolerance accepted.
        mPath.lineTo(mX, mY);
        if(mPhotoLoaded){
          // The live path is in view coordinates, drawn straight onto the view canvas. It is
          // mapped through invertedMatrix before going into the photo-sized paint bitmap.
          mPath.transform(invertedMatrix);
          // Scales the brush the same way, so a factor of 2 turns 12 into 24 and the committed
          // stroke keeps its on-screen width.
          mPaint.setStrokeWidth(invertedMatrix.mapRadius(DEFAULT_BRUSH_SIZE));
          mCanvas.drawPath(mPath, mPaint);
          // Restores the preview width.
          mPaint.setStrokeWidth(DEFAULT_BRUSH_SIZE);
        }
        mPath.reset();
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Returning true keeps the move and up events coming after a down.
    	boolean handled = true;
    	if(mDisabled){
    		handled = super.onTouchEvent(event);
    	}
    	else {
	    	float x = event.getX();
	        float y = event.getY();
	        
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touchStart(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touchMove(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	            	// A finished stroke is marked as a change even when no photo is loaded and
	            	// nothing is committed.
	            	mHasChanged = true;
	                touchUp();
	                invalidate();
	                break;
	        }
    	}
        return handled;
    }

}
