package com.welrerix.photo_bubbler.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose photo is fitted into the view, dragged with one finger and zoomed by pinching
 * with two.
 */
public class TouchImageView extends ImageView {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	
	/**
	 * Maps photo pixels to view coordinates; the photo is drawn through it.
	 */
	protected final Matrix matrix = new Matrix();
	/**
	 * Maps view coordinates back to photo pixels. It is kept the inverse of matrix.
	 */
	protected final Matrix invertedMatrix = new Matrix();
	
	private int mTouchMode = NONE;
	private final PointF mLastTouch = new PointF();
	private float mLastSpacing;
	
	public TouchImageView(Context c, AttributeSet attrs) {
		super(c, attrs);
		setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	public void setImageBitmap(Bitmap b) {
		super.setImageBitmap(b);
		fitPhoto();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitPhoto();
	}
	
	/**
	 * Fits the whole photo into the view, centred, undoing any drag or zoom.
	 */
	private void fitPhoto() {
		matrix.reset();
		Drawable photo = getDrawable();
		if (photo != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(
					new RectF(0, 0, photo.getIntrinsicWidth(), photo.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()),
					Matrix.ScaleToFit.CENTER);
		}
		matrixChanged();
	}
	
	private void matrixChanged() {
		matrix.invert(invertedMatrix);
		setImageMatrix(matrix);
	}
	
	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouch.set(event.getX(), event.getY());
				mTouchMode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mLastSpacing = spacing(event);
				mTouchMode = ZOOM;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchMode == DRAG) {
					matrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
					mLastTouch.set(event.getX(), event.getY());
					matrixChanged();
				} else if (mTouchMode == ZOOM && event.getPointerCount() > 1) {
					float spacing = spacing(event);
					if (mLastSpacing > 0) {
						// Zooms about the point midway between the two fingers.
						float scale = spacing / mLastSpacing;
						matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
						matrixChanged();
					}
					mLastSpacing = spacing;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A finger lifted mid-pinch ends the gesture, so the photo does not jump.
				mTouchMode = NONE;
				break;
		}
		return true;
	}
}
