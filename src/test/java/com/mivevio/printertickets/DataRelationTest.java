/*
 * Robolectric tests of DataRelation, the screen that saves a relation of four picks: first field,
 * operator, second field and result field. openWith stores fields and opens the screen; pick taps
 * each picker, chooses a list position and presses Save. Field choices count only number fields:
 * with Qty, Note, Price and Amount, choice 1 is Price and choice 2 is Amount, since the text field
 * Note is left out of the pickers.
 */
package com.mivevio.printertickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.TableRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataRelationTest {

	/** Starts the app, stores fields of the given types, then opens the relations screen. */
	static DataRelation openWith(Object... nameTypePairs) {
		Screens.open(Screens.FIELDS, FieldEntry.class);
		for (int i = 0; i < nameTypePairs.length; i += 2) {
			// Arguments alternate a String name and an Integer type; any other order fails the
			// casts.
			Screens.field((String) nameTypePairs[i], (Integer) nameTypePairs[i + 1]);
		}
		return Screens.open(Screens.RELATIONS, DataRelation.class);
	}

	/** Taps each picker with the given choice (-1 leaves it), then Save. */
	static void pick(DataRelation screen, int first, int operator, int second, int result) {
		int[] pickers = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4 };
		int[] choices = { first, operator, second, result };
		for (int i = 0; i < 4; i++) {
			// A choice below zero leaves that picker as it was.
			if (choices[i] >= 0) {
				screen.findViewById(pickers[i]).performClick();
				Screens.choose(choices[i]);
			}
		}
		screen.findViewById(R.id.bt_ok).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void saveListAndDeleteRelation() {
		DataRelation screen = openWith("Qty", 0, "Note", 1, "Price", 0, "Amount", 0);
		// Operator choice 2 is stored as relation id 2 and listed as "*".
		pick(screen, 0, 2, 1, 2);

		TableRelation saved = DBManager.GetTableRelationsList().get(0);
		assertEquals(2, saved.getRelationID());
		ListView list = (ListView) screen.findViewById(R.id.lv_show);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Qty", text(row, R.id.tv_name1));
		assertEquals("*", text(row, R.id.tv_connect));
		assertEquals("Price", text(row, R.id.tv_name2));
		assertEquals("Amount", text(row, R.id.tv_name3));

		// Deleting waits for the confirm dialog, then empties both the list and the stored
		// relations.
		row.findViewById(R.id.bt_del).performClick();
		Screens.confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DBManager.GetTableRelationsList().isEmpty());
	}

	@Test
	public void missingPickIsNamed() {
		DataRelation screen = openWith("Qty", 0, "Price", 0);
		// The screen is reused, so picks add up across calls: each call fills one more picker and
		// the toast moves to the next empty one, in order first, operator, second, result; no call
		// saves anything.
		pick(screen, -1, -1, -1, -1);
		assertEquals("Pick the first field", ShadowToast.getTextOfLatestToast());
		pick(screen, 0, -1, -1, -1);
		assertEquals("Pick the operator", ShadowToast.getTextOfLatestToast());
		pick(screen, -1, 0, -1, -1);
		assertEquals("Pick the second field", ShadowToast.getTextOfLatestToast());
		pick(screen, -1, -1, 1, -1);
		assertEquals("Pick the result field", ShadowToast.getTextOfLatestToast());
		assertTrue(DBManager.GetTableRelationsList().isEmpty());
	}

	@Test
	public void withoutNumberFieldsPickersSayNone() {
		DataRelation screen = openWith("Note", 1);
		screen.findViewById(R.id.editText1).performClick();
		// With only a text field, a picker shows a toast instead of a list.
		assertEquals("There are no number fields yet", ShadowToast.getTextOfLatestToast());
	}
}
