package com.zenbenor.icon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over an app icon whose download state is recorded: a dimmed circle. AppAdapter
 * hides it when no state was recorded.
 */
public class RoundImageTextView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageTextView(Context context) {
		super(context);
		mPaint.setColor(0x88000000);
	}

	public RoundImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x88000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, Math.min(cx, cy), mPaint);
	}
}
