/*
 * Holds one line of an order: item references, quantities, prices, discounts, surcharges and
 * partial totals, mostly as boxed Double fields. Two methods do more than store values.
 * setDescuentoUnitario turns NaN into 0.0, and getPerDescuentoUnitario expresses the unit and
 * promotion discounts as percentages of the original price. A static comparator orders rows by the
 * numeric id of their parent item.
 */
package com.zenromex.entities;

import android.util.Log;

import java.util.Comparator;

public class DetallePedido {
    /**
     * The int fields default to 0 until set.
     */
    int id;
    int linea;
    int iva;
    int ok;
    int pvp;


    Pedido pedido;
    boolean promocion;
    /**
     * The boxed Double fields from here on default to null, so any arithmetic on one before its
     * setter runs throws NullPointerException on unboxing.
     */
    Double cantidad;
    Double cantidadPromocion;
    Double subparcial;
    String nota;

    Double precioOriginal;
    Double unidades;
    Double bultos;
    Double uc;
    Double despromocion;
    Double recargo;
    Double descuentoUnitario;


    Double parcial1;
    Double parcial2;
    Item item;
    Item itemPromo;
    Item itemPadre;
    Double precio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Item getItemPadre() {
        return itemPadre;
    }

    public void setItemPadre(Item itemPadre) {
        this.itemPadre = itemPadre;
    }

    public Double getDespromocion() {
        return despromocion;
    }

    public void setDespromocion(Double despromocion) {
        this.despromocion = despromocion;
    }

    public Double getRecargo() {
        return recargo;
    }

    public void setRecargo(Double recargo) {
        this.recargo = recargo;
    }

    public Double getPrecioOriginal() {
        return precioOriginal;
    }

    public void setPrecioOriginal(Double precioOriginal) {
        this.precioOriginal = precioOriginal;
    }

    public boolean isPromocion() {
        return promocion;
    }

    public void setPromocion(boolean promocion) {
        this.promocion = promocion;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }

    public Double getUc() {
        return uc;
    }

    public void setUc(Double uc) {
        this.uc = uc;
    }

    public int getLinea() {
        return linea;
    }

    public void setLinea(int linea) {
        this.linea = linea;
    }

    public int getIva() {
        return iva;
    }

    public void setIva(int iva) {
        this.iva = iva;
    }

    public int getOk() {
        return ok;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }

    public int getPvp() {
        return pvp;
    }

    public void setPvp(int pvp) {
        this.pvp = pvp;
    }

    public Double getParcial1() {
        return parcial1;
    }

    public void setParcial1(Double parcial1) {
        this.parcial1 = parcial1;
    }

    public Double getParcial2() {
        return parcial2;
    }

    public void setParcial2(Double parcial2) {
        this.parcial2 = parcial2;
    }


    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public Item getItemPromo() {
        return itemPromo;
    }

    public void setItemPromo(Item itemPromo) {
        this.itemPromo = itemPromo;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public Double getUnidades() {
        return unidades;
    }

    public void setUnidades(Double unidades) {
        this.unidades = unidades;
    }

    public Double getBultos() {
        return bultos;
    }

    public void setBultos(Double bultos) {
        this.bultos = bultos;
    }


    public Double getSubparcial() {
        return subparcial;
    }

    public void setSubparcial(Double subparcial) {
        this.subparcial = subparcial;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public Double getDescuentoUnitario() {
        return descuentoUnitario;
    }

    public void setDescuentoUnitario(Double descuentoUnitario) {
        // isNaN is called on the argument, so a null throws NullPointerException; NaN, such as
        // from 0.0 / 0.0, is stored as 0.0 so later sums stay numeric.
        this.descuentoUnitario = descuentoUnitario.isNaN() ? 0.0 : descuentoUnitario;
    }

    public Double getCantidadPromocion() {
        return cantidadPromocion;
    }

    public void setCantidadPromocion(Double cantidadPromocion) {
        this.cantidadPromocion = cantidadPromocion;
    }

    public Double getPerDescuentoUnitario() {
        // Each discount is divided by precioOriginal and scaled to a percentage, then the two are
        // added: a unit discount of 2, a promotion discount of 1 and an original price of 20 give
        // 10 + 5 = 15.
        Double desUnit = (this.getDescuentoUnitario() / this.getPrecioOriginal()) * 100;
        // A precioOriginal of 0 gives Infinity, or NaN when the discount is also 0, since this is
        // double division; a null in any of the three fields throws on unboxing.
        Double desPromo = (this.getDespromocion() / this.getPrecioOriginal()) * 100;
        return desUnit + desPromo;
    }


    /**
     * Compares rows by the integer value of itemPadre's id, the higher id first; rows of the same
     * item compare equal.
     */
    public static Comparator<DetallePedido> DetalleMaster = new Comparator<DetallePedido>() {
        @Override
        public int compare(DetallePedido s1, DetallePedido s2) {
            try {
                int idPadre1 = Integer.parseInt(s1.getItemPadre().getId());
                int idPadre2 = Integer.parseInt(s2.getItemPadre().getId());
                // The arguments are swapped to sort in descending order: ids 5 and 9 give
                // compare(9, 5) = 1, so the row with id 5 goes after.
                return Integer.compare(idPadre2, idPadre1);
            } catch (Exception ex) {
                Log.i("comparacion", ex.getMessage());
                // Any failure, such as a null itemPadre or an id that is not an integer string, is
                // logged and yields -1 whichever row comes first, so s1 is placed before s2.
                return -1;
            }


        }
    };

}
