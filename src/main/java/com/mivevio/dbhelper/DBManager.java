/*
 * Gives the rest of the app static read and write access to the database that DBHelper defines.
 * init must run first: it stores the Context, opens one writable SQLiteDatabase and keeps it in a
 * static field that every method uses until closeDB closes it. Write methods catch any exception
 * and report the outcome as a boolean, while readers turn cursor rows into value objects by
 * looking up columns by name. Several writers lock on the stored Context so they do not
 * interleave, and a template is kept as one Models row plus many Design rows sharing a ModelsId
 * string.
 */
package com.mivevio.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivevio.vo.Design;
import com.mivevio.vo.History;
import com.mivevio.vo.Models;
import com.mivevio.vo.PrinterSets;
import com.mivevio.vo.TableRelation;
import com.mivevio.vo.TableTypes;

import java.util.ArrayList;

public class DBManager {
	/**
	 * Both are set only by init and shared by every method, so all statements run on the one
	 * connection.
	 */
	private static DBHelper dbHelper;
	private static SQLiteDatabase db;
	/**
	 * This Context is also the lock for the synchronized blocks, so init must set it before any of
	 * those methods run; while it is null, entering those blocks throws.
	 */
	public static Context mContext = null;

	public static void init(Context context) {
		mContext = context;
		dbHelper = new DBHelper(context);
		// Opening the writable database here creates the file and runs DBHelper.onCreate on first
		// use.
		db = dbHelper.getWritableDatabase();
	}

	/************* TableTypes ************************/
	// 新增一个TableTypes
	public static boolean AddTableTypes(TableTypes model) {
		synchronized (mContext) {
			boolean b = false;
			try {
				// The leading null lets SQLite assign the AUTOINCREMENT Id, and the two parameters
				// fill Name and Type in table column order.
				String sql = "INSERT INTO TableTypes VALUES (null,?,?)";
				db.execSQL(sql,
						new Object[] { model.getName(), model.getType() });
				b = true;
			} catch (Exception e) {

			}
			return b;
		}
	}

	// 修改一个TableTypes
	public static boolean UpdateTableTypes(TableTypes model) {
		synchronized (mContext) {
			boolean b = false;
			try {
				ContentValues values = new ContentValues();
				values.put("Name", model.getName());
				values.put("Type", model.getType());
				// Rows are matched by the model's Id turned into a string; the update count is
				// ignored, so b becomes true even when no row has that Id.
				db.update("TableTypes", values, "Id=?",
						new String[] { model.getId() + "" });
				b = true;
			} catch (Exception e) {

			}
			return b;
		}
	}

	// 查询所有TableTypes记录
	public static ArrayList<TableTypes> GetTableTypesList() {
		ArrayList<TableTypes> list = new ArrayList<TableTypes>();
		String sql = "SELECT * FROM TableTypes";
		Cursor c = getCursor(sql);

		while (c.moveToNext()) {
			TableTypes model = new TableTypes();
			model.setId(c.getInt(c.getColumnIndex("Id")));
			model.setName(c.getString(c.getColumnIndex("Name")));
			model.setType(c.getInt(c.getColumnIndex("Type")));
			list.add(model);
		}
		c.close();

		return list;
	}

	// 查询所有TableTypes记录
	// @param：where 例如：" where id=1"
	public static ArrayList<TableTypes> GetTableTypesList(String where) {
		ArrayList<TableTypes> list = new ArrayList<TableTypes>();
		// The where text is appended as it is, so an empty string returns every row just like the
		// no-argument overload.
		String sql = "SELECT * FROM TableTypes" + where;
		Cursor c = getCursor(sql);

		while (c.moveToNext()) {
			TableTypes model = new TableTypes();
			model.setId(c.getInt(c.getColumnIndex("Id")));
			model.setName(c.getString(c.getColumnIndex("Name")));
			model.setType(c.getInt(c.getColumnIndex("Type")));
			list.add(model);
		}
		c.close();

		return list;
	}

	// 根据Id查询TableTypes
	public static TableTypes GetOneTableTypes(int id) {
		// Stays null when no row has the given Id; otherwise only the first matching row is read.
		TableTypes model = null;
		String sql = "SELECT * FROM TableTypes where Id=" + id;
		Cursor c = getCursor(sql);

		if (c.moveToNext()) {
			model = new TableTypes();

			model.setId(c.getInt(c.getColumnIndex("Id")));
			model.setName(c.getString(c.getColumnIndex("Name")));
			model.setType(c.getInt(c.getColumnIndex("Type")));
		}
		c.close();

		return model;
	}

	// 删除TableTypes
	public static boolean RemoveTableTypes(int id) {
		boolean b = false;
		try {
			String sql = "DELETE FROM TableTypes WHERE Id=" + id;
			db.execSQL(sql);
			b = true;
		} catch (Exception e) {

		}
		return b;
	}

	/******************** TableRelations *************************/
	// 新增一个TableRelation
	public static boolean AddTableRelations(TableRelation model) {
		synchronized (mContext) {
			boolean b = false;
			try {
				String sql = "INSERT INTO TableRelations VALUES (null,?,?,?,?)";
				db.execSQL(sql, new Object[] { model.getTableTypeId1(),
						model.getTableTypeId2(), model.getRelationID(),model.getTableTypeId3() });
				b = true;
			} catch (Exception e) {

			}
			return b;
		}
	}

	/**
	 * Counts relation rows that mention id in any of the three type columns; for example a row
	 * with TableTypeId1=3, TableTypeId2=5, TableTypeId3=7 counts once for id 5. If an error
	 * occurs, the count reached so far is returned, which is 0 if the query itself failed.
	 */
	public static int SelectRelation(int id) {
		ArrayList<TableRelation> list = new ArrayList<TableRelation>();
		try {
			String sql = "select * from TableRelations where TableTypeId1 = "
					+ id + " or TableTypeId2=" + id +" or TableTypeId3="+id;
			Cursor c = getCursor(sql);
			while (c.moveToNext()) {
				TableRelation model = new TableRelation();
				model.setId(c.getInt(c.getColumnIndex("Id")));
				model.setTableTypeId1(c.getInt(c.getColumnIndex("TableTypeId1")));
				model.setTableTypeId2(c.getInt(c.getColumnIndex("TableTypeId2")));
				model.setRelationID(c.getInt(c.getColumnIndex("RelationID")));
				model.setTableTypeId3(c.getInt(c.getColumnIndex("TableTypeId3")));
				list.add(model);
			}
			c.close();
		} catch (Exception e) {

		}
		return list.size();
	}

	// 删除TableRelations
	public static boolean RemoveOneRelation(int id) {
		boolean b = false;
		try {
			String sql = "DELETE FROM TableRelations WHERE Id=" + id;
			db.execSQL(sql);
			b = true;
		} catch (Exception e) {

		}
		return b;
	}
	
	public static ArrayList<TableRelation> GetTableRelationsList() {
		ArrayList<TableRelation> list = new ArrayList<TableRelation>();
		String sql = "SELECT * FROM TableRelations";
		Cursor c = getCursor(sql);

		while (c.moveToNext()) {
			TableRelation model = new TableRelation();
			model.setId(c.getInt(c.getColumnIndex("Id")));
			model.setTableTypeId1(c.getInt(c.getColumnIndex("TableTypeId1")));
			model.setTableTypeId2(c.getInt(c.getColumnIndex("TableTypeId2")));
			model.setRelationID(c.getInt(c.getColumnIndex("RelationID")));
			model.setTableTypeId3(c.getInt(c.getColumnIndex("TableTypeId3")));
			list.add(model);
		}
		c.close();

		return list;
	}

	/**************************** 打印机设置接口 **********************************/
	// 添加打印机设置
	public static boolean AddPrinterSettings(PrinterSets model) {
		synchronized (mContext) {
			boolean b = false;
			try {
				// Settings are kept as a single row: all existing rows are deleted first, and a
				// failure here is ignored so the insert below still runs.
				String sql = "Delete from PrinterSettings";
				db.execSQL(sql);
			} catch (Exception e) {
			}

			try {
				String sql = "INSERT INTO PrinterSettings VALUES (null,?,?,?,?,?,?,?)";
				db.execSQL(
						sql,
						new Object[] { model.getStoreName(), model.getmId(),
								model.getImgSrc(), model.getImgUpFlag(),
								model.getRemarks(), model.getPaperSize() ,model.getPrintMode()});
				b = true;
			} catch (Exception e) {

			}
			return b;
		}
	}

	public static PrinterSets GetPrinterSettings() {
		PrinterSets model = null;
		String sql = "SELECT * FROM PrinterSettings";
		Cursor c = getCursor(sql);

		// Only the first row is read, because the cursor is closed and the method returns inside
		// the loop; an empty table leaves model null.
		while (c.moveToNext()) {
			model = new PrinterSets();

			model.setId(c.getInt(c.getColumnIndex("Id")));
			model.setStoreName(c.getString(c.getColumnIndex("StoreName")));
			model.setmId(c.getString(c.getColumnIndex("Mid")));
			model.setImgSrc(c.getString(c.getColumnIndex("Imgsrc")));
			model.setImgUpFlag(c.getInt(c.getColumnIndex("Imgupflag")));
			model.setRemarks(c.getString(c.getColumnIndex("Remarks")));
			model.setPaperSize(c.getInt(c.getColumnIndex("PaperSize")));
			model.setPrintMode(c.getInt(c.getColumnIndex("PrintMode")));
			c.close();
			return model;
		}
		c.close();
		return model;
	}

	// 添加模板
	public static boolean addModels(ArrayList<Design> listMydesign,
			String remarks, String modelsId,int height) {
		boolean b = false;
		// Each Design is stamped with modelsId before insertion, so the objects passed in are
		// changed. If one insert fails, the method returns false at once, leaving the earlier
		// Design rows stored and writing no Models row.
		for (int i = 0; i < listMydesign.size(); i++) {
			Design model = listMydesign.get(i);
			model.setModelsId(modelsId);
			try {
				String sql = "INSERT INTO Design VALUES (null,?,?,?,?,?,?,?,?,?)";
				db.execSQL(
						sql,
						new Object[] { model.getIndex(), model.getType(),
								model.getTextsize(), model.getX(), model.getY(),model.getW(),model.getH(),
								model.getContents(), model.getModelsId() });
			} catch (Exception e) {
				return b;
			}
		}
		// The Models row is written only after all Design rows, and its insert alone decides
		// whether the result becomes true.
		try {
			Models model = new Models();
			model.setModelsId(modelsId);
			model.setRemarks(remarks);
			model.setMheight(height);
			String sql = "INSERT INTO Models VALUES (null,?,?,?)";
			db.execSQL(sql, new Object[] {model.getModelsId(),
					model.getRemarks(),model.getMheight() });
			b = true;
		} catch (Exception e) {

		}
		return b;
	}

	// 获取模板
	public static ArrayList<Models> getModelsList() {
		ArrayList<Models> list = new ArrayList<Models>();
		try {
			String sql = "select * from Models";
			Cursor c = getCursor(sql);
			while (c.moveToNext()) {
				Models model = new Models();
				model.setId(c.getInt(c.getColumnIndex("Id")));
				model.setRemarks(c.getString(c.getColumnIndex("Remarks")));
				model.setModelsId(c.getString(c.getColumnIndex("ModelsId")));
				model.setMheight(c.getInt(c.getColumnIndex("Mheight")));
				list.add(model);
			}
			c.close();
		} catch (Exception e) {
			// A failed query returns null instead of an empty list, so callers have to handle
			// both.
			list = null;
		}
		return list;
	}

	// 获取设计的模板的设计
	public static ArrayList<Design> getDesign(String modelsId) {
		ArrayList<Design> list = new ArrayList<Design>();
		String sql = "select * from Design where ModelsId=?";
		try {
			// This reader binds modelsId as a parameter instead of going through getCursor, and
			// the Design Id column is not copied into the objects.
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(modelsId) });
			while (c.moveToNext()) {
				Design model = new Design();
				model.setContents(c.getString(c.getColumnIndex("Content")));
				model.setH(c.getInt(c.getColumnIndex("H")));
				model.setIndex(c.getInt(c.getColumnIndex("Inde")));
				// ModelsId comes from the argument rather than the column; the two are equal
				// because the query filters on it.
				model.setModelsId(modelsId);
				model.setTextsize(c.getFloat(c.getColumnIndex("TextSize")));
				model.setType(c.getInt(c.getColumnIndex("Type")));
				model.setW(c.getInt(c.getColumnIndex("W")));
				model.setX(c.getFloat(c.getColumnIndex("X")));
				model.setY(c.getFloat(c.getColumnIndex("Y")));
				list.add(model);
			}
			c.close();
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	// 删除模板及其设计
	public static boolean RemoveOneModel(String modelsId) {
		boolean b = false;
		try {
			// Design rows are deleted before the Models row; if the first delete throws, the
			// Models row remains and false is returned.
			String sql = "DELETE FROM Design where ModelsId=?";
			db.execSQL(sql, new Object[] { String.valueOf(modelsId) });
			String sql1 = "DELETE FROM Models where ModelsId=?";
			db.execSQL(sql1, new Object[] { String.valueOf(modelsId) });
			b = true;
		} catch (Exception e) {

		}
		return b;
	}

	
	/**************************** History接口 **********************************/
	// 新增一个History
	public static boolean AddHistory(History model) {
		synchronized (mContext) {
			boolean b = false;
			try {
				// The null lets SQLite assign the Id, and the parameters fill Time, Title and Url
				// in column order.
				String sql = "INSERT INTO History VALUES (null,?,?,?)";
				db.execSQL(sql,
						new Object[] { model.getTime(), model.getTitle(), model.getUrl() });
				b = true;
			} catch (Exception e) {

			}
			return b;
		}
	}

	// 查询最新一条History
	public static History GetOneHistory() {
		History model = null;
		// Ordering by Id descending with limit 1 picks the most recently inserted row, because
		// AUTOINCREMENT ids only grow.
		String sql = "SELECT * FROM History order by Id desc limit 1";
		Cursor c = getCursor(sql);

		if (c.moveToNext()) {
			model = new History();

			model.setId(c.getInt(c.getColumnIndex("Id")));
			model.setTime(c.getString(c.getColumnIndex("Time")));
			model.setTitle(c.getString(c.getColumnIndex("Title")));
			model.setUrl(c.getString(c.getColumnIndex("Url")));
		}
		c.close();

		return model;
	}
	
	// 修改一个History
	public static boolean UpdateHistory(History model) {
		synchronized (mContext) {
			boolean b = false;
			try {
				ContentValues values = new ContentValues();
				values.put("Time", model.getTime());
				values.put("Title", model.getTitle());
				values.put("Url", model.getUrl());
				db.update("History", values, "Id=?",
						new String[] { model.getId() + "" });
				b = true;
			} catch (Exception e) {

			}
			return b;
		}
	}

	/**************************** 公共方法 **********************************/
	public static int getLastInsertId(String tableName) {
		synchronized (mContext) {
			// last_insert_rowid() reports the last insert on this connection whatever its table,
			// and the FROM clause yields that value once per row of tableName. So an empty table
			// gives no row, and id stays 0.
			String sql = "select last_insert_rowid() from " + tableName;
			Cursor cursor = getCursor(sql);
			int id = 0;
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
			return id;
		}
	}

	/**
	 * Runs the SQL with no bound arguments; the caller owns the returned Cursor and must close it.
	 */
	private static Cursor getCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	public static void closeDB() {
		
		// Once the shared connection is closed, init must run again before any other method can
		// use the database.
		db.close();
	}
}
