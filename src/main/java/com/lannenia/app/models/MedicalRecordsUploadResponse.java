package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a medical record upload or update: the stored document.
 */
public class MedicalRecordsUploadResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    @SerializedName("document")
    private Document document;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * A medical record as the server keeps it: its file name, the URLs of the image and of its
     * thumbnail, and what the user wrote about it.
     */
    public static class Document {

        @SerializedName("image_file")
        private String imageFile;

        @SerializedName("format")
        private String format;

        @SerializedName("subject_date")
        private String subjectDate;

        @SerializedName("url")
        private String url;

        @SerializedName("thumb_url")
        private String thumbUrl;

        @SerializedName("notes")
        private String notes;

        @SerializedName("owner_user_id")
        private int ownerUserId;

        @SerializedName("doc_type")
        private String docType;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;

        public String getImageFile() {
            return imageFile;
        }

        public String getFormat() {
            return format;
        }

        public String getSubjectDate() {
            return subjectDate;
        }

        /**
         * The URL of the image itself.
         */
        public String getUrl() {
            return url;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getNotes() {
            return notes;
        }

        public int getOwnerUserId() {
            return ownerUserId;
        }

        public String getDocType() {
            return docType;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }
    }
}
