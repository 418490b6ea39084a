/*
 * Maps one available day to a database row with a generated _id; QueryHelper stores these with
 * insertAvailablity and reads back only the day column.
 */
package com.lannenia.app.database;

import com.j256.ormlite.field.DatabaseField;

public class Availablity {
	@DatabaseField(columnName = AVAILABLE_DAY)
	public String avaialableDay;
	public static final String AVAILABLE_DAY = "available_day";
	
	@DatabaseField(generatedId = true,canBeNull=false) int _id;

	public String getAvaialableDay() {
		return avaialableDay;
	}

	public void setAvaialableDay(String avaialableDay) {
		this.avaialableDay = avaialableDay;
	}

	public Availablity() {
	}
	
	/**
	 * Requires avaialableDay to be non-null.
	 */
	public String toString(){
		return avaialableDay.toString();
	}

	

	public Availablity(String avaialableDay) {
		this.avaialableDay = avaialableDay;
	}
	
	

}
