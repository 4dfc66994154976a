/*
 * Plain data holder for one debt quota with no logic, together with its Customer object and a
 * selected flag. The setters store what they are given, and nothing here ties idCustomer to the
 * Customer object: each is set on its own.
 */
package com.zenromex.entities;

import java.util.Date;

/**
 * A debt: one row of table cxc, one quota of an invoice. saldo is a boxed Double.
 */
public class Cxc {
    private int id;
    private String referencia;
    private String numero;
    private Date fecha;
    private Date vence;
    private double total;
    /**
     * Boxed, so it can hold null: unboxing a null getSaldo() into a double throws
     * NullPointerException, whereas total, a primitive, starts at 0.
     */
    private Double saldo;
    /**
     * cuota and idcuota are separate ints, each set on its own.
     */
    private int cuota;
    private int idcuota;
    private int idInvoice;
    private int idCustomer;
    private int idSalesman;
    private int color;
    /**
     * Null unless setCustomer is called; it is kept as given, not copied.
     */
    private Customer customer;
    /**
     * Defaults to false; isSelected and setSelected are its only access.
     */
    private boolean selected;

    public void setId(int id) {
        this.id = id;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getVence() {
        return vence;
    }

    public void setVence(Date vence) {
        this.vence = vence;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public int getCuota() {
        return cuota;
    }

    public void setCuota(int cuota) {
        this.cuota = cuota;
    }

    public int getIdcuota() {
        return idcuota;
    }

    public void setIdcuota(int idcuota) {
        this.idcuota = idcuota;
    }

    public int getIdInvoice() {
        return idInvoice;
    }

    public void setIdInvoice(int idInvoice) {
        this.idInvoice = idInvoice;
    }

    public void setIdCustomer(int idCustomer) {
        this.idCustomer = idCustomer;
    }

    public int getIdSalesman() {
        return idSalesman;
    }

    public void setIdSalesman(int idSalesman) {
        this.idSalesman = idSalesman;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
