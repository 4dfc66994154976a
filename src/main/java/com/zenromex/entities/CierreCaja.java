/*
 * Holds one row of order payment data, namely an order date and id, a payment form id and name, an
 * amount and a ruc string, plus a list of rows of the same class, so one instance can carry others
 * as a summary. Setters store the references as given.
 */
package com.zenromex.entities;

import java.util.ArrayList;
import java.util.Date;

public class CierreCaja {

    private Date fechaPedido;
    /**
     * A list of the same class, so rows can nest; it stays null until setResumen is called.
     */
    private ArrayList<CierreCaja> resumen;
    private int idPedido;
    private int idFormaPago;
    private String nombreFormaPago;

    public Date getFechaPedido() {
        return fechaPedido;
    }

    public void setFechaPedido(Date fechaPedido) {
        this.fechaPedido = fechaPedido;
    }

    /**
     * Boxed Double that stays null until set, so unboxing getMonto() first throws
     * NullPointerException.
     */
    private Double monto;

    public ArrayList<CierreCaja> getResumen() {
        return resumen;
    }

    public void setResumen(ArrayList<CierreCaja> resumen) {
        this.resumen = resumen;
    }

    public int getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public int getIdFormaPago() {
        return idFormaPago;
    }

    public void setIdFormaPago(int idFormaPago) {
        this.idFormaPago = idFormaPago;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public String getNombreFormaPago() {
        return nombreFormaPago;
    }

    public void setNombreFormaPago(String nombreFormaPago) {
        this.nombreFormaPago = nombreFormaPago;
    }

    private String ruc;

    public String getRuc() {
        return ruc;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

}
