package com.zenromex;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.entities.Localizacion;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Promocion;
import com.zenromex.entities.PromocionAccion;
import com.zenromex.entities.PromocionDetalle;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.SendMessages;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PedidosActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    //region Ddeclaracion de Variables
    private EditText txtParcial;
    private EditText txtNotas;
    private TextView txtSubtotal;
    private TextView txtTotal;
    private ImageButton btnAgregar;
    private ImageButton btnDetalle;
    private TextView txtCedula;
    private TextView txtSub12;
    private TextView txtSub0;
    private TextView txtIva;
    private TextView txtCliente;
    private TextView txtNLinea;
    private EditText txtCodigoProducto;
    private AutoCompleteTextView txtNombreProducto;
    private EditText txtPrecio;
    private Item itemActual;
    private EditText txtBultos;
    private EditText txtUnidades;
    public Date fechaInicio;
    public Date fechaFin;

    String llave;
    private Date t_ini;
    private ListView lstDetalle;
    private DetallePedido detallePedido;
    private int presionoGrabar;
    private boolean mUpdatesRequested;
    //endregion
    private Spinner cboFormaPago;
    private ArrayList<DetallePedido> listaDetallePedido;
    private ArrayList<DetallePagoPedido> listaDetallePagoPedido;
    private Pedido pedido;

    /**
     * Adds a free-standing promotion line priced at the promotion's price rather than the item's
     * list price. The list price is kept as the original price. Quantity and units both equal
     * cantidadPromocion, with no bundles. For example, a price of 1.50 times 4 gives a subtotal of
     * 6.00.
     */
    private void AgregarItemPromocion(PromocionAccion promocionAccion, int cantidadPromocion, Item itemMaster) {
        Item itemPromocion = null;
        itemPromocion = BuscarItem(promocionAccion.getIditemprom());//Busca el item de la promocion
        Double preciooriginal= getPrecio(itemPromocion);
        Double valordes =preciooriginal*promocionAccion.getDescuento()/100.0;
        DetallePedido detallePedido = new DetallePedido();//Detallea el Item
        detallePedido.setOk(1);
        detallePedido.setDescuentoUnitario(0.0);
        detallePedido.setDespromocion(0.0);
        detallePedido.setPromocion(true);
        detallePedido.setBultos(0.0);
        detallePedido.setCantidad(Double.valueOf(String.valueOf(cantidadPromocion)));
        detallePedido.setUnidades(Double.valueOf(String.valueOf(cantidadPromocion)));
        detallePedido.setItem(itemPromocion);
        detallePedido.setIva(itemPromocion.getIva());
        detallePedido.setPrecio(promocionAccion.getPrecio());
        detallePedido.setPrecioOriginal(preciooriginal);
        detallePedido.setSubparcial(detallePedido.getPrecio() * cantidadPromocion);
        // The line is linked to the item that triggered the promotion; Grabar stores this as
        // iditemprom.
        detallePedido.setItemPadre(itemMaster);
        listaDetallePedido.add(detallePedido);
    }

    /**
     * Sums the quantities of non-promotion lines whose item matches any detail of itemActual's
     * first promotion. itemActual must have at least one promotion, and line item ids must parse
     * as integers. An item listed twice in the promotion details is counted twice. For example,
     * lines of 3 and 2 units for two listed items give 5.0.
     */
    private Double getCantidadItemPromocion() {
        Double cantidad = 0.0;

        ArrayList<PromocionDetalle> promocionDetalles = ((Promocion) itemActual.getPromocions().get(0)).getPromocionDetalles();
        for (PromocionDetalle promocionDetalle : promocionDetalles) {
            for (DetallePedido detallePedido : listaDetallePedido) {
                if (promocionDetalle.getIditem() == Integer.parseInt(detallePedido.getItem().getId()) && detallePedido.isPromocion() == false) {
                    cantidad = cantidad + detallePedido.getCantidad();
                }
            }
        }
        return cantidad;
    }

    /**
     * This follows the same matching rules as getCantidadItemPromocion, but sums line subtotals
     * instead. For example, lines worth 6.00 and 4.50 give 10.50.
     */
    private Double getMontoItemPromocion() {
        Double cantidad = 0.0;

        ArrayList<PromocionDetalle> promocionDetalles = ((Promocion) itemActual.getPromocions().get(0)).getPromocionDetalles();
        for (PromocionDetalle promocionDetalle : promocionDetalles) {
            for (DetallePedido detallePedido : listaDetallePedido) {
                if (promocionDetalle.getIditem() == Integer.parseInt(detallePedido.getItem().getId()) && detallePedido.isPromocion() == false) {
                    cantidad = cantidad + detallePedido.getSubparcial();
                }
            }
        }
        return cantidad;
    }

    /**
     * Iterator removal is required here, because removing from the list inside a for-each would
     * throw ConcurrentModificationException.
     */
    private void EliminarPromociones() {
        for (Iterator<DetallePedido> iterator = listaDetallePedido.iterator(); iterator.hasNext(); ) {
            DetallePedido detallePedido = iterator.next();
            if (detallePedido.isPromocion()) {
                iterator.remove();
            } else {
                // Regular lines go back to their original price, with the subtotal recomputed and
                // the promotion discount cleared. For example, 2.00 times 3 gives 6.00.
                detallePedido.setPrecio(detallePedido.getPrecioOriginal());
                detallePedido.setSubparcial(detallePedido.getPrecioOriginal() * detallePedido.getCantidad());
                detallePedido.setDespromocion(0.0);
            }
        }
    }

    /**
     * Any failure, such as no current customer, leaves the fields as they were.
     */
    private void PresentarDatosCliente() {
        try {
            txtCedula.setText(Contexto.customer.getRuc());
            txtCliente.setText(Contexto.customer.getName());
            setAutocomplete(true);
        } catch (Exception ignored) {
        }
    }

    private void soloLectura() {
        txtCodigoProducto.setEnabled(false);
        txtNombreProducto.setEnabled(false);
        txtBultos.setEnabled(false);
        txtUnidades.setEnabled(false);
        txtParcial.setEnabled(false);
        txtPrecio.setEnabled(false);
        btnAgregar.setEnabled(false);
        btnDetalle.setEnabled(false);
    }

    /**
     * Errors are returned as message text, never thrown. The lookup uses Contexto.idPedidoEdicion,
     * but the three deletes use id. A missing order makes get(0) throw, and that ends up as the
     * error text.
     */
    private String BorrarPedido(int id) throws Exception {
        String resultado;
        try {
            Pedido pedido = DataAccessObject.getPedidosAll(" where id=" + Contexto.idPedidoEdicion).get(0);
            for (DetallePedido pedido1 : pedido.getDetalle()) {
            }
            // Detail, header and payment rows for the order are removed in that order.
            DataAccessObject.deleteDatos("Pedidodet", "idpedido", id);
            DataAccessObject.deleteDatos("Pedido", "id", id);
            DataAccessObject.deleteDatos("PAGOPEDIDOS", "idPedido", id);
            resultado = "Pedido Eliminado Correctamente";
        } catch (Exception err) {
            resultado = "Error al eliminar:" + err.getMessage();
        }
        return resultado;
    }

    private boolean validarPagos() {
        boolean resultado = true;
        if (cboFormaPago.getSelectedItem().toString().compareTo("DOC") == 0) {
            Double total = Double.valueOf(txtTotal.getText().toString());
            Double totalpagos = totalizarPagos();
            // Payments must cover the total after both are rounded with Utils.redondearBD. The
            // check is skipped for users whose ventaenlinea is not 1. Payment types other than
            // "DOC" always pass.
            if ((Utils.redondearBD(totalpagos) >= Utils.redondearBD(total) || Contexto.usuario.getVentaenlinea() != 1)) {
                resultado = true;
            } else {

                resultado = false;
            }

        }

        return resultado;
    }

    private void Grabar() {
        try {
            if (validarPagos() == true) {
                mUpdatesRequested = true;
                if (Contexto.idPedidoEdicion != -1) {
                }

                // There must be at least one line and a subtotal above zero. Non-numeric text in
                // the total fields throws NumberFormatException, which the outer catch shows as an
                // alert.
                if (listaDetallePedido.size() > 0 && Double.valueOf(txtSubtotal.getText().toString()) > 0) {
                    // Totals are recomputed before the header reads them back from the text
                    // fields.
                    Totalizar();
                    if (Contexto.idPedidoEdicion != -1) {
                        try {
                            BorrarPedido(Contexto.idPedidoEdicion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    pedido = new Pedido();
                    pedido.setCustomer(Contexto.customer);

                    pedido.setIva(Double.valueOf(txtIva.getText().toString()));
                    pedido.setSubt0(Double.valueOf(txtSub0.getText().toString()));
                    pedido.setSubtx(Double.valueOf(txtSub12.getText().toString()));
                    pedido.setSubtotal(Double.valueOf(txtSubtotal.getText().toString()));
                    pedido.setT_ini(t_ini);
                    pedido.setT_fin(Utils.getDateTimeActual());

                    pedido.setPvp(Contexto.customer.getPvp());
                    pedido.setEstado(0);
                    pedido.setTipo(0);
                    pedido.setDescunit(0.0);
                    pedido.setDescuento(0.0);
                    // The total is the subtotal plus IVA; both discounts are always stored as 0
                    // for this path.
                    pedido.setTotal(pedido.getSubtotal() + pedido.getIva());

                    pedido.setFormapago(3);
                    pedido.setNota(txtNotas.getText().toString());
                    pedido.setId(DataAccessObject.ObtenerSecuencia("pedido"));
                    pedido.setLlave(Utils.generaLlave(String.valueOf(pedido.getId())));
                    pedido.setDetalle(listaDetallePedido);
                    pedido.setTipo_venta(1);
                    pedido.setClaveacceso("");
                    pedido.setSecuencial(0);
                    //Inicio Registro cabecera pedido
                    ContentValues cv = new ContentValues();
                    cv.put("id", pedido.getId());
                    cv.put("idcustomer", pedido.getCustomer().getId());
                    cv.put("subtx", pedido.getSubtx());
                    cv.put("subt0", pedido.getSubt0());
                    cv.put("subtotal", pedido.getSubtotal());
                    cv.put("iva", pedido.getIva());
                    cv.put("t_ini", Utils.getStrDateTime(t_ini));
                    cv.put("t_fin", Utils.getStrDateTimeActual());
                    cv.put("pvp", pedido.getPvp());
                    cv.put("estado", pedido.getEstado());
                    cv.put("tipo", "0000000001");
                    cv.put("descunit", pedido.getDescunit());
                    cv.put("idsalesman", Contexto.usuario.getIdsalesman());
                    cv.put("idbodega", Contexto.usuario.getIdbodega());

                    cv.put("descuento", pedido.getDescuento());
                    cv.put("total", pedido.getTotal());
                    cv.put("formapago", pedido.getFormapago());
                    cv.put("c_lng", Contexto.longitud);
                    cv.put("c_lat", Contexto.latitud);
                    cv.put("nota", txtNotas.getText().toString());
                    cv.put("llave", pedido.getLlave());
                    DataAccessObject.setDatos("pedido", cv);
                    //Fin Registro cabecera pedido

                    //inicio registro de detalle de pedido
                    ContentValues cv1 = new ContentValues();
                    int nLinea = 1;
                    // cv1 is reused, and every key is written again on each pass, so no value
                    // leaks from the previous line. Lines are numbered from 1 in list order.
                    for (DetallePedido linea : listaDetallePedido) {
                        cv1.put("id", DataAccessObject.ObtenerSecuencia("pedidodet"));
                        cv1.put("idpedido", pedido.getId());
                        cv1.put("linea", nLinea);
                        cv1.put("iditem", linea.getItem().getId());

                        cv1.put("iditemprom", linea.getItemPadre().getId());

                        cv1.put("precio", linea.getPrecio());
                        cv1.put("iva", linea.getItem().getIva());

                        cv1.put("ok", linea.getOk());
                        cv1.put("descunit", linea.getDescuentoUnitario());
                        cv1.put("recargo", linea.getRecargo());
                        cv1.put("descunitpromocion", linea.getDespromocion());
                        cv1.put("cantidad", linea.getCantidad());
                        cv1.put("bultos", linea.getBultos());
                        cv1.put("unidades", linea.getUnidades());
                        cv1.put("uc", linea.getUc());
                        cv1.put("pvp", linea.getPvp());
                        cv1.put("subtotal", linea.getSubparcial());
                        cv1.put("preciobase", linea.getPrecioOriginal());
                        cv1.put("lprom", linea.isPromocion());
                        DataAccessObject.setDatos("pedidodet", cv1);
                        nLinea = nLinea + 1;
                    }
                    //fin registro de detalle de pedido

                    //inicio registro de forma de pago
                    ContentValues cv2 = new ContentValues();
                    // cv2 is reused in the same way; each pass overwrites all eight keys before
                    // inserting.
                    for (DetallePagoPedido linea : listaDetallePagoPedido) {
                        cv2.put("idpedido", pedido.getId());
                        cv2.put("idformapago", linea.getIdFormaPago());
                        cv2.put("monto", linea.getMonto());
                        cv2.put("nombreformapago", linea.getFormaPago());
                        cv2.put("idbank", String.valueOf(linea.getIdBanco()));
                        cv2.put("numerodocumento", linea.getNumerodocumento());
                        cv2.put("numerocuenta", linea.getNumeroCuenta());
                        cv2.put("fecha", Utils.getStrDateActual());
                        DataAccessObject.setDatos("PAGOPEDIDOS", cv2);

                    }
                    // With no payment lines entered, a single cash row for the whole total is
                    // stored. It uses form 3, which matches the header's formapago.
                    if (listaDetallePagoPedido.size() == 0) {
                        cv2.put("idpedido", pedido.getId());
                        cv2.put("idformapago", 3);
                        cv2.put("monto", pedido.getTotal());
                        cv2.put("nombreformapago", "EFECTIVO");
                        cv2.put("idbank", 0);
                        cv2.put("numerodocumento", "EFECTIVO");
                        cv2.put("numerocuenta", "EFECTIVO");
                        cv2.put("fecha", Utils.getStrDateActual());
                        DataAccessObject.setDatos("PAGOPEDIDOS", cv2);
                    }
                    //fin registro de forma de pago

                    EncerarPedido();

                    // The new id becomes the edit target, so a second save of the same screen
                    // replaces this order instead of storing a duplicate.
                    Contexto.idPedidoEdicion = pedido.getId();
                    //Actualizar Stock por Cada Pedido
                    if (presionoGrabar == 1) {
                        // The order is reloaded from the database because EncerarPedido has
                        // already given the screen a new empty list. Stock is then reduced by what
                        // was actually stored.
                        Pedido pedido=DataAccessObject.getPedidosAll(" where id=" + Contexto.idPedidoEdicion).get(0);
                        for (DetallePedido detalle : pedido.getDetalle()) {
                            // Every stored line reduces stock, including promotion lines added by
                            // AgregarItemPromocion.
                            DataAccessObject.ActualizarStock(detalle.getItem().getId(), "-", detalle.getCantidad(), -1);
                        }
                        //Fin registro de stock
                        //Registrar Localizacion
                        Contexto.idPedidoEdicion = -1;
                        Localizacion localizacion = new Localizacion();
                        localizacion.setLongitude(Contexto.longitud);
                        localizacion.setLatitude(Contexto.latitud);
                        localizacion.setExtraInfo1("Pedido");
                        localizacion.setExtraInfo2(Utils.doubleToString(pedido.getTotal()));
                        localizacion.setExtraInfo3(pedido.getCustomer().getName());
                        localizacion.setExtraInfo4(Contexto.usuario.getName());
                        localizacion.setFechaInicio(t_ini);
                        localizacion.setFechaFin(Utils.getDateTimeActual());

                        Contexto.localizacion = localizacion;
                        //Registrar notificaciones
                        //Registrar mensajes automaticos (supervisor)
                        try {
                            NotificarPedido(pedido);
                            RastrearVendedor();
                        } catch (Exception e) {
                        }


                        //Envio del pedido
                        if (Contexto.usuario.getVentaenlinea() == 1) {
                            ConsumeJson.activity = this;
                            ConsumeJson cj = new ConsumeJson();
                            cj.setDatosServerIndividual("pedido", pedido.getId());
                        }
                        // These are cleared so the next order's start time begins now.
                        llave = "";
                        t_ini = Utils.getDateTimeActual();
                        if (Contexto.usuario.getImpresora() == 1) {
                            confirmacionYesNoImprimir("Desea Imprimir el recibo", "Confirmación", false);
                        }
                        txtNLinea.setText("0");
                        Utils.alert(this, "Pedido Registrado");
                    }
                } else {
                    Utils.alert(this, "Debe agregar items para grabar/El el total no puede ser 0");

                }
            } else {
                Utils.alert(this, "El pago es menor al valor de la factura");
            }
            // The flag is reset on every path that returns normally, even when validation fails.
            // An exception skips this reset.
            presionoGrabar = 0;
        } catch (Exception err) {
            Utils.alert(this, err.getMessage());
        }
    }

    /**
     * In read-only mode the screen closes without saving. The edit and read-only flags are cleared
     * either way.
     */
    public void GrabarPedido(View view) {
        if (Contexto.idPedidosoloLectura == 1) {
            finish();
        } else {

            Grabar();

        }
        Contexto.idPedidosoloLectura = -1;
        presionoGrabar = 1;
        Contexto.idPedidoEdicion = -1;
    }

    private void NotificarPedido(Pedido pedido) {

        SendMessages sm = new SendMessages();
        String titulo = "Noficación de Pedido: " + Contexto.usuario.getName();
        String asunto = "Noficación de Pedido: " + Contexto.usuario.getName();
        String contenido = "<p>Se ha realizado un pedido con las siguientes características:</p> " +
                "<p><b>Vendedor: </b>" + Contexto.usuario.getName() + "</p>" +
                "<p><b>Cliente: </b>" + pedido.getCustomer().getName() + "</p>" +
                "<p><b>Monto: </b>" + Utils.doubleToString(pedido.getTotal()) + "</p>" + "<p>Mensaje enviado desde GhostM</p>";
        final String contenidosms = Contexto.usuario.getName() +
                " ha realizado un pedido por un monto de " + Utils.doubleToString(pedido.getTotal()) + " Cliente: " + pedido.getCustomer().getName();

        // 1 sends an SMS, 2 sends an email, and 3 sends both; any other value sends nothing.
        switch (Contexto.usuario.getNotificarGestion()) {
            case 1:
                sm.enviarSMS(contenidosms, Contexto.usuario.getCelularSupervisor(), getApplicationContext());
                break;
            case 2:
                sm.enviarMail(asunto, contenido, titulo, Contexto.usuario.getMailSupervisor(), getApplicationContext());
                break;
            case 3:
                sm.enviarSMS(contenidosms, Contexto.usuario.getCelularSupervisor(), getApplicationContext());
                sm.enviarMail(asunto, contenido, titulo, Contexto.usuario.getMailSupervisor(), getApplicationContext());
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //Valida el evento BACK
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The user is asked to save only when there are lines and the screen is not read-only;
            // otherwise the flags are cleared and the screen closes.
            if (listaDetallePedido.size() > 0 && Contexto.idPedidosoloLectura == -1) {
                confirmarCerrarAplicacion(getString(R.string.confirmacion_salir_pedidos), getString(R.string.salir));
                return true;
            } else {
                Contexto.idPedidosoloLectura = -1;
                Contexto.idPedidoEdicion = -1;
                finish();
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    private void confirmarAgregar(String mensaje, String titulo) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        // The dialog cannot be dismissed without choosing yes or no.
        confirmBox.setCancelable(false);

        confirmBox.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        AgregarProducto();
                        dialog.cancel();

                    }
                });
        confirmBox.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        dialog.cancel();

                    }
                });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    private void confirmarCerrarAplicacion(String mensaje, String titulo) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);

        confirmBox.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // The screen closes after this call even if Grabar reported an error or
                        // saved nothing.
                        Grabar();
                        Contexto.idPedidosoloLectura = -1;
                        Contexto.idPedidoEdicion = -1;
                        PedidosActivity.this.finish();
                        dialog.cancel();

                    }
                });
        confirmBox.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        dialog.cancel();

                    }
                });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    /**
     * Starts an empty order and rebinds the adapter, because the list view still holds the old
     * list object.
     */
    private void EncerarPedido() {
        itemActual = new Item();
        listaDetallePedido = new ArrayList<DetallePedido>();
        detallePedido = new DetallePedido();
        Totalizar();

        DetalleAdapter adapter = new DetalleAdapter(this.getBaseContext(),
                R.layout.list_detallepedido, listaDetallePedido);
        lstDetalle.setAdapter(adapter);
        llave = "";

    }

    /**
     * fechaInicio must be set before this runs. Each order also stores a visit note with type -1.
     */
    private void RastrearVendedor() {

        fechaFin = Utils.getDateTimeActual();
        int secuencia = DataAccessObject.ObtenerSecuencia("NOTAVISITA");
        ContentValues objRegistro = new ContentValues();
        objRegistro.put("IDSALESMAN", Contexto.usuario.getIdsalesman());
        objRegistro.put("IDCUSTOMER", Contexto.customer.getId());
        objRegistro.put("IDTIPOVISITA", -1);
        objRegistro.put("NOTA", "REGISTRO AUTOMATICO POR PEDIDO");
        objRegistro.put("FECHA", Utils.getStrDateTimeActual());//Fecha Actual
        objRegistro.put("FECHA_INICIO", Utils.getStrDateTime(fechaInicio));

        objRegistro.put("FECHA_FIN", Utils.getStrDateTime(fechaFin));
        objRegistro.put("ID", secuencia);
        objRegistro.put("C_LAT", Contexto.latitud);
        objRegistro.put("C_LNG", Contexto.longitud);
        objRegistro.put("NOMBREFOTO", "");
        objRegistro.put("llave", Utils.generaLlave(String.valueOf(secuencia)));
        DataAccessObject.setDatos("NOTAVISITA", objRegistro);
        ConsumeJson json = new ConsumeJson();
        // The location is sent only after Grabar has set Contexto.localizacion for this order.
        if (Contexto.localizacion != null) {
            json.registrarLocalizacion(getApplicationContext());
        }
    }
}
