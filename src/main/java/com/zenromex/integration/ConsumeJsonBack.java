/*
 * Synchronises the device with a PHP back end through asynchronous HTTP steps chained in
 * callbacks. json_init.php turns the request parameters into an id. solicitar.php queues a pda_
 * command for that id. For downloads, respuesta.php is then polled for the result, which
 * JsonZenromex parses into the local database. For uploads, pending orders and collections are
 * sent instead. Progress is shared through static Contexto flags: once the required flags are all
 * 1, idc is reset to -1 and MainActivity.Detener(0, ...) ends the process, while the failure paths
 * call Detener(1, ...).
 */
package com.zenromex.integration;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenromex.MainActivity;
import com.zenromex.db.DataAccessObject;
import com.zenromex.db.Mensajes;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Recaudacion;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class ConsumeJsonBack {
	/**
	 * Timeout limit compared against elapsed milliseconds divided by 3000 in getRespuesta, so 30
	 * allows roughly 90 seconds of polling.
	 */
	public static int time_out = 30;
	/**
	 * Marks the records held in Contexto for this entity as updated in the database. It then
	 * replaces the shared list with an empty one so the same records are not passed again. Entity
	 * names other than "pedido" and "cobro" do nothing.
	 */
	public static void ActualizarSincronizacion(String entidad){
		switch(entidad){
		case "pedido":DataAccessObject.ActualizarPedidos(Contexto.pedidos);
		Contexto.pedidos = new  ArrayList<Pedido>();
		break;
		case "cobro":DataAccessObject.ActualizarRecaudaciones(Contexto.recaudaciones);
		Contexto.recaudaciones = new  ArrayList<Recaudacion>();
		break;
		}
	}		
	/**
	 * Starts the download chain for one entity and returns at once. The returned Mensajes is
	 * filled only later by the callbacks, so a caller reading it right away sees no result yet.
	 */
	public Mensajes getData(final String entidad,final RequestParams parametros,final String param) throws JSONException{
		final Mensajes respuesta = new Mensajes();
		final Date fechainicio = Utils.getDateTimeActual();
		LoopjHttpClient.post("json_init.php",parametros,new AsyncHttpResponseHandler() {
			@Override
		    public void onFailure(int statusCode,Header []headers,byte[] responseBody,Throwable error) {
				respuesta.setCodigo(Constantes.CODIGO_ERROR);
				respuesta.setMensaje("Error al obtener datos json_init");
				Log.i("Error de conexion init","error:"+error.getMessage());
				MainActivity.Detener(1,"Error de conexion j_init");
		    }
		    @Override
		    public void onSuccess(int statusCode,Header []headers,byte[] response){
		    	if(response!=null){
		    	// Stored before the "0" check, so a refused company still leaves idc at 0. A
		    	// non-numeric body is a failed start.
		    	try{
		    	Contexto.idc = Integer.parseInt(new String(response));
		    	}catch(NumberFormatException el){
		    		MainActivity.Detener(1,"Error de conexion j_init");
		    		return;
		    	}
		    	Log.i("valor idc",String.valueOf(Contexto.idc));
		    	// A body of exactly "0" means the company was refused; any other number is used as
		    	// idc in the next request.
		    	if(new String(response).compareTo("0")!=0){
		    	// Sends the command as query-string parameters, with entidad becoming
		    	// cmd=pda_<entidad>, for example pda_item.
		    	LoopjHttpClient.post("solicitar.php?idc="+new String(response)+"&iduser="+Contexto.parametro.getUsuario()+"&cmd=pda_"+entidad+"&param="+param,null, new AsyncHttpResponseHandler() {
					@Override
				    public void onFailure(int statusCode,Header []headers,byte[] responseBody,Throwable error) {
						respuesta.setCodigo(Constantes.CODIGO_ERROR);
						respuesta.setMensaje("Error al obtener datos solicitar");
						Log.i("Error de conexion sol","error:"+error.getMessage());
						MainActivity.Detener(1,"Error de conexion solicitar: iduser="+Contexto.parametro.getUsuario());
				    }
				    @Override
				    public void onSuccess(int statusCode,Header []headers,byte[] response){
				        if(response!=null){
				        	// The server answers "@@" on error. Otherwise the body is the response
				        	// id that getRespuesta polls, and the original start time is carried
				        	// forward with it.
				        	if(new String(response).compareTo("@@")!=0){
				        		getRespuesta(entidad,new String(response),fechainicio);
				        	}else{
				        		respuesta.setCodigo(Constantes.CODIGO_ERROR);
								respuesta.setMensaje("Error al obtener datos @@");
								MainActivity.Detener(1,"Error de conexion solicitar @@");
				        	}
				        }
				    }
				    
                });
		    	}else{
		    		respuesta.setCodigo(Constantes.CODIGO_ERROR);
					respuesta.setMensaje("Empresa no autorizada");
					Log.i("Error de conexion init","error: Conexion no autorizada");
					MainActivity.Detener(1,"Empresa no autorizada");
		    	}
		    	}
		    }
		});
		return respuesta;
	}
	/**
	 * Polls respuesta.php for the answer to responseant by calling itself again from its own
	 * success callback. It stops once the body is not "@@" or once the timeout has elapsed.
	 */
	public void getRespuesta(final String entidad,final String responseant,final Date fechainicio){
		final Mensajes respuesta = new Mensajes();
		LoopjHttpClient.post("respuesta.php?id="+responseant,null, new AsyncHttpResponseHandler() {
			@Override
		    public void onFailure(int statusCode,Header []headers,byte[] responseBody,Throwable error) {
				respuesta.setCodigo(Constantes.CODIGO_ERROR);
				respuesta.setMensaje("Error al obtener datos respuesta");
				Log.i("Error de conexion resp","error:"+error.getMessage());
				MainActivity.Detener(1,"Error de conexion respuesta");
		    }
		    @Override
		    public void onSuccess(int statusCode,Header []headers,byte[] response){
		    	try{
		        if(new String(response).compareTo("@@")!=0){
		    		JsonZenromex jt = new JsonZenromex();
		    		// Catalog data has its own parse-and-store path; all other entities go through
		    		// the generic toParse/toDatabase pair.
		    		if(entidad.compareTo("catalogo")==0){
		    		jt.toDatabaseCatalogos(jt.toParseCatalog(new String(response)));
		    		}else{
		    		jt.toDatabase(entidad, jt.toParse(new String(response)));
		    		}
		        	respuesta.setCodigo(Constantes.CODIGO_OK);
		        	respuesta.setMensaje("Datos sincronizados correctamente "+entidad);
		        	String fechafin0 = Utils.getStrTimeActual();
		        	Log.i("Fecha fin",fechafin0);
		        	
		        	switch(entidad){
		        	// Logs at most 99 characters, starting from index 1 of the body.
		        	case "cliente":Log.i("Estado sincronizacion ",new String(response).substring(1,Math.min(100,new String(response).length())));
		        	Contexto.synccliente=1;
		        	break;
		        	case "item":Log.i("Estado sincronizacion",new String(response).substring(1,Math.min(100,new String(response).length())));
		        	Contexto.syncitem=1;
		        	break;
		        	case "cxc":Log.i("Estado sincronizacion",new String(response).substring(1,Math.min(100,new String(response).length())));
		        	Contexto.synccxc=1; 
		        	break;
		        	case "catalogo":Log.i("Estado sincronizacion",new String(response));
		        	Contexto.synccatalogo=1;
		        	break;
		        	}
		        	// The non-short-circuit & evaluates all four flags, with the same result as
		        	// &&. Only when every download entity has finished is the process ended as
		        	// successful.
		        	if(Contexto.synccliente == 1 & 
		        			Contexto.syncitem == 1 & 
		        			Contexto.synccxc == 1 & 
		        			Contexto.synccatalogo == 1){
		        		// idc is set to -1 before stopping, the same reset used on the upload
		        		// paths.
		        		Contexto.idc=-1;
		        		MainActivity.Detener(0,"Proceso exitoso");
		        	}
		        	
		        }else{
		        	// Elapsed time is measured from fechainicio, set when getData started, so the
		        	// timeout covers the whole chain and not just this poll.
		        	Date fechafin = Utils.getDateTimeActual();
		        	Calendar cinicio = Calendar.getInstance();
			        Calendar cfin = Calendar.getInstance();
			        cinicio.setTime(fechainicio);
			        cfin.setTime(fechafin);
			        long startMillis = cinicio.getTimeInMillis();
			        long endMillis = cfin.getTimeInMillis();
			        try {
						// Waits 100 ms on the callback thread before posting the next poll.
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
			        
			        // Answer not ready yet: poll again until the timeout is reached
			        if(Math.abs((startMillis - endMillis)/3000L)<time_out){
			        	// Example: after 45000 ms, 45000/3000 = 15 < 30, so polling continues. At
			        	// 90000 ms the quotient is 30 and the timeout branch runs.
			        	getRespuesta(entidad,responseant,fechainicio);
			        	
			        }else{
			        	MainActivity.Detener(1,"Error de conexion respuesta timeout");
			        	respuesta.setCodigo(Constantes.CODIGO_ERROR);
			        	respuesta.setMensaje("Error de timeout");
			        }
		        }
		    	}catch(Exception err){
		    		// Any exception from parsing, storing or logging above is reported as a failed
		    		// response.
		    		respuesta.setCodigo(Constantes.CODIGO_ERROR);
		        	respuesta.setMensaje("Error al obtener datos respuesta");
		        	Log.i("Error de conexion cresp","error:"+err.getMessage());
		        	MainActivity.Detener(1,"Error al obtener datos respuesta");
		    	}
		    }
		});
	}
	/**
	 * Upload counterpart of getData, using the same json_init.php step. The data travels as form
	 * parameters to solicitar.php and no polling follows, so the first reply other than "@@"
	 * counts as success.
	 */
	public Mensajes setData(final String entidad,final RequestParams parametros,final String param) throws JSONException{
		final Mensajes respuesta = new Mensajes();
		LoopjHttpClient.post("json_init.php",parametros,new AsyncHttpResponseHandler() {
			@Override
		    public void onFailure(int statusCode,Header []headers,byte[] responseBody,Throwable error) {
				respuesta.setCodigo(Constantes.CODIGO_ERROR);
				respuesta.setMensaje("Error al obtener datos json_init");
				MainActivity.Detener(1,"Error de conexion j_init");
		    }
		    @Override
		    public void onSuccess(int statusCode,Header []headers,byte[] response){
		    	if(response!=null){
		    	if(new String(response).compareTo("0")!=0){
		    	
		    	RequestParams parametrosdata = new RequestParams();
		    	parametrosdata.add("idc",new String(response));
		    	parametrosdata.add("iduser",Contexto.parametro.getUsuario());
		    	parametrosdata.add("cmd","pda_"+entidad);
		    	parametrosdata.add("param",param);
		    	LoopjHttpClient.post("solicitar.php",parametrosdata, new AsyncHttpResponseHandler() {
					@Override
				    public void onFailure(int statusCode,Header []headers,byte[] responseBody,Throwable error) {
						respuesta.setCodigo(Constantes.CODIGO_ERROR);
						respuesta.setMensaje("Error al obtener datos solicitar");
						MainActivity.Detener(1,"Error de conexion solicitar");
				    }
				    @Override
				    public void onSuccess(int statusCode,Header []headers,byte[] response){
				        if(response!=null){
				        	if(new String(response).compareTo("@@")!=0){
				        		Log.i("setDatos",param);
				        		Log.i("setDatosRespuesta",new String(response));
				        		// Leaves marking of the uploaded records to ConsumeJson, then
				        		// raises the flag for this entity.
				        		ConsumeJson.ActualizarSincronizacion(entidad);
				        		switch(entidad){
				        		case "pedido":Contexto.syncpedidos=1;
				        		Contexto.pedidos =  new  ArrayList<Pedido>();
				        		break;
				        		case "cobro":Contexto.syncrecaudaciones=1;
				        		break;
				        		case "customer":Contexto.synccliente=1;
				        		break;
				        		case "visita":Contexto.syncvisitas=1;
				        		break;
				        		}
				        		// Only orders and collections gate completion of an upload; the
				        		// customer and visita flags are set but not checked here.
				        		if(Contexto.syncpedidos == 1 & 
				        		Contexto.syncrecaudaciones == 1){
				        			Contexto.idc=-1;
				        			MainActivity.Detener(0,"Proceso exitoso");
				                	}

				        		respuesta.setCodigo(Constantes.CODIGO_OK);
				        		respuesta.setMensaje("Registro correcto:"+new String(response));
				        	}else{
				        		respuesta.setCodigo(Constantes.CODIGO_ERROR);
								respuesta.setMensaje("Error al obtener datos @@");
								MainActivity.Detener(1,"Error de conexion solicitar @@");
				        	}
				        }
				    }
                });
		    	}else{
		    		respuesta.setCodigo(Constantes.CODIGO_ERROR);
					respuesta.setMensaje("Empresa no autorizada");
					MainActivity.Detener(1,"Empresa no autorizada");
		    	}
		    	}
		    }
		});
		return respuesta;
	}
	/**
	 * Starts four downloads through ConsumeJson, all sharing the same ruc parameters. Each
	 * finishes asynchronously, and this method does not wait for any of them. Exceptions thrown
	 * while starting them are ignored.
	 */
	public void getDatosServer(){
		try{	
    		String fechaini = Utils.getStrTimeActual();
    		ConsumeJson consumeJson = new ConsumeJson();
			RequestParams params = new RequestParams();
	    	params.add("ruc",Contexto.parametro.getRuc());
	    	
	    	Log.i("Fecha inicio",fechaini);
	    	consumeJson.getData("item", params,"");
	    	Log.i("Fecha inicio",fechaini);
	    	// Customer and receivables requests are scoped to the salesman id passed as param.
	    	consumeJson.getData("cliente", params, String.valueOf(Contexto.usuario.getIdsalesman()));
	    	Log.i("Fecha inicio",fechaini);
	    	consumeJson.getData("cxc", params, String.valueOf(Contexto.usuario.getIdsalesman()));
	    	Log.i("Fecha inicio",fechaini);
	    	consumeJson.getData("catalogo", params, "");
	    	}catch(Exception e){	
		    	}
	}
	/**
	 * Loads unsynced orders and all pending collections into Contexto so the upload callbacks can
	 * later mark exactly those records. It then starts one upload per non-empty list.
	 */
	public void setDatosServer(){
		try{
			ArrayList<Pedido> pedidos = DataAccessObject.getPedidosAll(" where sincronizado=0");
			Contexto.pedidos = pedidos;
			ArrayList<Recaudacion> recaudaciones = DataAccessObject.getRecaudaciones(0,"","","");
			Contexto.recaudaciones = recaudaciones;
			JsonZenromex jsonZenromex = new JsonZenromex();
    		ConsumeJson consumeJson = new ConsumeJson();
    		RequestParams params = new RequestParams();
    		params.add("ruc",Contexto.parametro.getRuc());
    		// An empty list needs no upload, so its flag is set directly; without this the
    		// completion check could never pass.
    		if(pedidos.size() != 0){
			consumeJson.setData("pedido", params, jsonZenromex.toJsonPedido(pedidos), pedidos);
    		}else{
    			Contexto.syncpedidos = 1;
    		}
    		if(recaudaciones.size() != 0){
    			consumeJson.setData("cobro", params, jsonZenromex.toJsonRecuadacion(recaudaciones), recaudaciones);
        		}else{
        			Contexto.syncrecaudaciones  = 1;
        		}
    		
    		// Handles the case where both lists were empty and no upload was started, ending the
    		// process at once as successful.
    		if(Contexto.syncpedidos == 1 & 
            		Contexto.syncrecaudaciones == 1){
    			Contexto.idc=-1;
    			MainActivity.Detener(0,"Proceso exitoso");
            	}
			}catch(Exception e){	
				}	
	}	
}
