/*
 * Builds the domain database on first open. It holds three enum tables of unique text values, a
 * domain group table that ties together one id from each, raw test samples per group, and one
 * score row per group.
 */
package com.pridalio.android.optimaldomain.sql;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the schema that SQLManager queries.
 * Column names are kept unique across joined tables where SQLManager reads them unqualified
 * (for example only tbl_raw_data and tbl_analyzed_data have domain_group_id).
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids are never reused, so an id stored in another table cannot later point
		// at a different value.
		db.execSQL("CREATE TABLE enum_group (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT NOT NULL UNIQUE)");
		db.execSQL("CREATE TABLE enum_db_type (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT NOT NULL UNIQUE)");
		db.execSQL("CREATE TABLE enum_target_domain (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT NOT NULL UNIQUE)");
		// The UNIQUE triple lets each combination of group, db type and target domain appear only
		// once.
		db.execSQL("CREATE TABLE tbl_domain_group (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL, db_type_id INTEGER NOT NULL, target_domain_id INTEGER NOT NULL, "
				+ "UNIQUE (group_id, db_type_id, target_domain_id))");
		// UNIQUE (domain_group_id, start_date) rejects a second sample for the same group with the
		// same start time.
		db.execSQL("CREATE TABLE tbl_raw_data (start_date INTEGER NOT NULL, finish_date INTEGER NOT NULL, domain_group_id INTEGER NOT NULL, error_id INTEGER NOT NULL, "
				+ "usim_country_code TEXT, locale_code TEXT, carrier_code TEXT, os_type TEXT, UNIQUE (domain_group_id, start_date))");
		// domain_group_id is unique: SQLManager.updateAnalyzedData inserts or ignores, then updates by it.
		db.execSQL("CREATE TABLE tbl_analyzed_data (date INTEGER, domain_group_id INTEGER NOT NULL UNIQUE, response_time_ms INTEGER, timeout_ratio REAL, latest_timeout INTEGER, "
				+ "standard_deviation REAL, result REAL, response_time_ms_pos REAL, timeout_ratio_pos REAL, standard_deviation_pos REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
