package com.cymezo.android.apps.idoctus.covid.io.model;

import java.util.ArrayList;

/**
 * An expert answer: question (title), HTML answer, category, author and bibliography. Read from
 * the respuestas_expertas table or from the getModuleFaq web service (Gson).
 */
public class RespuestasExpertas {

    private int id;
    private String title;
    /** HTML text */
    private String answer;
    private Categoria category;
    private AutorResponse autor;
    private ArrayList<Bibliografia> bibliographyList;

    public RespuestasExpertas() {
        // Nothing to do
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Categoria getCategory() {
        return category;
    }

    public void setCategory(Categoria category) {
        this.category = category;
    }

    public AutorResponse getAutor() {
        return autor;
    }

    public void setAutor(AutorResponse autor) {
        this.autor = autor;
    }

    public void setBibliographyList(ArrayList<Bibliografia> bibliographyList) {
        this.bibliographyList = bibliographyList;
    }
}
