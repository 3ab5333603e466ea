package com.welrerix.photo_bubbler.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrerix.photo_bubbler.Circle;
import com.welrerix.photo_bubbler.CircleCollection;

/**
 * View for drawing bitmap with optional collision map and bubble collection
 * over top of photo, as well as functionality for exporting photo with compiled
 * bitmap stack.
 */
public class BubbleView extends ImageView {
	public static final int DEFAULT_OVERLAY_COLOUR = 0xff66ccff;
	
	/**
	 * Only the top byte is used, as the alpha of the transparent overlay.
	 */
	private static int ALPHA_OVERLAY_COLOUR = 0xaa000000;
	
	private Bitmap mPhoto;
	private Bitmap mOverlay;
	
	private boolean mIsOverlayTransparent;
	
	private final Canvas mOverlayCanvas = new Canvas();
	private final Matrix mMatrix = new Matrix();
	
	private float maxWidth = 0;
	private float maxHeight = 0;
	
	private int mOverlayColour;
	
	private final Paint mEraser = new Paint();
	
	private Bitmap mCollisionMap;
	private CircleCollection mBubbleCollection;
	
	public BubbleView(Context c, AttributeSet attrs) {
		super(c, attrs);
		mEraser.setAntiAlias(true);
		mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		setInitialState();
	}
	
	/**
	 * Initial settings
	 */
	private void setInitialState() {		
		mOverlayColour = DEFAULT_OVERLAY_COLOUR;
		mIsOverlayTransparent = false;
	}
	
	/*
	 * Set the colour for the overlay
	 * @param colour overlay colour
	 */
	public void setOverlayColour(int colour) {
		mOverlayColour = colour;
		this.invalidate();
	}
	

	/**
	 * @return the colour being used for the overlay
	 */
	public int getOverlayColour() {
		return mOverlayColour;
	}
	
	/**
	 * Return a copy of the bitmap currently held by the view.
	 * @return A copy of the bitmap currently held by the view
	 */
	public Bitmap getBitmap() {
		Bitmap output = null;
		if(mPhoto != null){
			output = Bitmap.createBitmap(mPhoto.getWidth(),
					 mPhoto.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas outputCanvas = new Canvas(output);
			
			if(mPhoto != null){
				outputCanvas.drawBitmap(mPhoto, 0, 0, null);
			}
			if(mOverlay != null){
				// The export always redraws the overlay solid, whatever the transparency setting.
				// It leaves mOverlay solid until the next onDraw redraws it. The collision map is
				// not part of the export.
				drawOverlay(mOverlayCanvas, false);
				outputCanvas.drawBitmap(mOverlay, 0, 0, null);
			}			
		}
		return output;
	}
	
	/**
	 * Returns whether or not a photo has been set as the photo
	 * bitmap or not.
	 * @return boolean as to whether or not a photo has been set
	 */
	public boolean hasPhoto(){
		return (mPhoto != null);
	}
	
	/**
	 * Get a matrix that can be used to return from the scale and screen
	 * translation on the canvas back to original photo. 
	 * @return matrix to map from canvas to original photo size.
	 */
	public Matrix getEnlargeMatrix(){
		Matrix matrix = new Matrix();
		// Maps view coordinates back to photo pixels. If mMatrix cannot be inverted, invert
		// returns false and the identity matrix is returned.
		mMatrix.invert(matrix);
		return matrix;
	}
	
	/**
	 * Sets the photo to the appropriate size and resets the overlay bitmap
	 * with a blank.
	 * @param b Bitmap for the view
	 * @throws NullPointerException If null value passed
	 */
	public void setPhotoBitmap(Bitmap b) throws NullPointerException {
		if(b == null){
			throw new NullPointerException("Bitmap parameter must be an object");
		}
		
		mPhoto = b;
		
		if(mOverlay != null){
			mOverlay.recycle();
		}
		// Sized to the photo so bubbles are drawn in photo pixels. The previous overlay is
		// recycled to release its pixel memory.
		mOverlay = Bitmap.createBitmap(mPhoto.getWidth(), mPhoto.getHeight(),
				Bitmap.Config.ARGB_8888);
		mOverlayCanvas.setBitmap(mOverlay);
		mOverlayCanvas.clipRect(0, 0, mOverlay.getWidth(), mOverlay.getHeight());
		// A photo of the same shape keeps the view's size, so onSizeChanged would not refit it.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		
		requestLayout();
		invalidate();
	}
	
	/**
	 * Set the collision map for the view. Needs to match the size of
	 * the current photo or will stretch it to fit.
	 * 
	 * @param b Bitmap for the collision map
	 */
	public void setCollisionMap(Bitmap b) {
		 mCollisionMap = b;
		 this.invalidate();
	}
	
	/**
	 * Set the bubble collection associated with this view
	 * @param c Bubble collection
	 */
	public void setBubbleCollection(CircleCollection c) {
		mBubbleCollection = c;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order matters: the overlay goes last so its holes show the photo and collision map
		// beneath.
		if(mPhoto != null){
			canvas.drawBitmap(mPhoto, mMatrix, null);
		}
		if(mCollisionMap != null){
			canvas.drawBitmap(mCollisionMap, mMatrix, null);
		}
		if(mOverlay != null){
			drawOverlay(mOverlayCanvas, mIsOverlayTransparent);	

			canvas.drawBitmap(mOverlay, mMatrix, null);
		}
	}
	
	/**
	 * Draws the overlay with the bubbles. 
	 * @param overlayCanvas Canvas used for the operation
	 * @param transparent Whether to create the overlay as transparent
	 */
	private void drawOverlay(Canvas overlayCanvas, boolean transparent){
		if(transparent){
			// Clears the overlay first because drawColor blends over what is already there. A
			// semi-transparent colour would otherwise build up frame after frame. The solid branch
			// needs no clear because an opaque colour covers everything.
			overlayCanvas.drawPaint(mEraser);
			// Keeps the RGB of the overlay colour and takes only the alpha byte from
			// ALPHA_OVERLAY_COLOUR, e.g. 0xff66ccff becomes 0xaa66ccff. The masks never overlap,
			// so the addition acts as a bitwise OR.
			int transparentColour = (mOverlayColour & 0x00ffffff) + 
					(ALPHA_OVERLAY_COLOUR & 0xff000000);
			overlayCanvas.drawColor(transparentColour);
		}
		else {
			overlayCanvas.drawColor(mOverlayColour);
		}
		if(mBubbleCollection != null){
			for(Circle bubble : mBubbleCollection){
				// mEraser uses CLEAR, so each circle cuts a hole through the overlay to the photo.
				// Circle coordinates are photo pixels, since the overlay is photo-sized.
				overlayCanvas.drawCircle(bubble.x, bubble.y,
						bubble.radius, mEraser);
			}
		}
	}
	
	/**
	 * Make current overlay transparent.
	 * Set to false for a solid overlay colour over photo.
	 * Set to true for a transparent overlay over photo.
	 */
	public void setOverlayTransparency(boolean isTransparent){
		if(mIsOverlayTransparent != isTransparent){
			mIsOverlayTransparent = isTransparent;
			if(mOverlay != null){
				invalidate();
			}
		}
	}
	
	/**
	 * Get whether or not the overlay is currently transparent
	 * @return whether or not the overlay is currently transparent
	 */
	public boolean isOverlayTransparent(){
		return mIsOverlayTransparent;
	}
	
	/**
	 * Recalculates the matrix to resize the bitmap to 
	 * fit the view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		mMatrix.reset();
		
		if(mPhoto != null){
			// FILL stretches the photo to the view. Distortion stays low only because onMeasure
			// keeps the photo's aspect ratio, apart from int truncation.
			mMatrix.setRectToRect(
					new RectF(0, 0, mPhoto.getWidth(), mPhoto.getHeight()),
					new RectF(0, 0, w, h),
					Matrix.ScaleToFit.FILL);
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	if (mPhoto == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	else {
    		float width = MeasureSpec.getSize(widthMeasureSpec);
    		float height =  MeasureSpec.getSize(heightMeasureSpec);

    		float photoWidth = mPhoto.getWidth();
    		float photoHeight = mPhoto.getHeight();

    		// These only ever grow, holding the largest size offered so far, so a smaller later
    		// measure pass does not shrink the photo.
    		if(width > maxWidth) maxWidth = width;
    		if(height > maxHeight) maxHeight = height;

    		// A photo smaller than both limits is shown at natural size. Otherwise it is scaled by
    		// the tighter ratio: with limits 1080x1920, a 2160x2880 photo gives min(0.5, 0.667) =
    		// 0.5, so 1080x1440.
    		if(photoWidth < maxWidth && photoHeight < maxHeight){
    			width = photoWidth;
    			height = photoHeight;
    		}
    		else{
    			float ratio = Math.min(maxWidth/photoWidth,
    					maxHeight/photoHeight);
    			width = ratio * photoWidth;
    			height = ratio * photoHeight;
    		}

    		setMeasuredDimension((int)width, (int)height);
    	}

    }

}
