package com.lannenia.app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the schema for the app's entities and caches one Dao per entity, built on first request.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// database name and versions
	private static final String DATABASE_NAME = "WelliDB.sqlite";
	/**
	 * Raising this runs onUpgrade on existing installs, and onUpgrade currently executes no
	 * statements, so schema changes need statements added there.
	 */
	private static final int DATABASE_VERSION = 1;

	// internal dao variables
	private Dao<user_info, Integer> user_infoDao = null;
	private Dao<City, Integer> citiesDao = null;
	private Dao<Town, Integer> townDao = null;
	private Dao<Gender, Integer> gendersDao = null;
	private Dao<Expertise, Integer> expertiseDao = null;
	private Dao<Availablity, Integer> availablityDao = null;
	private Dao<MedicalRecords, Integer> myRecordsDao = null;
	private Dao<Categories, Integer> categoriesDao = null;

	public DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase sqliteDatabase,
			final ConnectionSource connectionSource) {
		// A table is made only here, on first creation of the database file, so an entity left out
		// of this list has no table on existing installs.
		try {

			TableUtils.createTable(connectionSource, user_info.class);
			TableUtils.createTable(connectionSource, City.class);
			TableUtils.createTable(connectionSource, Town.class);
			TableUtils.createTable(connectionSource, Gender.class);
			TableUtils.createTable(connectionSource, Categories.class);
			TableUtils.createTable(connectionSource, Expertise.class);
			TableUtils.createTable(connectionSource, Availablity.class);
			TableUtils.createTable(connectionSource, MedicalRecords.class);

		} catch (final SQLException e) {
			// Android's unchecked SQLException is logged and rethrown so opening the database
			// fails instead of carrying on.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			// OrmLite's checked SQLException is only printed; onCreate then returns normally and
			// the tables after the failing one are never created.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase sqLiteDatabase,
			final ConnectionSource connectionSource, final int oldVer,
			final int newVer) {
		try {
			// no upgrade statements yet
			final List<String> allSql = new ArrayList<String>();
			for (final String sql : allSql) {
				sqLiteDatabase.execSQL(sql);
			}
		} catch (final SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade",
					e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Dao. object access to the user_info SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<user_info, Integer> getUserInfoDao() {
		// Built once and cached. If getDao fails, the error is printed and null is returned, and
		// the next call tries again. The other getters below follow the same rule.
		if (user_infoDao == null) {
			try {
				user_infoDao = getDao(user_info.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return user_infoDao;
	}

	/**
	 * Returns the Dao. object access to the Cities SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<City, Integer> getCitiesDao() {
		if (citiesDao == null) {
			try {
				citiesDao = getDao(City.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return citiesDao;
	}

	/**
	 * Returns the Dao. object access to the Towns SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<Town, Integer> getTownDao() {
		if (townDao == null) {
			try {
				townDao = getDao(Town.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return townDao;
	}

	/**
	 * Returns the Dao. object access to the Gender SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<Gender, Integer> getGenderDao() {
		if (gendersDao == null) {
			try {
				gendersDao = getDao(Gender.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return gendersDao;
	}

	/**
	 * Returns the Dao. object access to the Expertise SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<Expertise, Integer> getExpertiseDao() {
		if (expertiseDao == null) {
			try {
				expertiseDao = getDao(Expertise.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return expertiseDao;
	}

	/**
	 * Returns the Dao. object access to the Availablity SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<Availablity, Integer> getavailablityDao() {
		if (availablityDao == null) {
			try {
				availablityDao = getDao(Availablity.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return availablityDao;
	}

	/**
	 * Returns the Dao. object access to the MedicalRecords SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<MedicalRecords, Integer> getMedicalRecordsDao() {
		if (myRecordsDao == null) {
			try {
				myRecordsDao = getDao(MedicalRecords.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return myRecordsDao;
	}

	/**
	 * Returns the Dao. object access to the Categories SQLite table
	 *
	 * @return {@link Dao}
	 */
	public Dao<Categories, Integer> getCategoriesDao() {
		if (categoriesDao == null) {
			try {
				categoriesDao = getDao(Categories.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return categoriesDao;
	}
}
