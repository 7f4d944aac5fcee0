package com.cymezo.android.apps.idoctus.acne.io.model;

/**
 * Reply of the send-document-by-mail web service (Gson). Only its arrival is checked.
 */
public class MailResponse {

    private String status;

    public MailResponse() {
        // Nothing to do
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
