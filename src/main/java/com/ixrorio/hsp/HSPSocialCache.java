/*
 * Keeps member-number lists per relation type in the SQLite table HSPSocial, using the database
 * helper that HSPCacheManager supplies. Rows pair an owner, a member and a relation type. Writes
 * and the second query use the member that HSPCore reports as logged in at call time. Every method
 * opens the database and hands it to HSPCacheManager.dbClose before returning.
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
 * 로그인한 회원의 관계 정보 ( 일촌, 차단 회원 ) 를 캐시
 *
 */
final class HSPSocialCache
{
	private static final String TAG = "HSPSocialCache";

	/**
	 * Created once; later calls to getInstance ignore the context they pass.
	 */
	private static HSPSocialCache sCache;

	private final SQLiteOpenHelper mDbHelper;

	/**
	 * Only memberNo is queried, which is why read takes column 0.
	 */
	private static final String[] COLUMS = { "memberNo" };

	private HSPSocialCache( Context context )
	{
		mDbHelper = HSPCacheManager.getDbHelper(context);
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized HSPSocialCache getInstance( Context context )
	{
		if( sCache == null )
		{
			sCache = new HSPSocialCache( context );
		}
		return sCache;
	}

	/**
	 * 로그인한 회원의 관계 caching, 이미 있는 관계는 그대로 둔다<br/>
	 * 실패 시 전체를 되돌리고 false 반환
	 */
	public boolean insert( List<Long> memberNos, HSPDetailedProfile.HSPRelationType relationType )
	{
		long ownerNo = HSPCore.getInstance().getMemberNo();
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		boolean result = false;

		db.beginTransaction();
		try
		{
			for (long memberNo : memberNos)
			{
				ContentValues values = new ContentValues();
				values.put("ownerNo", ownerNo);
				values.put("memberNo", memberNo);
				values.put("relationType", relationType.getValue());
				// The insert's return value is not checked, so a skipped duplicate still counts
				// toward success.
				db.insertWithOnConflict("HSPSocial", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
			result = true;
		}
		catch (Exception e)
		{
			Log.d(TAG, "HSPSocialCache Insert error in transaction", e);
		}
		finally
		{
			// Ending a transaction that was never marked successful rolls back every row of this
			// call, so an exception leaves the table unchanged.
			db.endTransaction();
		}
		HSPCacheManager.dbClose(db);

		return result;
	}

	public boolean delete( List<Long> memberNos, HSPDetailedProfile.HSPRelationType relationType )
	{
		String ownerNo = Long.toString(HSPCore.getInstance().getMemberNo());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count = 0;
		// A delete that removes no row adds 0. Deleting [5, 9] where only 5 is cached gives count
		// 1 and true, and an empty list gives false.
		for (long memberNo : memberNos)
		{
			count += db.delete("HSPSocial", "ownerNo=? AND memberNo=? AND relationType=?",
					new String[] { ownerNo, Long.toString(memberNo), Integer.toString(relationType.getValue()) });
		}
		HSPCacheManager.dbClose(db);

		return count > 0;
	}

	/**
	 * 회원의 관계 리스트, 캐시된 것이 없으면 null
	 */
	public List<Long> selectList( long ownerNo, HSPDetailedProfile.HSPRelationType relationType )
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = db.query("HSPSocial", COLUMS, "ownerNo=? AND relationType=?",
				new String[] { Long.toString(ownerNo), Integer.toString(relationType.getValue()) }, null, null, "rowid");
		List<Long> resultList = read(c);
		HSPCacheManager.dbClose(db);

		// This query returns null when nothing is cached, whereas the paged query returns an empty
		// list.
		return resultList.isEmpty() ? null : resultList;
	}

	/**
	 * 로그인한 회원의 관계 중 index 부터 count 개
	 */
	public Collection<Long> selectList( int index, int count, HSPDetailedProfile.HSPRelationType relationType )
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = db.query("HSPSocial", COLUMS, "ownerNo=? AND relationType=?",
				new String[] { Long.toString(HSPCore.getInstance().getMemberNo()), Integer.toString(relationType.getValue()) },
				null, null, "rowid", index + "," + count);
		List<Long> resultList = read(c);
		HSPCacheManager.dbClose(db);

		return resultList;
	}

	/**
	 * A null cursor gives an empty list, and any other cursor is closed once its rows are read.
	 */
	private static List<Long> read( Cursor c )
	{
		List<Long> resultList = new ArrayList<Long>();
		if (c != null)
		{
			while (c.moveToNext())
			{
				resultList.add(c.getLong(0));
			}
			c.close();
		}
		return resultList;
	}
}
