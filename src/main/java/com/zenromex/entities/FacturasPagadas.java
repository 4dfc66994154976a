/*
 * Plain holder with no logic; both dates are kept as already formatted Strings rather than Date,
 * so they are shown as given and cannot be compared as dates.
 */
package com.zenromex.entities;

/**
 * An invoice paid by a collection, as the paid-invoices report and the receipt show it. It has no table.
 */
public class FacturasPagadas {
    private String numeroFactura;
    private String fechaEmision;
    private String fechaVencimiento;
    private int numerocuota;
    /**
     * Each of the three amounts is stored exactly as given; none is derived from the others here.
     */
    private double montoPagado;
    private double totalFactura;
    private double montoPendiente;

    public String getNumeroFactura() {
        return numeroFactura;
    }

    public void setNumeroFactura(String numeroFactura) {
        this.numeroFactura = numeroFactura;
    }

    public String getFechaEmision() {
        return fechaEmision;
    }

    public void setFechaEmision(String fechaEmision) {
        this.fechaEmision = fechaEmision;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public void setNumerocuota(int numerocuota) {
        this.numerocuota = numerocuota;
    }

    public double getMontoPagado() {
        return montoPagado;
    }

    public void setMontoPagado(double montoPagado) {
        this.montoPagado = montoPagado;
    }

    public void setTotalFactura(double totalFactura) {
        this.totalFactura = totalFactura;
    }

    public void setMontoPendiente(double montoPendiente) {
        this.montoPendiente = montoPendiente;
    }
}
