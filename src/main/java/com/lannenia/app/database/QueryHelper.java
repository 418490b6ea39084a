/*
 * Wraps the ORMLite DAOs from DatabaseHelper in simple calls for lookup tables and medical
 * records. Each method fetches its DAO, runs one query, insert, count or delete, and catches
 * SQLException by printing it, so failures come back as an empty list, 0, false or null rather
 * than an exception. Record lists and counts are scoped to Globals.userID as read at call time,
 * while the image_file lookups and the delete apply to all owners.
 */
package com.lannenia.app.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.lannenia.app.utils.Globals;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QueryHelper {
	/**
	 * Each QueryHelper builds its own DatabaseHelper, which caches one DAO per entity after the
	 * first request.
	 */
	DatabaseHelper databaseHelper;

	public QueryHelper(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public List<City> getCities() {
		Dao<City, Integer> cityDao = this.databaseHelper.getCitiesDao();
		// Returned unchanged if the query throws, so callers get an empty list instead of null.
		List<City> cityList = new ArrayList<City>();
		try {
			// Only code and name are selected, so created_at and updated_at come back null in the
			// results.
			cityList = cityDao
					.queryBuilder()
					.selectColumns(City.CITY_CODE, City.CITY_NAME)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cityList;

	}

	public List<Town> getTowns(String cityCode) {
		Dao<Town, Integer> townDao = this.databaseHelper.getTownDao();
		List<Town> townList = new ArrayList<Town>();
		try {
			// Returns only the names of towns whose city_code equals cityCode; city_code itself is
			// not selected and stays null in the results.
			townList = townDao.queryBuilder().selectColumns(Town.TOWN_NAME).where()
					.eq(Town.CITY_CODE, cityCode).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return townList;
	}

	/**
	 * createOrUpdate keys on _id, not city_code: a new City has _id 0 and is inserted each time,
	 * so two calls with the same code give two rows.
	 */
	public void insertCity(City city) {
		Dao<City, Integer> dao = this.databaseHelper.getCitiesDao();
		try {
			dao.createOrUpdate(city);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as insertCity: the generated _id decides insert versus update.
	 */
	public void insertTown(Town town) {
		Dao<Town, Integer> dao = this.databaseHelper.getTownDao();
		try {
			dao.createOrUpdate(town);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertGender(Gender gender) {
		Dao<Gender, Integer> dao = this.databaseHelper.getGenderDao();
		try {
			dao.createOrUpdate(gender);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertExpertise(Expertise expertise) {
		Dao<Expertise, Integer> dao = this.databaseHelper.getExpertiseDao();
		try {
			dao.createOrUpdate(expertise);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertAvailablity(Availablity availability) {
		Dao<Availablity, Integer> dao = this.databaseHelper.getavailablityDao();
		try {
			dao.createOrUpdate(availability);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertMyRecords(MedicalRecords myRecords) {
		Dao<MedicalRecords, Integer> medicalRecordsDao = this.databaseHelper
				.getMedicalRecordsDao();

		try {
			medicalRecordsDao.createOrUpdate(myRecords);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertCategories(Categories categories) {
		Dao<Categories, Integer> categoriesDao = this.databaseHelper
				.getCategoriesDao();

		try {
			categoriesDao.createOrUpdate(categories);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 both for an empty table and when the count fails, so callers cannot tell these
	 * apart.
	 */
	public long getCityCount() {
		Dao<City, Integer> cityDao = this.databaseHelper.getCitiesDao();
		try {
			return cityDao.queryBuilder().countOf();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public long getTownCount() {
		Dao<Town, Integer> townDao = this.databaseHelper.getTownDao();
		try {
			return townDao.queryBuilder().countOf();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public long getGenderCount() {
		Dao<Gender, Integer> genderDao = this.databaseHelper.getGenderDao();
		try {
			return genderDao.queryBuilder().countOf();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public long getExpertiseCount() {
		Dao<Expertise, Integer> expertiseDao = this.databaseHelper
				.getExpertiseDao();
		try {
			return expertiseDao.queryBuilder().countOf();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public long getavailablityCount() {
		Dao<Availablity, Integer> availablityDao = this.databaseHelper
				.getavailablityDao();
		try {
			return availablityDao.queryBuilder().countOf();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	/**
	 * Counts only rows matching both doc_type and the current Globals.userID, read at call time,
	 * so switching users changes the result.
	 */
	public long getRequiredMedicalRecordsCount(String doc_type) {
		Dao<MedicalRecords, Integer> medicalRecordsDao = this.databaseHelper
				.getMedicalRecordsDao();
		long count = 0;
		try {
			count = medicalRecordsDao.queryBuilder().where()
					.eq(MedicalRecords.DOC_TYPE, doc_type)
					.and()
					.eq(MedicalRecords.OWNER_USER_ID, Globals.userID)
					.countOf();
			Log.i("Count", "" + count);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public List<Gender> getGendersList() {
		Dao<Gender, Integer> genderDao = this.databaseHelper.getGenderDao();
		List<Gender> genderList = new ArrayList<Gender>();
		try {
			// Only the gender type column is filled in the returned objects.
			genderList = genderDao.queryBuilder()
					.selectColumns(Gender.GENDER_TYPE).query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return genderList;

	}

	/**
	 * Returns the expertises whose linked category has this name; if categories 1 and 2 are both
	 * named the same, expertises of either are returned.
	 */
	public List<Expertise> getExpertiseList(String category_name) {
		Dao<Expertise, Integer> expertiseDao = this.databaseHelper
				.getExpertiseDao();
		Dao<Categories, Integer> categoriesDao = this.databaseHelper
				.getCategoriesDao();
		List<Expertise> expertiseList = new ArrayList<Expertise>();

		try {
			QueryBuilder<Categories, Integer> queryBuilder = categoriesDao
					.queryBuilder();
			// The name filter sits on the Categories builder; join adds it to the expertise query
			// through the foreign categories column.
			queryBuilder.where().eq(Categories.CATEGORY_NAME, category_name);
			QueryBuilder<Expertise, Integer> queryBuilder2 = expertiseDao
					.queryBuilder();
			// Only name and tip are selected, so the categories link of each result is not filled.
			queryBuilder2.selectColumns(Expertise.EXPERTISE_NAME,Expertise.EXPERTISE_TIP);
			expertiseList = queryBuilder2.join(queryBuilder).query();

		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return expertiseList;
	}

	public List<Availablity> getAvailablitiesList() {
		Dao<Availablity, Integer> availablityDao = this.databaseHelper
				.getavailablityDao();
		List<Availablity> availablityList = new ArrayList<Availablity>();
		try {
			availablityList = availablityDao.queryBuilder()
					.selectColumns(Availablity.AVAILABLE_DAY).query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return availablityList;

	}

	public List<MedicalRecords> getRequiredMedicalRecordsList(String doc_type) {
		Dao<MedicalRecords, Integer> medicalRecordsDao = this.databaseHelper
				.getMedicalRecordsDao();
		List<MedicalRecords> medicalRecords = new ArrayList<MedicalRecords>();
		try {
			// Highest _id first, restricted to this doc_type and the current Globals.userID.
			medicalRecords = medicalRecordsDao.queryBuilder()
					.orderBy(MedicalRecords.ID, false).where()
					.eq(MedicalRecords.DOC_TYPE, doc_type)
					.and()
					.eq(MedicalRecords.OWNER_USER_ID, Globals.userID)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return medicalRecords;
	}
	
	/**
	 * True when any record, of any owner, has this image_file; a failed query also gives false.
	 */
	public boolean isMedicalRecordAvailable(String image_file) {
		Dao<MedicalRecords, Integer> medicalRecordsDao = this.databaseHelper
				.getMedicalRecordsDao();
		MedicalRecords medicalRecord = null;
		try {
			medicalRecord = medicalRecordsDao.queryBuilder()
					.where()
					.eq(MedicalRecords.IMAGE_FILE, image_file)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return (medicalRecord != null);
	}
	
	/**
	 * Returns the first matching record, or null when none matches or the query fails; which row
	 * comes first among duplicates is not ordered here.
	 */
	public MedicalRecords getRequiredMedicalRecord(String image_file) {
		Dao<MedicalRecords, Integer> medicalRecordsDao = this.databaseHelper
				.getMedicalRecordsDao();
		MedicalRecords medicalRecord = null;
		try {
			medicalRecord = medicalRecordsDao.queryBuilder()
					.where()
					.eq(MedicalRecords.IMAGE_FILE, image_file)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return medicalRecord;
	}
	
	/**
	 * First category with this name, or null when none exists or the query fails.
	 */
	public Categories getCategory(String category_name) {
		Dao<Categories, Integer> categoriesDao = this.databaseHelper
				.getCategoriesDao();
		Categories category  = null;
		try {
			category = categoriesDao.queryBuilder()
					.where().eq(Categories.CATEGORY_NAME,category_name)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return category;
	}

	/**
	 * Deletes every record with this image_file regardless of owner and returns how many rows
	 * went; 0 covers both no match and failure.
	 */
	public int daleteMedicalRecordWhereImageIsEqualTo(String image_file) {
		Dao<MedicalRecords, Integer> medicalRecordsDao = this.databaseHelper
				.getMedicalRecordsDao();
		DeleteBuilder<MedicalRecords, Integer> deleteBuilder = medicalRecordsDao
				.deleteBuilder();
		try {
			deleteBuilder.where().eq(MedicalRecords.IMAGE_FILE, image_file);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void dropTable() {
		try {
			Dao<MedicalRecords, Integer> medicalRecordsDao = this.databaseHelper
					.getMedicalRecordsDao();
			// Drops the whole MedicalRecords table, ignoring errors such as a missing table; until
			// it is created again, the MedicalRecords methods here fail into their catch blocks
			// and return defaults.
			TableUtils.dropTable(medicalRecordsDao,true);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

}
