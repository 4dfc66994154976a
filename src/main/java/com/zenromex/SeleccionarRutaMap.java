/*
 * Shows customers or today's visit notes as coloured markers on a Google map, with a spinner to
 * pick a route and checkboxes for satellite view, traffic and a line joining the points. The
 * static TipoVista picks the mode: with 1, getClientes loads the selected route's customers into
 * listaClientes and getPuntos draws them; any other value makes getPuntosVisita draw today's visit
 * notes. onMapReady does the first draw and installs the map listeners, and the spinner and
 * checkbox listeners later redraw through the shared mMap and latLngs. Tapping a marker looks up
 * the customer id kept in its snippet, stores it in Contexto and asks whether to open
 * SelectClientActivity.
 */
package com.zenromex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Customer;
import com.zenromex.entities.NotaVisita;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SeleccionarRutaMap extends FragmentActivity implements OnMapReadyCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Assigned only in onMapReady and null until then, which is why the spinner listener returns
     * early when it is still unset.
     */
    private GoogleMap mMap;
    CheckBox chkRuta;
    /**
     * Mode switch read in onCreate and on every redraw: 1 draws route customers, any other value
     * draws today's visit notes. Being static, its value outlives this activity and is only read
     * here.
     */
    public static int TipoVista=1;
    CheckBox chkTrafico;
    CheckBox chkSatellital;
    Spinner cboRuta;
    /**
     * Filled by getClientes and consumed by getPuntos, so in mode 1 getClientes must run first for
     * the markers to match the selected route.
     */
    ArrayList<Customer> listaClientes=new ArrayList<>();
    /**
     * Points of the last drawn set, in marker order; reused to centre the camera and to build the
     * route polyline.
     */
    ArrayList<LatLng> latLngs ;
    /**
     * Marker hue; after a draw it holds the hue of the last marker added.
     */
    public static   float tipoIco;
    HashMap<Marker, Customer> marcas=new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is shown in an alert instead of closing the activity.
        try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_ruta_map);

        // Permisos WRITE EXTERNAL STORAGE
        try {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Request code 123; the answer comes back through onRequestPermissionsResult,
                // which hands it to EasyPermissions and from there to onPermissionsGranted or
                // onPermissionsDenied.
                EasyPermissions.requestPermissions(SeleccionarRutaMap.this, "Para el funcionamiento correcto desea otorgar permisos de aplicación?", 123, perms);
        } catch (Exception e) {}
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so the spinner listener registered below can fire
        // while mMap is still null.
        mapFragment.getMapAsync(this);

        if (Contexto.autorizado==0) {
             Utils.alert(this,"Empresa no autorizada para usar el sistema");
             finish();
        }
        // Must run before the listeners below, because it assigns the checkbox and spinner fields
        // they are attached to.
        ObtenerCampos();
        cboRuta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Before the map is ready there is nothing to draw on; onMapReady draws the points.
                if (mMap == null) return;
                // Only mode 1 depends on the spinner, so the customer list is reloaded for the
                // newly selected route before the markers are redrawn.
                if (TipoVista==1) {
                    getClientes();
                    latLngs = getPuntos();
                }
                else {
                    latLngs = getPuntosVisita();
                }
                // Centres at zoom 17 on the first point; with no located points the camera stays
                // where it was.
                if (latLngs.size()>0) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 17));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Visit notes are not filtered by route, so the route spinner is hidden in that mode.
        if (TipoVista==2) {
            cboRuta.setVisibility(View.GONE);
        } else {
            cboRuta.setVisibility(View.VISIBLE );
        }


            chkSatellital.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                             if (b) {
                                                                 mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                                             } else {
                                                                 mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                                             }
                                                         }
                                                     }
            );
        chkTrafico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mMap.setTrafficEnabled(b);
            }
        });

        chkRuta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both point builders call mMap.clear, so every toggle first removes any earlier
                // polyline; in mode 1 this reuses the current listaClientes without querying
                // again.
                if (TipoVista==1) {
                    latLngs = getPuntos();
                } else {
                    latLngs= getPuntosVisita();
                }
                // Checking draws one polyline through the points in list order; unchecking leaves
                // only the markers just redrawn.
                if (chkRuta.isChecked()) {
                    mMap.addPolyline(new PolylineOptions()
                            .addAll(latLngs));
                }
            }
        });
        } catch (Exception err) {
            Utils.alert(this,err.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions translate the grant results into the callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only warns; the activity stays open without the permission.
        Utils.alert(this,"La aplicación sin permisos no puede funcionar");
    }

    public void  ObtenerCampos() {
        chkRuta=(CheckBox) findViewById(R.id.chkRuta);
        chkTrafico=(CheckBox) findViewById(R.id.chkTrafico);
        chkSatellital=(CheckBox) findViewById(R.id.chkSatelital);
        cboRuta = (Spinner) findViewById(R.id.cboRuta);

        // Loads the route catalogue into the spinner; getClientes reads the selected item as a
        // Cursor row.
        Utils.setAdapterSpinnerCatalogoOrderIdAll(cboRuta, "VISITAS", this);

    }

    public void getClientes() {
        // The selected item is a Cursor positioned on that row, and its column 0 is taken as the
        // route id.
        Cursor row = (Cursor) cboRuta.getItemAtPosition(cboRuta.getSelectedItemPosition());
        int ruta=row.getInt(0);

        String filtro;
        // A route id of -1 means no route, so only the customer held in Contexto is loaded; if
        // that lookup throws, the error is swallowed and listaClientes keeps its previous
        // contents.
        if (ruta!=-1) {
             // For route 5 this gives "  and DETALLEVISITA.idvisita=5 ORDER BY SECUENCIA,NAME ",
             // so customers come in visit sequence order, which is also the polyline order.
             filtro = "  and DETALLEVISITA.idvisita=" + ruta + " ORDER BY SECUENCIA,NAME ";
            listaClientes = new ArrayList<>();
            listaClientes = DataAccessObject.getCustomers(filtro);
        }
        else {
            try {
                filtro = "  and id=" + Contexto.customer.getId() + "  ORDER BY SECUENCIA,NAME ";
                listaClientes = new ArrayList<>();
                listaClientes = DataAccessObject.getCustomers(filtro);
            } catch (Exception err) {

            }
        }
    }

    public   ArrayList<LatLng> getPuntos () {
        // Reset the hue and clear the map, removing old markers and any polyline before redrawing.
        tipoIco=BitmapDescriptorFactory.HUE_VIOLET;
        mMap.clear();
        Marker locationMarker;

        latLngs = new ArrayList<>();
        for (int i = 0; i < listaClientes.size(); i++) {
            Customer customer=listaClientes.get(i);
            // A latitude of 0 counts as no location: such customers get neither a marker nor a
            // point, so latLngs can be shorter than listaClientes.
            if (customer.getLatitud()!=0) {
                LatLng latLng = new LatLng(customer.getLatitud() , customer.getLongitud());
                latLngs.add(latLng);
                // Visited customers are green, the rest blue.
                if (customer.getVisitado()>0) {
                    tipoIco=BitmapDescriptorFactory.HUE_GREEN;
                } else {
                    tipoIco=BitmapDescriptorFactory.HUE_BLUE;
                }
                locationMarker= mMap.addMarker(new MarkerOptions().position(latLng).title("Cliente: "+customer.getName()) .icon(BitmapDescriptorFactory.defaultMarker(tipoIco)));
                // The snippet carries the customer id used when the marker is clicked
                locationMarker.setSnippet(String.valueOf(customer.getId()));

            }
        }
        return latLngs;
    }

    public   ArrayList<LatLng> getPuntosVisita () {
        latLngs = new ArrayList<>();
        tipoIco=BitmapDescriptorFactory.HUE_GREEN;
        mMap.clear();

        Marker locationMarker;


       // Notes whose fecha contains today's date string, ordered by id, so the polyline follows
       // the order in which they were recorded.
       ArrayList<NotaVisita> notaVisitas= DataAccessObject.getNotaVisitas(" where fecha like '%"+ Utils.getStrDateActual()+"%' order by id asc");
       for (int i = 0; i < notaVisitas.size(); i++) {
            NotaVisita notaVisita=notaVisitas.get(i);
            if (notaVisita.getLatitud()!=0) {
                LatLng latLng = new LatLng(notaVisita.getLatitud(), notaVisita.getLongitud());
                latLngs.add(latLng);
                locationMarker= mMap.addMarker(new MarkerOptions().position(latLng).title("Cliente: "+notaVisita.getCustomer().getName()) .icon(BitmapDescriptorFactory.defaultMarker(tipoIco)));
                // Stores the customer id the same way getPuntos does, so the marker click handler
                // works in both modes.
                locationMarker.setSnippet(String.valueOf(notaVisita.getCustomer().getId()));
            }
        }
        return latLngs;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
         try {

        // The first draw happens here, using the mode and spinner selection already set up in
        // onCreate.
        mMap = googleMap;

        if (TipoVista==1) {
            getClientes();
            latLngs = getPuntos();
        } else {
            latLngs= getPuntosVisita();
        }



         if  (latLngs.size()>0)  mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 17));
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true); //controles de zoom en el pie

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {

                Projection proj = mMap.getProjection();
                // Long press reports the geographic point and its pixel position on screen,
                // converted through the current projection.
                Point coord = proj.toScreenLocation(point);

                Toast.makeText(SeleccionarRutaMap.this,
                        "Esta posicion es:\n"
                                + "Lat: " + point.latitude + "\n"
                                + "Lng: " + point.longitude + "\n"
                                + "X: " + coord.x + " - Y: " + coord.y,
                        Toast.LENGTH_SHORT).show();
            }
        });


        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The snippet text becomes the id filter and the first matching customer is kept
                // in Contexto for the next screen; IngresadesdeRuta marks that the selection came
                // from this map.
                Contexto.customer = DataAccessObject.getCustomers(" and  id=" + marker.getSnippet()).get(0);
                Contexto.IngresadesdeRuta=1;
                confirmacionPedido(Contexto.customer.getName() + "\n¿Desea realizar transacción?", "Información", true);
                // Returning true consumes the click, so the map neither shows the default info
                // window nor moves the camera.
                return true;
            }
        });

        // Without location permission this call throws, and the catch below shows the message in
        // an alert.
        mMap.setMyLocationEnabled(true);
        } catch (Exception err) {
            Utils.alert(this,err.getMessage());
        }
    }
    /**
     * The dialog cannot be dismissed by tapping outside; Yes starts SelectClientActivity with no
     * extras, so the chosen customer is passed only through Contexto.customer.
     */
    private void confirmacionPedido(String mensaje, String titulo, boolean resultado) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);
        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(SeleccionarRutaMap.this, SelectClientActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        confirmBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }
}
