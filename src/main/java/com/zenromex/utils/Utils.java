/*
 * Static helpers used across the app: date formatting and parsing with shared formatter instances,
 * decimal rounding through BigDecimal with HALF_UP, binding spinners to catalog cursors from
 * DataAccessObject, a custom toast, Google Play services and GCM token lookup, GZIP decompression,
 * and check-digit validation of identification numbers. Most conversion methods catch the
 * exception, log it and return null, so callers must handle a null result. The formatters are
 * shared static SimpleDateFormat and DecimalFormat objects, which are not thread-safe, so calling
 * them at the same time from several threads can corrupt results.
 */
package com.zenromex.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zenromex.R;
import com.zenromex.db.DataAccessObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.acra.ACRA;

/**
 * Clase con metodos utilitarios para ser usados en todo el sistema.
 */
public class Utils {
	private static final int NUM_PROVINCIAS = 24;
	/**
	 * The patterns use the default locale, so sdfMesDia's MMMM parses and prints full month names
	 * in the device language.
	 */
	public static final SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat sdfFechaUnida = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat sdfMesDia = new SimpleDateFormat("MMMM-dd");//Para graficos
	/**
	 * "#0.00" always prints two decimals and at least one integer digit, so 0.5 becomes "0.50".
	 * The decimal separator follows the default locale and may be a comma.
	 */
	public static final DecimalFormat dfDosDecimales = new DecimalFormat("#0.00");
	public static final DecimalFormat dfCuatroDecimales = new DecimalFormat("#0.0000");
	public static final SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss");
	public static final SimpleDateFormat sdfFechahora=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Weights applied to the first nine digits in validacionRUC; constante is the modulus of that
	 * check.
	 */
	private static int[] coeficientes= {4, 3, 2, 7, 6, 5, 4, 3, 2}; 
	private static int constante= 11;
	
	/**
	 * A null fecha makes format throw; the exception is caught, logged, and null is returned.
	 */
	public static String dateToString(Date fecha){
		try {
			return sdfFecha.format(fecha);
		} catch (Exception ex) {
			Log.e(Utils.class.getName(), ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Returns today's yyyyMMdd, then idPedido left-padded with zeros to five characters, then the
	 * salesman id padded the same way. For example, idPedido "42" and salesman 7 give the date
	 * followed by "00042" and "00007". An id longer than five characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String generaLlave(String idPedido){
			String idsalesman = String.valueOf(Contexto.usuario.getIdsalesman());
			String idsalesmanp="00000".substring(idsalesman.length())+idsalesman;
			String idPedidop="00000".substring(idPedido.length())+idPedido;
			return getFechaUnida(new Date())+idPedidop+idsalesmanp;
	
}

	public static String getFechaUnida(Date fecha){
		try {
			return sdfFechaUnida.format(fecha);
		} catch (Exception ex) {
			Log.e(Utils.class.getName(), ex.getMessage(), ex);
		}
		return null;
	}
	
	public static String getHora(Date fecha){
		try {
			return sdfHora.format(fecha);
		} catch (Exception ex) {
			Log.e(Utils.class.getName(), ex.getMessage(), ex);
		}
		return null;
	}
	/**
	 * Builds a "Mon-dd" label with Spanish month abbreviations that do not depend on locale, so a
	 * date in March, day 5, gives "Mar-05". If dateToString returns null, the split throws, the
	 * exception is caught, and null is returned.
	 */
	public static String dateToStringM(Date fecha){
		String mifecha;
		String smes="";
		int mes,dia;
		String sdia;
		try {
			mifecha=dateToString(fecha);
			
			mes=Integer.parseInt(mifecha.split("-")[1]);
			dia=Integer.parseInt(mifecha.split("-")[2]);
			sdia=String.valueOf(dia);
			
			if (sdia.length()==1){
				sdia="0"+sdia;
			}
			
			switch (mes){
			case 1 : smes="Ene";
				break;
			case 2 : smes="Feb";
				break;
			case 3 : smes="Mar";
				break;
			case 4 : smes="Abr";
				break;
			case 5 : smes="May";
				break;
			case 6 : smes="Jun";
				break;
			case 7 : smes="Jul";
				break;
			case 8 : smes="Ago";
				break;
			case 9 : smes="Sep";
				break;
			case 10 : smes="Oct";
				break;
			case 11 : smes="Nov";
				break;
			case 12 : smes="Dic";
				break;
			
			}
			return smes+"-"+sdia;
		} catch (Exception ex) {
			Log.e(Utils.class.getName(), ex.getMessage(), ex);
		}
		return null;
	}
	
	/**
	 * Going through ""+valor lets BigDecimal round the printed decimal, not the exact binary
	 * value. 2.675 becomes "2.675", which rounds to "2.68"; new BigDecimal(2.675) would give 2.67.
	 * NaN or Infinity make the BigDecimal constructor throw NumberFormatException.
	 */
	public static String redondear(double valor) {
		String val = null;
		val = "" + valor;
		BigDecimal big = new BigDecimal(val);
		big = big.setScale(2, RoundingMode.HALF_UP);
		return big.toString();
	}
	
	/**
	 * Pads with spaces to at least n characters and never truncates, so padRight("ab", 4) gives
	 * "ab  ". padLeft puts the spaces before the text instead.
	 */
	public static String padRight(String s, int n) {
	    return String.format("%1$-" + n + "s", s);  
	}
	
	public static String padLeft(String s, int n) {
	    return String.format("%1$" + n + "s", s);  
	}
	
	
	/**
	 * Rounds the same way as redondear, but converts back to Double, so trailing zeros are lost:
	 * 1.5 stays 1.5, not 1.50.
	 */
	public static Double redondearBD(double valor){
		String val=null;
		val=""+valor;
		BigDecimal big=new BigDecimal(val);
		big= big.setScale(2,RoundingMode.HALF_UP);
		return Double.valueOf(big.toString());
	}
	
	public static String redondear4(double valor) {
		String val = null;
		val = "" + valor;
		BigDecimal big = new BigDecimal(val);
		big = big.setScale(4, RoundingMode.HALF_UP);
		return big.toString();
	}
	/**
	 * decimales sets the BigDecimal scale directly. A negative scale rounds to tens or hundreds,
	 * and toString may then use exponent notation.
	 */
	public static String redondears(double valor,int decimales) {
		String val = null;
		val = "" + valor;
		BigDecimal big = new BigDecimal(val);
		big = big.setScale(decimales, RoundingMode.HALF_UP);
		return big.toString();
	}	
	public static Double redondear4d(double valor){
		String val=null;
		val=""+valor;
		BigDecimal big=new BigDecimal(val);
		big= big.setScale(4,RoundingMode.HALF_UP);
		return Double.valueOf(big.toString());
	}
	
	public static Double redondeard(double valor, int decimales){
		String val=null;
		val=""+valor;
		BigDecimal big=new BigDecimal(val);
		big= big.setScale(decimales,RoundingMode.HALF_UP);
		return Double.valueOf(big.toString());
	}
	
	public static String getStrTimeActual() {
		return sdfHora.format(Calendar.getInstance().getTime());
	}
	public static String getStrDateTime(Date fecha) {
		return sdfFechahora.format(fecha);
	}
	public static String getStrDate(Date fecha){
		return sdfFecha.format(fecha);
	}
	public static String getStrDateTimeActual(){
		Date d=new Date();
		return sdfFechahora.format(d);
	}
	public static String getStrDateActual(){
		Date d=new Date();
		return sdfFecha.format(d);
	}
	/**
	 * Formatting and re-parsing drops the milliseconds of the current time; only if parsing fails
	 * does it fall back to new Date() with milliseconds kept.
	 */
	public static Date getDateTimeActual(){
		Date d;
		try {
			d=sdfFechahora.parse(getStrDateTimeActual());
		} catch (ParseException e) {
			e.printStackTrace();
			d=new Date();
		}
		return d;
	}
	/**
	 * The round trip through "yyyy-MM-dd" gives midnight of today in the default time zone.
	 */
	public static Date getDateActual(){
		Date d;
		try {
			d=sdfFecha.parse(getStrDateActual());
		} catch (ParseException e) {
			e.printStackTrace();
			d=new Date();
		}
		return d;
	}
	
	/**
	 * A Float overload: ""+valor uses the float's shortest decimal form, so 2.675f rounds to 2.68.
	 * A null argument becomes the string "null", and the BigDecimal constructor then throws
	 * NumberFormatException.
	 */
	public static float redondear(Float valor) {
		String val = null;
		val = "" + valor;
		BigDecimal big = new BigDecimal(val);
		big = big.setScale(2, RoundingMode.HALF_UP);
		return big.floatValue();
	}

	/**
	 * The pattern has no year, so the parsed Date carries SimpleDateFormat's default year. Only
	 * month and day are meaningful.
	 */
	public static Date stringToMesDia(String fecha) {
		try {
			return sdfMesDia.parse(fecha);
		} catch (ParseException ex) {
			Log.e(Utils.class.getName(), ex.getMessage(), ex);
		}
		return null;
	}

	public static Date stringToDate(String fecha) {
		try {
			return sdfFecha.parse(fecha);
		} catch (ParseException ex) {
			Log.e(Utils.class.getName(), ex.getMessage(), ex);
		}
		return null;
	}
	public static Date stringToDateTime(String fecha) {
		try {
			return sdfFechahora.parse(fecha);
		} catch (ParseException ex) {
			Log.e(Utils.class.getName(), ex.getMessage(), ex);
		}
		return null;
	}
	

	public static String doubleToString(double valor) {
		try {
			return dfDosDecimales.format(valor);
		} catch (Exception e) {
			Log.e(Utils.class.getName(), e.getMessage(), e);
		}
		return null;
	}

	public static String doubleToString4(double valor) {
		try {
			return dfCuatroDecimales.format(valor);
		} catch (Exception e) {
			Log.e(Utils.class.getName(), e.getMessage(), e);
		}
		return null;
	}

	/**
	 * True only for text that Integer.parseInt accepts: "12.5", "3000000000" and null all return
	 * false, because parseInt throws NumberFormatException for each.
	 */
	public static boolean isNumeric(String someText) {
		try {
			Integer.parseInt(someText);

		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * The inflated R.xml.alert layout must contain a TextView with id txtMensaje, or setText
	 * throws NullPointerException.
	 */
	public static void alert(Activity act, String strMensaje) {

		/* Custom Alert */
		Toast toast3 = new Toast(act.getApplicationContext());
		LayoutInflater inflater = act.getLayoutInflater();
		View layout = inflater.inflate(R.xml.alert, (ViewGroup)act.findViewById(R.id.lytLayout));
		TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);
		txtMsg.setText(strMensaje);
		toast3.setDuration(Toast.LENGTH_LONG);
		toast3.setView(layout);
		toast3.show();
		/* End Custom Alert */
	}
	/**
	 * SimpleCursorAdapter needs an "_id" column in the cursor, and here it also needs a "nombre"
	 * column for the shown text. The three spinner helpers differ only in which DataAccessObject
	 * query supplies the cursor.
	 */
	public static void setAdapterSpinnerCatalogo(Spinner spinner,
			String tabla, Context context) {
		Cursor cur = DataAccessObject.getCatalogo(tabla);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
		android.R.layout.simple_spinner_item, cur, new String[] { "nombre" },
		new int[] { android.R.id.text1 },
		SimpleCursorAdapter.FLAG_AUTO_REQUERY);
		adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	public static void setAdapterSpinnerCatalogoOrderIdAll(Spinner spinner,
			String tabla, Context context) {
		Cursor cur = DataAccessObject.getCatalogoOrderIdAll(tabla);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
		android.R.layout.simple_spinner_item, cur, new String[] { "nombre" },
		new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
		adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	public static void setAdapterSpinnerCatalogoOrderId(Spinner spinner,
			String tabla, Context context) {
		Cursor cur = DataAccessObject.getCatalogoOrderId(tabla);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
				android.R.layout.simple_spinner_item, cur,
				new String[] { "nombre" },
				new int[] { android.R.id.text1 },SimpleCursorAdapter.FLAG_AUTO_REQUERY
				);
		adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	/**
	 * If setSubtitle throws, the exception message is shown as the subtitle in place of the
	 * requested text.
	 */
	public static void setActivitySubtitulo( CharSequence subtitle, ActionBar actionBar) {
		try {
			if (actionBar != null)
				actionBar.setSubtitle(subtitle);
		} catch (Exception ex) {
			if (actionBar != null)
				actionBar.setSubtitle(ex.getMessage());
		}
	}
	/**
	 * getDeviceId needs phone-state permission and can return null on devices without telephony.
	 */
	public static String DameIMEI(Context context) {
		TelephonyManager tm;
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	//Valida que el servicio de Google Play services Google Cloud Messaging este isntalado
	//Si no existe o es muy baja la version, le pide actualizar o instalar
	public static boolean CheckPlayServices(Activity context) {
		// Returns true only when Play services is available. A recoverable error shows the system
		// dialog, whose result comes back to the activity with request code 9000. Every other case
		// returns false.
		int anyResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (anyResult != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(anyResult)) {
            	GooglePlayServicesUtil.getErrorDialog(anyResult,
                        context, 9000).show();
            } else {
                Toast.makeText(context, "Dispositivo no soportado", Toast.LENGTH_SHORT).show();
            }
        } else {
            return true;
        }
        return false;
	}
	
	//Poner esto en un thread
	public static String ObtenerRegistrationTokenEnGcm(Context context) throws Exception {			
		// getToken does network I/O and blocks until it finishes; any failure is thrown on to the
		// caller.
		InstanceID instanceID = InstanceID.getInstance(context);
		String token = instanceID.getToken(context.getString(R.string.sender_id),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		return token;
	}
	
	//Descomprime una cadena en formato GZIP
	public static String decompress1(String cadena) throws IOException {
		// The bytes are decoded once at the end, so a character split across two reads stays whole.
		ByteArrayOutputStream string;

		byte[] compressed;
		// The characters are turned back into bytes with the platform default charset, so the
		// string must encode to exactly the GZIP bytes under that charset.
		compressed= (cadena).getBytes();

		ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		// Both the inflater's input buffer and the read buffer are 32 bytes, so the output is
		// copied in chunks of at most 32 bytes.
		GZIPInputStream gis   = new GZIPInputStream(is, 32);
		string  = new ByteArrayOutputStream();
		byte[] data = new byte[32];

		int bytesRead;
		while ((bytesRead = gis.read(data)) != -1) {
			string.write(data, 0, bytesRead);
		}

		gis.close();
		is.close();
		return string.toString();
	}	
	/**
	 * Type 0 checks a ten-digit cédula. Any other type needs exactly 13 characters. For type 1,
	 * the third digit picks the rule: "6" uses validaRucEP, "9" uses validacionRUC, and anything
	 * else checks the first ten digits as a cédula. Types other than 0 and 1 with 13 characters
	 * always pass, and any length other than 13 fails.
	 */
	public static Boolean validarIdentificacion(String identificacion,int tipoIdentificacion) {
		Boolean resultado;
        String tipoRuc="";
		if (tipoIdentificacion == 0) {
			resultado = validacionCedula(identificacion);
		} else {
			if(identificacion.length()==13) {
				if (tipoIdentificacion == 1) {
					try {
						tipoRuc = identificacion.substring(2, 3);
					}catch (Exception ex) {
						tipoRuc="";
					}

					if(tipoRuc.compareTo("6") == 0) {
						resultado = validaRucEP(identificacion);  // Para empresas publicas.
					}
					else if(identificacion.substring(2,3).compareTo("9") ==0) {
						resultado = validacionRUC(identificacion);
					} else {
						resultado = validacionCedula(identificacion.substring(0, 10));
					}
				} else {
					resultado = true;
				}
			}
			else {
				resultado = false;
			}
		}
		return resultado;	
	}
	
	/**
	 * Digits at even positions 0..8 are doubled, with 9 subtracted when the result is over 9. The
	 * digits at positions 1, 3, 5 and 7 are added as they are. The check digit is the next
	 * multiple of ten above the sum, minus the sum, and 10 becomes 0. For "1710034065": 15+10=25,
	 * and 30-25=5 matches the last digit. A non-digit character makes parseInt throw instead of
	 * returning false.
	 */
	public static Boolean validacionCedula (String cedula) {
		boolean resp_dato;
		int[] d;
		int imp = 0, par = 0, suma = 0, i, digV;
		/* Declaro un arreglo de dígitos */
		if (cedula != null && cedula.length() == 10) {
			Integer.parseInt(cedula.substring(0, 2));
			d = new int[10];
			for (i = 0; i < d.length; i++) {
				d[i] = Integer.parseInt("" + cedula.charAt(i));
			}
			for (i = 0; i < d.length; i += 2) {
				d[i] = ((d[i] * 2) > 9) ? ((d[i] * 2) - 9) : (d[i] * 2);
				imp += d[i];
			}
			for (i = 1; i < (d.length - 1); i = i + 2) {
				par += d[i];
			}
			suma = imp + par;
			digV = Integer.parseInt(String.valueOf(suma + 10).substring(0, 1)
					+ "0") - suma;
			digV = (digV == 10) ? 0 : digV;
			if (digV == d[9]) {
				resp_dato = true;
			} else {
				resp_dato = false;
			}
		} else {
			resp_dato = false;
		}
		return resp_dato;
	}
	
	/**
	 * The first nine digits are weighted by coeficientes and the sum is taken modulo 11. The
	 * expected tenth digit is 11 minus the remainder, or 0 when the remainder is 0. For
	 * "1790011674001" the sum is 84, 84%11=7 and 11-7=4, which matches the tenth digit. A
	 * remainder of 1 gives 10, which matches no digit, and the last three digits are never
	 * checked.
	 */
	public static Boolean validacionRUC(String ruc) {
		Integer.parseInt(ruc.substring(0, 2));
		int d[]= new int[10];
		boolean resp_dato;
		int suma=0, i, aux, resp;
		//LLeno el arreglo con los dígitos del RUC
		for (i=0; i<d.length; i++) {
			d[i]= Integer.parseInt(""+ruc.charAt(i));
		}
		for (i=0; i<d.length-1; i++) {
			d[i]= d[i]*coeficientes[i];
			suma+= d[i];
		}
		aux= suma % constante;
		resp= constante-aux;
		if (aux == 0) {
			resp=0;
		}
		if (resp == d[9]) {
			resp_dato= true;
		} else {
			resp_dato= false;
		}
		return resp_dato;
	}
	/**
	 * The first eight digits are weighted 3,2,7,6,5,4,3,2 and the ninth digit is the check digit.
	 * For "1760001550001" the sum is 72, 72%11=6 and 11-6=5, which matches the ninth digit. A
	 * remainder of 0 returns true without looking at the ninth digit. Every character is parsed,
	 * so a non-digit anywhere throws.
	 */
	public static Boolean validaRucEP(String ruc) {
		Integer.parseInt(ruc.substring(0, 2));
		int d[]= new int[ruc.length()];
		for (int i=0; i< d.length; i++) {
			d[i]= Integer.parseInt(""+ruc.charAt(i));
		}
		Integer v1 = (d[0] * 3);
		Integer v2 = (d[1] * 2);
		Integer v3 = (d[2] * 7);
		Integer v4 = (d[3] * 6);
		Integer v5 = (d[4] * 5);
		Integer v6 = (d[5] * 4);
		Integer v7 = (d[6] * 3);
		Integer v8 = (d[7] * 2);
		Integer v9 = (d[8]);
		Integer sumatoria = v1 + v2 + v3 + v4 + v5 + v6 + v7 + v8;
		Integer modulo = (sumatoria % 11);
		Boolean resultado;
		if (modulo == 0) {
			resultado = true;
		} else {
			Integer digito = 11 - modulo;
			resultado = digito.equals(v9);
		}
		return resultado;
	}
	/**
	 * Attaches the key and value to the crash reports that ACRA sends from then on.
	 */
	public static void setAcraParam(String key,String value){
		ACRA.getErrorReporter().putCustomData(key, value);
    }
}
