/*
 * Keeps a local SQLite store of domain groups (each a group value, a database type value and a
 * target domain), the raw timing samples collected for each, and one scored analysis row per
 * domain group. init must run first. It opens the database and loads the three enum tables into
 * in-memory lists, and every lookup searches those lists rather than the database, so each enum
 * write reloads its list. addGroupData registers domains and prunes the ones no longer listed, and
 * insertRawData stores samples. analyzeData trims old samples, computes average response time,
 * timeout ratio and standard deviation per domain group, normalizes them within each group and
 * database type pair, and stores a weighted result. getAnalyzedData returns the results ordered by
 * that result, lowest first, and the default domain getters return domain values in registration
 * order.
 */
package com.pridalio.android.optimaldomain.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.pridalio.android.optimaldomain.DomainOptimizerConfiguration;
import com.pridalio.android.optimaldomain.exception.OptimalDomainInvalidParameterException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainNotExistDomainException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainNotInitializedException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainUnknownException;
import com.pridalio.android.optimaldomain.model.AnalyzedData;
import com.pridalio.android.optimaldomain.model.BaseEnumData;
import com.pridalio.android.optimaldomain.model.DomainGroup;
import com.pridalio.android.optimaldomain.model.RawData;
import com.pridalio.android.optimaldomain.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SQLManager {

	private static final String TAG = SQLManager.class.getSimpleName();

	/**
	 * Selects which enum table, which cached list and, for GROUP only, which registered-value list
	 * a helper works on.
	 */
	public enum EnumTableType {
		GROUP, DB_TYPE, TARGET_DOMAIN
	}

	/**
	 * Age in days after which deleteLegacyData drops a raw sample; it is turned into milliseconds
	 * there.
	 */
	private int mRawDataDurationDay;
	/**
	 * Upper bound on raw rows kept and read per domain group, and on the successful samples that
	 * feed the standard deviation.
	 */
	private int mSampleCountDeviation;
	/**
	 * Number of newest samples behind the average response time and the timeout ratio in
	 * analyzeData.
	 */
	private int mSampleCountRecent;

	/**
	 * Multipliers for the three normalized scores that analyzeData adds into each result.
	 */
	private float mWeight_ResponseTime;
	private float mWeight_Timeout;
	private float mWeight_StandardDeviation;

	private Context mContext = null;
	/**
	 * Both handles stay null until init; each method that uses one checks it first and then either
	 * returns quietly or throws.
	 */
	private SQLiteDatabase mReadableDB = null;
	private SQLiteDatabase mWritableDB = null;

	/**
	 * In-memory copies of the enum tables as id/value pairs; containsInEnumTable and getEnumData
	 * search only these lists.
	 */
	private List<BaseEnumData> mGroups;
	private List<BaseEnumData> mDBTypes;
	private List<BaseEnumData> mDomains;

	/**
	 * Group values passed to addGroupData during this instance's life; checkRemovedGroupData
	 * deletes every stored group that is not in it.
	 */
	private List<String> mInitializedGroups = new ArrayList<String>();

	/**
	 * Stores the tuning values, opens the database through SQLiteHelper with schema version 1, and
	 * fills the three enum caches; nothing else in the class works before this has run.
	 */
	public void init(Context context, final DomainOptimizerConfiguration configurations) throws OptimalDomainUnknownException {
		Logger.v(TAG, "init()");

		mContext = context;
		mRawDataDurationDay = configurations.getRawDataDurationDay();
		mSampleCountDeviation = configurations.getSampleCountDeviation();
		mSampleCountRecent = configurations.getSampleCountRecent();

		mWeight_ResponseTime = configurations.getWeightResponseTime();
		mWeight_Timeout = configurations.getWeightTimeout();
		mWeight_StandardDeviation = configurations.getWeightStandardDeviation();

		SQLiteHelper sqliteHelper = null;
		// The constructor that takes a DatabaseErrorHandler is only used from Honeycomb on; older
		// devices get the helper without the corruption handler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sqliteHelper = new SQLiteHelper(mContext, configurations.getDBName(), null, 1,
					new DatabaseErrorHandler() {
						@Override
						public void onCorruption(SQLiteDatabase dbObj) {
							/*
							 * 데이터 손상 시 현재 db를 지우고 새로 시작한다.
							 */
							Logger.w(TAG, "onCorruption()");
							// Uses the single-argument overload, which relies on mContext;
							// mContext is assigned above, before the helper is built.
							deleteDatabase(configurations.getDBName());
						}
					});
		} else {
			sqliteHelper = new SQLiteHelper(mContext, configurations.getDBName(), null, 1);
		}
		// Both handles come from the same helper, so reads and writes target one database file.
		mReadableDB = sqliteHelper.getReadableDatabase();
		mWritableDB = sqliteHelper.getWritableDatabase();

		// Loading the caches here lets the lookup methods answer right after init, because they
		// never query the database themselves.
		mGroups = queryEnumTable(EnumTableType.GROUP);
		mDBTypes = queryEnumTable(EnumTableType.DB_TYPE);
		mDomains = queryEnumTable(EnumTableType.TARGET_DOMAIN);
	}

	/**
	 * Returns null until init has run.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return mReadableDB;
	}

	public SQLiteDatabase getWritableDatabase() {
		return mWritableDB;

	}

	/**
	 * Falls back to the stored context when none is given; if init never ran, that context is null
	 * too and nothing is deleted.
	 */
	public void deleteDatabase(Context context, String name) {
		if (context != null) {
			Logger.v(TAG, "deleteDatabase(" + name + ")");
			context.deleteDatabase(name);
		} else {
			deleteDatabase(name);
		}
	}

	/**
	 * Without a stored context this only logs; the database file is left in place.
	 */
	public void deleteDatabase(String name) {
		Logger.v(TAG, "deleteDatabase(" + name + ")");
		if (mContext != null) {
			mContext.deleteDatabase(name);
		}
	}

	/**
	 * Maps each enum type to its table name; the result goes straight into SQL text, so only these
	 * three names ever reach those statements.
	 */
	private String findTableNameBy(EnumTableType type) {
		String tableName = null;
		switch (type) {
			case GROUP:
				tableName = "enum_group";
				break;
			case DB_TYPE:
				tableName = "enum_db_type";
				break;
			case TARGET_DOMAIN:
				tableName = "enum_target_domain";
				break;
		}
		return tableName;
	}

	/**
	 * Returns the live cache field, not a copy, so a caller that iterates it while the field is
	 * reassigned keeps working on the old list.
	 */
	private List<BaseEnumData> findTableListBy(EnumTableType type) {
		List<BaseEnumData> list = null;
		switch (type) {
			case GROUP:
				list = mGroups;
				break;
			case DB_TYPE:
				list = mDBTypes;
				break;
			case TARGET_DOMAIN:
				list = mDomains;
				break;
		}
		return list;
	}

	/**
	 * Only GROUP has a registered-value list; any other type returns null, which makes
	 * checkRemovedGroupData return false at once.
	 */
	private List<String> findInitializedListBy(EnumTableType type) {
		List<String> list = null;
		switch (type) {
			case GROUP:
				list = mInitializedGroups;
				break;
			default:
				break;
		}
		return list;
	}

	/**
	 * group, db type, target domain enum table 중
	 * 하나를 지정하고 value를 넣어 데이터가 있는지 체크한다.
	 *
	 * @param type
	 * @param value
	 */
	public boolean containsInEnumTable(EnumTableType type, String value) {
		// A linear scan of the cache with equals, so matching is exact and case sensitive and rows
		// added to the table since the last reload are not seen.
		List<BaseEnumData> list = findTableListBy(type);
		if (list != null) {
			for (BaseEnumData data : list) {
				if (data.getValue().equals(value)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * {@link EnumTableType} type과 value값으로 {@link BaseEnumData}를 찾아서 리턴한다.
	 *
	 * @param type
	 * @param value
	 * @throws OptimalDomainInvalidParameterException
	 */
	public BaseEnumData getEnumData(EnumTableType type, String value) throws OptimalDomainInvalidParameterException {
		// Same scan as containsInEnumTable, but a miss throws instead of returning false.
		List<BaseEnumData> list = findTableListBy(type);
		if (list != null) {
			for (BaseEnumData data : list) {
				if (data.getValue().equals(value)) {
					return data;
				}
			}
		}

		Logger.w(TAG, "There is no value '" + value + "' in " + type.toString() + "!");
		// Callers that accept optional filters avoid this throw by testing for empty text before
		// they call.
		throw new OptimalDomainInvalidParameterException();
	}

	/**
	 * enum table에 record를 insert 한다.
	 * 유니크 데이터만 insert가 가능하다.
	 * 이미 해당 value에 해당되는 데이터가 존재한다면, 추가되지 않는다.
	 *
	 * @param type
	 * @param value
	 */
	private void insertEnumTable(EnumTableType type, String value) {
		String tableName = findTableNameBy(type);

		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			// This exception is thrown from a method with no throws clause, so it must be
			// unchecked and it propagates to whoever called addGroupData.
			throw new OptimalDomainUnknownException();
		} else {
			try {
				// With id null, SQLite chooses the key; OR IGNORE means a row rejected by a table
				// constraint is silently left out instead of raising an error.
				mWritableDB
						.execSQL("INSERT OR IGNORE INTO " + tableName + " (id, value) VALUES(null, ?)",
								new Object[] { value });
			} catch (Exception e) {
				// An insert failure is only logged; the cache is still reloaded below, and the
				// caller then looks the value up as if it had been added.
				e.printStackTrace();
				Logger.w(TAG, "Exception : " + e.getMessage());
			}
		}

		// The reload keeps the cache in step with the table so the getEnumData calls in
		// addGroupData can find the new id straight away.
		switch (type) {
			case GROUP:
				mGroups = queryEnumTable(type);
				break;
			case DB_TYPE:
				mDBTypes = queryEnumTable(type);
				break;
			case TARGET_DOMAIN:
				mDomains = queryEnumTable(type);
				break;
		}
	}

	/**
	 * Reads every id/value row of one enum table into a new list, which the caller stores as that
	 * table's cache.
	 */
	private List<BaseEnumData> queryEnumTable(EnumTableType type) {
		String tableName = findTableNameBy(type);

		List<BaseEnumData> list = new ArrayList<BaseEnumData>();
		String sql = "SELECT * FROM " + tableName;
		Cursor c = null;

		try {
			// If the query throws, c stays null and an empty list is returned, which replaces the
			// cache with nothing until the next reload.
			c = mReadableDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}

		if (c != null) {
			while (c.moveToNext()) {
				// Column indexes are looked up by name on every row, so column order in the schema
				// does not matter here.
				list.add(new BaseEnumData(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("value"))));
			}
			c.close();
		}

		return list;
	}

	/**
	 * Stores one timing sample; a null sample or a missing writable database returns without
	 * error, so the sample is dropped.
	 */
	public void insertRawData(final RawData rawData) {
		if (rawData == null) {
			Logger.v(TAG, "insertRawData()");
			Logger.w(TAG, "rawData is null");
			return;
		}
		Logger.v(TAG, "insertRawData(" + rawData.start_date + ", " + rawData.finish_date + ", " + rawData.target_domain_value + ")");

		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			return;
		}

		try {
			// target_domain_value is only logged, never stored; the row is tied to its domain
			// through domain_group_id, which must be an id in tbl_domain_group because removal and
			// analysis both join on it.
			mWritableDB.execSQL("INSERT OR IGNORE INTO tbl_raw_data (start_date, finish_date, domain_group_id, error_id, usim_country_code, locale_code, carrier_code, os_type) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] {
							rawData.start_date, //
							rawData.finish_date, //
							rawData.domain_group_id, //
							rawData.error_id, //
							rawData.usim_country_code, //
							rawData.locale_code, //
							rawData.carrier_code, //
							rawData.os_type
					});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}
	}

	/**
	 * Must run after every addGroupData call for the session: any group not yet registered by then
	 * loses its domain groups, raw samples and analysis rows, and analysis is then recomputed.
	 */
	public void checkNotInitializedData() {
		if (checkRemovedGroupData(EnumTableType.GROUP) == true) {
			analyzeData();
		}
	}

	/**
	 * 수집중인 데이터를 통하여 등록한 리스트를 검색하며,
	 * 이전에 존재하였으나, 현재 등록하지 않은 group은 삭제한다.
	 *
	 * @param type
	 */
	private boolean checkRemovedGroupData(EnumTableType type) {
		// Returns true only when at least one domain group was removed; deleting enum rows alone
		// does not count as a change.
		Logger.v(TAG, "checkRemovedGroupData(" + type.toString() + ")");
		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			throw new OptimalDomainUnknownException();
		}
		boolean isChanged = false;

		List<String> list = findInitializedListBy(type);
		// Reached for every type except GROUP, so only groups are ever pruned here.
		if (list == null) {
			return false;
		}

		/* db 등록 된 domain group 중, 이번에 등록된 그룹에서, 제외 된 것은 삭제한다. */
		for (DomainGroup domainGroup : getDomainGroupList(null, null)) {
			// Stays empty if the switch matches nothing, and an empty string is then compared
			// against the registered list.
			String value = "";
			switch (type) {
				case GROUP:
					value = domainGroup.group_value;
					break;
				case DB_TYPE:
					value = domainGroup.db_type_value;
					break;
				case TARGET_DOMAIN:
					value = domainGroup.target_domain_value;
					break;
			}

			// Example: the registered list is [a] and the stored domain groups belong to groups a
			// and b, so every b domain group is removed, along with its raw and analyzed rows.
			if (list.contains(value) == false) {
				/* analyzed data는 domain_group_id로 연결되어 있기때문에, 함께 삭제한다. */
				removeDomainGroup(domainGroup.domain_group_id);
				isChanged = true;
			}
		}

		// The in-memory enum cache is reloaded after these deletes, so a value registered again
		// gets a new row. Only GROUP has a registered list, so only GROUP gets here.
		for (BaseEnumData data : findTableListBy(type)) {
			// Runs over the cache loaded before this method's own deletes, which is fine because
			// only enum rows are deleted here, by id.
			if (list.contains(data.getValue()) == false) {
				// The id is an int from the cache, so building the clause by concatenation puts
				// only digits into the SQL.
				String whereClause = "id=" + data.getId();
				try {
					mWritableDB.execSQL("DELETE FROM " + findTableNameBy(type) + " WHERE " + whereClause);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.w(TAG, "Exception : " + e.getMessage());
				}
			}
		}
		mGroups = queryEnumTable(EnumTableType.GROUP);

		return isChanged;
	}

	/**
	 * 새로운 group data를 추가한다.
	 * 기존에 등록되었으나 domainList에 없는 도메인의 데이터는 삭제한다.
	 *
	 * @param groupValue
	 * @param dbTypeValue
	 * @param domainList
	 */
	public void addGroupData(String groupValue, String dbTypeValue, List<String> domainList) {
		// Registers one group and database type pair with its full domain list: missing enum
		// values and domain group rows are added, and stored domains missing from domainList are
		// removed.
		Logger.v(TAG, "addGroupData(" + groupValue + ", " + dbTypeValue + ")");
		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			return;
		}

		// The registration happens before any database work, so a group counts as registered for
		// checkRemovedGroupData even if the inserts below fail.
		if (mInitializedGroups.contains(groupValue) == false) {
			mInitializedGroups.add(groupValue);
		}

		// Group 테이블에 없는 것은 추가한다.
		if (containsInEnumTable(EnumTableType.GROUP, groupValue) == false) {
			// The enum caches must hold the group and type values before getDomainGroupList and
			// getEnumData are called below, because both throw on an unknown value.
			insertEnumTable(EnumTableType.GROUP, groupValue);
		}

		// DBType 테이블에 없는 것은 추가한다.
		if (containsInEnumTable(EnumTableType.DB_TYPE, dbTypeValue) == false) {
			insertEnumTable(EnumTableType.DB_TYPE, dbTypeValue);
		}

		// Target Domain Table/Group Table 추가
		List<DomainGroup> oldGroups = getDomainGroupList(groupValue, dbTypeValue);
		// oldGroups is read once, before this loop inserts anything, so rows added in the loop are
		// not in it and the orphan check below only sees domain groups that existed beforehand.
		for (String targetDomain : domainList) {
			boolean execute = true;

			// A domain that already exists in the enum table may belong to another group, so the
			// row is skipped only when this pair already links to it.
			if (containsInEnumTable(EnumTableType.TARGET_DOMAIN, targetDomain)) {
				// Target Domain에 이미 존재하면, group table에서 찾는다.
				for (DomainGroup data : oldGroups) {
					if (targetDomain.equals(data.target_domain_value)) {
						execute = false;
					}
				}
			} else {
				// Target Domain 테이블에 없는 것은 추가한다.
				insertEnumTable(EnumTableType.TARGET_DOMAIN, targetDomain);
			}

			// domain group table에 없는 경우
			if (execute) {
				// All three ids come from the refreshed caches; if one of the enum inserts above
				// failed, getEnumData throws here and the rest of the list is not processed.
				Object[] args = new Object[] {
						getEnumData(EnumTableType.GROUP, groupValue).getId(), getEnumData(EnumTableType.DB_TYPE, dbTypeValue).getId(), getEnumData(EnumTableType.TARGET_DOMAIN, targetDomain).getId()
				};
				try {
					// OR IGNORE lets a table constraint drop a row that is already present without
					// raising an error.
					mWritableDB.execSQL(
							"INSERT OR IGNORE INTO tbl_domain_group (id, group_id, db_type_id, target_domain_id) VALUES(null, ?, ?, ?)",
							args);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.w(TAG, "Exception : " + e.getMessage());
				}
			}
		}

		boolean isChanged = false;
		// Holds ids of domain groups from oldGroups whose domain is no longer in domainList.
		List<Integer> orphanDomainGroup = new ArrayList<Integer>();
		for (DomainGroup domainGroup : oldGroups) {
			// Example: oldGroups holds a.com and b.com, and domainList is [b.com, c.com]; c.com
			// was added above, and only a.com's domain group becomes an orphan.
			if (domainList.contains(domainGroup.target_domain_value) == false) {
				orphanDomainGroup.add(domainGroup.domain_group_id);

				isChanged = true;
			}
		}

		// Read after the inserts and before any removal, so each orphan id can still be found here
		// together with its domain value.
		List<DomainGroup> updatedList = getDomainGroupList(null, null);
		for (int domain_group_id : orphanDomainGroup) {
			/* domain_group_id에 연결된 데이터를 삭제하고,
			 * 더 이상 어느 domain group에서도 쓰이지 않는 도메인 값도 삭제한다. */

			DomainGroup orphanTargetGroup = null;
			for (DomainGroup data : updatedList) {
				if (data.domain_group_id == domain_group_id) {
					orphanTargetGroup = data;
					break;
				}
			}

			// Removes the orphan's raw samples, analysis row and domain group row before the
			// reference count below is taken, so the count does not include the orphan itself.
			removeDomainGroup(domain_group_id);

			if (orphanTargetGroup != null) {
				// The target domain id comes from the cache, which still holds the value because
				// the enum row has not been deleted yet.
				int target_domain_id = getEnumData(EnumTableType.TARGET_DOMAIN, orphanTargetGroup.target_domain_value).getId();
				boolean isDomainValueInUse = false;
				Cursor c = null;

				// After the domain group is removed, the target domain row is deleted only when no
				// other domain group still refers to its id. isDomainValueInUse is true when such
				// references remain.
				try {
					c = mWritableDB.rawQuery("SELECT * FROM tbl_domain_group WHERE target_domain_id=" + target_domain_id, null);
					if (c != null) {
						// If the count query throws, isDomainValueInUse stays false and the delete
						// below is still attempted.
						isDomainValueInUse = c.getCount() > 0;
						c.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.w(TAG, "Exception : " + e.getMessage());
				}

				if (!isDomainValueInUse) {
					try {
						mWritableDB.execSQL("DELETE FROM enum_target_domain WHERE id=" + target_domain_id);
						// The cache is reloaded only after a successful delete, so lookups stop
						// returning the removed domain.
						mDomains = queryEnumTable(EnumTableType.TARGET_DOMAIN);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.w(TAG, "Exception : " + e.getMessage());
					}
				}
			}
		}

		// 삭제된 domain group이 있으면 다시 분석한다.
		if (isChanged) {
			// Recomputing replaces stale normalization, because the min and max for this pair may
			// have come from the removed domains.
			analyzeData();
		}
	}

	/**
	 * domain_group_id로 연결된 데이터를 모두 지우고,
	 * domain_group_id에 대해서도 지운다.
	 *
	 * @param domain_group_id
	 */
	private void removeDomainGroup(int domain_group_id) {
		// Deletes children before the parent: raw samples, then the analysis row, then the domain
		// group row. Each step has its own try, so one failure does not stop the others.
		Logger.v(TAG, "removeDomainGroup(" + domain_group_id + ")");
		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			throw new OptimalDomainUnknownException();
		}

		String whereClause = "domain_group_id=" + domain_group_id;
		try {
			mWritableDB.execSQL("DELETE FROM tbl_raw_data WHERE " + whereClause);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}

		whereClause = "domain_group_id=" + domain_group_id;
		try {
			mWritableDB.execSQL("DELETE FROM tbl_analyzed_data WHERE " + whereClause);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}

		whereClause = "id=" + domain_group_id;
		try {
			mWritableDB.execSQL("DELETE FROM tbl_domain_group WHERE " + whereClause);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}
	}

	/**
	 * Empty or null filters mean no filter; a non-empty value that is not in the cache throws the
	 * invalid-parameter exception before the database is touched.
	 */
	public List<AnalyzedData> getAnalyzedData(String group, String dbType) throws OptimalDomainInvalidParameterException,
			OptimalDomainUnknownException {
		BaseEnumData groupEnum = null;
		if (TextUtils.isEmpty(group) == false) {
			groupEnum = getEnumData(EnumTableType.GROUP, group);
		}
		BaseEnumData dbTypeEnum = null;
		if (TextUtils.isEmpty(dbType) == false) {
			dbTypeEnum = getEnumData(EnumTableType.DB_TYPE, dbType);
		}

		Logger.v(TAG, "getAnalyzedData(" + (groupEnum != null ? groupEnum.toString() : "null") + ", " + (dbTypeEnum != null ? dbTypeEnum.toString() : "null") + ")");
		if (mReadableDB == null) {
			Logger.w(TAG, "mReadableDB is null");
			throw new OptimalDomainUnknownException("mReadableDB is null");
		}

		// The aliases repeat columns that * also returns (for example d.group_id next to g.id),
		// but the join conditions make each pair equal, so whichever copy getColumnIndex picks
		// gives the same number.
		String sql = "SELECT t.value AS target_domain_value, t.id AS target_domain_id, g.id AS group_id, b.id AS db_type_id, * FROM tbl_analyzed_data r INNER JOIN tbl_domain_group d ON r.domain_group_id=d.id INNER JOIN enum_group g ON d.group_id=g.id INNER JOIN enum_db_type b ON d.db_type_id=b.id INNER JOIN enum_target_domain t ON d.target_domain_id=t.id";
		List<String> selectionArgs = new ArrayList<String>();
		// Example: group set and dbType empty gives WHERE g.value=?; both set gives WHERE
		// g.value=? AND b.value=?, with the arguments added in the same order.
		if (groupEnum != null || dbTypeEnum != null) {
			sql += " WHERE";

			boolean hasGroup = false;
			if (groupEnum != null) {
				sql += " g.value=?";
				selectionArgs.add(groupEnum.getValue());

				hasGroup = true;
			}
			if (dbTypeEnum != null) {
				if (hasGroup) {
					sql += " AND";
				}
				sql += " b.value=?";
				selectionArgs.add(dbTypeEnum.getValue());
			}
		}
		// Lower result means a better score in analyzeData, so the first entry is the best-scored
		// domain.
		sql += " ORDER BY r.result ASC";

		Cursor c = null;
		try {
			c = mReadableDB.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
			// Query failures are wrapped and thrown, unlike most methods here, which only log
			// them.
			throw new OptimalDomainUnknownException(e);
		}

		List<AnalyzedData> analyzedDataList = new ArrayList<AnalyzedData>();
		if (c == null) {
			Logger.v(TAG, "There's no matched data : " + group + " & " + dbType);
			// Both the no-cursor case and the no-row case return null rather than an empty list,
			// so callers must check for null.
			return null;
		} else {
			if (c.getCount() <= 0) {
				Logger.v(TAG, "There's no analyzed data.");
				c.close();
				return null;
			}

			while (c.moveToNext()) {
				AnalyzedData analyzedData = new AnalyzedData();
				analyzedData.domain_value = c.getString(c.getColumnIndex("target_domain_value"));
				analyzedData.domain_group_id = c.getInt(c.getColumnIndex("domain_group_id"));
				analyzedData.group_id = c.getInt(c.getColumnIndex("group_id"));
				analyzedData.db_type_id = c.getInt(c.getColumnIndex("db_type_id"));
				analyzedData.target_domain_id = c.getInt(c.getColumnIndex("target_domain_id"));
				analyzedData.date = c.getLong(c.getColumnIndex("date"));
				analyzedData.response_time_ms = c.getInt(c.getColumnIndex("response_time_ms"));
				analyzedData.timeout_ratio = c.getFloat(c.getColumnIndex("timeout_ratio"));
				// Reverses the 1/0 encoding written by updateAnalyzedData.
				analyzedData.latest_timeout = (c.getInt(c.getColumnIndex("latest_timeout")) == 1) ? true : false;
				analyzedData.standard_deviation = c.getFloat(c.getColumnIndex("standard_deviation"));
				analyzedData.result = c.getFloat(c.getColumnIndex("result"));
				analyzedData.response_time_ms_pos = c.getFloat(c.getColumnIndex("response_time_ms_pos"));
				analyzedData.timeout_ratio_pos = c.getFloat(c.getColumnIndex("timeout_ratio_pos"));
				analyzedData.standard_deviation_pos = c.getFloat(c.getColumnIndex("standard_deviation_pos"));
				Logger.v(TAG, "analyzedData : " + analyzedData);
				analyzedDataList.add(analyzedData);
			}
			c.close();
		}

		return analyzedDataList;
	}

	/**
	 * Saves one analysis result, keyed by its domain_group_id.
	 */
	private void updateAnalyzedData(AnalyzedData analyzedData) {
		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			return;
		} else if (analyzedData == null) {
			Logger.w(TAG, "data is null");
			return;
		}

		try {
			// The insert creates the row when none exists; when a constraint makes the insert a
			// no-op, the UPDATE below overwrites the existing row with the same arguments.
			String sql = "INSERT OR IGNORE INTO tbl_analyzed_data (date, domain_group_id, response_time_ms, timeout_ratio, latest_timeout, standard_deviation, result, response_time_ms_pos, timeout_ratio_pos, standard_deviation_pos) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			Object[] args = new Object[] {
					analyzedData.date, //
					analyzedData.domain_group_id, //
					analyzedData.response_time_ms, //
					analyzedData.timeout_ratio, //
					(analyzedData.latest_timeout) ? 1 : 0, //
					analyzedData.standard_deviation, //
					analyzedData.result, //
					analyzedData.response_time_ms_pos, //
					analyzedData.timeout_ratio_pos, //
					analyzedData.standard_deviation_pos
			};
			mWritableDB.execSQL(sql, args);

			// The WHERE value is an int field, so only digits are joined into the SQL; the ten SET
			// placeholders take the same args array in the same order as the insert.
			sql = "UPDATE tbl_analyzed_data SET date=?, domain_group_id=?, response_time_ms=?, timeout_ratio=?, latest_timeout=?, standard_deviation=?, result=?, response_time_ms_pos=?, timeout_ratio_pos=?, standard_deviation_pos=? WHERE domain_group_id="
					+ analyzedData.domain_group_id;
			mWritableDB.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}
	}

	/**
	 * Removes analysis rows for every domain group of the pair, not only the one whose samples
	 * expired.
	 */
	private void deleteAnalyzedData(int group_id, int db_type_id) {
		Logger.v(TAG, "deleteAnalyzedData(" + group_id + ", " + db_type_id + ")");
		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			return;
		}

		// Analysis rows are linked through domain_group_id only, so the subquery turns the pair
		// into its domain group ids.
		String sql = "DELETE FROM tbl_analyzed_data WHERE domain_group_id IN (SELECT id FROM tbl_domain_group WHERE group_id=? AND db_type_id=?)";
		try {
			mWritableDB.execSQL(sql, new Object[] { group_id, db_type_id });
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}
	}

	/**
	 * Trims one domain group's raw samples by age and by count, and drops the pair's analysis rows
	 * when any sample expired.
	 */
	private void deleteLegacyData(int domain_group_id) {
		if (mWritableDB == null) {
			Logger.w(TAG, "mWritableDB is null");
			return;
		}

		// delete raw data which is stored more than specific days.
		String sql = "SELECT d.group_id AS group_id, d.db_type_id AS db_type_id, * FROM tbl_raw_data r INNER JOIN tbl_domain_group d ON r.domain_group_id=d.id WHERE domain_group_id="
				+ domain_group_id + " ORDER BY r.start_date DESC";
		// The cursor is ordered newest first; the age pass walks it from the end and the count
		// pass from the start.
		Cursor c = null;
		try {
			c = mWritableDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}

		List<Long> toDeleteList = new ArrayList<Long>();
		// Stay 0 when the domain group has no raw rows; deleteAnalyzedData is then never reached,
		// because only expired rows set the flag.
		int group_id = 0, db_type_id = 0;
		boolean analyzedDataNeedsToBeUpdated = false;

		if (c != null) {
			long currentDate = Calendar.getInstance().getTimeInMillis();
			// The 24L literal forces long arithmetic; for example 7 days gives 604,800,000 ms
			// without int overflow.
			long durationTime = mRawDataDurationDay * 24L * 60 * 60 * 1000;

			// Starts at the oldest row and walks toward newer ones, stopping at the first sample
			// that is still within the duration, so only a tail of expired rows is collected.
			if (c.moveToLast()) {
				group_id = c.getInt(c.getColumnIndex("group_id"));
				db_type_id = c.getInt(c.getColumnIndex("db_type_id"));

				Logger.v(TAG, "deleteLegacyData(" + domain_group_id + ")");

				// delete if raw data is expired.
				do {
					long start_date = c.getLong(c.getColumnIndex("start_date"));
					if (currentDate - start_date > durationTime) {
						toDeleteList.add(start_date);
						analyzedDataNeedsToBeUpdated = true;
					} else {
						break;
					}
				} while (c.moveToPrevious());
			}

			// delete if raw data is more than deviation data count.
			if (c.moveToFirst()) {
				// Example: with mSampleCountDeviation 3 and five rows, the two oldest start dates
				// are queued; a date can be queued by both passes, and the second DELETE then
				// matches nothing.
				int count = 0;
				do {
					if (count >= mSampleCountDeviation) {
						toDeleteList.add(c.getLong(c.getColumnIndex("start_date")));
					} else {
						count++;
					}
				} while (c.moveToNext());
			}
			c.close();
		}

		// delete data
		for (Long start_date : toDeleteList) {
			try {
				// Deletes by start date within the domain group, so every sample of that group
				// sharing the timestamp goes together.
				mWritableDB.execSQL("DELETE FROM tbl_raw_data WHERE start_date=? AND domain_group_id=?", new Object[] { start_date, domain_group_id });
			} catch (Exception e) {
				e.printStackTrace();
				Logger.w(TAG, "Exception : " + e.getMessage());
			}
		}

		// update analyzed data
		if (analyzedDataNeedsToBeUpdated) {
			// Count trimming alone never clears analysis rows; only expiry does.
			deleteAnalyzedData(group_id, db_type_id);
		}
	}

	/**
	 * Scores every domain group from its newest samples, then normalizes each metric within its
	 * group and database type pair and writes a weighted result.
	 */
	public void analyzeData() {
		Logger.v(TAG, "analyzeData()");
		if (mReadableDB == null) {
			Logger.w(TAG, "mReadableDB is null");
			return;
		}

		List<AnalyzedData> analyzedDataList = new ArrayList<AnalyzedData>();

		// 모든 RawData를 분석한다.
		for (DomainGroup domainGroup : getDomainGroupList(null, null)) {
			final int domain_group_id = domainGroup.domain_group_id;
			Logger.v(TAG, "analyze domain group : " + domainGroup);
			// Trimming first means the LIMIT query below reads only samples that survived the age
			// and count rules.
			deleteLegacyData(domain_group_id);

			String sql = "SELECT t.value AS target_domain_value, t.id AS target_domain_id, g.id AS group_id, b.id AS db_type_id, * FROM tbl_raw_data r INNER JOIN tbl_domain_group d ON r.domain_group_id=d.id INNER JOIN enum_group g ON d.group_id=g.id INNER JOIN enum_db_type b ON d.db_type_id=b.id INNER JOIN enum_target_domain t ON d.target_domain_id=t.id WHERE domain_group_id="
					+ domain_group_id
					+ " ORDER BY r.start_date DESC"
					+ " LIMIT " + mSampleCountDeviation;
			Cursor c = null;
			try {
				c = mReadableDB.rawQuery(sql, null);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.w(TAG, "Exception : " + e.getMessage());
			}

			// timeoutCount counts timeouts among the newest mSampleCountRecent rows;
			// timeoutCount_notNull counts every row read, whatever its error.
			int timeoutCount = 0;
			int timeoutCount_notNull = 0;
			AnalyzedData analyzedData = new AnalyzedData();
			int response_time_ms_sum = 0;
			float response_time_deviation_sum = 0;
			// response_time_ms_cnt counts successful samples and is later capped to
			// mSampleCountRecent to serve as the averaging divisor.
			int response_time_ms_cnt = 0;
			int response_time_ms_cnt_notNull = 0;
			List<Float> response_time_list = new ArrayList<Float>();

			if (c != null) {
				int count = c.getCount();
				if (count < 1) {
					// 이 리스트를 대상으로 분석을 수행하려니깐, 최소한 1개 이상의 data가 있어야 한다. 만약 아직 수집되지 않았다면 건너뛴다.
					Logger.d(TAG, "There is no raw data : " + domainGroup);
					c.close();
					// Skips domain groups with no samples; their existing analysis rows, if any,
					// are not touched.
					continue;
				}
				Logger.v(TAG, "Analyze last " + count + " data.");

				while (c.moveToNext()) {
					int error_id = c.getInt(c.getColumnIndex("error_id"));

					// True only on the first, newest row, so latest_timeout and the identity
					// fields come from the most recent sample.
					if (timeoutCount_notNull < 1) {
						analyzedData.latest_timeout = (error_id == com.pridalio.android.optimaldomain.model.Error.TIMEOUT.getId()) ? true : false;
						analyzedData.domain_value = c.getString(c.getColumnIndex("target_domain_value"));
						analyzedData.domain_group_id = c.getInt(c.getColumnIndex("domain_group_id"));
						analyzedData.group_id = c.getInt(c.getColumnIndex("group_id"));
						analyzedData.db_type_id = c.getInt(c.getColumnIndex("db_type_id"));
						analyzedData.target_domain_id = c.getInt(c.getColumnIndex("target_domain_id"));
					}

					if (error_id == com.pridalio.android.optimaldomain.model.Error.NONE.getId()) {
						long finish_date = c.getLong(c.getColumnIndex("finish_date"));
						long start_date = c.getLong(c.getColumnIndex("start_date"));
						// Response time is finish minus start, cast to int milliseconds.
						int response_time_ms = (int) (finish_date - start_date);

						// Only the first mSampleCountRecent successful samples feed the average,
						// while up to mSampleCountDeviation of them feed the deviation list.
						if (response_time_ms_cnt_notNull < mSampleCountRecent) {
							response_time_ms_sum += response_time_ms;
						}

						if (response_time_ms_cnt_notNull < mSampleCountDeviation) {
							response_time_deviation_sum += response_time_ms;
							response_time_list.add((float) response_time_ms);
						}

						response_time_ms_cnt++;
						response_time_ms_cnt_notNull++;
					} else if (error_id == com.pridalio.android.optimaldomain.model.Error.TIMEOUT.getId()) {
						// Only timeouts within the first mSampleCountRecent rows overall count
						// toward the ratio; other error ids add only to the row count.
						if (timeoutCount_notNull < mSampleCountRecent) {
							timeoutCount++;
						}
					}

					timeoutCount_notNull++;

					// Matches the LIMIT in the query, so at most mSampleCountDeviation rows are
					// read.
					if (timeoutCount_notNull >= mSampleCountDeviation) {
						break;
					}
				}

				c.close();
			}

			// analyze data
			analyzedData.date = Calendar.getInstance().getTimeInMillis();

			if (response_time_ms_cnt > mSampleCountRecent) {
				response_time_ms_cnt = mSampleCountRecent;
			}

			// Also reached when the query failed, because the count then stays 0.
			if (response_time_ms_cnt < 1) {
				// 이 케이스에도 같은 이유로 분석하려 하면 안된다.
				Logger.d(TAG, "response_time_ms_cnt < 1");
				continue;
			} else {
				// Integer division; example with mSampleCountRecent 3 and successes 100, 200, 400,
				// 800: the sum is 700, the count is capped from 4 to 3, and the average is 233.
				analyzedData.response_time_ms = (response_time_ms_sum / response_time_ms_cnt);
			}

			if (timeoutCount_notNull > mSampleCountRecent) {
				timeoutCount_notNull = mSampleCountRecent;
			}

			if (timeoutCount_notNull < 0.0001F) {
				Logger.d(TAG, "timeout_ratio_cnt < EPSILON");
				continue;
			} else {
				// Example: mSampleCountRecent 5, ten rows read, two timeouts among the newest
				// five, so the row count is capped to 5 and the ratio is 2 / 5 = 0.4.
				analyzedData.timeout_ratio = timeoutCount / (float) (timeoutCount_notNull);
			}

			int notNull = response_time_list.size();
			// response_time_deviation_sum and response_time_list cover the same samples, so avr is
			// that list's mean.
			float avr = response_time_deviation_sum / notNull;
			float sum = 0;

			for (float value : response_time_list) {
				sum = sum + ((value - avr) * (value - avr));
			}
			// Population standard deviation; example values 100 and 300 give mean 200, squared sum
			// 20,000, divided by 2 is 10,000, square root 100.
			analyzedData.standard_deviation = (float) Math.sqrt(sum / notNull);

			analyzedDataList.add(analyzedData);
		}

		// Holds the min and max of each metric across the domain groups of one group and database
		// type pair that were analyzed in this run.
		class DomainGroupMiddleData {
			private int group_id;
			private int db_type_id;

			private float min_response, max_response;
			private float min_timeout, max_timeout;
			private float min_deviation, max_deviation;
		}

		List<DomainGroupMiddleData> dataList = new ArrayList<DomainGroupMiddleData>();

		// Enum_Group, Enum_DBType을 기준으로 data를 group화 하여 데이터를 수집한다.
		for (AnalyzedData analyzedData : analyzedDataList) {
			// Linear search for the pair's entry; the first analyzed domain of a pair seeds both
			// min and max with its own values.
			DomainGroupMiddleData existedData = null;
			for (DomainGroupMiddleData data : dataList) {
				if (analyzedData.group_id == data.group_id && analyzedData.db_type_id == data.db_type_id) {
					existedData = data;
					break;
				}
			}

			if (existedData == null) {
				existedData = new DomainGroupMiddleData();
				dataList.add(existedData);

				existedData.group_id = analyzedData.group_id;
				existedData.db_type_id = analyzedData.db_type_id;

				existedData.min_response = existedData.max_response = analyzedData.response_time_ms;
				existedData.min_timeout = existedData.max_timeout = analyzedData.timeout_ratio;
				existedData.min_deviation = existedData.max_deviation = analyzedData.standard_deviation;
			} else {
				if (analyzedData.response_time_ms < existedData.min_response) existedData.min_response = analyzedData.response_time_ms;
				if (analyzedData.response_time_ms > existedData.max_response) existedData.max_response = analyzedData.response_time_ms;
				if (analyzedData.timeout_ratio < existedData.min_timeout) existedData.min_timeout = analyzedData.timeout_ratio;
				if (analyzedData.timeout_ratio > existedData.max_timeout) existedData.max_timeout = analyzedData.timeout_ratio;
				if (analyzedData.standard_deviation < existedData.min_deviation) existedData.min_deviation = analyzedData.standard_deviation;
				if (analyzedData.standard_deviation > existedData.max_deviation) existedData.max_deviation = analyzedData.standard_deviation;
			}
		}

		// group별로 min/max normalize하고 result data를 구한다.
		for (AnalyzedData analyzedData : analyzedDataList) {
			DomainGroupMiddleData middleData = null;
			for (DomainGroupMiddleData data : dataList) {
				if (analyzedData.group_id == data.group_id && analyzedData.db_type_id == data.db_type_id) {
					middleData = data;
					break;
				}
			}

			if (middleData == null) {
				Logger.e(TAG, "middleData is null. Something is wrong.");
				continue;
			} else {
				// A range below 0.0001 means every domain of the pair shares the value, so each
				// gets 0 instead of dividing by a near-zero range.
				if (middleData.max_response - middleData.min_response < 0.0001F) {
					analyzedData.response_time_ms_pos = 0f;
				} else {
					// Maps the pair's range onto 0 to 1; example responses 100, 200 and 300 give
					// 0, 0.5 and 1.
					analyzedData.response_time_ms_pos = (analyzedData.response_time_ms - middleData.min_response) / (middleData.max_response - middleData.min_response);
				}

				if (middleData.max_timeout - middleData.min_timeout < 0.0001F) {
					analyzedData.timeout_ratio_pos = 0f;
				} else {
					analyzedData.timeout_ratio_pos = (analyzedData.timeout_ratio - middleData.min_timeout) / (middleData.max_timeout - middleData.min_timeout);
				}

				if (middleData.max_deviation - middleData.min_deviation < 0.0001F) {
					analyzedData.standard_deviation_pos = 0f;
				} else {
					analyzedData.standard_deviation_pos = (analyzedData.standard_deviation - middleData.min_deviation) / (middleData.max_deviation - middleData.min_deviation);
				}

				// A timeout on the newest sample adds a full 1, so with non-negative weights such
				// a domain reaches the cap of 1 and sorts last in getAnalyzedData.
				analyzedData.result = analyzedData.response_time_ms_pos * mWeight_ResponseTime //
						+ analyzedData.timeout_ratio_pos * mWeight_Timeout //
						+ analyzedData.standard_deviation_pos * mWeight_StandardDeviation //
						+ ((analyzedData.latest_timeout) ? 1 : 0);
				if (analyzedData.result > 1f) {
					analyzedData.result = 1f;
				}

				// Only domain groups that reached this point are saved; skipped ones keep whatever
				// analysis row they had before.
				updateAnalyzedData(analyzedData);
			}
		}
	}

	public String getDefaultDomainValue(String group, String dbType) throws OptimalDomainInvalidParameterException,
			OptimalDomainNotExistDomainException, OptimalDomainUnknownException {
		// Safe to index 0, because getDefaultDomainValues either returns a non-empty list or
		// throws.
		return getDefaultDomainValues(group, dbType).get(0);
	}

	public List<String> getDefaultDomainValues(String group, String dbType) throws OptimalDomainInvalidParameterException, //
			OptimalDomainNotExistDomainException, OptimalDomainUnknownException {
		// Both values are required here; an unknown or empty one throws the invalid-parameter
		// exception, unlike the optional filters in getAnalyzedData.
		BaseEnumData groupEnum = getEnumData(EnumTableType.GROUP, group);
		BaseEnumData dbTypeEnum = getEnumData(EnumTableType.DB_TYPE, dbType);

		Logger.v(TAG, "getDefaultDomainValue(" + groupEnum.toString() + ", " + dbTypeEnum.toString() + ")");
		if (mReadableDB == null) {
			Logger.w(TAG, "mReadableDB is null");
			throw new OptimalDomainUnknownException("mReadableDB is null");
		}

		// Ordered by domain group row id, so the list follows registration order and ignores
		// analysis scores; the ids are ints from the cache and are joined into the SQL as digits.
		final String sql = "SELECT t.value AS domainValue, * FROM tbl_domain_group d INNER JOIN enum_group g ON d.group_id=g.id INNER JOIN enum_db_type b ON d.db_type_id=b.id INNER JOIN enum_target_domain t ON d.target_domain_id=t.id WHERE g.id="
				+ groupEnum.getId()
				+ " AND b.id=" + dbTypeEnum.getId()
				+ " ORDER BY d.id";
		Cursor c = null;
		try {
			c = mReadableDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
			throw new OptimalDomainUnknownException(e);
		}

		List<String> returnValues = new ArrayList<String>();
		if (c == null) {
			throw new OptimalDomainUnknownException("c == null");
		}

		if (c.getCount() < 1) {
			c.close();
			// A known group and type pair with no domain groups yields this exception instead of
			// an empty list.
			throw new OptimalDomainNotExistDomainException();
		}

		while (c.moveToNext()) {
			returnValues.add(c.getString(c.getColumnIndex("domainValue")));
		}
		c.close();

		if (returnValues.size() > 0) {
			return returnValues;
		}

		throw new OptimalDomainUnknownException("TextUtils.isEmpty(returnValue)");
	}

	/**
	 * 등록된 domain group 목록을 조회한다.
	 *
	 * @param groupValue  domain group
	 * @param dbTypeValue db type
	 * @return list of domain
	 * @throws OptimalDomainNotInitializedException
	 * @throws OptimalDomainUnknownException
	 */
	public List<DomainGroup> getDomainGroupList(String groupValue, String dbTypeValue)
			throws OptimalDomainNotInitializedException, OptimalDomainUnknownException {
		// Unlike the other readers, this checks the database before the filter lookups, so an
		// uninitialized manager throws the unknown exception.
		if (mReadableDB == null) {
			Logger.w(TAG, "mReadableDB is null");
			throw new OptimalDomainUnknownException("mReadableDB is null");
		}

		BaseEnumData groupEnum = null;
		if (!TextUtils.isEmpty(groupValue)) {
			groupEnum = getEnumData(EnumTableType.GROUP, groupValue);
		}
		BaseEnumData dbTypeEnum = null;
		if (!TextUtils.isEmpty(dbTypeValue)) {
			dbTypeEnum = getEnumData(EnumTableType.DB_TYPE, dbTypeValue);
		}

		String sql = "SELECT d.id AS domain_group_id, g.value AS group_value, b.value AS db_type_value, t.value AS target_domain_value, * FROM tbl_domain_group d INNER JOIN enum_group g ON d.group_id=g.id INNER JOIN enum_db_type b ON d.db_type_id=b.id INNER JOIN enum_target_domain t ON d.target_domain_id=t.id";
		// Four filter shapes: group and type, group only, type only (the else branch rebuilds the
		// statement with WHERE b.id), or no filter, which returns every domain group.
		if (groupEnum != null) {
			sql += " WHERE g.id=" + groupEnum.getId();
			if (dbTypeEnum != null) {
				sql += " AND b.id=" + dbTypeEnum.getId();
			}
		} else if (dbTypeEnum != null) {
			sql = "SELECT d.id AS domain_group_id, g.value AS group_value, b.value AS db_type_value, t.value AS target_domain_value, * FROM tbl_domain_group d INNER JOIN enum_group g ON d.group_id=g.id INNER JOIN enum_db_type b ON d.db_type_id=b.id INNER JOIN enum_target_domain t ON d.target_domain_id=t.id WHERE b.id="
					+ dbTypeEnum.getId();
		}

		List<DomainGroup> groupList = new ArrayList<DomainGroup>();
		Cursor c = null;

		try {
			// A failed query leaves c null, and the method then returns an empty list instead of
			// throwing.
			c = mReadableDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "Exception : " + e.getMessage());
		}
		while (c != null && c.moveToNext()) {
			try {
				groupList.add(new DomainGroup(
						c.getInt(c.getColumnIndex("domain_group_id")),
						c.getString(c.getColumnIndex("group_value")),
						c.getString(c.getColumnIndex("db_type_value")),
						c.getString(c.getColumnIndex("target_domain_value"))
				));
			} catch (Exception e) {
				// A row that fails to convert is logged and skipped, so the list may have fewer
				// entries than the cursor had rows.
				e.printStackTrace();
				Logger.w(TAG, "Exception : " + e.getMessage());
			}
		}
		if (c != null) {
			c.close();
		}

		return groupList;
	}
}
