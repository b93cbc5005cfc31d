/*
 * Caches members' IDP entries (member number, IDP code, IDP id and whether that id is shown) as
 * rows of the HSPIdpInfo table in the SQLite database whose helper HSPCacheManager supplies. One
 * shared instance, made by the first getInstance call, does the writes. Each insert opens the
 * writable database, writes a single row and hands the database back to HSPCacheManager.dbClose.
 */
package com.ixrorio.hsp;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorio.hsp.util.Log;

/**
 * 회원의 IDP 정보 ( memberNo, idpCode, idpId, 공개 여부 ) 를 캐시
 *
 */
final class HSPIdpInfoCache
{
	private static final String TAG = "HSPIdpInfoCache";

	/**
	 * Made once; later getInstance calls return it and ignore the context they pass.
	 */
	private static HSPIdpInfoCache sCache;

	private final SQLiteOpenHelper mDbHelper;

	private HSPIdpInfoCache( Context context )
	{
		mDbHelper = HSPCacheManager.getDbHelper(context);
	}

	public static synchronized HSPIdpInfoCache getInstance( Context context )
	{
		if( sCache == null )
		{
			sCache = new HSPIdpInfoCache( context );
		}
		return sCache;
	}

	/**
	 * IDP 정보 caching, 같은 회원과 IDP의 이전 정보는 대체
	 */
	public boolean insert( long memberNo, String idpCode, String idpId, boolean exposeId )
	{
		Log.d(TAG, "HSPIdpInfoCache Insert: " + memberNo + ":" + idpCode);
		ContentValues values = new ContentValues();
		values.put("memberNo", memberNo);
		values.put("idpCode", idpCode);
		values.put("idpId", idpId);
		values.put("exposeId", exposeId);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// insertWithOnConflict returns -1 on failure and the new row id otherwise, so any
		// non-negative id counts as success.
		boolean ret = db.insertWithOnConflict("HSPIdpInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
		HSPCacheManager.dbClose(db);

		return ret;
	}
}
