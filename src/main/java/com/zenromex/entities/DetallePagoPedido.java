/*
 * Holds one payment entry of an order, with bank and payment form ids, a document date, an account
 * number, an amount, a document number and two name strings. Unlike the plain entity classes, it
 * starts with defaults, so a fresh instance has no null fields.
 */
package com.zenromex.entities;

import com.zenromex.utils.Utils;

import java.util.Date;

public class DetallePagoPedido {

    /**
     * Both int ids start at 0 until set.
     */
    private int idBanco;
    private int idFormaPago;
    /**
     * A field initializer, so Utils.getDateActual() runs once for each new instance; setFechaDoc
     * replaces that value.
     */
    private Date fechaDoc = Utils.getDateActual();
    /**
     * The string fields start as empty strings, not null, so callers can read them before any
     * setter runs.
     */
    private String numeroCuenta = "";
    /**
     * Starts at 0.00, so getMonto() can be unboxed safely on a new instance.
     */
    private Double monto = 0.00;
    private String numerodocumento = "";
    private String nombrecodeRetFte = "";
    private String FormaPago = "";

    public int getIdFormaPago() {
        return idFormaPago;
    }

    public void setIdFormaPago(int idFormaPago) {
        this.idFormaPago = idFormaPago;
    }

    public String getFormaPago() {
        return FormaPago;
    }

    public void setFormaPago(String formaPago) {
        FormaPago = formaPago;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public int getIdBanco() {
        return idBanco;
    }

    public void setIdBanco(int idBanco) {
        this.idBanco = idBanco;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public String getNombrecodeRetFte() {
        return nombrecodeRetFte;
    }

    public void setNombrecodeRetFte(String nombrecodeRetFte) {
        this.nombrecodeRetFte = nombrecodeRetFte;
    }

    public Date getFechaDoc() {
        return fechaDoc;
    }

    public void setFechaDoc(Date fechaDoc) {
        this.fechaDoc = fechaDoc;
    }

    public String getNumeroCuenta() {
        return numeroCuenta;
    }

    public void setNumeroCuenta(String numeroCuenta) {
        this.numeroCuenta = numeroCuenta;
    }
}
