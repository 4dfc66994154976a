/*
 * Plain holder with no logic; iditem is the item's id, and partNumber and nombreItem carry that
 * item's text beside it. All fields start at 0 or null until set.
 */
package com.zenromex.entities;

/**
 * An item a promotion applies to: one row of table Ghost_08item, with the item's part number and name.
 */
public class PromocionDetalle {
    private int id;
    private int iditem;
    private String partNumber;
    private String nombreItem;
    private int ya;

    public void setId(int id) {
        this.id = id;
    }

    public int getIditem() {
        return iditem;
    }

    public void setIditem(int iditem) {
        this.iditem = iditem;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getNombreItem() {
        return nombreItem;
    }

    public void setNombreItem(String nombreItem) {
        this.nombreItem = nombreItem;
    }

    public void setYa(int ya) {
        this.ya = ya;
    }
}
