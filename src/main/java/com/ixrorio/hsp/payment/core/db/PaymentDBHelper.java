/*
 * Creates the payment SQLite database the first time it is opened, with three tables: a client
 * status table, a retry-target table with the same columns, and a table of voided purchases. The
 * database stays at version 1, and onUpgrade makes no changes.
 */
package com.ixrorio.hsp.payment.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The payment database. PaymentDBManager reads the columns by position, so the column order of
 * the tables is fixed: see selectClientStatusByTableName and selectVoidedPurchaseByTableName.
 */
public class PaymentDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "hsp_payment.db";
	private static final int DB_VERSION = 1;

	/**
	 * Both client status tables use this column list, so any change here changes the layout of
	 * both tables and the column positions read from them.
	 */
	private static final String CLIENT_STATUS_COLUMNS = " (client_tx_no INTEGER, event_no INTEGER, tx_id INTEGER, "
			+ "request_time INTEGER, current_time INTEGER, member_no INTEGER, game_no INTEGER, product_id TEXT, "
			+ "store_id TEXT, status TEXT, code INTEGER, detail TEXT, data TEXT, receipt TEXT, retry INTEGER, "
			+ "op TEXT, reserved TEXT)";

	public PaymentDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tbl_client_status" + CLIENT_STATUS_COLUMNS);
		db.execSQL("CREATE TABLE tbl_client_status_retry_target" + CLIENT_STATUS_COLUMNS);
		// With UNIQUE on voided_receipt_id, SQLite rejects a second row that has the same receipt
		// id.
		db.execSQL("CREATE TABLE tbl_client_voided_purchase (voided_receipt_id TEXT UNIQUE, voided_productId TEXT, "
				+ "voided_date TEXT, voided_extra TEXT, voided_try_count INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
