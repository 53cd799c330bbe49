/*
 * Robolectric tests of the ticket entry screen DataList. Fields and relations are stored first,
 * through FieldEntry and DBManager, since a screen opened with no fields finishes itself; then
 * rows of EditTexts are filled, calculated and printed. Helpers reach rows in layout_allview and
 * cells by column, skipping each row's first child, which the test reads as the row number.
 * Printed output comes back from Screens.paper as one string and is matched part by part in order.
 */
package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.PrinterSets;
import com.mivevio.vo.TableRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataListTest {

	private DataList screen;

	/** Starts the app and stores number fields with the given names; returns their ids. */
	private static int[] fields(String... names) {
		Screens.open(Screens.FIELDS, FieldEntry.class);
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			// Type 0 makes each a number field, which relations can compute with.
			ids[i] = Screens.field(names[i], 0);
		}
		return ids;
	}

	/**
	 * Stores a relation meaning result = first operator second; operator numbers follow
	 * rowRelationAppliesEachOperator, where 7 and 2 give 9.0, 5.0, 14.0 and 3.5, so 0 adds, 1
	 * subtracts, 2 multiplies and 3 divides. A relation whose three fields are one field with
	 * operator 0 makes that column's total instead.
	 */
	private static void relation(int first, int operator, int second, int result) {
		TableRelation relation = new TableRelation();
		relation.setTableTypeId1(first);
		relation.setRelationID(operator);
		relation.setTableTypeId2(second);
		relation.setTableTypeId3(result);
		DBManager.AddTableRelations(relation);
	}

	private LinearLayout rows() {
		return (LinearLayout) screen.findViewById(R.id.layout_allview);
	}

	private EditText cell(int row, int column) {
		// column + 1 skips the row-number label that starts each row.
		return (EditText) ((LinearLayout) rows().getChildAt(row)).getChildAt(column + 1);
	}

	/** Types the values into the last row, then focuses it, which adds a new empty row. */
	private void enterRow(String... values) {
		// The last row is the empty one waiting for input; focusing its first cell makes the
		// screen append a new empty row, so each call grows the list by one.
		int row = rows().getChildCount() - 1;
		for (int i = 0; i < values.length; i++) {
			cell(row, i).setText(values[i]);
		}
		cell(row, 0).requestFocus();
	}

	/**
	 * Unlike cell, no offset: total column i is child i of layout_total.
	 */
	private String total(int column) {
		LinearLayout totals = (LinearLayout) screen.findViewById(R.id.layout_total);
		return ((TextView) totals.getChildAt(column)).getText().toString();
	}

	@Test
	public void enterCalculateAndPrintTicket() throws Exception {
		int[] ids = fields("Qty", "Price", "Amount");
		// Amount = Qty * Price in each row, and the Amount-to-itself relation with operator 0
		// totals the Amount column.
		relation(ids[0], 2, ids[1], ids[2]);
		relation(ids[2], 0, ids[2], ids[2]);
		PrinterSets settings = new PrinterSets();
		settings.setStoreName("Corner Shop");
		settings.setmId("M7");
		settings.setRemarks("Thank you");
		settings.setImgSrc(Screens.picture(40, 20).toString());
		settings.setImgUpFlag(1);
		DBManager.AddPrinterSettings(settings);

		screen = Screens.open(Screens.TICKET, DataList.class);
		assertEquals(1, rows().getChildCount());
		// Each entry appends a fresh row: 1 row, then 2, and after two more entries 4, three
		// filled and one empty.
		enterRow("2", "1.5");
		assertEquals(2, rows().getChildCount());
		enterRow("9", "9");
		enterRow("3", "4");
		assertEquals(4, rows().getChildCount());
		((LinearLayout) rows().getChildAt(1)).getChildAt(4).performClick();
		assertEquals(3, rows().getChildCount());
		assertEquals("2", ((TextView) ((LinearLayout) rows().getChildAt(1)).getChildAt(0))
				.getText().toString());

		// Worked numbers: 2 * 1.5 = 3.0 and 3 * 4 = 12.0, total 15.0, which also fills the amount
		// due; paying 20 shows 5.0 change.
		screen.findViewById(R.id.bt_cal).performClick();
		assertEquals("3.0", cell(0, 2).getText().toString());
		assertEquals("12.0", cell(1, 2).getText().toString());
		assertEquals("15.0", total(2));
		EditText due = (EditText) screen.findViewById(R.id.et_shoudpay);
		assertEquals("15.0", due.getText().toString());
		((EditText) screen.findViewById(R.id.et_pay)).setText("20");
		assertEquals("5.0", ((TextView) screen.findViewById(R.id.tv_back)).getText().toString());

		screen.findViewById(R.id.bt_printer).performClick();
		String paper = Screens.paper();
		String[] expected = { "Corner Shop", "Qty", "Price", "Amount", "1.", "2", "1.5", "3.0",
				"2.", "3", "4", "12.0", "合计:", "15.0", "应收:15.0", "实收:20", "找零：5.0", "机号：M7",
				"Thank you", "[image 1.png]" };
		int at = 0;
		// Each search starts from the previous hit, so the parts must appear in this order on
		// paper, not just somewhere.
		for (String part : expected) {
			at = paper.indexOf(part, at);
			assertTrue(part + " in order on:\n" + paper, at >= 0);
		}
		// Printing the ticket's picture writes it to 1.png in the files directory.
		assertTrue(new File(Screens.main.getFilesDir(), "1.png").length() > 0);
	}

	@Test
	public void ticketPrintsAfterSettingsWereOpenedAndLeftWithBack() throws Exception {
		// Settings are opened and left with back without saving, so the ticket prints with no
		// stored PrinterSets: the test expects a first line of 16 spaces, the typed text, and
		// neither "null" nor an image tag.
		Screens.open(Screens.SETTINGS, PrinterSettings.class).findViewById(R.id.bt_back)
				.performClick();
		Screens.field("Item", 1);
		screen = Screens.menu(Screens.TICKET, DataList.class).get();
		enterRow("Soap");
		screen.findViewById(R.id.bt_printer).performClick();
		String paper = Screens.paper();
		assertTrue(paper, paper.startsWith("                \n") && paper.contains("Soap"));
		assertFalse(paper, paper.contains("null") || paper.contains("[image"));
	}

	@Test
	public void rowRelationAppliesEachOperator() {
		int[] ids = fields("A", "B", "C");
		String[] results = { "9.0", "5.0", "14.0", "3.5" };
		// The sole relation is removed at the end of each pass, so every reopened screen sees
		// exactly one relation; row 1 is the empty row, so its result cell stays empty.
		for (int operator = 0; operator < 4; operator++) {
			relation(ids[0], operator, ids[1], ids[2]);
			screen = Screens.open(Screens.TICKET, DataList.class);
			enterRow("7", "2");
			screen.findViewById(R.id.bt_cal).performClick();
			assertEquals(results[operator], cell(0, 2).getText().toString());
			assertEquals("", cell(1, 2).getText().toString());
			DBManager.RemoveOneRelation(DBManager.GetTableRelationsList().get(0).getId());
		}
	}

	@Test
	public void totalRelationSumsColumnCountingBadValuesAsZero() {
		int[] ids = fields("A", "B");
		// 2.5 + 0 + 4 = 6.5: "abc" counts as zero and raises a toast, and column 0, with no total
		// relation, shows an empty total.
		relation(ids[1], 0, ids[1], ids[1]);
		screen = Screens.open(Screens.TICKET, DataList.class);
		enterRow("x", "2.5");
		enterRow("y", "abc");
		enterRow("z", "4");
		screen.findViewById(R.id.bt_cal).performClick();
		assertEquals("6.5", total(1));
		assertEquals("", total(0));
		assertEquals("A value is not a number", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenWithoutFieldsClosesWithToast() {
		screen = Screens.open(Screens.TICKET, DataList.class);
		assertTrue(screen.isFinishing());
		assertEquals("Please enter a field name first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsStayWhenScreenReopensAfterFieldIsAdded() {
		fields("A", "B");
		// Rows typed before a field is added outlive the activity: after reopening, the old values
		// are in the first two columns and the new third column is empty, which is why the finally
		// block removes the rows and destroys the controller.
		ActivityController<DataList> first = Screens.controller(Screens.TICKET, DataList.class);
		screen = first.get();
		enterRow("1", "2");
		first.pause().stop().destroy();
		fields("C");
		ActivityController<DataList> second = Screens.controller(Screens.TICKET, DataList.class);
		screen = second.get();
		try {
			assertEquals(2, rows().getChildCount());
			assertEquals("1", cell(0, 0).getText().toString());
			assertEquals("2", cell(0, 1).getText().toString());
			assertEquals("", cell(0, 2).getText().toString());
		} finally {
			rows().removeAllViews();
			second.pause().stop().destroy();
		}
	}
}
