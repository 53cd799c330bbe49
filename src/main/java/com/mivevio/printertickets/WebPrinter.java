/*
 * Shows a web page in a WebView, lets the user type an address or reopen the latest saved one, and
 * turns the page into a bitmap for printing. Typed addresses and links clicked inside the page
 * load in the same WebView and are written to the browsing history through DBManager. The print
 * button draws the captured page into a bitmap and passes it to ImagePrinter through that class's
 * static outBitmap field before starting it. The back key steps back through the WebView's own
 * history, then closes the activity.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.History;

public class WebPrinter extends Activity {

	private WebView webView;
	private EditText editText1;
	private Button bt_go;
	private Button bt_printer;
	private Button bt_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webprinter);

		editText1 = (EditText) findViewById(R.id.editText1);
		bt_go = (Button) findViewById(R.id.bt_go);
		bt_go.setOnClickListener(new View.OnClickListener() {// 点击事件作用是是触发加载网页的方法

					public void onClick(View v) {
						String url = editText1.getText().toString();
						if (url.length() > 0 && !url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						if (url.length() > 0) {
							webView.loadUrl(url);
							History h = new History();
							h.setTime("");
							h.setTitle("");
							h.setUrl(url);
							DBManager.AddHistory(h);// 保存浏览记录
						}
					}
				});

		// 点击之后截取当前内容，并进入图片打印界面
		bt_printer = (Button) findViewById(R.id.bt_printer);
		bt_printer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				webView.setDrawingCacheEnabled(true);
				webView.buildDrawingCache();
				Bitmap b = captureWebView(webView);
				// A page with nothing loaded gives no picture, and nothing is handed on.
				if (b == null) {
					webView.setDrawingCacheEnabled(false);
					Toast.makeText(WebPrinter.this, R.string.str_failure, 1000).show();
					return;
				}
				// The bitmap is handed over through a static field rather than the Intent, and is
				// set before startActivity is called.
				ImagePrinter.outBitmap = b;
				Intent mainIntent = new Intent();
				mainIntent.setClass(WebPrinter.this, ImagePrinter.class);
				startActivity(mainIntent);
				webView.setDrawingCacheEnabled(false);
			}
		});

		// 页面展示，主要的加载WebView方法在这里
		webView = (WebView) findViewById(R.id.webView1);
		// webView is assigned only here, after the listeners that use it; this works because those
		// listeners run on clicks, after onCreate returns.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {// 页面内点击链接时在当前WebView中打开，并记录历史

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				editText1.setText(url);
				History h = new History();
				h.setTime("");
				h.setTitle(view.getTitle());
				h.setUrl(url);
				DBManager.AddHistory(h);
				// Returning true tells the WebView the link is already handled by the loadUrl call
				// above.
				return true;
			}
		});

		bt_history = (Button) findViewById(R.id.bt_history);
		bt_history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				History h = DBManager.GetOneHistory();// 获取最近使用记录中的第一条记录
				if (h != null) {
					webView.loadUrl(h.getUrl());
					editText1.setText(h.getUrl());
				} else {
					Toast.makeText(WebPrinter.this, R.string.tip12, 1000).show();
				}
			}

		});

	}

	// 按下的是返回键，这时如果WebView可以返回，则返回不退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		// Keys other than back get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The bitmap matches the picture's full size at 4 bytes per pixel (ARGB_8888), so a 1080×5000
	 * page takes about 21.6 MB. An empty picture gives null.
	 */
	private Bitmap captureWebView(WebView webView) {
		Picture snapShot = webView.capturePicture();
		// Bitmap.createBitmap throws on a zero width or height, so that case returns null first.
		if (snapShot.getWidth() == 0 || snapShot.getHeight() == 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
				snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		return bmp;
	}

}
