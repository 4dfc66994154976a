/*
 * Synchronizes the device's local database with a remote server over asynchronous HTTP, through
 * LoopjHttpClient and a two-step exchange: the company's ruc goes to json_init.php, which answers
 * with a numeric idc, and the idc, the user and a "pda_"-prefixed command then go to run.php.
 * Downloads parse the run.php reply into local tables. Uploads send one JSON frame per pending
 * record and mark that record synchronized when the reply is "Ok" or "0". Shared static state in
 * Contexto ties the steps together: pending lists, idc and per-kind sync flags that must all reach
 * 1 before the run's completion is reported through MainActivity.Detener or PreCierreCaja.Detener.
 * Every request method returns its Mensajes at once, and the callbacks fill it in later.
 */
package com.zenromex.integration;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenromex.MainActivity;
import com.zenromex.PreCierreCaja;
import com.zenromex.R;
import com.zenromex.db.DataAccessObject;
import com.zenromex.db.Mensajes;
import com.zenromex.entities.NotaVisita;
import com.zenromex.entities.Parametros;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Recaudacion;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold almost no state of their own: the request methods coordinate only through static
 * fields here and in Contexto. The driver methods therefore build a new ConsumeJson for each run
 * and call its request methods back to back without waiting for replies.
 */
public class ConsumeJson {
    /**
     * Set by getDatosServer when a download run starts, and only read there to log the start time.
     */
    Date fechaini;

    public static int time_out = 45;

    /**
     * Used by Utils.alert on the fallback paths, when Detener throws, and by every message from
     * setDataIndividual. Nothing in this class assigns it, so a caller must set it before those
     * paths run.
     */
    public static Activity activity;

    public static boolean isExternalStorageReadOnly() {
        // Returns true only for MEDIA_MOUNTED_READ_ONLY. A writable mount reports MEDIA_MOUNTED
        // and gives false here.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageAvailable() {
        // Returns true only for MEDIA_MOUNTED, which is readable and writable, so a read-only card
        // gives false here. This check and isExternalStorageReadOnly never both return true for
        // one state.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    public static void ActualizarSincronizacion(String entidad) {
        // Hands the whole shared pending list of one kind to the DAO and then replaces that list
        // with a new empty one, so later callbacks find nothing pending for the kind. Any other
        // name, such as "customer", falls to default and changes nothing. Only setDataIndividual
        // uses this overload.
        switch (entidad) {
            case "pedido":
                DataAccessObject.ActualizarPedidos(Contexto.pedidos);
                Contexto.pedidos = new ArrayList<Pedido>();
                break;
            case "cobro":
                DataAccessObject.ActualizarRecaudaciones(Contexto.recaudaciones);
                Contexto.recaudaciones = new ArrayList<Recaudacion>();
                break;
            case "visita":
                DataAccessObject.ActualizarNotaVisita(Contexto.notaVisitas);
                Contexto.notaVisitas = new ArrayList<NotaVisita>();
                break;
            default:
                break;
        }
    }

    // Marks only the records that one request sent, so that one the server refuses stays pending.
    @SuppressWarnings("unchecked")
    private static void ActualizarSincronizacion(String entidad, ArrayList<?> enviados) {
        // The casts are unchecked, so the caller must pass elements that match entidad, for
        // example only Pedido objects with "pedido". Unlike the one-argument overload, this one
        // leaves the shared Contexto lists alone, and setData prunes them itself after each reply.
        switch (entidad) {
            case "pedido":
                DataAccessObject.ActualizarPedidos((ArrayList<Pedido>) enviados);
                break;
            case "cobro":
                DataAccessObject.ActualizarRecaudaciones((ArrayList<Recaudacion>) enviados);
                break;
            case "visita":
                DataAccessObject.ActualizarNotaVisita((ArrayList<NotaVisita>) enviados);
                break;
            default:
                break;
        }
    }

    /**
     * Downloads one kind of data ("item", "cliente", "cxc" or "catalogo") and writes it to the
     * local database. The returned Mensajes is still empty when the method returns and is filled
     * in only by the callbacks, so completion is signalled through MainActivity.Detener, not
     * through the return value. A param of exactly "0" leaves the param field out of the run.php
     * request, while any other value, even "", is sent.
     */
    public Mensajes getData(String entidad, RequestParams parametros, String param) throws JSONException {
        final Mensajes respuesta = new Mensajes();
        final String entidadfinal = entidad;
        Utils.getDateTimeActual();
        // MainActivity.progress must already exist, or this line throws before any request is
        // made. The title changes to "Insertando datos" when the payload arrives.
        MainActivity.progress.setTitle("Bajando datos");
        // The first step posts the caller's parameters, the ruc, to json_init.php. The reply body
        // is expected to be the decimal idc.
        LoopjHttpClient.post("json_init.php", parametros, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        respuesta.setCodigo(Constantes.CODIGO_ERROR);
                        respuesta.setMensaje("Error al obtener datos json_init");
                        Log.i("Error de conexion init", "error:" + error.getMessage());

                        MainActivity.Detener(1, "Error de conexion j_init");
                    }

                    @Override
                    public void onSuccess(int codigo, Header[] headers, byte[] response) {
                        // A null body ends the exchange with no message and no Detener call.
                        if (response != null) {

                            // Any body that is not a plain integer, for example "abc" or "12 "
                            // with a trailing space, makes parseInt throw and leaves idc at -1.
                            // The -1 is then reported as a device with no internet access.
                            try {
                                Contexto.idc = Integer.parseInt(new String(response));
                            } catch (Exception el) {
                                Contexto.idc = -1;
                            }
                            if (Contexto.idc != -1) {

                                Log.i("valor idc", String.valueOf(Contexto.idc));
                                Log.i("valor user", Contexto.parametro.getUsuario());
                                Log.i("valor entidad", entidadfinal);
                                // The check is on the text, so only the exact body "0" is treated
                                // as a company that is not authorized. A body of "-1" never gets
                                // here, because the parse above already routes it to the no-access
                                // branch.
                                if (new String(response).compareTo("0") != 0) {
                                    RequestParams parametroscon2 = new RequestParams();
                                    // The raw reply text is forwarded as idc, not the parsed int,
                                    // so the server gets back exactly what it sent.
                                    parametroscon2.add("idc", new String(response));
                                    parametroscon2.add("iduser", Contexto.parametro.getUsuario());
                                    // The command is built from the entity name; for example
                                    // "item" becomes "pda_item".
                                    parametroscon2.add("cmd", "pda_" + entidadfinal);

                                    String urljson = "run.php";
                                    if (param.compareTo("0") != 0) {
                                        parametroscon2.add("param", param);
                                    }

                                    // The second step asks run.php for the data. Both steps run on
                                    // the client's callback threads, so the four downloads started
                                    // by getDatosServer interleave freely.
                                    LoopjHttpClient.post(urljson, parametroscon2, new AsyncHttpResponseHandler() {

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                                    respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                                    respuesta.setMensaje("Error al obtener datos solicitar");
                                                    Log.i("Error de conexion sol", "error:" + error.getMessage());

                                                    MainActivity.Detener(1, "Error de conexion solicitar: iduser=" + Contexto.parametro.getUsuario() + "Entidad:" + entidadfinal);
                                                }

                                                @Override
                                                public void onSuccess(int codigo, Header[] headers, byte[] response2) {

                                                    // A null payload is ignored and leaves the Mensajes
                                                    // empty.
                                                    if (response2 != null) {
                                                        // A body of "@@" is the server's failure marker and
                                                        // goes to the error branch below.
                                                        if (new String(response2).compareTo("@@") != 0) {
                                                            try {
                                                                if (new String(response2).compareTo("@@") != 0) { //Datos llegaron correctamente
                                                                    MainActivity.progress.setTitle("Insertando datos");
                                                                    JsonZenromex jt = new JsonZenromex();
                                                                    // The result is set to OK before parsing, and the
                                                                    // catch below overwrites it if parsing or inserting
                                                                    // throws.
                                                                    respuesta.setCodigo(Constantes.CODIGO_OK);
                                                                    respuesta.setMensaje("Datos sincronizados correctamente " + entidadfinal);

                                                                    String fechafin = Utils.getStrTimeActual();
                                                                    Log.i("Fecha fin", fechafin);

                                                                    // "cliente" parses the same text twice, once
                                                                    // generically and once with the customer parser, and
                                                                    // passes both results to toDatabaseCustomer. "item"
                                                                    // and "cxc" use the generic path, and "catalogo"
                                                                    // fills several tables from one payload. A kind's
                                                                    // flag is set only after its insert returns, so an
                                                                    // exception leaves that flag unset.
                                                                    switch (entidadfinal) {
                                                                        case "cliente":
                                                                            jt.toDatabaseCustomer(entidadfinal, jt.toParse(new String(response2)), jt.toParseCustomer(new String(response2)));
                                                                            Contexto.synccliente = 1;
                                                                            break;
                                                                        case "item":
                                                                            jt.toDatabase(entidadfinal, jt.toParse(new String(response2)));
                                                                            Contexto.syncitem = 1;
                                                                            break;
                                                                        case "cxc":
                                                                            jt.toDatabase(entidadfinal, jt.toParse(new String(response2)));
                                                                            Contexto.synccxc = 1;
                                                                            break;
                                                                        case "catalogo":
                                                                            jt.toParseDatabaseTablas(new String(response2));
                                                                            Contexto.synccatalogo = 1;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    // The run is done only when all four flags are 1.
                                                                    // Trace: valor starts at 0, OR with item gives 1,
                                                                    // AND with cxc 1 keeps 1, and AND with catalogo 0
                                                                    // drops it to 0. So the download that finishes last,
                                                                    // in any order, is the one that calls Detener(0).
                                                                    if (Contexto.synccliente == 1) {
                                                                        int valor = 0;
                                                                        valor = valor | (Contexto.syncitem == 1 ? 1 : 0);
                                                                        valor = valor & (Contexto.synccxc == 1 ? 1 : 0);
                                                                        valor = valor & (Contexto.synccatalogo == 1 ? 1 : 0);
                                                                        if (valor == 1) {
                                                                            MainActivity.Detener(0, "Proceso exitoso");
                                                                        }
                                                                    }
                                                                } else {

                                                                    MainActivity.Detener(1, "Error al ejecutar metodo");
                                                                    respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                                                    respuesta.setMensaje("Error de timeout");
                                                                }
                                                            } catch (Exception cresp) {
                                                                // A parse or insert error records the message and
                                                                // logs it, but makes no Detener call on this path.
                                                                respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                                                respuesta.setMensaje("Error al obtener datos respuesta");
                                                                Log.i("Error de conexion cresp" + entidadfinal, "error:" + cresp.getMessage());
                                                            }
                                                        } else {
                                                            // On the "@@" marker the kind's flag stays unset, so
                                                            // the run never reports success.
                                                            respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                                            respuesta.setMensaje("Error al obtener datos @@");

                                                            MainActivity.Detener(1, "Error de conexion solicitar @@-" + entidadfinal);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onProgress(long bytesWritten, long totalSize) {
                                                    // Logs the percentage sent so far; for example 512
                                                    // bytes of 2048 logs 25.
                                                    Log.i("avance", String.valueOf(100 * bytesWritten / totalSize));
                                                }
                                            }

                                    );
                                } else {
                                    // The exact reply "0" from json_init.php means the company is
                                    // not authorized.
                                    respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                    respuesta.setMensaje("Empresa no autorizada");
                                    Log.i("Error de conexion init", "error: Conexion no autorizada");

                                    MainActivity.Detener(1, "Empresa no autorizada");

                                }
                            } else {
                                // An idc of -1 means the json_init.php reply was not a number.
                                respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                respuesta.setMensaje("El equipo no tiene acceso a internet/datos");
                                Log.i("Error de conexion init", "error: Conexion no autorizada");

                                MainActivity.Detener(1, "No existen datos");

                            }
                        }
                    }
                }

        );
        return respuesta;
    }

    /**
     * Uploads one frame for one kind ("pedido", "cobro" or "visita"), using the same two-step
     * exchange with grabar=1. enviados must hold exactly the records that param encodes, because a
     * reply of "Ok" or "0" marks those records synchronized. Any reply other than "@@" removes
     * them from the shared pending list, whatever it says, and that list emptying is what
     * completes the kind.
     */
    public Mensajes setData(String entidad, final RequestParams parametros, final String param, final ArrayList<?> enviados) throws JSONException {
        final Mensajes respuesta = new Mensajes();
        final String entidadfinal = entidad;
        LoopjHttpClient.post("json_init.php", parametros, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        respuesta.setCodigo(Constantes.CODIGO_ERROR);
                        respuesta.setMensaje("Error al obtener datos json_init");

                        MainActivity.Detener(1, "Error de conexion j_init");
                    }

                    @Override
                    public void onSuccess(int codigo, Header[] headers, byte[] response) {

                        if (response != null) {
                            // Unlike getData, the authorization check on "0" runs before the
                            // parse, so a "0" reply is reported as an unauthorized company and
                            // never reaches the parse.
                            if (new String(response).compareTo("0") != 0) {
                                try {
                                    Contexto.idc = Integer.parseInt(new String(response));
                                } catch (Exception el) {
                                    Contexto.idc = -1;
                                }
                                if (Contexto.idc != -1) {
                                    RequestParams parametrosdata = new RequestParams();
                                    parametrosdata.add("idc", new String(response));
                                    parametrosdata.add("iduser", Contexto.parametro.getUsuario());
                                    parametrosdata.add("cmd", "pda_" + entidadfinal);
                                    // grabar=1 turns the run.php command into a write. param is
                                    // always sent here, even when it is "0".
                                    parametrosdata.add("grabar", "1");
                                    parametrosdata.add("param", param);

                                    LoopjHttpClient.post("run.php", parametrosdata, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                            respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                            respuesta.setMensaje("Error al obtener datos solicitar");

                                            try {
                                                // Concatenating the Header array adds the array's
                                                // default string form, not the header values. Any
                                                // exception from Detener is dropped. The sent
                                                // records stay in the pending list either way, so
                                                // the run cannot complete.
                                                MainActivity.Detener(1, "Error de conexion solicitar:" + headers);
                                            } catch (Exception ex) {
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int codigo, Header[] headers, byte[] response2) {

                                            if (response2 != null) {
                                                if (new String(response2).compareTo("@@") != 0) {
                                                    Log.i("setDatos", param);
                                                    Log.i("setDatosRespuesta", new String(response2));
                                                    // "Ok" and "0" both mark the sent records
                                                    // synchronized. Any other text still counts as
                                                    // answered below and sets the result to OK, but the
                                                    // records stay unsynchronized in the database and
                                                    // are sent again on the next run.
                                                    if (new String(response2).compareTo("Ok") == 0) {
                                                        ActualizarSincronizacion(entidadfinal, enviados);
                                                    }
                                                    if (new String(response2).compareTo("0") == 0) {
                                                        ActualizarSincronizacion(entidadfinal, enviados);
                                                    }

                                                    // a kind is done once every record of it that this sync sent has its answer
                                                    switch (entidadfinal) {
                                                        case "cobro":
                                                            // removeAll drops the list elements that equal the
                                                            // sent ones. Example: with three pending pedidos
                                                            // sent one per request, the replies can come back in
                                                            // any order, and only the third one empties the list
                                                            // and sets syncpedidos.
                                                            Contexto.recaudaciones.removeAll(enviados);
                                                            if (Contexto.recaudaciones.isEmpty()) Contexto.syncrecaudaciones = 1;
                                                            break;
                                                        case "pedido":
                                                            Contexto.pedidos.removeAll(enviados);
                                                            if (Contexto.pedidos.isEmpty()) Contexto.syncpedidos = 1;
                                                            break;
                                                        case "customer":
                                                            Contexto.synccliente = 1;
                                                            break;
                                                        case "visita":
                                                            Contexto.notaVisitas.removeAll(enviados);
                                                            if (Contexto.notaVisitas.isEmpty()) Contexto.syncvisitas = 1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // All three kinds must have been answered. Kinds
                                                    // that had nothing to send were already set to 1 by
                                                    // the caller before the first request went out.
                                                    if (Contexto.syncpedidos == 1 && Contexto.syncrecaudaciones == 1 && Contexto.syncvisitas == 1) {
                                                        try {
                                                            // a sync started on the closing screen reports to that screen
                                                            if (PreCierreCaja.progress != null && PreCierreCaja.progress.isShowing())
                                                                PreCierreCaja.Detener(0, "Proceso exitoso");
                                                            else
                                                                MainActivity.Detener(0, "Proceso exitoso");
                                                        } catch (Exception okm) {
                                                            // Reached only when the chosen Detener throws; it
                                                            // falls back to an alert on the activity field.
                                                            Utils.alert(activity, "Registro exitoso");
                                                        }
                                                    }
                                                    // Set for every reply other than "@@", including
                                                    // bodies that did not mark the records.
                                                    respuesta.setCodigo(Constantes.CODIGO_OK);
                                                    respuesta.setMensaje("Registro correcto:" + new String(response2));
                                                } else {
                                                    respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                                    respuesta.setMensaje("Error al obtener datos @@");

                                                    // On "@@" the records stay pending, so their kind's
                                                    // flag is never set and no success is reported for
                                                    // this run.
                                                    MainActivity.Detener(1, "Error de conexion solicitar @@-" + entidadfinal);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // parseInt failed, so idc is -1 and no write is attempted.
                                    respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                    respuesta.setMensaje("El equipo no tiene internet/datos");
                                    MainActivity.Detener(1, "El equipo no tiene internet/datos");
                                }
                            } else {
                                // The exact reply "0" stops the upload as an unauthorized company.
                                respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                respuesta.setMensaje("Empresa no autorizada");
                                MainActivity.Detener(1, "Empresa no autorizada");
                            }
                        }
                    }
                }

        );
        return respuesta;
    }

    /**
     * Sends a single frame outside a batch run. A reply of "Ok" marks every record in the shared
     * pending list of that kind as synchronized, not only the one sent, and then empties the list.
     * Errors from run.php go through Utils.alert with the activity field, while authorization and
     * parse failures from json_init.php still use MainActivity.Detener.
     */
    public Mensajes setDataIndividual(String entidad, final RequestParams parametros, final String param) throws JSONException {
        final Mensajes respuesta = new Mensajes();
        final String entidadfinal = entidad;
        LoopjHttpClient.post("json_init.php", parametros, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        respuesta.setCodigo(Constantes.CODIGO_ERROR);
                        respuesta.setMensaje("Error al obtener datos json_init");
                        Utils.alert(activity, "Error de conexion j_init");
                    }

                    @Override
                    public void onSuccess(int codigo, Header[] headers, byte[] response) {

                        if (response != null) {
                            if (new String(response).compareTo("0") != 0) {
                                try {
                                    Contexto.idc = Integer.parseInt(new String(response));
                                } catch (Exception el) {
                                    Contexto.idc = -1;
                                }
                                if (Contexto.idc != -1) {
                                    RequestParams parametrosdata = new RequestParams();
                                    parametrosdata.add("idc", new String(response));
                                    parametrosdata.add("iduser", Contexto.parametro.getUsuario());
                                    parametrosdata.add("cmd", "pda_" + entidadfinal);
                                    parametrosdata.add("grabar", "1");
                                    parametrosdata.add("param", param);

                                    LoopjHttpClient.post("run.php", parametrosdata, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                            respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                            respuesta.setMensaje("Error al obtener datos solicitar");

                                            try {
                                                Utils.alert(activity, "Error de conexion solicitar:" + headers);
                                            } catch (Exception ex) {
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int codigo, Header[] headers, byte[] response2) {

                                            if (response2 != null) {
                                                if (new String(response2).compareTo("@@") != 0) {
                                                    Log.i("setDatos", param);
                                                    Log.i("setDatosRespuesta", new String(response2));
                                                    if (new String(response2).compareTo("Ok") == 0) {
                                                        // The one-argument overload marks and empties the
                                                        // whole shared list for entidad. That is why the
                                                        // individual senders load exactly the one record
                                                        // into Contexto before calling this method.
                                                        ActualizarSincronizacion(entidadfinal);
                                                        // The pending order list is emptied for every
                                                        // entity, including "cobro".
                                                        Contexto.pedidos = new ArrayList<>();


                                                        // The flags are set only on "Ok". A "0" reply marks
                                                        // the records but neither sets a flag nor shows an
                                                        // alert.
                                                        switch (entidadfinal) {
                                                            case "cobro":
                                                                Contexto.syncrecaudaciones = 1;
                                                                break;
                                                            case "pedido":
                                                                Contexto.syncpedidos = 1;
                                                                break;
                                                            case "customer":
                                                                Contexto.synccliente = 1;
                                                                break;
                                                            case "visita":
                                                                Contexto.syncvisitas = 1;
                                                                break;
                                                            default:
                                                                break;
                                                        }

                                                        // The success alert is shown only for an "Ok" reply.
                                                        Utils.alert(activity, "Registro exitoso");
                                                    }
                                                    // A "0" reply also marks and empties the lists, but
                                                    // it shows no alert.
                                                    if (new String(response2).compareTo("0") == 0) {
                                                        ActualizarSincronizacion(entidadfinal);
                                                        Contexto.pedidos = new ArrayList<>();
                                                    }

                                                    respuesta.setCodigo(Constantes.CODIGO_OK);
                                                    respuesta.setMensaje("Registro correcto:" + new String(response2));
                                                } else {
                                                    respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                                    respuesta.setMensaje("Error al obtener datos @@");

                                                    // On the "@@" marker the records stay
                                                    // unsynchronized, and the message is shown as an
                                                    // alert, not through Detener.
                                                    Utils.alert(activity, "Error de conexion solicitar @@-" + entidadfinal);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                    respuesta.setMensaje("El equipo no tiene internet/datos");
                                    MainActivity.Detener(1, "El equipo no tiene internet/datos");
                                }
                            } else {
                                respuesta.setCodigo(Constantes.CODIGO_ERROR);
                                respuesta.setMensaje("Empresa no autorizada");
                                MainActivity.Detener(1, "Empresa no autorizada");
                            }
                        }
                    }
                }

        );
        return respuesta;
    }

    public void getDatosServer() {
        // Any exception, for example from a null Contexto.parametro or Contexto.usuario, is caught
        // by the empty handler at the end, and no message appears.
        try {

            // Stored on this instance, while the downloads run on the separate consumeJson built
            // below.
            fechaini = Utils.getDateTimeActual();

            ConsumeJson consumeJson = new ConsumeJson();
            RequestParams params = new RequestParams();
            // The same params object, holding only the ruc, is reused for all four json_init.php
            // calls.
            params.add("ruc", Contexto.parametro.getRuc());

            //Bajar codigo de items
            Log.i("Fecha inicio", Utils.dateToString(fechaini));

            // Items are requested with an empty param, which getData still sends because it only
            // skips "0".
            consumeJson.getData("item", params, "");

            // Customers below are filtered by the salesman's id, passed as param.
            Log.i("Fecha inicio", Utils.dateToString(fechaini));
            //bajar datos de clientes

            consumeJson.getData("cliente", params, String.valueOf(Contexto.usuario.getIdsalesman()));

            // Receivables are filtered by the salesman's id as well, while the catalogue request
            // below sends an empty param.
            Log.i("Fecha inicio", Utils.dateToString(fechaini));
            //bajar datos de cuentas por cobrar
            consumeJson.getData("cxc", params, String.valueOf(Contexto.usuario.getIdsalesman()));
            Log.i("Fecha inicio", Utils.dateToString(fechaini));
            //bajar datos de catalogos
            consumeJson.getData("catalogo", params, "");

            // Each getData call returns before its reply arrives, so this row is written right
            // after the four requests are sent. It records that the run started, not that it
            // finished.
            ContentValues cv = new ContentValues();
            cv.put("FECHA", Utils.getStrDateTimeActual());
            cv.put("TIPO", "1");

            // A SINCRONIZACION row with TIPO "1" is written only here; the upload methods write no
            // such row.
            DataAccessObject.setDatos("SINCRONIZACION", cv);

        } catch (Exception ex) {
        }
    }

    public void setDatosServer() {
        try {

            // Loads the unsynchronized orders, collections and visit notes and stores each list in
            // Contexto before any request. setData's callbacks prune these same lists, so this
            // assignment must come before the loops.
            ArrayList<Pedido> pedidos = DataAccessObject.getPedidosAll(" where sincronizado=0");
            Contexto.pedidos = pedidos;


            // Collections are selected through getRecaudaciones' own filter arguments, not through
            // the sincronizado clause used for orders and visits.
            ArrayList<Recaudacion> recaudaciones = DataAccessObject.getRecaudaciones(-1, "", "", "");
            Contexto.recaudaciones = recaudaciones;

            ArrayList<NotaVisita> notaVisitas = DataAccessObject.getNotaVisita(" where sincronizado=0");
            Contexto.notaVisitas = notaVisitas;


            JsonZenromex jsonZenromex = new JsonZenromex();
            ConsumeJson consumeJson = new ConsumeJson();
            RequestParams params = new RequestParams();
            params.add("ruc", Contexto.parametro.getRuc());

            // An empty list sets its flag to 1 at once. A non-empty list leaves the flag alone,
            // and setData's callback sets it once every record of that kind has been answered.
            if (pedidos.size() != 0) {
                for (Pedido ped : pedidos) {
                ArrayList<Pedido> pedidostemp = new ArrayList<>();
                pedidostemp.add(ped);
                // Each record travels alone in a one-element list. For example, three pending
                // orders produce three json_init.php and run.php pairs, each with a single-order
                // frame and its own enviados.
                String strtrama = jsonZenromex.toJsonPedido(pedidostemp);
                consumeJson.setData("pedido", params, strtrama, pedidostemp);
                // A copy of each order frame goes to registrarTrama with type 1, sent right away
                // and regardless of how the upload ends.
                consumeJson.registrarTrama(strtrama, 1);
                }
            } else {
                Contexto.syncpedidos = 1;
            }
            if (recaudaciones.size() != 0) {
                for (Recaudacion recaudacion : recaudaciones) {
                    ArrayList<Recaudacion> recaudaciontemp = new ArrayList<>();
                    recaudaciontemp.add(recaudacion);
                    String strtrama = jsonZenromex.toJsonRecuadacion(recaudaciontemp);
                    consumeJson.setData("cobro", params, strtrama, recaudaciontemp);
                    // Collection frames are copied to registrarTrama with type 0.
                    consumeJson.registrarTrama(strtrama, 0);
                }
            } else {
                Contexto.syncrecaudaciones = 1;
            }

            if (notaVisitas.size() != 0) {
                for (NotaVisita nvisita : notaVisitas) {
                ArrayList<NotaVisita> visitastemp = new ArrayList<>();
                visitastemp.add(nvisita);

                // Visit notes are uploaded the same way, but no frame copy is sent for them.
                consumeJson.setData("visita", params, jsonZenromex.toJsonVisita(visitastemp), visitastemp);
                }
            } else {
                Contexto.syncvisitas = 1;
            }

            // This check succeeds straight away only when no kind had records to send. Otherwise
            // the success report comes from setData's callback.
            if (Contexto.syncpedidos == 1 && Contexto.syncrecaudaciones == 1 && Contexto.syncvisitas == 1) {
                try {
                    // If Detener throws, the alert on the activity field reports the result.
                    MainActivity.Detener(0, "Proceso exitoso");
                } catch (Exception okm) {
                    Utils.alert(activity, "Registro exitoso");
                }
            }
        } catch (Exception ex) {
        }
    }


    public void setPedidos() {
        try {

            // Orders and visit notes only; collections are neither loaded nor sent here.
            ArrayList<Pedido> pedidos = DataAccessObject.getPedidosAll(" where sincronizado=0");
            Contexto.pedidos = pedidos;

            // Like the order list, this list must be in Contexto before setData runs, because the
            // visit callbacks prune it.
            ArrayList<NotaVisita> notaVisitas = DataAccessObject.getNotaVisita(" where sincronizado=0");
            Contexto.notaVisitas = notaVisitas;

            JsonZenromex jsonZenromex = new JsonZenromex();
            ConsumeJson consumeJson = new ConsumeJson();
            RequestParams params = new RequestParams();
            params.add("ruc", Contexto.parametro.getRuc());

            if (pedidos.size() != 0) {
                for (Pedido ped : pedidos) {
                    ArrayList<Pedido> pedidostemp = new ArrayList<>();
                    pedidostemp.add(ped);
                    String strtrama = jsonZenromex.toJsonPedido(pedidostemp);
                    consumeJson.setData("pedido", params, strtrama, pedidostemp);
                    consumeJson.registrarTrama(strtrama, 1);
                }
            } else {
                Contexto.syncpedidos = 1;
            }

            if (notaVisitas.size() != 0) {
                for (NotaVisita nvisita : notaVisitas) {
                    ArrayList<NotaVisita> visitastemp = new ArrayList<>();
                    visitastemp.add(nvisita);

                    consumeJson.setData("visita", params, jsonZenromex.toJsonVisita(visitastemp), visitastemp);
                }
            } else {
                Contexto.syncvisitas = 1;
            }

            // The immediate report needs only these two flags. The report from setData's callback
            // also needs syncrecaudaciones, which this method does not set, and that callback
            // picks PreCierreCaja only while its progress dialog is showing.
            if (Contexto.syncpedidos == 1 && Contexto.syncvisitas == 1) {
                try {
                    // This immediate report always goes to PreCierreCaja, even though setData's
                    // callback may report to MainActivity.
                    PreCierreCaja.Detener(0, "Proceso exitoso");
                } catch (Exception okm) {
                    Utils.alert(activity, "Registro exitoso");
                }
            }
        } catch (Exception ex) {
        }
    }

    public void setDatosServerIndividual(String tipo, int idPedido) {
        try {

            // The id is concatenated into the where clause; normally this returns at most one
            // order.
            ArrayList<Pedido> pedidos = DataAccessObject.getPedidosAll(" where  id=" + idPedido);
            Contexto.pedidos = pedidos;


            JsonZenromex jsonZenromex = new JsonZenromex();
            ConsumeJson consumeJson = new ConsumeJson();
            RequestParams params = new RequestParams();
            params.add("ruc", Contexto.parametro.getRuc());

            // Both branches set all three flags to 1 before sending. The success check below
            // therefore always reports "Registro Enviado" before the server answers, and the real
            // outcome arrives later as an alert from setDataIndividual.
            if (pedidos.size() != 0) {
                Contexto.syncpedidos = 1;
                Contexto.syncrecaudaciones = 1;
                Contexto.syncvisitas = 1;
                // The whole loaded list is encoded into one frame and sent through
                // setDataIndividual, so the Contexto.pedidos list above is what an "Ok" reply
                // marks as synchronized.
                String strtrama = jsonZenromex.toJsonPedido(pedidos);
                consumeJson.setDataIndividual("pedido", params, strtrama);
                // The frame copy is sent with type 1, the same as for batch orders.
                consumeJson.registrarTrama(strtrama, 1);
            } else {
                Contexto.syncpedidos = 1;
                Contexto.syncrecaudaciones = 1;
                Contexto.syncvisitas = 1;
            }

            // Always true here, because both branches above set every flag.
            if (Contexto.syncpedidos == 1 && Contexto.syncrecaudaciones == 1 && Contexto.syncvisitas == 1) {
                try {
                    MainActivity.Detener(0, "Registro Enviado");
                } catch (Exception okm) {
                    Utils.alert(activity, "Registro Enviado");
                }
            }
        } catch (Exception ex) {
        }
    }

    public void setDatosServerIndividualRec(String tipo, int idRecaudacion) {
        try {

            // Selects the single collection by appending an id clause to getRecaudaciones' filter
            // arguments.
            ArrayList<Recaudacion> recaudaciones = DataAccessObject.getRecaudaciones(-2, "", "", " and recaudacion.id=" + idRecaudacion);

            Contexto.recaudaciones = recaudaciones;


            JsonZenromex jsonZenromex = new JsonZenromex();
            ConsumeJson consumeJson = new ConsumeJson();
            RequestParams params = new RequestParams();
            params.add("ruc", Contexto.parametro.getRuc());

            if (recaudaciones.size() != 0) {
                Contexto.syncpedidos = 1;
                Contexto.syncrecaudaciones = 1;
                Contexto.syncvisitas = 1;
                // One frame for the loaded collections, sent with type 0 to registrarTrama. As
                // with the order sender, the flags are already 1, so "Registro Enviado" is shown
                // before any reply.
                String strtrama = jsonZenromex.toJsonRecuadacion(recaudaciones);
                consumeJson.setDataIndividual("cobro", params, strtrama);
                consumeJson.registrarTrama(strtrama, 0);
            } else {
                Contexto.syncpedidos = 1;
                Contexto.syncrecaudaciones = 1;
                Contexto.syncvisitas = 1;
            }

            if (Contexto.syncpedidos == 1 && Contexto.syncrecaudaciones == 1 && Contexto.syncvisitas == 1) {
                try {
                    MainActivity.Detener(0, "Registro Enviado");
                } catch (Exception okm) {
                    Utils.alert(activity, "Registro Enviado");
                }
            }
        } catch (Exception ex) {
        }
    }

    public void registraPda(String token, Context contextof) {
        // Builds the JSON by hand from the device id, the given token, ruc, user fields, the
        // supervisor's phone and the project-code string resource. The values are inserted as they
        // are, without escaping.
        final String params = "{\"identificador\":\"" + Contexto.idDipositivo + "\",\"tokengmc\":\"" + token + "\",\"ruc\":\"" + Contexto.parametro.getRuc() + "\",\"idusuario\":\"" + Contexto.usuario.getId() + "\",\"login\":\"" + Contexto.usuario.getLogin() + "\",\"clave\":\"" + Contexto.usuario.getClave() + "\",\"nombre\":\"" + Contexto.usuario.getName() + "\",\"telefono\":\"" + Contexto.usuario.getCelularSupervisor() + "\",\"codigoprj\":\"" + contextof.getString(R.string.codigoprj) + "\"}";
        RequestParams parametrosgm = new RequestParams();
        parametrosgm.add("servicio", "registrarDispositivo");
        parametrosgm.add("parametros", params);
        // In the body of a POST, not the address: the parameters carry the user's password.
        LoopjHttpClient.post(Parametros.urlApi, parametrosgm, new AsyncHttpResponseHandler() {
            // Both callbacks leave every field unchanged, so a failed registration has no visible
            // effect.
            @Override
            public void onSuccess(int codigo, Header[] headers1, byte[] response2) {
                if (new String(response2).compareTo("0") == 0) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }

    public void registrarLocalizacion(Context contextof) {
        // Sends the current Contexto.localizacion snapshot. phoneNumber is always "n/a", and
        // gpsTime is the device clock at send time, while fechaInicio and fechaFin come from the
        // stored location.
        final String params = "{\"latitude\":\"" + Contexto.localizacion.getLatitude() + "\",\"longitude\":\"" + Contexto.localizacion.getLongitude() + "\",\"phoneNumber\":\"n/a\",\"login\":\"" + Contexto.usuario.getLogin() + "\",\"speed\":\"" + Contexto.localizacion.getSpeed() + "\",\"direction\":\"" + Contexto.localizacion.getDirection() + "\",\"distance\":\"" + Contexto.localizacion.getDistance() + "\",\"gpsTime\":\"" + Utils.getStrDateTimeActual() + "\",\"locationMethod\":\"" + Contexto.localizacion.getLocationMethod() + "\",\"accuracy\":\"" + Contexto.localizacion.getAccuracy() + "\",\"extraInfo1\":\"" + Contexto.localizacion.getExtraInfo1() + "\",\"extraInfo2\":\"" + Contexto.localizacion.getExtraInfo2() + "\",\"extraInfo3\":\"" + Contexto.localizacion.getExtraInfo3() + "\",\"extraInfo4\":\"" + Contexto.localizacion.getExtraInfo4() + "\",\"eventType\":\"" + Contexto.localizacion.getEventType() + "\",\"ruc\":\"" + Contexto.parametro.getRuc() + "\",\"fechaInicio\":\"" + Utils.getStrDateTime(Contexto.localizacion.getFechaInicio()) + "\",\"fechaFin\":\"" + Utils.getStrDateTime(Contexto.localizacion.getFechaFin()) + "\",\"codigoprj\":\"" + contextof.getString(R.string.codigoprj) + "\"}";
        RequestParams parametrosgm = new RequestParams();
        parametrosgm.add("servicio", "registrarPosicion");
        parametrosgm.add("parametros", params);
        // The callbacks ignore the result, so a lost position is not retried.
        LoopjHttpClient.get1(Parametros.urlApi, parametrosgm, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int codigo, Header[] headers1, byte[] response2) {
                if (new String(response2).compareTo("0") == 0) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }

    public void verificarAcceso(Context contextof) {
        // The user's parameter JSON is placed between quotes as it stands, inside the outer JSON.
        final String params = "{\"ruc\":\"" + Contexto.parametro.getRuc() + "\",\"codigoprj\":\"" + contextof.getString(R.string.codigoprj) + "\",\"login\":\"" + Contexto.usuario.getLogin() + "\",\"parametros\":\"" + Contexto.usuario.getParametrosJSON() + "\"}";
        RequestParams parametrosgm = new RequestParams();
        parametrosgm.add("servicio", "getAccesoLicencias");
        parametrosgm.add("parametros", params);
        Log.i("Parametros", params);
        LoopjHttpClient.get1(Parametros.urlApi, parametrosgm, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int codigo, Header[] headers1, byte[] response2) {
                // autorizado becomes 0 only when the reply is exactly "0"; any other reply gives
                // 1. Readers of autorizado see the previous value until this callback runs.
                if (new String(response2).compareTo("0") == 0) {
                    Contexto.autorizado = 0;
                } else Contexto.autorizado = 1;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // A failed request also sets autorizado to 1, so, for example, a device with no
                // network stays marked 1.
                Contexto.autorizado = 1;
            }
        });

    }

    public void registrarTrama(String trama, int tipotransaccion) {
        // JSONObject.quote escapes the frame and wraps it in quotes, so a frame with quotes nests
        // as a single JSON string value. For example, {"a":1} is sent as "{\"a\":1}". Callers pass
        // 1 for orders and 0 for collections.
        final String params = "{\"ruc\":\"" + Contexto.parametro.getRuc() + "\",\"trama\":" + JSONObject.quote(trama) + ",\"tipotransaccion\":\"" + tipotransaccion + "\",\"login\":\"" + Contexto.usuario.getLogin() + "\",\"idusuario\":\"" + Contexto.usuario.getIdsalesman() + "\",\"codigoprj\":\"ghostm \"}";
        RequestParams parametrosgm = new RequestParams();
        parametrosgm.add("servicio", "registrarTrama");
        parametrosgm.add("parametros", params);
        // Nothing is done with the reply. The copy is sent in parallel with the upload and does
        // not depend on its outcome.
        LoopjHttpClient.get1(Parametros.urlApi, parametrosgm, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int codigo, Header[] headers1, byte[] response2) {
                if (new String(response2).compareTo("0") == 0) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }
}
