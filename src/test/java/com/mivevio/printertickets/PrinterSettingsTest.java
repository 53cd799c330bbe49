/*
 * Drives the printer settings screen through MainActivity's menu and checks that what it saves
 * comes back. One test saves a store name, number, remark, picked logo and three radio choices,
 * then reopens the screen and reads them from MainActivity.myPSettings and the restored widgets.
 * The other checks that back drops edits while a later save keeps the logo picked earlier. Each
 * Screens.open starts a new MainActivity, so a second visit must load its values from storage.
 */
package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.PrinterSets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {

	private PrinterSettings screen;

	private String text(int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((RadioButton) screen.findViewById(id)).isChecked();
	}

	/**
	 * The open button must start a gallery pick for result, which Screens.pick then answers with
	 * the picture as a gallery would.
	 */
	private void pickLogo(Uri picture) {
		screen.findViewById(R.id.bt_open).performClick();
		Screens.pick(screen, picture);
	}

	@Test
	public void savedSettingsShowOnNextVisitAndNextStart() throws Exception {
		screen = Screens.open(Screens.SETTINGS, PrinterSettings.class);
		((EditText) screen.findViewById(R.id.et_storename)).setText("Corner Shop");
		((EditText) screen.findViewById(R.id.et_mnumber)).setText("M7");
		((EditText) screen.findViewById(R.id.et_remark)).setText("Thank you");
		Uri logo = Screens.picture(60, 30);
		pickLogo(logo);
		((RadioButton) screen.findViewById(R.id.rb_down)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.radioButton_58)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.radioButton_wifi)).setChecked(true);
		// Checking one radio button must uncheck its partner, so each pair acts as a single
		// choice.
		assertTrue(!checked(R.id.rb_up) && !checked(R.id.radioButton_80) && !checked(R.id.radioButton_bt));
		screen.findViewById(R.id.bt_save).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		screen = Screens.open(Screens.SETTINGS, PrinterSettings.class);
		PrinterSets loaded = MainActivity.myPSettings;
		assertEquals(logo.toString(), loaded.getImgSrc());
		// The test expects the lower logo position to store 1, the 58 button to store 58 and the
		// wifi choice a print mode of 1.
		assertEquals(1, loaded.getImgUpFlag());
		assertEquals(58, loaded.getPaperSize());
		assertEquals(1, loaded.getPrintMode());
		assertEquals("Corner Shop", text(R.id.et_storename));
		assertEquals("M7", text(R.id.et_mnumber));
		assertEquals("Thank you", text(R.id.et_remark));
		assertTrue(checked(R.id.rb_down) && checked(R.id.radioButton_58) && checked(R.id.radioButton_wifi));
		ImageView preview = (ImageView) screen.findViewById(R.id.img_titel);
		// The preview is rebuilt from the stored address, so it shows the 60 x 30 picture at its
		// width of 60.
		assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void backLeavesUnsavedAndSavingAgainKeepsLogo() throws Exception {
		screen = Screens.open(Screens.SETTINGS, PrinterSettings.class);
		pickLogo(Screens.picture(60, 30));
		screen.findViewById(R.id.bt_save).performClick();

		screen = Screens.open(Screens.SETTINGS, PrinterSettings.class);
		((EditText) screen.findViewById(R.id.et_storename)).setText("Other");
		pickLogo(Screens.picture(20, 20));
		screen.findViewById(R.id.bt_back).performClick();
		assertTrue(screen.isFinishing());
		// Back must write nothing, so the stored name stays the empty one saved on the first
		// visit, not Other.
		assertEquals("", DBManager.GetPrinterSettings().getStoreName());

		screen = Screens.open(Screens.SETTINGS, PrinterSettings.class);
		((EditText) screen.findViewById(R.id.et_remark)).setText("New remark");
		screen.findViewById(R.id.bt_save).performClick();
		PrinterSets saved = DBManager.GetPrinterSettings();
		assertEquals("New remark", saved.getRemarks());
		assertNotNull(saved.getImgSrc());
		// Saving without a new pick keeps the 60 x 30 logo from the first save, because back
		// dropped the 20 x 20 pick.
		assertTrue(saved.getImgSrc().endsWith("pick60x30.png"));
	}
}
