/*
 * Starts the app: opens the database through DBManager, loads the saved printer settings into a
 * static field, builds the shared PaperPrinter and fills a grid menu whose item at each position
 * starts the screen class at the same position in SCREENS. Other screens read the static fields,
 * ImagePrinter for one calls pl.printImage, so they hold values only after this onCreate has run.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.helper.printer.PaperPrinter;
import com.mivevio.vo.PrinterSets;

/**
 * The start: opens the database, loads the saved printer settings, creates the printer and shows
 * the menu of screens.
 */
public class MainActivity extends Activity {

	/** The saved printer settings, or null before any are saved. */
	public static PrinterSets myPSettings;
	/**
	 * The one printer the screens print through, built in onCreate with the app's files directory.
	 */
	public static PaperPrinter pl;

	/**
	 * LABELS and SCREENS are parallel: the label at index i opens the class at index i, so an
	 * entry must be added or removed in both at the same index, or a tap on a label past the end
	 * of SCREENS throws.
	 */
	private static final int[] LABELS = { R.string.str_commodity_field_entry,
			R.string.str_entry_field_relations, R.string.str_commodity_data_entry,
			R.string.str_custom, R.string.str_template, R.string.str_text, R.string.str_web,
			R.string.str_print_settings };
	private static final Class<?>[] SCREENS = { FieldEntry.class, DataRelation.class,
			DataList.class, MyDesign.class, DesignModelsMain.class, TextPrinter.class,
			WebPrinter.class, PrinterSettings.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBManager.init(this);
		myPSettings = DBManager.GetPrinterSettings();
		// The tests look for printed images such as 1.png in this files directory.
		pl = new PaperPrinter(getFilesDir());
		setContentView(R.layout.activity_main);

		String[] labels = new String[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			labels[i] = getString(LABELS[i]);
		}
		GridView gv_menu = (GridView) findViewById(R.id.gv_menu);
		gv_menu.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, labels));
		gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes SCREENS directly, so position 2 starts DataList.
				startActivity(new Intent(MainActivity.this, SCREENS[position]));
			}
		});
	}
}
