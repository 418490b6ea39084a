/*
 * Maps a town row with its own town_id string, the city_code of its city and a name;
 * QueryHelper.getTowns picks the towns of one city by matching city_code.
 */
package com.lannenia.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Town {
	@DatabaseField
	public String town_id;
	/**
	 * Plain column, not a foreign key: the link to City holds only while the two code strings
	 * match.
	 */
	@DatabaseField(columnName = CITY_CODE)
	public String city_code;
	@DatabaseField(columnName = TOWN_NAME)
	public String town_name;
	@DatabaseField
	public String created_at;
	@DatabaseField
	public String updated_at;
	public static final String TOWN_NAME = "town_name";
	public static final String CITY_CODE = "city_code";

	@DatabaseField(generatedId = true,canBeNull=false) int _id;
	
	
	public String getTown_name() {
		return town_name;
	}

	public void setTown_name(String town_name) {
		this.town_name = town_name;
	}

	public Town() {
	}
	
	/**
	 * Requires town_name to be non-null.
	 */
	public String toString(){
		return town_name.toString();
	}

	public Town(String town_id, String city_code, String town_name,
			String created_at, String updated_at) {
		this.town_id = town_id;
		this.city_code = city_code;
		this.town_name = town_name;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

}
