/*
 * Sends outgoing notifications. SMS goes through the device's default SmsManager to one or more
 * comma-separated numbers. Email is built as a hand-assembled JSON string and passed as the
 * "parametros" value of a GET to Parametros.urlMail, with "servicio" set to sendMail. The mail
 * path reads Contexto.usuario and Contexto.parametro, so both must be set before it is called.
 */
package com.zenromex.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenromex.R;
import com.zenromex.entities.Parametros;
import com.zenromex.integration.LoopjHttpClient;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class SendMessages {
	public  void enviarSMS(String mensaje, String destinatario, Context contexto) {

		// One PendingIntent that broadcasts "SMS_SENT" is created once, with request code 0 and
		// flags 0, and reused for every recipient.
		PendingIntent sentIntent = PendingIntent.getBroadcast(contexto, 0,new Intent("SMS_SENT"), 0);
		SmsManager sms = SmsManager.getDefault();

		//----Cuando desea enviar a diferentes numero de celular en un solo campo, se separa por coma-----
		String[] destinatatios = destinatario.split(",");
		// "a,b" sends the same text twice, once to each number. Spaces around the commas are not
		// trimmed, so they stay part of each number.
		for (String celular : destinatatios) {
			sms.sendTextMessage(celular, null, mensaje, sentIntent, null);
		}
	}
	
	public void enviarMail(String asunto, String contenido, String titulo, String para, final Context contexto) {
	    // asunto, titulo and contenido go through JSONObject.quote, which adds the surrounding
	    // quotes and escapes the content; para, login, ruc and codigoprj are placed between
	    // literal quotes as they are.
	    String param=
	    				 "{\"para\":\""+para+"\","+
	    				  "\"de\":\"Remitente <pedidos@remitente.example>\","+
	    				  "\"asunto\":"+JSONObject.quote(asunto)+","+
	    				  "\"titulo\":"+JSONObject.quote(titulo)+","+
	    				  "\"contenido\":"+JSONObject.quote(contenido)+","+
	    				  "\"login\":\""+Contexto.usuario.getLogin()+"\","+
	    				  "\"ruc\":\""+Contexto.parametro.getRuc()+"\","+
	    				  "\"codigoprj\":\""+contexto.getString(R.string.codigoprj)+"\"}";
    
		RequestParams parametros = new RequestParams();
	    parametros.add("servicio", "sendMail");
	    parametros.add("parametros", param);

	    // Both response handlers are empty, so the caller is never told whether the mail was
	    // accepted or failed.
	    LoopjHttpClient.get1(Parametros.urlMail, parametros, new AsyncHttpResponseHandler() {
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
		    }

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
		    }
		    });
	}
	
	
}
