/*
 * Holds a promotion record as mutable fields, each with one getter and setter, plus lists of
 * PromocionAccion and PromocionDetalle entries. No method computes or checks anything, so callers
 * must keep the lists, dates and codes consistent.
 */
package com.zenromex.entities;

import java.util.ArrayList;
import java.util.Date;

public class Promocion  {

    /**
     * All int fields start at 0 until set, so an unfilled instance reports id 0 and estado 0.
     */
    int id,agotarstock,tipo_cliente,cvoid,estado,ya;
    /**
     * tipoClienteName is stored separately from tipo_cliente and is not updated when
     * setTipo_cliente is called.
     */
    String name,nota,tipoClienteName;
    /**
     * fini and ffin are shared Date references with no ordering check, so if the caller changes a
     * Date after calling setFini, this object sees the change too.
     */
    Date fini,ffin;

    /**
     * Both lists are null until their setters run, and each stored list is the caller's own
     * instance rather than a copy.
     */
    ArrayList<PromocionAccion> promocionAccions;
    ArrayList<PromocionDetalle> promocionDetalles;

    public String getTipoClienteName() {
        return tipoClienteName;
    }

    public void setTipoClienteName(String tipoClienteName) {
        this.tipoClienteName = tipoClienteName;
    }

    public ArrayList<PromocionAccion> getPromocionAccions() {
        return promocionAccions;
    }

    public void setPromocionAccions(ArrayList<PromocionAccion> promocionAccions) {
        this.promocionAccions = promocionAccions;
    }

    public ArrayList<PromocionDetalle> getPromocionDetalles() {
        return promocionDetalles;
    }

    public void setPromocionDetalles(ArrayList<PromocionDetalle> promocionDetalles) {
        this.promocionDetalles = promocionDetalles;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAgotarstock() {
        return agotarstock;
    }

    public void setAgotarstock(int agotarstock) {
        this.agotarstock = agotarstock;
    }

    public int getTipo_cliente() {
        return tipo_cliente;
    }

    public void setTipo_cliente(int tipo_cliente) {
        this.tipo_cliente = tipo_cliente;
    }

    public int getCvoid() {
        return cvoid;
    }

    public void setCvoid(int cvoid) {
        this.cvoid = cvoid;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getYa() {
        return ya;
    }

    public void setYa(int ya) {
        this.ya = ya;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public Date getFini() {
        return fini;
    }

    public void setFini(Date fini) {
        this.fini = fini;
    }

    public Date getFfin() {
        return ffin;
    }

    public void setFfin(Date ffin) {
        this.ffin = ffin;
    }
}
