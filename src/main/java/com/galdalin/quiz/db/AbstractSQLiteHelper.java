/*
 * Opens the app's SQLite database through ORMLite and hands out DAOs for brand, achievement and
 * daily-hint entities, while subclasses supply all table work. On creation it drops the tables,
 * creates them, inserts resettable data and reports an install. On upgrade it runs, in ascending
 * order, every upgradeToDBVersionN step whose N is above the stored version, then reports the app
 * version, both database versions and whether it succeeded. Each report goes through
 * AppServiceUtil using the Context kept from the constructor.
 */
package com.galdalin.quiz.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.galdalin.quiz.data.AchievementEntity;
import com.galdalin.quiz.data.BrandEntity;
import com.galdalin.quiz.data.DailyHintEntity;
import com.galdalin.quiz.util.AppServiceUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Subclasses pass the database name and version to the constructor and implement the table
 * lifecycle and each upgrade step. When the version given here is higher than the stored version,
 * onUpgrade runs.
 */
public abstract class AbstractSQLiteHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Each DAO is null until its getter first asks ORMLite for it; after that, the same instance
	 * is returned until nullifyDaos clears the field.
	 */
	private Dao<BrandEntity, Integer> brandDao = null;
	private Dao<AchievementEntity, Integer> achievementDao = null;
	private Dao<DailyHintEntity, Integer> dailyHintDao = null;


	/**
	 * Used for the install and upgrade reports and to read the app's version name while an upgrade
	 * runs.
	 */
	private Context context;

	public AbstractSQLiteHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		this.context = context;
	}

	public Dao<DailyHintEntity, Integer> getDailyHintDao() throws SQLException {
		if (dailyHintDao == null) {
			dailyHintDao = getDao(DailyHintEntity.class);
		}
		return dailyHintDao;
	}

	public Dao<AchievementEntity, Integer> getAchievementsDao() throws SQLException {
		if (achievementDao == null) {
			achievementDao = getDao(AchievementEntity.class);
		}
		return achievementDao;
	}

	public Dao<BrandEntity, Integer> getBrandDao() throws SQLException {
		if (brandDao == null) {
			brandDao = getDao(BrandEntity.class);
		}
		return brandDao;
	}



	/**
	 * Only the brand and daily-hint DAOs are cleared, so their next getter call fetches them
	 * again; the achievement DAO stays cached.
	 */
	protected void nullifyDaos() {
		brandDao = null;
		dailyHintDao = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// The order matters: tables are dropped, then created, then filled, so insertResetableData
		// always writes into tables created just before.
		dropTables();
		createTables();
		insertResetableData();
		// collect some statistics
		AppServiceUtil.reportMessage(context, "INSTALL");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldDatabaseVersion,
			int newDatabaseVersion) {
		// appVersion is filled in the finally block and upgradeSuccess in the try block, so both
		// are declared here for the final report.
		String appVersion = null;
		boolean upgradeSuccess = false;
		try {
			// recover database
			if (db.isReadOnly()) {
				db = getWritableDatabase();
			}
			// in case of upgrade from 0
			if (oldDatabaseVersion == 0) {
				// A stored version of 0 takes the full create path through ORMLite's one-argument
				// onCreate, which calls the two-argument onCreate above. The return skips the step
				// checks and also skips upgradeSuccess = true, so the finally block reports this
				// path with upgradeSuccess=false.
				onCreate(db);
				return;
			}
			// if we need to upgrade to the latest
			if (db.needUpgrade(newDatabaseVersion)) {
				// visit each upgrade method from the oldDatabase version on
				if (oldDatabaseVersion < 25)
					upgradeToDBVersion25(db);
				// Each check is a separate if, not an else-if, so steps run in a chain. From old
				// version 24, all 46 steps from 25 to 70 run in order; from old version 26, the
				// run starts at 27. Steps are chosen only by oldDatabaseVersion, so once
				// needUpgrade passes, every step up to 70 runs whatever newDatabaseVersion is.
				if (oldDatabaseVersion < 26)
					upgradeToDBVersion26(db);
				if (oldDatabaseVersion < 27)
					upgradeToDBVersion27(db);
				if (oldDatabaseVersion < 28)
					upgradeToDBVersion28(db);
				if (oldDatabaseVersion < 29)
					upgradeToDBVersion29(db);
				if (oldDatabaseVersion < 30)
					upgradeToDBVersion30(db);
				if (oldDatabaseVersion < 31)
					upgradeToDBVersion31(db);
				if (oldDatabaseVersion < 32)
					upgradeToDBVersion32(db);
				if (oldDatabaseVersion < 33)
					upgradeToDBVersion33(db);
				if (oldDatabaseVersion < 34)
					upgradeToDBVersion34(db);
				if (oldDatabaseVersion < 35)
					upgradeToDBVersion35(db);
				if (oldDatabaseVersion < 36)
					upgradeToDBVersion36(db);
				if (oldDatabaseVersion < 37)
					upgradeToDBVersion37(db);
				if (oldDatabaseVersion < 38)
					upgradeToDBVersion38(db);
				if (oldDatabaseVersion < 39)
					upgradeToDBVersion39(db);
				if (oldDatabaseVersion < 40)
					upgradeToDBVersion40(db);
				if (oldDatabaseVersion < 41)
					upgradeToDBVersion41(db);
				if (oldDatabaseVersion < 42)
					upgradeToDBVersion42(db);
				if (oldDatabaseVersion < 43)
					upgradeToDBVersion43(db);
				if (oldDatabaseVersion < 44)
					upgradeToDBVersion44(db);
				if (oldDatabaseVersion < 45)
					upgradeToDBVersion45(db);
				if (oldDatabaseVersion < 46)
					upgradeToDBVersion46(db);
				if (oldDatabaseVersion < 47)
					upgradeToDBVersion47(db);
				if (oldDatabaseVersion < 48)
					upgradeToDBVersion48(db);
				if (oldDatabaseVersion < 49)
					upgradeToDBVersion49(db);
				if (oldDatabaseVersion < 50)
					upgradeToDBVersion50(db);
				if (oldDatabaseVersion < 51)
					upgradeToDBVersion51(db);
				if (oldDatabaseVersion < 52)
					upgradeToDBVersion52(db);
				if (oldDatabaseVersion < 53)
					upgradeToDBVersion53(db);
				if (oldDatabaseVersion < 54)
					upgradeToDBVersion54(db);
				if (oldDatabaseVersion < 55)
					upgradeToDBVersion55(db);
				if (oldDatabaseVersion < 56)
					upgradeToDBVersion56(db);
				if (oldDatabaseVersion < 57)
					upgradeToDBVersion57(db);
				if (oldDatabaseVersion < 58)
					upgradeToDBVersion58(db);
				if (oldDatabaseVersion < 59)
					upgradeToDBVersion59(db);
				if (oldDatabaseVersion < 60)
					upgradeToDBVersion60(db);
				if (oldDatabaseVersion < 61)
					upgradeToDBVersion61(db);
				if (oldDatabaseVersion < 62)
					upgradeToDBVersion62(db);
				if (oldDatabaseVersion < 63)
					upgradeToDBVersion63(db);
				if (oldDatabaseVersion < 64)
					upgradeToDBVersion64(db);
				if (oldDatabaseVersion < 65)
					upgradeToDBVersion65(db);
				if (oldDatabaseVersion < 66)
					upgradeToDBVersion66(db);
				if (oldDatabaseVersion < 67)
					upgradeToDBVersion67(db);
				if (oldDatabaseVersion < 68)
					upgradeToDBVersion68(db);
				if (oldDatabaseVersion < 69)
					upgradeToDBVersion69(db);
				// The chain ends at 70, so an old version of 70 or more runs no step here and is
				// still reported as a success.
				if (oldDatabaseVersion < 70)
					upgradeToDBVersion70(db);
			}
			// Reached only if every step ran without throwing. An exception is reported and
			// rethrown, so the open fails, the upgrade's transaction is rolled back and the stored
			// version stays at oldDatabaseVersion for the next open to upgrade again.
			upgradeSuccess = true;
		} catch (Exception e) {
			// collect the exception error message and send it back for statistics collection
			AppServiceUtil.reportException(context, e);
			// This rethrow compiles without a throws clause because nothing in the try block
			// declares a checked exception, so e can only be unchecked. Adding a call that throws
			// a checked exception would break this.
			throw e;
		} finally {
			try {
				// Running in finally means one UPGRADE report is sent on success, on the version-0
				// return and on failure. If the package is not found, the message shows the app
				// version as null.
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				appVersion = null;
			}
			// collect some statistics
			AppServiceUtil.reportMessage(context, "UPGRADE v:" + appVersion + " DB:" + oldDatabaseVersion + " -> " + newDatabaseVersion
					+ " , upgradeSuccess=" + upgradeSuccess);
		}
	}

	protected abstract void dropTables();

	protected abstract void createTables();

	/**
	 * Called on install to insert the data that can be reset
	 */
	protected abstract void insertResetableData();	

	protected abstract void reset();

	/**
	 * onUpgrade calls upgradeToDBVersionN only when the stored version is below N, always in
	 * ascending N and on the same db handle. An exception from any step stops the steps after it.
	 */
	protected abstract void upgradeToDBVersion25(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion26(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion27(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion28(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion29(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion30(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion31(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion32(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion33(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion34(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion35(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion36(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion37(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion38(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion39(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion40(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion41(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion42(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion43(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion44(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion45(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion46(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion47(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion48(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion49(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion50(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion51(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion52(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion53(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion54(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion55(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion56(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion57(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion58(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion59(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion60(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion61(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion62(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion63(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion64(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion65(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion66(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion67(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion68(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion69(SQLiteDatabase db);

	protected abstract void upgradeToDBVersion70(SQLiteDatabase db);

}
