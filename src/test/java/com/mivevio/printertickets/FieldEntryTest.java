/*
 * Robolectric tests of FieldEntry, where named fields are added as number or text, listed, retyped
 * and deleted. add types the name, checks one of the two type radio buttons and taps Add. row asks
 * the adapter for a fresh item view at each call, so every check reads the list's current data
 * rather than a view drawn earlier, and text reads any TextView in it.
 */
package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.TableRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FieldEntryTest {

	private FieldEntry screen;

	private void add(String name, boolean number) {
		((EditText) screen.findViewById(R.id.editText1)).setText(name);
		((RadioButton) screen.findViewById(number ? R.id.rb_dig : R.id.rb_text)).setChecked(true);
		screen.findViewById(R.id.bt_add).performClick();
	}

	private View row(int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_type);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addListRetypeAndDeleteFields() {
		screen = Screens.open(Screens.FIELDS, FieldEntry.class);
		add("Qty", true);
		add("Note", false);

		ListView list = (ListView) screen.findViewById(R.id.lv_type);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Qty", text(row(0), R.id.et_name));
		assertEquals("Number", text(row(0), R.id.bt_type));
		assertEquals("Note", text(row(1), R.id.et_name));
		assertEquals("Text", text(row(1), R.id.bt_type));
		// A successful add clears the name box.
		assertEquals("", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());

		// Choice 0 in the type list is Number; the change is written to the database and shows in
		// the rebuilt row.
		row(1).findViewById(R.id.bt_type).performClick();
		Screens.choose(0);
		assertEquals(0, DBManager.GetTableTypesList().get(1).getType());
		assertEquals("Number", text(row(1), R.id.bt_type));

		// The delete waits for confirmation; afterwards Note moves up to row 0.
		row(0).findViewById(R.id.bt_del).performClick();
		Screens.confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Note", text(row(0), R.id.et_name));
	}

	@Test
	public void emptyNameIsRefused() {
		screen = Screens.open(Screens.FIELDS, FieldEntry.class);
		// A name of only spaces counts as empty and stores nothing.
		add("   ", true);
		assertEquals("Please enter a field name first", ShadowToast.getTextOfLatestToast());
		assertTrue(DBManager.GetTableTypesList().isEmpty());
	}

	@Test
	public void fieldUsedByRelationIsNotDeleted() {
		screen = Screens.open(Screens.FIELDS, FieldEntry.class);
		add("Qty", true);
		add("Price", true);
		add("Amount", true);
		// Price, at row 1, is the second field of a stored relation, so deleting it is refused
		// with the tip8 toast and all three fields stay.
		TableRelation relation = new TableRelation();
		relation.setTableTypeId1(DBManager.GetTableTypesList().get(0).getId());
		relation.setTableTypeId2(DBManager.GetTableTypesList().get(1).getId());
		relation.setTableTypeId3(DBManager.GetTableTypesList().get(2).getId());
		DBManager.AddTableRelations(relation);

		row(1).findViewById(R.id.bt_del).performClick();
		Screens.confirm();
		assertEquals(screen.getString(R.string.tip8), ShadowToast.getTextOfLatestToast());
		assertEquals(3, DBManager.GetTableTypesList().size());
	}
}
