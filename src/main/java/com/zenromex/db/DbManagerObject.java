/*
 * Holds an array of table-and-values pairs plus an int flag; the accessors store and return the
 * same array reference, without copying or checking it.
 */
package com.zenromex.db;

public class DbManagerObject {
    SqlObjectsManager[] contentvalues;
    int transaccional;

    public int getTransaccional() {
        return transaccional;
    }

    public void setTransaccional(int transaccional) {
        this.transaccional = transaccional;
    }

    public SqlObjectsManager[] getContentvalues() {
        return contentvalues;
    }

    public void setContentvalues(SqlObjectsManager[] contentvalues) {
        this.contentvalues = contentvalues;
    }
}
