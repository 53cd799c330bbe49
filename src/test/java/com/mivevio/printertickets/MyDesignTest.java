/*
 * Robolectric tests of MyDesign, the ticket design canvas, and of DesignModelsMain, which lists
 * saved templates. Elements are added through buttons and dialogs, dragged with touch events sent
 * to the rlayout canvas, saved as templates whose preview JPEGs go to BarcodeCreater.FOLDER, and
 * reopened from the template grid. An element reaches the screen's list some time after its dialog
 * closes, so waitForElement polls GetCurrentView while idling the looper before the test goes on.
 * FOLDER is a fixed path, so tests delete the files they write there in finally blocks.
 */
package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.helper.printer.BarcodeCreater;
import com.mivevio.vo.Models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyDesignTest {

	private MyDesign screen;

	private RelativeLayout canvas() {
		return (RelativeLayout) screen.findViewById(R.id.rlayout);
	}

	/** Types into the latest dialog's own box and presses OK. */
	private static void answer(String text) {
		((EditText) shadowOf(Screens.dialog()).getView()).setText(text);
		// The dialog's own view is itself the EditText that takes the answer.
		Screens.confirm();
	}

	/** Opens a new design from the menu and sets the canvas height. */
	private void newDesign(int height) {
		// Opening the design screen first asks for the canvas height.
		screen = Screens.open(Screens.DESIGN, MyDesign.class);
		answer(String.valueOf(height));
	}

	/** Waits until the element at (x, y) is in the design's list, as the screen records it. */
	private void waitForElement(int x, int y, int index) throws InterruptedException {
		// Polls for up to 5 seconds; GetCurrentView gives the list index of the element under the
		// point, or -1 when none is, as checked after a delete.
		long end = System.currentTimeMillis() + 5000;
		while (screen.GetCurrentView(x, y) != index && System.currentTimeMillis() < end) {
			Screens.idle();
			Thread.sleep(20);
		}
		assertEquals(index, screen.GetCurrentView(x, y));
		// A short pause and another idle let the screen finish work queued after the element was
		// recorded.
		Thread.sleep(50);
		Screens.idle();
	}

	private void addText(String text) {
		screen.findViewById(R.id.bt_addtext).performClick();
		answer(text);
	}

	private void addBarcode(String contents) {
		screen.findViewById(R.id.bt_bar).performClick();
		answer(contents);
	}

	private void addBar(int w, int h) {
		screen.findViewById(R.id.bt_line).performClick();
		((EditText) Screens.dialog().findViewById(R.id.editText1)).setText(String.valueOf(w));
		((EditText) Screens.dialog().findViewById(R.id.editText2)).setText(String.valueOf(h));
		Screens.confirm();
	}

	private void addPicture(Uri picture) {
		screen.findViewById(R.id.bt_addpic).performClick();
		Screens.pick(screen, picture);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are relative to the canvas; down time and event time are the same.
		canvas().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Saves the design under the name; returns the preview file it wrote. */
	private File save(String name) {
		screen.findViewById(R.id.bt_save).performClick();
		answer(name);
		ArrayList<Models> models = DBManager.getModelsList();
		// The preview is named after the first template's id plus ".JPEG"; null when nothing was
		// saved, as with an empty name.
		return models.isEmpty() ? null
				: new File(BarcodeCreater.FOLDER, models.get(0).getModelsId() + ".JPEG");
	}

	@Test
	public void designSavedAsTemplateReopensWithSameElements() throws Exception {
		newDesign(300);
		addText("Hello");
		waitForElement(1, 1, 0);
		addBarcode("12345");
		waitForElement(150, 70, 1);
		addBar(100, 4);
		waitForElement(100, 10, 2);
		// Dragging from (150, 60) to (150, 160) moves the bar code down by 100, so after reopening
		// it sits at y 100 and the point (150, 170) hits it.
		touch(MotionEvent.ACTION_DOWN, 150, 60);
		touch(MotionEvent.ACTION_MOVE, 150, 160);
		touch(MotionEvent.ACTION_UP, 150, 160);
		waitForElement(150, 170, 1);
		addPicture(Screens.picture(50, 40));
		waitForElement(45, 35, 3);
		screen.findViewById(R.id.bt_2d).performClick();
		answer("https://example.com/2d");
		waitForElement(190, 190, 4);

		File preview = save("Ticket A");
		try {
			assertEquals("Saved", ShadowToast.getTextOfLatestToast());
			assertEquals(300, DBManager.getModelsList().get(0).getMheight());
			assertTrue(preview.length() > 0);

			DesignModelsMain templates = Screens.open(Screens.TEMPLATES, DesignModelsMain.class);
			GridView grid = (GridView) templates.findViewById(R.id.gv_menu);
			assertEquals(1, grid.getCount());
			View cell = grid.getAdapter().getView(0, null, grid);
			assertEquals("Ticket A", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
			ImageView image = (ImageView) cell.findViewById(R.id.iv_bg);
			// The template preview is 384 pixels wide.
			assertEquals(384, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

			grid.performItemClick(null, 0, 0);
			screen = Screens.started(templates, MyDesign.class).get();
			Screens.idle();
			// Five elements plus one other child at index 0, so element i is child i + 1.
			assertEquals(6, canvas().getChildCount());
			assertEquals(300, canvas().getHeight());
			TextView text = (TextView) canvas().getChildAt(1);
			assertEquals("Hello", text.getText().toString());
			assertEquals(0f, text.getY(), 0);
			ImageView barcode = (ImageView) canvas().getChildAt(2);
			assertEquals(100f, barcode.getY(), 0);
			assertEquals(200, barcode.getWidth());
			assertEquals(76, barcode.getHeight());
			LinearLayout bar = (LinearLayout) canvas().getChildAt(3);
			// The bar lands at (5, 5) with the 100 x 4 size entered in its dialog.
			assertEquals(5f, bar.getX(), 0);
			assertEquals(5f, bar.getY(), 0);
			assertEquals(100, bar.getChildAt(0).getWidth());
			assertEquals(4, bar.getChildAt(0).getHeight());
			assertEquals(50, canvas().getChildAt(4).getWidth());
			assertEquals(40, canvas().getChildAt(4).getHeight());
			assertEquals(200, canvas().getChildAt(5).getWidth());
			assertEquals(200, canvas().getChildAt(5).getHeight());
		} finally {
			preview.delete();
			// mypic1.JPEG is also written under FOLDER during this test.
			new File(BarcodeCreater.FOLDER, "mypic1.JPEG").delete();
		}
	}

	@Test
	public void deleteTemplateAfterConfirm() throws Exception {
		newDesign(200);
		addText("Hello");
		waitForElement(1, 1, 0);
		File preview = save("Ticket B");
		try {
			DesignModelsMain templates = Screens.open(Screens.TEMPLATES, DesignModelsMain.class);
			GridView grid = (GridView) templates.findViewById(R.id.gv_menu);
			Screens.idle();
			View cell = grid.getChildAt(0);
			int x = cell.getLeft() + cell.getWidth() / 2, y = cell.getTop() + cell.getHeight() / 2;
			long now = SystemClock.uptimeMillis();
			// Holding past the long-press timeout before lifting makes a long press: it opens the
			// delete confirm and starts no design screen.
			grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(
					Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
			now = SystemClock.uptimeMillis();
			grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			Screens.idle();
			assertNull(shadowOf(templates).getNextStartedActivity());
			Screens.confirm();
			assertEquals(0, grid.getCount());
			assertTrue(DBManager.getModelsList().isEmpty());

			// With no templates left, the screen shows a toast and finishes.
			templates = Screens.open(Screens.TEMPLATES, DesignModelsMain.class);
			assertEquals("There are no templates yet", ShadowToast.getTextOfLatestToast());
			assertTrue(templates.isFinishing());
		} finally {
			preview.delete();
		}
	}

	@Test
	public void emptyTemplateNameSavesNothing() throws Exception {
		newDesign(200);
		addText("Hello");
		waitForElement(1, 1, 0);
		// An empty name saves no template and shows no toast.
		assertEquals(null, save(""));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void barcodeThatCannotHoldContentsShowsFailure() {
		newDesign(200);
		// CODE_128 can't encode these characters, so the screen toasts "Failed" and the canvas
		// keeps only its starting child.
		addBarcode("条码");
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, canvas().getChildCount());
	}

	@Test
	public void editDeleteFirstOfTwoThenSelectAndMoveOther() throws Exception {
		newDesign(300);
		addText("Hello world");
		waitForElement(2, 30, 0);
		addBar(100, 4);
		waitForElement(50, 10, 1);

		// A tap with no move on the text opens its edit dialog.
		touch(MotionEvent.ACTION_DOWN, 2, 30);
		touch(MotionEvent.ACTION_UP, 2, 30);
		answer("Edited");
		TextView text = (TextView) canvas().getChildAt(1);
		assertEquals("Edited", text.getText().toString());
		float size = text.getTextSize();
		ViewGroup zoom = (ViewGroup) screen.findViewById(R.id.zoomcontrols);
		// Zoom child 1 grows the selected text by 1, child 0 shrinks it by 1.
		zoom.getChildAt(1).performClick();
		assertEquals(size + 1, text.getTextSize(), 0.01);
		Thread.sleep(100);
		zoom.getChildAt(0).performClick();
		assertEquals(size, text.getTextSize(), 0.01);
		Thread.sleep(100);
		// Delete removes the selected text, so nothing is under (2, 30) any more and the bar
		// becomes index 0.
		screen.findViewById(R.id.bt_del).performClick();
		assertEquals(2, canvas().getChildCount());
		assertEquals(-1, screen.GetCurrentView(2, 30));

		// The bar follows the finger by the same offset: moving from (50, 10) to (70, 40) adds
		// (20, 30) to its (5, 5) start, giving (25, 35).
		touch(MotionEvent.ACTION_DOWN, 50, 10);
		touch(MotionEvent.ACTION_MOVE, 70, 40);
		View bar = canvas().getChildAt(1);
		assertEquals(25f, bar.getX(), 0);
		assertEquals(35f, bar.getY(), 0);
		waitForElement(30, 40, 0);
		// Moving on in 10-pixel steps to x 120 adds 70 to the start x, so 5 + 70 = 75.
		for (int x = 80; x <= 120; x += 10) {
			touch(MotionEvent.ACTION_MOVE, x, 40);
		}
		assertEquals(75f, bar.getX(), 0);
		assertEquals(0, screen.GetCurrentView(80, 40));
	}

	@Test
	public void pictureThatCannotBeReadAddsNothingAndMissingOneKeepsItsPlace() throws Exception {
		newDesign(300);
		// A file that doesn't exist can't be read: "Failed" and no element added.
		addPicture(Uri.fromFile(new File(screen.getCacheDir(), "gone.png")));
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, canvas().getChildCount());

		Uri picture = Screens.picture(50, 40);
		addPicture(picture);
		waitForElement(45, 35, 0);
		addBar(100, 4);
		waitForElement(100, 10, 1);
		File preview = save("Ticket C");
		try {
			// The picture file is deleted before reopening, yet the canvas still has three
			// children, with the picture's 50-pixel width kept and the bar still at child 2.
			new File(picture.getPath()).delete();
			DesignModelsMain templates = Screens.open(Screens.TEMPLATES, DesignModelsMain.class);
			((GridView) templates.findViewById(R.id.gv_menu)).performItemClick(null, 0, 0);
			screen = Screens.started(templates, MyDesign.class).get();
			Screens.idle();
			assertEquals(3, canvas().getChildCount());
			assertEquals(50, canvas().getChildAt(1).getWidth());
			assertTrue(canvas().getChildAt(2) instanceof LinearLayout);
		} finally {
			preview.delete();
		}
	}

	@Test
	public void printingCanvasPutsPictureOnPaper() throws Exception {
		newDesign(300);
		addText("Hello");
		screen.findViewById(R.id.bt_printer).performClick();
		// Printing the canvas puts one image on paper, 1.png in the files directory, which decodes
		// as a bitmap.
		assertEquals("[image 1.png]\n", Screens.paper());
		assertNotNull(android.graphics.BitmapFactory.decodeFile(
				new File(Screens.main.getFilesDir(), "1.png").getPath()));
	}
}
