/*
 * Creates the app's local SQLite database file: the Context-only constructor fixes the file name
 * and version 1, and onCreate builds seven tables, each with an autoincrementing Id primary key.
 */
package com.mivevio.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "printertickets.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Callers that pass only a Context get the default file, version 1 and no cursor factory;
	 * SQLiteOpenHelper calls onCreate only when that file does not exist yet.
	 */
	public DBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Column order matters here because DBManager inserts with positional VALUES lists whose
		// placeholders follow these declarations.
		String sql = "CREATE TABLE IF NOT EXISTS TableTypes (Id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "Name VARCHAR,Type Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS TableDatas (Id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "TableTypeId Integer,Name VARCHAR)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS TableRelations (Id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "TableTypeId1 Integer,TableTypeId2 Integer,RelationID Integer,TableTypeId3 Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS PrinterSettings (Id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "StoreName Varchar,Mid Varchar,Imgsrc Varchar,"
				+ "Imgupflag Integer,Remarks Varchar,PaperSize Integer,PrintMode Integer)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS Models (Id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "ModelsId Varchar,Remarks Varchar,Mheight Integer)";
		db.execSQL(sql);
		// Design rows belong to a Models row through the shared ModelsId text, not through the
		// numeric Id.
		sql = "CREATE TABLE IF NOT EXISTS Design (Id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "Inde Integer,Type Integer,TextSize Float,X Float,Y Float,W Integer,H Integer,"
				+ "Content Varchar,ModelsId Varchar)";
		db.execSQL(sql);
		// DBManager writes to History in mixed case, and SQLite matches table names without regard
		// to case.
		sql = "CREATE TABLE IF NOT EXISTS history (Id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "Time Varchar,Title Varchar,Url Varchar)";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
