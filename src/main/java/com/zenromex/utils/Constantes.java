/*
 * Static values shared across the app: SQLite transaction statements and the string codes that
 * service results are checked against.
 */
package com.zenromex.utils;

public abstract class Constantes {
	public static final String BEGIN_TRANSACCION="BEGIN IMMEDIATE TRANSACTION";
	public static final String COMMIT="COMMIT TRANSACTION";
	public static final int TIME_UPDATE=5;
	public static final String CODIGO_OK="1";//variable para validar servicios OK
	public static final String CODIGO_ERROR="-1";//variable utilizada para retorar un codigo de -1 que indica NO OK
	/**
	 * IVA is the only field here that is not final, so other code can overwrite it at runtime and
	 * later readers see the new rate.
	 */
	public static Double IVA=12.0; public static final Double VERSION=1.76;
}
