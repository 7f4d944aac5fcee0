package com.cymezo.android.apps.idoctus.covid.io.model;

/**
 * Reply of the send-library-document-by-WhatsApp web service (Gson). Only its arrival is checked.
 */
public class SendDocumentoBibliotecaResponse {

    private String status;

    public SendDocumentoBibliotecaResponse() {
        // Nothing to do
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
