/*
 * Plain holder with no logic for a visit note. Besides the ids of its customer and visit type it
 * can carry the Customer and Catalogo objects themselves, which are null unless a caller sets
 * them; nothing keeps each object in step with its id.
 */
package com.zenromex.entities;

import java.util.Date;

/**
 * A visit note: one row of table NOTAVISITA, with its customer and visit type when read for a report.
 */
public class NotaVisita {
    private int id;
    private String nota;
    private double longitud;
    private double latitud;
    private int idtipovisita;
    private int idsaleman;
    private int idcustomer;
    /**
     * May stay null; SupervisorActivity checks it before formatting.
     */
    private Date fecha;
    /**
     * An int flag defaulting to 0 until set.
     */
    private int sincronizado;
    /**
     * foto and llave are plain Strings stored as given.
     */
    private String foto;
    private String llave;
    private Customer customer;
    private Catalogo tipoVisita;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public int getIdtipovisita() {
        return idtipovisita;
    }

    public void setIdtipovisita(int idtipovisita) {
        this.idtipovisita = idtipovisita;
    }

    public int getIdsaleman() {
        return idsaleman;
    }

    public void setIdsaleman(int idsaleman) {
        this.idsaleman = idsaleman;
    }

    public int getIdcustomer() {
        return idcustomer;
    }

    public void setIdcustomer(int idcustomer) {
        this.idcustomer = idcustomer;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public void setSincronizado(int sincronizado) {
        this.sincronizado = sincronizado;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getLlave() {
        return llave;
    }

    public void setLlave(String llave) {
        this.llave = llave;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Catalogo getTipoVisita() {
        return tipoVisita;
    }

    public void setTipoVisita(Catalogo tipoVisita) {
        this.tipoVisita = tipoVisita;
    }
}
