/*
 * Caches, for each member number, the game numbers that member visited, in the local SQLite table
 * HSPPlayedGameNo, through one shared instance created on first use. Each method takes a database
 * from the helper supplied by HSPCacheManager, runs a single insert, query or delete, and passes
 * the database to HSPCacheManager.dbClose before returning. Only the context given to the first
 * getInstance call is used; later contexts are ignored.
 */
package com.ixrorio.hsp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 게임방문 정보 ( memberNo, gameNo ) 를 캐시
 *
 */
final class HSPPlayedGameNoCache 
{
	private static final String TAG = "HSPPlayedGameNoCache";

	/** 캐시 인스턴스 */
	private static HSPPlayedGameNoCache sCache;
	
	/** DB Access를 위한 헬퍼 */
	private final SQLiteOpenHelper mDbHelper;
	
	/** 데이터 접근을 위한 Colums 필드명*/
	private static String[] COLUMS = { "memberNo", "gameNo" };

	/**
	 * 생성자
	 * @param context
	 */
	private HSPPlayedGameNoCache( Context context )
	{
		mDbHelper = HSPCacheManager.getDbHelper(context);
		Log.d(TAG, "HSPPlayedGameNoCache");
	}
	
	/**
	 * 캐시 객체생성
	 * @param context
	 * @return
	 */
	public static synchronized HSPPlayedGameNoCache getInstance( Context context )
	{
		if( sCache == null )
		{
			sCache = new HSPPlayedGameNoCache( context );
			Log.d(TAG, "getInstance");
		}
		return sCache;
	}
	
	/**
	 * 방문 caching<br/>
	 * 삽입 실패 시 이후 항목은 건너뛰고 그때까지의 삽입은 커밋한 뒤 false 반환
	 * @param memberNo
	 * @param gameNos
	 * @return
	 */
	public boolean insert( long memberNo, List<Integer> gameNos )
	{
		ContentValues newValues;
		
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		boolean result = false;
		
		db.beginTransaction();
		try 
		{
            boolean success = true;
            for (int gameNo : gameNos) 
            {
                newValues = makeContentValues(memberNo, gameNo);
                Log.d(TAG, "HSPPlayedGameNoCache Insert: " + memberNo + ":" + gameNo);
                // A negative row id from insert marks a failed row, and the loop stops there. For
                // gameNos [3, 5, 7] with 5 failing, row 3 stays written, 7 is never tried and the
                // method returns false.
                if ((db.insert("HSPPlayedGameNo", null, newValues) < 0)) 
                {
                    Log.w(TAG, "HSPPlayedGameNoCache Insert error!! " + memberNo + ":" + gameNo);
                    success = false;
                    break;
                }
            }
            // This runs after a break as well, so rows inserted before a failure are still
            // committed. Only an exception skips it, which rolls back the whole batch and leaves
            // result false.
            db.setTransactionSuccessful();
            result = success;
		}
		catch (Exception e) 
		{
            Log.d(TAG, "HSPPlayedGameNoCache Insert error in transaction", e);
		}
		finally 
		{
            // endTransaction must run even after an exception, so that dbClose never receives a
            // database with an open transaction.
            db.endTransaction();
		}
		HSPCacheManager.dbClose(db);
		
		return result;
	}
	
	/**
	 * 방문 데이터 리스트
	 * @param memberNo
	 * @return
	 */
	public List<Integer> select(long memberNo) 
	{
		Log.d(TAG, "HSPPlayedGameNoCache select: " + memberNo);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = db.query("HSPPlayedGameNo", COLUMS, "memberNo=" + memberNo, null, null, null, null);
		
		// This stays null, not an empty list, when the cursor is null or the member has no rows,
		// so callers must check for null.
		List<Integer> resultList = null;
		
		if (c != null) 
		{
			if (c.moveToFirst()) 
			{
				resultList = new ArrayList<Integer> ();
				do 
				{
					int gameNo = c.getInt(c.getColumnIndex("gameNo"));
					resultList.add(gameNo);
				} while (c.moveToNext());
			}
			c.close();
		}
		HSPCacheManager.dbClose(db);

		return resultList;
	}
	
	/**
	 * 특정 사용자 방문 정보 삭제
	 * @param memberNo
	 * @return
	 */
	public boolean delete(Long memberNo) 
	{
		Log.d(TAG, "HSPPlayedGameNoCache Delete: " + memberNo);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// True only if at least one row for this member was removed.
		boolean ret = db.delete("HSPPlayedGameNo", "memberNo=" + memberNo, null) > 0;
		HSPCacheManager.dbClose(db);
		
		return ret;
	}

	/**
	 * 전체삭제 .
	 * @return
	 */
	public boolean deleteAll() 
	{
		Log.d(TAG, "HSPPlayedGameNoCache Delete All");
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// A null where clause removes every row, so this returns false when the table was already
		// empty.
		boolean ret = db.delete("HSPPlayedGameNo", null, null) > 0;
		HSPCacheManager.dbClose(db);
		
		return ret;
	}

	/**
	 * ContentValues 만들기
	 * @param memberNo
	 * @param gameNo
	 * @return
	 */
	private ContentValues makeContentValues( long memberNo, int gameNo )
	{
		ContentValues values = new ContentValues();
		values.put("memberNo", memberNo);
		values.put("gameNo", gameNo);
		
		return values;
	}

}
