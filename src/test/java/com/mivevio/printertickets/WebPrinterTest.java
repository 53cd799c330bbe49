package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivevio.dbhelper.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebPrinterTest {

	private WebPrinter screen;

	private void go(String address) {
		((EditText) screen.findViewById(R.id.editText1)).setText(address);
		screen.findViewById(R.id.bt_go).performClick();
	}

	private String loaded() {
		return shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void loadStoreAndReloadFromHistory() {
		screen = Screens.open(Screens.WEB, WebPrinter.class);
		go("example.com/menu");
		assertEquals("http://example.com/menu", loaded());
		assertEquals("http://example.com/menu", DBManager.GetOneHistory().getUrl());

		screen = Screens.open(Screens.WEB, WebPrinter.class);
		screen.findViewById(R.id.bt_history).performClick();
		// Reopening starts a new MainActivity, so the history button must read the stored address
		// and put it in both the WebView and the box.
		assertEquals("http://example.com/menu", loaded());
		assertEquals("http://example.com/menu",
				((EditText) screen.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void addressRulesHistoryToastAndBackKey() {
		screen = Screens.open(Screens.WEB, WebPrinter.class);
		screen.findViewById(R.id.bt_history).performClick();
		// With nothing stored yet, the history button only shows a toast.
		assertEquals("There is no history yet", ShadowToast.getTextOfLatestToast());

		go("http://a.test/");
		assertEquals("http://a.test/", loaded());
		// An empty address loads nothing and leaves the stored history at the last address.
		go("");
		assertEquals("http://a.test/", loaded());
		assertEquals("http://a.test/", DBManager.GetOneHistory().getUrl());
		// An https address is kept as typed, without an http prefix.
		go("https://c.test/");
		assertEquals("https://c.test/", loaded());

		go("b.test");
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webView1));
		// These shadow history entries make canGoBack true, so the back key has a page to return
		// to.
		web.pushEntryToHistory("http://a.test/");
		web.pushEntryToHistory("http://b.test");
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// While the WebView can go back, back goes one page back and the screen stays open.
		assertFalse(screen.isFinishing());
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void printHandsThePageToImagePrinterWhichPrintsIt() throws Exception {
		screen = Screens.open(Screens.WEB, WebPrinter.class);
		screen.findViewById(R.id.bt_printer).performClick();
		// Before a load the capture is 0 x 0, so printing fails with a toast and starts no
		// ImagePrinter.
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		go("shop.test/menu");
		WebView web = (WebView) screen.findViewById(R.id.webView1);
		int width = web.getMeasuredWidth(), height = web.getMeasuredHeight();
		assertTrue(width > 0 && height > 0);
		screen.findViewById(R.id.bt_printer).performClick();
		ImagePrinter printer = Screens.started(screen, ImagePrinter.class).get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) printer.findViewById(R.id.img))
				.getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());

		printer.findViewById(R.id.bt_printer).performClick();
		// No PNG existed yet in the files folder, so the page is saved as 1.png and logged on
		// paper.
		assertEquals("[image 1.png]\n", Screens.paper());
		Bitmap printed = BitmapFactory.decodeFile(
				new File(Screens.main.getFilesDir(), "1.png").getPath());
		assertEquals(width, printed.getWidth());
		assertEquals(height, printed.getHeight());
	}
}
