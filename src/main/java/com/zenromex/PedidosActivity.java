package com.zenromex;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.entities.Localizacion;
import com.zenromex.entities.Pedido;
import com.zenromex.utils.BluetoothService;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/*
 * Order entry screen.
 */
public class PedidosActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private Activity act;
    private Menu menu;
    private ProgressBar progressStock;
    private EditText txtUnidades, txtNotas, txtPrecioLectura, txtCodigoProducto, txtParcial, txtRecargo, txtBultos;
    private AutoCompleteTextView txtNombreProducto;
    private TextView txtCedula, txtCliente, txtSubtotal, txtSubtotal1, txtTotal, txtSub0, txtSub12, txtIva, lblUtilidad, lblSelector;
    private TextView labelPvp, labelSubtotal12, lblUnidades, lblBultos, txtNLinea;
    private CheckBox chkPorcentaje, chkStockLinea;
    private EditText txtPrecio;
    private ImageButton btnAgregar, btnBarCode, btnBodegas, btnDetalle, btnPagos;
    ImageButton btnGrabar;
    private Spinner cboFormaPago;
    private ListView lstDetalle, lstItems, lstPagos;
    private LinearLayout layoutPedidos;
    /**
     * Price modes, matched against Contexto.usuario.getModificarPrecios() in onCreate.
     */
    private final int PRECIOS_MODELO_PLASTIFE = 3;
    private final int PRECIOS_NOMOFICA = 0;
    private final int PRECIOS_MODIFICA = 1;
    private final int PRECIOS_SELECCIONAR = 2;
    String llave = "";
    /**
     * Both coordinates start at -1.0.
     */
    private double longitud = -1.0, latitud = -1.0;
    String item[] = new String[0];
    private int SELECCIONO_PRECIO = 0;
    /**
     * Reset to 0 in onCreate every time the screen opens.
     */
    private int presionoGrabar = 0;
    private TextView txtInfo;
    private Switch chkBultos;
    public Date t_fin, fechaInicio, fechaFin;
    private BluetoothDevice con_dev = null;
    private BluetoothService mService = null;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private GoogleApiClient mGoogleApiClient;
    private boolean mUpdatesRequested = false;
    private Location mLocation;
    private LocationRequest mLocationRequest;
    private boolean buscar = true;
    private Item itemAnterior = new Item();
    private boolean continuarEliminar = false;
    private ArrayList<DetallePedido> listaDetallePedido = new ArrayList<>();
    private ArrayList<DetallePagoPedido> listaDetallePagoPedido = new ArrayList<>();
    private DetallePedido detallePedido;
    private Item itemActual;
    private ArrayList<DetallePedido> detalletemporal = new ArrayList<DetallePedido>();
    private Pedido pedido;
    private Date t_ini;
    /**
     * Messages come from BluetoothService. what 1 with arg1 3 is treated as a successful
     * connection, as its toast says, and prints the current pedido right away. what 5 and 6 only
     * show a toast.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    switch (msg.arg1)
                    {
                        case 3:
                            Toast.makeText(getApplicationContext(), "Connect successful", Toast.LENGTH_SHORT)
                                .show();
                            try
                            {
                                // Printer types 1 to 3 each pick their own invoice layout. Any
                                // other value falls back to the type 1 layout.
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
                case 5:
                    Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT)
                        .show();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(), "Unable to connect device", Toast.LENGTH_SHORT)
                        .show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Overwritten in onCreate with the customer's price type. 1 applies only until then.
     */
    private int TipoPrecioAplicado = 1;
    /**
     * Replaced in onCreate according to the price mode before the spinner is filled.
     */
    private String[] formapago ={"EF", "CR", "DOC"};
    private boolean cambioTipoPrecio = false;

    /**
     * Looks up every view used by this screen. It must run after setContentView and before any
     * listener or handler touches these fields.
     */
    private void ObtenerCampos()
    {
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
        // The rate is shown truncated to an integer, e.g. an IVA of 12.0 gives "Subt.12%".
        labelSubtotal12.setText("Subt." + Constantes.IVA.intValue() + "%");
        txtNLinea = (TextView) findViewById(R.id.txtNLinea);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Reads the price type from Contexto.customer, so a customer must already be set when this
        // screen opens.
        TipoPrecioAplicado = Contexto.customer.getPvp();
        presionoGrabar = 0;
        setSupportActionBar(toolbar);

        toolbar.setSubtitle(getString(R.string.zenromex));
        toolbar.setTitle(getString(R.string.deudas) + " - " + Contexto.usuario.getNombrempresa());

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PedidosActivity.this.finish();
            }
        });

        if (Contexto.autorizado == 0)
        {
            Utils.alert(this, "Empresa no autorizada para usar el sistema");
            finish();
        }
        // Each order starts from the user's original warehouse, whatever idbodega held before.
        Contexto.usuario.setIdbodega(Contexto.usuario.getIdbodegaoriginal());

        act = this;
        // The view fields are null until this call, so it must precede PresentarDatosCliente and
        // all listener setup below.
        ObtenerCampos();


        PresentarDatosCliente();
        if (Contexto.usuario.getStocklinea() == 0)
        {
            chkStockLinea.setVisibility(CheckBox.GONE);
            chkStockLinea.setChecked(false);
        }
        else
        {
            chkStockLinea.setVisibility(CheckBox.VISIBLE);
        }
        if (Contexto.usuario.getBodegas().length() == 0)
        {
            // 4 is View.INVISIBLE. The button keeps its space in the layout, unlike GONE.
            btnBodegas.setVisibility(4);
        }


        if (Contexto.usuario.getVentaenlinea() == 0)
        {
            // Also INVISIBLE, while the barcode button below is removed from the layout with GONE.
            btnPagos.setVisibility(4);
            btnBarCode.setVisibility(btnBarCode.GONE);
        }

        // Price mode 3 offers only "CR" as payment form. Every other mode offers all three. This
        // must be set before the adapter below is built.
        if (Contexto.usuario.getModificarPrecios() == 3)
        {
            formapago = new String[]{"CR"};
        }
        else
        {
            formapago = new String[]{"EF", "CR", "DOC"};
        }
        cboFormaPago.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, formapago));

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
                            // An order with no lines never opens the payments editor, even when
                            // "DOC" is chosen.
                            if (listaDetallePedido.size() > 0)
                                gestionarPagos();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
        txtCodigoProducto.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // Leaving the code field runs a lookup by code in mode 0. A lookup that throws
                    // is reported as product not found.
                    if (txtCodigoProducto.getText().length() > 0)
                    {
                        try
                        {
                            BuscarItem(txtCodigoProducto.getText().toString(), 0);
                            // The code field is checked again after the lookup. If it still holds
                            // text, the name autocomplete and name search stay off so the name
                            // field cannot replace the item just found. If it is now empty, both
                            // are turned back on.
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
                        // An empty code field turns the name autocomplete and name search back on.
                        setAutocomplete(true);
                        setBuscar(true);
                    }
                }
            }
        });

        txtUnidades.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // Empty text and a lone decimal point are skipped, so an incomplete number
                    // does not trigger the recalculation.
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

        txtNombreProducto.setOnKeyListener(new View.OnKeyListener()
        {


            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Any key in the name field clears the product code and re-enables search, so the
                // name becomes the source of the next lookup. Returning false lets the key reach
                // the field.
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
                    // Precondition: the suggestion text must have at least three "|"-separated
                    // fields, or the split index throws. The lookup runs only while search is
                    // enabled. Both flags are re-enabled afterwards either way.
                    BuscarItem(txtNombreProducto.getText().toString()
                                                .split("\\|")[2]
                            .trim(), 1);
                }
                setAutocomplete(true);
                setBuscar(true);
            }
        });

        // Only one quantity input is visible at a time: bundles when the switch is on, units
        // otherwise.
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

        txtPrecio.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                Log.d("key", String.valueOf(keyCode));
                // Any key, navigation keys included, resets SELECCIONO_PRECIO to 0. Returning
                // false lets the key reach the field.
                SELECCIONO_PRECIO = 0;
                return false;
            }
        });

        txtPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View arg0, boolean arg1)
            {
                try
                {
                    // This runs on both focus gain and focus loss, because the focus flag is
                    // ignored. Mode 1 is used for a price change, while the surcharge field uses
                    // mode 0.
                    AjustarPrecioxCambioUnidades();
                    CalcularDescuentoRecargosUnitarios(1);
                }
                catch (Exception e)
                {

                }
            }
        });

        txtPrecio.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // Returning false leaves the long click unconsumed, so the field's own long-click
                // handling still runs after the dialog opens.
                crearDialogoSeleccionPrecio(v);

                return false;
            }
        });


        txtRecargo.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View arg0, boolean arg1)
            {
                try
                {
                    AjustarPrecioxCambioUnidades();
                    // Same recalculation as the price field but in mode 0. It also runs on both
                    // focus gain and loss.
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
        // -1 means no order is selected. An order being edited is loaded first, and read-only mode
        // is applied after any loading.
        if (Contexto.idPedidoEdicion != -1)
        {
            CargarPedidoEdicion();
        }
        if (Contexto.idPedidosoloLectura != -1)
        {
            soloLectura();
        }
        Utils.setActivitySubtitulo(Contexto.usuario.getNombrempresa() + " - " + Contexto.usuario.getName(),
                getActionBar());
        // The location client is only built here; nothing in this method connects it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        verificarGPS();

        // Each opening of the screen starts with a fresh Localizacion.
        Contexto.localizacion = new Localizacion();

        // Start time of this order entry, taken after the rest of the setup.
        t_ini = Utils.getDateTimeActual();
        // "-1" marks that no previous item has been handled yet.
        itemAnterior.setId("-1");

        // The Bluetooth service exists only when the user has a printer configured (value 1).
        // Otherwise mService stays null.
        if (Contexto.usuario.getImpresora() == 1)
        {
            mService = new BluetoothService(this, mHandler);

            if (!mService.isAvailable())
            {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
                    .show();
            }
        }

        // Each price mode decides which price, surcharge and margin views are shown. Only mode 3
        // shows the surcharge and margin and hides the detail button. The default branch hides the
        // read-only price. Every branch sets Contexto.incluiriva to 1.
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
        // fechaInicio is taken at the very end of onCreate, after t_ini.
        fechaInicio = Utils.getDateTimeActual();
    }


    /**
     * If building or showing the dialog throws, nothing is shown and the exception is dropped.
     */
    public void crearDialogoSeleccionPrecio(View view){
        try{
            Dialog dialogo = crearDialogoSeleccionPrecio();
            dialogo.show();
        }catch (Exception ex){

        }
    }

}
