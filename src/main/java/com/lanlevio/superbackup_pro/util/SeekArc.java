/*
 * Keeps its state in mProgress, mMax and two paints. Each setter writes its field, updates the
 * paint that uses it and calls invalidate. onDraw recomputes the circle from the current size,
 * padding and stroke widths on every pass, so a change needs no new layout. Listener calls are
 * made synchronously inside setProgress and onTouchEvent, and no call passes fromUser true.
 */
package com.lanlevio.superbackup_pro.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevio.superbackup_pro.R;

/**
 * A circular gauge: a full ring as the track, and over it a progress arc that starts at the top
 * and runs clockwise, progress / max of the way round. max comes from the layout attribute "max"
 * (100 when absent). The arc is not dragged: a touch only reports start and stop of tracking and
 * then clicks the view.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	/**
	 * Also the default handed to getInteger in init.
	 */
	private int mMax = 100;
	private int mProgress = 0;
	/**
	 * Stroke widths in pixels; onDraw also shrinks the circle by the wider one.
	 */
	private int mArcWidth = 2;
	private int mProgressWidth = 4;
	private Paint mArcPaint;
	private Paint mProgressPaint;
	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final RectF mArcRect = new RectF();
	private OnSeekArcChangeListener mOnSeekArcChangeListener;

	public SeekArc(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// With null attrs the array still yields the defaults, so the one-argument constructor
		// keeps mMax at 100.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc, defStyle, 0);
		mMax = a.getInteger(R.styleable.SeekArc_max, mMax);
		// A TypedArray must be recycled once read.
		a.recycle();

		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setColor(Color.LTGRAY);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(mArcWidth);

		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mProgressWidth);

		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on its path, so half of it lies outside the circle; shrinking the
		// diameter by the full width keeps it in the padded area.
		float stroke = Math.max(mArcWidth, mProgressWidth);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a 200 by 150 content area with widths 2 and 4 gives a diameter of 146, so left
		// is padding plus 27 and top is padding plus 2.
		float diameter = Math.min(width, height) - stroke;
		// A view too small for its stroke, or not yet measured, draws nothing.
		if (diameter <= 0)
			return;
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		mArcRect.set(left, top, left + diameter, top + diameter);

		// Angle 0 is three o'clock and angles grow clockwise, so -90 starts at the top.
		canvas.drawArc(mArcRect, -90, 360, false, mArcPaint);
		// The mMax check keeps a zero max from dividing by zero.
		if (mMax > 0 && mProgress > 0)
			canvas.drawArc(mArcRect, -90, 360f * mProgress / mMax, false, mProgressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true for the down event is what makes the view receive the rest of the
		// gesture, including the up event.
		case MotionEvent.ACTION_DOWN:
			if (mOnSeekArcChangeListener != null)
				mOnSeekArcChangeListener.onStartTrackingTouch(this);
			return true;
		case MotionEvent.ACTION_UP:
			if (mOnSeekArcChangeListener != null)
				mOnSeekArcChangeListener.onStopTrackingTouch(this);
			performClick();
			return true;
		// A cancelled gesture ends tracking but does not click.
		case MotionEvent.ACTION_CANCEL:
			if (mOnSeekArcChangeListener != null)
				mOnSeekArcChangeListener.onStopTrackingTouch(this);
			return true;
		default:
			return true;
		}
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * Sets the progress, kept within 0..max, tells the listener (fromUser false) and redraws.
	 */
	public void setProgress(int progress) {
		// Example with max 100: 150 becomes 100 and -5 becomes 0.
		if (progress < 0)
			progress = 0;
		if (progress > mMax)
			progress = mMax;
		mProgress = progress;
		// The listener is told even when the value did not change.
		if (mOnSeekArcChangeListener != null)
			mOnSeekArcChangeListener.onProgressChanged(this, mProgress, false);
		invalidate();
	}

	/**
	 * The track's stroke width in pixels.
	 */
	public void setArcWidth(int arcWidth) {
		mArcWidth = arcWidth;
		mArcPaint.setStrokeWidth(arcWidth);
		invalidate();
	}

	/**
	 * The progress arc's stroke width in pixels.
	 */
	public void setProgressWidth(int progressWidth) {
		mProgressWidth = progressWidth;
		mProgressPaint.setStrokeWidth(progressWidth);
		invalidate();
	}

	public void setRoundedEdges(boolean isEnabled) {
		// ROUND caps extend each end of an arc by half the stroke width, so a short progress arc
		// looks a little longer; BUTT ends it exactly at its angle.
		Paint.Cap cap = isEnabled ? Paint.Cap.ROUND : Paint.Cap.BUTT;
		mArcPaint.setStrokeCap(cap);
		mProgressPaint.setStrokeCap(cap);
		invalidate();
	}

	/**
	 * Kept for the callers; as the arc is never dragged, where a touch lands changes nothing.
	 */
	public void setTouchInSide(boolean isEnabled) {
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		mOnSeekArcChangeListener = l;
	}
}
