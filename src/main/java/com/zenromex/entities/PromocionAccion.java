/*
 * Holds one promotion action as mutable fields with getters and setters and no logic of its own.
 */
package com.zenromex.entities;

public class PromocionAccion  {
    int id,cantbase,cantprom,iditemprom,tipo,ya;
    /**
     * descuento and precio are boxed Double values that are null until set, so unboxing an unset
     * one throws NullPointerException.
     */
    Double descuento,precio;
    /**
     * aplicado is public and starts false, so any code can change it directly as well as through
     * setAplicado.
     */
    public boolean aplicado;
    /**
     * nombreItem is kept apart from iditemprom and is not filled in or checked against it here.
     */
    String nombreItem;

    public String getNombreItem() {
        return nombreItem;
    }

    public void setNombreItem(String nombreItem) {
        this.nombreItem = nombreItem;
    }

    public boolean isAplicado() {
        return aplicado;
    }

    public void setAplicado(boolean aplicado) {
        this.aplicado = aplicado;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCantbase() {
        return cantbase;
    }

    public void setCantbase(int cantbase) {
        this.cantbase = cantbase;
    }

    public int getCantprom() {
        return cantprom;
    }

    public void setCantprom(int cantprom) {
        this.cantprom = cantprom;
    }

    public int getIditemprom() {
        return iditemprom;
    }

    public void setIditemprom(int iditemprom) {
        this.iditemprom = iditemprom;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getYa() {
        return ya;
    }

    public void setYa(int ya) {
        this.ya = ya;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }
}
