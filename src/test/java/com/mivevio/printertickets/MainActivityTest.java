/*
 * Robolectric tests of start-up and of DBManager reads. The first test starts MainActivity twice:
 * the first run creates printertickets.db, settings are saved, and the second run must load them
 * into the static fields; each menu position is then clicked and the started activity's class
 * compared. The second test stores one row of each kind, runs each read and expects
 * ShadowCloseGuard to have recorded no errors.
 */
package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.Design;
import com.mivevio.vo.History;
import com.mivevio.vo.PrinterSets;
import com.mivevio.vo.TableRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;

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

		// A second start is needed because the settings are loaded only in onCreate.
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
			// Clicks go by position with a null view, enough for the menu's listener, which reads
			// only the position.
			menu.performItemClick(null, i, 0);
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void databaseReadsCloseTheirCursors() {
		Robolectric.buildActivity(MainActivity.class).setup();
		int field = Screens.field("Price", 0);
		TableRelation relation = new TableRelation();
		relation.setTableTypeId1(field);
		DBManager.AddTableRelations(relation);
		DBManager.AddPrinterSettings(new PrinterSets());
		DBManager.addModels(new ArrayList<Design>(Arrays.asList(new Design())), "T", "m1", 100);
		History history = new History();
		history.setUrl("http://a.test/");
		DBManager.AddHistory(history);

		// Reset so only the reads below can add close-guard errors.
		ShadowCloseGuard.reset();
		DBManager.GetTableTypesList();
		DBManager.GetTableTypesList("");
		DBManager.GetOneTableTypes(field);
		DBManager.SelectRelation(field);
		DBManager.GetTableRelationsList();
		assertTrue(DBManager.GetPrinterSettings() != null);
		assertEquals(1, DBManager.getModelsList().size());
		assertEquals(1, DBManager.getDesign("m1").size());
		assertEquals("http://a.test/", DBManager.GetOneHistory().getUrl());
		DBManager.getLastInsertId("History");
		assertEquals(new ArrayList<Throwable>(), ShadowCloseGuard.getErrors());
	}
}
