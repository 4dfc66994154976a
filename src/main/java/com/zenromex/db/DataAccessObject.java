/*
 * Gives the rest of the app static access to its local SQLite database: generic inserts, updates
 * and deletes by table name, repeatable schema upgrades, and readers that map query rows into
 * entity objects such as customers, items, orders, collections, receivables and promotions. Every
 * method gets the shared helper through getConexion, which needs the static contexto set first,
 * then opens a writable database; most write methods close both database and helper when done, so
 * the next call reopens the file. Query text is built by appending caller-supplied filter
 * fragments, so each filter must begin with the keyword that fits where it lands. Many readers
 * take the logged-in user from Contexto.usuario, which getLogin sets, so they must run after a
 * successful login.
 */
package com.zenromex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenromex.R;
import com.zenromex.entities.Catalogo;
import com.zenromex.entities.CierreCaja;
import com.zenromex.entities.CierreDia;
import com.zenromex.entities.Customer;
import com.zenromex.entities.Cxc;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.FacturasPagadas;
import com.zenromex.entities.Item;
import com.zenromex.entities.ItemRecaudacion;
import com.zenromex.entities.NotaVisita;
import com.zenromex.entities.Parametros;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Promocion;
import com.zenromex.entities.PromocionAccion;
import com.zenromex.entities.PromocionDetalle;
import com.zenromex.entities.Recaudacion;
import com.zenromex.entities.Usuario;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state: every member is static, so one helper and one context are shared by all
 * callers in the process.
 */
public class DataAccessObject {
    /**
     * Created on first use by getConexion and never set back to null, so closing it in a method
     * only closes its open database; the next getWritableDatabase call on the same helper opens
     * the file again.
     */
    private static SQLiteOpenHelper hdb;
    /**
     * Cached connection handed out by getDb; the other methods ignore this field and each open
     * their own local reference through the helper.
     */
    private static SQLiteDatabase db;
    /**
     * Must be assigned before the first database call: getConexion builds the helper from it, and
     * every method reads its result message strings through it.
     */
    public static Context contexto;



    /**
     * Returns the shared helper, creating a DataBaseHelper from contexto on the first call; later
     * calls return that same instance even after it has been closed.
     */
    private static SQLiteOpenHelper getConexion() {
        if (hdb == null)
            hdb = new DataBaseHelper(contexto);

        return hdb;
    }
    public static SQLiteDatabase getDb() {
        if (db == null) {
            db = hdb.getWritableDatabase();
        }
        return db;
    }

    /**
     * Brings an existing database up to the current schema by adding columns and tables one
     * statement at a time. Each statement sits in its own try, so the error SQLite raises for a
     * column or table that already exists is swallowed and the remaining steps still run; calling
     * it again on an upgraded database therefore changes nothing.
     */
    public static void alterTable()
    {

        Mensajes respuesta = new Mensajes();
        try
        {
            // These locals shadow the static fields; the helper is still the single shared one
            // from getConexion.
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();
            
            try {
                db.execSQL("alter table usuario  add PARAMETROS varchar(2000)");
            } catch (Exception e) { }

            try {
                // CIERRECAJA holds one row per day close; getCierreDia reads it and statusCierre
                // checks it for the current day.
                String cadena = "CREATE TABLE CIERRECAJA (\n" +
                        "    ID          INTEGER      PRIMARY KEY AUTOINCREMENT,\n" +
                        "    NUMDOC      VARCHAR (10) NOT NULL,\n" +
                        "    FECHAACTUAL DATETIME,\n" +
                        "    IDUSUARIO   INT          NOT NULL,\n" +
                        "    FECHACIERRE DATE         NOT NULL\n" +
                        ");\n";
                db.execSQL(cadena);
            } catch (Exception e) { }

            try {
                // detallevisita links visits to clients; getCustomers inner-joins on it, so a
                // client with no row here never shows up in customer lists.
                db.execSQL("CREATE TABLE detallevisita (  idvisita  INT, idcliente INT );\n");
            } catch (Exception e) { }

            try {
                db.execSQL("alter table usuario  add LGHOSTLOCAL int");
            } catch (Exception e) { }

            try {
                // The default of 0 means items stored before the column existed read back a cost
                // of 0 in getItems instead of null.
                db.execSQL("alter table item   add costo double DEFAULT 0");
            } catch (Exception e) { }

            try {
                // With the default of 1, users stored before this column existed get 1, which
                // getLogin then copies into setControlvecimiento.
                db.execSQL("alter table usuario  add CONTROL_VENCIMIENTO int DEFAULT 1");
            } catch (Exception e) { }

            try {
                db.execSQL("alter table usuario  add FRMPRINTER varchar(10) ");
            } catch (Exception e) { }


            try {
                // llave is read back by getPedidosAll; the same column is added to notavisita and
                // RECAUDACION below.
                db.execSQL("alter table pedido  add llave varchar(20)");
            } catch (Exception e) { }

            try {
                db.execSQL("alter table pedidodet  add recargo double default 0");
            } catch (Exception e) { }

            try {
                db.execSQL("alter table notavisita  add llave varchar(20)");
            } catch (Exception e) { }
            try {
                db.execSQL("alter table notavisita  add FECHA_INICIO DATETIME");
                db.execSQL("alter table notavisita  add FECHA_FIN DATETIME");
            } catch (Exception e) { }


            try {
                db.execSQL("alter table RECAUDACION  add llave varchar(20)");
            } catch (Exception e) { }

            try {
                // getFacturasPagadasPrint groups collections by idgrupo; rows written before the
                // column existed fall into group 0.
                db.execSQL("alter table RECAUDACION  add idgrupo int default 0");
            } catch (Exception e) { }

            try {
                // getCustomers sums this column per client, so the 0 default keeps older
                // receivables from adding to that sum.
                db.execSQL("alter table cxc  add color INT DEFAULT 0");
            } catch (Exception e) { }

            try {
                db.execSQL("alter table pedido   add TIPOVENTA INT DEFAULT 0");
                db.execSQL("alter  table pedido   add SECUENCIAL INT DEFAULT 0");
                db.execSQL("alter  table pedido   add CLAVE_ACCESO varchar(40) ");
            } catch (Exception e) { }


            try {
                // PARAMETROS text columns are added to usuario, item, cxc and cliente; getLogin
                // reads the user one into setParametrosJSON.
                db.execSQL("alter table item  add PARAMETROS varchar(2000)");
            } catch (Exception e) { }

            try {
                db.execSQL("alter table cxc  add PARAMETROS varchar(2000)");
            } catch (Exception e) { }



            try {
                db.execSQL("alter table cliente  add PARAMETROS varchar(2000)");
            } catch (Exception e) { }



            // The outer catch below is reached only by failures outside the per-statement tries,
            // such as opening the database or reading the message string.
            db.close();
            hdb.close();
            respuesta.setCodigo(Constantes.CODIGO_OK);
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        }
        catch (Exception e) {
            Log.i("error actualizar", e.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }
    }
    /**
     * Inserts one row and reports the new row id as the response code, so a caller can read back
     * the generated key. SQLiteDatabase.insert returns -1 instead of throwing on a constraint
     * failure, so a code of "-1" arrives with the success message and means nothing was written;
     * exceptions, for example while opening the database, give CODIGO_ERROR.
     */
    public static Mensajes setDatos(String strTabla, ContentValues valores)
    {

        Mensajes respuesta = new Mensajes();
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            Long insertar = db.insert(strTabla, null, valores);
            db.close();
            hdb.close();

            respuesta.setCodigo(insertar.toString());
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception err) {
            Log.i("error insertar" + strTabla, err.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }

        return respuesta;
    }

    /**
     * Adds two fixed TIPOVISITA rows with ids -1 and -2. Any failure, such as a constraint
     * violation when the rows already exist, is discarded without logging.
     */
    public static void setTemporal()
    {
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            // The positional VALUES list depends on TIPOVISITA having exactly four columns in this
            // order.
            db.execSQL("INSERT INTO TIPOVISITA VALUES(-1, 'PEDIDO','TIPOVISITA', 0)");
            db.execSQL("INSERT INTO TIPOVISITA VALUES(-2, 'RECAUDACION','TIPOVISITA', 0)");

            db.close();
            hdb.close();
        } catch (Exception err) { }
    }

    /**
     * Inserts every row into one table over a single open database. The response code is the row
     * id returned by the last insert only, so it says nothing about earlier rows; an empty list
     * leaves it at "0". Each row is logged in full, which adds time on large loads.
     */
    public static Mensajes setDatos(String strTabla, ArrayList<ContentValues> valores)
    {

        Mensajes respuesta = new Mensajes();
        try {
            Long insertar = 0L;
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();
            // The start and end log lines carry timestamps so the duration of a bulk load can be
            // read from the log.
            Log.i("Inicio Insertanto "+strTabla, Utils.getStrDateTimeActual()  );
            if(strTabla.compareTo("cliente")==0)

            {

            }
            for (ContentValues contentValues : valores) {
                insertar = db.insert(strTabla, null, contentValues);
                Log.i("Insertanto "+strTabla, contentValues.toString()  );
            }
            Log.i("Fin Insertanto "+strTabla, Utils.getStrDateTimeActual()  );
            db.close();
            hdb.close();

            respuesta.setCodigo(insertar.toString());
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception err) {
            Log.i("error insertar" + strTabla, err.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }

        return respuesta;
    }


    /**
     * Loads rows for several catalog tables in one pass: each ContentValues names its own
     * destination table under the key TABLA, and its NAME entry only identifies the row in the
     * error log. A failing row is logged and skipped so the rest still load; the response code is
     * the id from the last insert attempted.
     */
    public static Mensajes setCatalogos(ArrayList<ContentValues> valores)
    {

        Mensajes respuesta = new Mensajes();
        try {
            Long insertar = 0L;
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();
            Log.i("Inicio Insertanto Catalogos", Utils.getStrDateTimeActual()  );
            for (ContentValues contentValues : valores)
            {
                try {
                    insertar = db.insert(contentValues.getAsString("TABLA"), null, contentValues);
                }catch (Exception e)
                {
                    Log.i("Error al insertar:", contentValues.getAsString("NAME")  );
                }

                Log.i("Insertanto "+contentValues.getAsString("TABLA"), contentValues.toString()  );
            }
            Log.i("Fin Insertanto Catalogos", Utils.getStrDateTimeActual()  );
            db.close();
            hdb.close();

            respuesta.setCodigo(insertar.toString());
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception e) {
            Log.i("error insertar", e.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }

        return respuesta;
    }

    /**
     * Writes a batch of rows, possibly to different tables, described by the manager's list of
     * table and ContentValues pairs. The response code is CODIGO_OK whenever no exception escapes,
     * since the ids returned by insert are not inspected.
     */
    public static Mensajes setDatos(DbManagerObject manager)  {

        Mensajes respuesta = new Mensajes();
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            // With getTransaccional() equal to 1 the inserts are wrapped in one transaction, so
            // they are committed together and far faster than one implicit transaction per row;
            // any other value runs each insert on its own.
            if (manager.getTransaccional() == 1) {
                // IMMEDIATE takes SQLite's write lock before the first insert, so no other writer
                // can slip in between rows of this batch.
                db.execSQL("BEGIN IMMEDIATE TRANSACTION");
            }
            for (SqlObjectsManager iter : manager.getContentvalues()) {

                db.insert(iter.Tabla, null, iter.cv);
            }

            if (manager.getTransaccional() == 1) {
                db.execSQL("COMMIT TRANSACTION");
            }
            db.close();
            hdb.close();

            respuesta.setCodigo(Constantes.CODIGO_OK);
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception e) {
            Log.i("error insertar ", e.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }

        return respuesta;
    }

    /**
     * Updates the row whose id column equals intId, passing the id as a bound argument. The
     * response code is the number of rows changed: "1" for a match, "0" when no row has that id,
     * and CODIGO_ERROR only when the statement fails.
     */
    public static Mensajes updateDatos(String strTabla, ContentValues valores,int intId)
    {

        Mensajes respuesta = new Mensajes();
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            int actualizados = db.update(strTabla, valores, "id=?", new String[]{String.valueOf(intId)});
            db.close();
            hdb.close();

            respuesta.setCodigo(String.valueOf(actualizados));
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception err) {
            Log.i("error actualizar" + strTabla, err.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }

        return respuesta;
    }
    /**
     * Removes every row from the named table; failures are only written to the log.
     */
    public static void deleteDatos(String strTabla) {
        Mensajes respuesta = new Mensajes();

        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            db.execSQL("DELETE from " + strTabla);
            db.close();
            hdb.close();
            respuesta.setCodigo(Constantes.CODIGO_OK);
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception err) {
            Log.i("error actualizar" + strTabla, err.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));

        }
    }
    /**
     * Clears visit links for every client except those whose cliente row has origen=1; those links
     * are kept.
     */
    public static void deleteDetalleVisita() {
        Mensajes respuesta = new Mensajes();

        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            // Example: with client 5 at origen 1 and client 6 at origen 0, links for 5 stay, links
            // for 6 go, and a link to an idcliente with no cliente row at all also goes, since it
            // is not in the subquery result.
            db.execSQL("delete from detallevisita where idcliente not in (select id from cliente where origen=1)");
            db.close();
            hdb.close();
            respuesta.setCodigo(Constantes.CODIGO_OK);
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception e) {
            Log.i("error actualizar", e.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }
    }
    /**
     * Deletes rows where campoId equals value written as a quoted text literal. SQLite's column
     * affinity still converts '5' to a number when campoId is an INTEGER column, so this variant
     * also matches numeric ids.
     */
    public static void deleteDatos(String strTabla, String campoId, String value) {
        Mensajes respuesta = new Mensajes();

        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            db.execSQL("DELETE from " + strTabla + " where " + campoId + "='" + value + "'");
            db.close();
            hdb.close();
            respuesta.setCodigo(Constantes.CODIGO_OK);
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception err) {
            Log.i("error borrar" + strTabla, err.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }
    }
    /**
     * Same as the text variant, but value is written unquoted as a number.
     */
    public static void deleteDatos(String strTabla, String campoId, int value) {
        Mensajes respuesta = new Mensajes();

        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            db.execSQL("DELETE from " + strTabla + " where " + campoId + "=" + value);
            db.close();
            hdb.close();

            respuesta.setCodigo(Constantes.CODIGO_OK);
            respuesta.setMensaje(contexto.getString(R.string.registrocorrecto));
        } catch (Exception err) {
            Log.i("error borrar" + strTabla, err.getMessage());
            respuesta.setCodigo(Constantes.CODIGO_ERROR);
            respuesta.setMensaje(contexto.getString(R.string.errorinsertar));
        }
    }
    /**
     * Shortcut for queries that have no ? placeholders.
     */
    private static Cursor getDatos(String Sql) {
        return getDatos(Sql, new String[0]);
    }

    /**
     * Runs a raw query on the shared helper's writable database and hands the open cursor to the
     * caller, who owns it and must close it; the database itself stays open. args fill the ?
     * placeholders in order.
     */
    private static Cursor getDatos(String Sql, String[] args) {
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        // busy-wait until no thread holds the database lock
        while (db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads()) {

        }
        Cursor c = db.rawQuery(Sql, args);
        return c;
    }

    /**
     * Reads connection parameters from the first row of PARAMETROS. With an empty table only ruc
     * is set, to an empty string, which is the sign that no row was found; the other fields keep
     * whatever Parametros starts with.
     */
    public static Parametros getParametros(){

        Parametros parametro = new Parametros();
        String SQL="SELECT URL,USUARIO,RUC,BODEGA FROM PARAMETROS";
        Cursor c = getDatos(SQL);

        if (c.getCount() != 0) {
            c.moveToFirst();
            parametro.setUrl(c.getString(c.getColumnIndex("URL")));
            parametro.setUsuario(c.getString(c.getColumnIndex("USUARIO")));
            parametro.setRuc(c.getString(c.getColumnIndex("RUC")));
            parametro.setBodega(c.getString(c.getColumnIndex("BODEGA")));
        }else{
            parametro.setRuc("");
        }
        return parametro;
    }

    /**
     * Reads id and name from any table with that shape into Catalogo objects. filtro is appended
     * right after the table name, so it must start with a space and a WHERE or ORDER BY clause,
     * for example " where _id=3"; SQLite accepts the _id alias inside WHERE. An empty filter
     * returns the whole table in whatever order SQLite yields.
     */
    public static ArrayList<Catalogo> getCatalogo(String catalogoName,String filtro) {

        ArrayList<Catalogo> catalogoList = new ArrayList<Catalogo>();
        // The _id alias matches the column name Android's CursorAdapter requires, so the same
        // query shape serves the cursor-returning variants below.
        String SQL = "SELECT id as _id ,name as nombre FROM  " + catalogoName;
        if(filtro.length()>0){
            SQL+=filtro;
        }
        Cursor c = getDatos(SQL);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Catalogo catalogo = new Catalogo();
            catalogo.setId(c.getInt(c.getColumnIndex("_id")));
            catalogo.setName(c.getString(c.getColumnIndex("nombre")));
            catalogoList.add(catalogo);

            c.moveToNext();
        }

        c.close();

        return catalogoList;
    }
    /**
     * Same query as getCatalogo with a filter, but returns the open cursor still positioned before
     * the first row; the caller must close it.
     */
    public static Cursor getCatalogoCursor(String catalogoName,String filtro) {

        String SQL = "SELECT id as _id ,name as nombre FROM  " + catalogoName;
        if(filtro.length()>0){
            SQL+=filtro;
        }
        Cursor c = getDatos(SQL);
        return c;
    }
    /**
     * Maps notavisita rows, including llave. Values are read by position 0 to 10, so the order of
     * the SELECT list is part of the contract: inserting a column in the middle shifts every later
     * getter.
     */
    public static ArrayList<NotaVisita> getNotaVisita(String filtro) {

        ArrayList<NotaVisita> notaVisitasList = new ArrayList<NotaVisita>();
        String SQL = "SELECT id as _id,nota,c_lng,c_lat,idtipovisita as visita,idsalesman as salesman,fecha,sincronizado,idcustomer as customer,nombrefoto,llave FROM notavisita";

        if(filtro.length()>0){
            SQL+=filtro;
        }
        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            NotaVisita notaVisita = new NotaVisita();
            notaVisita.setId(c.getInt(0));
            notaVisita.setNota(c.getString(1));
            notaVisita.setLongitud(c.getDouble(2));
            notaVisita.setLatitud(c.getDouble(3));
            notaVisita.setIdtipovisita(c.getInt(4));
            notaVisita.setIdsaleman(c.getInt(5));
            // fecha holds date and time, so it is parsed with stringToDateTime rather than
            // stringToDate.
            notaVisita.setFecha(Utils.stringToDateTime(c.getString(6)));
            notaVisita.setSincronizado(c.getInt(7));
            notaVisita.setIdcustomer(c.getInt(8));
            notaVisita.setFoto(c.getString(9));
            notaVisita.setLlave(c.getString(10));

            notaVisitasList.add(notaVisita);
            c.moveToNext();
        }

        c.close();

        return notaVisitasList;
    }

    /**
     * Like getNotaVisita but without llave, and with the related customer and visit type attached.
     * Each note costs two further queries, so the work grows with the number of notes.
     */
    public static ArrayList<NotaVisita> getNotaVisitas(String filtro) {

        ArrayList<NotaVisita> notaVisitasList = new ArrayList<NotaVisita>();
        String SQL = "SELECT id as _id,nota,c_lng,c_lat,idtipovisita as visita,idsalesman as salesman,fecha,sincronizado,idcustomer as customer,nombrefoto FROM notavisita";

        if(filtro.length()>0){
            SQL+=filtro;
        }
        Cursor c = getDatos(SQL);


        c.moveToFirst();
        while (!c.isAfterLast()) {

            NotaVisita notaVisita = new NotaVisita();
            notaVisita.setId(c.getInt(0));
            notaVisita.setNota(c.getString(1));
            notaVisita.setLongitud(c.getDouble(2));
            notaVisita.setLatitud(c.getDouble(3));
            notaVisita.setIdtipovisita(c.getInt(4));
            notaVisita.setIdsaleman(c.getInt(5));
            notaVisita.setFecha(Utils.stringToDateTime(c.getString(6)));
            notaVisita.setSincronizado(c.getInt(7));
            notaVisita.setIdcustomer(c.getInt(8));
            notaVisita.setFoto(c.getString(9));
            // Both lookups share one try, so a failure in the first also skips the second.
            // Example: a note whose client has no detallevisita row gets an empty list from
            // getCustomers, get(0) throws IndexOutOfBoundsException, and the note is kept with
            // neither customer nor visit type set.
            try {
                notaVisita.setCustomer(getCustomers(" and id="+notaVisita.getIdcustomer()).get(0));
                notaVisita.setTipoVisita(getCatalogo("tipovisita", " where _id="+notaVisita.getIdtipovisita()).get(0));
            }catch (Exception e)
            {}
            notaVisitasList.add(notaVisita);
            c.moveToNext();
        }

        c.close();

        return notaVisitasList;
    }

    /**
     * Returns an open cursor over the whole catalog sorted by name. The loop walks it to the end
     * before returning, so the cursor comes back positioned after the last row; a consumer must
     * move it, for example with moveToFirst, before reading, and must close it.
     */
    public static Cursor getCatalogo(String catalogoName) {

        ArrayList<Catalogo> catalogoList = new ArrayList<Catalogo>();
        String SQL = "SELECT id as _id ,name as nombre FROM  " + catalogoName+" order by nombre";

        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            Catalogo catalogo = new Catalogo();
            catalogo.setId(c.getInt(c.getColumnIndex("_id")));
            catalogo.setName(c.getString(c.getColumnIndex("nombre")));
            catalogoList.add(catalogo);

            c.moveToNext();
        }

        return c;
    }

    /**
     * Lists the receivables a single collection paid, joining itemrecaudacion.IDFAC to
     * cxc.idInvoice and restricting to IDREC. Issue and due dates are passed on as the raw stored
     * strings, without parsing.
     */
    public static ArrayList<FacturasPagadas> getFacturasPagadas(int idRecaudacion){
        ArrayList<FacturasPagadas> facturasList = new ArrayList<FacturasPagadas>();

        String SQL = "select cxc.referencia,cxc.fecha,cxc.vence,cxc.cuota " +
                "   from itemrecaudacion,cxc " +
                " where  cxc.idInvoice=itemrecaudacion.IDFAC and itemrecaudacion.IDREC="+idRecaudacion;

        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            FacturasPagadas facturasPagadas = new FacturasPagadas();
            facturasPagadas.setNumeroFactura(c.getString(0));
            facturasPagadas.setFechaEmision(c.getString(1));
            facturasPagadas.setFechaVencimiento(c.getString(2));
            facturasPagadas.setNumerocuota(c.getInt(3));

            facturasList.add(facturasPagadas);
            c.moveToNext();
        }




        return facturasList;
    }

    /**
     * Cursor over the catalog rows whose id equals id, filtered through the _id alias; like the
     * other cursor variants it comes back positioned after its last row.
     */
    public static Cursor getCatalogo(String catalogoName, int id) {

        ArrayList<Catalogo> catalogoList = new ArrayList<Catalogo>();
        String SQL = "SELECT id as _id ,name as nombre FROM  " + catalogoName + " where _id=" + id;

        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            Catalogo catalogo = new Catalogo();
            catalogo.setId(c.getInt(c.getColumnIndex("_id")));
            catalogo.setName(c.getString(c.getColumnIndex("nombre")));
            catalogoList.add(catalogo);

            c.moveToNext();
        }

        return c;
    }

    /**
     * Checks credentials against the locally stored user row, which must have the id held in
     * Contexto.parametro's usuario and a login equal to usuario ignoring case. Single quotes in
     * usuario are doubled before it is embedded, so a login such as ab'c stays one string literal.
     * The result is one of three fixed strings: "ok", "Clave incorrecta" or "Usuario no existe".
     */
    public static String getLogin(String usuario, String clave) {


        // The id condition ties login to the single user configured in PARAMETROS, so a correct
        // login and password for any other user row still gives "Usuario no existe".
        String SQL = "SELECT ID,NAME AS NOMBRE,LOGIN,CLAVE,NOMBRE_EMPRESA,TELF_EMPRESA,WEB_EMPRESA,DIRECC_EMPRESA,URL_LOGO,NRO_LIN_PED,STOCK_LINEA,CONTROL_CUPOS,CAMBIA_PVP,CREA_CLIENTE,VENTA_EN_LINEA,SINCRONIZA_LINEA,TIEMPO_SINCRONIZACION,NOTA1,NOTA2,NOTA3,IDSALESMAN,IDCC,IDCP,IDBODEGA,LCONTROL_STOCK, USAR_BODEGA , MODIFICA_PRECIO , PORCENTAJE_PRECIO ,NOTIFICA_GESTION , MAIL_SUPERVISOR ,CELULAR_SUPERVISOR,DESC_MAX,BODEGAS,IVA,LPRINT,IDCLASEREPORTE,PARAMETROS,LGHOSTLOCAL,CONTROL_VENCIMIENTO " +
                " from usuario  where id= " + Contexto.parametro.getUsuario() + " and LOWER(login)='" + usuario.toLowerCase().replace("'", "''") + "'";
        Cursor c = getDatos(SQL);

        if (c.getCount() > 0) {


            c.moveToFirst();
            // The password check is an exact, case-sensitive String comparison against CLAVE, and
            // only the first matching row is examined.
            if (c.getString(c.getColumnIndex("CLAVE")).compareTo(clave) == 0) {
                Usuario user = new Usuario();
                user.setId(c.getInt(c.getColumnIndex("ID")));
                user.setName(c.getString(c.getColumnIndex("NOMBRE")));
                user.setLogin(c.getString(c.getColumnIndex("LOGIN")));
                user.setClave(c.getString(c.getColumnIndex("CLAVE")));
                user.setNombrempresa(c.getString(c.getColumnIndex("NOMBRE_EMPRESA")));
                user.setTelfempresa(c.getString(c.getColumnIndex("TELF_EMPRESA")));
                user.setWebempresa(c.getString(c.getColumnIndex("WEB_EMPRESA")));
                user.setDireccempresa(c.getString(c.getColumnIndex("DIRECC_EMPRESA")));
                user.setUrllogo(c.getString(c.getColumnIndex("URL_LOGO")));

                user.setNota1(c.getString(c.getColumnIndex("NOTA1")));
                user.setNota2(c.getString(c.getColumnIndex("NOTA2")));
                user.setNota3(c.getString(c.getColumnIndex("NOTA3")));
                user.setNrolinped(c.getInt(c.getColumnIndex("NRO_LIN_PED")));
                user.setIdsalesman(c.getInt(c.getColumnIndex("IDSALESMAN")));
                user.setIdcc(c.getInt(c.getColumnIndex("IDCC")));
                user.setIdcp(c.getInt(c.getColumnIndex("IDCP")));
                user.setIdbodega(c.getInt(c.getColumnIndex("IDBODEGA")));
                // The starting warehouse is stored twice so that idbodega can be changed later
                // while idbodegaoriginal keeps the value from the user row.
                user.setIdbodegaoriginal(c.getInt(c.getColumnIndex("IDBODEGA")));
                user.setStocklinea(c.getInt(c.getColumnIndex("STOCK_LINEA")));
                user.setControlcupos(c.getInt(c.getColumnIndex("CONTROL_CUPOS")));
                user.setCambiapvp(c.getInt(c.getColumnIndex("CAMBIA_PVP")));
                user.setCreacliente(c.getInt(c.getColumnIndex("CREA_CLIENTE")));
                user.setVentaenlinea(c.getInt(c.getColumnIndex("VENTA_EN_LINEA")));
                user.setSincronizalinea(c.getInt(c.getColumnIndex("SINCRONIZA_LINEA")));
                user.setTiemposincronizacion(c.getInt(c.getColumnIndex("TIEMPO_SINCRONIZACION")));

                user.setControlstock(c.getInt(c.getColumnIndex("LCONTROL_STOCK")));
                user.setUsarBodegas(c.getInt(c.getColumnIndex("USAR_BODEGA")));
                user.setModificarPrecios(c.getInt(c.getColumnIndex("MODIFICA_PRECIO")));
                user.setPorcentajeMaximoPrecio(c.getDouble(c.getColumnIndex("PORCENTAJE_PRECIO")));
                user.setNotificarGestion(c.getInt(c.getColumnIndex("NOTIFICA_GESTION")));
                user.setMailSupervisor(c.getString(c.getColumnIndex("MAIL_SUPERVISOR")));
                user.setCelularSupervisor(c.getString(c.getColumnIndex("CELULAR_SUPERVISOR")));
                user.setDescuentoMaximo(c.getDouble(c.getColumnIndex("DESC_MAX")));

                user.setBodegas(c.getString(c.getColumnIndex("BODEGAS")));
                user.setIva(c.getDouble(c.getColumnIndex("IVA")));
                user.setImpresora(c.getInt(c.getColumnIndex("LPRINT")));
                user.setIdclasereporte(c.getInt(c.getColumnIndex("IDCLASEREPORTE")));
                user.setParametrosJSON(c.getString(c.getColumnIndex("PARAMETROS")));
                user.setLghostlocal(c.getInt(c.getColumnIndex("LGHOSTLOCAL")));
                user.setControlvecimiento(c.getInt(c.getColumnIndex("CONTROL_VENCIMIENTO")));
                // Success publishes the user globally and copies its IVA rate into Constantes.IVA,
                // which getItemsReport, getItemsReportPlastife and getUltimaventa use to add tax
                // to prices.
                Contexto.usuario = user;
                Constantes.IVA = Contexto.usuario.getIva();
                return "ok";

            } else {
                return "Clave incorrecta";
            }
        } else {
            return "Usuario no existe";
        }


    }

    /**
     * The query has no ORDER BY, so rows come back in whatever order SQLite yields. Like the other
     * cursor variants it is returned positioned after its last row.
     */
    public static Cursor getCatalogoOrderId(String catalogoName) {

        ArrayList<Catalogo> catalogoList = new ArrayList<Catalogo>();
        String SQL = "SELECT id as _id ,name as nombre FROM  " + catalogoName ;

        Cursor c = getDatos(SQL);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Catalogo catalogo = new Catalogo();
            catalogo.setId(c.getInt(c.getColumnIndex("_id")));
            catalogo.setName(c.getString(c.getColumnIndex("nombre")));
            catalogoList.add(catalogo);

            c.moveToNext();
        }
        return c;
    }


    public static Cursor getCatalogoOrderIdAll(String catalogoName) {

        ArrayList<Catalogo> catalogoList = new ArrayList<Catalogo>();
        String SQL = "SELECT _ID,NOMBRE FROM (SELECT id as _id ,name as nombre FROM  " + catalogoName;
        SQL += " union all select -1 AS _ID,\"TODOS\" AS NOMBRE) ORDER BY _ID" ;

        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            Catalogo catalogo = new Catalogo();
            catalogo.setId(c.getInt(c.getColumnIndex("_id")));
            catalogo.setName(c.getString(c.getColumnIndex("nombre")));
            catalogoList.add(catalogo);

            c.moveToNext();
        }
        return c;
    }


    public static Cursor getProveedor() {

        ArrayList<Catalogo> catalogoList = new ArrayList<Catalogo>();
        String SQL = "SELECT _ID,NOMBRE FROM (SELECT id as _id ,name as nombre FROM  supplier ";
        SQL += " union all select -1 AS _ID,\" TODOS\" AS NOMBRE) ORDER BY nombre asc" ;

        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            Catalogo catalogo = new Catalogo();
            catalogo.setId(c.getInt(c.getColumnIndex("_id")));
            catalogo.setName(c.getString(c.getColumnIndex("nombre")));
            catalogoList.add(catalogo);

            c.moveToNext();
        }
        return c;
    }
    /**
     * Builds customer records from CLIENTE joined to DETALLEVISITA, so only clients with at least
     * one visit link are returned. DISTINCT applies to the whole selected row, and idvisita is
     * part of it, so a client linked to three visits comes back three times.
     */
    public static ArrayList<Customer> getCustomers(String filtro) {

        ArrayList<Customer> customerList = new ArrayList<Customer>();
        // The correlated subqueries compute per-client figures: visitado counts notes whose fecha
        // contains today's date string, saldo and color sum that client's cxc rows (NULL when
        // there are none), and vencido counts cxc rows due before date('now'), which SQLite
        // evaluates in UTC. Example: cxc rows with saldo 10 and 5.5, one due yesterday, give saldo
        // 15.5 and vencido 1.
        String SQL = "SELECT distinct PARAMETROS,origen,id,ruc,name,comercio,address,city,email,phone,pvp,codigo,opcionpvp,idsalesman,idzona,notas,secuencia, cupo,tipocliente,diascredito,horavisita,longitud,latitud,DETALLEVISITA.idvisita," +
                "(SELECT count(id) as visita from notavisita where idcustomer=cliente.id  and fecha like'%" + Utils.getStrDateActual() + "%') as visitado," +
                "(select sum(saldo) as saldo from cxc where idcustomer=cliente.id) as saldo," +
                "(select sum(color) as color from cxc where idcustomer=cliente.id) as color, " +
                "(select count(id) from cxc where idcustomer=cliente.id and Date(vence) < (select date ('now'))) as vencido   FROM CLIENTE,DETALLEVISITA " +
                "where CLIENTE.ID=DETALLEVISITA.IDCLIENTE ";

        // The filter follows the join condition, so it must begin with " and ...". Supplying one
        // also drops the default ORDER BY SECUENCIA,NAME, so a caller wanting that order has to
        // include it in the filter.
        if (filtro.length() > 0) {
            SQL += filtro;
        } else {
            SQL += " ORDER BY SECUENCIA,NAME";
        }
        Cursor c = getDatos(SQL);


        c.moveToFirst();
        while (!c.isAfterLast()) {
            Customer customer = new Customer();
            customer.setOrigen(c.getInt(c.getColumnIndex("origen")));
            customer.setId(c.getInt(c.getColumnIndex("id")));
            customer.setRuc(c.getString(c.getColumnIndex("ruc")));
            customer.setName(c.getString(c.getColumnIndex("name")));
            customer.setComercio(c.getString(c.getColumnIndex("comercio")));

            customer.setAddress(c.getString(c.getColumnIndex("address")));
            customer.setCity(c.getString(c.getColumnIndex("city")));
            customer.setEmail(c.getString(c.getColumnIndex("email")));
            customer.setPhone(c.getString(c.getColumnIndex("phone")));

            customer.setPvp(c.getInt(c.getColumnIndex("pvp")));
            customer.setCodigo(c.getString(c.getColumnIndex("codigo")));
            customer.setOpcionpvp(c.getString(c.getColumnIndex("opcionpvp")));
            customer.setIdZona(c.getInt(c.getColumnIndex("idzona")));
            customer.setNotas(c.getString(c.getColumnIndex("notas")));
            customer.setSecuencia(c.getInt(c.getColumnIndex("secuencia")));
            customer.setCupo(c.getDouble(c.getColumnIndex("cupo")));
            customer.setTipocliente(c.getInt(c.getColumnIndex("tipocliente")));
            customer.setDiascredito(c.getInt(c.getColumnIndex("diascredito")));
            customer.setNotas(c.getString(c.getColumnIndex("horavisita")));
            customer.setLongitud(c.getDouble(c.getColumnIndex("longitud")));
            customer.setLatitud(c.getDouble(c.getColumnIndex("latitud")));
            customer.setIdvisita(c.getInt(c.getColumnIndex("idvisita")));
            customer.setVisitado(c.getInt(c.getColumnIndex("visitado")));
            // saldo is read as text, so a client with no cxc rows gets null here rather than a
            // number.
            customer.setSaldo(c.getString(c.getColumnIndex("saldo")));
            customer.setColor(c.getInt(c.getColumnIndex("color")));
            customer.setVencido(c.getInt(c.getColumnIndex("vencido")));
            customerList.add(customer);
            c.moveToNext();
        }
        c.close();

        return customerList;
    }


    /**
     * Counts today's notes for one client with the same date-substring match as getCustomers;
     * count(*) always produces one row, so reading after moveToFirst never meets an empty cursor.
     */
    public static int getVisita(int idCustomer) {


        String SQL = "SELECT count(*) as visita from notavisita  where idcustomer=" + idCustomer + " and fecha like'%" + Utils.getStrDateActual() + "%'";


        Cursor c = getDatos(SQL);

        c.moveToFirst();
        int visitas = c.getInt(0);
        c.close();
        return visitas;
    }


    /**
     * Sums the balance of all cxc rows of the client and formats it with Utils.doubleToString.
     */
    public static String getSaldo(int idCustomer) {


        String SQL = "SELECT sum(saldo) as saldo from cxc  where idcustomer=" + idCustomer;


        Cursor c = getDatos(SQL);

        c.moveToFirst();
        String saldo = Utils.doubleToString(c.getDouble(0));
        c.close();
        return saldo;
    }

    /**
     * Reads one item's stock, from its per-warehouse column when the user works with warehouses,
     * otherwise from the general stock column. The warehouse number is padded to two digits: 3
     * reads stk03, 12 reads stk12. Any failure, such as no ITEM row so getDouble runs on an empty
     * cursor, or a column that does not exist, returns 0.
     */
    public static Double getStock(int idBodega, int idProducto) {


        String bodega = String.valueOf(idBodega);
        if (bodega.length() == 1)
            bodega = "0" + bodega;
        String SQL;

        if (Contexto.usuario.getUsarBodegas() == 1)
            SQL = "SELECT stk" + bodega + " FROM ITEM where id=" + idProducto;
        else
            SQL = "SELECT stock  FROM ITEM where id=" + idProducto;

        Double stock = 0D;
        try {

            Cursor c = getDatos(SQL);

            c.moveToFirst();
            stock = c.getDouble(0);
        } catch (Exception e) {
        }
        return stock;
    }

    /**
     * Maps a warehouse number to its ITEM column: 0 gives stk00, 7 gives stk07, 25 gives stk25.
     * Only the string length is checked, so 100 gives stk100 and -1 gives stk-1.
     */
    private static String getCampoBodega(int idBodega) {
        String bodega = String.valueOf(idBodega);
        if (bodega.length() == 1)
            bodega = "0" + bodega;
        return "stk" + bodega;
    }

    /**
     * Loads items with their five price tiers, general and per-warehouse stock, unit data, cost
     * and promotions. filtro is appended after FROM ITEM, so it must start with WHERE or ORDER BY.
     * line numbers the results from 1 in cursor order.
     */
    public static ArrayList<Item> getItems(String filtro) {

        ArrayList<Item> itemsList = new ArrayList<Item>();
        String SQL = "SELECT id,name,note,partnumber,codigo2,price,priceb,pricec,priced, pricee,stock,stk00,stk01,stk02,stk03,stk04,stk05,stk06,stk07,stk08,stk09,stk10,stk11,stk12,stk13,stk14,stk15,stk16,stk17,stk18,stk19,stk20,stk21,stk22,stk23,stk24,stk25,stk26,stk27,stk28,stk29,stk30, unidadescaja,iva,isservice,tipo,pedido,noesventa,noteunidad,costo,PARAMETROS  FROM ITEM ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);
        c.moveToFirst();
        int line = 1;
        while (!c.isAfterLast()) {

            Item items = new Item();
            items.setId(c.getString(c.getColumnIndex("id")));
            items.setName(c.getString(c.getColumnIndex("name")));
            items.setNote(c.getString(c.getColumnIndex("note")));
            items.setPartnumber(c.getString(c.getColumnIndex("partnumber")));
            items.setCodigo2(c.getString(c.getColumnIndex("codigo2")));

            items.setPrice(c.getDouble(c.getColumnIndex("price")));
            items.setPriceb(c.getDouble(c.getColumnIndex("priceb")));
            items.setPricec(c.getDouble(c.getColumnIndex("pricec")));
            items.setPriced(c.getDouble(c.getColumnIndex("priced")));
            items.setPricee(c.getDouble(c.getColumnIndex("pricee")));

            items.setIsservice(c.getInt(c.getColumnIndex("isservice")));

            // Service items, isservice not 0, get a fixed 1000 in the general and every
            // per-warehouse stock field whatever the columns hold, so any quantity up to 1000 fits
            // within the reported stock.
            if (items.getIsservice() == 0) {
                items.setStock(c.getDouble(c.getColumnIndex("stock")));
                items.setStk00(c.getDouble(c.getColumnIndex("stk00")));
                items.setStk01(c.getDouble(c.getColumnIndex("stk01")));
                items.setStk02(c.getDouble(c.getColumnIndex("stk02")));
                items.setStk03(c.getDouble(c.getColumnIndex("stk03")));
                items.setStk04(c.getDouble(c.getColumnIndex("stk04")));
                items.setStk05(c.getDouble(c.getColumnIndex("stk05")));
                items.setStk06(c.getDouble(c.getColumnIndex("stk06")));
                items.setStk07(c.getDouble(c.getColumnIndex("stk07")));
                items.setStk08(c.getDouble(c.getColumnIndex("stk08")));
                items.setStk09(c.getDouble(c.getColumnIndex("stk09")));
                items.setStk10(c.getDouble(c.getColumnIndex("stk10")));
                items.setStk11(c.getDouble(c.getColumnIndex("stk11")));
                items.setStk12(c.getDouble(c.getColumnIndex("stk12")));
                items.setStk13(c.getDouble(c.getColumnIndex("stk13")));
                items.setStk14(c.getDouble(c.getColumnIndex("stk14")));
                items.setStk15(c.getDouble(c.getColumnIndex("stk15")));
                items.setStk16(c.getDouble(c.getColumnIndex("stk16")));
                items.setStk17(c.getDouble(c.getColumnIndex("stk17")));
                items.setStk18(c.getDouble(c.getColumnIndex("stk18")));
                items.setStk19(c.getDouble(c.getColumnIndex("stk19")));
                items.setStk20(c.getDouble(c.getColumnIndex("stk20")));
                items.setStk21(c.getDouble(c.getColumnIndex("stk21")));
                items.setStk22(c.getDouble(c.getColumnIndex("stk22")));
                items.setStk23(c.getDouble(c.getColumnIndex("stk23")));
                items.setStk24(c.getDouble(c.getColumnIndex("stk24")));
                items.setStk25(c.getDouble(c.getColumnIndex("stk25")));
                items.setStk26(c.getDouble(c.getColumnIndex("stk26")));
                items.setStk27(c.getDouble(c.getColumnIndex("stk27")));
                items.setStk28(c.getDouble(c.getColumnIndex("stk28")));
                items.setStk29(c.getDouble(c.getColumnIndex("stk29")));
            } else {
                items.setStock(1000D);
                items.setStk00(1000D);
                items.setStk01(1000D);
                items.setStk02(1000D);
                items.setStk03(1000D);
                items.setStk04(1000D);
                items.setStk05(1000D);
                items.setStk06(1000D);
                items.setStk07(1000D);
                items.setStk08(1000D);
                items.setStk09(1000D);
                items.setStk10(1000D);
                items.setStk11(1000D);
                items.setStk12(1000D);
                items.setStk13(1000D);
                items.setStk14(1000D);
                items.setStk15(1000D);
                items.setStk16(1000D);
                items.setStk17(1000D);
                items.setStk18(1000D);
                items.setStk19(1000D);
                items.setStk20(1000D);
                items.setStk21(1000D);
                items.setStk22(1000D);
                items.setStk23(1000D);
                items.setStk24(1000D);
                items.setStk25(1000D);
                items.setStk26(1000D);
                items.setStk27(1000D);
                items.setStk28(1000D);
                items.setStk29(1000D);

            }
            items.setUnidadescaja(c.getDouble(c.getColumnIndex("unidadescaja")));
            items.setIva(c.getInt(c.getColumnIndex("iva")));
            items.setTipo(c.getString(c.getColumnIndex("tipo")));
            items.setPedido(c.getDouble(c.getColumnIndex("pedido")));
            items.setNoventa(c.getInt(c.getColumnIndex("noesventa")));
            items.setNoteunidad(c.getString(c.getColumnIndex("noteunidad")));
            items.setLine(line);
            // getPromociones(int) runs three more queries per item, so loading many items
            // multiplies the work; the id must parse as an integer, or Integer.parseInt throws and
            // the whole call fails.
            items.setPromocions(getPromociones(Integer.parseInt(items.getId())));
            items.setCosto(c.getDouble(c.getColumnIndex("costo")));

            itemsList.add(items);
            c.moveToNext();
            line++;
        }
        c.close();

        return itemsList;
    }

    /**
     * Turns each matching item into a blank order line and carries over quantity and unit discount
     * from the entry in listaDetalle with the same item id, compared as strings. Example: an entry
     * for item "15" with cantidad 4 gives the new line for 15 a cantidad of 4, while the other
     * items start at 0. bultos and unidades always start at 0.
     */
    public static ArrayList<DetallePedido> getItemsDetallePedido(String filtro, ArrayList<DetallePedido> listaDetalle) {

        ArrayList<DetallePedido> detallePedidos = new ArrayList<DetallePedido>();
        String SQL = "SELECT id,name,note,partnumber,codigo2,price,priceb,pricec,priced, pricee,stock,stk00,stk01,stk02,stk03,stk04,stk05,stk06,stk07,stk08,stk09,stk10,stk11,stk12,stk13,stk14,stk15,stk16,stk17,stk18,stk19,stk20,stk21,stk22,stk23,stk24,stk25,stk26,stk27,stk28,stk29,stk30 ,unidadescaja,iva,isservice,tipo,pedido,noesventa,noteunidad  FROM ITEM ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);


        c.moveToFirst();
        int line = 1;
        while (!c.isAfterLast()) {


            Item items = new Item();
            items.setId(c.getString(c.getColumnIndex("id")));
            items.setName(c.getString(c.getColumnIndex("name")));
            items.setNote(c.getString(c.getColumnIndex("note")));
            items.setPartnumber(c.getString(c.getColumnIndex("partnumber")));
            items.setCodigo2(c.getString(c.getColumnIndex("codigo2")));

            items.setPrice(c.getDouble(c.getColumnIndex("price")));
            items.setPriceb(c.getDouble(c.getColumnIndex("priceb")));
            items.setPricec(c.getDouble(c.getColumnIndex("pricec")));
            items.setPriced(c.getDouble(c.getColumnIndex("priced")));
            items.setPricee(c.getDouble(c.getColumnIndex("pricee")));

            // Unlike getItems, stock here comes from the stored columns even for service items.
            items.setStock(c.getDouble(c.getColumnIndex("stock")));
            items.setStk00(c.getDouble(c.getColumnIndex("stk00")));
            items.setStk01(c.getDouble(c.getColumnIndex("stk01")));
            items.setStk02(c.getDouble(c.getColumnIndex("stk02")));
            items.setStk03(c.getDouble(c.getColumnIndex("stk03")));
            items.setStk04(c.getDouble(c.getColumnIndex("stk04")));
            items.setStk05(c.getDouble(c.getColumnIndex("stk05")));
            items.setStk06(c.getDouble(c.getColumnIndex("stk06")));
            items.setStk07(c.getDouble(c.getColumnIndex("stk07")));
            items.setStk08(c.getDouble(c.getColumnIndex("stk08")));
            items.setStk09(c.getDouble(c.getColumnIndex("stk09")));
            items.setStk10(c.getDouble(c.getColumnIndex("stk10")));
            items.setStk11(c.getDouble(c.getColumnIndex("stk11")));
            items.setStk12(c.getDouble(c.getColumnIndex("stk12")));
            items.setStk13(c.getDouble(c.getColumnIndex("stk13")));
            items.setStk14(c.getDouble(c.getColumnIndex("stk14")));
            items.setStk15(c.getDouble(c.getColumnIndex("stk15")));
            items.setStk16(c.getDouble(c.getColumnIndex("stk16")));
            items.setStk17(c.getDouble(c.getColumnIndex("stk17")));
            items.setStk18(c.getDouble(c.getColumnIndex("stk18")));
            items.setStk19(c.getDouble(c.getColumnIndex("stk19")));
            items.setStk20(c.getDouble(c.getColumnIndex("stk20")));
            items.setStk21(c.getDouble(c.getColumnIndex("stk21")));
            items.setStk22(c.getDouble(c.getColumnIndex("stk22")));
            items.setStk23(c.getDouble(c.getColumnIndex("stk23")));
            items.setStk24(c.getDouble(c.getColumnIndex("stk24")));
            items.setStk25(c.getDouble(c.getColumnIndex("stk25")));
            items.setStk26(c.getDouble(c.getColumnIndex("stk26")));
            items.setStk27(c.getDouble(c.getColumnIndex("stk27")));
            items.setStk28(c.getDouble(c.getColumnIndex("stk28")));
            items.setStk29(c.getDouble(c.getColumnIndex("stk29")));


            items.setUnidadescaja(c.getDouble(c.getColumnIndex("unidadescaja")));
            items.setIva(c.getInt(c.getColumnIndex("iva")));
            items.setIsservice(c.getInt(c.getColumnIndex("isservice")));
            items.setTipo(c.getString(c.getColumnIndex("tipo")));
            items.setPedido(c.getDouble(c.getColumnIndex("pedido")));
            items.setNoventa(c.getInt(c.getColumnIndex("noesventa")));
            items.setNoteunidad(c.getString(c.getColumnIndex("noteunidad")));
            items.setLine(line);
            items.setPromocions(getPromociones(Integer.parseInt(items.getId())));
            DetallePedido detallePedido = new DetallePedido();
            detallePedido.setItem(items);
            detallePedido.setCantidad(0D);
            detallePedido.setBultos(0D);
            detallePedido.setUnidades(0D);

            // Every entry is compared, so when several share an item id the last one's values win.
            for (DetallePedido detalle : listaDetalle) {
                if (detalle.getItem().getId().compareTo(items.getId()) == 0) {
                    detallePedido.setCantidad(detalle.getCantidad());
                    detallePedido.setDescuentoUnitario(detalle.getDescuentoUnitario());
                }
            }
            detallePedidos.add(detallePedido);
            c.moveToNext();
            line++;
        }
        c.close();

        return detallePedidos;
    }


    /**
     * Report price list with only the general stock and no promotions. When aplicarIva is true,
     * items flagged iva=1 have all five price tiers multiplied by 1 plus Constantes.IVA percent
     * and rounded to 3 decimals, and untaxed items are only rounded; when it is false the stored
     * prices come back unrounded.
     */
    public static ArrayList<Item> getItemsReport(String filtro, boolean aplicarIva) {

        ArrayList<Item> itemsList = new ArrayList<Item>();
        String SQL = "SELECT id,name,note,partnumber,codigo2,price,priceb,pricec,priced,pricee,  stock,unidadescaja,iva,isservice,tipo,pedido,noesventa,noteunidad  FROM ITEM ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);


        c.moveToFirst();
        int line = 1;
        while (!c.isAfterLast()) {

            Item items = new Item();
            items.setId(c.getString(c.getColumnIndex("id")));
            items.setName(c.getString(c.getColumnIndex("name")));
            items.setNote(c.getString(c.getColumnIndex("note")));
            items.setPartnumber(c.getString(c.getColumnIndex("partnumber")));
            items.setCodigo2(c.getString(c.getColumnIndex("codigo2")));

            items.setPrice(c.getDouble(c.getColumnIndex("price")));
            items.setPriceb(c.getDouble(c.getColumnIndex("priceb")));
            items.setPricec(c.getDouble(c.getColumnIndex("pricec")));
            items.setPriced(c.getDouble(c.getColumnIndex("priced")));
            items.setPricee(c.getDouble(c.getColumnIndex("pricee")));

            items.setStock(c.getDouble(c.getColumnIndex("stock")));

            items.setUnidadescaja(c.getDouble(c.getColumnIndex("unidadescaja")));
            items.setIva(c.getInt(c.getColumnIndex("iva")));
            items.setIsservice(c.getInt(c.getColumnIndex("isservice")));
            items.setTipo(c.getString(c.getColumnIndex("tipo")));
            items.setPedido(c.getDouble(c.getColumnIndex("pedido")));
            items.setNoventa(c.getInt(c.getColumnIndex("noesventa")));
            items.setNoteunidad(c.getString(c.getColumnIndex("noteunidad")));


            if (aplicarIva) {
                if (items.getIva() == 1) {
                    items.setPrice(Utils.redondeard(items.getPrice() * (1 + Constantes.IVA / 100), 3));
                    items.setPriceb(Utils.redondeard(items.getPriceb() * (1 + Constantes.IVA / 100), 3));
                    items.setPricec(Utils.redondeard(items.getPricec() * (1 + Constantes.IVA / 100), 3));
                    items.setPriced(Utils.redondeard(items.getPriced() * (1 + Constantes.IVA / 100), 3));
                    items.setPricee(Utils.redondeard(items.getPricee() * (1 + Constantes.IVA / 100), 3));



                } else {
                    items.setPrice(Utils.redondeard(items.getPrice(), 3));
                    items.setPriceb(Utils.redondeard(items.getPriceb(), 3));
                    items.setPricec(Utils.redondeard(items.getPricec(), 3));
                    items.setPriced(Utils.redondeard(items.getPriced(), 3));
                    items.setPricee(Utils.redondeard(items.getPricee(), 3));
                }
            }
            items.setLine(line);

            itemsList.add(items);
            c.moveToNext();
            line++;
        }
        c.close();

        return itemsList;
    }

    /**
     * Same item query as getItemsReport, but the three output price tiers are derived from the
     * stored pricec and priced instead of the stored price columns; priced and pricee are returned
     * as stored.
     */
    public static ArrayList<Item> getItemsReportPlastife(String filtro, boolean aplicarIva) {

        ArrayList<Item> itemsList = new ArrayList<Item>();
        String SQL = "SELECT id,name,note,partnumber,codigo2,price,priceb,pricec,priced,pricee,  stock,unidadescaja,iva,isservice,tipo,pedido,noesventa,noteunidad  FROM ITEM ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);


        c.moveToFirst();
        int line = 1;
        while (!c.isAfterLast()) {

            Item items = new Item();
            items.setId(c.getString(c.getColumnIndex("id")));
            items.setName(c.getString(c.getColumnIndex("name")));
            items.setNote(c.getString(c.getColumnIndex("note")));
            items.setPartnumber(c.getString(c.getColumnIndex("partnumber")));
            items.setCodigo2(c.getString(c.getColumnIndex("codigo2")));

            items.setPrice(c.getDouble(c.getColumnIndex("price")));
            items.setPriceb(c.getDouble(c.getColumnIndex("priceb")));
            items.setPricec(c.getDouble(c.getColumnIndex("pricec")));
            items.setPriced(c.getDouble(c.getColumnIndex("priced")));
            items.setPricee(c.getDouble(c.getColumnIndex("pricee")));

            items.setStock(c.getDouble(c.getColumnIndex("stock")));

            items.setUnidadescaja(c.getDouble(c.getColumnIndex("unidadescaja")));
            items.setIva(c.getInt(c.getColumnIndex("iva")));
            items.setIsservice(c.getInt(c.getColumnIndex("isservice")));
            items.setTipo(c.getString(c.getColumnIndex("tipo")));
            items.setPedido(c.getDouble(c.getColumnIndex("pedido")));
            items.setNoventa(c.getInt(c.getColumnIndex("noesventa")));
            items.setNoteunidad(c.getString(c.getColumnIndex("noteunidad")));


            if (aplicarIva) {
                if (items.getIva() == 1) {

                    // Both base prices are captured in locals before any setter runs, so the price
                    // tiers below are computed from the stored values rather than from ones
                    // already overwritten.
                    Double precioc = items.getPricec();

                    precioc = precioc * (1 + Constantes.IVA / 100);


                    Double preciod = items.getPriced();

                    preciod = preciod * (1 + Constantes.IVA / 100);

                    // Taxed items get markups on the tax-inclusive prices: price is pricec plus
                    // 8%, priceb is pricec plus 5%, pricec becomes priced plus 3%. With a
                    // tax-inclusive pricec of 112 and priced of 100 the results are 120.96, 117.6
                    // and 103.
                    items.setPrice(Utils.redondeard ((precioc + ((precioc * 8) / 100)),3));
                    items.setPriceb(Utils.redondeard ((precioc + ((precioc * 5) / 100)),3));
                    items.setPricec(Utils.redondeard ((preciod + ((preciod * 3) / 100)),3));



                } else {
                    // Untaxed items, and every item when aplicarIva is false, get no markup: price
                    // and priceb both copy pricec, then pricec takes priced. pricec is read before
                    // setPricec runs, which keeps price and priceb on the stored value.
                    items.setPrice(Utils.redondeard(items.getPricec() * 1.0, 3));
                    items.setPriceb(Utils.redondeard(items.getPricec() * 1.0, 3));
                    items.setPricec(Utils.redondeard(items.getPriced() * 1.0, 3));

                }
            } else {
                items.setPrice(Utils.redondeard(items.getPricec() * 1.0, 3));
                items.setPriceb(Utils.redondeard(items.getPricec() * 1.0, 3));
                items.setPricec(Utils.redondeard(items.getPriced() * 1.0, 3));
            }
            items.setLine(line);

            itemsList.add(items);
            c.moveToNext();
            line++;
        }
        c.close();

        return itemsList;
    }

    /**
     * Lists promotion headers from Ghost_08 with the name of their customer type through a LEFT
     * JOIN, so a promotion with no matching TIPOCLIENTE still appears with a null type name.
     * filtro is appended after the ON condition: " where ..." filters rows, while " and ..." would
     * only narrow the join.
     */
    public static ArrayList<Promocion> getPromociones(String filtro) {

        ArrayList<Promocion> promocionList = new ArrayList<Promocion>();
        String SQL = "SELECT G.id,G.name,G.nota,G.fini,G.ffin,G.agotarstock,T.NAME TIPOCLIENTE,T.ID IDTIPOCLIENTE," +
                " G.void,G.estado,ya" +
                "\n\t FROM Ghost_08 G" +
                "\n\t LEFT JOIN TIPOCLIENTE T" +
                "\n\t ON G.tipo_cliente=T.ID ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            Promocion promocion = new Promocion();
            promocion.setId(c.getInt(0));
            promocion.setName(c.getString(1));
            promocion.setNota(c.getString(2));
            // A missing or unparseable start or end date is skipped, leaving that field as
            // Promocion initialises it.
            try {
                promocion.setFini(Utils.stringToDate(c.getString(3)));
            } catch (Exception e) {
            }
            try {
                promocion.setFfin(Utils.stringToDate(c.getString(4)));
            } catch (Exception e) {
            }
            promocion.setAgotarstock(c.getInt(5));
            promocion.setTipoClienteName(c.getString(6));
            promocion.setTipo_cliente(c.getInt(7));
            promocion.setCvoid(c.getInt(8));
            promocion.setEstado(c.getInt(9));

            promocion.setYa(c.getInt(10));
            promocionList.add(promocion);

            c.moveToNext();
        }

        c.close();

        return promocionList;
    }

    /**
     * Lists the items linked to promotions, with code and name from ITEM. The item id comes from
     * ITEM's ID in column 2; to get one promotion's items, filter on PI.ID_GHOST_08.
     */
    public static ArrayList<PromocionDetalle> getPromocionesItems(String filtro) {

        ArrayList<PromocionDetalle> promocionDetalleList = new ArrayList<PromocionDetalle>();
        String SQL = "SELECT PI.ID,PI.ID_GHOST_08,i.ID,i.partnumber,I.NAME" +
                "\n\t FROM GHOST_08ITEM PI" +
                "\n\t LEFT JOIN ITEM I" +
                "\n\t ON PI.IDITEM=I.ID ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            PromocionDetalle promocionDetalle = new PromocionDetalle();
            promocionDetalle.setId(c.getInt(0));
            promocionDetalle.setIditem(Integer.parseInt(c.getString(2)));
            promocionDetalle.setPartNumber(c.getString(3));
            promocionDetalle.setNombreItem(c.getString(4));
            promocionDetalleList.add(promocionDetalle);

            c.moveToNext();
        }

        c.close();
        return promocionDetalleList;
    }
    /**
     * Lists promotion actions: base quantity, promotional quantity, discount, price, type and the
     * name of the promoted item, which is null when IDITEMPROM matches no item because the join is
     * LEFT.
     */
    public static ArrayList<PromocionAccion> getPromocionesAcciones(String filtro) {

        ArrayList<PromocionAccion> promocionAccionList = new ArrayList<PromocionAccion>();
        String SQL = "SELECT PA.ID ,PA.ID_GHOST_08,PA.CANTBASE,PA.CANTPROM,PA.DESCUENTO,PA.PRECIO,I.NAME,PA.TIPO" +
                "\n\t FROM GHOST_08ACCION PA" +
                "\n\t LEFT JOIN ITEM I" +
                "\n\t ON PA.IDITEMPROM=I.ID ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            PromocionAccion promocionAccion = new PromocionAccion();
            promocionAccion.setId(c.getInt(0));
            promocionAccion.setCantbase(c.getInt(2));
            promocionAccion.setCantprom(c.getInt(3));
            promocionAccion.setDescuento(c.getDouble(4));
            promocionAccion.setPrecio(c.getDouble(5));
            promocionAccion.setNombreItem(c.getString(6));
            promocionAccion.setTipo(c.getInt(7));

            promocionAccionList.add(promocionAccion);

            c.moveToNext();
        }

        c.close();

        return promocionAccionList;
    }

    /**
     * Builds the promotion attached to one item, together with all of that promotion's item links
     * and actions. Only the first joined row fills the header; further rows, when the item belongs
     * to several promotions, are walked but ignored. The returned list always holds exactly one
     * Promocion.
     */
    private static ArrayList<Promocion> getPromociones(int idItem) {

        ArrayList<Promocion> promocions = new ArrayList<Promocion>();

        String SQL = "select p.id as _id,p.name as nombre,p.nota,p.fini,p.ffin,p.agotarstock,p.tipo_cliente,p.void,p.estado,p.ya,d.id,d.ya from Ghost_08  p,Ghost_08item  d where p.id=d.id_ghost_08 and d.iditem=" + idItem;

        Cursor c = getDatos(SQL);

        c.moveToFirst();

        int line = 1;
        ArrayList<PromocionDetalle> promocionDetalles=new ArrayList<PromocionDetalle>();
        Promocion promocion = new Promocion();

        while (!c.isAfterLast()) {
            if (line == 1) {

                promocion.setId(c.getInt(0));
                promocion.setName(c.getString(1));
                promocion.setNota(c.getString(2));
                promocion.setNota(c.getString(2));
                promocion.setTipo_cliente(c.getInt(6));
                promocion.setCvoid(c.getInt(7));
                promocion.setEstado(c.getInt(8));
                promocion.setYa(c.getInt(9));

            }
            line++;
            c.moveToNext();
            line++;
        }
        // Links are loaded by promotion id, not by item, so the list contains every item of the
        // same promotion, not only idItem. When the item has no promotion, the header keeps its
        // constructed id and these queries search for that id.
        Cursor c2 = getDatos("select id,iditem,ya from Ghost_08item where id_ghost_08=" + promocion.getId());
        c2.moveToFirst();
        while (!c2.isAfterLast()) {

            PromocionDetalle promocionDetalle=new PromocionDetalle();
            promocionDetalle.setId(c2.getInt(0));
            promocionDetalle.setIditem(c2.getInt(1));
            promocionDetalle.setYa(c2.getInt(2));
            promocionDetalles.add(promocionDetalle);
            c2.moveToNext();

        }
        promocion.setPromocionDetalles(promocionDetalles);

        // Actions are ordered by promoted item and then by cantprom descending, so for each
        // promoted item the largest promotional quantity comes first.
        Cursor c1 = getDatos("select id,id_ghost_08,cantbase,cantprom,descuento,precio,iditemprom,tipo,ya  from Ghost_08accion where id_ghost_08=" + promocion.getId() + " order by iditemprom,cantprom desc");
        c1.moveToFirst();
        ArrayList<PromocionAccion> promocionAccions = new ArrayList<PromocionAccion>();
        while (!c1.isAfterLast()) {

            PromocionAccion promocionAccion = new PromocionAccion();
            promocionAccion.setId(c1.getInt(0));
            promocionAccion.setCantbase(c1.getInt(2));
            promocionAccion.setCantprom(c1.getInt(3));
            promocionAccion.setDescuento(c1.getDouble(4));
            promocionAccion.setPrecio(c1.getDouble(5));
            promocionAccion.setIditemprom(c1.getInt(6));
            promocionAccion.setTipo(c1.getInt(7));
            promocionAccion.setYa(c1.getInt(8));
            // Every action loaded here starts not applied.
            promocionAccion.setAplicado(false);
            promocionAccions.add(promocionAccion);
            c1.moveToNext();

        }

        promocion.setPromocionAccions(promocionAccions);
        promocions.add(promocion);

        c.close();
        c1.close();
        c2.close();
        return promocions;

    }

    /**
     * Maps cxc rows together with their customer. Each customer is fetched through getCustomers,
     * which only returns clients that have a detallevisita link; for any other client get(0)
     * throws IndexOutOfBoundsException and the whole call fails.
     */
    public static ArrayList<Cxc> getAccounts(String filtro) {

        ArrayList<Cxc> cxcList = new ArrayList<Cxc>();
        String SQL = "SELECT id,referencia,fecha,vence,total,saldo,cuota,idcustomer,color,parametros FROM cxc ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            Cxc cxc = new Cxc();
            cxc.setId(c.getInt(c.getColumnIndex("id")));
            cxc.setReferencia(c.getString(c.getColumnIndex("referencia")));
            cxc.setFecha(Utils.stringToDate(c.getString(c.getColumnIndex("fecha"))));
            cxc.setVence(Utils.stringToDate(c.getString(c.getColumnIndex("vence"))));
            cxc.setTotal(c.getDouble(c.getColumnIndex("total")));
            cxc.setSaldo(c.getDouble(c.getColumnIndex("saldo")));
            cxc.setCuota(c.getInt(c.getColumnIndex("cuota")));
            cxc.setCustomer(getCustomers(" and  id='" + c.getString(c.getColumnIndex("idcustomer"))+"'").get(0));
            cxc.setColor(c.getInt(c.getColumnIndex("color")));

            cxcList.add(cxc);
            c.moveToNext();
        }

        c.close();

        return cxcList;
    }


    /**
     * Reads instalment-level receivables. strFiltro follows "from cxc" directly, so it must carry
     * its own WHERE, for example " where idcustomer=7 and saldo>0"; an empty string returns every
     * row. It queries the database directly rather than through getDatos and closes its cursor
     * before returning.
     */
    public static ArrayList<Cxc> getDeudas(String strFiltro) {

        ArrayList<Cxc> listaDeudas = new ArrayList<Cxc>();

        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        String strQuery = "SELECT idcuota , id,IDinvoice, idcustomer,idsalesman, referencia, total, saldo, fecha, vence, cuota,color,parametros from cxc " + strFiltro;

        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();

        while (!c.isAfterLast()) {

            Cxc deuda = new Cxc();

            deuda.setIdcuota(c.getInt(c.getColumnIndex("idcuota")));
            deuda.setId(c.getInt(c.getColumnIndex("id")));
            deuda.setIdInvoice(c.getInt(c.getColumnIndex("idInvoice")));
            deuda.setIdCustomer(c.getInt(c.getColumnIndex("idcustomer")));
            try {
                deuda.setIdSalesman(c.getInt(c.getColumnIndex("idsalesman")));
            } catch (Exception e) {
            }
            deuda.setNumero(c.getString(c.getColumnIndex("referencia")));
            deuda.setTotal(c.getDouble(c.getColumnIndex("total")));
            deuda.setSaldo(c.getDouble(c.getColumnIndex("saldo")));

            deuda.setFecha(Utils.stringToDate(c.getString(c.getColumnIndex("fecha"))));
            deuda.setVence(Utils.stringToDate(c.getString(c.getColumnIndex("vence"))));
            deuda.setCuota(c.getInt(c.getColumnIndex("cuota")));
            deuda.setColor(c.getInt(c.getColumnIndex("color")));
            listaDeudas.add(deuda);

            c.moveToNext();
        }

        c.close();

        return listaDeudas;
    }

    /**
     * Maps recaudacion rows under the alias r, so strFiltro must use it, for example " where
     * r.idcliente=7". Each row also costs a bank-name lookup and, when coderetfte is numeric, a
     * lookup of the retention code name in codigos_fte.
     */
    public static ArrayList<Recaudacion> getRecaudaciones(String strFiltro) {

        ArrayList<Recaudacion> lstRecaudaciones = new ArrayList<Recaudacion>();
        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        String strQuery = "SELECT r.id as _id, r.idtipopago, r.monto, r.fecha, r.referencia, r.idbanco, r.nota, r.hora,r.sincronizado,r.CODERETFTE,r.NUMERORECIBO,r.NUMEROCUENTA,r.idgrupo from recaudacion r  " + strFiltro;

        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            Recaudacion recaudacion = new Recaudacion();
            recaudacion.setId(c.getInt(0));
            recaudacion.setIdTipoPago(c.getInt(1));
            // monto passes through getFloat and Float.toString before becoming a BigDecimal, so a
            // stored 12.35 becomes exactly 12.35 rather than the long binary expansion; amounts
            // carry only float precision, about seven significant digits.
            recaudacion.setMonto(new BigDecimal(String.valueOf(c.getFloat(2)) ));
            recaudacion.setFecha(Utils.stringToDate(c.getString(3)));
            recaudacion.setReferencia(c.getString(4));
            recaudacion.setIdBanco(c.getInt(5));
            recaudacion.setNota(c.getString(6));
            recaudacion.setHora(c.getString(7));
            recaudacion.setSincronizado(c.getInt(8));
            recaudacion.setCodeRetFte(c.getString(9));
            recaudacion.setNumeroRecibo(c.getString(10));
            recaudacion.setNumeroCuenta(c.getString(11));
            recaudacion.setIdGrupo(c.getInt(12));
            strQuery = "SELECT id, name as nombre from Bank   where id=" + recaudacion.getIdBanco();
            Cursor c2 = db.rawQuery(strQuery, args);
            c2.moveToFirst();
            // A bank id with no Bank row leaves the bank name unset.
            if(c2.getCount()>0)
            {
                recaudacion.setNombreBanco(c2.getString(1));
            }
            c2.close();

            try {
                // A coderetfte that is null, empty or not an integer makes Integer.parseInt throw,
                // and the catch leaves the retention name unset.
                strQuery = "SELECT id, name as nombre from codigos_fte   where id=" + Integer.parseInt(recaudacion.getCodeRetFte());
                c2 = db.rawQuery(strQuery, args);
                c2.moveToFirst();
                if (c2.getCount() > 0) {
                    recaudacion.setNombrecodeRetFte(c2.getString(1));
                }
                c2.close();

            }catch (Exception e)
            {

            }
            lstRecaudaciones.add(recaudacion);
            c.moveToNext();
        }

        c.close();
        return lstRecaudaciones;
    }

    /**
     * Overwrites, rather than adjusts, the balance of the cxc row identified by invoice, idcuota
     * and cuota: monto is the new saldo. The database is left open and failures are only logged.
     */
    public static void ActualizarDeuda(double monto, int idFac, int idCuota, int cuota) {
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            db.execSQL("update cxc set saldo = " + monto + " where idInvoice = " + idFac + " and idcuota = " + idCuota + " and cuota = " + cuota);
        } catch (Exception err) {
            Log.e(DataAccessObject.class.getName(), err.getMessage(), err);
        }
    }

    /**
     * Adjusts an item's stock by an operator passed as text, such as "+" or "-". With warehouses
     * enabled the general stock and one warehouse column change together, and idBodega -1 stands
     * for the user's own warehouse. Example: idItem "15", "-", 2.0 and idBodega 3 build "update
     * item set stock = stock-2.0,stk03=stk03-2.0 where id = 15".
     */
    public static void ActualizarStock(String idItem, String operacion, Double cantidad, int idBodega) {
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            String bodega;

            if (Contexto.usuario.getUsarBodegas() == 1) {
                if (idBodega == -1) {
                    bodega = getCampoBodega(Contexto.usuario.getIdbodega());
                }else {
                    bodega = getCampoBodega(idBodega);
                }
                db.execSQL("update item set stock = stock" + operacion + cantidad + "," + bodega + "=" + bodega + operacion + cantidad + " where id = " + idItem);
            } else {
                db.execSQL("update item set stock = stock" + operacion + cantidad + " where id = " + idItem);
            }
        } catch (Exception err) {
            Log.e(DataAccessObject.class.getName(), err.getMessage(), err);
        }
    }

    /**
     * Sets an absolute stock, writing the same value to the general column and, with warehouses
     * enabled, to the user's current warehouse column; the other warehouse columns stay as they
     * are.
     */
    public static void setStock(String idItem, Double cantidad) {
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            String bodega;

            if (Contexto.usuario.getUsarBodegas() == 1) {
                bodega = getCampoBodega(Contexto.usuario.getIdbodega());
                db.execSQL("update item set stock = " + cantidad + "," + bodega + "=" + cantidad + " where id = " + idItem);
            } else {
                db.execSQL("update item set stock = " + cantidad + " where id = " + idItem);
            }
        } catch (Exception err) {
            Log.e(DataAccessObject.class.getName(), err.getMessage(), err);
        }
    }

    /**
     * Light order list with only id, total and start time; filtro follows FROM pedido.
     */
    public static ArrayList<Pedido> getPedidos(String filtro) {

        ArrayList<Pedido> pedidoList = new ArrayList<Pedido>();
        String SQL = "SELECT id,total,t_ini FROM pedido ";

        if (filtro.length() > 0) {
            SQL += filtro;
        }
        Cursor c = getDatos(SQL);


        c.moveToFirst();
        while (!c.isAfterLast()) {

            Pedido pedido = new Pedido();
            pedido.setId(c.getInt(c.getColumnIndex("id")));
            pedido.setSubtotal(c.getDouble(c.getColumnIndex("total")));
            pedido.setT_ini(Utils.stringToDate(c.getString(c.getColumnIndex("t_ini"))));

            pedidoList.add(pedido);
            c.moveToNext();
        }
        c.close();

        return pedidoList;
    }
    /**
     * Describes the last sale of an item to the client with the given ruc, which is bound as a
     * parameter. The newest pedidodet row by id wins. Taxed lines get IVA added: precio 10.0 with
     * IVA 12 gives 10.0 + 120.0 / 100 = 11.2, shown with 3 decimals. Returns an empty string when
     * there is no such sale.
     */
    public static String getUltimaventa(String identificacion,int idItem) {

        String retorno="";

        String SQL = "select pedido.t_ini,pedidodet.cantidad,pedidodet.precio,pedidodet.iva from pedido,cliente,pedidodet\n" +
                " where pedido.idcustomer=cliente.id and pedido.id=pedidodet.idpedido " +
                "    and cliente.ruc=? and pedidodet.iditem="+idItem+
                " order by pedidodet.id desc limit 1";

        Cursor c = getDatos(SQL, new String[]{identificacion});
        if(c.getCount()>0) {
            c.moveToFirst();
            Double precio=c.getDouble(2);
            int iva = c.getInt(3);
            if(iva==1) {
                precio = precio + (precio * Constantes.IVA) / 100;
            }

            retorno=" | Ult. Comp.:"+Utils.dateToString (Utils.stringToDate(c.getString(0)))+
                    " Cant:"+c.getDouble(1) + "  | PVP:"+
                    Utils.redondears( precio,3);
        }
        return retorno;
    }
    /**
     * Rebuilds complete orders: header fields, every line with its item and parent item, and every
     * payment. strFiltro follows FROM PEDIDO. Per order it runs two queries plus a full getItems
     * lookup per line, each of which loads promotions again, so the work grows quickly with order
     * size.
     */
    public static ArrayList<Pedido> getPedidosAll(String strFiltro) {

        ArrayList<Pedido> pedidoList = new ArrayList<Pedido>();
        String SQL = "select  id,idcustomer,idsalesman,idbodega,iduser,idcc,idzona,t_ini,t_fin," +
                "pvp,nota,estado,tipo,descunit,subtx,subt0,subtotal,iva,descuento,total,c_lat,c_lng,serie,efectivo,numdoc,idbank,cuenta,numero,accion," +
                "idtipoventa,formapago,sincronizado,llave FROM PEDIDO " + strFiltro;


        Cursor c = getDatos(SQL);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            Cursor cdet = getDatos("SELECT id,idpedido,linea,iditem,precio,iva,ok,descunit,descunitpromocion,cantidad,bultos,unidades," +
                    "uc,pvp,subtotal,iditemprom,cantprom,fechaentrega,lprom,nota,preciobase FROM PEDIDODET  WHERE IDPEDIDO=" + c.getInt(c.getColumnIndex("id")));
            cdet.moveToFirst();
            ArrayList<DetallePedido> detalleList = new ArrayList<DetallePedido>();
            while (!cdet.isAfterLast()) {
                DetallePedido detalle = new DetallePedido();

                detalle.setId(cdet.getInt(cdet.getColumnIndex("id")));
                detalle.setLinea(cdet.getInt(cdet.getColumnIndex("linea")));
                detalle.setPrecio(cdet.getDouble(cdet.getColumnIndex("precio")));
                detalle.setPrecioOriginal(detalle.getPrecio());
                detalle.setIva(cdet.getInt(cdet.getColumnIndex("iva")));
                detalle.setOk(cdet.getInt(cdet.getColumnIndex("ok")));
                detalle.setDescuentoUnitario(0D);
                detalle.setDespromocion(cdet.getDouble(cdet.getColumnIndex("descunitpromocion")));
                detalle.setDescuentoUnitario(cdet.getDouble(cdet.getColumnIndex("descunit")));
                detalle.setCantidad(cdet.getDouble(cdet.getColumnIndex("cantidad")));
                detalle.setBultos(cdet.getDouble(cdet.getColumnIndex("bultos")));
                detalle.setUnidades(cdet.getDouble(cdet.getColumnIndex("unidades")));
                detalle.setUc(cdet.getDouble(cdet.getColumnIndex("uc")));
                detalle.setPvp(cdet.getInt(cdet.getColumnIndex("pvp")));
                detalle.setSubparcial(cdet.getDouble(cdet.getColumnIndex("subtotal")));
                detalle.setPrecioOriginal(cdet.getDouble(cdet.getColumnIndex("preciobase")));
                detalle.setPromocion(cdet.getInt(cdet.getColumnIndex("lprom"))!=0);
                // An item id no longer in ITEM, or any other failure, leaves an empty Item on the
                // line instead of aborting the order.
                try {
                    detalle.setItem(getItems("where id='" + cdet.getString(cdet.getColumnIndex("iditem")) + "'").get(0));
                } catch (Exception e) {
                    detalle.setItem(new Item());
                }

                try {
                    if (cdet.getString(cdet.getColumnIndex("iditem")) != cdet.getString(cdet.getColumnIndex("iditemprom")))
                        detalle.setItemPadre(getItems("where id='" + cdet.getString(cdet.getColumnIndex("iditemprom")) + "'").get(0));
                    else
                        detalle.setItemPadre(detalle.getItem());

                }catch (Exception e) {
                    detalle.setItemPadre(new Item());
                }
                detalleList.add(detalle);
                cdet.moveToNext();
            }
            cdet.close();

                // Payments are read from pagopedidos by order id; an order without payments gets
                // an empty list.
                Cursor cdetp = getDatos("SELECT idpedido " +
                        ",idformapago " +
                        ",nombreformapago " +
                        ",idbank " +
                        ",numerodocumento " +
                        ", numerocuenta," +
                        "fecha," +
                        "monto " +
                        "FROM pagopedidos  WHERE IDPEDIDO=" + c.getInt(c.getColumnIndex("id")));
                cdetp.moveToFirst();
                ArrayList<DetallePagoPedido> detallePagoList = new ArrayList<DetallePagoPedido>();
                while (!cdetp.isAfterLast()) {
                    DetallePagoPedido detallePagoPedido = new DetallePagoPedido();

                    detallePagoPedido.setIdFormaPago(cdetp.getInt(cdetp.getColumnIndex("idformapago")));
                    detallePagoPedido.setFormaPago(cdetp.getString(cdetp.getColumnIndex("nombreformapago")));
                    detallePagoPedido.setIdBanco(cdetp.getInt(cdetp.getColumnIndex("idbank")));
                    detallePagoPedido.setNumerodocumento(cdetp.getString(cdetp.getColumnIndex("numerodocumento")));
                    detallePagoPedido.setNumeroCuenta(cdetp.getString(cdetp.getColumnIndex("numerocuenta")));
                    detallePagoPedido.setMonto(cdetp.getDouble(cdetp.getColumnIndex("monto")));
                    detallePagoPedido.setFechaDoc(Utils.stringToDate(cdetp.getString(cdetp.getColumnIndex("fecha"))));

                    detallePagoList.add(detallePagoPedido);
                    cdetp.moveToNext();
                }
                cdetp.close();

                Pedido pedido = new Pedido();
                pedido.setDetalle(detalleList);
                pedido.setDetallePago(detallePagoList);
                pedido.setId(c.getInt(c.getColumnIndex("id")));
                // Salesman, warehouse, cost centre and zone are filled with their ids only; names
                // are not looked up here.
                Catalogo salesman = new Catalogo();
                salesman.setId(c.getInt(c.getColumnIndex("idsalesman")));
                pedido.setSalesman(salesman);

                Catalogo bodega = new Catalogo();
                bodega.setId(c.getInt(c.getColumnIndex("idbodega")));
                pedido.setBodega(bodega);

                Catalogo cc = new Catalogo();
                cc.setId(c.getInt(c.getColumnIndex("idcc")));
                pedido.setCc(cc);

                Catalogo zona = new Catalogo();
                zona.setId(c.getInt(c.getColumnIndex("idzona")));
                pedido.setZona(zona);


                pedido.setT_ini(Utils.stringToDateTime(c.getString(c.getColumnIndex("t_ini"))));
                pedido.setT_fin(Utils.stringToDateTime(c.getString(c.getColumnIndex("t_fin"))));
                pedido.setPvp(c.getInt(c.getColumnIndex("pvp")));
                pedido.setNota(c.getString(c.getColumnIndex("nota")));
                pedido.setEstado(c.getInt(c.getColumnIndex("estado")));
                pedido.setTipo(c.getInt(c.getColumnIndex("tipo")));
                pedido.setDescunit(c.getDouble(c.getColumnIndex("descunit")));
                pedido.setSubtx(c.getDouble(c.getColumnIndex("subtx")));
                pedido.setSubt0(c.getDouble(c.getColumnIndex("subt0")));
                pedido.setSubtotal(c.getDouble(c.getColumnIndex("subtotal")));
                pedido.setIva(c.getDouble(c.getColumnIndex("iva")));
                pedido.setDescuento(c.getDouble(c.getColumnIndex("descuento")));
                pedido.setTotal(c.getDouble(c.getColumnIndex("total")));
                pedido.setC_lat(c.getDouble(c.getColumnIndex("c_lat")));
                pedido.setC_lng(c.getDouble(c.getColumnIndex("c_lng")));
                pedido.setSerie(c.getString(c.getColumnIndex("serie")));
                pedido.setLlave(c.getString(c.getColumnIndex("llave")));
                pedido.setFormapago(c.getInt(c.getColumnIndex("formapago")));
                pedido.setSincronizado(c.getInt(c.getColumnIndex("sincronizado")));


                // A customer that getCustomers does not return, for example one without a
                // detallevisita link, yields an empty Customer rather than an exception.
                try {
                    pedido.setCustomer(getCustomers(" and id=" + c.getString(c.getColumnIndex("idcustomer"))).get(0));
                } catch (Exception e) {
                    pedido.setCustomer( new Customer());
                }

                pedidoList.add(pedido);


            c.moveToNext();
        }

        c.close();


        return pedidoList;
    }

    /**
     * Marks each order and all its lines as synchronised and stamps the current time. Any failure
     * ends the loop silently, leaving the orders before it marked and those after it unmarked.
     */
    public static void ActualizarPedidos(ArrayList<Pedido> pedidos) {
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();
            for (Pedido pedido : pedidos) {
                db.execSQL("UPDATE PEDIDO SET SINCRONIZADO=1,FECHASINCRONIZADO='" + Utils.getStrDateTimeActual() + "' where id=" + pedido.getId());
                db.execSQL("UPDATE PEDIDODET SET SINCRONIZADO=1,FECHASINCRONIZADO='" + Utils.getStrDateTimeActual() + "' where idPEDIDO=" + pedido.getId());
            }

            db.close();
            hdb.close();
        } catch (Exception e) {
        }
    }

    /**
     * Marks each collection and its items as synchronised, with the same stop-on-first-failure
     * behaviour as ActualizarPedidos.
     */
    public static void ActualizarRecaudaciones(ArrayList<Recaudacion> recaudaciones) {
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();
            for (Recaudacion recaudacion : recaudaciones) {
                db.execSQL("UPDATE RECAUDACION SET SINCRONIZADO=1,FECHASINCRONIZADO='" + Utils.getStrDateTimeActual() + "' where id=" + recaudacion.getId());
                db.execSQL("UPDATE ITEMRECAUDACION SET SINCRONIZADO=1,FECHASINCRONIZADO='" + Utils.getStrDateTimeActual() + "' where idrec=" + recaudacion.getId());
            }

            db.close();
            hdb.close();
        } catch (Exception e) {
        }
    }

    /**
     * Marks each visit note as synchronised; failures end the loop silently.
     */
    public static void ActualizarNotaVisita(ArrayList<NotaVisita> notaVisitas) {
        try {
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();
            for (NotaVisita notaVisita : notaVisitas) {
                db.execSQL("UPDATE NOTAVISITA SET SINCRONIZADO=1,FECHASINCRONIZADO='" + Utils.getStrDateTimeActual() + "' where id=" + notaVisita.getId());
            }

            db.close();
            hdb.close();
        } catch (Exception e) {
        }
    }

    /**
     * filtro is the WHERE condition itself without the keyword, for example "idrec = 12". Amounts
     * pass through float as in getRecaudaciones.
     */
    private static List<ItemRecaudacion> obtenerItemsRecaudacion(String filtro) {
        ArrayList<ItemRecaudacion> lstItemRec = new ArrayList<ItemRecaudacion>();
        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        String strQuery = "SELECT id as _id, idfac, idrec, monto, tipo, idcuota, cuota from itemrecaudacion where " + filtro;

        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            lstItemRec.add(new ItemRecaudacion(c.getInt(0), c.getInt(1), c.getInt(2), new BigDecimal(String.valueOf(c.getFloat(3))), c.getInt(4), c.getInt(5), c.getInt(6)));
            c.moveToNext();
        }

        c.close();
        return lstItemRec;
    }

    /**
     * Voids a collection: each of its items adds its amount back to the saldo of the cxc row with
     * the same invoice, idcuota and cuota, then the collection gets void=1. Example: an instalment
     * at saldo 30 that this collection paid 20 on returns to saldo 50. The items are read before
     * the transaction starts.
     */
    public static void AnularRecaudacion(Recaudacion recaudacion) {
        try {
            List<ItemRecaudacion> itemsRecaudacion = obtenerItemsRecaudacion("idrec = " + recaudacion.getId());
            SQLiteOpenHelper hdb = getConexion();
            SQLiteDatabase db = hdb.getWritableDatabase();

            // The balance restorations and the void flag are written inside one immediate
            // transaction so they are committed together.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION");

            for (ItemRecaudacion itemRecaudacion : itemsRecaudacion) {
                int idCuota = itemRecaudacion.getIdCuota();
                int cuota = itemRecaudacion.getCuota();
                db.execSQL("update cxc set saldo = saldo + " + itemRecaudacion.getMonto().doubleValue() + " where idinvoice = " + itemRecaudacion.getIdFac() + " and idcuota = " + idCuota + " and cuota = " + cuota);
            }
            db.execSQL("update recaudacion set void = 1 where id = " + recaudacion.getId());

            db.execSQL("COMMIT TRANSACTION");
        } catch (Exception err) {
            Log.e(DataAccessObject.class.getName(), err.getMessage(), err);
        }
    }

    /**
     * Lists one collection's items with the invoice reference and total, matching cxc on invoice,
     * idcuota and cuota; an item whose cxc row no longer exists is dropped by the inner join.
     */
    public static ArrayList<ItemRecaudacion> obtenerItemsRecaudaciones(int id) {
        ArrayList<ItemRecaudacion> lstItemRec = new ArrayList<ItemRecaudacion>();
        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();
        String strQuery = "SELECT ir.id as _id, d.referencia, d.total, ir.cuota,ir.monto  from itemrecaudacion ir, cxc d where ir.idfac = d.idinvoice and ir.idcuota = d.idcuota and ir.cuota = d.cuota and ir.idrec = " + id;
        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            lstItemRec.add(new ItemRecaudacion(c.getInt(0),
                    c.getString(1),
                    new BigDecimal(String.valueOf(c.getFloat(2)) ),
                    c.getInt(3),
                    new BigDecimal(String.valueOf(c.getFloat(4)) )));
            c.moveToNext();
        }
        c.close();
        return lstItemRec;
    }



    /**
     * Builds autocomplete entries of the form "ruc ~~ name" for every client, sorted by that
     * combined text and so by ruc first. The array is sized from the cursor count, so it holds
     * exactly one entry per row; a null ruc or name makes the whole concatenation NULL, which
     * String.valueOf turns into "null".
     */
    public static String[] getCustomerAutocomplete(String tipo) {

        HashMap<String, String> hm = new HashMap<String, String>();
        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        String strQuery = "SELECT id as _id,ruc||' ~~ '||name as nombre  from CLIENTE order by nombre  ";

        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        List<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();

        String[] item = new String[c.getCount()] ;
        int i = 0;
        while (!c.isAfterLast()) {


            hm.put("_id", String.valueOf(c.getInt(0)));
            hm.put("nombre", c.getString(1));
            entryList.add(hm);
            item[i] =String.valueOf( c.getString(1));
            i++;
            c.moveToNext();

        }

        c.close();
        return item;
    }

    /**
     * Entries read "name | stock | id". With warehouses enabled the stock shown is the user's
     * warehouse column from getCampoBodega instead of the general stock; trim turns the number
     * into text for the concatenation.
     */
    public static String[] getItemAutocomplete(String tipo) {

        HashMap<String, String> hm = new HashMap<String, String>();
        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        String strQuery;

        if(Contexto.usuario.getUsarBodegas()==1)
            strQuery = "SELECT id as _id,trim(name)||'  |  '||trim(" + getCampoBodega(Contexto.usuario.getIdbodega()) + ")||'  |  '|| id as nombre  from item order by nombre ";
        else
            strQuery = "SELECT id as _id,trim(name)||'  |  '||trim(stock)||'  |  '|| id as nombre from item order by nombre ";

        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        List<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();

        String[] item = new String[c.getCount()] ;
        int i = 0;
        while (!c.isAfterLast()) {


            hm.put("_id", String.valueOf(c.getInt(0)));
            hm.put("nombre", c.getString(1));
            entryList.add(hm);
            item[i] =String.valueOf( c.getString(1));
            i++;
            c.moveToNext();

        }

        c.close();
        return item;
    }
    /**
     * Autocomplete entries with city names only, sorted alphabetically.
     */
    public static String[] getCityAutocomplete(String tipo) {

        HashMap<String, String> hm = new HashMap<String, String>();
        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        String strQuery = "SELECT id as _id,name as nombre  from ciudades order by nombre ";

        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        List<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();

        String[] item = new String[c.getCount()] ;
        int i = 0;
        while (!c.isAfterLast()) {


            hm.put("_id", String.valueOf(c.getInt(0)));
            hm.put("nombre", c.getString(1));
            entryList.add(hm);
            item[i] =String.valueOf( c.getString(1));
            i++;
            c.moveToNext();

        }

        c.close();
        return item;
    }


    /**
     * Autocomplete entries with item names only, sorted alphabetically and without stock.
     */
    public static String[] getItemsAutocomplete(String tipo) {

        HashMap<String, String> hm = new HashMap<String, String>();
        String[] args = new String[0];

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        String strQuery = "SELECT id as _id,name as nombre  from item order by nombre";


        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        List<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();

        String[] item = new String[c.getCount()] ;
        int i = 0;
        while (!c.isAfterLast()) {


            hm.put("_id", String.valueOf(c.getInt(0)));
            hm.put("nombre", c.getString(1));
            entryList.add(hm);
            item[i] =String.valueOf( c.getString(1));
            i++;
            c.moveToNext();

        }

        c.close();
        return item;
    }


    /**
     * Next id, computed as the highest existing id plus 1, or 1 for an empty table: ids 1, 2 and 7
     * give 8.
     */
    public static int ObtenerSecuencia(String strTabla) {
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT id from " + strTabla + " order by id desc", null);
        c.moveToFirst();
        return (c.getCount() != 0) ? c.getInt(0) + 1 : 1;
    }

    /**
     * Reads campo from the row with the highest id, not the highest value of campo: if that row
     * holds 40 while an older row holds 55, the result is 41. An empty table gives 1.
     */
    public static int ObtenerSecuencia(String strTabla, String campo) {
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT " + campo + " from " + strTabla + " order by id desc", null);
        c.moveToFirst();
        return (c.getCount() != 0) ? c.getInt(0) + 1 : 1;
    }




    /**
     * Number of orders still waiting to be synchronised.
     */
    public static int getPedidosPendientes() {

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        Cursor c = db.rawQuery("select count(*) from pedido where sincronizado=0", null);
        c.moveToFirst();
        return (c.getCount() != 0) ? c.getInt(0) : 0;
    }

    /**
     * Number of collections still waiting to be synchronised.
     */
    public static int getCobrosPendientes() {

        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        Cursor c = db.rawQuery("select count(*) from recaudacion where sincronizado=0", null);
        c.moveToFirst();
        return (c.getCount() != 0) ? c.getInt(0) : 0;
    }

    /**
     * Quantity of the item already taken by lines of orders not yet synchronised, for example to
     * subtract from stored stock. With no such lines SUM yields NULL.
     */
    public static double getReservaStock(int idItem) {
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        Cursor c = db.rawQuery("select sum(cantidad) as valor from pedidodet  d,pedido  p where p.id=d.idpedido  and p.sincronizado=0 and d.iditem=" + idItem, null);
        c.moveToFirst();
        return (c.getCount() != 0) ? c.getDouble(0) : 0D;
    }

    /**
     * Timestamp text of the most recent synchronisation row by id, or an empty string when none
     * exists.
     */
    public static String getUltimaSincronizacion() {
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();

        Cursor c = db.rawQuery("select fecha from sincronizacion order by id desc limit 1", null);
        c.moveToFirst();

        return (c.getCount() != 0) ? c.getString(0) : "";
    }


    /**
     * Collections of the current salesman whose fecha starts with the given text. With esquema 1
     * it sums non-voided amounts per date and payment type; any other value lists each collection,
     * voided ones included, with its void flag in the eliminado column.
     */
    public static ArrayList<Recaudacion> getRecaudacionesFP(int esquema, String fecha) {
        ArrayList<Recaudacion> listaRecaudaciones = new ArrayList<Recaudacion>();

        String[] args = new String[0];
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();
        String strQuery;
        if (esquema == 1) {
            strQuery = "select fecha, name as nombre, sum(monto),0 as eliminado from recaudacion,formaspago " +
                    "where recaudacion.IDTIPOPAGO=formaspago.ID and void=0 and" +
                    "  fecha like '" + fecha + "%' and idvendedor= " + Contexto.usuario.getIdsalesman() + " group by fecha,idtipopago order by fecha";
        }else{
            strQuery = "select fecha, name as nombre, monto,void as eliminado from recaudacion,formaspago " +
                    "where recaudacion.IDTIPOPAGO=formaspago.ID and " +
                    " fecha like '" + fecha + "%'and idvendedor= " + Contexto.usuario.getIdsalesman() + " order by fecha";

        }
        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            Recaudacion recaudacion = new Recaudacion();
            recaudacion.setFecha(Utils.stringToDate(c.getString(0)));
            recaudacion.setNombreFormaPago(c.getString(1));
            recaudacion.setMonto(BigDecimal.valueOf(c.getDouble(2)));
            recaudacion.setVoId(c.getInt(3));
            listaRecaudaciones.add(recaudacion);
            c.moveToNext();
        }

        c.close();
        db.close();
        hdb.close();
        return listaRecaudaciones;
    }

    /**
     * Collections of the current salesman with their items, customer, bank and retention code
     * names. sincronizado picks the query: -1 unsynchronised with fecha as a prefix, 0
     * unsynchronised with the date between fecha and fecha2 inclusive, 1 synchronised with the
     * prefix, any other value all collections with the prefix.
     */
    public static ArrayList<Recaudacion> getRecaudaciones(int sincronizado, String fecha,String fecha2, String strFiltro) {
        ArrayList<Recaudacion> lstRecaudacion = new ArrayList<Recaudacion>();

        String strQuery;
        String[] args = new String[0];
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();
        switch (sincronizado) {
            case -1:
                // In cases -1, 0 and 1 strFiltro sits between the FROM list and WHERE, so it can
                // only add a join or must be empty; in the default case it follows the join
                // condition and must begin with " and ".
                strQuery = "SELECT recaudacion.id,recaudacion.idtipopago,recaudacion.monto,recaudacion.idbanco,recaudacion.referencia,recaudacion.nota,recaudacion.fecha,recaudacion.hora,recaudacion.idcliente,recaudacion.void,recaudacion.idvendedor, recaudacion.fechadoc,recaudacion.coderetfte,recaudacion.sincronizado,recaudacion.fechasincronizado,cliente.id,cliente.ruc,cliente.name,recaudacion.idruta,recaudacion.numerorecibo,recaudacion.NUMEROCUENTA,recaudacion.iduser,recaudacion.c_lng,recaudacion.c_lat,recaudacion.llave  from recaudacion,cliente " +
                        strFiltro +
                        " where  recaudacion.idcliente=cliente.id and recaudacion.sincronizado=0 and idvendedor= " + Contexto.usuario.getIdsalesman() + " and fecha like'" + fecha + "%' order by recaudacion.fecha desc";
                break;
            case 0:
                strQuery = "SELECT recaudacion.id,recaudacion.idtipopago,recaudacion.monto,recaudacion.idbanco,recaudacion.referencia,recaudacion.nota,recaudacion.fecha,recaudacion.hora,recaudacion.idcliente,recaudacion.void,recaudacion.idvendedor, recaudacion.fechadoc,recaudacion.coderetfte,recaudacion.sincronizado,recaudacion.fechasincronizado,cliente.id,cliente.ruc,cliente.name,recaudacion.idruta,recaudacion.numerorecibo,recaudacion.NUMEROCUENTA,recaudacion.iduser,recaudacion.c_lng,recaudacion.c_lat,recaudacion.llave  from recaudacion,cliente " +
                        strFiltro +
                        " where  recaudacion.idcliente=cliente.id and recaudacion.sincronizado=0 and idvendedor= " + Contexto.usuario.getIdsalesman() + " and DATE( fecha)  BETWEEN DATE(\""+fecha+"\" )   and DATE(\""+fecha2+"\" )  order by recaudacion.fecha desc";
                break;
            case 1:
                strQuery = "SELECT recaudacion.id,recaudacion.idtipopago,recaudacion.monto,recaudacion.idbanco,recaudacion.referencia,recaudacion.nota,recaudacion.fecha,recaudacion.hora,recaudacion.idcliente,recaudacion.void,recaudacion.idvendedor, recaudacion.fechadoc,recaudacion.coderetfte,recaudacion.sincronizado,recaudacion.fechasincronizado,cliente.id,cliente.ruc,cliente.name,recaudacion.idruta,recaudacion.numerorecibo,recaudacion.NUMEROCUENTA,recaudacion.iduser,recaudacion.c_lng,recaudacion.c_lat,recaudacion.llave from recaudacion,cliente " +
                        strFiltro +
                        " where  recaudacion.idcliente=cliente.id and recaudacion.sincronizado=1 and idvendedor= " + Contexto.usuario.getIdsalesman() + " and fecha like '" + fecha + "%' order by recaudacion.fecha desc";
                break;
            default:
                strQuery = "SELECT recaudacion.id,recaudacion.idtipopago,recaudacion.monto,recaudacion.idbanco,recaudacion.referencia,recaudacion.nota,recaudacion.fecha,recaudacion.hora,recaudacion.idcliente,recaudacion.void,recaudacion.idvendedor, recaudacion.fechadoc,recaudacion.coderetfte,recaudacion.sincronizado,recaudacion.fechasincronizado,cliente.id,cliente.ruc,cliente.name,recaudacion.idruta,recaudacion.numerorecibo,recaudacion.NUMEROCUENTA,recaudacion.iduser,recaudacion.c_lng,recaudacion.c_lat,recaudacion.llave from recaudacion,cliente  where  recaudacion.idcliente=cliente.id  "+
                        strFiltro +
                        " and idvendedor= " + Contexto.usuario.getIdsalesman() + " and fecha like '" + fecha + "%' order by recaudacion.fecha desc";
                break;
        }
        Cursor c = db.rawQuery(strQuery, args);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                ArrayList<ItemRecaudacion> listDetalle = new ArrayList<ItemRecaudacion>();
                // Items are read per collection with a separate query, so the work grows with the
                // number of collections.
                strQuery = "SELECT id, idfac,idrec, monto, tipo,idcuota,cuota, sincronizado,fechasincronizado  from itemrecaudacion where idrec=" + c.getInt(0);
                Cursor c1 = db.rawQuery(strQuery, args);
                c1.moveToFirst();
                while (!c1.isAfterLast()) {
                    ItemRecaudacion detalle = new ItemRecaudacion();
                    detalle.setId(c1.getInt(0));
                    detalle.setIdFac(c1.getInt(1));
                    detalle.setIdRec(c1.getInt(2));
                    detalle.setMonto(BigDecimal.valueOf(c1.getDouble(3)));
                    detalle.setTipo(c1.getInt(4));
                    detalle.setIdCuota(c1.getInt(5));
                    detalle.setCuota(c1.getInt(6));
                    listDetalle.add(detalle);
                    c1.moveToNext();
                }

                Customer cliente=new Customer();

                cliente.setId(c.getInt(15));
                cliente.setRuc(c.getString(16));
                cliente.setName(c.getString(17));

                Recaudacion recaudacion = new Recaudacion();
                recaudacion.setId(c.getInt(0));
                recaudacion.setIdTipoPago(c.getInt(1));
                recaudacion.setMonto(BigDecimal.valueOf(c.getDouble(2)));
                recaudacion.setIdBanco(c.getInt(3));
                recaudacion.setReferencia(c.getString(4));
                recaudacion.setNota(c.getString(5));
                recaudacion.setFecha(Utils.stringToDate(c.getString(6)));
                recaudacion.setHora(c.getString(7));
                recaudacion.setIdCliente(c.getInt(8));
                recaudacion.setVoId(c.getInt(9));
                recaudacion.setIdVendedor(c.getInt(10));
                // An idvendedor of -1 is replaced by the logged-in salesman.
                if(recaudacion.getIdVendedor()==-1)
                    recaudacion.setIdVendedor(Contexto.usuario.getIdsalesman());
                recaudacion.setFechaDoc(Utils.stringToDate(c.getString(11)));
                recaudacion.setCodeRetFte(c.getString(12));
                recaudacion.setSincronizado(c.getInt(13));
                recaudacion.setItemsRecList(listDetalle);
                recaudacion.setCliente(cliente);
                recaudacion.setIdRuta(c.getInt(18));
                recaudacion.setNumeroRecibo(c.getString(19));
                recaudacion.setNumeroCuenta(c.getString(20));
                recaudacion.setIduser(c.getInt(21));
                recaudacion.setLongitud(c.getDouble(22));
                recaudacion.setLatitud(c.getDouble(23));
                recaudacion.setLlave(c.getString(24));

                strQuery = "SELECT id, name as nombre from Bank   where id=" + recaudacion.getIdBanco();
                    Cursor c2 = db.rawQuery(strQuery, args);
                    c2.moveToFirst();
                    if(c2.getCount()>0)
                        recaudacion.setNombreBanco(c2.getString(1));
                    c2.close();
             // Payment type 10 takes its retention name from CODIGOS_FTE and type 9 from
             // CODIGOSRI; lookup failures leave the name unset.
             if(recaudacion.getIdTipoPago()==10)
             {
                 try {
                     strQuery = "SELECT id, name as nombre from CODIGOS_FTE  where id=" + recaudacion.getCodeRetFte();
                     Cursor c3 = db.rawQuery(strQuery, args);
                     c3.moveToFirst();
                     if (c3.getCount() > 0)
                         recaudacion.setNombrecodeRetFte(c3.getString(1));

                     c3.close();
                 }catch (Exception e)
                 {}
             }else
            if(recaudacion.getIdTipoPago()==9)
            {
                try {
                    strQuery = "SELECT id, name from CODIGOSRI  where id=" + recaudacion.getCodeRetFte();
                    Cursor c3 = db.rawQuery(strQuery, args);
                    c3.moveToFirst();
                    if (c3.getCount() > 0)
                        recaudacion.setNombrecodeRetFte(c3.getString(1));

                    c3.close();
                }catch (Exception e)
                {}
            }
                lstRecaudacion.add(recaudacion);
                c.moveToNext();
            }
        }
        c.close();
        db.close();
        hdb.close();
        return lstRecaudacion;
    }




    /**
     * Lists order payments of the current salesman with order id, payment method, amount, client
     * ruc and order date, sorted by payment method. A non-empty strFecha is bound as a parameter
     * and must equal PAGOPEDIDOS.FECHA exactly; an empty one covers every date.
     */
    public static ArrayList<CierreCaja> getCierreCaja(  String strFecha)  {
        ArrayList<CierreCaja> listCierreCaja = new ArrayList<CierreCaja>();
        String SQL;
        String filtro = "";
        String[] args = new String[0];
        if (strFecha.length() > 0) {
            filtro = " AND PAGOPEDIDOS.FECHA=? ";
            args = new String[]{strFecha};
        }



        SQL = "SELECT  PEDIDO.ID,PAGOPEDIDOS.idformapago,PAGOPEDIDOS.nombreformapago,PAGOPEDIDOS.monto,CLIENTE.RUC,pedido.t_ini FROM PEDIDO,PAGOPEDIDOS, CLIENTE WHERE PEDIDO.ID=PAGOPEDIDOS.idpedido AND CLIENTE.id=PEDIDO.idcustomer and pedido.idsalesman=" + Contexto.usuario.getIdsalesman() + filtro + "  ORDER BY IDFORMAPAGO   ";
        Cursor c = getDatos(SQL, args);
        if (c.getCount() != 0){
            c.moveToFirst();
            while (!c.isAfterLast()) {

                CierreCaja cierreCaja = new CierreCaja();
                cierreCaja.setIdPedido(c.getInt(0));
                cierreCaja.setIdFormaPago(c.getInt(1));
                cierreCaja.setNombreFormaPago(c.getString(2));
                cierreCaja.setMonto(c.getDouble(3));
                cierreCaja.setRuc(c.getString(4));
                cierreCaja.setFechaPedido(Utils.stringToDate(c.getString(5)));

                listCierreCaja.add(cierreCaja);
                c.moveToNext();
            }
        }
        return listCierreCaja;
    }

    /**
     * Totals order payments of the current salesman per payment method name, optionally for one
     * exact date bound as a parameter.
     */
    public static ArrayList<CierreCaja> getCierreCajaResumen(String strFecha)  {
        ArrayList<CierreCaja> listCierreCaja = new ArrayList<CierreCaja>();
        String SQL;
        String filtro = "";
        String[] args = new String[0];
        if (strFecha.length() > 0) {
            filtro = " AND  FECHA=? ";
            args = new String[]{strFecha};
        }
        SQL = "SELECT NOMBREFORMAPAGO,SUM(MONTO) FROM PAGOPEDIDOS,PEDIDO WHERE PEDIDO.ID =PAGOPEDIDOS.idpedido AND PEDIDO.idsalesman=" + Contexto.usuario.getIdsalesman() + filtro + " GROUP BY NOMBREFORMAPAGO ORDER BY IDFORMAPAGO ";
        Cursor c = getDatos(SQL, args);
        if (c.getCount() != 0){
            c.moveToFirst();
            while (!c.isAfterLast()) {

                CierreCaja cierreCaja = new CierreCaja();
                 cierreCaja.setNombreFormaPago(c.getString(0));

                cierreCaja.setMonto(c.getDouble(1));


                listCierreCaja.add(cierreCaja);
                c.moveToNext();
            }
        }
        return listCierreCaja;
    }

    /**
     * Reads day-close rows. A non-empty strFecha filters on both FECHACIERRE and idUsuario; an
     * empty one returns every close of every user.
     */
    public static ArrayList<CierreDia> getCierreDia(  String strFecha,int idUsuario)  {
        ArrayList<CierreDia> listCierreCaja = new ArrayList<CierreDia>();
        String SQL;
        String filtro = "";
        String[] args = new String[0];
        if (strFecha.length() > 0) {
            filtro = " WHERE  FECHACIERRE=? and IDUSUARIO= "+idUsuario;
            args = new String[]{strFecha};
        }
        SQL = "SELECT ID,NUMDOC,FECHAACTUAL,IDUSUARIO,FECHACIERRE FROM CIERRECAJA"+filtro ;
        Cursor c = getDatos(SQL, args);
        if (c.getCount() != 0){
            c.moveToFirst();
            while (!c.isAfterLast()) {

                CierreDia cierreCaja = new CierreDia();
                cierreCaja.setId(c.getInt(0));
                cierreCaja.setNumDoc(c.getString(1));
                cierreCaja.setFechaActual(Utils.stringToDateTime(c.getString(2)));
                cierreCaja.setIdusuario(c.getInt(3) );
                cierreCaja.setFechaCierre(Utils.stringToDate(c.getString(4)));


                listCierreCaja.add(cierreCaja);
                c.moveToNext();
            }
        }
        return listCierreCaja;
    }
    /**
     * True when a day close exists for today's date and the user id held in Contexto.parametro,
     * which must parse as an integer.
     */
    public static boolean statusCierre( )  {
        ArrayList<CierreDia> cierreDias= getCierreDia(Utils.getStrDateActual(),Integer.parseInt(Contexto.parametro.getUsuario()));
        return (cierreDias.size()>0);

    }


    /**
     * Summarises the invoices paid by all non-voided collections of one group: per invoice
     * reference the sum of the amounts paid, and the largest total and balance among its cxc rows.
     */
    public static ArrayList<FacturasPagadas> getFacturasPagadasPrint(int idGrupo){

        ArrayList<FacturasPagadas> listaFacturas = new ArrayList<FacturasPagadas>();

        String[] args = new String[0];
        SQLiteOpenHelper hdb = getConexion();
        SQLiteDatabase db = hdb.getWritableDatabase();
        String strQuery;



        strQuery= "SELECT C.referencia,SUM(B.MONTO) pagado,max(c.total) total_factura,max(c.saldo) saldo FROM RECAUDACION a INNER join ITEMRECAUDACION b on a.ID=b.IDREC INNER join cxc c on c.idInvoice=b.IDFAC WHERE a.idgrupo="+idGrupo+" and a.void=0 GROUP BY c.referencia";

        Cursor c = db.rawQuery(strQuery, args);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            FacturasPagadas facturasPagadas=new FacturasPagadas();
            facturasPagadas.setNumeroFactura(c.getString(0));
            facturasPagadas.setMontoPagado(c.getDouble(1));
            facturasPagadas.setTotalFactura(c.getDouble(2));
            facturasPagadas.setMontoPendiente(c.getDouble(3));
            listaFacturas.add(facturasPagadas);
            c.moveToNext();
        }
        c.close();
        db.close();
        hdb.close();

        return listaFacturas;
    }

}
