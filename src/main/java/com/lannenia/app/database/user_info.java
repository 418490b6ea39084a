/*
 * Maps a user record whose id is supplied by the object rather than generated, and stores both
 * date fields as text in yyyy-MM-dd HH:mm:ss form.
 */
package com.lannenia.app.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class user_info {
	@DatabaseField
	private String first_name;
	@DatabaseField
	private String last_name;
	@DatabaseField
	private String father_child_cnic;
	@DatabaseField
	private String primary_cell;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String user_type;
	@DatabaseField
	private String cnic;
	@DatabaseField
	private String password;
	@DatabaseField
	private String verify_cod;
	@DatabaseField
	private String verified;
	/**
	 * Primary key supplied by the object, not by the database; two users with the same id map to
	 * one row.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	private Date modify_date;
	@DatabaseField
	private String modify_by;
	@DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	private Date entered_date;
	@DatabaseField
	private String entered_by;

}
