/*
 * Plain holder with no logic; id starts at 0 and name at null until the setters run.
 */
package com.zenromex.entities;

/**
 * One id and name row of a catalogue table (zonas, bank, formaspago, tipovisita, bodega...).
 */
public class Catalogo {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
