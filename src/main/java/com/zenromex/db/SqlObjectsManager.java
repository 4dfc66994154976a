/*
 * Pairs a table name with an Android ContentValues set; the accessors store and return the
 * references as given, with no null checks.
 */
package com.zenromex.db;

import android.content.ContentValues;

public class SqlObjectsManager {

    String Tabla;
    ContentValues cv;

    public ContentValues getCv() {
        return cv;
    }

    public void setCv(ContentValues cv) {
        this.cv = cv;
    }

    public String getTabla() {
        return Tabla;
    }

    public void setTabla(String tabla) {
        Tabla = tabla;
    }
}
