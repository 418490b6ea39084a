package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's medical records of one type, as the server keeps them.
 */
public class MedicalRecordsListResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("document")
    private List<MedicalRecordsUploadResponse.Document> document;

    public boolean getError() {
        return error;
    }

    public List<MedicalRecordsUploadResponse.Document> getDocument() {
        return document;
    }
}
