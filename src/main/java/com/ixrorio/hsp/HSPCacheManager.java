package com.ixrorio.hsp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * 프로필, 관계, IDP 정보, 게임방문 정보 캐시의 공용 DB<br/>
 * One SQLite database holds the tables of every cache class. Cached data lives at most
 * CACHE_PERIOD_MILLIS and never longer than the process: the first check in a process, and the
 * first after the period, empties the tables and starts a new period.
 */
final class HSPCacheManager
{
	private static final String TAG = "HSPCacheManager";

	private static final String DB_NAME = "hsp_cache.db";
	private static final int DB_VERSION = 1;
	/**
	 * 24 hours, 86,400,000 ms.
	 */
	private static final long CACHE_PERIOD_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * TABLES must list every table in SCHEMA. A table missing from it is never emptied or dropped.
	 */
	private static final String[] TABLES = { "HSPProfile", "HSPDetailedProfile", "HSPSocial", "HSPIdpInfo", "HSPPlayedGameNo" };
	private static final String[] SCHEMA = {
		"CREATE TABLE HSPProfile (memberNo INTEGER PRIMARY KEY, nickname TEXT, isValid INTEGER, exposeOnline INTEGER,"
				+ " lastLoginDate INTEGER, recentPlayedGameNo INTEGER, reserved TEXT)",
		"CREATE TABLE HSPDetailedProfile (memberNo INTEGER PRIMARY KEY, isAdmin INTEGER, relationTypeFromMe INTEGER,"
				+ " relationTypeToMe INTEGER, isNicknameChanged INTEGER, age INTEGER, gender TEXT, todayWords TEXT,"
				+ " exposeAge INTEGER, exposeGender INTEGER, gameUserData TEXT, phoneNo TEXT)",
		"CREATE TABLE HSPSocial (ownerNo INTEGER, memberNo INTEGER, relationType INTEGER,"
				+ " PRIMARY KEY (ownerNo, memberNo, relationType))",
		"CREATE TABLE HSPIdpInfo (memberNo INTEGER, idpCode TEXT, idpId TEXT, exposeId INTEGER, PRIMARY KEY (memberNo, idpCode))",
		"CREATE TABLE HSPPlayedGameNo (memberNo INTEGER, gameNo INTEGER)"
	};

	private static SQLiteOpenHelper sDbHelper;
	private static long sCacheStartTime;

	private HSPCacheManager()
	{
	}

	static synchronized SQLiteOpenHelper getDbHelper( Context context )
	{
		if( sDbHelper == null )
		{
			// The application context is used because the helper lives in a static and must not
			// hold an activity.
			sDbHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION)
			{
				@Override
				public void onCreate( SQLiteDatabase db )
				{
					for (String sql : SCHEMA)
					{
						db.execSQL(sql);
					}
				}

				@Override
				public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
				{
					// An upgrade drops every table and recreates it; the tables hold only cached
					// data, so nothing is lost for good.
					for (String table : TABLES)
					{
						db.execSQL("DROP TABLE IF EXISTS " + table);
					}
					onCreate(db);
				}
			};
		}
		return sDbHelper;
	}

	/**
	 * Whether the caches may be used now; data older than the current period is dropped first.
	 */
	static synchronized boolean useCacheData( long currentTimeMillis )
	{
		// A new period starts on the first check in the process (start 0), when the clock went
		// back, or once a full period has passed. With a start at 1,000, a check at 86,401,000
		// empties the tables.
		if( sCacheStartTime == 0 || currentTimeMillis < sCacheStartTime
				|| currentTimeMillis - sCacheStartTime >= CACHE_PERIOD_MILLIS )
		{
			SQLiteDatabase db = getDbHelper(ResourceUtil.getContext()).getWritableDatabase();
			for (String table : TABLES)
			{
				db.delete(table, null, null);
			}
			dbClose(db);
			sCacheStartTime = currentTimeMillis;
			Log.d(TAG, "cache period starts");
		}
		// Returns true in every case; the call matters for the reset above.
		return true;
	}

	/**
	 * The IDP code of the name the server uses, or null for an unknown name.
	 */
	static HSPDetailedProfile.HSPIDPCode getIdpCode( String idpCode )
	{
		// Names are compared exactly and by case, so "Google" or null gives null.
		for (HSPDetailedProfile.HSPIDPCode code : HSPDetailedProfile.HSPIDPCode.values())
		{
			if( code.getName().equals(idpCode) )
			{
				return code;
			}
		}
		return null;
	}

	static void dbClose( SQLiteDatabase db )
	{
		if( db != null && db.isOpen() )
		{
			db.close();
		}
	}
}
