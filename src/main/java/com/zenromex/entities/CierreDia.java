/*
 * Plain holder with no logic for a day close; the Date setters keep the caller's object itself,
 * not a copy, so changing that Date afterwards also changes this record.
 */
package com.zenromex.entities;

import java.util.Date;

/**
 * A day close of one user: one row of table CIERRECAJA.
 */
public class CierreDia {
    private int id;
    private String numDoc;
    private Date fechaActual;
    private int idusuario;
    private Date fechaCierre;

    public void setId(int id) {
        this.id = id;
    }

    public String getNumDoc() {
        return numDoc;
    }

    public void setNumDoc(String numDoc) {
        this.numDoc = numDoc;
    }

    public Date getFechaActual() {
        return fechaActual;
    }

    public void setFechaActual(Date fechaActual) {
        this.fechaActual = fechaActual;
    }

    public void setIdusuario(int idusuario) {
        this.idusuario = idusuario;
    }

    public void setFechaCierre(Date fechaCierre) {
        this.fechaCierre = fechaCierre;
    }
}
