/*
 * Maps an expertise name and tip, linked to a Categories row through a foreign field;
 * QueryHelper.getExpertiseList joins on that link to fetch the expertises of one category name.
 */
package com.lannenia.app.database;

import com.j256.ormlite.field.DatabaseField;

public class Expertise {
	@DatabaseField(columnName = EXPERTISE_NAME)
	public String expertise;
	@DatabaseField(columnName = EXPERTISE_TIP)
	public String expertiseTip;
	public static final String EXPERTISE_NAME = "expertise_name";
	public static final String EXPERTISE_TIP = "expertise_tip";
	/**
	 * Stored as the category's id column, so the category has to be saved first for the link to
	 * point at a real row.
	 */
	@DatabaseField(foreign = true)
	public Categories categories;

	
	@DatabaseField(generatedId = true,canBeNull=false) int _id;
	
	
	public String getExpertise() {
		return expertise;
	}
	public String getExpertiseTip() {
		return expertiseTip;
	}

	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}

	public Expertise() {
	}
	
	public String toString(){
		return expertise;
	}

	

	public Expertise(String expertise, String expertiseTip, Categories categories) {
		this.expertise = expertise;
		this.categories = categories;
		this.expertiseTip = expertiseTip;
	}
	
	

}
