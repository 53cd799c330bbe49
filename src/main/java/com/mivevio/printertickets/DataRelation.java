/*
 * Lets the user build a relation from two numeric fields, an operator and a third field, and keeps
 * a list of saved relations. Each of the four pickers opens a single-choice dialog and records its
 * choice in index1 to index4, which start at -1. The add button checks those four indices in order
 * and, once all are set, stores a TableRelation through DBManager. The stored record holds the
 * operator's array position and three type ids. RefreshList then re-queries the relations and
 * rebinds the list. Each row's delete button also calls RefreshList after removing its record.
 */
package com.mivevio.printertickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevio.dbhelper.DBManager;
import com.mivevio.vo.TableRelation;
import com.mivevio.vo.TableTypes;

import java.util.ArrayList;

public class DataRelation extends Activity {

	/**
	 * The four pickers are TextViews that share one click listener; tapping opens a choice dialog
	 * instead of accepting typed text.
	 */
	private TextView editText1, editText2, editText3, editText4;
	private Button bt_ok;
	/**
	 * A relation stores its operator as a position in this array, so 0 means "+" and 3 means "/";
	 * the list rows map it back through relation[id], so reordering this array changes how saved
	 * rows read.
	 */
	private String[] relation = {"+", "-", "*", "/"};
	/**
	 * Runs parallel to typeList, so name[i] belongs to typeList.get(i); it stays null when no
	 * numeric types exist.
	 */
	private String[] name; // 数组类型名称
	/**
	 * Each index stays -1 until its dialog item is tapped; index2 points into relation, and the
	 * others point into typeList and name.
	 */
	private int index1 = -1, index2 = -1, index3 = -1, index4 = -1; // 选中项索引
	private ListView lv_show;
	private ArrayList<TableRelation> tRlist;
	private ArrayList<TableTypes> typeList;
	private RelationListAdapter rlistAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datarelation);

		editText1 = (TextView) this.findViewById(R.id.editText1);
		editText1.setOnClickListener(onClickListener);

		editText2 = (TextView) this.findViewById(R.id.editText2);
		editText2.setOnClickListener(onClickListener);

		editText3 = (TextView) this.findViewById(R.id.editText3);
		editText3.setOnClickListener(onClickListener);

		editText4 = (TextView) this.findViewById(R.id.editText4);
		editText4.setOnClickListener(onClickListener);

		bt_ok = (Button) findViewById(R.id.bt_ok); // 添加按钮
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in picker order, so only the first missing pick is reported; for
				// example, with index1 = 2 and index2 = -1 the user sees str_tip3.
				if (index1 < 0) { // 如果选中项索引等于-1，提醒用户选择项目
					Toast.makeText(DataRelation.this, R.string.str_tip2, 1000)
							.show();
				} else if (index2 < 0) { // 如果选中项索引等于-1，提醒用户选择项目
					Toast.makeText(DataRelation.this, R.string.str_tip3, 1000)
							.show();
				} else if (index3 < 0) { // 如果选中项索引等于-1，提醒用户选择项目
					Toast.makeText(DataRelation.this, R.string.str_tip4, 1000)
							.show();
				} else if (index4 < 0) { // 如果选中项索引等于-1，提醒用户选择项目
					Toast.makeText(DataRelation.this, R.string.str_tip5, 1000)
							.show();
				} else {
					// The operator's array position is stored as the relation id, and the three
					// field picks become type ids through typeList; this only holds while typeList
					// is the list loaded in onCreate.
					TableRelation tr = new TableRelation();
					tr.setRelationID(index2);
					tr.setTableTypeId1(typeList.get(index1).getId());
					tr.setTableTypeId2(typeList.get(index3).getId());
					tr.setTableTypeId3(typeList.get(index4).getId());

					// The picks are not cleared after saving, so pressing the button again submits
					// the same four values.
					DBManager.AddTableRelations(tr);
					RefreshList();
				}
			}
		});

		// The condition string is passed to DBManager as is; Type 0 is the value FieldEntry stores
		// for a numeric field.
		typeList = DBManager.GetTableTypesList(" where Type=0"); // 取得所有数字类型字段
		tRlist = DBManager.GetTableRelationsList();
		rlistAdapter = new RelationListAdapter(this, tRlist); // 创建一个RelationListAdapter

		// 单选内容名称集合初始化
		if (typeList != null && typeList.size() > 0) {
			name = new String[typeList.size()];
			for (int i = 0; i < typeList.size(); i++) {
				name[i] = typeList.get(i).getName();
			}
		}

		lv_show = (ListView) findViewById(R.id.lv_show); // 显示内容列表
		lv_show.setAdapter(rlistAdapter);

	}

	/**
	 * A single listener serves all four pickers and tells them apart by comparing the clicked view
	 * with each field.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == editText1) { // 实体对象数组1选择
				if (name != null && name.length != 0) {
					// The dialog highlights item 0, but index1 changes only when an item is
					// tapped; Back keeps the earlier pick, or -1 if there was none.
					new AlertDialog.Builder(DataRelation.this)
							.setTitle(R.string.str_radio)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(name, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											index1 = which;
											editText1.setText(name[index1]);
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.str_back, null).show();
				} else {
					Toast.makeText(DataRelation.this, R.string.str_tip6, 1000)
							.show();
				}

			} else if (v == editText2) { // 关系选择
				// The operator dialog needs no emptiness check because relation always has four
				// entries.
				new AlertDialog.Builder(DataRelation.this)
						.setTitle(R.string.str_radio)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(relation, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										index2 = which;
										editText2.setText(relation[index2]);
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.str_back, null)
						.show();
			} else if (v == editText3) { // 实体对象数组2选择
				if (name != null && name.length != 0) {
					new AlertDialog.Builder(DataRelation.this)
							.setTitle(R.string.str_radio)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(name, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											index3 = which;
											editText3.setText(name[index3]);
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.str_back, null).show();
				} else {
					Toast.makeText(DataRelation.this, R.string.str_tip6, 1000)
							.show();
				}

			} else if (v == editText4) { // 实体对象数组3选择
				if (name != null && name.length != 0) {
					new AlertDialog.Builder(DataRelation.this)
							.setTitle(R.string.str_radio)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(name, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											index4 = which;
											editText4.setText(name[index4]);
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.str_back, null).show();
				} else {
					Toast.makeText(DataRelation.this, R.string.str_tip6, 1000)
							.show();
				}

			}
		}
	};

	/**
	 * @fn RefreshList 
	 * @brief 重新加载Adapter
	 */
	private void RefreshList() {
		// Builds a new list and a new adapter rather than notifying the old adapter, so the
		// ListView binds again from scratch; both adding and deleting end here.
		tRlist = DBManager.GetTableRelationsList();
		rlistAdapter = new RelationListAdapter(this, tRlist);
		lv_show.setAdapter(rlistAdapter);
	}

	/**
	 * Binds saved relations to rows and looks up the three field names from the database each time
	 * a row is bound.
	 */
	private class RelationListAdapter extends BaseAdapter {

		private Context context = null;
		/**
		 * A row whose position equals this value is drawn dark gray; the default of -1 matches no
		 * row, so all rows stay white until setIndex is called.
		 */
		private int index = -1;
		private ArrayList<TableRelation> array;

		/**
		 * 
		 * @function 构造方法
		 * @param context
		 * @param array
		 */
		public RelationListAdapter(Context context,
				ArrayList<TableRelation> array) {
			this.context = context;
			this.array = array;
		}

		public int getCount() {
			return array == null ? 0 : array.size();
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public Object getItem(int position) {
			return array == null ? null : array.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_id;
			TextView tv_name1;
			TextView tv_connect;
			TextView tv_name2;
			TextView tv_name3;
			Button bt_del;
			LinearLayout layout;
			// A recycled row view is reused; only a missing convertView inflates a new layout.
			if (convertView == null) {
				layout = (LinearLayout) View.inflate(context,
						R.layout.form_relation_item, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			if (array != null) {
				tv_id = (TextView) layout.findViewById(R.id.tv_id);
				tv_name1 = (TextView) layout.findViewById(R.id.tv_name1);
				tv_connect = (TextView) layout.findViewById(R.id.tv_connect);
				tv_name2 = (TextView) layout.findViewById(R.id.tv_name2);
				tv_name3 = (TextView) layout.findViewById(R.id.tv_name3);
				bt_del = (Button) layout.findViewById(R.id.bt_del);

				TableRelation obj = array.get(position);
				int id = obj.getId();
				int rid1 = obj.getTableTypeId1();
				int rid2 = obj.getTableTypeId2();
				int rid3 = obj.getTableTypeId3();
				String n1, n2, n3;

				// Each bound row makes three single-type lookups and reads the name directly from
				// each result.
				TableTypes Ttypes = DBManager.GetOneTableTypes(rid1);
				n1 = Ttypes.getName(); // 取得第一个字段的名字

				Ttypes = DBManager.GetOneTableTypes(rid2);
				n2 = Ttypes.getName(); // 取得第2个字段的名字

				Ttypes = DBManager.GetOneTableTypes(rid3);
				n3 = Ttypes.getName(); // 取得第3个字段的名字

				// The number shown is the zero-based list position; the database id goes only into
				// the tags.
				tv_id.setText(position + "");
				tv_name1.setText(n1); // 字段名1
				tv_connect.setText(relation[obj.getRelationID()]);
				tv_name2.setText(n2); // 字段名2
				tv_name3.setText(n3); // 字段名3

				// A white background is set first, then overridden by the highlight test, so a
				// recycled row never keeps an earlier row's gray.
				layout.setTag(id);
				layout.setBackgroundColor(getResources().getColor(android.R.color.white));
				if (index == position) {
					layout.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				} else {
					layout.setBackgroundColor(getResources().getColor(android.R.color.white));
				}

				// The tag carries the database id to the handler, and the handler is replaced on
				// every bind, so a recycled row deletes the relation it currently shows.
				bt_del.setTag(id);
				bt_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The relation's database id, taken from the button tag.
						final int relationId = (Integer) v.getTag();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DataRelation.this);
						builder.setMessage(R.string.str_deletesure);
						builder.setTitle("INFO");
						builder.setPositiveButton(R.string.str_determine,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletes by database id, then reloads the whole list so
										// positions and row numbers shift down.
										DBManager.RemoveOneRelation(relationId);
										RefreshList();
									}
								});
						builder.setNegativeButton(R.string.str_back,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}

								});
						builder.create().show();
					}
				});

			}
			return layout;
		}
	}

}
