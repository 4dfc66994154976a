/*
 * Holds one order-like record as plain mutable state: numeric codes, amounts, dates, coordinates,
 * linked Customer and Catalogo references, and two lists of detail lines, each reachable through a
 * matching getter and setter. Nothing here computes or validates anything. Every setter is a bare
 * assignment and every getter returns the stored value, so callers must keep amounts, lists and
 * codes consistent. Fields are package-private except longitud and latitud, so other classes in
 * com.zenromex.entities can read or write most state without the accessors.
 */
package com.zenromex.entities;

import java.util.ArrayList;
import java.util.Date;

/**
 * No equals or hashCode is defined, so two instances with the same id are still distinct objects
 * in comparisons and hash-based collections.
 */
public class Pedido {
    int numero;
    int formapago;
    /**
     * descunit and the other Double amounts are boxed, so they are null until set, and unboxing an
     * unset one into a double throws NullPointerException.
     */
    Double descunit;
    /**
     * customer and the Catalogo references are stored exactly as given, and setting one does not
     * change any other field.
     */
    Customer customer;
    Catalogo salesman;
    Catalogo bodega;
    Catalogo bank;
    Catalogo user;
    Catalogo cc;
    Catalogo zona;
    /**
     * tipoventa is independent of the int tipo_venta below. The class keeps no link between them,
     * so a caller changing one must update the other if both are read.
     */
    Catalogo tipoventa;
    /**
     * t_ini and t_fin are mutable Date objects shared by reference with whoever passed them in,
     * and nothing checks that t_ini comes before t_fin.
     */
    Date t_ini,t_fin;
    String nota,numdoc,cuenta,serie;//numero de documento
    int tipo;
    Double subtx;
    Double subt0;
    Double subtotal;
    /**
     * subtotal, iva, descuento, total and efectivo are not derived from detalle or from each
     * other. Each keeps whatever value its setter last wrote, so updating detail lines does not
     * update these totals.
     */
    Double iva,descuento,total,efectivo;
    int estado;
    /**
     * c_lat and c_lng are Double, while longitud and latitud below are long and hold whole numbers
     * only. The two pairs are separate fields and are not kept in step.
     */
    Double c_lat,c_lng;
    int pvp,tipo_venta ;

    /**
     * Private, unlike the other fields, so package code must use getLongitud and setLongitud (and
     * the latitud accessors) to reach these values.
     */
    private long longitud;
    private long latitud;
    int sincronizado;
    int secuencial;
    String claveacceso;
    String llave;

    int id,accion;


    public int getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(int tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public int getSecuencial() {
        return secuencial;
    }

    public void setSecuencial(int secuencial) {
        this.secuencial = secuencial;
    }

    public String getClaveacceso() {
        return claveacceso;
    }

    public void setClaveacceso(String claveacceso) {
        this.claveacceso = claveacceso;
    }

    public String getLlave() {
        return llave;
    }

    public void setLlave(String llave) {
        this.llave = llave;
    }

    public int getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(int sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getLongitud() {
        return longitud;
    }

    public void setLongitud(long longitud) {
        this.longitud = longitud;
    }

    public long getLatitud() {
        return latitud;
    }

    public void setLatitud(long latitud) {
        this.latitud = latitud;
    }

    /**
     * Both lists are null until set. The setters keep the caller's own list, so later changes to
     * that list show through getDetalle and getDetallePago.
     */
    ArrayList<DetallePagoPedido>detallePago;
    ArrayList<DetallePedido>detalle;

    public ArrayList<DetallePagoPedido> getDetallePago() {
        return detallePago;
    }

    public void setDetallePago(ArrayList<DetallePagoPedido> detallePago) {
        this.detallePago = detallePago;
    }

    public ArrayList<DetallePedido> getDetalle() {
        return detalle;
    }

    public void setDetalle(ArrayList<DetallePedido> detalle) {
        this.detalle = detalle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPvp() {
        return pvp;
    }

    public void setPvp(int pvp) {
        this.pvp = pvp;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getAccion() {
        return accion;
    }

    public void setAccion(int accion) {
        this.accion = accion;
    }

    public int getFormapago() {
        return formapago;
    }

    public void setFormapago(int formapago) {
        this.formapago = formapago;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Catalogo getSalesman() {
        return salesman;
    }

    public void setSalesman(Catalogo salesman) {
        this.salesman = salesman;
    }

    public Catalogo getBodega() {
        return bodega;
    }

    public void setBodega(Catalogo bodega) {
        this.bodega = bodega;
    }

    public Catalogo getUser() {
        return user;
    }

    public void setUser(Catalogo user) {
        this.user = user;
    }

    public Catalogo getCc() {
        return cc;
    }

    public void setCc(Catalogo cc) {
        this.cc = cc;
    }

    public Catalogo getZona() {
        return zona;
    }

    public void setZona(Catalogo zona) {
        this.zona = zona;
    }

    public Catalogo getBank() {
        return bank;
    }

    public void setBank(Catalogo bank) {
        this.bank = bank;
    }

    public Catalogo getTipoventa() {
        return tipoventa;
    }

    public void setTipoventa(Catalogo tipoventa) {
        this.tipoventa = tipoventa;
    }

    public Date getT_ini() {
        return t_ini;
    }

    public void setT_ini(Date t_ini) {
        this.t_ini = t_ini;
    }

    public Date getT_fin() {
        return t_fin;
    }

    public void setT_fin(Date t_fin) {
        this.t_fin = t_fin;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getNumdoc() {
        return numdoc;
    }

    public void setNumdoc(String numdoc) {
        this.numdoc = numdoc;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public Double getDescunit() {
        return descunit;
    }

    public void setDescunit(Double descunit) {
        this.descunit = descunit;
    }

    public Double getSubtx() {
        return subtx;
    }

    public void setSubtx(Double subtx) {
        this.subtx = subtx;
    }

    public Double getSubt0() {
        return subt0;
    }

    public void setSubt0(Double subt0) {
        this.subt0 = subt0;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getIva() {
        return iva;
    }

    public void setIva(Double iva) {
        this.iva = iva;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getC_lat() {
        return c_lat;
    }

    public void setC_lat(Double c_lat) {
        this.c_lat = c_lat;
    }

    public Double getC_lng() {
        return c_lng;
    }

    public void setC_lng(Double c_lng) {
        this.c_lng = c_lng;
    }

    public Double getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(Double efectivo) {
        this.efectivo = efectivo;
    }
}
