/*
 * Maps one stored medical document for a user: file name, format, image and thumbnail locations
 * with integer status fields, notes, and timestamp strings. QueryHelper filters these rows by
 * doc_type and owner_user_id for lists and counts, and by image_file for single lookups and
 * deletes. The generated _id orders the lists, highest id first.
 */
package com.lannenia.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MedicalRecords {

	/**
	 * image_file is the lookup key for QueryHelper's single-record methods, but it is not declared
	 * unique, so several rows may share it.
	 */
	@DatabaseField(columnName = IMAGE_FILE)
	public String image_file;
	@DatabaseField
	public String format;
	@DatabaseField
	public String subject_date;
	@DatabaseField
	public String image_url;
	@DatabaseField
	public String notes;
	/**
	 * Compared with Globals.userID when QueryHelper lists or counts records.
	 */
	@DatabaseField
	public int owner_user_id;
	@DatabaseField
	public String doc_type;
	@DatabaseField
	public String created_at;
	@DatabaseField
	public String image_path;
	@DatabaseField
	public int image_status;
	@DatabaseField
	public String thumb_url;
	@DatabaseField
	public String thumb_path;
	@DatabaseField
	public int thumb_status;
	@DatabaseField
	public String updated_at;
	
	
	/**
	 * Column names passed to QueryHelper's where and orderBy clauses; each must match the column
	 * the matching field maps to.
	 */
	public static final String IMAGE_FILE = "image_file";
	public static final String THUMB_STATUS = "thumb_status";
	public static final String OWNER_USER_ID = "owner_user_id";
	public static final String DOC_TYPE = "doc_type";
	
	/**
	 * Matches the generated _id field's column name, so orderBy on ID sorts by the id the database
	 * assigned.
	 */
	public static final String ID = "_id";

	@DatabaseField(generatedId = true,canBeNull=false) int _id;

	/**
	 * Returns the column name constant, not this record's file; use getImage_file for the value.
	 */
	public static String getImageFile() {
		return IMAGE_FILE;
	}

	public MedicalRecords() {
	}
	
	

	/**
	 * Leaves _id at 0, so createOrUpdate inserts a new row and ORMLite writes the generated id
	 * back into the object.
	 */
	public MedicalRecords(String image_file, String format,
			String subject_date, String image_url, String notes,
			int owner_user_id, String doc_type, String created_at,
			String image_path, int image_status, String thumb_url,
			String thumb_path, int thumb_status, String updated_at) {
		super();
		this.image_file = image_file;
		this.format = format;
		this.subject_date = subject_date;
		this.image_url = image_url;
		this.notes = notes;
		this.owner_user_id = owner_user_id;
		this.doc_type = doc_type;
		this.created_at = created_at;
		this.image_path = image_path;
		this.image_status = image_status;
		this.thumb_url = thumb_url;
		this.thumb_path = thumb_path;
		this.thumb_status = thumb_status;
		this.updated_at = updated_at;
	}



	public int get_id() {
		return _id;
	}

	/**
	 * Setting the id of an existing row makes createOrUpdate update that row instead of inserting
	 * a new one.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	public String getImage_file() {
		return image_file;
	}

	public void setImage_file(String image_file) {
		this.image_file = image_file;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSubject_date() {
		return subject_date;
	}

	public void setSubject_date(String subject_date) {
		this.subject_date = subject_date;
	}

	public String getImageUrl() {
		return image_url;
	}

	public void setImageUrl(String image_url) {
		this.image_url = image_url;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getOwner_user_id() {
		return owner_user_id;
	}

	public void setOwner_user_id(int owner_user_id) {
		this.owner_user_id = owner_user_id;
	}

	public String getDoc_type() {
		return doc_type;
	}

	public void setDoc_type(String doc_type) {
		this.doc_type = doc_type;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getImagePath() {
		return image_path;
	}

	public void setImagePath(String image_path) {
		this.image_path = image_path;
	}

	public int getImageStatus() {
		return image_status;
	}

	public void setImageStatus(int image_status) {
		this.image_status = image_status;
	}

	public String getThumbUrl() {
		return thumb_url;
	}

	public void setThumbUrl(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getThumbPath() {
		return thumb_path;
	}

	public void setThumbPath(String thumb_path) {
		this.thumb_path = thumb_path;
	}

	public int getThumbStatus() {
		return thumb_status;
	}

	public void setThumbStatus(int thumb_status) {
		this.thumb_status = thumb_status;
	}

	public String getUpdatedAt() {
		return updated_at;
	}

	public void setUpdatedAt(String updated_at) {
		this.updated_at = updated_at;
	}

}
