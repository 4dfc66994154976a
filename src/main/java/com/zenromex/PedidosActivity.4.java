package com.zenromex;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenromex.db.DataAccessObject;
import com.zenromex.db.Mensajes;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.entities.Pedido;
import com.zenromex.integration.LoopjHttpClient;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.UtilNetwork;
import com.zenromex.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;

public class PedidosActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private ListView lstDetalle ;
    private EditText txtCodigoProducto, txtUnidades, txtBultos, txtPrecio, txtNotas, txtRecargo ;
    private TextView txtSubtotal, txtTotal, txtSub0, txtSub12, txtIva, txtCedula, txtInfo ;
    private ImageButton btnAgregar;
	private EditText txtParcial, txtPrecioLectura;
	private CheckBox chkStockLinea ;
	private LinearLayout layoutPedidos ;
	private ProgressBar progressStock ;

	private Item itemActual,itemAnterior ;
	private ArrayList<DetallePedido> listaDetallePedido;
	private Pedido pedido ;
    String llave ;
	private AutoCompleteTextView txtNombreProducto;
	private boolean cambioTipoPrecio;
    private int TipoPrecioAplicado ;

	private void LimpiarCampos() {
		txtCodigoProducto.setText("");
		txtNombreProducto.setText("");
		txtInfo.setText("");

		txtBultos.setText("");
		txtUnidades.setText("");
		txtPrecio.setText(getString(R.string.cero));
		txtParcial.setText(getString(R.string.cero));

		//Limpiar texto recepcionado por sistema
		txtPrecioLectura.setText("0.00");
		// Resetting cambioTipoPrecio makes the next product start without a pending tier change.
		cambioTipoPrecio=false;

		txtRecargo.setText("");
		txtCodigoProducto.requestFocus();
	}

    /**
     * Each line is worth precio × (unidades + bultos × unidadescaja). For example, price 2, 3
     * units and 1 box of 12 gives 6 + 24 = 30. Lines with item IVA 0 go to xsub0 and all others go
     * to xsub12. Only xsub12 is taxed, so total = xsub0 + xsub12 × (1 + IVA/100).
     */
    private void Totalizar(){
        Double xsub0, xsub12, xsubtotal, xtotal, xiva;
        xsub12 = xsub0 = xsubtotal = xtotal = 0.0;
        // Converts the IVA percentage to a fraction, for example 12 to 0.12.
        xiva = ((double) Constantes.IVA) / 100;
        for (DetallePedido det : listaDetallePedido) {
            if (det.getItem().getIva() == 0){
                xsub0 = xsub0 + det.getPrecio() * det.getUnidades()+ det.getBultos() *  det.getItem().getUnidadescaja()*det.getPrecio();
            }else{
                xsub12 = xsub12 + det.getPrecio() * det.getUnidades()+ det.getBultos() *  det.getItem().getUnidadescaja()*det.getPrecio();
            }
            xsubtotal = xsub0 + xsub12;
        }
        xtotal = xsubtotal + xsub12*xiva;
        txtSubtotal.setText(Utils.redondears(xsubtotal, 3));
        txtSub0.setText(Utils.redondears(xsub0, 3));
        txtSub12.setText(Utils.redondears(xsub12, 3));
        txtIva.setText(Utils.redondears(xsub12*xiva, 3));
        txtTotal.setText(Utils.redondear(xtotal));
    }

    /**
     * Lookup order, where the first match wins: trimmed lowercase partNumber. Then, for numeric
     * input, id or codigo2 to codigo4; otherwise lowercase partnumber. Then, only for input longer
     * than 3 characters, id when criterio is 1 or else a name substring match in upper case.
     */
    private void BuscarItem(String cadena, int criterio) {
        try {
            String xwhere ;
            Item item;
            ArrayList<Item> itemArrayList = new ArrayList<>();
            // Comillas simples duplicadas para no romper el literal SQL
            String cadenaSql = cadena.replace("'", "''");

            xwhere = " where trim(lower(item.partNumber))='" + cadenaSql.trim().toLowerCase() + "'";
            itemArrayList = DataAccessObject.getItems(xwhere);

            if (itemArrayList.size() == 0) {
                if (Utils.isNumeric(cadena)) {
                    xwhere = " where item.id = '" + cadenaSql + "' or codigo2='" + cadenaSql + "' or codigo3='" + cadenaSql + "' or codigo4='" + cadenaSql + "'";
                } else {
                    xwhere =" where lower(item.partnumber) = '"+cadenaSql.toLowerCase()+"'";
                }
                itemArrayList = DataAccessObject.getItems(xwhere);

                if (itemArrayList.size() == 0 && cadena.length()>3 )
                {
                    if (criterio == 1)
                        xwhere = " where item.id='" + cadenaSql + "'";
                    else
                        xwhere = " where item.name like '%" + cadenaSql.toUpperCase() + "%'";

                    itemArrayList = DataAccessObject.getItems(xwhere);
                }
            }
            if (itemArrayList.size() == 0) {
                Utils.alert(PedidosActivity.this, "Producto no encontrado");
            } else {
                item = itemArrayList.get(0);
                itemActual = item;
                // itemAnterior must be non-null here; otherwise the exception is only logged.
                // Re-selecting the same item keeps the previous instance, so its stock and applied
                // tier survive, and the footer text is left as it is.
                if (item.getId().compareTo(itemAnterior.getId()) == 0){
                    itemActual = itemAnterior;
                } else {
                    txtInfo.setText("");
                }
                String xPiePagina;
                txtPrecioLectura.setText(String.valueOf(getPrecio(Contexto.customer.getPvp())));
                txtCodigoProducto.setText(item.getPartnumber());
                txtNombreProducto.setText(item.getName());

                if (chkStockLinea.isChecked()){

                    if (UtilNetwork.verificaConexion(getApplicationContext()))
                    {
                        if (Contexto.usuario.getUsarBodegas()==1){
                            // The online stock query runs only when the item changed, which avoids
                            // a repeated request for the same product.
                            if (itemAnterior.getId().compareTo(itemActual.getId()) != 0)
                            {
                                getStock(item.getId() + "|" + Contexto.usuario.getIdbodega());
                            }
                        }
                        else
                        {
                            if (itemAnterior.getId().compareTo(itemActual.getId()) != 0)
                            {
                                getStock(item.getId() + "|0");
                            }
                        }
                        // getStock returns before its response arrives. The callback later
                        // rewrites txtInfo and appends the last sale itself.
                        setBuscar(false);
                    }
                    else
                    {
                        if (Contexto.usuario.getUsarBodegas()==1)
                            itemActual.setStock(DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(item.getId())));

                        if (Contexto.usuario.getModificarPrecios()==3)
                        {
                            // With ModificarPrecios 3, stock is shown in boxes, as stock divided
                            // by unidadescaja.
                            xPiePagina = "Stk: " + Utils.redondears(itemActual.getStock()/itemActual.getUnidadescaja(),0) + "    Unidades x bulto: " + itemActual.getUnidadescaja() + "  ";
                            txtInfo.setText(xPiePagina);
                        }
                        else
                        {
                            xPiePagina = "Stk: " + Utils.redondears(itemActual.getStock(),0) + "    Unidades x bulto: " + itemActual.getUnidadescaja() + "  ";
                            txtInfo.setText(xPiePagina);
                        }

                    }
                }
                else
                {
                    if (Contexto.usuario.getUsarBodegas()==1)
                        itemActual.setStock(DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(item.getId())));
                    if (Contexto.usuario.getModificarPrecios()==3)
                    {
                        xPiePagina = "Stock: " + itemActual.getStock()/itemActual.getUnidadescaja() + "    Unidades x bulto: " + itemActual.getUnidadescaja() + "  ";
                        txtInfo.setText(xPiePagina);
                    }
                    else
                    {
                        xPiePagina = "Stock: " + itemActual.getStock() + "    Unidades x bulto: " + itemActual.getUnidadescaja() + "  ";
                        txtInfo.setText(xPiePagina);
                    }
                }
                // The last sale for this customer and item is appended to whatever footer is
                // currently shown.
                xPiePagina = txtInfo.getText().toString() + DataAccessObject.getUltimaventa(Contexto.customer.getRuc(), Integer.parseInt(item.getId()));

                txtInfo.setText(xPiePagina);
                itemAnterior = itemActual;
            }
        } catch (Exception et) {
            Log.i("Caracter no permitido", txtCedula.getText().toString());
        }

    }

    /**
     * The parameter is "itemId|bodegaId", with 0 when warehouses are not used. The add button and
     * both search fields stay disabled until a callback re-enables them.
     */
    private void getStock(final String cadena) throws JSONException {
        final Mensajes respuesta = new Mensajes();
        Utils.getDateTimeActual();
        btnAgregar.setEnabled(false);
        txtCodigoProducto.setEnabled(false);
        txtNombreProducto.setEnabled(false);
        progressStock.setVisibility(View.VISIBLE);

        Log.i("consulta stock","run.php?idc=" + Contexto.idc + "&iduser=" + Contexto.parametro.getUsuario() + "&param=" + cadena + "&cmd=pda_stock");

        LoopjHttpClient.getFast("run.php?idc=" + Contexto.idc + "&iduser=" + Contexto.parametro.getUsuario() + "&param=" + cadena + "&cmd=pda_stock", null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String xPiePagina ;
                // When the request fails, the footer falls back to local stock. Local stock is
                // refreshed only when warehouses are used; otherwise the item's stored stock is
                // shown.
                if (Contexto.usuario.getUsarBodegas()==1)
                    itemActual.setStock(DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(itemActual.getId())));

                if (Contexto.usuario.getModificarPrecios()==3)
                {
                    xPiePagina = "Stk:" + Utils.redondears(itemActual.getStock()/ itemActual.getUnidadescaja(),0) + " |Unidades x bulto:" + itemActual.getUnidadescaja();
                    txtInfo.setText(xPiePagina);
                }
                else
                {
                    xPiePagina = "Stk:" + Utils.redondears(itemActual.getStock(),0) + " |Unidades x bulto:" + itemActual.getUnidadescaja();
                    txtInfo.setText(xPiePagina);
                }

                xPiePagina = txtInfo.getText().toString() + DataAccessObject.getUltimaventa(Contexto.customer.getRuc(), Integer.parseInt(itemActual.getId()));
                txtInfo.setText(xPiePagina);

                btnAgregar.setEnabled(true);
                txtCodigoProducto.setEnabled(true);
                txtNombreProducto.setEnabled(true);

                respuesta.setCodigo("-1");
                respuesta.setMensaje("Error al obtener datos solicitar");
                progressStock.setVisibility(View.GONE);
                layoutPedidos.setBackgroundColor(Color.WHITE);

                //Se omite el mensaje de presentacion
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null) {
                        // "@@" or an empty body means no data. In that case the item keeps its
                        // current stock and the footer is still redrawn.
                        if ((new String(responseBody).compareTo("@@") != 0) && (new String(responseBody).length() != 0)) {
                            Log.i("respuesta stock",new String(responseBody));
                            if (Utils.isNumeric(new String(responseBody)))
                            {
                                // Stock is stored net of local reservations. For example, the
                                // server reports 50 and 8 are reserved, so 42 is saved locally and
                                // on the item.
                                Double xReservaStk = DataAccessObject.getReservaStock(Integer.parseInt(itemActual.getId()));
                                DataAccessObject.setStock(itemActual.getId(),Double.valueOf(new String(responseBody)) - xReservaStk) ;
                                itemActual.setStock(Double.valueOf(new String(responseBody)) - xReservaStk);
                            }
                            else
                            {
                                Utils.alert(PedidosActivity.this, "Error: No se puede consulta en linea.");
                            }
                        } else {
                            respuesta.setCodigo("-1");
                            respuesta.setMensaje("Error de timeout/datos vacios");
                            Log.i("Error","Error de timeout/datos vacios");
                        }
                        String xPiePagina = "";
                        if (Contexto.usuario.getModificarPrecios()==3)
                        {
                            txtInfo.setText("stk Línea:" + Utils.redondears(itemActual.getStock()/itemActual.getUnidadescaja(),0) + " |Unidades x bulto:" + itemActual.getUnidadescaja());
                        }
                        else
                        {
                            xPiePagina = "Stk Línea:" + itemActual.getStock() + " |Unidades x bulto:" + itemActual.getUnidadescaja();
                            txtInfo.setText(xPiePagina);
                        }

                        xPiePagina = txtInfo.getText().toString() + DataAccessObject.getUltimaventa(Contexto.customer.getRuc(), Integer.parseInt(itemActual.getId()));
                        txtInfo.setText(xPiePagina);
                        btnAgregar.setEnabled(true);
                        txtCodigoProducto.setEnabled(true);
                        txtNombreProducto.setEnabled(true);

                        progressStock.setVisibility(View.GONE);
                        layoutPedidos.setBackgroundColor(Color.WHITE);
                        //Se omite el mensaje de presentacion
                    }
                } catch (Exception ep)
                {
                    respuesta.setCodigo("-1");
                    respuesta.setMensaje("Error al obtener datos respuesta");
                    progressStock.setVisibility(View.GONE);
                    layoutPedidos.setBackgroundColor(Color.WHITE);
                }
            }
        });
    }

	/**
	 * Looks up by numeric id. When nothing matches, get(0) throws and an empty Item is returned
	 * instead.
	 */
	private Item BuscarItem(final int cadena) {
		Item xitem ;
		try {
			String xwhere;
			ArrayList<Item> itemArrayList = new ArrayList<>();
			xwhere = " where item.id = " + cadena;

			itemArrayList = DataAccessObject.getItems(xwhere);
			xitem = itemArrayList.get(0);
		} catch (Exception et) {
			Log.i("Caracter no permitido", txtCedula.getText().toString());
			xitem = new Item() ;
		}
		return xitem ;
	}

    /**
     * The price column is chosen by getTipoPrecioAplica(), which also refreshes the discount
     * limits. Because the return sits in finally, it replaces any exception from the try or catch
     * block. The IVA gross-up, rounded to 3 places, is applied on every path when incluiriva is 1
     * and the item is taxed.
     */
    private double getPrecio(int tipoprecio){
        Double xPrecio = 0.0;
        try{
            switch (getTipoPrecioAplica()){
                case 1 :
                    xPrecio = itemActual.getPrice();
                    break;
                case 2 :
                    xPrecio = itemActual.getPriceb();
                    break;
                case 3 :
                    xPrecio = itemActual.getPricec();
                    break;
                case 4 :
                    xPrecio = itemActual.getPriced();
                    break;
                case 5 :
                    xPrecio = itemActual.getPricee();
                    break;
                default :
                    xPrecio = itemActual.getPrice();
            }
            xPrecio.doubleValue();
        }catch (Exception et){
            xPrecio = itemActual.getPrice();
        }finally {
            if (Contexto.incluiriva==1)
                if (itemActual.getIva()==1)
                    xPrecio = Utils.redondeard((xPrecio*((Double.valueOf(Constantes.IVA)/100.0)+1.0)),3);
            return xPrecio;
        }
    }

	/**
	 * Same tier selection applied to the given item, with rounding to 4 places instead of 3. The
	 * null check only guards the IVA step.
	 */
	private double getPrecio(Item item){
		Double xPrecio = 0.0;
		try{
            int xPrecioAplica = getTipoPrecioAplica();
			switch (xPrecioAplica){
				case 1 :
					xPrecio = item.getPrice();
					break;
				case 2 :
					xPrecio = item.getPriceb();
					break;
				case 3 :
					xPrecio = item.getPricec();
					break;
				case 4 :
					xPrecio = item.getPriced();
					break;
				case 5 :
					xPrecio = item.getPricee();
					break;
				default :
					xPrecio = item.getPrice();
			}
		}catch (Exception et){
			xPrecio = itemActual.getPrice();
		}finally {
			if (Contexto.incluiriva==1)
				if (item!=null)
					if (item.getIva()==1)
						xPrecio = xPrecio*((Double.valueOf(Constantes.IVA)/100.0)+1.0);
			return Utils.redondeard(xPrecio,4);
		}
	}

    /**
     * The tier is computed first so the discount limits in Contexto are set before the order
     * loads. Its failure is ignored.
     */
    private void CargarPedidoEdicion(){
        try {
            getTipoPrecioAplica() ;
        }catch (Exception ep){
        }
        try {
            String consultaCadena = " where id=" + Contexto.idPedidoEdicion ;

            ArrayList<Pedido> listaPedidos = DataAccessObject.getPedidosAll(consultaCadena);
            Pedido pedido1 = listaPedidos.get(0);

            llave = pedido1.getLlave() ;
            txtNotas.setText(pedido1.getNota());
			// The customer must be set before PresentarDatosCliente, which displays
			// Contexto.customer.
			Contexto.customer = pedido1.getCustomer();

			PresentarDatosCliente();

			listaDetallePedido = pedido1.getDetalle();
			DetalleAdapter adapter = new DetalleAdapter(getBaseContext(), R.layout.list_detallepedido, listaDetallePedido);
			lstDetalle.setAdapter(adapter);
			// Totals are recomputed from the loaded detail rather than taken from the stored
			// order.
			Totalizar();
            pedido = pedido1 ;
		}catch (Exception elv){
			Utils.alert(this,elv.getMessage());
		}
	}

    /**
     * Empty box or unit fields count as zero. The net price is multiplied out and then IVA is
     * added back, so the partial matches the gross price shown when incluiriva is 1. A missing
     * current item lands in the catch and shows the alert.
     */
    private void TotalParcial(){
        Double unidades,bultos ;

        if (txtBultos.getText().length()==0)
        {
            bultos = 0.0 ;
        } else
        {
            bultos = Double.valueOf(txtBultos.getText().toString());
        }

        if (txtUnidades.getText().length()==0)
        {
            unidades = 0.0;
        } else
        {
            unidades = Double.valueOf(txtUnidades.getText().toString());
        }

        Double xprecio = Double.valueOf(getPreciosinIva());
        Double xparcial;
        try{
            Double xUndCaja = itemActual.getUnidadescaja() ;
            xparcial = (xUndCaja*bultos + unidades) * xprecio ;

            if (Contexto.incluiriva==1)
                if (itemActual.getIva()==1)
					xparcial = xparcial * (1.0 + ((double) Constantes.IVA) / 100);
            txtParcial.setText(Utils.redondears(xparcial,3));
        }
		catch (Exception ex)
        {
            Utils.alert(PedidosActivity.this, "Por favor seleccione el producto");
        }
    }
    /**
     * Picks the price tier and, as a side effect, sets Contexto.descmax/descmin, cambioTipoPrecio,
     * itemActual's applied tier and TipoPrecioAplicado. Callers such as getPrecio and
     * AjustarPrecioxCambioUnidades rely on these fields being fresh after the call.
     */
    public int getTipoPrecioAplica()
    {
        int xtipoprecioBase = 0 ;
        if (Contexto.usuario.getModificarPrecios()==3)
        {
            Double bultos;
            Double unidades;
            Double total;
            Double xunidadescaja;

            bultos = Double.valueOf(1.0);

            if (txtBultos.getText().length()==0)
                bultos = 0.0 ;
            else
                bultos = Double.valueOf(txtBultos.getText().toString());

            if (txtUnidades.getText().length()==0)
                unidades = 0.0 ;
            else
                unidades = Double.valueOf(txtUnidades.getText().toString());

            try {
                xunidadescaja = itemActual.getUnidadescaja();
            }catch (Exception ep){
                xunidadescaja = 1.0 ;
            }

            // Tier rule when ModificarPrecios is 3: a quantity of at least one full box uses the
            // box tier. With unidadescaja 12, 0 boxes and 12 units give 12/12 = 1, so the box tier
            // applies. 11 units give about 0.92, so the unit tier applies.
            total = xunidadescaja*bultos + unidades;
            Double xporcentajeUnidades= total/xunidadescaja;
            if (xporcentajeUnidades >= 1)
            {
                Contexto.descmax = Contexto.usuario.getPmaxb() ;
                Contexto.descmin = Contexto.usuario.getPminb() ;
                xtipoprecioBase = Contexto.usuario.getTipoPrecioBaseB() ;
            }
            else
            {
                Contexto.descmax = Contexto.usuario.getPmaxu() ;
                Contexto.descmin = Contexto.usuario.getPminu() ;
                xtipoprecioBase = Contexto.usuario.getTipoPrecioBaseU() ;
            }
        }
        else
        {
            if(Contexto.usuario.getHabilitarpvp()==0)
            {
                xtipoprecioBase = Contexto.customer.getPvp();
                Contexto.descmax = Contexto.usuario.getDescuentoMaximo() ;
            }
            else
            {
                xtipoprecioBase = Contexto.usuario.getPvp();
                Contexto.descmax = Contexto.usuario.getDescuentoMaximo() ;
            }
        }
        // A stored tier of -1 means no tier has been applied to this item yet, so the first call
        // never counts as a change. The comparison must run before setTipoPrecioAplicado
        // overwrites the old value.
        if (itemActual != null) {
            if (itemActual.getTipoPrecioAplicado() == -1) {
                cambioTipoPrecio = false;
            } else {
                cambioTipoPrecio = itemActual.getTipoPrecioAplicado() != xtipoprecioBase;
            }
            itemActual.setTipoPrecioAplicado(xtipoprecioBase);
        }

        TipoPrecioAplicado = xtipoprecioBase ;
        return xtipoprecioBase;
    }

    /**
     * When a quantity change moves the order line to another tier, the typed price and surcharge
     * are cleared and the list price of the new tier is reloaded.
     */
    public void AjustarPrecioxCambioUnidades(){
        getTipoPrecioAplica();
        if (cambioTipoPrecio)
        {
            txtPrecio.setText("");
            txtPrecioLectura.setText(String.valueOf(getPrecio(Contexto.customer.getPvp())));
            txtRecargo.setText("");
        }
    }

    /**
     * Undoes the gross-up that getPrecio applies to txtPrecioLectura. For example, with IVA 12,
     * 11.20 becomes 11.20 / 1.12 = 10.0000. Returns "0.0" when there is no current item or the
     * text does not parse.
     */
    private String getPreciosinIva(){
        String xprecior="0.0";
        Double xprecio;

        try {
            if (itemActual!=null){
                if ((itemActual.getIva()==1) && Contexto.incluiriva == 1){
                    xprecio = Double.valueOf(txtPrecioLectura.getText().toString());
                    xprecio = xprecio / (1+((double) Constantes.IVA)/100);
					xprecior = Utils.redondear4(xprecio);
				} else xprecior=txtPrecioLectura.getText().toString();
			}
        }catch (Exception ee){
            Log.i("Error getPrecios Iva",ee.getMessage());
        }
        return xprecior;
    }
}
