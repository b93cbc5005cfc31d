/*
 * Stores and reads payment transaction state in three SQLite tables through one lazily created
 * PaymentDBHelper: a client status table, a retry target table with the same row layout, and a
 * voided purchase table. Public methods fix the table name and delegate to private ...ByTableName
 * workers, so the status and retry target tables share one set of insert, update, delete and
 * select code. A worker creates the helper on first use, opens a writable database, does its work
 * and closes the database in a finally block. insertRetryTarget and the retry count updates first
 * run a select that opens and closes the database on its own, then write. Every method locks the
 * class, and SQLite errors are logged and turned into false, null or an empty list instead of
 * being thrown.
 */
package com.ixrorio.hsp.payment.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.model.VoidedReceipt;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static access to the local payment status, retry target and voided purchase tables.
 */
public class PaymentDBManager {
    private final static String TAG = "PaymentDBManager";
    /**
     * Shared helper for all three tables, created by createDBHelper on the first call and never
     * set back to null by this class; every worker reaches the database through it.
     */
    private static PaymentDBHelper mDBHelper = null;

    /**
     * Adds a full status row for the transaction; a constraint error on insert is still reported
     * as true.
     */
    public synchronized static boolean insertClientStatus(Context context, ClientStatusData data) {
        return insertClientStatusByTableName(context, data, "tbl_client_status");
    }

    /**
     * Removes status rows for txId; a null status removes every row with that txId, otherwise only
     * the row with that exact status. Returns false when nothing matched.
     */
    public synchronized static boolean deleteClientStatus(Context context, long txId, String status) {
        return deleteClientStatusByTableName(context, txId, status, "tbl_client_status");
    }

    /**
     * Empties the status table; returns false both on an SQLite error and when the table already
     * had no rows.
     */
    public synchronized static boolean deleteAllClientStatus(Context context) {
        return deleteAllClientStatusByTableName(context, "tbl_client_status");
    }

    /**
     * Rewrites the result fields of the row matched by both txId and memberNo from data's header;
     * fields such as product, store and request time keep their stored values.
     */
    public synchronized static boolean updateClientStatus(Context context, ClientStatusData data) {
        return updateClientStatusByTableName(context, data, "tbl_client_status");
    }

    /**
     * Adds one to the stored retry counter of the row for txId; memberNo and a non-null status
     * further narrow which row is written.
     */
    public synchronized static boolean updateClientStatusRetryCount(Context context, long txId, long memberNo, String status) {
        return updateClientStatusRetryCountByTableName(context, txId, memberNo, status, "tbl_client_status");
    }

    /**
     * Returns the first status row whose tx_id equals txId, or null when none exists or the query
     * fails.
     */
    public synchronized static ClientStatusData selectClientStatus(Context context, long txId) {
        return selectClientStatusByTableName(context, txId, "tbl_client_status");
    }

    /**
     * Looks up by the reserved column instead of tx_id, for callers that hold only the value saved
     * there; returns the first match or null.
     */
    public synchronized static ClientStatusData selectClientStatusForAmazon(Context context, String reserved) {
        return selectClientStatusByTableNameWhenReservedColumnIsMatched(context, reserved, "tbl_client_status");
    }

    /**
     * Runs the same reserved-column lookup on the same table as the method above; only the entry
     * point differs.
     */
    public synchronized static ClientStatusData selectClientStatusForGalaxy(Context context, String reserved) {
        return selectClientStatusByTableNameWhenReservedColumnIsMatched(context, reserved, "tbl_client_status");
    }

    /**
     * Returns matching status rows, never null. A memberNo of zero or less, or a null or empty
     * status array, removes that filter; with both removed every row is returned.
     */
    public synchronized static List<ClientStatusData> selectClientStatusList(Context context, long memberNo, String[] status) {
        return selectClientStatusListByTableName(context, memberNo, status, "tbl_client_status");
    }

    /**
     * Upserts into the retry target table keyed by tx_id: an existing row with this txId is
     * updated, otherwise a full row is inserted. The existence check matches only tx_id, while the
     * update also requires member_no, so an existing row for the same txId under another memberNo
     * gives false and no insert.
     */
    public synchronized static boolean insertRetryTarget(Context context, ClientStatusData data) {
        ClientStatusData existClientStatusData = selectClientStatusByTableName(context, data.getHeader().getTxId(),
                "tbl_client_status_retry_target");

        if (existClientStatusData != null) {
            return updateClientStatusByTableName(context, data, "tbl_client_status_retry_target");
        } else {
            return insertClientStatusByTableName(context, data, "tbl_client_status_retry_target");
        }
    }

    /**
     * Retry target counterpart of deleteClientStatus, with the same rule that a null status
     * removes every row for txId.
     */
    public synchronized static boolean deleteRetryTarget(Context context, long txId, String status) {
        return deleteClientStatusByTableName(context, txId, status, "tbl_client_status_retry_target");
    }

    /**
     * Empties the retry target table; false when it was already empty or on an SQLite error.
     */
    public synchronized static boolean deleteAllRetryTarget(Context context) {
        return deleteAllClientStatusByTableName(context, "tbl_client_status_retry_target");
    }

    /**
     * Retry target counterpart of updateClientStatusRetryCount: reads the row from the retry
     * target table and increments its retry there.
     */
    public synchronized static boolean updateRetryTargetRetryCount(Context context, long txId, long memberNo, String status) {
        return updateClientStatusRetryCountByTableName(context, txId, memberNo, status, "tbl_client_status_retry_target");
    }

    /**
     * Same filters as selectClientStatusList, applied to the retry target table.
     */
    public synchronized static List<ClientStatusData> selectRetryTargetList(Context context, long memberNo, String[] status) {
        return selectClientStatusListByTableName(context, memberNo, status, "tbl_client_status_retry_target");
    }

    /**
     * Builds a complete row from data and inserts it into tableName; success means a row id other
     * than -1.
     */
    private synchronized static boolean insertClientStatusByTableName(Context context, ClientStatusData data, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            ContentValues row = new ContentValues();

            /* client tx info */
            row.put("client_tx_no", data.getHeader().getClientTxNo());
            row.put("event_no", data.getHeader().getEventNo());
            row.put("tx_id", data.getHeader().getTxId());
            row.put("request_time", data.getHeader().getRequestTime());
            // current_time records the moment of this write, not a value from data; the update
            // methods refresh it the same way.
            row.put("current_time ", System.currentTimeMillis());
            row.put("member_no", data.getHeader().getMemberNo());
            row.put("game_no", data.getHeader().getGameNo());
            row.put("product_id", data.getHeader().getProductId());
            row.put("store_id", data.getHeader().getStoreId());
            row.put("status", data.getHeader().getStatus());
            row.put("code", data.getHeader().getCode());
            row.put("detail", data.getDetailMessage());
            row.put("data", data.getData());
            row.put("receipt", data.getReceipt());
            row.put("retry", data.getRetry());
            row.put("op", data.getHeader().getPhoneOperator());
            row.put("reserved", data.getReserved());

            long rowid = db.insert(tableName, "", row);
            // db.insert reports a failed insert as -1, so result stays false in that case.
            if (rowid != -1) {
                Log.d(TAG, "PaymentDB - insertClientStatus - txId:" + data.getHeader().getTxId() + ", status:" + data.getHeader().getStatus() + ", code:" + data.getHeader().getCode());
                result = true;
            }

        } catch (SQLiteConstraintException e) {
            // SQLiteConstraintException extends SQLiteException, so this catch must stay before
            // the general one; an insert that breaks a constraint, such as a row that already
            // exists, is counted as success.
            Log.d(TAG, "PaymentDB - insertClientStatus already exists");
            result = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "insertClientStatus exception", e);
        } finally {
            // Runs on every path, including errors, so the database is closed and the next call
            // reopens it through the helper.
            closeDB(db);
        }
        return result;
    }

    /**
     * Matches tx_id as a quoted literal and, when status is given, the escaped status as well; for
     * txId 42 and status S the clause reads tx_id= '42'  AND status= 'S'.
     */
    private synchronized static boolean deleteClientStatusByTableName(Context context, long txId, String status, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            StringBuffer sb = new StringBuffer();
            sb.append("tx_id").append("= '").append(txId).append("' ");
            if (status != null) {
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so the status text cannot end the literal early.
                sb.append(" AND ").append("status").append("= ").append(DatabaseUtils.sqlEscapeString(status)).append(" ");
            }
            // whereArgs is null because every value is already written into the clause.
            int count = db.delete(tableName, sb.toString(), null);
            if (count > 0) {
                result = true;
                Log.d(TAG, "PaymentDB - deleteClientStatus - txId:" + txId + ", status:" + status + ", count:" + count);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "deleteClientStatus exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    private synchronized static boolean deleteAllClientStatusByTableName(Context context, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();
            // A null where clause deletes all rows; count is the number removed, so an empty table
            // yields false.
            int count = db.delete(tableName, null, null);
            if (count > 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "PaymentDB - deleteClientStatus exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Writes only status, code, detail, data, receipt, current_time and, when non-empty, reserved;
     * the row is found by tx_id and member_no, so both must equal what was inserted.
     */
    private synchronized static boolean updateClientStatusByTableName(Context context, ClientStatusData data, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            ContentValues row = new ContentValues();
            row.put("status", data.getHeader().getStatus());
            row.put("code", data.getHeader().getCode());
            row.put("detail", data.getDetailMessage());
            row.put("data", data.getData());
            row.put("receipt", data.getReceipt());
            row.put("detail", data.getDetailMessage());
            row.put("current_time ", System.currentTimeMillis());
            // An empty or null reserved leaves the stored value in place instead of clearing it,
            // so a value saved earlier survives later status updates.
            if (!TextUtils.isEmpty(data.getReserved())) {
                row.put("reserved", data.getReserved());
            }

            StringBuffer sb = new StringBuffer();
            // txId and memberNo are longs appended unquoted; for txId 42 and memberNo 7 the clause
            // is tx_id=42 AND member_no=7.
            sb.append("tx_id").append("=").append(data.getHeader().getTxId());
            sb.append(" AND ");
            sb.append("member_no").append("=").append(data.getHeader().getMemberNo());

            int count = db.update(tableName, row, sb.toString(), null);
            // count is the number of rows changed; zero means no row had that tx_id and member_no
            // pair, and the method returns false.
            if (count > 0) {
                result = true;
                Log.d(TAG, "PaymentDB - updateClientStatus - txId:" + data.getHeader().getTxId() + ", status:" + data.getHeader().getStatus() + ", code:" + data.getHeader().getCode() + ", detail:" + data.getDetailMessage() + ", data:" + data.getData() + ", receipt:" + data.getReceipt() + ", count:" + count + ", reserved:" + data.getReserved());
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "PaymentDB - updateClientStatus exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Finds the status row by client_tx_no and member_no instead of tx_id, and also writes tx_id,
     * so a row keyed by its client number can receive its txId here. Works only on the client
     * status table.
     */
    public synchronized static boolean updateClientStatusByClientTxNo(Context context, ClientStatusData data) {
        SQLiteDatabase db = null;
        boolean result = false;

        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();
            ContentValues row = new ContentValues();

            // Unlike updateClientStatusByTableName, tx_id is one of the written columns here.
            row.put("tx_id", data.getHeader().getTxId());
            row.put("status", data.getHeader().getStatus());
            row.put("code", data.getHeader().getCode());
            row.put("detail", data.getDetailMessage());
            row.put("data", data.getData());
            row.put("receipt", data.getReceipt());
            row.put("current_time ", System.currentTimeMillis());
            if (!TextUtils.isEmpty(data.getReserved())) {
                row.put("reserved", data.getReserved());
            }

            StringBuffer sb = new StringBuffer();
            sb.append("client_tx_no").append("=").append(data.getHeader().getClientTxNo());
            sb.append(" AND ");
            sb.append("member_no").append("=").append(data.getHeader().getMemberNo());

            int count = db.update("tbl_client_status", row, sb.toString(), null);
            if (count > 0) {
                result = true;
                Log.d(TAG, "PaymentDB - updateClientStatus - clientTxNo:" + data.getHeader().getClientTxNo() + ", status:" + data.getHeader().getStatus() + ", code:" + data.getHeader().getCode() + ", detail:" + data.getDetailMessage() + ", data:" + data.getData() + ", receipt:" + data.getReceipt() + ", count:" + count + ", reserved:" + data.getReserved());
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "PaymentDB - updateClientStatus exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Reads the row by txId alone, then writes retry plus one under a clause that also requires
     * memberNo and, if given, status. A stored retry of 2 becomes 3; if memberNo or status do not
     * match the row, nothing changes and false is returned.
     */
    private synchronized static boolean updateClientStatusRetryCountByTableName(Context context, long txId, long memberNo, String status, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;

        try {
            // The select opens and closes the database itself before this method opens it again;
            // both steps run under the class lock, so no other call of this class changes retry in
            // between.
            ClientStatusData data = selectClientStatusByTableName(context, txId, tableName);

            // Without a stored row there is no retry value to increment, so the method logs and
            // returns false without writing.
            if (data != null) {
                createDBHelper(context);
                db = mDBHelper.getWritableDatabase();
                ContentValues row = new ContentValues();

                row.put("retry", data.getRetry() + 1);
                row.put("current_time ", System.currentTimeMillis());

                StringBuffer sb = new StringBuffer();
                sb.append("tx_id").append("=").append(txId);
                sb.append(" AND ");
                sb.append("member_no").append("=").append(memberNo);
                if (status != null) {
                    sb.append(" AND ");
                    sb.append("status").append("= ").append(DatabaseUtils.sqlEscapeString(status)).append(" ");
                }

                int count = db.update(tableName, row, sb.toString(), null);
                if (count > 0) {
                    result = true;
                    Log.d(TAG, "PaymentDB - updateClientStatus - txId:" + txId + ", status:" + status + ", count:" + count);
                }
            } else {
                Log.e(TAG, "Not found clientStatusData");
            }

        } catch (SQLiteException e) {
            Log.e(TAG, "PaymentDB - updateClientStatusRetryCount exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Reads the first row with this tx_id into a ClientStatusData, or returns null. Columns are
     * read by position from a select of all columns, so the reads assume the table order
     * client_tx_no, event_no, tx_id, request_time, current_time, member_no, game_no, product_id,
     * store_id, status, code, detail, data, receipt, retry, op, reserved.
     */
    @SuppressWarnings("deprecation")
    private synchronized static ClientStatusData selectClientStatusByTableName(Context context, long txId, String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ClientStatusData clientStatusData = null;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            StringBuffer sb = new StringBuffer();
            sb.append("tx_id").append(" = ").append(txId);

            cursor = db.query(tableName, null, sb.toString(), null, null, null, null);
            // When several rows share the tx_id, only the first the cursor returns is used; the
            // count is only logged.
            if (cursor != null && cursor.getCount() != 0) {

                Log.d(TAG, "selected count : " + cursor.getCount());

                cursor.moveToFirst();

                // col advances once per read, so adding or reordering a table column shifts every
                // later value read here and in the other select methods.
                int col = 0;
                /* client tx info */
                long clientTxNo = cursor.getLong(col++);
                int eventNo = cursor.getInt(col++);
                long txId2 = cursor.getLong(col++);
                long requestTime = cursor.getLong(col++);
                long currentTime = cursor.getLong(col++);
                long memberNo = cursor.getLong(col++);
                int gameNo = cursor.getInt(col++);
                String productId = cursor.getString(col++);
                String storeId = cursor.getString(col++);
                String status = cursor.getString(col++);
                int code = cursor.getInt(col++);
                String detail = cursor.getString(col++);
                String data = cursor.getString(col++);
                String receipt = cursor.getString(col++);
                int retry = cursor.getInt(col++);
                String operator = cursor.getString(col++);

                // The header gets two fixed values, the literal client name and an empty last
                // argument, since neither is read from the row.
                PaymentHeader header = new PaymentHeader(eventNo, txId2, requestTime, currentTime, memberNo, gameNo, productId, storeId, status, code, "PaymentAndroidClient", clientTxNo, "");

                header.setPhoneOperator(operator);

                clientStatusData = new ClientStatusData(header, detail, data, receipt, retry);
                // reserved is the column after op and is read last, after the object is built.
                clientStatusData.setReserved(cursor.getString(col++));
            } else {
                Log.d(TAG, "Not exists any data.");
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "selectClientStatus exception", e);
        } finally {
            // The cursor is closed before the database so no open cursor outlives its connection.
            if (cursor != null) {
                cursor.close();
            }
            closeDB(db);
        }
        return clientStatusData;
    }

    /**
     * Same positional mapping as selectClientStatusByTableName, but filtering on reserved.
     * String.valueOf turns a null argument into the text null, so sqlEscapeString gets a non-null
     * string and the query compares against that text.
     */
    @SuppressWarnings("deprecation")
    private synchronized static ClientStatusData selectClientStatusByTableNameWhenReservedColumnIsMatched(Context context, String reserved, String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ClientStatusData clientStatusData = null;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            StringBuffer sb = new StringBuffer();
            sb.append("reserved").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(reserved)));

            cursor = db.query(tableName, null, sb.toString(), null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {

                Log.d(TAG, "selected count : " + cursor.getCount());

                cursor.moveToFirst();

                int col = 0;
                /* client tx info */
                long clientTxNo = cursor.getLong(col++);
                int eventNo = cursor.getInt(col++);
                long txId2 = cursor.getLong(col++);
                long requestTime = cursor.getLong(col++);
                long currentTime = cursor.getLong(col++);
                long memberNo = cursor.getLong(col++);
                int gameNo = cursor.getInt(col++);
                String productId = cursor.getString(col++);
                String storeId = cursor.getString(col++);
                String status = cursor.getString(col++);
                int code = cursor.getInt(col++);
                String detail = cursor.getString(col++);
                String data = cursor.getString(col++);
                String receipt = cursor.getString(col++);
                int retry = cursor.getInt(col++);
                String operator = cursor.getString(col++);

                PaymentHeader header = new PaymentHeader(eventNo, txId2, requestTime, currentTime, memberNo, gameNo, productId, storeId, status, code, "PaymentAndroidClient", clientTxNo, "");

                header.setPhoneOperator(operator);

                clientStatusData = new ClientStatusData(header, detail, data, receipt, retry);
                clientStatusData.setReserved(cursor.getString(col++));
            } else {
                Log.d(TAG, "Not exists any data.");
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "selectClientStatus exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB(db);
        }
        return clientStatusData;
    }

    /**
     * Builds an optional WHERE clause from memberNo and status, then maps every returned row with
     * the same positional reads as the single-row select.
     */
    @SuppressWarnings("deprecation")
    private synchronized static List<ClientStatusData> selectClientStatusListByTableName(Context context, long memberNo, String[] status, String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Created before the try so the method returns it even when the query fails; callers get
        // an empty list, not null.
        List<ClientStatusData> list = new ArrayList<ClientStatusData>();
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            StringBuffer sb = new StringBuffer();

            // A memberNo of zero or less drops the member filter. " AND " joins it to a status
            // filter that follows. For example, memberNo 7 with statuses A and B gives
            // "member_no = 7 AND (status = 'A' OR status = 'B')".
            if (memberNo > 0) {
                sb.append("member_no").append(" = ").append(memberNo);
            }

            if (status != null && status.length > 0) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                // grouped so that the member condition applies to every status
                sb.append("(");
                sb.append("status").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(status[0])));
                for (int i = 1; i < status.length; i++) {
                    sb.append(" OR ").append("status").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(status[i])));
                }
                sb.append(")");
            }

            String condition = sb.toString();
            Log.d(TAG, "selectClientStatusList Condition : " + condition);

            // An empty condition is passed as null, which selects every row; for memberNo 0 and a
            // null status array the list holds the whole table.
            cursor = db.query(tableName, null, (condition.length() == 0) ? null : condition, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int count = cursor.getCount();
                Log.d(TAG, "selected count : " + count);

                cursor.moveToFirst();
                // Reads exactly getCount rows, moving the cursor after each; with no ORDER BY the
                // order is whatever the query returns.
                for (int i = 0; i < count; i++) {
                    int col = 0;
                    /* client tx info */
                    long clientTxNo = cursor.getLong(col++);
                    int eventNo = cursor.getInt(col++);
                    long txId2 = cursor.getLong(col++);
                    long requestTime = cursor.getLong(col++);
                    long currentTime = cursor.getLong(col++);
                    // memberNo2 and status2 are distinct names because Java forbids a local
                    // variable with the same name as a parameter.
                    long memberNo2 = cursor.getLong(col++);
                    int gameNo = cursor.getInt(col++);
                    String productId = cursor.getString(col++);
                    String storeId = cursor.getString(col++);
                    String status2 = cursor.getString(col++);
                    int code = cursor.getInt(col++);
                    String detail = cursor.getString(col++);
                    String data = cursor.getString(col++);
                    String receipt = cursor.getString(col++);
                    int retry = cursor.getInt(col++);
                    String operator = cursor.getString(col++);

                    PaymentHeader header = new PaymentHeader(eventNo, txId2, requestTime, currentTime, memberNo2, gameNo, productId, storeId, status2, code, "PaymentAndroidClient", clientTxNo, "");
                    header.setPhoneOperator(operator);

                    ClientStatusData clientStatusData = new ClientStatusData(header, detail, data, receipt, retry);
                    clientStatusData.setReserved(cursor.getString(col++));

                    list.add(clientStatusData);
                    cursor.moveToNext();
                }
            } else {
                Log.d(TAG, "Not exists any data.");
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "selectClientStatusList exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB(db);
        }
        return list;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private PaymentDBManager() {
    }

    /**
     * Creates the shared helper once from the first context passed; later calls reuse it whatever
     * context they pass. Every worker calls this before touching the database.
     */
    public synchronized static void createDBHelper(Context context) {
        if (mDBHelper == null) {
            mDBHelper = new PaymentDBHelper(context);
        }
    }

    /**
     * The null and open check lets this run from finally blocks where opening failed and db is
     * still null. Because every method locks the class, one call cannot close the database while
     * another call of this class is using it.
     */
    private synchronized static void closeDB(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Stores one voided receipt; a constraint error is reported as success.
     */
    public synchronized static boolean insertVoidedPurchase(Context context, VoidedReceipt voidedReceipt) {
        return insertVoidedPurchaseByTableName(context, voidedReceipt, "tbl_client_voided_purchase");
    }

    /**
     * Stores a batch of voided receipts in one statement, skipping any already present.
     */
    public synchronized static boolean insertVoidedPurchases(Context context, ArrayList<VoidedReceipt> voidedReceiptList) {
        return insertVoidedPurchasesByTableName(context, voidedReceiptList, "tbl_client_voided_purchase");
    }

    /**
     * Deletes by the receipt id only; the other fields of the argument are ignored.
     */
    public synchronized static boolean deleteVoidedPurchase(Context context, VoidedReceipt voidedReceipt) {
        return deleteVoidedPurchaseByTableName(context, voidedReceipt.getReceiptId(), "tbl_client_voided_purchase");
    }

    /**
     * Overwrites the stored row with the fields of voidedReceipt, including its retry count as
     * given; nothing is incremented here, so the caller sets the count before calling.
     */
    public synchronized static boolean increaseRetryCountVoidedPurchase(Context context, VoidedReceipt voidedReceipt) {
        return updateVoidedPurchaseByTableName(context, voidedReceipt, "tbl_client_voided_purchase");
    }

    /**
     * Uses only the argument's receipt id as the key and returns a new object read from the table,
     * or null.
     */
    public synchronized static VoidedReceipt selectVoidedPurchase(Context context, VoidedReceipt voidedReceipt) {
        return selectVoidedPurchaseByTableName(context, voidedReceipt.getReceiptId(), "tbl_client_voided_purchase");
    }

    /**
     * Returns every stored voided receipt, or an empty list when there are none or the query
     * fails.
     */
    public synchronized static ArrayList<VoidedReceipt> selectAllVoidedPurchase(Context context) {
        return selectAllVoidedPurchaseByTableName(context, "tbl_client_voided_purchase");
    }

    /**
     * voided_date is stored as text holding the date's epoch milliseconds, e.g. a Date of 1500 ms
     * becomes "1500", which the select methods parse back with Long.parseLong. voided_try_count is
     * not set by this insert.
     */
    private synchronized static boolean insertVoidedPurchaseByTableName(Context context, VoidedReceipt voidedReceipt, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            String date = String.valueOf(voidedReceipt.getVoidedDate().getTime());

            ContentValues row = new ContentValues();

            row.put("voided_receipt_id", voidedReceipt.getReceiptId());
            row.put("voided_productId", voidedReceipt.getProductId());
            row.put("voided_date", date);
            row.put("voided_extra", voidedReceipt.getExtraData());

            long rowid = db.insert(tableName, "", row);
            if (rowid != -1) {
                Log.d(TAG, "PaymentDB - insertVoidedPurchase - receiptId:" + voidedReceipt.getReceiptId() + ", voidedDate: " + voidedReceipt.getVoidedDate());
                result = true;
            }

        } catch (SQLiteConstraintException e) {
            // As with status rows, a constraint error is counted as success.
            Log.d(TAG, "PaymentDB - insertClientStatus already exists");
            result = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "insertClientStatus exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Builds one INSERT OR IGNORE with one value tuple per receipt, each with a try count of 0. An
     * empty list returns true before the database is opened.
     */
    private synchronized static boolean insertVoidedPurchasesByTableName(Context context, ArrayList<VoidedReceipt> voidedReceiptList, String tableName) {
        boolean result = false;

        // Without this check the loop would add no tuples and the statement would end at VALUES
        // with nothing after it, which SQLite rejects.
        if (voidedReceiptList.size() < 1) {
            return true;
        }

        SQLiteDatabase db = null;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            StringBuilder query = new StringBuilder();

            query.append("INSERT OR IGNORE INTO " + tableName + " (");
            query.append("voided_receipt_id" + ",");
            query.append("voided_productId" + ",");
            query.append("voided_date" + ",");
            query.append("voided_extra" + ",");
            query.append("voided_try_count" + ") ");
            query.append("VALUES ");

            int commaCount = 0;
            for (VoidedReceipt voidedReceipt : voidedReceiptList) {
                // commaCount is tested before it is incremented, so the first tuple gets no
                // leading comma; three receipts give (...),(...),(...).
                if (commaCount++ > 0) {
                    query.append(",");
                }

                String date = String.valueOf(voidedReceipt.getVoidedDate().getTime());
                query.append("("); // start of one value set
                // String.valueOf turns a null receipt id into the text null before escaping, so
                // every tuple holds the same number of values.
                query.append(DatabaseUtils.sqlEscapeString(String.valueOf(voidedReceipt.getReceiptId())) + ",");
                query.append(DatabaseUtils.sqlEscapeString(String.valueOf(voidedReceipt.getProductId())) + ",");
                // The date is the digit string from getTime, so it is quoted directly without
                // sqlEscapeString.
                query.append("'" + date + "',");
                query.append(DatabaseUtils.sqlEscapeString(String.valueOf(voidedReceipt.getExtraData())) + ",");
                query.append("0");
                query.append(")");

                Log.d(TAG, "PaymentDB - insertVoidedPurchase receipts:-" + voidedReceipt.toString());
            }
            // All receipts go into one INSERT statement; a receipt already in the table is skipped,
            // and the others are still inserted.
            db.execSQL(query.toString());

            Log.d(TAG, "PaymentDB - query " + query.toString());

            // execSQL returns nothing, so success means only that the statement ran; receipts
            // ignored as duplicates are not counted or reported.
            result = true;

        } catch (SQLiteConstraintException e) {
            Log.d(TAG, "PaymentDB - insertClientStatus already exists");
            result = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "insertClientStatus exception", e);
        } finally {
            closeDB(db);
        }

        return result;
    }

    /**
     * Deletes the row whose voided_receipt_id equals receiptId, quoted by sqlEscapeString; false
     * when no row matched.
     */
    private synchronized static boolean deleteVoidedPurchaseByTableName(Context context, String receiptId, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            StringBuffer sb = new StringBuffer();
            sb.append("voided_receipt_id").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(receiptId)));
            int count = db.delete(tableName, sb.toString(), null);
            if (count > 0) {
                result = true;
                Log.d(TAG, "PaymentDB - deleteVoidedPurchase - receiptId:" + receiptId);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "deleteClientStatus exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Rewrites all five voided columns of the row with this receipt id, including the id itself
     * with the same value; false when the id is not stored.
     */
    private synchronized static boolean updateVoidedPurchaseByTableName(Context context, VoidedReceipt voidedReceipt, String tableName) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            String date = String.valueOf(voidedReceipt.getVoidedDate().getTime());

            ContentValues row = new ContentValues();
            row.put("voided_receipt_id", voidedReceipt.getReceiptId());
            row.put("voided_productId", voidedReceipt.getProductId());
            row.put("voided_date", date);
            row.put("voided_extra", voidedReceipt.getExtraData());
            row.put("voided_try_count", voidedReceipt.getRetryCount());

            StringBuffer sb = new StringBuffer();
            sb.append("voided_receipt_id").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(voidedReceipt.getReceiptId())));

            int count = db.update(tableName, row, sb.toString(), null);
            if (count > 0) {
                result = true;
                Log.d(TAG, "PaymentDB - updateVoidedPurchase - receiptId:" + voidedReceipt.getReceiptId() + ", voidedDate: " + voidedReceipt.getVoidedDate() + "retryCount: " + voidedReceipt.getRetryCount());
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "PaymentDB - updateClientStatus exception", e);
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Reads the row for receiptId by position: receipt id, product id, date text, extra, try
     * count. The stored date must be a decimal millisecond string as the insert methods write it;
     * otherwise Long.parseLong throws NumberFormatException, which the catch below, limited to
     * SQLiteException, does not handle.
     */
    @SuppressWarnings("deprecation")
    private synchronized static VoidedReceipt selectVoidedPurchaseByTableName(Context context, String receiptId, String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        VoidedReceipt voidedReceipt = null;
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            StringBuffer sb = new StringBuffer();
            sb.append("voided_receipt_id").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(receiptId)));

            cursor = db.query(tableName, null, sb.toString(), null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {

                Log.d(TAG, "selected count : " + cursor.getCount());

                cursor.moveToFirst();

                int col = 0;

                String rid = cursor.getString(col++);
                String productId = cursor.getString(col++);
                String date = cursor.getString(col++);
                String extra = cursor.getString(col++);
                int retryCount = cursor.getInt(col++);

                long time = Long.parseLong(date);
                Date d = new Date(time);
                voidedReceipt = new VoidedReceipt();

                voidedReceipt.setReceiptId(rid);
                voidedReceipt.setProductId(productId);
                voidedReceipt.setVoidedDate(d);
                voidedReceipt.setExtraData(extra);
                voidedReceipt.setRetryCount(retryCount);
            } else {
                Log.d(TAG, "Not exists any data.");
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "selectClientStatus exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB(db);
        }

        return voidedReceipt;
    }

    /**
     * Maps every row of the table in cursor order with the same positional reads and date parsing
     * as selectVoidedPurchaseByTableName; no rows or an SQLite error give an empty list.
     */
    @SuppressWarnings("deprecation")
    private synchronized static ArrayList<VoidedReceipt> selectAllVoidedPurchaseByTableName(Context context, String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<VoidedReceipt> rv = new ArrayList<VoidedReceipt>();
        try {
            createDBHelper(context);
            db = mDBHelper.getWritableDatabase();

            cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {

                int count = cursor.getCount();
                Log.d(TAG, "selected count : " + count);

                cursor.moveToFirst();
                int col = 0;

                for (int i = 0; i < count; i++) {

                    // col is reset for each row so every row is read starting from its first
                    // column.
                    col = 0;
                    String rid = cursor.getString(col++);
                    String productId = cursor.getString(col++);
                    String date = cursor.getString(col++);
                    String extra = cursor.getString(col++);
                    int retryCount = cursor.getInt(col++);

                    long time = Long.parseLong(date);
                    Date d = new Date(time);

                    VoidedReceipt r = new VoidedReceipt();

                    r.setReceiptId(rid);
                    r.setProductId(productId);
                    r.setVoidedDate(d);
                    r.setExtraData(extra);
                    r.setRetryCount(retryCount);
                    rv.add(r);

                    cursor.moveToNext();
                }
            } else {
                Log.d(TAG, "Not exists any data.");
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "selectClientStatus exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB(db);
        }

        return rv;
    }

}
