/*
 * Shows saved print templates as a grid, where each cell shows the template's remarks and a JPEG
 * preview named after its id. If no templates exist, it shows a tip and closes the screen. Tapping
 * a cell opens MyDesign with that template's id and height as extras. A long press asks for
 * confirmation, deletes the template through DBManager, and on success removes it from the shared
 * list and refreshes the grid. Grid positions match indices in listmodels throughout.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.Models;

import java.io.File;
import java.util.ArrayList;

public class DesignModelsMain extends Activity {
	/**
	 * Shared by the adapter, the tap handler and the delete handler; a grid position is always a
	 * direct index into this list.
	 */
	private ArrayList<Models> listmodels;
	private GridView gv_menu;
	GridAdapter gadapter;
	SimpleAdapter saImageItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modelsmain);
		listmodels = DBManager.getModelsList(); // 取得所有模板对象
		gv_menu = (GridView) this.findViewById(R.id.gv_menu);

		// The return after finish() matters: without it, onCreate would go on to attach an adapter
		// whose getCount calls size() on a possibly null list.
		if ((listmodels == null) || (listmodels.size() == 0)) {
			Toast.makeText(DesignModelsMain.this, R.string.str_tip7, 1000)
					.show();
			finish();
			return;
		}

		gadapter = new GridAdapter();
		gv_menu.setAdapter(gadapter);

		gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DesignModelsMain.this,
						com.mivevio.printertickets.MyDesign.class);

				// MyDesign gets the template's id and height as extras under these exact keys.
				intent.putExtra("ModelsId", listmodels.get(position)
						.getModelsId());
				intent.putExtra("Mheight", listmodels.get(position).getMheight());
				DesignModelsMain.this.startActivity(intent);
			}

		});
		gv_menu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int index = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(DesignModelsMain.this);
				builder.setMessage(R.string.str_deletesure);
				builder.setTitle("TIP");
				builder.setPositiveButton(R.string.str_determine,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The position is captured when the item is long-pressed, and the
								// template is looked up only when the user confirms.
								String modelsId = listmodels.get(index)
										.getModelsId();
								// The in-memory entry is removed only after the database delete
								// reports success; on failure the grid stays as it was and a toast
								// is shown.
								if (DBManager.RemoveOneModel(modelsId)) {
									listmodels.remove(index);
									gadapter.notifyDataSetChanged();
								} else {
									Toast.makeText(DesignModelsMain.this,
											R.string.str_failure, 1000).show();
								}

								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.str_back,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Consumed, so the press does not also open the template as a tap.
				return true;
			}
		});
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Relies on the early exit in onCreate to guarantee listmodels is non-null here.
			return listmodels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv_bg;
			TextView tv_name;
			LinearLayout layout;

			if (convertView == null) {
				layout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.modelitem, null);
			} else {
				layout = (LinearLayout) convertView;
			}

			iv_bg = (ImageView) layout.findViewById(R.id.iv_bg);
			tv_name = (TextView) layout.findViewById(R.id.tv_name);

			Models model = listmodels.get(position);
			tv_name.setText(model.getRemarks());
			// A template with id 7, for example, is looked for at /sdcard/printer/7.JPEG.
			String name = "/sdcard/printer/" + model.getModelsId() + ".JPEG";

			Bitmap bitmap = getBitmap(name);
			if (bitmap != null) {
				iv_bg.setImageBitmap(bitmap);
			} else {
				iv_bg.setImageResource(R.drawable.btn_pictures);
			}

			return layout;
		}
	}

	/**
	 * @fn getBitmap
	 * @brief 根据传入的路径，转换成Bitmap返回
	 * @param pic 图片路径
	 * @return Bitmap 转换后的图片
	 */
	public static Bitmap getBitmap(String pic) {
		// Returns null for a null or blank path or a missing file; decodeFile can also return
		// null, and getView treats every null the same way by showing btn_pictures.
		Bitmap bitmap = null;
		if ((pic != null) && !pic.trim().equals("")) {
			File file = new File(pic);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pic);
			}
		}
		return bitmap;
	}
}
