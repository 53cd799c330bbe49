package com.mivevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The selection rectangle of the design screen: draws its outline over the view's bounds, which
 * MyDesign sets around the selected element.
 */
public class RectView extends View {

	private final Paint paint = new Paint();

	public RectView(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
	}
}
