/*
 * Maps a city row with a code, a name and two timestamp strings; QueryHelper inserts cities and
 * reads back code and name, and a town points to its city only by holding the same code value.
 */
package com.lannenia.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class City {
	@DatabaseField(columnName = CITY_CODE)
	public String city_code;
	@DatabaseField(columnName = CITY_NAME)
	public String city_name;
	@DatabaseField
	public String created_at;
	@DatabaseField
	public String updated_at;
	/**
	 * Column names passed to QueryHelper's selectColumns, so renaming a column means changing
	 * these strings too.
	 */
	public static final String CITY_NAME = "city_name";
	public static final String CITY_CODE = "city_code";

	@DatabaseField(generatedId = true,canBeNull=false) int _id;
	
	
	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	
	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public City() {
	}
	
	/**
	 * Requires city_name to be non-null.
	 */
	public String toString(){
		return city_name.toString();
	}

	public City(String city_code, String city_name, String created_at,
			String updated_at) {
		this.city_code = city_code;
		this.city_name = city_name;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

}
