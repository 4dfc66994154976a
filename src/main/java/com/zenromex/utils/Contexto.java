/*
 * Global session state for the whole app, held in public static fields: the logged-in user,
 * parameters, the selected customer, location, the lists waiting to be synchronised, and integer
 * flags that record how far each synchronisation step has got. No field is guarded by a lock, so
 * any screen or background task can read or overwrite a value, and the next reader sees the
 * change. Most flags start at -1 to mean "not done yet", so code that tests them depends on the
 * order in which the sync steps set them.
 */
package com.zenromex.utils;

import android.location.Location;

import com.zenromex.entities.Customer;
import com.zenromex.entities.Localizacion;
import com.zenromex.entities.NotaVisita;
import com.zenromex.entities.Parametros;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Recaudacion;
import com.zenromex.entities.Usuario;

import java.util.ArrayList;

public abstract class Contexto {
	/**
	 * Starts at 1. Nothing in this class changes it; other code assigns it.
	 */
	public static int autorizado=1;
	/**
	 * usuario is read by SendMessages.enviarMail and Utils.generaLlave without a null check, so it
	 * must be assigned before either runs or they throw NullPointerException.
	 */
	public static Usuario usuario; public static Localizacion localizacion;
	/**
	 * parametro is also read by enviarMail, through getRuc, so it has the same rule: assign it
	 * before sending mail.
	 */
	public static Parametros parametro; public static Customer customer;//contiene los datos del customer seleccionado
	/**
	 * All three pending lists start as null, not empty, so a list must be assigned before anything
	 * is added to it or it is iterated.
	 */
	public static ArrayList<Pedido> pedidos;//contiene los pedidos a ser sincronizados
	public static ArrayList<Recaudacion> recaudaciones;//contiene las recaudaciones a ser sincronizadas
	public static ArrayList<NotaVisita> notaVisitas;//contiene visitas a ser sincronizadas
	/**
	 * latitud and longitud are boxed Doubles and start as null, so unboxing them before a fix is
	 * stored throws NullPointerException.
	 */
	public static Double latitud; public static Double longitud; public static Location location;//guarda la latitud y longitud
	public static int PedidosSincronizar=-1;//>0 si se tienen pedidos por sincronizar
	public static int CobrosSincronizar=-1;//>0 si se tienen cobros por sincronizar
	public static int DiasVencimiento=0;//>=0 dias que faltan para el vencimiento de la autorización
	public static int idPromocion=0;
	public static String idDipositivo="";
	public static int IngresadesdeRuta=0;//>0 idc es el valor que tiene para sacar el total de pedido en el Status de Pedido en la tabla
	public static int idc =-1;//>=0 contiene el idcustomer cuando ingres de la ruta
	public static int idPedidoEdicion=-1;//=-1 no edito ningun pedido >0 es el valor del idPedido que se editara
	public static int idPedidosoloLectura=-1;//=-1 no es un pedido de solo lectura
	public static int synccliente=-1;// 0 ya se actualizaron los deudores 1 no existen datos para actualizar -1 todavia no se realizo la sincronizacion
	public static int synccxc=-1;//1 se actualizo los deudores -1 no se actualizo
	public static int syncitem=-1;//1 se actualizo el item 2 no se actualizo el item
	public static int synccatalogo=-1;//1 se actualizo los catalogos -1 no se actualizo 2 obtuvo datos
	public static int syncpedidos=-1;// 1 Se actualizo ok -1 no se actualizo 0 es todavia no se ha sincronizado los pedidos
	public static int incluiriva=0;//0 incluir iva en el pedido 1 NO incluir iva en el pedido 2 No incluir iva en el encabezado y si en el detalle
	public static int syncrecaudaciones=-1;//-1 no ha iniciado la sincronizacion o se desconecto0 no ha abierto nunca la vista de recaudaciones 1 se cobro a ese deudor
	public static int syncvisitas=-1;//-1 no ha iniciado la sincronizacion de visitas o el servicio finalizo por error >0 fecha maxima de visita
	public static int llamdaconfiguracion=-1;//-1 NO ha sincronizado o no se conecto 1 fue un write ok 0 ya fue escrita
	/**
	 * The discount bounds start at zero and stay there until other code assigns them.
	 */
	public static Double descmax=0.00;//0 sin valor
	public static Double descmin=0.00;
}
