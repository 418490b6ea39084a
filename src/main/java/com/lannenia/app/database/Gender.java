package com.lannenia.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A gender choice of the filter screen, stored from the filter data.
 */
@DatabaseTable
public class Gender {
	@DatabaseField(columnName = GENDER_TYPE)
	public String gender;
	public static final String GENDER_TYPE = "gender_type";

	@DatabaseField(generatedId = true,canBeNull=false) int _id;

	public String getGender() {
		return gender;
	}

	public Gender() {
	}

	/**
	 * The text the spinner shows.
	 */
	public String toString(){
		return gender;
	}

	public Gender(String gender) {
		this.gender = gender;
	}

}
