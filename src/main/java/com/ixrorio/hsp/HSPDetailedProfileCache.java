/*
 * Keeps detailed profiles in the HSPDetailedProfile table of the shared cache database, one row
 * per member number. A single instance, created by the first getInstance, takes its helper from
 * HSPCacheManager. Each call opens the writable database, runs one statement and closes it again.
 * Insert replaces a whole row, while update changes only the relation from the logged-in member.
 */
package com.ixrorio.hsp;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorio.hsp.util.Log;

/**
 * 상세 프로필 정보를 캐시
 *
 */
final class HSPDetailedProfileCache
{
	private static final String TAG = "HSPDetailedProfileCache";

	private static HSPDetailedProfileCache sCache;

	private final SQLiteOpenHelper mDbHelper;

	private HSPDetailedProfileCache( Context context )
	{
		mDbHelper = HSPCacheManager.getDbHelper(context);
	}

	/**
	 * The context is used only on the first call; later calls return the same cache whatever
	 * context they pass.
	 */
	public static synchronized HSPDetailedProfileCache getInstance( Context context )
	{
		if( sCache == null )
		{
			sCache = new HSPDetailedProfileCache( context );
		}
		return sCache;
	}

	/**
	 * 상세 프로필 caching, 같은 회원의 이전 정보는 대체. A null profile caches nothing.
	 */
	public boolean insert( HSPDetailedProfile profile )
	{
		if (profile == null)
		{
			return false;
		}
		Log.d(TAG, "HSPDetailedProfileCache Insert: " + profile.mMemberNo);
		ContentValues values = new ContentValues();
		values.put("memberNo", profile.mMemberNo);
		// ContentValues stores the booleans as 1 or 0 in the INTEGER columns, and the enums go in
		// as their server values, e.g. HSP_GENDER_FEMALE as F.
		values.put("isAdmin", profile.mIsAdmin);
		values.put("relationTypeFromMe", profile.mRelationTypeFromMe.getValue());
		values.put("relationTypeToMe", profile.mRelationTypeToMe.getValue());
		values.put("isNicknameChanged", profile.mIsNicknameChanged);
		values.put("age", profile.mAge);
		values.put("gender", profile.mGender.getValue());
		values.put("todayWords", profile.mTodayWords);
		values.put("exposeAge", profile.mExposeAge);
		values.put("exposeGender", profile.mExposeGender);
		values.put("gameUserData", profile.mGameUserData);
		// The played games and IdP ids have no column in this table and are not written here.
		values.put("phoneNo", profile.mPhoneNo);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// CONFLICT_REPLACE removes any row with the same memberNo key before writing this one;
		// insertWithOnConflict returns -1 on failure, hence the >= 0 test.
		boolean ret = db.insertWithOnConflict("HSPDetailedProfile", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
		HSPCacheManager.dbClose(db);

		return ret;
	}

	/**
	 * 캐시된 회원에 대한 나의 관계 변경, 캐시된 회원이 없으면 false
	 */
	public boolean update( long memberNo, HSPDetailedProfile.HSPRelationType relationType )
	{
		ContentValues values = new ContentValues();
		values.put("relationTypeFromMe", relationType.getValue());

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// memberNo is the primary key, so at most one row changes and only relationTypeFromMe is
		// touched.
		boolean ret = db.update("HSPDetailedProfile", values, "memberNo=?", new String[] { Long.toString(memberNo) }) > 0;
		HSPCacheManager.dbClose(db);

		return ret;
	}
}
