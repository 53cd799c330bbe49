/*
 * Manages the field types that relations draw on, each with a name and a type of 0 for numeric or
 * 1 for text. The add button validates the typed name and stores it with the type chosen by the
 * radio button, then reloads the list. Each row shows a one-based number, a button that opens a
 * dialog to switch the type, and a delete button that is refused while a relation still uses the
 * type. Every successful change goes through RefreshList, which replaces typeList and the adapter.
 * A background thread gives the name box focus about a second after the screen opens.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.TableTypes;

import java.util.ArrayList;

public class FieldEntry extends Activity {

	private TypeListAdapter typeListAdapter;
	private ListView lv_type;
	private Button bt_add;
	private ArrayList<TableTypes> result = new ArrayList<TableTypes>();
	private ArrayList<TableTypes> typeList;
	private EditText editText1;
	/**
	 * Labels are indexed by type value, so strType[0] is the numeric label and strType[1] the text
	 * label; a dialog's which can therefore be stored directly as the type.
	 */
	private String[] strType;
	private RadioButton rb_dig;
	/**
	 * UpdateList fills this with the same entries as the list it returns.
	 */
	private ArrayList<TableTypes> typeListtemp = null;
	/**
	 * The row at this position is drawn dark gray; -1 highlights no row.
	 */
	private int CurrentSelectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fild);

		strType = new String[] { this.getResources().getString(
				R.string.str_arraynumber),
				this.getResources().getString(R.string.str_arraystring), };

		lv_type = (ListView) this.findViewById(R.id.lv_type);
		bt_add = (Button) this.findViewById(R.id.bt_add);
		editText1 = (EditText) this.findViewById(R.id.editText1);
		rb_dig = (RadioButton) findViewById(R.id.rb_dig);
		rb_dig.setChecked(true);

		editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Gaining focus in the name box clears the highlight, which shows the next
					// time the rows are bound.
					CurrentSelectedIndex = -1;
				}
			}
		});

		bt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 实体对象添加
				if (result == null) {
					result = new ArrayList<TableTypes>();
				}
				TableTypes model = new TableTypes();
				String name = editText1.getText().toString().trim();
				// The check runs after trim, so a name made only of spaces is rejected as well.
				if (name.length() == 0) {
					Toast.makeText(FieldEntry.this, R.string.str_inputfieldname,
							1000).show();
				} else {

					model.setName(name);
					// The checked radio button picks 0; any other state stores 1.
					if (rb_dig.isChecked()) {
						model.setType(0);
					} else {
						model.setType(1);
					}

					if (!(DBManager.AddTableTypes(model))) {
						Toast.makeText(FieldEntry.this, R.string.str_failure,
								1000).show();
					} else {
						// After a successful insert, the list is reloaded, the box is cleared and
						// the keyboard is hidden; after a failure, the typed name is kept for
						// another try.
						RefreshList();
						final InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						editText1.setText("");
						imm.hideSoftInputFromWindow(editText1.getWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN);
					}
				}
			}
		});

		typeList = DBManager.GetTableTypesList(); // 取得所有字段类型
		typeListAdapter = new TypeListAdapter(this, typeList); // 创建一个TypeListAdapter
		lv_type.setAdapter(typeListAdapter); // 显示字段名称列表

		// 延迟一秒后让输入框获得焦点
		new Thread() {
			public void run() {
				try {
					// The wait runs on a worker thread, and the view is touched only through post,
					// which runs the request on the UI thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				editText1.post(new Runnable() {
					@Override
					public void run() {
						editText1.requestFocus();
					}
				});
			}
		}.start();
	}

	/**
	 * @fn UpdateList
	 * @brief 替换列表中指定索引的对象
	 * @param array
	 *            原列表
	 * @param obj
	 *            需要替换的对象
	 * @param index
	 *            需要修改的对象在列表中的索引
	 * @return 修改完成后的新列表
	 */
	private ArrayList<TableTypes> UpdateList(
			ArrayList<TableTypes> array, TableTypes obj,
			int index) {
		// Copies array and puts obj at index; for example, [A, B, C] with index 1 gives [A, obj,
		// C], and an index out of range gives a plain copy. The local result hides the field with
		// the same name.
		ArrayList<TableTypes> result = new ArrayList<TableTypes>();
		typeListtemp = new ArrayList<TableTypes>();
		int length = array.size();
		for (int i = 0; i < length; i++) {
			if (i == index) {
				result.add(obj);
				typeListtemp.add(obj);
			} else {
				result.add(array.get(i));
				typeListtemp.add(array.get(i));
			}
		}
		return result;
	}

	private void RefreshList() {
		// Reloads all types and rebinds a new adapter; the adapter then holds the same list object
		// as typeList, which the row handlers index by position.
		typeList = DBManager.GetTableTypesList();
		typeListAdapter = new TypeListAdapter(this, typeList);
		lv_type.setAdapter(typeListAdapter);
	}

	/**
	 * TypeListAdapter 数据绑定类
	 * 
	 */
	private class TypeListAdapter extends BaseAdapter {
		private Context context = null;
		private int index = -1;
		private ArrayList<TableTypes> result;

		public TypeListAdapter(Context c,
				ArrayList<TableTypes> array) {
			context = c;
			// A null array leaves result null, so getCount returns 0 and the list is empty.
			if (array != null) {
				result = array;
			}
		}

		public int getCount() {
			return result == null ? 0 : result.size();
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public Object getItem(int position) {
			return result == null ? null : result.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			TextView tv_id;
			Button bt_type;
			TextView et_name;
			Button bt_del = null;
			LinearLayout layout;

			if (convertView == null) {
				layout = (LinearLayout) View.inflate(context,
						R.layout.form_fild_item, null);
			} else {
				layout = (LinearLayout) convertView;
			}

			if (result != null) {
				tv_id = (TextView) layout.findViewById(R.id.tv_id);
				bt_type = (Button) layout.findViewById(R.id.bt_type);
				et_name = (TextView) layout.findViewById(R.id.et_name);
				bt_del = (Button) layout.findViewById(R.id.bt_del);

				TableTypes obj = result.get(position);
				// The id here is the list position, not the database id; the row shows it plus
				// one.
				int id = position;
				String name = obj.getName();
				tv_id.setText((id + 1) + "");

				String type = "";
				if (obj.getType() == 0) {
					type = FieldEntry.this.getResources().getString(
							R.string.str_arraynumber);
				} else {
					type = FieldEntry.this.getResources().getString(
							R.string.str_arraystring);
				}

				bt_type.setText(type);
				// The tags hold the position, and the type button parses it back when clicked.
				layout.setTag(id);
				bt_type.setTag(id);
				layout.setBackgroundColor(getResources().getColor(android.R.color.white));
				et_name.setText(name);
				et_name.setTag(id);

				if (CurrentSelectedIndex == position) {
					layout.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				} else {
					layout.setBackgroundColor(getResources().getColor(android.R.color.white));
				}

				bt_type.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Button buttontemp = (Button) v;
						final int index = Integer.parseInt(buttontemp.getTag()
								.toString());
						new AlertDialog.Builder(FieldEntry.this)
								.setTitle(R.string.str_radio)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(strType, typeList.get(index).getType(),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												TableTypes model = typeList
														.get(index);
												// Picking the current type writes nothing. A change
												// is shown and the list reloaded only if
												// UpdateTableTypes succeeds; else the old type stays.
												if (model.getType() != which) {
													// The old type is kept so the in-memory object can
													// be rolled back when the database update fails.
													int type = model.getType();
													model.setType(which);
													if (DBManager
															.UpdateTableTypes(model)) {
														buttontemp
																.setText(strType[which]);
														RefreshList();
													} else {
														model.setType(type);
													}
												}
												dialog.dismiss();
											}
										}).setNegativeButton(R.string.str_back, null).show();

					}
				});
			}

			// 删除
			final int index = position;
			// The position in the tag is used to find the type in typeList when deletion is
			// confirmed.
			bt_del.setTag(index);
			bt_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int index = (Integer) v.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FieldEntry.this);
					builder.setMessage(R.string.str_deletesure);
					builder.setTitle("TIP");
					builder.setPositiveButton(R.string.str_determine,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 如果要删除的字段类型在 Relation中，则不允许删除
									if (DBManager.SelectRelation(typeList.get(
											index).getId()) > 0) {
										Toast.makeText(FieldEntry.this,
												R.string.tip8, 1000).show();
									} else {
										// Deletes by the database id, not by position, and reloads
										// the list only on success.
										if (DBManager.RemoveTableTypes(typeList
												.get(index).getId())) {
											RefreshList();
										} else {
											Toast.makeText(FieldEntry.this,
													R.string.str_failure, 1000)
													.show();
										}
									}
								}
							});
					builder.setNegativeButton("\u53d6\u6d88",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			});

			return layout;
		}
	}

}
