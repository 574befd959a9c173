/*
 * A circular progress view. The constructor reads the colours, stroke width, text size, max, text
 * flag and style from XML attributes, with fallbacks. setProgress stores a value and requests a
 * redraw. onDraw then paints a full background ring, a progress arc starting at the top and, in
 * stroke style, a centred percentage. It reuses one Paint whose settings each step overwrites.
 */
package com.example.consignee.bean;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.consignee.R;

/**
 * 圆环进度条：底环，按 progress/max 画出的进度弧，可显示百分比
 */
public class RoundProgressBar extends View {
	/**
	 * Value of the style attribute for an outlined arc; any other value draws a filled wedge.
	 */
	private static final int STROKE = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private float progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Subtracting half the stroke keeps the ring inside the view: in a 200 by 200 view with
		// width 10, radius 95 puts the stroke between 90 and 100.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		paint.setStyle(style == STROKE ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
		// The sweep runs clockwise from 12 o'clock, so progress 25 of max 100 gives 90 degrees.
		// With useCenter true in fill style, the arc closes into a pie slice.
		canvas.drawArc(oval, -90, 360 * progress / max, style != STROKE, paint);

		if (textIsDisplayable && style == STROKE) {
			// Truncated to an int, so 33.9 of 100 shows 33%.
			String text = (int) (100 * progress / max) + "%";
			// Stroke width is cleared for the text; the next onDraw sets it again before drawing
			// the ring.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// Horizontally centred by measured width; adding half the text size moves the baseline
			// down to roughly centre the text vertically.
			canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
		}
	}
}
