/*
 * Holds one record as private fields with getters and setters, with amounts kept as BigDecimal,
 * which stores decimal values exactly, unlike double. Two constructors fill different subsets of
 * the fields; whatever a constructor leaves out stays 0 for ints and null for the others.
 */
package com.zenromex.entities;

import java.math.BigDecimal;

public class ItemRecaudacion {
	private int id;
	private int idFac;
	private int idRec;
    private int idCuota;
	private	BigDecimal monto;
	private	int tipo;
    private int cuota;
	private String numero;
	private	BigDecimal montoabonado;
	
	
	public BigDecimal getMontoabonado() {
		return montoabonado;
	}
	public void setMontoabonado(BigDecimal montoabonado) {
		this.montoabonado = montoabonado;
	}
	public ItemRecaudacion() {
		super();
	}
	
	/**
	 * Sets only id, numero, monto, cuota and montoabonado; idFac, idRec, idCuota and tipo remain
	 * 0.
	 */
	public ItemRecaudacion(int id, String numero, BigDecimal monto, int cuota, BigDecimal montoabonado) {
		super();
		this.id = id;
		this.numero = numero;
		this.monto = monto;
		this.cuota  = cuota;
		this.montoabonado = montoabonado;
	}
	/**
	 * Sets the linking ids, monto, tipo and both cuota fields but leaves numero and montoabonado
	 * null, so getMontoabonado() on such an object returns null.
	 */
	public ItemRecaudacion(int id, int idFac, int idRec, BigDecimal monto, int tipo, int idCuota, int cuota) {
		super();
		this.id = id;
		this.idFac = idFac;
		this.idRec = idRec;
		this.monto = monto;
		this.tipo = tipo;
		this.idCuota = idCuota;
		this.cuota = cuota;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdFac() {
		return idFac;
	}
	public void setIdFac(int idFac) {
		this.idFac = idFac;
	}
	public int getIdRec() {
		return idRec;
	}
	public void setIdRec(int idRec) {
		this.idRec = idRec;
	}
	public BigDecimal getMonto() {
		return monto;
	}
	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public int getIdCuota() {
		return idCuota;
	}
	public void setIdCuota(int idCuota) {
		this.idCuota = idCuota;
	}
	public int getCuota() {
		return cuota;
	}
	public void setCuota(int cuota) {
		this.cuota = cuota;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	
	
}
