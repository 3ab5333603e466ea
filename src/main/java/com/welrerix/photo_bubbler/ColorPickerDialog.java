package com.welrerix.photo_bubbler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dialog for picking a colour: a ring of every hue around a disc that shows the colour picked so
 * far, starting with the initial colour. A touch on the ring picks the hue under the finger; a tap
 * on the disc hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
	
	private final OnColorChangedListener mListener;
	private final int mInitialColour;
	
	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColour) {
		super(context);
		mListener = listener;
		mInitialColour = initialColour;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.color_picker_title);
		setContentView(new HueRingView(getContext()));
	}
	
	private class HueRingView extends View {
		private final float mRingRadius;
		private final float mDiscRadius;
		private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		private HueRingView(Context c) {
			super(c);
			float density = getResources().getDisplayMetrics().density;
			mRingRadius = 100 * density;
			mDiscRadius = 32 * density;
			mRingPaint.setStyle(Paint.Style.STROKE);
			mRingPaint.setStrokeWidth(mRingRadius - mDiscRadius);
			mDiscPaint.setColor(mInitialColour);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int size = (int) (2 * mRingRadius);
			setMeasuredDimension(size, size);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The hues run clockwise from the right, as hueAt reads them.
			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++) {
				hues[i] = Color.HSVToColor(new float[] {60 * i, 1, 1});
			}
			mRingPaint.setShader(new SweepGradient(w / 2f, h / 2f, hues, null));
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f, cy = getHeight() / 2f;
			canvas.drawCircle(cx, cy, (mRingRadius + mDiscRadius) / 2, mRingPaint);
			canvas.drawCircle(cx, cy, mDiscRadius, mDiscPaint);
		}
		
		private int hueAt(float dx, float dy) {
			float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
			return Color.HSVToColor(new float[] {(hue + 360) % 360, 1, 1});
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			boolean onDisc = Math.hypot(dx, dy) <= mDiscRadius;
			int action = event.getActionMasked();
			if (!onDisc && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
				mDiscPaint.setColor(hueAt(dx, dy));
				invalidate();
			} else if (onDisc && action == MotionEvent.ACTION_UP) {
				mListener.colorChanged(mDiscPaint.getColor());
				dismiss();
			}
			return true;
		}
	}
}
