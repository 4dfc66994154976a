/*
 * Plain holder with no logic; a null message means none has been set yet, which LoginActivity's
 * polling waits on.
 */
package com.zenromex.db;

/**
 * Result of a database write or a call to the server: a code and a message for the user.
 */
public class Mensajes {
    private String codigo;
    private String mensaje;

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
