/*
 * Plain data holder for a customer with no logic: the setters store what they are given and the
 * getters return it, with no checks or conversions. Numeric fields start at 0 and strings at null
 * until set.
 */
package com.zenromex.entities;

/**
 * A customer: one row of table cliente, with the figures getCustomers adds from its visits and debts
 * (visitado, saldo, color, vencido).
 */
public class Customer {
    private int id;
    private String ruc;
    private String name;
    private String comercio;
    private String address;
    private String city;
    private String email;
    private String phone;
    /**
     * pvp is an int and opcionpvp a String; they are set separately and nothing here keeps them
     * consistent.
     */
    private int pvp;
    private String codigo;
    private String opcionpvp;
    private int idZona;
    private String notas;
    private int secuencia;
    /**
     * cupo is a double amount, unlike saldo below, which is kept as text and must be parsed before
     * any arithmetic.
     */
    private double cupo;
    private int tipocliente;
    private int diascredito;
    /**
     * Both coordinates default to 0, so a customer never given a position reads as 0,0 rather than
     * as missing.
     */
    private double longitud;
    private double latitud;
    private int idvisita;
    /**
     * visitado, color and vencido are ints and saldo a String; whatever fills them decides their
     * values, this class only stores them.
     */
    private int visitado;
    private String saldo;
    private int color;
    private int vencido;
    /**
     * origen defaults to 0 when never set.
     */
    private int origen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRuc() {
        return ruc;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComercio() {
        return comercio;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPvp() {
        return pvp;
    }

    public void setPvp(int pvp) {
        this.pvp = pvp;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setOpcionpvp(String opcionpvp) {
        this.opcionpvp = opcionpvp;
    }

    public int getIdZona() {
        return idZona;
    }

    public void setIdZona(int idZona) {
        this.idZona = idZona;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public void setSecuencia(int secuencia) {
        this.secuencia = secuencia;
    }

    public void setCupo(double cupo) {
        this.cupo = cupo;
    }

    public int getTipocliente() {
        return tipocliente;
    }

    public void setTipocliente(int tipocliente) {
        this.tipocliente = tipocliente;
    }

    public int getDiascredito() {
        return diascredito;
    }

    public void setDiascredito(int diascredito) {
        this.diascredito = diascredito;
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

    public void setIdvisita(int idvisita) {
        this.idvisita = idvisita;
    }

    public int getVisitado() {
        return visitado;
    }

    public void setVisitado(int visitado) {
        this.visitado = visitado;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setVencido(int vencido) {
        this.vencido = vencido;
    }

    public int getOrigen() {
        return origen;
    }

    public void setOrigen(int origen) {
        this.origen = origen;
    }
}
