/*
 * Converts between the app's local database and a text format of '~'-separated records with
 * '|'-separated fields, whose first record names the columns. On the way in, toParseDatabaseTablas
 * splits a download into a catalog block and per-table blocks, turns each into ContentValues rows,
 * and hands them to the toDatabase methods, which clear DataAccessObject tables before inserting.
 * On the way out, toJsonPedido, toJsonRecuadacion and toJsonVisita each flatten a list of order,
 * collection or visit-note entities into one string. toJsonPedido also reads the current user from
 * Contexto.usuario and the tax rate from Constantes.IVA.
 */
package com.zenromex.integration;

import android.content.ContentValues;
import android.util.Log;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.ItemRecaudacion;
import com.zenromex.entities.NotaVisita;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Recaudacion;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;

public class JsonZenromex {

    /**
     * Sample customer text in the layout toParse reads: a header record of column names, then one
     * '~'-separated record per row with fields in header order.
     */
    String sampleData = "ID|RUC|NAME|COMERCIO|ADDRESS|CITY|EMAIL|PHONE|PVP|CODIGO|OPCIONPVP|IDSALESMAN|IDZONA|NOTAS|SECUENCIA|HORAVISITA~0|9999999999999|CONSUMIDOR FINAL|CONSUMIDOR FINAL|No definida||||1|CF||1|1||0|~2|0000000002001|CLIENTE DOS|CLIENTE DOS|CALLE A Y CALLE B|LOJA|cliente2@correo.example|0720000002|1|||1|1||0|~3|0000000003001|CLIENTE TRES|TIENDA TRES|AV. PRINCIPAL 100 CALLE B|LOJA|contacto@correo.example|0720000003|1|CT3||1|1||0|~8|0000000008001|CLIENTE OCHO|TIENDA OCHO|KM 1 VIA PRINCIPAL||cliente8@correo.example; contacto@correo.example|2000008|2||ABC|1|1||0|~7|0000000007|CLIENTE SIETE|CLIENTE SIETE|CALLE SIETE 1\u00aa|STO.||200000007|1|||1|1||0|~4|0000000004|CLIENTE CUATRO|CLIENTE CUATRO|CALLE CUATRO Y CALLE CINCO|LOJA|cliente4.correo.example|0720000004|1|||1|1||0|~5|0000000005001|CLIENTE CINCO|CLIENTE CINCO|AV. CINCO Y CALLE SEIS|LOJA|cliente5@correo.example|0720000005|1|||1|1||0|~6|0000000006001|EMPRESA DE PRUEBA CIA. LTDA.||AV. PRINCIPAL 1-00 Y CALLE B||distribuidora@correo.example|0720000003|1|||1|1||0|~9|0000000009001|TIENDA NUEVE|TIENDA NUEVE|LOJA|CATAMAYO|contacto@correo.example|0720000009|1|||1|1||0|~10|0000000010001|CLIENTE DIEZ||URB. CENTRAL|||2000010|1|||1|1||0|~11|0000000011001|CLIENTE ONCE|CLIENTE ONCE|AV. ONCE||cliente11@correo.example|0220000011|1|||1|1||0|";

    /**
     * Maps each record after the header to a ContentValues keyed by the header's column names, one
     * row per record, in input order. Empty text yields one empty header and an empty list.
     */
    public ArrayList<ContentValues> toParse(String texto){

        String[] datos = texto.split("~");
        String[] campos = datos[0].split("\\|");
        ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
        ContentValues cv = new ContentValues();
        for(int i = 1;i<datos.length;i++){
            // String.split drops trailing empty fields, so a record "1||" under header "A|B|C"
            // becomes ["1"] and only A is stored for that row.
            String[] dato = datos[i].split("\\|");
            cv = new ContentValues();
            // Iterates over header columns, so extra fields in a record are ignored and missing
            // ones raise an index error.
            for(int j = 0;j<campos.length;j++){
                try {
                    // The swallowed exception is how short records skip their missing columns
                    // instead of aborting the whole parse.
                    cv.put(campos[j], dato[j]);
                }catch(Exception e){

                }
            }
            cvList.add(cv);
        }

        return cvList;
    }
    /**
     * Keeps only the ID and IDVISITA columns, storing ID under the key IDCLIENTE. For header
     * "ID|NAME|IDVISITA" and record "5|X|9" the row is {IDCLIENTE=5, IDVISITA=9}. A record lacking
     * both still adds an empty ContentValues.
     */
    public ArrayList<ContentValues> toParseCustomer(String texto){

        String[] datos = texto.split("~");
        String[] campos = datos[0].split("\\|");
        ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
        ContentValues cv = new ContentValues();
        for(int i = 1;i<datos.length;i++){
            String[] dato = datos[i].split("\\|");
            cv = new ContentValues();
            for(int j = 0;j<campos.length;j++){
                try {
                    if(campos[j].compareTo("IDVISITA")==0 || campos[j].compareTo("ID")==0) {
                        if (campos[j].compareTo("ID")==0)
                            cv.put("IDCLIENTE", dato[j]);
                        else {
                            cv.put(campos[j], dato[j]);
                        }
                    }
                }catch(Exception e){

                }
            }
            cvList.add(cv);
        }

        return cvList;
    }

    /**
     * Uses the same splitting and trailing-field rules as toParse. toParseDatabaseTablas parses
     * the leading catalog block with it.
     */
    public ArrayList<ContentValues> toParseCatalog(String texto){

        String[] datos = texto.split("~");
        String[] campos = datos[0].split("\\|");
        ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
        ContentValues cv = new ContentValues();
        for(int i = 1;i<datos.length;i++){
            String[] dato = datos[i].split("\\|");
            cv = new ContentValues();
            for(int j = 0;j<campos.length;j++){
                try {
                    cv.put(campos[j], dato[j]);
                }catch(Exception e){

                }
            }
            cvList.add(cv);
        }

        return cvList;
    }

    /**
     * Splits the download on "~[" (the bracket escaped for the regex). The first block goes to the
     * catalog tables, and every later block replaces one named table.
     */
    public void toParseDatabaseTablas(String texto){

        String[] tablas = texto.split("~\\[");
        String[] catalogo;
        ArrayList<ContentValues> contentTabla = new ArrayList<ContentValues>();
        // toDatabaseCatalogos runs before any table block, so catalogs are written even if a later
        // block fails.
        ArrayList<ContentValues> contentCatalogos = toParseCatalog(tablas[0]);
        toDatabaseCatalogos(contentCatalogos);
        for(int i=1;i<tablas.length;i++){
            // the table name is the fourth field from the end; its data ends before the third
            catalogo = tablas[i].split("\\|");
            // Example: block "ID|N~1|a|CLIENTES|END|p|q" splits into 7 fields, so the name is
            // "CLIENTES" and the text before "END" parses as ID=1, N=a. The third-from-end field
            // is used as a regex, and a block with fewer than four fields throws here uncaught.
            contentTabla = toParse(tablas[i].split(catalogo[catalogo.length-3])[0]);
            toDatabase(catalogo[catalogo.length-4], contentTabla);
        }

    }

    /**
     * An empty row list leaves the table as it is. Otherwise the whole table is deleted first and
     * then refilled with the given rows.
     */
    public void toDatabase(String entidad, ArrayList<ContentValues> cv)
    {
        if(cv.size()>0) {
                DataAccessObject.deleteDatos(entidad);
                DataAccessObject.setDatos(entidad, cv);
        }
    }

    /**
     * Only cv's size gates the work. Once it is non-empty, detallevisita is cleared and cvcustomer
     * is inserted into it even when cvcustomer is empty.
     */
    public void toDatabaseCustomer(String entidad, ArrayList<ContentValues> cv, ArrayList<ContentValues> cvcustomer)
    {
        if(cv.size()>0) {
            DataAccessObject.deleteDetalleVisita();
            // Passes the origen column and the value "0" to deleteDatos. toJsonPedido treats
            // customers with origen 1 as ones whose full details must be sent.
            DataAccessObject.deleteDatos(entidad, "origen", "0");
            DataAccessObject.setDatos(entidad, cv);
            DataAccessObject.setDatos("detallevisita", cvcustomer);
        }
    }

    /**
     * Clears the twelve catalog tables listed below, but only when cv has rows.
     */
    public void toDatabaseCatalogos(ArrayList<ContentValues> cv)
    {
        if(cv.size()>0) {
            DataAccessObject.deleteDatos("ZONAS");
            DataAccessObject.deleteDatos("CODIGOS_FTE");
            DataAccessObject.deleteDatos("CODIGOSRI");
            DataAccessObject.deleteDatos("BANK");
            DataAccessObject.deleteDatos("FORMASPAGO");
            DataAccessObject.deleteDatos("GRUPO");
            DataAccessObject.deleteDatos("TIPOVISITA");
            DataAccessObject.deleteDatos("SUPPLIER");
            DataAccessObject.deleteDatos("VISITAS");
            DataAccessObject.deleteDatos("BRAND");
            DataAccessObject.deleteDatos("BODEGA");
            DataAccessObject.deleteDatos("TARJETAS");

        }

            // Sits outside the size check, so setCatalogos is called even with an empty list,
            // after nothing was deleted.
            DataAccessObject.setCatalogos(cv);
    }

    /**
     * Output begins with the column schema: header columns, '~', then detail columns. Each order
     * appends "{", its 29 header fields, '~', and its detail lines joined by '_'. An empty list
     * returns the schema alone.
     */
    public String toJsonPedido(ArrayList<Pedido> pedidos){
        String cabecera="ID|IDCUSTOMER|DATE|HORA|IDSALESMAN|IDBODEGA|PVP|SUBTOTAL|SUBT0|SUBTX|TAX|TOTAL|IDUSER|TAXPERCENT|FORMAPAGO|C_LNG|C_LAT|NOTA|T_INI|T_FIN|RUC|NAME|COMERCIO|ADDRESS|PHONE|EMAIL|CITY|IDZONA|LLAVE~ID|IDCAB|IDITEM|LINE|PRICE|IVA|PVP|LIVA|QUANTITY|BULTOS|UC|UNIDADES|DESCUNIT|PRECIOBASE",
                detalleParte,formaPago;
        int primerDetalle,primerDetallePago;
        Double precio;

        for (Pedido pedido : pedidos) {
            primerDetallePago = 0;
            formaPago ="";
            // Packs every payment into the single FORMAPAGO field: five '!'-joined values per
            // payment, payments joined by '_', as in "a!b!c!d!e_f!g!h!i!j".
            for (DetallePagoPedido detallePagoPedido : pedido.getDetallePago()) {
                if (primerDetallePago != 0) {
                    formaPago = formaPago + "_";
                }
                formaPago=formaPago+detallePagoPedido.getIdFormaPago()+"!"+detallePagoPedido.getMonto()
                        +"!"+detallePagoPedido.getIdBanco()+"!"+detallePagoPedido.getNumerodocumento()
                        +"!"+detallePagoPedido.getNumeroCuenta();
                primerDetallePago++;
            }

            cabecera += "{";
            // IDCUSTOMER is sent as "0" for customers with origen 1; their details follow in the
            // eight customer columns instead. NOTA has %, +, ' and " removed.
            cabecera +=pedido.getId()+"|"+
                    (pedido.getCustomer().getOrigen()==1?"0":pedido.getCustomer().getId())+"|"+
                    Utils.dateToString(pedido.getT_fin())+"|"+
                    Utils.getHora(pedido.getT_fin())+"|"+
                    pedido.getSalesman().getId()+"|"+
                    Contexto.usuario.getIdbodega()+"|"+
                    pedido.getPvp()+"|"+
                    Utils.doubleToString4(pedido.getSubtotal())+"|"+
                    Utils.doubleToString4(pedido.getSubt0())+"|"+
                    Utils.doubleToString4(pedido.getSubtx())+"|"+
                    Utils.doubleToString4(pedido.getIva())+"|"+
                    Utils.doubleToString4(pedido.getTotal())+"|"+
                    Contexto.usuario.getId()+"|"+
                    Constantes.IVA+"|"+
                    formaPago+"|"+
                    pedido.getC_lng()+"|"+
                    pedido.getC_lat()+"|"+
                    pedido.getNota().replace("%","").replace("+","").replace("\'","").replace("\"", "")+"|"+
                    Utils.getStrDateTime(pedido.getT_ini())+"|"+
                    Utils.getStrDateTime(pedido.getT_fin());

            // Both branches add exactly eight fields (RUC through IDZONA); the else branch uses
            // eight empty ones, which keeps LLAVE in the 29th column.
            if(pedido.getCustomer().getOrigen()==1){
                cabecera = cabecera +
                         "|" + pedido.getCustomer().getRuc() +
                         "|" + pedido.getCustomer().getName().toUpperCase() +
                         "|" + pedido.getCustomer().getComercio().toUpperCase() +
                         "|" + pedido.getCustomer().getAddress().toUpperCase() +
                         "|" + pedido.getCustomer().getPhone() +
                         "|" + pedido.getCustomer().getEmail() +
                         "|" + pedido.getCustomer().getCity().toUpperCase() +
                         "|" + pedido.getCustomer().getIdZona();
            }else{
                cabecera += "||||||||" ;
            }

            cabecera +="|"+pedido.getLlave();

            primerDetalle = 0;
            // The leading '~' separates this order's detail lines from its header fields.
            detalleParte="~";
            for(DetallePedido detallepedido:pedido.getDetalle()){
                // PRICE is sent with the unit discount and promotion discount added back, for
                // example 9.00 + 0.50 + 0.50 = 10.00. It is concatenated unformatted, unlike the
                // doubleToString4 fields.
                precio= detallepedido.getPrecio()+detallepedido.getDescuentoUnitario()+detallepedido.getDespromocion();
                if(primerDetalle!=0)
                    detalleParte +="_";

                // Fourteen values in detail-schema order. getLinea fills both ID and LINE, IDCAB
                // links the line to its order, IVA comes from the item, and LIVA comes from the
                // line.
                detalleParte +=
                        detallepedido.getLinea()+"|"+
                        pedido.getId()+"|"+
                        detallepedido.getItem().getId()+"|"+
                        detallepedido.getLinea()+"|"+
                        precio+"|"+
                        detallepedido.getItem().getIva()+"|"+
                        detallepedido.getPvp()+"|"+
                        Utils.doubleToString4(detallepedido.getIva())+"|"+
                        detallepedido.getCantidad()+"|"+
                        detallepedido.getBultos()+"|"+
                        detallepedido.getUc()+"|"+
                        detallepedido.getUnidades()+"|"+
                        Utils.doubleToString4(detallepedido.getPerDescuentoUnitario())+"|"+
                        Utils.doubleToString4(detallepedido.getPrecioOriginal());

                primerDetalle++;
            }

            cabecera +=detalleParte;

            // Logs the whole string built so far, which includes the earlier orders.
            Log.i("msgpedido",cabecera);
        }
        return cabecera;
    }

    /**
     * Uses the same layout as toJsonPedido: the schema, then for each collection "{", 20 header
     * fields, '~', and its items joined by '_'.
     */
    public String toJsonRecuadacion(ArrayList<Recaudacion> recaudaciones){
        String cabecera="ID|IDTIPOPAGO|MONTO|IDBANCO|REFERENCIA|NOTA|FECHA|HORA|IDCUSTOMER|VOID|IDSALESMAN|FECHADOC|CODERETFTE|IDRUTA|NUMERORECIBO|NUMEROCUENTA|IDUSER|C_LNG|C_LAT|LLAVE~ID|IDINVOICE|IDREC|MONTO|TIPO|IDCUOTA|CUOTA",
                detalleParte,codeRetFte;
        int primerDetalle;

        for (Recaudacion recaudacion : recaudaciones) {

            cabecera += "{";
            // getCodeRetFte must not be null, because compareTo is called on it.
            codeRetFte = recaudacion.getCodeRetFte().compareTo("") == 0? "" : recaudacion.getCodeRetFte();
            // REFERENCIA, NOTA and NUMERORECIBO have %, +, ' and " removed. MONTO is formatted
            // with doubleToString from the amount's double value.
            cabecera +=recaudacion.getId()+"|"+
                    recaudacion.getIdTipoPago()+"|"+
                    Utils.doubleToString(recaudacion.getMonto().doubleValue())+"|"+
                    recaudacion.getIdBanco()+"|"+
                    recaudacion.getReferencia().replace("%","").replace("+","").replace("\'","").replace("\"", "")+"|"+
                    recaudacion.getNota().replace("%","").replace("+","").replace("\'","").replace("\"", "")+"|"+
                    Utils.dateToString(recaudacion.getFecha())+"|"+
                    recaudacion.getHora()+"|"+
                    recaudacion.getIdCliente()+"|"+
                    recaudacion.getVoId()+"|"+
                    recaudacion.getIdVendedor()+"|"+
                    Utils.dateToString(recaudacion.getFechaDoc())+"|"+
                    codeRetFte+"|"+
                    recaudacion.getIdRuta()+"|"+
                    recaudacion.getNumeroRecibo().replace("%","").replace("+","").replace("\'","").replace("\"", "")+"|"+
                    recaudacion.getNumeroCuenta()+"|"+
                    recaudacion.getIduser()+"|"+
                    recaudacion.getLongitud()+"|"+
                    recaudacion.getLatitud()+"|"+
                    recaudacion.getLlave();

            primerDetalle = 0;
            detalleParte="~";
            for(ItemRecaudacion itemRecaudacion:recaudacion.getItemsRecList()){
                if(primerDetalle!=0)
                    detalleParte +="_";

                // IDREC repeats the collection's ID so that each item points back to its header
                // record.
                detalleParte +=
                        itemRecaudacion.getId()+"|"+
                        itemRecaudacion.getIdFac()+"|"+
                        recaudacion.getId()+"|"+
                        Utils.doubleToString(itemRecaudacion.getMonto().doubleValue())+"|"+
                        itemRecaudacion.getTipo()+"|"+
                        itemRecaudacion.getIdCuota()+"|"+
                        itemRecaudacion.getCuota();

                primerDetalle++;
            }

            cabecera +=detalleParte;

            Log.i("msgcobro",cabecera);
        }
        return cabecera;
    }

    /**
     * Each note is one '~'-prefixed record of 11 fields under a single header, with no '{' or
     * detail block. DATE and HORA are both taken from getFecha, and NOTA is appended unchanged.
     */
    public String toJsonVisita(ArrayList<NotaVisita> notaVisitas){
        String cabecera="ID|NOTA|DATE|C_LNG|C_LAT|IDSALESMAN|IDCUSTOMER|IDTIPOVISITA|FOTO|HORA|LLAVE";

        for (NotaVisita notaVisita : notaVisitas) {
            cabecera +="~";
            cabecera +=notaVisita.getId() + "|" +
                    notaVisita.getNota() + "|" +
                    Utils.dateToString(notaVisita.getFecha()) + "|" +
                    notaVisita.getLongitud() + "|" +
                    notaVisita.getLatitud() + "|" +
                    notaVisita.getIdsaleman() + "|" +
                    notaVisita.getIdcustomer() + "|" +
                    notaVisita.getIdtipovisita() + "|" +
                    notaVisita.getFoto() + "|" +
                    Utils.getHora(notaVisita.getFecha()) + "|" +
                    notaVisita.getLlave();

            Log.i("msgvisita",cabecera);
        }
        return cabecera;
    }

}
