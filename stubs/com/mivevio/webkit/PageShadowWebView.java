package com.mivevio.webkit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the web page renderer, a host these machines lack: a Robolectric shadow of
 * WebView, registered in robolectric.properties. Loading, history and going back are Robolectric's
 * own; capturePicture() gives a white picture of the WebView's size, as the layout measured it
 * (its frame is left to the renderer), with the last loaded address written on it in black. Before
 * any address is loaded there is no page, and the picture is empty (0 x 0).
 */
@Implements(WebView.class)
public class PageShadowWebView extends ShadowWebView {

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		if (getLastLoadedUrl() == null) {
			return picture;
		}
		Canvas canvas = picture.beginRecording(realView.getMeasuredWidth(),
				realView.getMeasuredHeight());
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(16);
		canvas.drawText(getLastLoadedUrl(), 8, 24, paint);
		picture.endRecording();
		return picture;
	}
}
