package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.PrinterSets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOpensDatabaseLoadsSettingsAndMenuStartsEachScreen() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(first.getDatabasePath("printertickets.db").exists());
		PrinterSets saved = new PrinterSets();
		saved.setStoreName("Corner Shop");
		saved.setPaperSize(58);
		assertTrue(DBManager.AddPrinterSettings(saved));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Corner Shop", MainActivity.myPSettings.getStoreName());
		assertEquals(58, MainActivity.myPSettings.getPaperSize());
		assertTrue(MainActivity.pl != null);

		GridView menu = (GridView) main.findViewById(R.id.gv_menu);
		Class<?>[] screens = { FieldEntry.class, DataRelation.class, DataList.class,
				MyDesign.class, DesignModelsMain.class, TextPrinter.class, WebPrinter.class,
				PrinterSettings.class };
		assertEquals(screens.length, menu.getCount());
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, 0);
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
