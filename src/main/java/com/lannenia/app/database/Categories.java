package com.lannenia.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A practitioner category ("Doctor", "Paramedics"). Expertise rows point to it by its _id.
 */
@DatabaseTable
public class Categories {
	@DatabaseField(columnName = CATEGORY_NAME)
	public String category_name;
	public static final String CATEGORY_NAME = "category_name";

	/**
	 * The id the foreign column of Expertise stores and QueryHelper joins on.
	 */
	@DatabaseField(generatedId = true,canBeNull=false) int _id;

	public Categories() {
	}

	public Categories(String category_name) {
		this.category_name = category_name;
	}

}
