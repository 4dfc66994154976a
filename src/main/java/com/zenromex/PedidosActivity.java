/*
 * Runs order entry. A product is found by code or by an autocompleted name, and its price tier and
 * tax are resolved. Quantities in boxes and units are checked against price limits and stock
 * before becoming a line in listaDetallePedido. Promotions and tax-split totals are then
 * recomputed. Every accepted line saves the order through DataAccessObject and reloads it through
 * Contexto.idPedidoEdicion. An explicit save also lowers stock, records location and a visit,
 * notifies the supervisor, uploads when selling online and offers a Bluetooth receipt. Static
 * Contexto fields carry settings, customer, limits and location, and helpers such as
 * getTipoPrecioAplica change shared fields as side effects.
 */
package com.zenromex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenromex.db.DataAccessObject;
import com.zenromex.db.Mensajes;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.entities.Localizacion;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Promocion;
import com.zenromex.entities.PromocionAccion;
import com.zenromex.entities.PromocionDetalle;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.integration.LoopjHttpClient;
import com.zenromex.utils.BluetoothService;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.SendMessages;
import com.zenromex.utils.UtilNetwork;
import com.zenromex.utils.Utils;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/*
 * Order entry screen.
 *
 * Order entry screen that handles the order lines, the warehouse choice and the payment breakdown,
 * with payments kept in listaDetallePagoPedido.
 *
 * Order-taking screen. Besides editing order lines, it keeps the shared location in Contexto
 * current through fused location updates, and it prints orders on a Bluetooth printer through
 * mService.
 *
 * Order entry screen. It implements the Play services connection and location callbacks, and keeps
 * the order lines in listaDetallePedido, shown through lstDetalle, and the payments in lstPagos.
 */
public class PedidosActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    //region Ddeclaracion de Variables
    private Activity act;
    private Menu menu;
    /**
     * Shown while getStock waits for the server; each of its callbacks hides it again.
     */
    private ProgressBar progressStock;
    /**
     * txtPrecioLectura shows the working unit price. Every price mode sets Contexto.incluiriva to
     * 1, so for taxed items it holds the price with tax, and getPreciosinIva divides the tax back
     * out before lines are built. txtParcial shows quantity times price, written by TotalParcial.
     */
    private EditText txtUnidades, txtNotas, txtPrecioLectura, txtCodigoProducto, txtParcial, txtRecargo, txtBultos;
    private AutoCompleteTextView txtNombreProducto;
    /**
     * txtSub0, txtSub12, txtIva, txtSubtotal and txtTotal are written by Totalizar. Grabar parses
     * them back with Double.valueOf to fill the order header, so their text must stay a plain
     * number.
     */
    private TextView txtCedula, txtCliente, txtSubtotal, txtSubtotal1, txtTotal, txtSub0, txtSub12, txtIva, lblUtilidad, lblSelector;
    private TextView labelPvp, labelSubtotal12, lblUnidades, lblBultos, txtNLinea;
    private CheckBox chkPorcentaje, chkStockLinea;
    private EditText txtPrecio;
    private ImageButton btnAgregar, btnBarCode, btnBodegas, btnDetalle, btnPagos;
    ImageButton btnGrabar;
    private Spinner cboFormaPago;
    /**
     * lstItems and lstPagos are bound only when the bulk-add or payment dialog is built, and they
     * point into that dialog's view.
     */
    private ListView lstDetalle, lstItems, lstPagos;
    private LinearLayout layoutPedidos;
    /**
     * These are the values of usuario.getModificarPrecios(). Mode 3 (PRECIOS_MODELO_PLASTIFE) has
     * its own rules: credit is the only payment type, the tier depends on whether the quantity
     * reaches a full box, the limits come from Contexto.descmax and descmin, and stock is shown in
     * boxes.
     */
    private final int PRECIOS_MODELO_PLASTIFE = 3;
    private final int PRECIOS_NOMOFICA = 0;
    private final int PRECIOS_MODIFICA = 1;
    private final int PRECIOS_SELECCIONAR = 2;
    /**
     * Key of the order loaded for editing. It is cleared after an explicit save and by
     * EncerarPedido.
     */
    String llave = "";
    /**
     * Both start at -1 and then hold the last fix from the location callbacks, which also copy
     * them into Contexto.
     */
    private double longitud = -1.0, latitud = -1.0;
    /**
     * Source of the suggestions for txtNombreProducto. An empty array means not loaded:
     * setAutocomplete(true) queries only then, and setAutocomplete(false) empties it so that the
     * next true call loads it again.
     */
    String item[] = new String[0];
    /**
     * Becomes 1 when a price is picked from the tier dialog, and
     * CalcularDescuentoRecargosUnitarios then accepts that price whatever the limits. Any key
     * pressed in txtPrecio sets it back to 0, and so does each line that AgregarProducto adds.
     */
    private int SELECCIONO_PRECIO = 0;
    /**
     * Only the save menu item and GrabarPedido set this to 1. Grabar runs the stock, location,
     * notification, upload and print steps only while it is 1, and resets it to 0 at the end. The
     * saves made after each added line, or on leaving with back, therefore only store the order.
     */
    private int presionoGrabar = 0;
    private TextView txtInfo;
    private Switch chkBultos;
    public Date t_fin, fechaInicio, fechaFin;
    /**
     * Printer chosen in PrinterList, resolved from its MAC address in onActivityResult.
     */
    private BluetoothDevice con_dev = null;
    /**
     * Created in onCreate only when usuario.getImpresora() is 1. Otherwise it stays null, and the
     * Bluetooth calls in onStart and onStop end in their empty catch blocks.
     */
    private BluetoothService mService = null;
    /**
     * Request codes that let onActivityResult tell the printer picker apart from the prompt to
     * enable Bluetooth.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. Location callbacks
     * arrive only between onStart and onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    private boolean mUpdatesRequested = false;
    /**
     * Last known location read in onConnected; it can be null when no fix has been recorded yet.
     */
    private Location mLocation;
    private LocationRequest mLocationRequest;
    /**
     * While false, picking a suggestion does not run a lookup. The code field's focus handler
     * clears it after a code lookup, and the name field's key handler sets it again.
     */
    private boolean buscar = true;
    /**
     * Last item shown by BuscarItem; the id "-1" means none. When the same id is found again,
     * BuscarItem reuses this object, keeping its fetched stock and stored tier, and skips the
     * online stock query.
     */
    private Item itemAnterior = new Item();
    /**
     * Set when a delete prompt is answered: true on yes, false on no.
     */
    private boolean continuarEliminar = false;
    /**
     * Order lines, priced without tax. Promotion lines added by CalcularPromociones share this
     * list and are flagged by isPromocion. EncerarPedido and CargarPedidoEdicion replace the list
     * object, so an adapter or detalletemporal can still refer to an earlier list.
     */
    private ArrayList<DetallePedido> listaDetallePedido = new ArrayList<>();
    /**
     * Payments entered in the payment dialog. Grabar stores one row per entry, or a single cash
     * row for the whole total when the list is empty. validarPagos sums it for DOC orders.
     */
    private ArrayList<DetallePagoPedido> listaDetallePagoPedido = new ArrayList<>();
    /**
     * Last line built by AgregarProducto or AgregarProductoExterno.
     */
    private DetallePedido detallePedido;
    /**
     * Item being entered. BuscarItem sets it, and the price, quantity and stock helpers read it.
     * It starts null and becomes an empty Item after each add. CalcularPromociones overwrites it
     * with each line's item while it runs.
     */
    private Item itemActual;
    /**
     * Rows of the bulk-add dialog. gestionarDetalle first points it at listaDetallePedido itself.
     * Each search in the dialog replaces it with a new list from
     * DataAccessObject.getItemsDetallePedido.
     */
    private ArrayList<DetallePedido> detalletemporal = new ArrayList<DetallePedido>();
    /**
     * Order last saved by Grabar or loaded by CargarPedidoEdicion; mHandler prints this order when
     * the printer connects.
     */
    private Pedido pedido;
    /**
     * Start time of the current order, saved as t_ini. It is reset after each explicit save so
     * that the next order starts its own clock.
     */
    private Date t_ini;
    /**
     * Handles BuscarItem events from BluetoothService on the thread that created the activity. A
     * successful connection prints pedido at once, in the layout chosen by
     * usuario.getTipoimpresora(): 2 and 3 select the other two layouts, and 1 or any other value
     * selects the first.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1)
                    {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Connect successful", Toast.LENGTH_SHORT)
                                .show();
                            // Printing errors, such as pedido still being null, are dropped here.
                            try
                            {
                                switch (Contexto.usuario.getTipoimpresora())
                                {
                                    case 1:
                                        ImprimirFactura(mService, pedido);
                                        break;
                                    case 2:
                                        ImprimirFactura2(mService, pedido);
                                        break;
                                    case 3:
                                        ImprimirFactura3(mService, pedido);
                                        break;
                                    default:
                                        ImprimirFactura(mService, pedido);
                                        break;
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT)
                        .show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(), "Unable to connect device", Toast.LENGTH_SHORT)
                        .show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Tier from 1 to 5 last chosen by getTipoPrecioAplica. AgregarProducto stores it as the pvp of
     * each new line.
     */
    private int TipoPrecioAplicado = 1;
    /**
     * Payment types listed in cboFormaPago; onCreate replaces them according to the price mode.
     */
    private String[] formapago ={"EF", "CR", "DOC"};
    /**
     * True when getTipoPrecioAplica chose a tier other than the one stored on itemActual.
     * AjustarPrecioxCambioUnidades then resets the price fields, and LimpiarCampos clears the
     * flag.
     */
    private boolean cambioTipoPrecio = false;
    //endregion

    private void ObtenerCampos()
    {
        // Binds every widget field. It must run after setContentView and before the listeners and
        // price-mode setup in onCreate, because all of them use these fields.
        btnBarCode = (ImageButton) findViewById(R.id.btnBarCode);
        labelSubtotal12 = (TextView) findViewById(R.id.labelSubtotal12);
        lblSelector = (TextView) findViewById(R.id.lblSelector);
        lblUnidades = (TextView) findViewById(R.id.lblUnidades);
        lblBultos = (TextView) findViewById(R.id.lblBultos);
        txtCedula = (TextView) findViewById(R.id.txtCedula);
        txtCliente = (TextView) findViewById(R.id.txtCliente);
        txtSubtotal = (TextView) findViewById(R.id.txtSubtotal);
        labelPvp = (TextView) findViewById(R.id.labelPvp);
        lblUtilidad = (TextView) findViewById(R.id.lblUtilidad);
        txtSub0 = (TextView) findViewById(R.id.txtSub0);
        txtSub12 = (TextView) findViewById(R.id.txtSub12);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtIva = (TextView) findViewById(R.id.txtIva);
        txtCedula = (TextView) findViewById(R.id.txtCedula);
        txtCodigoProducto = (EditText) findViewById(R.id.txtCodigoProducto);
        // The read-only price shown to the seller is the view with id txtParcial1; the editable
        // price is txtPrecioEdicion.
        txtPrecioLectura = (EditText) findViewById(R.id.txtParcial1);
        chkPorcentaje = (CheckBox) findViewById(R.id.chkPorcentaje);
        chkBultos = (Switch) findViewById(R.id.chkBultos);
        txtPrecio = (EditText) findViewById(R.id.txtPrecioEdicion);
        txtBultos = (EditText) findViewById(R.id.txtBultos);
        txtParcial = (EditText) findViewById(R.id.txtParcial);
        txtUnidades = (EditText) findViewById(R.id.txtUnidades);
        txtNotas = (EditText) findViewById(R.id.txtNotas);
        txtInfo = (TextView) findViewById(R.id.txtEmpresa);
        txtNombreProducto = (AutoCompleteTextView) findViewById(R.id.txtNombreProducto);
        btnAgregar = (ImageButton) findViewById(R.id.btnAgregar);
        btnPagos = (ImageButton) findViewById(R.id.btnPagos);
        cboFormaPago = (Spinner) findViewById(R.id.cboFormaPago);
        progressStock = (ProgressBar) findViewById(R.id.progressStock);
        lstDetalle = (ListView) findViewById(R.id.lstDetalle);
        layoutPedidos = (LinearLayout) findViewById(R.id.layoutPedidos);
        btnBodegas = (ImageButton) findViewById(R.id.btnBodega);
        btnPagos = (ImageButton) findViewById(R.id.btnPagos);
        chkStockLinea = (CheckBox) findViewById(R.id.chkStockLinea);
        txtRecargo = (EditText) findViewById(R.id.txtRecargo);
        btnDetalle = (ImageButton) findViewById(R.id.btnDetalle);
        // The label uses the integer part of Constantes.IVA; with IVA at 12.0 it reads "Subt.12%".
        labelSubtotal12.setText("Subt." + Constantes.IVA.intValue() + "%");
        txtNLinea = (TextView) findViewById(R.id.txtNLinea);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The tier starts from the customer's own pvp; getTipoPrecioAplica recalculates it later.
        TipoPrecioAplicado = Contexto.customer.getPvp();
        // A newly opened screen never starts in the explicit-save state.
        presionoGrabar = 0;
        setSupportActionBar(toolbar);

        toolbar.setSubtitle(getString(R.string.zenromex));
        toolbar.setTitle(getString(R.string.deudas) + " - " + Contexto.usuario.getNombrempresa());

        // The navigation icon closes the screen without the prompt about unsaved lines that the
        // back key shows.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PedidosActivity.this.finish();
            }
        });

        // finish() only schedules the closing, so the rest of onCreate still runs after this
        // alert.
        if (Contexto.autorizado == 0)
        {
            Utils.alert(this, "Empresa no autorizada para usar el sistema");
            finish();
        }
        // Each opening of the screen starts on the user's original warehouse. A warehouse picked
        // with ElegirBodega lasts until the screen is opened again.
        Contexto.usuario.setIdbodega(Contexto.usuario.getIdbodegaoriginal());

        act = this;
        ObtenerCampos();


        PresentarDatosCliente();
        // Online stock checks are offered only when the user has stocklinea enabled. Otherwise the
        // box is hidden and unchecked, so BuscarItem uses local stock.
        if (Contexto.usuario.getStocklinea() == 0)
        {
            chkStockLinea.setVisibility(CheckBox.GONE);
            chkStockLinea.setChecked(false);
        }
        else
        {
            chkStockLinea.setVisibility(CheckBox.VISIBLE);
        }
        // An empty bodegas list is the single-warehouse case, which ElegirBodega also refuses.
        if (Contexto.usuario.getBodegas().length() == 0)
        {
            // INVISIBLE: the button keeps its space in the layout, unlike GONE.
            btnBodegas.setVisibility(View.INVISIBLE);
        }


        // Without online selling, the payments editor and the barcode button are hidden, and
        // validarPagos then accepts DOC orders without payments.
        if (Contexto.usuario.getVentaenlinea() == 0)
        {
            btnPagos.setVisibility(View.INVISIBLE);
            btnBarCode.setVisibility(btnBarCode.GONE);
        }

        // Mode 3 allows only credit; the other modes offer cash, credit and DOC.
        if (Contexto.usuario.getModificarPrecios() == PRECIOS_MODELO_PLASTIFE)
        {
            formapago = new String[]{"CR"};
        }
        else
        {
            formapago = new String[]{"EF", "CR", "DOC"};
        }
        cboFormaPago.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, formapago));

        // A spinner also fires onItemSelected when it is first laid out, before any line exists.
        // The line-count check stops that first call from opening the dialog.
        cboFormaPago
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Choosing "DOC" with lines already entered opens the payments editor
                        if (Contexto.usuario.getVentaenlinea() == 1 && cboFormaPago.getSelectedItem()
                                .toString()
                                .compareTo("DOC") == 0)
                        {
                            if (listaDetallePedido.size() > 0)
                                gestionarPagos();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
        // Leaving the code field runs a code lookup with criterio 0. BuscarItem writes the found
        // part number back into the field. If the field is then non-empty, suggestions and
        // suggestion lookups are switched off; an empty field switches both back on.
        txtCodigoProducto.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    if (txtCodigoProducto.getText().length() > 0)
                    {
                        try
                        {
                            BuscarItem(txtCodigoProducto.getText().toString(), 0);
                            if (txtCodigoProducto.length() > 0)
                            {
                                setAutocomplete(false);
                                setBuscar(false);
                            }
                            else
                            {
                                setAutocomplete(true);
                                setBuscar(true);
                            }
                        }
                        catch (Exception e)
                        {
                            Utils.alert(PedidosActivity.this, "Producto no encontrado");
                        }
                    }
                    else
                    {
                        setAutocomplete(true);
                        setBuscar(true);
                    }
                }
            }
        });

        // A lone "." is skipped because Double.valueOf would reject it. Otherwise the tier is
        // checked again against the new quantity before the partial is refreshed.
        txtUnidades.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    if (txtUnidades.getText().length() > 0 && txtUnidades.getText()
                                                                         .toString()
                                                                         .compareTo(".") != 0)
                    {
                        try
                        {
                            AjustarPrecioxCambioUnidades();
                            TotalParcial();
                        }
                        catch (Exception e)
                        {
                            Utils.alert(PedidosActivity.this,
                                    "ingrese correctamente la cantidad");
                        }
                    }
                }
            }
        });

        // Handled like units, because a change in boxes can cross the full-box threshold that
        // picks the tier in mode 3.
        txtBultos.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    if (txtBultos.getText().length() > 0 && txtBultos.getText()
                                                                     .toString()
                                                                     .compareTo(".") != 0)
                    {
                        try
                        {
                            AjustarPrecioxCambioUnidades();
                            TotalParcial();
                        }
                        catch (Exception e)
                        {
                            Utils.alert(PedidosActivity.this,
                                    "ingrese correctamente la cantidad");
                        }
                    }
                }
            }
        });

        // Any key typed in the name field clears the code and turns suggestions and suggestion
        // lookups back on. Returning false lets the key still reach the field.
        txtNombreProducto.setOnKeyListener(new View.OnKeyListener()
        {


            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                setAutocomplete(true);
                txtCodigoProducto.setText("");
                setBuscar(true);
                return false;
            }
        });

        txtNombreProducto.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id)
            {
                // The third "|"-separated field of the suggestion holds the item id
                if (getBuscar() == true)
                {
                    // criterio 1 makes the last step of BuscarItem an exact id match instead of a
                    // name search.
                    BuscarItem(txtNombreProducto.getText().toString()
                                                .split("\\|")[2]
                            .trim(), 1);
                }
                // Both are reset so that the next typing starts a fresh search.
                setAutocomplete(true);
                setBuscar(true);
            }
        });

        // The switch shows the units field or the boxes field, never both. The hidden field keeps
        // its text, and TotalParcial and AgregarProducto still read it.
        chkBultos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (chkBultos.isChecked())
                {
                    txtUnidades.setVisibility(EditText.GONE);
                    lblUnidades.setVisibility(TextView.GONE);
                    txtBultos.setVisibility(EditText.VISIBLE);
                    lblBultos.setVisibility(TextView.VISIBLE);
                }
                else
                {
                    txtUnidades.setVisibility(EditText.VISIBLE);
                    lblUnidades.setVisibility(TextView.VISIBLE);
                    txtBultos.setVisibility(EditText.GONE);
                    lblBultos.setVisibility(TextView.GONE);
                }
            }
        });

        // A typed price was not taken from the tier dialog, so the discount limits apply to it
        // again.
        txtPrecio.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                Log.d("key", String.valueOf(keyCode));
                SELECCIONO_PRECIO = 0;
                return false;
            }
        });

        // Runs both when the field gains focus and when it loses it. The tier is refreshed first
        // because getTipoPrecioAplica also sets the limits that CalcularDescuentoRecargosUnitarios
        // checks. Errors, such as a price that cannot be parsed, are dropped.
        txtPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View arg0, boolean arg1)
            {
                try
                {
                    AjustarPrecioxCambioUnidades();
                    CalcularDescuentoRecargosUnitarios(1);
                }
                catch (Exception e)
                {

                }
            }
        });

        // Returning false leaves the long click unconsumed, so the field's own long-press handling
        // can still run.
        txtPrecio.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                crearDialogoSeleccionPrecio(v);

                return false;
            }
        });


        // Leaving the surcharge field reprices in the same way. With txtPrecio at 0, the surcharge
        // percent is applied to the tier price.
        txtRecargo.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View arg0, boolean arg1)
            {
                try
                {
                    AjustarPrecioxCambioUnidades();
                    CalcularDescuentoRecargosUnitarios(0);
                }
                catch (Exception e)
                {

                }
            }
        });

        btnBarCode.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });
        // Opening an existing order loads its lines and its customer from the database.
        if (Contexto.idPedidoEdicion != -1)
        {
            CargarPedidoEdicion();
        }
        // Read-only mode disables entry after the lines are loaded, so they stay visible.
        if (Contexto.idPedidosoloLectura != -1)
        {
            soloLectura();
        }
        Utils.setActivitySubtitulo(Contexto.usuario.getNombrempresa() + " - " + Contexto.usuario.getName(),
                getActionBar());
        // Location callbacks start only after onStart connects this client.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // This only prompts the user; nothing else in the screen waits for GPS to be enabled.
        verificarGPS();

        // A fresh Localizacion must exist before onConnected and onLocationChanged run, because
        // they write into it instead of creating one.
        Contexto.localizacion = new Localizacion();

        t_ini = Utils.getDateTimeActual();
        // Sentinel id, so that the first BuscarItem call never matches a previous item.
        itemAnterior.setId("-1");

        if (Contexto.usuario.getImpresora() == 1)
        {
            mService = new BluetoothService(this, mHandler);

            if (!mService.isAvailable())
            {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
                    .show();
            }
        }

        // Each price mode chooses which price widgets are visible, and every branch sets
        // Contexto.incluiriva to 1, so displayed prices include tax for taxed items. Mode 0 shows
        // only the read-only price. Only mode 3 shows the surcharge and margin widgets and hides
        // the bulk-add button.
        switch (Contexto.usuario.getModificarPrecios())
        {
            case PRECIOS_NOMOFICA:
                txtPrecio.setEnabled(false);
                txtPrecio.setVisibility(View.GONE);
                txtPrecioLectura.setVisibility(View.VISIBLE);
                labelPvp.setVisibility(View.GONE);
                lblUtilidad.setVisibility(View.GONE);
                txtRecargo.setVisibility(View.GONE);
                chkPorcentaje.setVisibility(View.GONE);
                lblSelector.setVisibility(View.GONE);
                chkBultos.setVisibility(View.GONE);
                txtRecargo.setVisibility(View.GONE);
                btnDetalle.setVisibility(View.VISIBLE);
                Contexto.incluiriva = 1;
                break;
            case PRECIOS_MODIFICA:
                txtPrecio.setEnabled(true);
                txtPrecioLectura.setVisibility(View.VISIBLE);
                labelPvp.setVisibility(View.VISIBLE);
                chkPorcentaje.setVisibility(View.GONE);
                lblSelector.setVisibility(View.GONE);
                chkBultos.setVisibility(View.GONE);
                txtRecargo.setVisibility(View.GONE);
                btnDetalle.setVisibility(View.VISIBLE);
                lblUtilidad.setVisibility(View.GONE);
                txtRecargo.setVisibility(View.GONE);
                Contexto.incluiriva = 1;
                break;
            case PRECIOS_SELECCIONAR:
                txtPrecio.setEnabled(true);
                txtPrecioLectura.setVisibility(View.VISIBLE);
                chkPorcentaje.setVisibility(View.GONE);
                labelPvp.setVisibility(View.VISIBLE);
                lblSelector.setVisibility(View.GONE);
                chkBultos.setVisibility(View.GONE);
                txtRecargo.setVisibility(View.GONE);
                lblUtilidad.setVisibility(View.GONE);
                btnDetalle.setVisibility(View.VISIBLE);
                Contexto.incluiriva = 1;
                break;
            case PRECIOS_MODELO_PLASTIFE:
                txtPrecio.setEnabled(true);
                txtPrecioLectura.setVisibility(View.VISIBLE);
                labelPvp.setVisibility(View.VISIBLE);
                chkPorcentaje.setVisibility(View.GONE);
                lblSelector.setVisibility(View.GONE);
                chkBultos.setVisibility(View.GONE);
                txtRecargo.setVisibility(View.VISIBLE);
                lblUtilidad.setVisibility(View.VISIBLE);
                btnDetalle.setVisibility(View.GONE);
                Contexto.incluiriva = 1;
                break;
            default:
                txtPrecio.setEnabled(true);
                txtPrecioLectura.setVisibility(View.GONE);
                labelPvp.setVisibility(View.GONE);
                chkPorcentaje.setVisibility(View.GONE);
                lblSelector.setVisibility(View.GONE);
                chkBultos.setVisibility(View.GONE);
                txtRecargo.setVisibility(View.GONE);
                lblUtilidad.setVisibility(View.GONE);
                btnDetalle.setVisibility(View.VISIBLE);
                Contexto.incluiriva = 1;
                break;
        }
        if (Contexto.usuario.getVentaenlinea() == 1)
        {

        }
        // Start of the visit window that RastrearVendedor records; unlike t_ini, it is not reset
        // after a save.
        fechaInicio = Utils.getDateTimeActual();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here pairs with the disconnect in onStop.
        mGoogleApiClient.connect();
        // When a printer service exists and Bluetooth is off, the system prompt is shown;
        // declining it closes the screen in onActivityResult.
        try {
            if (!mService.isBTopen()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        } catch (Exception ex) {

        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting stops the location callbacks until the next onStart.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        try {
            mService.stop();
        } catch (Exception ex) {

        }

    }


    /**
     * Entry point for the price field's long click. If no item has been looked up yet, itemActual
     * is null, the exception is dropped and no dialog appears.
     */
    public void crearDialogoSeleccionPrecio(View view){
        try{
            Dialog dialogo = crearDialogoSeleccionPrecio();
            dialogo.show();
        }catch (Exception ex){

        }
    }

	/**
	 * Lists the five tier prices of itemActual, adding tax when the item is taxed: a base of 10.00
	 * with IVA 12 gives 11.2. Choosing the entry at index n sets the customer's pvp to n + 1 and
	 * writes getPrecio's result into txtPrecio. Outside mode 3, with usuario.getHabilitarpvp() at
	 * 0, getPrecio reads that customer pvp, so the chosen tier is the one applied.
	 */
	public Dialog crearDialogoSeleccionPrecio() {

		
		Double precioA = 0.00d;
		Double precioB = 0.00d;
		Double precioC = 0.00d;
		Double precioD = 0.00d;
		Double precioE = 0.00d;

		if (itemActual.getIva() == 1) {
			precioA = Utils.redondeard(itemActual.getPrice()*(1+ Constantes.IVA/100.0), 3);
			precioB = Utils.redondeard(itemActual.getPriceb()*(1+ Constantes.IVA/100.0), 3);
			precioC = Utils.redondeard(itemActual.getPricec()*(1+ Constantes.IVA/100.0), 3);
			precioD = Utils.redondeard(itemActual.getPriced()*(1+ Constantes.IVA/100.0), 3);
			precioE = Utils.redondeard(itemActual.getPricee()*(1+ Constantes.IVA/100.0), 3);
		} else {
			precioA = Utils.redondeard(itemActual.getPrice(), 3);
			precioB = Utils.redondeard(itemActual.getPriceb(), 3);
			precioC = Utils.redondeard(itemActual.getPricec(), 3);
			precioD = Utils.redondeard(itemActual.getPriced(), 3);
			precioE = Utils.redondeard(itemActual.getPricee(), 3);

		}

		final String[] items = { "PVPA.:$ " + precioA,
				"PVPB.:$ " + precioB, "PVPC.:$ " + precioC,
				"PVPD.:$ " + precioD, "PVPE.:$ " + precioE };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Seleccione el precio");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				Log.i("Dialogos", "Opcion elegida: " + items[item]);
				// This changes the shared customer record, so the chosen tier also applies to
				// later items of this order and to any other code that reads Contexto.customer.
				Contexto.customer.setPvp((item + 1));
				txtPrecio.setText(Utils.redondears(getPrecio(item + 1), 3));
				// This flag lets the chosen price bypass the discount limit check in
				// CalcularDescuentoRecargosUnitarios until its line is added.
				SELECCIONO_PRECIO = 1;
			}
		});

		return builder.create();
	}

	/**
	 * Checks the typed price or surcharge and returns 1 if accepted or 0 if refused. An empty or
	 * non-positive price applies the surcharge percent to the tier price: 10.00 with 5 gives 10.5.
	 * A positive price becomes a percent of the tier price: 9.00 on 10.00 gives -10, a discount,
	 * and 11.00 gives +10. A discount above Contexto.descmin or a plus above descmax is refused,
	 * unless the price came from the tier dialog.
	 */
	private int CalcularDescuentoRecargosUnitarios(int TipoDescuento) {

		Double precio = 0.00d;
		Double descuento = 0.00d;
		Double recargo = 0.00d;
		Double preciooriginal = 0.00d;
		Double descmax = 0.00d;
		int precioAceptado = 0;

		// A blank or unparsable surcharge counts as 0.
		try {
			recargo = Double.parseDouble(txtRecargo.getText().toString());
		} catch (Exception e) {
			recargo = 0d;
		}


		// getPrecio(Item) reruns getTipoPrecioAplica. In mode 3 that refreshes Contexto.descmax
		// and descmin, so the limits read below match the current quantity.
		preciooriginal = getPrecio(itemActual);
		int opcion = 0;
		// An empty field is written as "0.0" and treated like a zero price.
		if (txtPrecio.getText().toString().length() == 0)
		{
			txtPrecio.setText("0.0");
			opcion = 0;
		}
		else{
			// A non-numeric price throws here; every caller catches the exception.
			double valorReal=Double.valueOf(txtPrecio.getText().toString());
			opcion = (valorReal > 0d) ? 1 : 0;
		}


		switch (opcion) {
		case 0:
			// Ha dejado el precio en cero o menos por lo tanto debo mirar si
			// pone porcentaje
			precio = 0D;

			preciooriginal = preciooriginal
					+ (preciooriginal * recargo / 100d);
			preciooriginal = Utils.redondeard(preciooriginal, 3);

			txtPrecioLectura.setText(preciooriginal.toString());

			descuento = recargo;
			break;
		case 1:
			// Ha dejado el precio en mayor a cero por lo tanto debo hacer
			// descuento con ese precio
			precio = Double.valueOf(txtPrecio.getText().toString());

			txtPrecioLectura.setText(precio.toString());

			// Both prices pass through Utils.redondear4d before the ratio is taken.
			descuento = (1d - Utils.redondear4d(precio)
					/ Utils.redondear4d(preciooriginal));
			descuento = -1d * (descuento * 100);
			recargo = 0d;
			break;

		}

		// Outside mode 3 the upper limit is the user's maximum discount. Mode 3 uses the box or
		// unit limit that getTipoPrecioAplica just set.
		descmax = Contexto.usuario.getDescuentoMaximo();

		if (Contexto.usuario.getModificarPrecios() == PRECIOS_MODELO_PLASTIFE) {
			descmax = Contexto.descmax;
		}

		if ((descuento * -1d > Contexto.descmin || descuento > descmax)  && SELECCIONO_PRECIO == 0) {
			
			// On refusal the read-only price goes back to the tier price, while the text typed in
			// txtPrecio stays.
			Utils.alert(this, "El descuento esta fuera de lo permitido, maximo:" + descmax + "%");
			txtPrecioLectura.setText(preciooriginal.toString());
			precioAceptado = 0;
			

		} else {

			// On acceptance txtPrecio is rewritten from precio. In the surcharge case it is
			// therefore reset to 0, and the surcharged price is kept only in txtPrecioLectura.
			txtPrecio.setText(Utils.redondears(precio, 3));
			precioAceptado = 1;
		}

		// The partial is refreshed from txtPrecioLectura in both outcomes.
		TotalParcial();
		return precioAceptado;
	}

	private boolean getBuscar() {

		return buscar;
	}

	private void setBuscar(boolean valor) {
		buscar = valor;

	}

	/**
	 * Only the GPS provider is checked, so network location alone does not stop the prompt.
	 */
	private void verificarGPS() {

		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertNoGps();
		}
	}

	/**
	 * The dialog cannot be closed with back or by touching outside it. Its one button opens the
	 * system location settings.
	 */
	private void AlertNoGps() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Por favor active el GPS")
				.setCancelable(false)
				.setPositiveButton("Activar",
						new DialogInterface.OnClickListener() {
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,   final int id) {
								startActivity(new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});

		final AlertDialog alert = builder.create();
		alert.setTitle("Verificaci\u00f3n GPS");
		alert.setCancelable(false);
		alert.setIcon(R.mipmap.ic_launcher);

		alert.show();
	}

	/**
	 * With llenar true, names are fetched only when item is empty, so repeated calls do not query
	 * again. With false, an empty adapter is installed so that no suggestions appear during a code
	 * lookup, and item is emptied so the next true call fetches again. Suggestions start after 3
	 * characters.
	 */
	private void setAutocomplete(boolean llenar) {

		if (llenar) {
			if (item.length == 0) {

				item = DataAccessObject.getItemAutocomplete("name");

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.xml.simple_autocomplete, item);
				

				txtNombreProducto.setThreshold(3);
				// Se establece el adaptador
				txtNombreProducto.setAdapter(adapter);
			}
		} else {

			item = new String[0];

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.xml.simple_autocomplete, item);
			

			txtNombreProducto.setThreshold(3);
			// Se establece el adaptador
			txtNombreProducto.setAdapter(adapter);

		}

	}

	/**
	 * Reports whether the id of itemActual is already on any line, promotion lines included. Any
	 * exception, such as itemActual being null, counts as not present.
	 */
	private boolean verificarProducto() {
		boolean existe = false;

		try {

			
			if (listaDetallePedido.size() > 0) {
				for (int i = 0; i < listaDetallePedido.size(); i++) {
					DetallePedido detalle = listaDetallePedido.get(i);
					if ((detalle.getItem().getId().compareTo(itemActual.getId()) == 0)) {
						existe = true;
						
					}

				}
			}
		} catch (Exception e) {
			existe = false;
		}

		return existe;

	}

	
	/**
	 * Builds one line from the entry fields. The item must have noventa at 0, and the order must
	 * have fewer lines than usuario.getNrolinped(). A duplicate item takes over the old line's
	 * boxes, units and quantity, and its kept discount is taken off the new price. Quantity is
	 * boxes × units per box + units: 2 boxes of 12 plus 3 units give 27. Prices are without tax,
	 * read from txtPrecioLectura by getPreciosinIva.
	 */
	private void AgregarProducto() {

		try {

			// Resetting itemAnterior makes the next lookup of this item load it again instead of
			// reusing the old object.
			itemAnterior = new Item();
			itemAnterior.setId("-1");

			Double descuentounitario = 0.00d;
			Double cantidad = 0D;
			Double bultos = 0D;
			Double unidades = 0D;

			// Primero verifica que no se pueda vender productos que son 90D
			if (itemActual.getNoventa() == 0) {
				if (listaDetallePedido.size() < Contexto.usuario
						.getNrolinped()) {

					// At least one of boxes or units must be typed; a blank one is then filled
					// with 0 so that it parses.
					if ((txtBultos.getText().length() == 0)
							&& (txtUnidades.getText().length() == 0)) {
						Utils.alert(this, "Debe ingresar la cantidad");
					} else {

						Double precio = 0D;
						cantidad = 0D;
						bultos = 0D;
						unidades = 0D;
						// recorro el grid para verificar si el item esta
						// agregado ene l mismo y sumo las cantidades
						if (listaDetallePedido.size() > 0) {
							for (int i = 0; i < listaDetallePedido.size(); i++) {
								DetallePedido detalle = listaDetallePedido
										.get(i);
								if ((detalle.getItem().getId().compareTo(
										itemActual.getId()) == 0)) {

									bultos = detalle.getBultos();
									unidades = detalle.getUnidades();
									cantidad = detalle.getCantidad();
									descuentounitario = detalle
											.getDescuentoUnitario();
									listaDetallePedido.remove(i);

								}
							}
						}

						if ((txtBultos.getText().length() == 0)) {
							txtBultos.setText("0");
						}

						if ((txtUnidades.getText().length() == 0)) {
							txtUnidades.setText("0");
						}

						bultos = bultos
								+ Double.parseDouble(txtBultos.getText()
										.toString());

						Double unidadporbulto = itemActual
								.getUnidadescaja();

						unidades = unidades
								+ Double.parseDouble(txtUnidades.getText()
										.toString());

						cantidad = cantidad
								+ (Double.parseDouble(txtBultos.getText()
										.toString()) * itemActual
										.getUnidadescaja())
								+ Double.parseDouble(txtUnidades.getText()
										.toString());

						// getPreciosinIva returns text, which is parsed here; a blank or bad
						// read-only price gives "0.0".
						precio = Double.valueOf(getPreciosinIva());

						// When merging, the discount kept on the old line is taken off the current
						// price.
						precio = precio - descuentounitario;

						detallePedido = new DetallePedido();
						detallePedido.setPrecio(precio);
						detallePedido.setPrecioOriginal(getPreciosinIva(itemActual));
						detallePedido.setItem(itemActual);
						
						TotalParcial();
						if ((txtBultos.getText().length() == 0)) {
							txtBultos.setText("0");
						}

						if ((txtUnidades.getText().length() == 0)) {
							txtUnidades.setText("0");
						}
						
						detallePedido.setBultos(bultos);
						detallePedido.setUnidades(unidades);
						// parcial1 covers the loose units and parcial2 the boxes, both at the net
						// price.
						detallePedido.setParcial1(unidades * precio);
						detallePedido.setParcial2(bultos * precio
								* itemActual
										.getUnidadescaja());
						detallePedido.setCantidad(cantidad);
						detallePedido.setSubparcial(cantidad * precio);

						detallePedido.setOk(0);
						detallePedido.setDespromocion(0D);
						// A negative difference is a markup: the discount is clamped to 0 and the
						// difference stored as recargo. With an original of 10.00, a price of 9.50
						// gives a discount of 0.50, and 10.50 gives a recargo of 0.50.
						detallePedido.setDescuentoUnitario(detallePedido
								.getPrecioOriginal()
								- detallePedido.getPrecio());

						if (detallePedido.getDescuentoUnitario() < 0) {
							detallePedido.setDescuentoUnitario(0D);
							detallePedido.setRecargo(detallePedido
									.getPrecio()
									- detallePedido.getPrecioOriginal());
						}

						detallePedido.setUc(0D);
						detallePedido.setPromocion(false);
						// pvp records the tier from the last getTipoPrecioAplica call.
						detallePedido.setPvp(TipoPrecioAplicado);
						// An ordinary line is its own parent, and a promotion line points at the
						// item that triggered it. Grabar stores the parent's id as iditemprom.
						detallePedido.setItemPadre(itemActual);

						// The line is kept even when stock is short; the branch below only warns
						// about it.
						listaDetallePedido.add(detallePedido);

						// Stock is compared with boxes × units per box + units of the merged line.
						// On a shortage the line stays, but promotions are not recalculated and
						// the order is not saved. Otherwise promotions run, and the order is saved
						// as a draft and read back from the database.
						if (itemActual.getStock() < (bultos * unidadporbulto)
								+ unidades) {
							Utils.alert(this,
									"La cantidad disponible para este item es:"
											+ itemActual.getStock());

							Totalizar();
							Collections.sort(listaDetallePedido,
									DetallePedido.DetalleMaster);
							DetalleAdapter adapter = new DetalleAdapter(
									getBaseContext(),
									R.layout.list_detallepedido,
									listaDetallePedido);
							lstDetalle.setAdapter(adapter);
							itemActual = new Item();

							SELECCIONO_PRECIO = 0;
							LimpiarCampos();

						} else {

							CalcularPromociones();
							Totalizar();
							Collections.sort(listaDetallePedido,
									DetallePedido.DetalleMaster);
							DetalleAdapter adapter = new DetalleAdapter(
									getBaseContext(),
									R.layout.list_detallepedido,
									listaDetallePedido);
							lstDetalle.setAdapter(adapter);
							itemActual = new Item();

							SELECCIONO_PRECIO = 0;
							LimpiarCampos();
							// With presionoGrabar at 0, Grabar only stores the order and points
							// Contexto.idPedidoEdicion at its new id, which CargarPedidoEdicion
							// then reads back.
							Grabar();
							CargarPedidoEdicion();
						}

					}
				} else {

					Utils.alert(this,
							"Numero de lineas no puede ser mayor a "
									+ Contexto.usuario
											.getNrolinped());
				}

			} else {

				Utils.alert(this,
						"Este producto no es para la venta o no tiene precio definido");
			}
		} catch (Exception e) {
			Utils.alert(this, e.getMessage());
		}

	}

	/**
	 * Returns the index of the first line with the given item id, promotion lines included, or -1
	 * if none matches.
	 */
	private int getPosicionDetalle(String item)
	{
		int posicion = 0;
		boolean encontro = false;
	     for (DetallePedido detalle : listaDetallePedido) {


	    	if ((detalle.getItem().getId().compareTo(item) == 0)) {
				encontro = true;
	    		break;
	    	}

	    	  posicion +=1; 
		}

	     if(!encontro) posicion=-1;
	     return posicion;
	}
	/**
	 * Merges the rows of the bulk-add dialog into the order, counting only rows with a quantity
	 * above zero. A row for an item already on the order replaces that line's quantity rather than
	 * adding to it. A new item gets a line at the current tier price without tax. The quantity is
	 * split into whole boxes and loose units: 27 with 12 per box gives 2 boxes and 3 units.
	 * Promotions, totals, a draft save and a reload follow, as after AgregarProducto.
	 */
	private void AgregarProductoExterno() {

		DetallePedido detalle;
		Double cantidad = 0D;
		Integer bultos = 0;
		Integer unidades = 0;
		Double precio = 0d;
		Double descuentounitario = 0D;
		int posicion=0;

		try {
		

			// If no search ran in the dialog, detalletemporal is listaDetallePedido itself, so
			// each row finds its own line and is rewritten in place.
			for (int i = 0; i < detalletemporal.size(); i++) {

				detalle = detalletemporal.get(i);

				if (detalle.getCantidad() > 0D) {


					// verificar si el item se encuentra aqregado

					 posicion =getPosicionDetalle(detalle.getItem().getId());

						cantidad = detalle.getCantidad();
					// The price comes from the item's tier price with tax removed, not from the
					// entry fields.
					precio = DescontarIvaPrecio(detalle.getItem());						
					
					descuentounitario = detalle
							.getDescuentoUnitario();
					
					// The integer division fails when units per box is 0, and bultos then falls
					// back to 0.
					try {

						bultos = cantidad.intValue()
								/ detalle.getItem()
										.getUnidadescaja().intValue();
					} catch (Exception e) {
						bultos = 0;
					}

					unidades = cantidad.intValue()
							% detalle.getItem()
									.getUnidadescaja().intValue();

					if (posicion >= 0) {

						listaDetallePedido.get(posicion).setCantidad(cantidad);
						// The line keeps its existing unit discount, which is taken off the new
						// price.
						listaDetallePedido.get(posicion).setSubparcial(cantidad * (precio - descuentounitario));
												
						listaDetallePedido.get(posicion).setUnidades(unidades.doubleValue());
						listaDetallePedido.get(posicion).setBultos(bultos.doubleValue());						

					} else {

						detallePedido = new DetallePedido();


						// Ya tengo calculado el precio sin iva y los
						// bultos yAgegro a la lista

						detallePedido.setPrecio(precio);
						detallePedido.setPrecioOriginal(precio);
						detallePedido.setItem(detalle
								.getItem());
						detallePedido.setBultos((double)bultos);
						detallePedido.setUnidades((double)unidades);
						detallePedido.setParcial1(unidades * precio);
						detallePedido.setParcial2(0.0 * precio
								* detalle.getItem()
										.getUnidadescaja());
						detallePedido.setCantidad(cantidad);
						detallePedido.setSubparcial(cantidad * precio);

						detallePedido.setOk(0);
						detallePedido.setDespromocion(0D);
						detallePedido
								.setDescuentoUnitario(0D);
						detallePedido.setUc(0D);
						detallePedido.setPromocion(false);
						detallePedido.setItemPadre(detalle.getItem());

						// New lines take the customer's current pvp as their tier.
						detallePedido.setPvp(Contexto.customer.getPvp());

						listaDetallePedido.add(detallePedido);
					}
				}
			}
			
			// Promotions are rebuilt before sorting, so promotion lines are sorted along with the
			// rest.
			CalcularPromociones();
			Collections.sort(listaDetallePedido,
					DetallePedido.DetalleMaster);
			DetalleAdapter adapter = new DetalleAdapter(
					getBaseContext(),
					R.layout.list_detallepedido,
					listaDetallePedido);
			lstDetalle.setAdapter(adapter);
			Totalizar();
			itemActual = new Item();

			LimpiarCampos();
			Grabar();
			CargarPedidoEdicion();
		} catch (Exception e) {
			Utils.alert(this, e.getMessage());
		}

	}
	

	/*
	 * Los precios de este grid siempre estaran sin iva.
	 * 
	 * Sin Descuento Iva Subparcial ---> sobre el precio sin iva
	 * 
	 * Con Descuento Iva Subparcial ---> sobre el precio sin iva
	 */

	
	public void AgregarProducto(View view) {
		// Handler for the add button. The tier is refreshed first, so a quantity change that moves
		// the tier resets the price before it is checked, and only an accepted price goes on. A
		// duplicate item asks for confirmation before merging, because AgregarProducto then adds
		// to the existing quantities.
		try {
			AjustarPrecioxCambioUnidades();

			int precioAceptado = CalcularDescuentoRecargosUnitarios(1);

			if (precioAceptado == 1) {

				boolean existe = verificarProducto();
				if (existe) {

					confirmarAgregar(
							"El producto ya esta agregado desea incrementar la cantidad?",
							"Producto ya esta agregado");
				} else {

					AgregarProducto();
				}

			}
		} catch (Exception e) {
			// Errors are only logged here.
			Log.d("Error al agregar",
					e.getStackTrace().toString());

		}
	}



	

	/**
	 * Rebuilds promotion effects from scratch: promotion lines are removed, original prices
	 * restored and all applied flags cleared. For each ordinary line not yet marked ok, the
	 * actions of its item's first promotion are tried. Type 1 compares the group's total quantity
	 * with cantbase, type 2 its tax-free amount, and each full multiple yields cantprom
	 * promotional units. Each item must carry at least one Promocion, since get(0) is read.
	 */
	private void CalcularPromociones() {

		int cantidadPromocion;
		Double cantidadItems;
		Double montoItems;

		DetallePedido detallePedido;
		Promocion promocion;
		PromocionAccion promocionAccion;

		Double descuentoAcumulado;
		boolean aplicaTipoCliente;

		// valido las promociones
		EliminarPromociones();
		// Clearing ok and aplicado lets every group be checked again against the current
		// quantities.
		actualizarEstadoPromocion();
		// Promotion lines appended during the loop are visited too, but they have ok at 1 and
		// isPromocion true, so they are skipped.
		for (int itemPedido = 0; itemPedido < listaDetallePedido.size(); itemPedido++) {

			detallePedido = listaDetallePedido.get(itemPedido);
			// getCantidadItemPromocion and getMontoItemPromocion read itemActual, so it is pointed
			// at this line's item. After the loop it holds the last line's item.
			itemActual=detallePedido.getItem();
			getCantidadItemPromocion();
			montoItems = getMontoItemPromocion();
			promocion = detallePedido.getItem().getPromocions().get(0);

			// Si es promocion ya paso por aqui
			if (detallePedido.getOk() == 0 && !detallePedido.isPromocion()) {

				// Lines whose group was already handled in this pass have ok at 1 and are skipped
				// above, so each group is evaluated once.
				cantidadItems = getCantidadItemPromocion();
				cantidadPromocion = 0;

				promocionAccion = new PromocionAccion();
				for (int i = 0; i < promocion.getPromocionAccions().size(); i++) {
					promocionAccion = promocion.getPromocionAccions().get(i);
					if (!promocionAccion.isAplicado()) {
						
						aplicaTipoCliente=false;
						
						//Saber si el tipo de cliente aplica a la promocion						
						if (promocion.getTipo_cliente()>0){
							// A tipo_cliente of 0 or less applies to every customer; otherwise it
							// must equal the customer's type.
							if (promocion.getTipo_cliente()==Contexto.customer.getTipocliente())
								aplicaTipoCliente=true;
						}else
							aplicaTipoCliente=true;
						
						
						if (aplicaTipoCliente){
						
						switch (promocionAccion.getTipo()) {
						case 1:// Cantidades
							if (cantidadItems >= promocionAccion.getCantbase()) {

								try {
									// One batch for each full cantbase, and integer division drops
									// the remainder: 30 units with cantbase 12 and cantprom 1 give
									// 30 / 12 = 2, so 2 promotional units.
									cantidadPromocion =  (cantidadItems
											.intValue() / promocionAccion
											.getCantbase())
											* promocionAccion.getCantprom();
									// When this line's own item is the action's promotional item,
									// its price gets the action's percent off the original. For
									// 5.00 at 10, despromocion is 0.50, the price becomes 4.50 and
									// the subtotal drops by 0.50 per unit. A non-numeric item id
									// throws, and the batch count becomes 0.
									if (!detallePedido.isPromocion() && Integer.parseInt(detallePedido.getItem().getId())==promocionAccion.getIditemprom())
									{
										
										descuentoAcumulado =(detallePedido.getPrecioOriginal() * promocionAccion.getDescuento())/100;
										
										detallePedido.setDespromocion(descuentoAcumulado);										
										detallePedido.setSubparcial(detallePedido.getSubparcial()-(descuentoAcumulado*detallePedido.getCantidad()));										
										detallePedido.setPrecio(detallePedido.getPrecioOriginal()-detallePedido.getDespromocion());										
		
									}
								
								} catch (Exception e) {
									cantidadPromocion = 0;
								}

								// A promotion line is added only when the batch count is positive.
								if (cantidadPromocion > 0) {
									AgregarItemPromocion(promocionAccion,
											cantidadPromocion,
											detallePedido.getItem());
								}
								// Marks every ordinary line of the group as ok and the action as
								// applied, so later lines of the same group and repeated actions
								// are skipped.
								actualizarEstadoPromocion(
										detallePedido.getItem().getPromocions().get(0),
										promocionAccion, 1);
							}
							break;
						
							case 2:// Monto
								
								// Se verifica si el monto acumulado ya supera el monto base
								if (montoItems >= promocionAccion.getCantbase()) {
		
									// montoItems sums the group's tax-free subtotals, and intValue
									// drops the fraction: 250.7 with cantbase 100 gives 2 batches
									// of cantprom units.
									try {
										// Like the threshold above, the promotional count comes
										// from the amount.
										cantidadPromocion =  (montoItems
												.intValue() / promocionAccion
												.getCantbase())
												* promocionAccion.getCantprom();
										if (!detallePedido.isPromocion() && Integer.parseInt(detallePedido.getItem().getId())==promocionAccion.getIditemprom())
										{
											
											descuentoAcumulado =(detallePedido.getPrecioOriginal() * promocionAccion.getDescuento())/100;
											
											detallePedido.setDespromocion(descuentoAcumulado);										
											detallePedido.setSubparcial(detallePedido.getSubparcial()-(descuentoAcumulado*detallePedido.getCantidad()));										
											detallePedido.setPrecio(detallePedido.getPrecioOriginal()-detallePedido.getDespromocion());										
			
										}
									
									} catch (Exception e) {
										cantidadPromocion = 0;
									}
		
									if (cantidadPromocion > 0) {
										AgregarItemPromocion(promocionAccion,
												cantidadPromocion,
												detallePedido.getItem());
									}
									actualizarEstadoPromocion(
											detallePedido.getItem().getPromocions().get(0),
											promocionAccion, 1);
								}
								break;
						default:
							break;
						}
						
						}
					}
				}
			}
		}
	}

	/**
	 * For each ordinary line whose item id equals an action's promotional item, the discount is
	 * set to that action's percent of the original price. The subtotal drops by that discount per
	 * unit, and the price becomes the original minus the discount: 8.00 at 25 gives 2.00 off and a
	 * price of 6.00. With several matching actions, each one lowers the subtotal in turn, while
	 * the price reflects only the last.
	 */
	private void ponerDescuentosunitarios(
			ArrayList<PromocionAccion> listaPromocionAccions) {
		Double descuentoAcumulado;
		// Ahora debo verificar el estado de la promotion y poner los descuentos
		// que se posean en la misma
		for (DetallePedido detalle : listaDetallePedido) {

			if (!detalle.isPromocion()) {
				for (PromocionAccion pa : listaPromocionAccions) {
					if (Integer.parseInt(detalle.getItem()
							.getId()) == pa.getIditemprom()) {
						
						descuentoAcumulado =(detalle.getPrecioOriginal() * pa.getDescuento())/100;
						
						detalle.setDespromocion(descuentoAcumulado);

						detalle.setSubparcial(detalle.getSubparcial()-(descuentoAcumulado*detalle.getCantidad()));
						
						detalle.setPrecio(detalle.getPrecioOriginal()-detalle.getDespromocion());
							
					}
				}
			}
		}
	}

	/**
	 * Marks every line as not ok, and every action of each line's first promotion as not applied.
	 */
	private void actualizarEstadoPromocion() {

		for (DetallePedido d : listaDetallePedido) {
			d.setOk(0);

			for (PromocionAccion pma : d.getItem().getPromocions().get(0)
					.getPromocionAccions()) {

				pma.setAplicado(false);
			}
		}
	}

	/**
	 * Sets ok to estado on every ordinary line whose item is in the promotion's detail list. Each
	 * action that matches the applied one by type and by promotional item is marked applied when
	 * estado is not 0.
	 */
	private void actualizarEstadoPromocion(Promocion promocion,
			PromocionAccion promoAccionAplicada, int estado) {

		for (DetallePedido d : listaDetallePedido) {

			if (!d.isPromocion()) {

				for (PromocionDetalle pd : promocion.getPromocionDetalles()) {

					if (Integer.parseInt(d.getItem().getId()) == pd
							.getIditem()) {
						d.setOk(estado);
					}
				}
			}
		}

		for (PromocionAccion pa : promocion.getPromocionAccions()) {

			if (pa.getTipo() == promoAccionAplicada.getTipo()
					&& pa.getIditemprom() == promoAccionAplicada
							.getIditemprom()) {
				pa.setAplicado((estado != 0));
			}
		}

	}

    /**
     * Adds a line of cantidadPromocion units of the action's item, looked up by id. Its price is
     * the action's fixed price, and its subtotal is that price × the count. precioOriginal keeps
     * the item's tier price, with tax where it applies. ok is 1 and isPromocion true, so
     * CalcularPromociones skips the line, and itemMaster records the triggering item. An id with
     * no match yields an empty Item.
     */
    private void AgregarItemPromocion(PromocionAccion promocionAccion, int cantidadPromocion, Item itemMaster) {
        Item itemPromocion = BuscarItem(promocionAccion.getIditemprom());//Busca el item de la promocion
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
        detallePedido.setItemPadre(itemMaster);
        listaDetallePedido.add(detallePedido);
    }

    /**
     * Sums the quantities of ordinary lines whose item belongs to the group of itemActual's first
     * promotion. With items 101 and 102 in the group and lines of 6 and 8 units, the result is 14.
     */
    private Double getCantidadItemPromocion() {
        Double cantidad = 0.0;

        ArrayList<PromocionDetalle> promocionDetalles = itemActual.getPromocions().get(0).getPromocionDetalles();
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
     * Walks the lines like getCantidadItemPromocion but sums subparcial, the tax-free line
     * subtotal, for amount-based promotions.
     */
    private Double getMontoItemPromocion() {
        Double cantidad = 0.0;

        ArrayList<PromocionDetalle> promocionDetalles = itemActual.getPromocions().get(0).getPromocionDetalles();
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
     * Removes promotion lines through the iterator, which avoids a
     * ConcurrentModificationException. Every remaining line is returned to its original price,
     * with its full subtotal and no promotion discount, so afterwards precio equals precioOriginal
     * on every line.
     */
    private void EliminarPromociones() {
        for (Iterator<DetallePedido> iterator = listaDetallePedido.iterator(); iterator.hasNext(); ) {
            DetallePedido detallePedido = iterator.next();
            if (detallePedido.isPromocion()) {
                iterator.remove();
            } else {
                detallePedido.setPrecio(detallePedido.getPrecioOriginal());
                detallePedido.setSubparcial(detallePedido.getPrecioOriginal() * detallePedido.getCantidad());
                detallePedido.setDespromocion(0.0);
            }
        }
    }

    /**
     * Shows the customer's id number and name and loads the suggestions. Any error, such as there
     * being no customer, is ignored.
     */
    private void PresentarDatosCliente() {
        try {
            txtCedula.setText(Contexto.customer.getRuc());
            txtCliente.setText(Contexto.customer.getName());
            setAutocomplete(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Disables the entry controls. DetalleAdapter checks txtCodigoProducto.isEnabled() and hides
     * each row's delete and edit buttons while it is false.
     */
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
     * Deletes the order's lines, header and payment rows. The order is first read by
     * Contexto.idPedidoEdicion, which Grabar also passes as id. If no order is found, get(0)
     * throws and nothing is deleted. Errors are returned as text rather than thrown.
     */
    private String BorrarPedido(int id) throws Exception {
        String resultado;
        try {
            Pedido pedido = DataAccessObject.getPedidosAll(" where id=" + Contexto.idPedidoEdicion).get(0);
            for (DetallePedido pedido1 : pedido.getDetalle()) {
            }
            DataAccessObject.deleteDatos("Pedidodet", "idpedido", id);
            DataAccessObject.deleteDatos("Pedido", "id", id);
            DataAccessObject.deleteDatos("PAGOPEDIDOS", "idPedido", id);
            resultado = "Pedido Eliminado Correctamente";
        } catch (Exception err) {
            resultado = "Error al eliminar:" + err.getMessage();
        }
        return resultado;
    }

    /**
     * Only DOC orders are checked. Their payments must reach the displayed total, both passed
     * through Utils.redondearBD, unless the user is not selling online. With a total of 50.00,
     * payments of 30 and 20 pass and 30 alone fails. Any other payment type passes.
     */
    private boolean validarPagos() {
        boolean resultado = true;
        if (cboFormaPago.getSelectedItem().toString().compareTo("DOC") == 0) {
            Double total = Double.valueOf(txtTotal.getText().toString());
            Double totalpagos = totalizarPagos();
            if ((Utils.redondearBD(totalpagos) >= Utils.redondearBD(total) || Contexto.usuario.getVentaenlinea() != 1)) {
                resultado = true;
            } else {

                resultado = false;
            }

        }

        return resultado;
    }

    /**
     * Saves the order. Payments are checked first, and nothing is stored without lines and a
     * subtotal above 0. An order being edited is deleted and written again under a new id from
     * ObtenerSecuencia, so its id changes on every save, and Contexto.idPedidoEdicion follows it.
     * Header, lines and payments are written and the in-memory lines cleared. With presionoGrabar
     * at 1, the post-sale steps follow.
     */
    private void Grabar() {
        try {
            if (validarPagos() == true) {
                mUpdatesRequested = true;
                if (Contexto.idPedidoEdicion != -1) {
                }

                // txtSubtotal holds the text Totalizar last wrote; a blank or non-numeric value
                // throws into the outer catch.
                if (listaDetallePedido.size() > 0 && Double.valueOf(txtSubtotal.getText().toString()) > 0) {
                    // Totals are recomputed before the header copies them from the text fields.
                    Totalizar();
                    if (Contexto.idPedidoEdicion != -1) {
                        try {
                            BorrarPedido(Contexto.idPedidoEdicion);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // pedido is the field the printer handler prints later, so it must still hold
                    // the order after EncerarPedido.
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
                    // The total is rebuilt from subtotal plus tax instead of parsing txtTotal.
                    pedido.setTotal(pedido.getSubtotal() + pedido.getIva());

                    // formapago is stored as 3 whatever cboFormaPago shows.
                    pedido.setFormapago(3);
                    pedido.setNota(txtNotas.getText().toString());
                    pedido.setId(DataAccessObject.ObtenerSecuencia("pedido"));
                    // The key is derived from the new id through Utils.generaLlave.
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
                    // t_ini is when this order began; t_fin is the time of the save.
                    cv.put("t_ini", Utils.getStrDateTime(t_ini));
                    cv.put("t_fin", Utils.getStrDateTimeActual());
                    cv.put("pvp", pedido.getPvp());
                    cv.put("estado", pedido.getEstado());
                    // The tipo column gets a fixed text, while the Pedido object holds 0.
                    cv.put("tipo", "0000000001");
                    cv.put("descunit", pedido.getDescunit());
                    cv.put("idsalesman", Contexto.usuario.getIdsalesman());
                    // The warehouse is the one in use now, possibly changed with ElegirBodega.
                    cv.put("idbodega", Contexto.usuario.getIdbodega());

                    cv.put("descuento", pedido.getDescuento());
                    cv.put("total", pedido.getTotal());
                    cv.put("formapago", pedido.getFormapago());
                    // The coordinates come from Contexto, which the location callbacks keep
                    // current.
                    cv.put("c_lng", Contexto.longitud);
                    cv.put("c_lat", Contexto.latitud);
                    cv.put("nota", txtNotas.getText().toString());
                    cv.put("llave", pedido.getLlave());
                    DataAccessObject.setDatos("pedido", cv);
                    //Fin Registro cabecera pedido

                    //inicio registro de detalle de pedido
                    ContentValues cv1 = new ContentValues();
                    // Lines are numbered from 1, in the list's current order.
                    int nLinea = 1;
                    // One ContentValues is reused, and every key is put again on each pass, so no
                    // value carries over from the previous line.
                    for (DetallePedido linea : listaDetallePedido) {
                        cv1.put("id", DataAccessObject.ObtenerSecuencia("pedidodet"));
                        cv1.put("idpedido", pedido.getId());
                        cv1.put("linea", nLinea);
                        cv1.put("iditem", linea.getItem().getId());

                        // iditemprom holds the parent item's id: the line's own item for an
                        // ordinary line, the triggering item for a promotion line.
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
                        // lprom is the boolean promotion flag.
                        cv1.put("lprom", linea.isPromocion());
                        DataAccessObject.setDatos("pedidodet", cv1);
                        nLinea = nLinea + 1;
                    }
                    //fin registro de detalle de pedido

                    //inicio registro de forma de pago
                    ContentValues cv2 = new ContentValues();
                    // Payments reuse one ContentValues in the same way; each pass puts all eight
                    // keys.
                    for (DetallePagoPedido linea : listaDetallePagoPedido) {
                        cv2.put("idpedido", pedido.getId());
                        cv2.put("idformapago", linea.getIdFormaPago());
                        cv2.put("monto", linea.getMonto());
                        cv2.put("nombreformapago", linea.getFormaPago());
                        cv2.put("idbank", String.valueOf(linea.getIdBanco()));
                        cv2.put("numerodocumento", linea.getNumerodocumento());
                        cv2.put("numerocuenta", linea.getNumeroCuenta());
                        // Payment rows carry the current date, not the order's start time.
                        cv2.put("fecha", Utils.getStrDateActual());
                        DataAccessObject.setDatos("PAGOPEDIDOS", cv2);

                    }
                    // An order with no entered payments gets one cash row for the full total, so
                    // every saved order has at least one payment row.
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

                    // From here on the stored copy is the order being edited, so the next draft
                    // save replaces it.
                    Contexto.idPedidoEdicion = pedido.getId();
                    //Actualizar Stock por Cada Pedido
                    if (presionoGrabar == 1) {
                        // Stock is lowered from the lines as read back from the database, one call
                        // per line with its quantity.
                        Pedido pedido=DataAccessObject.getPedidosAll(" where id=" + Contexto.idPedidoEdicion).get(0);
                        for (DetallePedido detalle : pedido.getDetalle()) {
                            DataAccessObject.ActualizarStock(detalle.getItem().getId(), "-", detalle.getCantidad(), -1);
                        }
                        //Fin registro de stock
                        //Registrar Localizacion
                        Contexto.idPedidoEdicion = -1;
                        // The location record for this sale carries the total, the customer and
                        // the seller as extra information and spans from t_ini to now. It replaces
                        // Contexto.localizacion, which the location callbacks keep updating.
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
                            // Failures in the notification and the visit record are ignored, so
                            // they do not stop the rest of the sale.
                            NotificarPedido(pedido);
                            RastrearVendedor();
                        } catch (Exception e) {
                        }


                        //Envio del pedido
                        if (Contexto.usuario.getVentaenlinea() == 1) {
                            // The activity is handed to ConsumeJson through its static field
                            // before the order is sent by id.
                            ConsumeJson.activity = this;
                            ConsumeJson cj = new ConsumeJson();
                            cj.setDatosServerIndividual("pedido", pedido.getId());
                        }
                        llave = "";
                        // The next order starts its own clock.
                        t_ini = Utils.getDateTimeActual();
                        // Printing is offered only when the user has a printer; the receipt prints
                        // once the device connects.
                        if (Contexto.usuario.getImpresora() == 1) {
                            confirmacionYesNoImprimir("Desea Imprimir el recibo", "Confirmación", false);
                        }
                        // The line counter goes back to 0 for the empty order.
                        txtNLinea.setText("0");
                        Utils.alert(this, "Pedido Registrado");
                    }
                } else {
                    Utils.alert(this, "Debe agregar items para grabar/El el total no puede ser 0");

                }
            } else {
                Utils.alert(this, "El pago es menor al valor de la factura");
            }
            // Reset on every path that does not throw, so the next automatic save does not repeat
            // the post-sale steps.
            presionoGrabar = 0;
        } catch (Exception err) {
            Utils.alert(this, err.getMessage());
        }
    }

    /**
     * Handler for the save button. In read-only mode (idPedidosoloLectura at 1) it just closes the
     * screen; otherwise it runs an explicit save. Both Contexto flags are cleared afterwards, so
     * the next opening starts a new order.
     */
    public void GrabarPedido(View view) {
        if (Contexto.idPedidosoloLectura == 1) {
            finish();
        } else {
            presionoGrabar = 1;
            Grabar();

        }
        Contexto.idPedidosoloLectura = -1;
        Contexto.idPedidoEdicion = -1;
    }

    /**
     * Builds an HTML body for mail and a plain text for SMS, then sends according to
     * usuario.getNotificarGestion(): 1 sends SMS, 2 sends mail, 3 sends both, and any other value
     * sends nothing. The recipients are the supervisor's phone and mail from the user record.
     */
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

    /**
     * Back on an editable order with lines asks before leaving and consumes the key. Yes saves
     * with presionoGrabar as it is, normally 0, so only the stored order is updated. Otherwise
     * both Contexto flags are cleared and the screen closes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //Valida el evento BACK
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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

    /**
     * Yes runs AgregarProducto, which merges the new quantities into the existing line. No leaves
     * the entry fields as they are.
     */
    private void confirmarAgregar(String mensaje, String titulo) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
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

    /**
     * Yes saves, clears both Contexto flags and closes the screen; No keeps it open.
     */
    private void confirmarCerrarAplicacion(String mensaje, String titulo) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);

        confirmBox.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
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
     * Empties the screen after a save. A new list replaces the old one rather than clearing it,
     * because pedido keeps the old list as its detail and is printed later. Totalizar on the empty
     * list writes zeros to the totals.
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
     * Stores an automatic visit note for this customer, with the window from fechaInicio, the
     * screen opening, to now and the current coordinates. It then asks ConsumeJson to register the
     * location when Contexto.localizacion exists. The note id comes from the NOTAVISITA sequence
     * and its key from Utils.generaLlave.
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
        if (Contexto.localizacion != null) {
            json.registrarLocalizacion(getApplicationContext());
        }
    }

	/**
	 * Resets the entry fields after a line is added or the order saved. Prices go back to the
	 * string resource cero, the tier-change flag is cleared, and focus returns to the code field
	 * for the next item.
	 */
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
		cambioTipoPrecio=false;

		txtRecargo.setText("");
		txtCodigoProducto.requestFocus();
	}

    /**
     * Sums each line as precio × (unidades + bultos × units per box), keeping taxed and untaxed
     * lines apart, and charges tax on the taxed part only. With a taxed 100.00, an untaxed 50.00
     * and IVA 12, the subtotal is 150.00, the tax 12.00 and the total 162.00. Lines edited in the
     * dialogs keep bultos at 0 and unidades equal to cantidad, so they total correctly.
     */
    private void Totalizar(){
        Double xsub0, xsub12, xsubtotal, xtotal, xiva;
        xsub12 = xsub0 = xsubtotal = xtotal = 0.0;
        xiva = Constantes.IVA / 100;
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
     * Looks up the typed text in up to three steps. The first is an exact, trimmed, lower-cased
     * part number. Next, numeric text is matched against the id or the three extra codes, and
     * other text against the lower-cased part number. Last, for text longer than 3 characters,
     * criterio 1 matches an exact id and any other value a name containing the upper-cased text.
     * The first match becomes itemActual, and its price, stock and last sale are shown.
     */
    private void BuscarItem(String cadena, int criterio) {
        try {
            String xwhere ;
            Item item;
            ArrayList<Item> itemArrayList;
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
                // When the previous item is found again, that object is reused so its fetched
                // stock and stored tier survive; a new item clears the footer.
                if (item.getId().compareTo(itemAnterior.getId()) == 0){
                    itemActual = itemAnterior;
                } else {
                    txtInfo.setText("");
                }
                String xPiePagina;
                // The read-only price is the current tier's price, with tax for taxed items.
                txtPrecioLectura.setText(String.valueOf(getPrecio(Contexto.customer.getPvp())));
                txtCodigoProducto.setText(item.getPartnumber());
                txtNombreProducto.setText(item.getName());

                // With online stock on and a connection, the server is asked only when the item
                // changed, keyed by item id and warehouse, or 0 when warehouses are off; getStock
                // fills the footer when it answers. Without a connection, local stock is used.
                if (chkStockLinea.isChecked()){

                    if (UtilNetwork.verificaConexion(getApplicationContext()))
                    {
                        if (Contexto.usuario.getUsarBodegas()==1){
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
                        // The suggestion click that follows a code lookup must not run a second
                        // lookup.
                        setBuscar(false);
                    }
                    else
                    {
                        if (Contexto.usuario.getUsarBodegas()==1)
                            itemActual.setStock(DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(item.getId())));

                        if (Contexto.usuario.getModificarPrecios()==PRECIOS_MODELO_PLASTIFE)
                        {
                            // Mode 3 shows stock in boxes: 60 units at 12 per box shows 5.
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
                    if (Contexto.usuario.getModificarPrecios()==PRECIOS_MODELO_PLASTIFE)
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
                // The last sale for this customer and item is added to the footer; when getStock
                // answers later, it rewrites the footer and adds this again.
                xPiePagina = txtInfo.getText().toString() + DataAccessObject.getUltimaventa(Contexto.customer.getRuc(), Integer.parseInt(item.getId()));

                txtInfo.setText(xPiePagina);
                // Recorded before getStock answers. The lookup fields stay disabled until then, so
                // itemActual cannot change before the callback uses it.
                itemAnterior = itemActual;
            }
        } catch (Exception et) {
            Log.i("Caracter no permitido", txtCedula.getText().toString());
        }

    }

    /**
     * Asks the server for an item's stock without blocking. The add button and lookup fields are
     * disabled and the progress bar shown until a callback restores them. cadena is the item id
     * and the warehouse joined by "|". A numeric reply, minus local reservations from
     * getReservaStock, becomes the item's stock both locally and on itemActual: 40 with 5 reserved
     * gives 35. On failure the local stock is used.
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
                // On failure, warehouse stock is read from the local database only when warehouses
                // are on; otherwise the item keeps the stock it was loaded with.
                String xPiePagina ;
                if (Contexto.usuario.getUsarBodegas()==1)
                    itemActual.setStock(DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(itemActual.getId())));

                if (Contexto.usuario.getModificarPrecios()==PRECIOS_MODELO_PLASTIFE)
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
                if (responseBody == null) responseBody = new byte[0];
                try {
                    if (responseBody != null) {
                        // "@@" or an empty (or no) body means no data. In that case the item keeps its
                        // current stock and the footer is still redrawn.
                        if ((new String(responseBody).compareTo("@@") != 0) && (new String(responseBody).length() != 0)) {
                            Log.i("respuesta stock",new String(responseBody));
                            // A non-numeric reply leaves the stock unchanged, and the footer is
                            // still redrawn below.
                            if (Utils.isNumeric(new String(responseBody)))
                            {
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
                        if (Contexto.usuario.getModificarPrecios()==PRECIOS_MODELO_PLASTIFE)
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
                    // Any error while handling the reply still re-enables the controls and hides
                    // the progress bar.
                    respuesta.setCodigo("-1");
                    respuesta.setMensaje("Error al obtener datos respuesta");
                    btnAgregar.setEnabled(true);
                    txtCodigoProducto.setEnabled(true);
                    txtNombreProducto.setEnabled(true);
                    progressStock.setVisibility(View.GONE);
                    layoutPedidos.setBackgroundColor(Color.WHITE);
                }
            }
        });
    }

	/**
	 * Looks up one item by numeric id for promotion lines. No match or an error gives a new empty
	 * Item rather than null.
	 */
	private Item BuscarItem(final int cadena) {
		Item xitem ;
		try {
			String xwhere;
			ArrayList<Item> itemArrayList;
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
     * Returns itemActual's price for the tier from getTipoPrecioAplica: 1 to 5 select price
     * through pricee, and any other value selects price. With Contexto.incluiriva at 1 and a taxed
     * item, tax is added and the result passed to Utils.redondeard with 3: 10.00 at IVA 12 gives
     * 11.2. Because the return sits in finally, it replaces any exception from the try or the
     * catch.
     */
    private double getPrecio(int tipoprecio){
        Double xPrecio = 0.0;
        try{
            // getTipoPrecioAplica also updates the discount limits and the tier-change flag as a
            // side effect.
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
            // Unboxing throws when the chosen price is null, which sends control to the fallback
            // in the catch.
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
	 * Picks the same tier for any item, for lines and promotion items. With a null item the switch
	 * throws, the fallback takes itemActual's price, and no tax is added. Tax is added without
	 * rounding, and the final value goes through Utils.redondeard with 4. Each call also reruns
	 * getTipoPrecioAplica, so each list row that calls it also updates Contexto.descmax, descmin
	 * and itemActual's stored tier.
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
     * Reloads the order whose id is Contexto.idPedidoEdicion. Its key, note and customer replace
     * the screen's, Contexto.customer included, and its stored lines replace listaDetallePedido,
     * so any change not yet saved is dropped. When no order matches, get(0) throws and its message
     * is shown.
     */
    private void CargarPedidoEdicion(){
        try {
            // Runs first to refresh the tier and limits; errors are ignored.
            getTipoPrecioAplica() ;
        }catch (Exception ep){
        }
        try {
            String consultaCadena = " where id=" + Contexto.idPedidoEdicion ;

            ArrayList<Pedido> listaPedidos = DataAccessObject.getPedidosAll(consultaCadena);
            Pedido pedido1 = listaPedidos.get(0);

            llave = pedido1.getLlave() ;
            txtNotas.setText(pedido1.getNota());
			Contexto.customer = pedido1.getCustomer();

			PresentarDatosCliente();

			listaDetallePedido = pedido1.getDetalle();
			DetalleAdapter adapter = new DetalleAdapter(getBaseContext(), R.layout.list_detallepedido, listaDetallePedido);
			lstDetalle.setAdapter(adapter);
			Totalizar();
            pedido = pedido1 ;
		}catch (Exception elv){
			Utils.alert(this,elv.getMessage());
		}
	}

    /**
     * Shows the entry's partial: (units per box × boxes + units) × net price, with tax added back
     * for taxed items when incluiriva is 1. One box of 12 plus 3 units at 2.00 gives 30.00, or
     * 33.6 with IVA 12. A blank quantity counts as 0, and an unparsable one throws to the caller.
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

        // The net price comes from txtPrecioLectura through getPreciosinIva.
        Double xprecio = Double.valueOf(getPreciosinIva());
        Double xparcial;
        try{
            Double xUndCaja = itemActual.getUnidadescaja() ;
            xparcial = (xUndCaja*bultos + unidades) * xprecio ;

            if (Contexto.incluiriva==1)
                if (itemActual.getIva()==1)
					xparcial = xparcial * (1.0 + Constantes.IVA / 100);
            txtParcial.setText(Utils.redondears(xparcial,3));
        }
		catch (Exception ex)
        {
            // Reached when no item is loaded, because itemActual is then null.
            Utils.alert(PedidosActivity.this, "Por favor seleccione el producto");
        }
    }
    /**
     * Picks the price tier and, as side effects, sets the discount limits and the tier-change
     * flag. In mode 3, a full box or more uses the user's box tier and limits, and less uses the
     * unit tier and limits: with 12 per box, 8 units give 0.67 and the unit tier, 12 units give
     * 1.0 and the box tier. Other modes use the customer's pvp when usuario.getHabilitarpvp() is 0
     * and the user's pvp otherwise, with descmax from the user's maximum discount.
     */
    public int getTipoPrecioAplica()
    {
        int xtipoprecioBase = 0 ;
        if (Contexto.usuario.getModificarPrecios()==PRECIOS_MODELO_PLASTIFE)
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
                // A missing item, or a missing units-per-box value, counts as 1 unit per box.
                xunidadescaja = itemActual.getUnidadescaja();
            }catch (Exception ep){
                xunidadescaja = 1.0 ;
            }

            total = xunidadescaja*bultos + unidades;
            // This division is on doubles. With 0 units per box, a positive total gives infinity
            // and the box tier, and an empty one gives NaN and the unit tier, with no exception.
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
        // A stored tier of -1 means none yet, so the first tier is not counted as a change; after
        // that, any different tier sets cambioTipoPrecio.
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
     * When the tier has just changed, the typed price and surcharge are cleared and the read-only
     * price is reloaded for the new tier, so a price set at one tier is not carried into the
     * other.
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
     * Returns the net unit price as text, from txtPrecioLectura. For a taxed item with incluiriva
     * at 1, it divides by 1 + IVA/100 and passes the result to Utils.redondear4: 11.20 at IVA 12
     * gives 10.0. Other items get the field's text unchanged. With no item, or on a parse error,
     * the result is "0.0".
     */
    private String getPreciosinIva(){
        String xprecior="0.0";
        Double xprecio;

        try {
            if (itemActual!=null){
                if ((itemActual.getIva()==1) && Contexto.incluiriva == 1){
                    xprecio = Double.valueOf(txtPrecioLectura.getText().toString());
                    xprecio = xprecio / (1+Constantes.IVA/100);
					xprecior = Utils.redondear4(xprecio);
				} else xprecior=txtPrecioLectura.getText().toString();
			}
        }catch (Exception ee){
            Log.i("Error getPrecios Iva",ee.getMessage());
        }
        return xprecior;
    }

    /**
     * Takes the net price from the item's own tier price rather than a text field. getPrecio's
     * result is divided by 1 + IVA/100 for taxed items when incluiriva is 1, then passed to
     * Utils.redondeard with 4. Errors are logged, and the value reached so far is returned.
     */
    private Double DescontarIvaPrecio(Item itemActual) {
        Double precio =0.0;
        try {
            if (itemActual != null) {
                precio = getPrecio(itemActual);
                if (itemActual.getIva() == 1 && Contexto.incluiriva==1)  //tiene impuesto
                   precio = getPrecio(itemActual) / (1 + (Constantes.IVA / 100));

            }
            precio=Utils.redondeard(precio,4);

        } catch (Exception err) {
            Log.i("Error getPrecios Iva",err.getMessage());
        }
        return precio;
    }

    /**
     * Returns the net price as a Double, read from txtPrecioLectura like the String version; the
     * item only decides whether tax is divided out. If the taxed parse fails, the catch returns
     * 0.0.
     */
    private Double getPreciosinIva(Item itemActual) {
        String precior = "0.0";
        Double txtProductoprecio;
        txtProductoprecio=0.0;
        try {
            if (itemActual != null) {
                if (itemActual.getIva() == 1 && Contexto.incluiriva==1)  //tiene impuesto
                    precior =Utils.redondear4(Double.valueOf(txtPrecioLectura.getText().toString()) / (1 + (Constantes.IVA / 100)));

                else
                    precior = txtPrecioLectura.getText().toString();

            }
            txtProductoprecio = Double.valueOf(precior);
        } catch (Exception err) {
            Log.i("Error getPrecios Iva",err.getMessage());
            txtProductoprecio = Double.valueOf(precior);
        }
        return txtProductoprecio;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu =menu;
        getMenuInflater().inflate(R.menu.pedidos, menu);
        return true;
    }

    /**
     * Sums the entered payments; with none, the result is 0.0.
     */
    private Double totalizarPagos() {
        Double total = 0.0;
        for (DetallePagoPedido detalle :listaDetallePagoPedido) {
            total = total + detalle.getMonto();
        }
        return total;
    }

    /**
     * The save item marks the save as explicit. For a read-only order it only offers printing, and
     * only when a printer is configured; otherwise it saves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.mnuGrabar) {
            presionoGrabar = 1;
            if (Contexto.idPedidosoloLectura == 1) {
                // read-only order: only offer to print the receipt
                if (Contexto.usuario.getImpresora() == 1)
                    confirmacionYesNoImprimir("Desea Imprimir el recibo", "Confirmaci\u00f3n", false);
            } else {
                Grabar();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Allows a warehouse change only while the order has no lines; otherwise an alert refuses it.
     * usuario.getBodegas() is a comma list placed into an SQL in clause. The spinner starts at the
     * current warehouse, found by scanning the cursor's first column. OK stores the selected row
     * id, which SimpleCursorAdapter takes from the cursor's _id column.
     */
    public void ElegirBodega(View view) {
        try {
            if (Contexto.usuario.getBodegas().length() ==0 ) {
                Utils.alert(PedidosActivity.this, "El usuario solo tiene la bodega #" + Contexto.usuario.getIdbodega() + " asignada");
            }
            else {
                if (listaDetallePedido.size()<=0) {
                View promptsView = LayoutInflater.from(this).inflate(R.layout.popupbodega, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptsView);


                final Spinner cboBodega = (Spinner) promptsView.findViewById(R.id.cboBodega);
                Contexto.usuario.getBodegas().split(",");
                Cursor cur = DataAccessObject.getCatalogoCursor("bodega", " where id in("+Contexto.usuario.getBodegas()+")");
                SimpleCursorAdapter adapter = new SimpleCursorAdapter  (this,
                        android.R.layout.simple_spinner_item,
                        cur,
                        new String[]{"nombre"},
                        new int[]{android.R.id.text1}, 1);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cboBodega.setAdapter(adapter);
                int cont=0;
                int pos=0;
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {

                    if (cur.getInt(0)==Contexto.usuario.getIdbodega()){
                        pos=cont;
                        break;
                    }
                    cont++;
                    cur.moveToNext();
                }
                cboBodega.setSelection(pos);

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Contexto.usuario.setIdbodega((int)cboBodega.getSelectedItemId());


                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
            else
            {
                Utils.alert(PedidosActivity.this, "El pedido ya tiene itemas en bodega #" + Contexto.usuario.getIdbodega() + ", no es posible cambiar la bodega");
            }
            }
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void gestionarDetalle(View view)
    {
        gestionarDetalle();
    }

    /**
     * Opens a full-screen dialog for adding several products at once. It first lists the current
     * lines, since detalletemporal starts as listaDetallePedido. Typing at least 3 characters
     * searches by name, within the chosen supplier unless its id is -1; a supplier alone lists all
     * its items. Rows are edited with gestionarEditar or the + button, and OK merges them through
     * AgregarProductoExterno.
     */
    private void gestionarDetalle()
    {
        try {
            detalletemporal= listaDetallePedido;
            View promptsView = LayoutInflater.from(this).inflate(R.layout.popupadditem, null);
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            final EditText txtNombreProducto = (EditText)promptsView.findViewById(R.id.txtNombreProducto);
            txtSubtotal1 = (TextView)promptsView.findViewById(R.id.txtSubtotal1);
            lstItems   = (ListView)promptsView.findViewById(R.id.lstItems);
            ImageButton btnAgregar   = (ImageButton) promptsView.findViewById(R.id.btnAgregar);
            final Spinner cboProveedor = (Spinner) promptsView.findViewById(R.id.cboProveedor);

            final DetallePedidoAdapter adapter =new DetallePedidoAdapter(this, R.layout.lista_addproductos,detalletemporal);
            lstItems.setAdapter(adapter);

            Cursor cur = DataAccessObject.getProveedor();
            SimpleCursorAdapter adapterProveedor = new SimpleCursorAdapter  (this,
                    android.R.layout.simple_spinner_item,
                    cur,
                    new String[]{"nombre"},
                    new int[]{android.R.id.text1}, 1);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cboProveedor.setAdapter(adapterProveedor);
            btnAgregar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });

            // The spinner also fires when first laid out; with fewer than 3 characters and
            // supplier -1, nothing changes.
            cboProveedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {

                    // Column 0 of the supplier cursor is its id; -1 adds no supplier filter.
                    int proveedor = ((Cursor)cboProveedor.getItemAtPosition(position)).getInt(0);
                    String filtrosql="";
                    if (txtNombreProducto.getText().length()>=3) {
                        // single quotes are doubled so the typed text stays inside the SQL literal
                        String nombre = txtNombreProducto.getText().toString().replace("'", "''");
                        if (proveedor==-1)
                            filtrosql = "where name like '%" + nombre + "%' order by name";
                        else
                            filtrosql ="where name like '%" + nombre + "%' and idsupplier="+ proveedor+" order by name";

                        // Each search replaces detalletemporal with a new list and binds a new
                        // adapter to it.
                        detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                        final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                        lstItems.setAdapter(adapter);

                    }
                    else
                    if (proveedor!=-1){
                        filtrosql ="where  idsupplier="+ proveedor;
                        detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                        final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                        lstItems.setAdapter(adapter);

                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });



            txtNombreProducto.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                        String filtrosql="";
                    // The supplier is read from the spinner's current selection.
                    int proveedor = ((Cursor)cboProveedor.getItemAtPosition(cboProveedor.getSelectedItemPosition())).getInt(0);
                    if (s.length()>=3) {
                        // single quotes are doubled so the typed text stays inside the SQL literal
                        String nombre = s.toString().replace("'", "''");
                        if (proveedor==-1)
                            filtrosql = "where name like '%" + nombre + "%' order by name";
                        else
                            filtrosql ="where name like '%" + nombre + "%' and idsupplier="+ proveedor+" order by name";

                        detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                        final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                        lstItems.setAdapter(adapter);

                    }
                    else
                        if (proveedor!=-1){
                            filtrosql ="where  idsupplier="+ proveedor+" order by name";
                            detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                            final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                            lstItems.setAdapter(adapter);

                        }

                }
            });


            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AgregarProductoExterno();
                                }
                            })
                    .setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            // The dialog is stretched to the full screen after show(), once its window exists.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            alertDialog.getWindow().setLayout(width, height);

        }
        catch (Exception err)
        {
        }

    }

    public void gestionarPagos(View view)
    {
        gestionarPagos();
    }

    /**
     * Opens the payment dialog over listaDetallePagoPedido and shows the order total, the paid sum
     * and what remains: with 100.00 due and 60.00 paid, 40.00 remains. The add button appends a
     * payment from the entry fields and refreshes these figures. Entries go straight into the
     * order's list, so they stay whether the dialog closes with OK or with Cancel.
     */
    private void  gestionarPagos() {
        try {

            View promptsView = LayoutInflater.from(this).inflate(R.layout.popupformapago, null);
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            TextView txtTotalUno  = (TextView)promptsView.findViewById(R.id.txtTotal);
            final TextView txtTotalPagado = (TextView)promptsView.findViewById(R.id.txtTotalPagado);
            final TextView txtPorPagar   = (TextView)promptsView.findViewById(R.id.txtPorPagar);
            final EditText txtMonto   = (EditText)promptsView.findViewById(R.id.txtMonto);
            final EditText txtNumero   = (EditText)promptsView.findViewById(R.id.txtNumero);
            final EditText txtNumCta  = (EditText)promptsView.findViewById(R.id.txtNumCta);
            final Spinner cboTarjetas = (Spinner) promptsView.findViewById(R.id.cboTarjetas);
            final Spinner cboFP = (Spinner) promptsView.findViewById(R.id.cboFP);

            lstPagos   = (ListView)promptsView.findViewById(R.id.lstPagos);
            ImageButton btnAgregar   = (ImageButton) promptsView.findViewById(R.id.btnAgregar);
            txtTotalUno.setText(txtTotal.getText().toString());


            // Both spinners are filled from catalogs, and cboTarjetas is refilled when the payment
            // type changes.
            Utils.setAdapterSpinnerCatalogo(cboTarjetas,"BANK",this);
            Utils.setAdapterSpinnerCatalogo(cboFP,"FORMASPAGO",this);


            DetallePagoAdapter adapter =new DetallePagoAdapter(this, R.layout.listapagospedido,listaDetallePagoPedido);
            lstPagos.setAdapter(adapter);

            Double totalPagado = totalizarPagos();
            Double totalFactura=Double.valueOf(txtTotal.getText().toString());
            txtTotalPagado.setText( Utils.doubleToString(totalPagado));
            Double porpagar = (totalFactura-totalPagado);
            txtPorPagar.setText( Utils.doubleToString(porpagar));

            btnAgregar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        // An empty amount is refused; a non-numeric one throws and shows the
                        // generic alert.
                        if (txtMonto.getText().toString().length() > 0) {
                            DetallePagoPedido detallePagoPedido = new DetallePagoPedido();
                            // Payment catalog rows carry the id in column 0 and the name in column
                            // 1.
                            Cursor c = (Cursor) cboFP.getSelectedItem();
                            detallePagoPedido.setFormaPago(c.getString(1));
                            detallePagoPedido.setIdFormaPago(c.getInt(0));
                            detallePagoPedido.setMonto(Double.valueOf(txtMonto.getText().toString()));
                            detallePagoPedido.setNumeroCuenta(txtNumCta.getText().toString());
                            detallePagoPedido.setNumerodocumento(txtNumero.getText().toString());
                            // The bank or code comes from cboTarjetas even when that spinner is
                            // hidden.
                            detallePagoPedido.setIdBanco(((Cursor) cboTarjetas.getSelectedItem()).getInt(0));
                            listaDetallePagoPedido.add(detallePagoPedido);
                            DetallePagoAdapter adapter = new DetallePagoAdapter(PedidosActivity.this, R.layout.listapagospedido, listaDetallePagoPedido);
                            lstPagos.setAdapter(adapter);
                            txtMonto.setText("");
                            txtNumCta.setText("");
                            txtNumero.setText("");
                            Double total = 0.0;
                            Double diferencia = 0.0;
                            total = totalizarPagos();
                            txtTotalPagado.setText(Utils.doubleToString(total));
                            Double totalFactura = Double.valueOf(txtTotal.getText().toString());
                            diferencia = (totalFactura - total);
                            txtPorPagar.setText(Utils.doubleToString(diferencia));


                        } else {
                            Utils.alert(PedidosActivity.this, "Complete los datos");
                        }
                    } catch (Exception err) {
                        Utils.alert(PedidosActivity.this, "datos mas ingresados");
                    }

                }
            });


            // Shows the extra fields each payment type needs and loads the matching catalog into
            // cboTarjetas. A cheque needs bank, number and account; the two retention types need a
            // code and a number; a credit card needs card, number and account; any other type
            // needs only a document number.
            cboFP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String fp = ((Cursor) parent.getItemAtPosition(position)).getString(1);

                    if (fp.equalsIgnoreCase("CHEQUE")) {
                        cboTarjetas.setVisibility(View.VISIBLE);
                        txtNumero.setVisibility(View.VISIBLE);
                        txtNumCta.setVisibility(View.VISIBLE);
                        Utils.setAdapterSpinnerCatalogo(cboTarjetas,"BANK",PedidosActivity.this);

                    }else

                       if (fp.equalsIgnoreCase("RETENCION TAX")) {
                            cboTarjetas.setVisibility(View.VISIBLE);
                            txtNumero.setVisibility(View.VISIBLE);
                            txtNumCta.setVisibility(View.GONE);
                            Utils.setAdapterSpinnerCatalogo(cboTarjetas,"CODIGOSRI",PedidosActivity.this);

                    } else
                        if (fp.equalsIgnoreCase("RETENCION FUENTE")) {
                           cboTarjetas.setVisibility(View.VISIBLE);
                           txtNumero.setVisibility(View.VISIBLE);
                           txtNumCta.setVisibility(View.GONE);
                           Utils.setAdapterSpinnerCatalogo(cboTarjetas,"CODIGOS_FTE",PedidosActivity.this);

                          } else
                             if (fp.equalsIgnoreCase("TARJETA CREDITO")) {
                                 cboTarjetas.setVisibility(View.VISIBLE);
                                 txtNumero.setVisibility(View.VISIBLE);
                                 txtNumCta.setVisibility(View.VISIBLE);
                                 Utils.setAdapterSpinnerCatalogo(cboTarjetas,"TARJETAS",PedidosActivity.this);

                            } else {
                                cboTarjetas.setVisibility(View.GONE);
                                txtNumero.setVisibility(View.VISIBLE);
                                txtNumCta.setVisibility(View.GONE);

                            }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });



            // set dialog buttons
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            final AlertDialog alertDialogFormaPago = alertDialogBuilder.create();

            alertDialogFormaPago.show();
        }

        catch (Exception err)
        {
        }

    }

    /**
     * Edits one row of the bulk-add dialog. The price shown is the item's current tier price, with
     * tax where it applies, fixed when the dialog opens. Typing a quantity updates the row
     * subtotal, and warns when stock control is on and the quantity reaches stock. OK stores the
     * quantity as loose units with bultos at 0, capped at stock under stock control, then rebuilds
     * the list and its total.
     */
    private void gestionarEditar(DetallePedido detalle, final int position) {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.popupedititem, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);

            TextView txtNombre = (TextView) promptsView.findViewById(R.id.txtNombreItem);
            TextView txtPrecio = (TextView) promptsView.findViewById(R.id.txtPrecio);

            TextView txtPrecioLabel = (TextView) promptsView.findViewById(R.id.txtLabelPrecio);
            TextView txtSubtotalLabel = (TextView) promptsView.findViewById(R.id.txtLabelSubtotal);
            TextView txtBultosLabel = (TextView) promptsView.findViewById(R.id.txtLabelBultos);
            TextView txtCantidadLabel = (TextView) promptsView.findViewById(R.id.txtLabelCantidad);
            TextView txtDescuentoLabel = (TextView) promptsView.findViewById(R.id.txtDescuentoLabel);

            final EditText txtUnidades = (EditText) promptsView.findViewById(R.id.txtUnidades);
            final EditText txtDescuento = (EditText) promptsView.findViewById(R.id.txtDescuento);
            final EditText txtSubtotal = (EditText) promptsView.findViewById(R.id.txtSubtotal);
            final EditText txtBultos = (EditText) promptsView.findViewById(R.id.txtBultos);
            final EditText txtCantidad = (EditText) promptsView.findViewById(R.id.txtCantidad);

            Double cantidad = 0.0;
            // The price is read once when the dialog opens and kept final so the text watcher and
            // the dialog buttons can use it.
            final Double precio = getPrecio(detalle.getItem());
            Double unidades = detalle.getUnidades();
            cantidad = unidades + (detalle.getBultos() * detalle.getItem().getUnidadescaja());

            txtNombre.setText(detalle.getItem().getName());
            txtPrecio.setText(String.valueOf(precio));

            txtCantidad.setText(cantidad.toString());
            txtCantidad.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Stock is read from the local database, for the current warehouse, on every
                    // keystroke.
                    Double stock = DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(detalle.getItem().getId()));
                    if (s.toString().length() > 0) {


                        if (Contexto.usuario.getControlstock() == 1) {
                            try {
                                if (Double.parseDouble(s.toString()) >= stock) {
                                    Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                }
                            } catch (Exception e) {

                            }
                        }
                        try {
                            txtSubtotal.setText(Utils.redondear(Double.valueOf(s.toString()) * precio));
                        } catch (Exception e) {

                        }
                        // Totalizar recomputes the main order's totals, not the dialog's.
                        Totalizar();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });

            txtSubtotal.setEnabled(false);

            txtSubtotal.setText(Utils.redondear(cantidad * precio));

            txtDescuento.setVisibility(View.GONE);
            txtDescuentoLabel.setVisibility(View.GONE);

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Double cantidad = 0.0;
                                    try {
                                        cantidad = Double.valueOf(txtCantidad.getText().toString());
                                    } catch (Exception e) {
                                        cantidad = 0.0;
                                    }

                                    Double stock = DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(detalle.getItem().getId()));
                                    if (Contexto.usuario.getControlstock() == 1) {
                                        // Under stock control, a request equal to or above stock
                                        // is set to the stock figure.
                                        if (cantidad >= stock) {
                                            Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                            cantidad = stock;
                                        }
                                    }

                                    // position indexes detalletemporal, the list this dialog was
                                    // opened from.
                                    detalletemporal.get(position).setCantidad(cantidad);
                                    detalletemporal.get(position).setBultos(0.0);
                                    detalletemporal.get(position).setUnidades(cantidad);

                                    DetallePedidoAdapter adaptador = new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos, detalletemporal);

                                    lstItems.setAdapter(adaptador);

                                    TotalizarTemporal();

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bulk-add dialog's total: each row's quantity times getPrecio, which includes tax
     * for taxed items when incluiriva is 1. Three at 11.20 and two at 5.00 give 43.60.
     */
    private void TotalizarTemporal() {
        Double subtotaliva0 = 0.0;
        Double subtotaliva12 = 0.0;
        Double subtotal = 0.0;
        Double ivaporcentajex;

        for (DetallePedido detsub : detalletemporal ) {

            subtotaliva0 = subtotaliva0 + (detsub.getCantidad() * getPrecio(detsub.getItem()));



        }

        ivaporcentajex = Constantes.IVA;
        Double ivatotalx = subtotaliva12 * ivaporcentajex / 100;
        Double totalx = subtotaliva12 + ivatotalx;

        subtotal = subtotaliva0 + totalx;

        txtSubtotal1.setText("$ " +  Utils.redondear(subtotal));




    }

    /**
     * Returns the stock shown in the bulk-add list. With warehouses off it is the general stock.
     * With warehouses on it is the item's column for warehouse 0 to 30, and the general stock for
     * any other warehouse id.
     */
    private Double getStockBodega(Item item){
        Double stock=0.0;

        if(Contexto.usuario.getUsarBodegas() == 0){
            stock = item.getStock();

        }else {
            switch (Contexto.usuario.getIdbodega()) {
                case 0:
                    stock = item.getStk00();
                    break;
                case 1:
                    stock = item.getStk01();
                    break;
                case 2:
                    stock = item.getStk02();
                    break;
                case 3:
                    stock = item.getStk03();
                    break;
                case 4:
                    stock = item.getStk04();
                    break;
                case 5:
                    stock = item.getStk05();
                    break;
                case 6:
                    stock = item.getStk06();
                    break;
                case 7:
                    stock = item.getStk07();
                    break;
                case 8:
                    stock = item.getStk08();
                    break;
                case 9:
                    stock = item.getStk09();
                    break;
                case 10:
                    stock = item.getStk10();
                    break;
                case 11:
                    stock = item.getStk11();
                    break;
                case 12:
                    stock = item.getStk12();
                    break;
                case 13:
                    stock = item.getStk13();
                    break;
                case 14:
                    stock = item.getStk14();
                    break;
                case 15:
                    stock = item.getStk15();
                    break;
                case 16:
                    stock = item.getStk16();
                    break;
                case 17:
                    stock = item.getStk17();
                    break;
                case 18:
                    stock = item.getStk18();
                    break;
                case 19:
                    stock = item.getStk19();
                    break;
                case 20:
                    stock = item.getStk20();
                    break;
                case 21:
                    stock = item.getStk21();
                    break;
                case 22:
                    stock = item.getStk22();
                    break;
                case 23:
                    stock = item.getStk23();
                    break;
                case 24:
                    stock = item.getStk24();
                    break;
                case 25:
                    stock = item.getStk25();
                    break;
                case 26:
                    stock = item.getStk26();
                    break;
                case 27:
                    stock = item.getStk27();
                    break;
                case 28:
                    stock = item.getStk28();
                    break;
                case 29:
                    stock = item.getStk29();
                    break;
                case 30:
                    stock = item.getStk30();
                    break;
                default:
                    stock = item.getStock();
                    break;
            }

        }

        return stock;

    }

    /**
     * Returns the name of the stock column for the current warehouse, with the same mapping as
     * getStockBodega.
     */
    public String getNameBodega(){

        String bodegafield="";

        if(Contexto.usuario.getUsarBodegas() == 0){
            bodegafield ="stock";

        }else{
            switch (Contexto.usuario.getIdbodega()) {
                case 0:
                    bodegafield="Stk00";
                    break;
                case 1:
                    bodegafield="Stk01";
                    break;
                case 2:
                    bodegafield="Stk02";
                    break;
                case 3:
                    bodegafield="Stk03";
                    break;
                case 4:
                    bodegafield="Stk04";
                    break;
                case 5:
                    bodegafield="Stk05";
                    break;
                case 6:
                    bodegafield="Stk06";
                    break;
                case 7:
                    bodegafield="Stk07";
                    break;
                case 8:
                    bodegafield="Stk08";
                    break;
                case 9:
                    bodegafield="Stk09";
                    break;
                case 10:
                    bodegafield="Stk10";
                    break;
                case 11:
                    bodegafield="Stk11";
                    break;
                case 12:
                    bodegafield="Stk12";
                    break;
                case 13:
                    bodegafield="Stk13";
                    break;
                case 14:
                    bodegafield="Stk14";
                    break;
                case 15:
                    bodegafield="Stk15";
                    break;
                case 16:
                    bodegafield="Stk16";
                    break;
                case 17:
                    bodegafield="Stk17";
                    break;
                case 18:
                    bodegafield="Stk18";
                    break;
                case 19:
                    bodegafield="Stk19";
                    break;
                case 20:
                    bodegafield="Stk20";
                    break;
                case 21:
                    bodegafield="Stk21";
                    break;
                case 22:
                    bodegafield="Stk22";
                    break;
                case 23:
                    bodegafield="Stk23";
                    break;
                case 24:
                    bodegafield="Stk24";
                    break;
                case 25:
                    bodegafield="Stk25";
                    break;
                case 26:
                    bodegafield="Stk26";
                    break;
                case 27:
                    bodegafield="Stk27";
                    break;
                case 28:
                    bodegafield="Stk28";
                    break;
                case 29:
                    bodegafield="Stk29";
                    break;
                case 30:
                    bodegafield="Stk30";
                    break;
                default:
                    bodegafield="Stock";
                    break;
            }

        }

        return bodegafield;
    }

    /**
     * Asks for high-accuracy updates every 5 seconds, no faster than every 3 seconds. It then uses
     * the last known location, which can be null, to fill the coordinates and
     * Contexto.localizacion at once.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);

        LocationServices.FusedLocationApi
                .requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null) {
            latitud = mLocation.getLatitude();
            longitud = mLocation.getLongitude();
            Contexto.longitud = longitud;
            Contexto.latitud = latitud;

            Localizacion localizacion = Contexto.localizacion;
            // Accuracy, bearing and speed are truncated to whole numbers. distanceTo gives the
            // metres from the previous fix stored in Contexto.location.
            localizacion.setAccuracy(Double.valueOf(mLocation.getAccuracy()).intValue());
            localizacion.setDirection(Float.valueOf(mLocation.getBearing()).intValue());
            if (Contexto.location != null)
                localizacion.setDistance((double) mLocation.distanceTo(Contexto.location));
            localizacion.setEventType("none");
            localizacion.setExtraInfo1("Pedido");
            localizacion.setLatitude(mLocation.getLatitude());
            localizacion.setLongitude(mLocation.getLongitude());
            localizacion.setLocationMethod(mLocation.getProvider());
            localizacion.setPhoneNumber("");
            localizacion.setSpeed(Double.valueOf(mLocation.getSpeed()*1.0).intValue());

            Contexto.location = mLocation;
            Contexto.localizacion = localizacion;
        }


    }

    /**
     * Each fix updates the local and shared coordinates and refreshes the shared Localizacion in
     * place. The distance is measured from the previous fix before Contexto.location is replaced.
     * This needs Contexto.localizacion to be set, which onCreate does.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitud = location.getLatitude();
        longitud = location.getLongitude();
        Contexto.longitud = longitud;
        Contexto.latitud = latitud;

        Localizacion localizacion = Contexto.localizacion;
        localizacion.setAccuracy(Double.valueOf(location.getAccuracy()).intValue());
        localizacion.setDirection(Float.valueOf(location.getBearing()).intValue());
        if (Contexto.location != null)
            localizacion.setDistance((double) location.distanceTo(Contexto.location));
        localizacion.setEventType("none");
        localizacion.setExtraInfo1("Pedido");
        localizacion.setLatitude(location.getLatitude());
        localizacion.setLongitude(location.getLongitude());
        localizacion.setLocationMethod(location.getProvider());
        localizacion.setPhoneNumber("");
        localizacion.setSpeed(Double.valueOf(location.getSpeed()*1.0).intValue());

        Contexto.location = location;
        Contexto.localizacion = localizacion;
    }

    /**
     * Reconnects immediately after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    /**
     * Failures are ignored, so the coordinates keep their last values.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Opens the printer picker. The chosen address comes back in onActivityResult, which connects,
     * and the handler prints once the connection is made.
     */
    private void Imprimir() {
        Intent serverIntent = new Intent(this, PrinterList.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // Get the device MAC address

                        String address = data.getExtras()
                                .getString(PrinterList.EXTRA_DEVICE_ADDRESS);

                        // The picker returns the printer's MAC address. Connecting runs in the
                        // background, and its outcome reaches mHandler.
                        con_dev = mService.getDevByMac(address);

                        mService.connect(con_dev);


                    }
                } catch (Exception ex) {

                }

                break;
            case REQUEST_ENABLE_BT:
                try {
                    // Refusing to enable Bluetooth closes the order screen.
                    if (resultCode == Activity.RESULT_OK) {
                        Toast.makeText(this, "Bluetooth habilitado correctamente", Toast.LENGTH_LONG).show();
                    } else {
                        finish();
                    }
                } catch (Exception ex) {

                }

                break;
        }
    }

    /**
     * Prints the receipt once per configured copy, with 38-dash separators. The company and its
     * tax id are centred, then come the date, the customer and the document number. Each line
     * prints quantity and name, cut to 30 characters when 31 or longer, then price and sum, with
     * tax for taxed lines. The stored subtotals, tax and total follow, then the user's three notes
     * when present and blank lines to feed the paper.
     */
    private void ImprimirFactura(BluetoothService mService, Pedido pedido){

        for (int i = 0; i < Contexto.usuario.getNumerocopiasventa(); i++) {
            mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.write(BluetoothService.SELECT_FONT_B);
            mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
            mService.write(BluetoothService.CODE_PAGE);
            mService.sendMessage(Contexto.usuario.getNombrempresa() + "\n", "GBK");
            mService.sendMessage("RUC:" + Contexto.parametro.getRuc() + "\n", "GBK");



            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("FECHA: " + Utils.getStrDate(pedido.getT_ini()) + "\n", "GBK");
            mService.sendMessage("CLI: " + pedido.getCustomer().getRuc() + "\n", "GBK");
            mService.sendMessage("NOMBRE: " + pedido.getCustomer().getName() + "\n", "GBK");
            mService.sendMessage("DIRECCION: " + pedido.getCustomer().getAddress() + "\n", "GBK");
            // The document number joins the date from Utils.getFechaUnida, the order id and the
            // user id.
            mService.sendMessage("# Doc: " + Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() + "\n", "GBK");

            mService.sendMessage("--------------------------------------\n", "GBK");
            mService.sendMessage(String.format("%8s%-16s%1s%6s%1s%5s", " CANT|", "PRODUCTO", "|", "PRECIO", "|", "SUMAN\n"), "GBK");
            mService.sendMessage("--------------------------------------\n", "GBK");

            for (DetallePedido detallePedido : pedido.getDetalle()) {

                String cantidad = detallePedido.getCantidad().toString();
                String producto = detallePedido.getItem().getName();

                if(producto.length()>=31 ){
                    producto = detallePedido.getItem().getName().substring(0, 30);
                }

                String precio = "";
                String suman = "";
                // Taxed lines print price and sum with tax added, using the line's own iva flag: a
                // net 10.00 at IVA 12 is formatted from 11.2.
                if(detallePedido.getIva() == 1){
                    precio =  Utils.padLeft(Utils.redondear(detallePedido.getPrecio()*(1+Constantes.IVA/100)), 26);
                    suman =  Utils.padLeft(Utils.redondear(detallePedido.getPrecio()*(1+Constantes.IVA/100)*detallePedido.getCantidad()), 12);
                }else{
                    precio =  Utils.redondear(detallePedido.getPrecio());
                    suman = Utils.redondear(detallePedido.getPrecio()*detallePedido.getCantidad());
                }


                mService.sendMessage(String.format("%8s%-30s",  cantidad+"|", producto+"\n"), "GBK");
                mService.sendMessage(String.format("%26s%12s",  precio, suman+"\n"), "GBK");



            }

            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("--------------------------------------\n", "GBK");
            mService.sendMessage(String.format("%-27s%12s", "SUBIVA  0%:", Utils.redondear(pedido.getSubt0())+"\n"), "GBK");
            mService.sendMessage(String.format("%-27s%12s", "SUBIVA "+Constantes.IVA.intValue() +"%:",  Utils.redondear(pedido.getSubtx())+"\n"), "GBK");
            mService.sendMessage(String.format("%-27s%12s", "IVA:",  Utils.redondear(pedido.getIva())+"\n"), "GBK");
            mService.sendMessage(String.format("%-27s%12s", "TOTAL:",  Utils.redondear(pedido.getTotal())+"\n"), "GBK");
            mService.sendMessage("--------------------------------------\n", "GBK");

            mService.write(BluetoothService.ALIGN_LEFT);

            if(Contexto.usuario.getNota1().length()>0){
                mService.sendMessage(Contexto.usuario.getNota1() + "\n", "GBK");
            }

            if(Contexto.usuario.getNota2().length()>0){
                mService.sendMessage(Contexto.usuario.getNota2() + "\n", "GBK");
            }

            if(Contexto.usuario.getNota3().length()>0){
                mService.sendMessage(Contexto.usuario.getNota3() + "\n", "GBK");
            }


            mService.write(BluetoothService.ALIGN_CENTER);

            mService.sendMessage("www.tienda.example" + "\n", "GBK");

            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");

            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");


        }

    }

    // In an individual entry there are these
    static class ViewHolderDetallePedido {
        ImageView txtLed;
        TextView txtNombreProducto;
        TextView txtCantidad;
        TextView txtStock;
        ImageButton btnAdd;
        TextView txtPrecio;
        TextView txtSubtotal;
        /**
         * Row position at the time the row was bound.
         */
        int posicion;

    }

    /**
     * Prints a 42-dash layout with a blank line after each header field. Names are cut or padded
     * to 34 characters, and price and sum are right-aligned in 31 and 11 columns. The order note
     * and the user's notes are printed when present, and a signature line comes at the end.
     */
    private void ImprimirFactura3(BluetoothService mService, Pedido pedido) {
        for (int i =0;i<Contexto.usuario.getNumerocopiasventa();i++) {

            mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.write(BluetoothService.SELECT_FONT_B);
            mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
            mService.write(BluetoothService.CODE_PAGE);
            mService.sendMessage(Contexto.usuario.getNombrempresa() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("RUC:" + Contexto.parametro.getRuc() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("FECHA: " + Utils.getStrDate(pedido.getT_ini()) + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("CLI: " + pedido.getCustomer().getRuc() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("NOMBRE: " + pedido.getCustomer().getName() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("DIRECCION: " + pedido.getCustomer().getAddress() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("# DOC: " + Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() + "\n", "GBK");
            mService.sendMessage("------------------------------------------\n", "GBK");

            String header = String.format("%8s%-13s%10s%11s", " CANT ", "PRODUCTO", " PRECIO", " SUMAN\n");
            mService.sendMessage(header, "GBK");
            mService.sendMessage("------------------------------------------\n","GBK");
            mService.write(BluetoothService.ALIGN_RIGHT);
            for (DetallePedido item:pedido.getDetalle()) {
                String cant= item.getCantidad().toString();
                String detalle= item.getItem().getName();
                String precio, suman;
                if(detalle.length()>=34)
                    detalle= item.getItem().getName().substring(0,34);
                else
                    detalle= Utils.padRight(detalle,34);

                if(item.getIva()==1) {
                    precio = Utils.padLeft(Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100))),31);
                    suman = Utils.padLeft(Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)) * item.getCantidad()),11);
                }
                else{
                    precio = Utils.redondear(item.getPrecio());
                    suman = Utils.redondear(item.getPrecio() * item.getCantidad());
                }
                mService.sendMessage(String.format("%8s%-34s", cant + " ", detalle+"\n"), "GBK");
                mService.sendMessage(String.format("%31s%11s", precio, suman+"\n"), "GBK");
                mService.sendMessage("\n", "GBK");
            }
            mService.sendMessage("------------------------------------------\n","GBK");
            mService.sendMessage(String.format("%21s%22s", "SUBIVA  0%:", Utils.redondear(pedido.getSubt0())+"\n"), "GBK");
            mService.sendMessage(String.format("%21s%22s", "SUBIVA " + Constantes.IVA.intValue() + "%:", Utils.redondear(pedido.getSubtx())+"\n"), "GBK");
            mService.sendMessage(String.format("%21s%22s", "IVA:",Utils.redondear(pedido.getIva())+"\n"),"GBK");
            mService.sendMessage(String.format("%21s%22s", "TOTAL:", Utils.redondear(pedido.getTotal())+"\n"),"GBK");
            mService.write(BluetoothService.ALIGN_LEFT);
            if(pedido.getNota().length()>0)
                mService.sendMessage(" Nota:" + pedido.getNota()+"\n","GBK");
            if(Contexto.usuario.getNota1().length()>0)
                mService.sendMessage(" " + Contexto.usuario.getNota1()+"\n","GBK");
            if(Contexto.usuario.getNota2().length()>0)
                mService.sendMessage(" " + Contexto.usuario.getNota2()+"\n","GBK");
            if(Contexto.usuario.getNota3().length()>0)
                mService.sendMessage(" " + Contexto.usuario.getNota3()+"\n","GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("www.empresa.example\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("Firma Cliente:" + "___________________________" + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
        }
    }

    /**
     * Prints a wider layout with one row per line: quantity, name cut to 30, price and sum, with
     * tax added for taxed lines. The note line is printed even when the note is empty, with an
     * extra blank before it only when a note exists. A contact and thanks footer and a signature
     * line follow.
     */
    private void ImprimirFactura2(BluetoothService mService, Pedido pedido){
        for (int i =0;i<Contexto.usuario.getNumerocopiasventa();i++) {

            mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.write(BluetoothService.SELECT_FONT_B);
            mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
            mService.write(BluetoothService.CODE_PAGE);

                mService.sendMessage(Contexto.usuario.getNombrempresa() + "\n", "GBK");
                mService.sendMessage(" RUC:" + Contexto.parametro.getRuc() + "\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);
                mService.sendMessage(" FECHA: " + Utils.getStrDate(pedido.getT_ini()) + "\n", "GBK");
                mService.sendMessage(" CLI: " + pedido.getCustomer().getRuc() + "\n", "GBK");
                mService.sendMessage(" NOMBRE: " + pedido.getCustomer().getName() + "\n", "GBK");
                mService.sendMessage(" DIRECCION: " + pedido.getCustomer().getAddress() + "\n", "GBK");
                mService.sendMessage(" # DOC: " + Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() + "\n", "GBK");
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");
                String header = String.format("%8s%-30s%1s%10s%10s", " CANT ", "PRODUCTO", " ", " PRECIO", " SUMAN\n");
                mService.sendMessage(header, "GBK");
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");

                for (DetallePedido item : pedido.getDetalle()) {
                    String cant = item.getCantidad().toString();
                    String detalle = item.getItem().getName();
                    String precio, suman;
                    if (detalle.length() >= 30)
                        detalle = item.getItem().getName().substring(0, 30);
                    if (item.getIva() == 1) {
                        precio = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)));
                        suman = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)) * item.getCantidad());
                    } else {
                        precio = Utils.redondear(item.getPrecio());
                        suman = Utils.redondear(item.getPrecio() * item.getCantidad());
                    }
                    mService.sendMessage(String.format("%8s%-30s%1s%10s%10s", cant + " ", detalle, " ", precio, suman + "\n"), "GBK");
                }
                mService.write(BluetoothService.ALIGN_LEFT);
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");
                mService.sendMessage(String.format("%-37s%22s", " SUBIVA  0%:", Utils.redondear(pedido.getSubt0()) + "\n"), "GBK");
                mService.sendMessage(String.format("%-37s%22s", " SUBIVA " + Constantes.IVA.intValue() + "%:", Utils.redondear(pedido.getSubtx()) + "\n"), "GBK");
                mService.sendMessage(String.format("%-37s%22s", " IVA:", Utils.redondear(pedido.getIva()) + "\n"), "GBK");
                mService.sendMessage(String.format("%-37s%22s", " TOTAL:", Utils.redondear(pedido.getTotal()) + "\n"), "GBK");
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);
                if (pedido.getNota().length() > 0) {
                    mService.sendMessage("\n", "GBK");
                }
                mService.sendMessage(" Nota:" + pedido.getNota() + "\n", "GBK");
                mService.sendMessage("\n", "GBK");
                if (Contexto.usuario.getNota1().length() > 0) {
                    mService.sendMessage(" " + Contexto.usuario.getNota1() + "\n", "GBK");
                }
                mService.sendMessage("\n", "GBK");
                if (Contexto.usuario.getNota2().length() > 0) {
                    mService.sendMessage(" " + Contexto.usuario.getNota2() + "\n", "GBK");
                }
                mService.sendMessage("\n", "GBK");
                if (Contexto.usuario.getNota3().length() > 0) {
                    mService.sendMessage(" " + Contexto.usuario.getNota3() + "\n", "GBK");
                }
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.write(BluetoothService.ALIGN_CENTER);
                mService.sendMessage("Celular: 0990000000   ---- Oficina: 2000000" + "\n", "GBK");
                mService.sendMessage("GRACIAS POR SU COMPRA!!!" + "\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("www.empresa.example\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("Firma Cliente:" + "________________________________" + "\n", "GBK");

                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");

        }
    }

    /**
     * Writes the ImprimirFactura2 layout to the log twice, so the formatting can be checked
     * without a printer.
     */
    private void SimularImpresion(Pedido pedido) {
        for (int i = 0; i < 2; i++) {
            Log.d("RUC",Contexto.parametro.getRuc());
            Log.d("# Doc:", Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() );
            String header = String.format("%8s%-30s%1s%10s%10s", "CANT. ", "PRODUCTO", " ", " PRECIO", " SUMAN\n");
            Log.d("", header);

            for (DetallePedido item:pedido.getDetalle()) {
                String cant= item.getCantidad().toString();
                String detalle= item.getItem().getName();
                String precio, suman;
                if(detalle.length()>=30)
                    detalle= item.getItem().getName().substring(0,30);
                if(item.getIva()==1) {
                    precio = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)));
                    suman = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)) * item.getCantidad());
                }
                else{
                    precio = Utils.redondear(item.getPrecio());
                    suman = Utils.redondear(item.getPrecio() * item.getCantidad());
                }
                Log.d("", String.format("%8s%-30s%1s%10s%10s", cant + " ", detalle, " ", precio, suman+"\n"));
            }
            Log.d("","************************************************\n");
            Log.d("",String.format("%-37s%22s", "SUBIVA  0%:", Utils.redondear(pedido.getSubt0())+"\n"));
            Log.d("", String.format("%-37s%22s","SUBIVA " + Constantes.IVA.intValue() + "%:", Utils.redondear(pedido.getSubtx())+"\n"));
            Log.d("", String.format("%-37s%22s", "IVA:", Utils.redondear(pedido.getIva())+"\n"));
            Log.d("", String.format("%-37s%22s", "TOTAL:", Utils.redondear(pedido.getTotal())+"\n"));
        }

    }

    /**
     * Yes opens the printer picker, and printing follows once the printer connects.
     */
    private void confirmacionYesNoImprimir(String texto, String titulo, boolean temp){

        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);

        confirmBox.setMessage( texto);
        confirmBox.setCancelable(false);
        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                Imprimir();
                dialog.cancel();
            }
        });
        confirmBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    /**
     * Rows of the bulk-add dialog: rows with a quantity are green, the rest white. Each shows the
     * name with its tier price, the quantity, the stock for the warehouse in use and price ×
     * quantity. Tapping the name edits the row, and + adds one unit, refused at stock when stock
     * control is on.
     */
    private class DetallePedidoAdapter extends ArrayAdapter<DetallePedido> {

        private ArrayList<DetallePedido> detalle;

        public DetallePedidoAdapter(Context context, int textViewResourceId, ArrayList<DetallePedido> detalleproductos) {
            super(context, textViewResourceId, detalleproductos);
            this.detalle = detalleproductos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            v = convertView;
            // A recycled row view is reused, but the holder and the listeners are rebuilt on every
            // call.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.lista_addproductos, null);
            }
            final ViewHolderDetallePedido holder = new ViewHolderDetallePedido();
            holder.txtLed = (ImageView) v.findViewById(R.id.txtLed);
            holder.txtNombreProducto = (TextView) v.findViewById(R.id.txtNombreProducto);
            holder.txtCantidad = (TextView) v.findViewById(R.id.txtCantidad);
            holder.txtPrecio = (TextView) v.findViewById(R.id.txtPrecio);
            holder.txtStock = (TextView) v.findViewById(R.id.txtStock);
            holder.txtSubtotal = (TextView) v.findViewById(R.id.txtSubtotal);
            holder.btnAdd=(ImageButton) v.findViewById(R.id.btnAdd);
            holder.posicion =position;

            final DetallePedido linea = detalle.get(position); // Primera linea es cero
            if (linea != null) {
                if(linea.getCantidad()>0){

                    holder.txtNombreProducto.setBackgroundColor(getResources().getColor(R.color.Verde));
                    holder.txtCantidad.setBackgroundColor(getResources().getColor(R.color.Verde));
                    holder.txtPrecio.setBackgroundColor(getResources().getColor(R.color.Verde));
                    holder.txtStock.setBackgroundColor(getResources().getColor(R.color.Verde));
                }
                else {
                    holder.txtNombreProducto.setBackgroundColor(Color.WHITE);
                    holder.txtCantidad.setBackgroundColor(Color.WHITE);
                    holder.txtPrecio.setBackgroundColor(Color.WHITE);
                    holder.txtStock.setBackgroundColor(Color.WHITE);
                }

                // This tier price includes tax for taxed items, unlike the net prices stored on
                // order lines.
                Double ivaitem=(getPrecio(linea.getItem()));
                if (holder.txtNombreProducto != null) {
                    holder.txtNombreProducto.setText(linea.getItem().getName()+
                        " $"+Utils.redondear4(ivaitem));
                }
                if (holder.txtCantidad != null) {
                    holder.txtCantidad.setText(linea.getCantidad().toString());
                }

                if (holder.txtStock != null) {
                    holder.txtStock.setText(getStockBodega(linea.getItem()).toString());
                }
                if (holder.txtPrecio != null) {
                    holder.txtPrecio.setText(Utils.redondear((ivaitem)* linea.getCantidad()));
                }
            }

            holder.txtNombreProducto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gestionarEditar(linea, position);
                }
            });
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View v) {
                    // + reads and writes detalletemporal by position rather than this adapter's
                    // own list; every adapter built in the dialog wraps detalletemporal, so both
                    // are the same object.
                    final  Double  cantidad,unidades, stock;
                    cantidad= detalletemporal.get(position).getCantidad();
                    unidades= detalletemporal.get(position).getUnidades();
                    stock= getStockBodega(linea!= null ? linea.getItem() : null);
                    if (Contexto.usuario.getControlstock() == 1) {

                        // Under stock control the quantity cannot pass the warehouse stock: with 5
                        // in stock and 5 already set, + is refused.
                        if (cantidad >= stock) {
                            Utils.alert(PedidosActivity.this,"No existe mas stock, máximo " + stock );
                        } else {
                            detalletemporal.get(position).setCantidad(cantidad+1);
                            detalletemporal.get(position).setUnidades(unidades+1);

                        }
                    } else{
                        detalletemporal.get(position).setCantidad(cantidad+1);
                        detalletemporal.get(position).setUnidades(unidades+1);
                    }
                    // Rebuild the list keeping its scroll position
                    final Parcelable state = lstItems.onSaveInstanceState();
                    final DetallePedidoAdapter adapter = new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos, detalletemporal);
                    lstItems.setAdapter(adapter);
                    lstItems.onRestoreInstanceState(state);
                    // The dialog total is refreshed after each increment.
                    TotalizarTemporal();
                }
            });
            return v;
        }
    }

    static class ViewHolderDetalle {
        TextView txtNombreProducto;
        TextView txtBultos;
        TextView txtUnidades;
        TextView txtParcial1;
        TextView txtParcial2;
        TextView txtSubParcial;
        TextView txtLinea;
        ImageButton btnBorrar;
        ImageButton btnEditar;
        LinearLayout layoutPedido;
        DetallePedido detallePedido;
        int posicion;
    }

    static class ViewHolderDetallePago {
        TextView txtFormaPago;
        TextView txtMonto;
        TextView txtNumero;
        ImageButton btnEliminar;
        int posicion;
    }

    /**
     * Rows of the order. Units show as boxes and loose units: 27 at 12 per box shows "2.3" in mode
     * 3 and "2C3U" otherwise, plus the item's unit note. Price and subtotal include tax for taxed
     * lines. Promotion rows are highlighted and locked, and lines carrying a promotion discount
     * cannot be edited. Both buttons are hidden while the order is read-only.
     */
    private class DetalleAdapter extends ArrayAdapter<DetallePedido> {

        private ArrayList<DetallePedido> detalle;



        public DetalleAdapter(Context context, int textViewResourceId, ArrayList<DetallePedido> detalle) {
            super(context, textViewResourceId, detalle);
            this.detalle = detalle;


        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View v = convertView;
            ViewHolderDetalle holder ;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_detallepedido, null);
            }

            holder = new ViewHolderDetalle();
            holder.txtNombreProducto = (TextView) v.findViewById(R.id.txtNombreProducto);
            holder.txtBultos = (TextView) v.findViewById(R.id.txtBultos);
            holder.txtUnidades = (TextView) v.findViewById(R.id.txtUnidades);
            holder.txtParcial1 = (TextView) v.findViewById(R.id.txtParcial1);
            holder.txtParcial2 = (TextView) v.findViewById(R.id.txtParcial2);
            holder.txtSubParcial = (TextView) v.findViewById(R.id.txtSubParcial);
            holder.btnBorrar = (ImageButton) v.findViewById(R.id.btnBorrar);
            holder.btnEditar = (ImageButton) v.findViewById(R.id.btnEdit);
            holder.layoutPedido=(LinearLayout) v.findViewById(R.id.layoutPedido);
            holder.txtLinea=(TextView) v.findViewById(R.id.txtLinea);

            holder.posicion=position;

            final DetallePedido linea = detalle.get(position);

            holder.detallePedido=linea;

            if (linea != null) {
                // Each bound row rewrites the line counter with the list's size.
                txtNLinea.setText(String.valueOf( listaDetallePedido.size()));
                if (holder.txtNombreProducto != null) {
                    holder.txtNombreProducto.setText(linea.getItem().getName());
                }
                if (holder.txtBultos != null) {
                    holder.txtBultos.setText(linea.getBultos().toString());
                }
                if (holder.txtUnidades != null) {
                   int bultos = 0;
                    try {
                        // Dividing by zero units per box leaves the box count at 0.
                        bultos = linea.getCantidad().intValue() / linea.getItem().getUnidadescaja().intValue();
                    } catch (Exception e) {

                    }
                    int unidades = linea.getCantidad().intValue() % linea.getItem().getUnidadescaja().intValue();

                    String note="";
                    try {
                        if (linea.getItem().getNoteunidad().length() > 0) {
                            note = "(" + linea.getItem().getNoteunidad() + ")";
                        } else {
                            note = "";
                        }
                    }catch (NullPointerException e){

                    }
                    if (Contexto.usuario.getModificarPrecios()==PRECIOS_MODELO_PLASTIFE) {
                                      //si es 3 no muestro las unidades caja
                        holder.txtUnidades.setText(bultos + "." + unidades + note);

                    } else {
                        holder.txtUnidades.setText(bultos + "C" + unidades + "U" + note);
                    }
                }
                if (holder.txtParcial1 != null) {
                    if(linea.getItem().getIva()==1) {
                        holder.txtParcial1.setText("Pvp: "+getString(R.string.simbolomoneda) + " " + Utils.redondear4(linea.getPrecio() * (1 + Constantes.IVA / 100)));
                    }else{
                        holder.txtParcial1.setText("Pvp: "+getString(R.string.simbolomoneda) + " " + Utils.redondear4(linea.getPrecio()));
                    }
                }
                if (holder.txtParcial2 != null) {
                    holder.txtParcial2.setText(getString(R.string.simbolomoneda) + linea.getParcial2());
                }
                if (holder.txtSubParcial != null) {
                    if(linea.getItem().getIva()==1) {
                        holder.txtSubParcial.setText( getString(R.string.simbolomoneda) +" "+Utils.redondear4(linea.getSubparcial() * (1 + Constantes.IVA / 100)));
                    }else{
                        holder.txtSubParcial.setText( getString(R.string.simbolomoneda) +" "+Utils.redondear4(linea.getSubparcial() ));
                    }
                }
                if (txtCodigoProducto.isEnabled()==false){
                    holder.btnBorrar.setVisibility(View.INVISIBLE);
                    holder.btnEditar.setVisibility(View.INVISIBLE);
                }
            }
            // vengo de promocion
            if (linea!=null&&linea.isPromocion()){
                holder.btnBorrar.setEnabled(false);
                holder.btnEditar.setEnabled(false);
                holder.layoutPedido.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }else {

                holder.layoutPedido.setBackgroundColor(Color.WHITE);
                holder.btnBorrar.setEnabled(true);
            }
            if (linea.getDespromocion()>0) {
                holder.btnEditar.setEnabled(false);
            }else{
                holder.btnEditar.setEnabled(true);}

            // Edits the quantity and discount percent of an order line. The dialog opens with the
            // line's current discount, 100 × (1 − precio / precioOriginal): 9.00 on 10.00 shows
            // 10.
            holder.btnEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        LayoutInflater li = LayoutInflater.from(PedidosActivity.this);
//tomo la vista de popupedititem.xml
                        View promptsView = li.inflate(R.layout.popupedititem, null);

                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(PedidosActivity.this);


                        alertDialogBuilder.setView(promptsView);

                        final TextView txtNombre = (TextView) promptsView.findViewById(R.id.txtNombreItem);
                        final TextView txtPrecio = (TextView) promptsView.findViewById(R.id.txtPrecio);

                        TextView lblPrecio = (TextView) promptsView.findViewById(R.id.txtLabelPrecio);
                        TextView lblSubtotal = (TextView) promptsView.findViewById(R.id.txtLabelSubtotal);
                        TextView lblBultos = (TextView) promptsView.findViewById(R.id.txtLabelBultos);
                        TextView lblCantidad = (TextView) promptsView.findViewById(R.id.txtLabelCantidad);
                        TextView lblDescuento = (TextView) promptsView.findViewById(R.id.txtDescuentoLabel);
                        final EditText txtUnidades = (EditText) promptsView.findViewById(R.id.txtUnidades);
                        final EditText txtDescuento = (EditText) promptsView.findViewById(R.id.txtDescuento);

                        final EditText txtTotal = (EditText) promptsView.findViewById(R.id.txtSubtotal);

                        final EditText txtNoUnidades = (EditText) promptsView.findViewById(R.id.txtBultos);
                        final EditText txtNoCantidad = (EditText) promptsView.findViewById(R.id.txtCantidad);


                        final Double precio,cantidad;
                        Double preciotem = 0.0;
                        int iva = ((linea != null) ? linea.getItem().getIva() : 0);
                        if(iva == 1){
                            preciotem=linea.getPrecio();
                        }else{
                            preciotem=linea.getPrecio();
                        }
                        precio=preciotem;

                        cantidad=linea.getUnidades()+(linea.getBultos()*linea.getItem().getUnidadescaja());

                        txtNoUnidades.setText(linea.getBultos().toString());
                        txtNombre.setText(linea.getItem().getName());
                        txtPrecio.setText(String.valueOf(precio));
                        txtUnidades.setText(linea.getUnidades().toString());
                        txtNoCantidad.setText(cantidad.toString());
                        txtNoCantidad.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                Double stock = DataAccessObject.getStock(Contexto.usuario.getIdbodega(),Integer.parseInt(linea.getItem().getId()));

                                if (s.toString().length() > 0) {
                                    if (Contexto.usuario.getControlstock()== 1) {
                                        try {
                                            if (Double.parseDouble(s.toString()) >= stock) {
                                                Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                    try {
                                        txtTotal.setText(Utils.redondear(Double.valueOf(s.toString()) * precio));
                                    } catch (Exception e) {
                                    }
                                    Totalizar();
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        txtTotal.setText(Utils.redondear(cantidad * precio));

                        txtTotal.setEnabled(false);
                        txtDescuento.setText(Utils.doubleToString(100*(1- ( linea.getPrecio()/linea.getPrecioOriginal()))));
                        Double descuento;
                        try{
                            descuento=Double.valueOf(txtDescuento.getText().toString())/100;
                        }catch (Exception e){
                            descuento=0.0;
                        }
                        // When the opening discount passes the check against
                        // usuario.getDescuentoMaximo() and the boxes field is numeric, the line's
                        // unit discount and price are recomputed from that percent before the user
                        // changes anything.
                        if(descuento<=Contexto.usuario.getDescuentoMaximo()) {
                            if (txtNoUnidades.getText().length() > 0
                                    && Utils.isNumeric(txtNoUnidades.getText().toString())) {
                                Double unidades = Double.valueOf(txtNoUnidades.getText().toString());
                                txtNoCantidad.setText(cantidad.toString());
                                txtTotal.setText(Utils.redondear4(cantidad * linea.getPrecioOriginal()));
                                linea.setDescuentoUnitario(linea.getPrecioOriginal()*descuento);
                                linea.setPrecio(linea.getPrecioOriginal()-linea.getDescuentoUnitario());
                                txtPrecio.setText(precio.toString());
                            }
                        }else{
                            Utils.alert(act,"Descuento excede el valor permitido:"+Contexto.usuario.getDescuentoMaximo());
                        }
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            // OK turns the typed percent into a fraction, 10
                                            // becoming 0.10, and checks it against
                                            // Contexto.descmax. The quantity, capped at stock
                                            // under stock control, is stored as loose units with
                                            // bultos at 0. The unit discount is precioOriginal ×
                                            // the fraction, the price is precioOriginal minus
                                            // that, and the subtotal is price × quantity: 10.00 at
                                            // 10% for 5 units gives 9.00 and 45.00. The totals are
                                            // then recomputed.
                                            public void onClick(DialogInterface dialog, int id) {
                                                Double descuento;
                                                try{
                                                    descuento=Double.valueOf(txtDescuento.getText().toString())/100;
                                                }catch (Exception e){
                                                    descuento=0.0;
                                                }
                                                if(descuento<=Contexto.descmax) {
                                                    Double cantidad=0.0;
                                                    try {
                                                         cantidad = Double.valueOf(txtNoCantidad.getText().toString());
                                                    }catch (Exception e){
                                                        cantidad = 0.0;
                                                    }
                                                    Double precio=linea.getPrecioOriginal();
                                                    Double stock = DataAccessObject.getStock( Contexto.usuario.getIdbodega(),Integer.parseInt(linea.getItem().getId()));

                                                    if (Contexto.usuario.getControlstock() == 1 && cantidad >= stock) {
                                                        Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                                        cantidad=stock;
                                                    }
                                                    listaDetallePedido.get(position).setCantidad(cantidad);
                                                    listaDetallePedido.get(position).setBultos(0.0);
                                                    listaDetallePedido.get(position).setUnidades(cantidad);
                                                    listaDetallePedido.get(position).setDescuentoUnitario(precio*descuento);
                                                    listaDetallePedido.get(position).setPrecio(precio-(precio*descuento));
                                                    listaDetallePedido.get(position).setSubparcial(listaDetallePedido.get(position).getPrecio() * cantidad);
                                                    Totalizar();
                                                }else{
                                                    Utils.alert(act,"Descuento excede el valor permitido:"+Contexto.usuario.getDescuentoMaximo());
                                                    dialog.cancel();
                                                }

                                            }
                                        })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Deleting needs confirmation and does nothing on read-only orders. The row at its
            // bind-time position is removed, promotions rebuilt, totals and line count refreshed
            // and the list bound again. The removal exists only in memory until the order is next
            // saved.
            holder.btnBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ConfirmarAccion("Esta seguro que desea eliminar?","Confirmar Eliminación");
                }

                public void ConfirmarAccion(String mensaje, String titulo) {

                    AlertDialog.Builder confirmBox = new AlertDialog.Builder(PedidosActivity.this);
                    confirmBox.setMessage(mensaje);
                    confirmBox.setCancelable(false);
                    confirmBox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Contexto.idPedidosoloLectura == -1) {

                                continuarEliminar = true;
                                // Removal uses the position from bind time. When the adapter is
                                // built on listaDetallePedido, detalle is that same list object.
                                detalle.remove(holder.posicion);
                                // Rebuilding promotions drops the promotion lines that depended on
                                // the deleted line.
                                CalcularPromociones();
                                Totalizar();
                                Collections.sort(listaDetallePedido, DetallePedido.DetalleMaster);
                                txtNLinea.setText(String.valueOf( listaDetallePedido.size()));
                                DetalleAdapter adapter = new DetalleAdapter(PedidosActivity.this,
                                        R.layout.list_detallepedido, listaDetallePedido);
                                lstDetalle.setAdapter(adapter);
                            }
                            dialog.cancel();
                        }
                    });

                    confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            continuarEliminar = false;
                            dialog.cancel();
                        }
                    });


                    AlertDialog alert = confirmBox.create();
                    alert.setTitle(titulo);
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.show();

                }
            });

            return v;
        }
    }

    /**
     * Rows of the payment dialog showing payment type, document number and amount. A confirmed
     * delete removes the entry from the list and binds the list again.
     */
    private class DetallePagoAdapter extends ArrayAdapter<DetallePagoPedido> {

        private ArrayList<DetallePagoPedido> detalle;

        public DetallePagoAdapter(Context context, int textViewResourceId, ArrayList<DetallePagoPedido> detalle) {
            super(context, textViewResourceId, detalle);
            this.detalle = detalle;


        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View v = convertView;
            ViewHolderDetallePago holder ;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listapagospedido, null);
            }

            holder = new ViewHolderDetallePago();
            holder.txtFormaPago = (TextView) v.findViewById(R.id.txtFP);
            holder.txtNumero = (TextView) v.findViewById(R.id.txtNumero);
            holder.txtMonto = (TextView) v.findViewById(R.id.txtMonto);
            holder.btnEliminar = (ImageButton) v.findViewById(R.id.btnEliminar);

            holder.posicion=position;

            DetallePagoPedido linea = detalle.get(position);


            if (linea != null) {
                if (holder.txtFormaPago != null) {
                    holder.txtFormaPago.setText(linea.getFormaPago());
                }
                if (holder.txtNumero != null) {
                    holder.txtNumero.setText(linea.getNumerodocumento());
                }
                if (holder.txtMonto != null) {
                    holder.txtMonto.setText(linea.getMonto().toString());
                }
            }

            holder.btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmarAccion("Esta seguro que desea eliminar?","Confirmar Eliminación");

                }

                public void ConfirmarAccion(String mensaje, String titulo) {

                    AlertDialog.Builder confirmBox = new AlertDialog.Builder(PedidosActivity.this);
                    confirmBox.setMessage(mensaje);
                    confirmBox.setCancelable(false);
                    confirmBox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            continuarEliminar = true;
                            // For adapters built in gestionarPagos, detalle is
                            // listaDetallePagoPedido, so the payment leaves the order itself.
                            detalle.remove(holder.posicion);
                            Collections.sort(listaDetallePedido, DetallePedido.DetalleMaster);
                            DetallePagoAdapter adapter = new DetallePagoAdapter(PedidosActivity.this,
                                    R.layout.listapagospedido, detalle);
                            lstPagos.setAdapter(adapter);

                            dialog.cancel();
                        }
                    });

                    confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            continuarEliminar = false;
                            dialog.cancel();
                        }
                    });


                    AlertDialog alert = confirmBox.create();
                    alert.setTitle(titulo);
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.show();

                }
            });

            return v;
        }
    }

}
