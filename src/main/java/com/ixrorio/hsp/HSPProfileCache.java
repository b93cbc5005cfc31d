/*
 * Caches members' profiles as rows of the HSPProfile table, in the SQLite database whose helper
 * HSPCacheManager supplies. One shared instance, made by the first getInstance call, inserts,
 * deletes and checks rows by member number. Each call opens the database, does its work and hands
 * the database back through HSPCacheManager.dbClose.
 */
package com.ixrorio.hsp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 프로필 정보를 캐시
 *
 */
final class HSPProfileCache
{
	private static final String TAG = "HSPProfileCache";

	/**
	 * Made once; later getInstance calls return it and ignore the context they pass.
	 */
	private static HSPProfileCache sCache;

	private final SQLiteOpenHelper mDbHelper;

	private HSPProfileCache( Context context )
	{
		mDbHelper = HSPCacheManager.getDbHelper(context);
	}

	public static synchronized HSPProfileCache getInstance( Context context )
	{
		if( sCache == null )
		{
			sCache = new HSPProfileCache( context );
		}
		return sCache;
	}

	/**
	 * 프로필 caching, 같은 회원의 이전 프로필은 대체
	 */
	public boolean insert( HSPProfile profile )
	{
		Log.d(TAG, "HSPProfileCache Insert: " + profile.mMemberNo);
		ContentValues values = new ContentValues();
		values.put("memberNo", profile.mMemberNo);
		values.put("nickname", profile.mNickname);
		values.put("isValid", profile.mIsValid);
		values.put("exposeOnline", profile.mExposeOnline);
		// Stored as epoch milliseconds, or as SQL NULL when the profile has no last login date.
		values.put("lastLoginDate", profile.mLastLoginDate != null ? profile.mLastLoginDate.getTime() : null);
		values.put("recentPlayedGameNo", profile.mRecentPlayedGameNo);
		values.put("reserved", profile.mReserved);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// insertWithOnConflict returns -1 on failure, so any non-negative row id counts as
		// success.
		boolean ret = db.insertWithOnConflict("HSPProfile", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
		HSPCacheManager.dbClose(db);

		return ret;
	}

	public boolean delete( long memberNo )
	{
		Log.d(TAG, "HSPProfileCache Delete: " + memberNo);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// delete returns the number of rows removed, so this is false when the member had no
		// cached row.
		boolean ret = db.delete("HSPProfile", "memberNo=?", new String[] { Long.toString(memberNo) }) > 0;
		HSPCacheManager.dbClose(db);

		return ret;
	}

	/**
	 * The given member numbers that have a cached profile, in the given order.
	 */
	public Collection<Long> selectMemberNos( List<Long> memberNos )
	{
		List<Long> resultList = new ArrayList<Long>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Runs one query per member number, so n numbers mean n queries. A number that appears
		// twice in the input and is cached appears twice in the result.
		for (Long memberNo : memberNos)
		{
			Cursor c = db.query("HSPProfile", new String[] { "memberNo" }, "memberNo=?",
					new String[] { String.valueOf(memberNo) }, null, null, null);
			// A null cursor is treated as not cached; a cursor that is opened is always closed,
			// whether or not it found a row.
			if (c != null)
			{
				if (c.moveToFirst())
				{
					resultList.add(memberNo);
				}
				c.close();
			}
		}
		HSPCacheManager.dbClose(db);

		return resultList;
	}
}
