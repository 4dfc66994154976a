/*
 * Plain data holder with no logic for a collection and its lines; every field goes through
 * bean-style accessors, and sincronizado can also be reached as a public field. The header amount
 * is a BigDecimal and the coordinates are doubles; the lines, customer and the bank and payment
 * method names are extra values that callers fill in beside the ids.
 */
package com.zenromex.entities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * A collection: one row of table RECAUDACION and its ITEMRECAUDACION lines.
 * sincronizado is public: the void screen reads it directly.
 */
public class Recaudacion {
    private int id;
    private int idTipoPago;
    /**
     * Null until set, so calling a method on getMonto() before setMonto throws
     * NullPointerException; compare two amounts with compareTo, since BigDecimal.equals also
     * compares scale and treats 1.0 and 1.00 as different.
     */
    private BigDecimal monto;
    private int idBanco;
    private String referencia;
    private String nota;
    /**
     * fecha is a Date and hora a separate String; together with fechaDoc they are three values set
     * independently, with nothing here keeping them consistent.
     */
    private Date fecha;
    private String hora;
    private int idCliente;
    private int voId;
    private int idVendedor;
    private Date fechaDoc;
    /**
     * The code and its name are two separate strings, set independently, so nothing keeps the name
     * matching the code.
     */
    private String codeRetFte;
    private String nombrecodeRetFte;
    private double longitud;
    private double latitud;
    /**
     * Public, so a direct write and setSincronizado have the same effect; neither checks the
     * value.
     */
    public int sincronizado;
    private int idRuta;
    private String numeroRecibo;
    private String numeroCuenta;
    private int iduser;
    private String llave;
    private int idGrupo;
    /**
     * These names sit beside idBanco and idTipoPago and are set separately from them.
     */
    private String nombreBanco;
    private String nombreFormaPago;
    /**
     * Null until setItemsRecList is called; the getter returns the same list object, so changes
     * made through it change this collection's lines.
     */
    private ArrayList<ItemRecaudacion> itemsRecList;
    private Customer cliente;
    /**
     * Defaults to false; it is only changed through setSelected.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdTipoPago() {
        return idTipoPago;
    }

    public void setIdTipoPago(int idTipoPago) {
        this.idTipoPago = idTipoPago;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public int getIdBanco() {
        return idBanco;
    }

    public void setIdBanco(int idBanco) {
        this.idBanco = idBanco;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public int getVoId() {
        return voId;
    }

    public void setVoId(int voId) {
        this.voId = voId;
    }

    public int getIdVendedor() {
        return idVendedor;
    }

    public void setIdVendedor(int idVendedor) {
        this.idVendedor = idVendedor;
    }

    public Date getFechaDoc() {
        return fechaDoc;
    }

    public void setFechaDoc(Date fechaDoc) {
        this.fechaDoc = fechaDoc;
    }

    public String getCodeRetFte() {
        return codeRetFte;
    }

    public void setCodeRetFte(String codeRetFte) {
        this.codeRetFte = codeRetFte;
    }

    public void setNombrecodeRetFte(String nombrecodeRetFte) {
        this.nombrecodeRetFte = nombrecodeRetFte;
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

    public int getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(int sincronizado) {
        this.sincronizado = sincronizado;
    }

    public int getIdRuta() {
        return idRuta;
    }

    public void setIdRuta(int idRuta) {
        this.idRuta = idRuta;
    }

    public String getNumeroRecibo() {
        return numeroRecibo;
    }

    public void setNumeroRecibo(String numeroRecibo) {
        this.numeroRecibo = numeroRecibo;
    }

    public String getNumeroCuenta() {
        return numeroCuenta;
    }

    public void setNumeroCuenta(String numeroCuenta) {
        this.numeroCuenta = numeroCuenta;
    }

    public int getIduser() {
        return iduser;
    }

    public void setIduser(int iduser) {
        this.iduser = iduser;
    }

    public String getLlave() {
        return llave;
    }

    public void setLlave(String llave) {
        this.llave = llave;
    }

    public int getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(int idGrupo) {
        this.idGrupo = idGrupo;
    }

    public String getNombreBanco() {
        return nombreBanco;
    }

    public void setNombreBanco(String nombreBanco) {
        this.nombreBanco = nombreBanco;
    }

    public String getNombreFormaPago() {
        return nombreFormaPago;
    }

    public void setNombreFormaPago(String nombreFormaPago) {
        this.nombreFormaPago = nombreFormaPago;
    }

    public ArrayList<ItemRecaudacion> getItemsRecList() {
        return itemsRecList;
    }

    public void setItemsRecList(ArrayList<ItemRecaudacion> itemsRecList) {
        this.itemsRecList = itemsRecList;
    }

    public Customer getCliente() {
        return cliente;
    }

    public void setCliente(Customer cliente) {
        this.cliente = cliente;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
