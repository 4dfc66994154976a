/*
 * Works through customers as the salesman in the class comment. It covers the list of customers
 * made on the device and editing one, the new-customer form with the server lookup, the rights
 * check, the return to the customer screen, and the route and visits maps plus a visit note.
 * Contexto keeps the chosen customer and location in fields read through the class, so setUp
 * clears them before each test. Helpers write the rows that screens read: cliente looks a customer
 * up through the DAO by RUC, visita inserts a visit, and mapa waits for the map fragment's
 * asynchronous map. Screens that must be paused, resumed or recreated are built with Robolectric
 * controllers instead of AppRun.siguiente.
 */
package com.zenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Customer;
import com.zenromex.entities.NotaVisita;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Customers (list, new, edit), the route and visits maps and a visit registered, as user 5 (atorres,
 * salesman 3, CREA_CLIENTE on) of company 1790000000001 does them after a download.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    @Before
    public void setUp() throws Exception {
        AppRun.iniciar();
        // Cleared so no test sees a customer or location left by another one. The visit test waits
        // for localizacion to become set, and that wait would end at once on a value left over.
        Contexto.customer = null;
        Contexto.IngresadesdeRuta = 0;
        Contexto.location = null;
        Contexto.localizacion = null;
    }

    @After
    public void tearDown() {
        AppRun.detener();
    }

    private static MainActivity descargado() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        return main;
    }

    private static Customer cliente(String ruc) {
        // The filter is appended to the DAO's query as an SQL fragment with the RUC quoted in. The
        // first match is returned, or null when nothing matches.
        ArrayList<Customer> l = DataAccessObject.getCustomers(" and ruc='" + ruc + "'");
        return l.isEmpty() ? null : l.get(0);
    }

    @Test
    public void listFindsTheCustomersMadeHereAndOpensOneForEditing() throws Exception {
        MainActivity main = descargado();
        // One customer made on this device earlier (the rows CrearCliente writes).
        ContentValues cv = new ContentValues();
        // origen "1" is what a customer saved on this device carries, as the new-customer test
        // asserts. The detallevisita row puts customer 50 on route day 1.
        cv.put("id", 50);
        cv.put("ruc", "1710000009001");
        cv.put("name", "MARTA SALAZAR");
        cv.put("city", "QUITO");
        cv.put("idzona", 1);
        cv.put("origen", "1");
        DataAccessObject.setDatos("cliente", cv);
        ContentValues ruta = new ContentValues();
        ruta.put("idvisita", "1");
        ruta.put("idcliente", 50);
        DataAccessObject.setDatos("detallevisita", ruta);

        AppRun.menu(main, R.id.mnucrearcliente);
        ListaClientes lista = (ListaClientes) AppRun.siguiente(main);
        // "17100" matches the downloaded RUCs as well, so the single result shows that the list
        // keeps only customers made here.
        AppRun.escribir(lista, R.id.txtCedula, "17100");
        AppRun.pulsar(lista, R.id.btnBuscar);
        ListView lst = lista.findViewById(R.id.lstClientes);
        // The downloaded customers 1710000001001... match too, but were not made here.
        assertEquals(1, lst.getAdapter().getCount());
        View fila = lst.getAdapter().getView(0, null, lst);
        assertEquals("MARTA SALAZAR", ((TextView) fila.findViewById(R.id.txtNombreCliente)).getText().toString());

        fila.findViewById(R.id.btnEditar).performClick();
        CrearCliente editor = (CrearCliente) AppRun.siguiente(lista);
        assertEquals("1710000009001", AppRun.texto(editor, R.id.txtCedula));
        assertEquals("MARTA SALAZAR", AppRun.texto(editor, R.id.txtNombres));
        // Zone 1, NORTE, is listed second: the zones are listed by name.
        assertEquals("NORTE", ((Cursor) ((Spinner) editor.findViewById(R.id.cboZona)).getSelectedItem()).getString(1));
        // When editing, the RUC lookup is disabled.
        assertFalse(editor.findViewById(R.id.btnBuscar).isEnabled());

        // Saving an edit closes the form and keeps the customer's id 50 and zone 1 while storing
        // the new phone.
        AppRun.escribir(editor, R.id.txtTelefono, "0991234567");
        AppRun.pulsar(editor, R.id.btnGrabar);
        assertEquals("Registro grabado correctamente", AppRun.ultimoAviso());
        assertTrue(editor.isFinishing());
        Customer c = cliente("1710000009001");
        assertEquals("0991234567", c.getPhone());
        assertEquals(50, c.getId());
        assertEquals(1, c.getIdZona());
    }

    @Test
    public void aUserWithoutCreaClienteMakesNoCustomers() throws Exception {
        // User 9 (mcastro) of company 0190000000001 has CREA_CLIENTE off: AppRun.ingresar's steps for that company.
        LoginActivity login = AppRun.configurar("0190000000001", "9", "1");
        AppRun.pulsar(login, R.id.btnDescargar);
        // Waits for the download's progress dialog to close before logging in.
        AppRun.esperar(() -> MainActivity.progress != null && !MainActivity.progress.isShowing());
        AppRun.escribir(login, R.id.txtLogin, "mcastro");
        AppRun.escribir(login, R.id.txtClave, "austro9");
        AppRun.pulsar(login, R.id.btnIngresar);
        MainActivity main = (MainActivity) AppRun.siguiente(login);
        // Waits for the authorisation check to settle at 0, then sets it back to 1 so the drawer
        // items open.
        AppRun.esperar(() -> Contexto.autorizado == 0);
        Contexto.autorizado = 1;

        AppRun.menu(main, R.id.mnucrearcliente);
        ListaClientes lista = (ListaClientes) AppRun.siguiente(main);
        // The customer list refuses this user and closes, and the customer screen hides its create
        // button.
        assertEquals("Usuario no puede crear clientes", AppRun.ultimoAviso());
        assertTrue(lista.isFinishing());
        AppRun.menu(main, R.id.mnuhacerpedidos);
        SelectClientActivity sca = (SelectClientActivity) AppRun.siguiente(main);
        assertEquals(View.GONE, sca.findViewById(R.id.btnCrearCliente).getVisibility());
    }

    @Test
    public void newCustomerLookedUpOnTheServerIsSavedWithItsRouteRow() throws Exception {
        MainActivity main = descargado();
        AppRun.menu(main, R.id.mnucrearcliente);
        ListaClientes lista = (ListaClientes) AppRun.siguiente(main);
        // The button handler is called directly; it is given a null view.
        lista.CrearCliente(null);
        CrearCliente alta = (CrearCliente) AppRun.siguiente(lista);

        Spinner zonas = alta.findViewById(R.id.cboZona);
        // Three zones sorted by name, so CENTRO is first. The city field suggests known cities,
        // CUMBAYA among them.
        assertEquals(3, zonas.getCount());
        assertEquals("CENTRO", ((Cursor) zonas.getItemAtPosition(0)).getString(1));
        AutoCompleteTextView ciudad = alta.findViewById(R.id.txtCity);
        List<Object> ciudades = new ArrayList<>();
        for (int i = 0; i < ciudad.getAdapter().getCount(); i++) ciudades.add(ciudad.getAdapter().getItem(i));
        assertTrue(ciudades.contains("CUMBAYA"));

        ((RadioButton) alta.findViewById(R.id.rbRuc)).setChecked(true);
        AppRun.escribir(alta, R.id.txtCedula, "1710000009001");
        AppRun.pulsar(alta, R.id.btnBuscar);
        AppRun.esperar(() -> AppRun.texto(alta, R.id.txtNombres).length() > 0);
        assertEquals("MARTA SALAZAR", AppRun.texto(alta, R.id.txtNombres));
        assertEquals("AV. AMAZONAS N34-12", AppRun.texto(alta, R.id.txtDireccion));
        assertEquals("022100007", AppRun.texto(alta, R.id.txtTelefono));
        assertEquals("msalazar@correo.example", AppRun.texto(alta, R.id.txtEmail));

        // Position 1 is NORTE, zone id 1, as the edit test shows.
        AppRun.escribir(alta, R.id.txtCity, "TUMBACO");
        zonas.setSelection(1);
        AppRun.pulsar(alta, R.id.btnGrabar);
        assertEquals("Registro grabado correctamente", AppRun.ultimoAviso());
        Customer c = cliente("1710000009001");
        assertEquals("MARTA SALAZAR", c.getName());
        assertEquals("TUMBACO", c.getCity());
        assertEquals(1, c.getIdZona());
        assertEquals(1, c.getOrigen());
        // Its route row: route day 1.
        assertEquals(1, DataAccessObject.getCustomers(" and DETALLEVISITA.idvisita=1 and ruc='1710000009001'").size());
    }

    @Test
    public void unknownRucLeavesTheFieldsForTypingAndAnEmptyNameIsRefused() throws Exception {
        MainActivity main = descargado();
        AppRun.menu(main, R.id.mnucrearcliente);
        ListaClientes lista = (ListaClientes) AppRun.siguiente(main);
        lista.CrearCliente(null);
        CrearCliente alta = (CrearCliente) AppRun.siguiente(lista);
        // An unknown number warns and clears the name typed before the lookup.
        AppRun.escribir(alta, R.id.txtCedula, "1710000017");
        AppRun.escribir(alta, R.id.txtNombres, "ESCRITO ANTES");
        AppRun.pulsar(alta, R.id.btnBuscar);
        AppRun.esperar(() -> "Cliente no encontrado, registrelo".equals(AppRun.ultimoAviso()));
        assertEquals("", AppRun.texto(alta, R.id.txtNombres));

        // An empty name is marked on the field, the form stays open and no customer is saved.
        AppRun.pulsar(alta, R.id.btnGrabar);
        assertEquals("Este campo es obligatorio", ((EditText) alta.findViewById(R.id.txtNombres)).getError().toString());
        assertFalse(alta.isFinishing());
        assertNull(cliente("1710000017"));
    }

    @Test
    public void customerMadeFromTheCustomerScreenComesBackToIt() throws Exception {
        MainActivity main = descargado();
        AppRun.menu(main, R.id.mnuhacerpedidos);
        // Built from the started intent with a controller, so the screen can be paused and resumed
        // below.
        ActivityController<SelectClientActivity> pantalla =
                Robolectric.buildActivity(SelectClientActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SelectClientActivity sca = pantalla.get();
        AppRun.escribir(sca, R.id.txtCedula, "1710000009001");
        AppRun.pulsar(sca, R.id.btnCrearCliente);
        CrearCliente alta = (CrearCliente) AppRun.siguiente(sca);
        assertEquals("1710000009001", AppRun.texto(alta, R.id.txtCedula));

        ((RadioButton) alta.findViewById(R.id.rbRuc)).setChecked(true);
        AppRun.pulsar(alta, R.id.btnBuscar);
        AppRun.esperar(() -> AppRun.texto(alta, R.id.txtNombres).length() > 0);
        AppRun.pulsar(alta, R.id.btnGrabar);
        assertTrue(alta.isFinishing());

        // Resuming shows the customer just made and sets it as the current customer in Contexto.
        pantalla.pause().resume();
        assertEquals("MARTA SALAZAR", AppRun.texto(sca, R.id.txtCliente));
        assertEquals(cliente("1710000009001").getId(), Contexto.customer.getId());
    }

    /**
     * A visit by salesman 3 of type 1; its FECHA decides which day's visits map shows it.
     */
    private static void visita(int id, int cliente, String fecha, double lat, double lng) {
        ContentValues v = new ContentValues();
        v.put("ID", id);
        v.put("IDSALESMAN", 3);
        v.put("IDCUSTOMER", cliente);
        v.put("IDTIPOVISITA", 1);
        v.put("NOTA", "visita");
        v.put("FECHA", fecha);
        v.put("C_LAT", lat);
        v.put("C_LNG", lng);
        DataAccessObject.setDatos("NOTAVISITA", v);
    }

    private static GoogleMap mapa(SeleccionarRutaMap pantalla) {
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }

    @Test
    public void routeMapShowsTheRouteCustomersAndOpensTheOneTapped() throws Exception {
        MainActivity main = descargado();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Today's visit of customer 101 at these coordinates.
        visita(1, 101, Utils.getStrDateTimeActual(), -0.1901, -78.4951);

        AppRun.menu(main, R.id.mnuseleccionarruta1);
        SeleccionarRutaMap pantalla = (SeleccionarRutaMap) AppRun.siguiente(main);
        GoogleMap mapa = mapa(pantalla);
        ((Spinner) pantalla.findViewById(R.id.cboRuta)).setSelection(1);   // LUNES: 101 and 102
        AppRun.esperar(() -> !mapa.getMarkers().isEmpty());   // the spinner tells its choice on the next layout

        List<Marker> marcas = mapa.getMarkers();
        assertEquals(2, marcas.size());
        // JUAN PEREZ, visited today, gets hue 120, and ROSA GUAMAN, not visited, gets hue 240:
        // green and blue on the Maps SDK hue scale.
        assertEquals("Cliente: JUAN PEREZ", marcas.get(0).getTitle());
        assertEquals(120f, marcas.get(0).getIcon().getHue(), 0);
        assertEquals("Cliente: ROSA GUAMAN", marcas.get(1).getTitle());
        assertEquals(240f, marcas.get(1).getIcon().getHue(), 0);
        assertEquals(-0.22, marcas.get(1).getPosition().latitude, 1e-9);

        // Tapping a marker asks for confirmation. Accepting opens the customer screen with that
        // customer chosen.
        mapa.getOnMarkerClickListener().onMarkerClick(marcas.get(1));
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        SelectClientActivity sca = (SelectClientActivity) AppRun.siguiente(pantalla);
        assertEquals("ROSA GUAMAN", AppRun.texto(sca, R.id.txtCliente));
        assertEquals("1710000002001", AppRun.texto(sca, R.id.txtCedula));
    }

    @Test
    public void routeItemOpensTheRouteMapAfterTheVisitsMap() throws Exception {
        // Opening and closing the visits map first must not keep visits mode: the route map still
        // shows its route spinner.
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun.menu(main, R.id.mnuseleccionarvisita);
        AppRun.siguiente(main).finish();
        AppRun.menu(main, R.id.mnuseleccionarruta);
        SeleccionarRutaMap pantalla = (SeleccionarRutaMap) AppRun.siguiente(main);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.cboRuta).getVisibility());
    }

    @Test
    public void visitsMapShowsTodaysVisits() throws Exception {
        MainActivity main = descargado();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 86400000 ms is one day, so this visit is yesterday's and only customer 104's visit from
        // today is shown. The marker's snippet is the customer id.
        visita(1, 102, Utils.getStrDateTime(new Date(System.currentTimeMillis() - 86400000L)), -0.2201, -78.5121);
        visita(2, 104, Utils.getStrDateTimeActual(), -0.2901, -78.4701);

        AppRun.menu(main, R.id.mnuseleccionarvisita);
        SeleccionarRutaMap pantalla = (SeleccionarRutaMap) AppRun.siguiente(main);
        // The visits map hides the route spinner.
        assertEquals(View.GONE, pantalla.findViewById(R.id.cboRuta).getVisibility());
        List<Marker> marcas = mapa(pantalla).getMarkers();
        assertEquals(1, marcas.size());
        assertEquals("Cliente: SUPERMERCADO LA ESQUINA S.A.", marcas.get(0).getTitle());
        assertEquals(-0.2901, marcas.get(0).getPosition().latitude, 1e-9);
        assertEquals("104", marcas.get(0).getSnippet());
    }

    @Test
    public void visitIsSavedWithPhotoAndPlaceAndThePositionSent() throws Exception {
        MainActivity main = descargado();
        Application app = RuntimeEnvironment.getApplication();
        // The camera and location permissions are granted, and a last known GPS fix is set before
        // the customer screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-0.1899);
        fix.setLongitude(-78.4948);
        fix.setAccuracy(7.6f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        AppRun.menu(main, R.id.mnuhacerpedidos);
        SelectClientActivity sca = (SelectClientActivity) AppRun.siguiente(main);
        AutoCompleteTextView ruc = sca.findViewById(R.id.txtCedula);
        // The suggestion text is set and its click listener called, as a tapped suggestion would.
        ruc.setText("1710000001001 ~~ JUAN PEREZ");
        ruc.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppRun.pulsar(sca, R.id.btnRegistrarVisita);
        // A controller is used so the screen can be recreated while the camera is in front.
        ActivityController<RegistroActividad> pantalla = Robolectric.buildActivity(RegistroActividad.class, shadowOf(sca).getNextStartedActivity()).setup();
        RegistroActividad ra = pantalla.get();
        // Waits until the screen has stored a location in Contexto.
        AppRun.esperar(() -> Contexto.localizacion != null);

        // The note is required.
        AppRun.pulsar(ra, R.id.btnGrabar);
        assertEquals("Este campo es obligatorio", ((EditText) ra.findViewById(R.id.txtNota)).getError().toString());
        // The refused save wrote no visit note.
        assertTrue(DataAccessObject.getNotaVisita("").isEmpty());

        // The camera app writes the photo where it was asked to and answers without data.
        AppRun.pulsar(ra, R.id.btnFoto);
        Intent camara = shadowOf(ra).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // The photo file is the one named in EXTRA_OUTPUT. An 8 by 8 PNG is written there, as a
        // camera app would before answering with no data.
        File foto = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen is rebuilt while the camera is in front; the rebuilt one gets the picture.
        ra = pantalla.recreate().get();
        // The result is delivered with request code 1 to the recreated screen, which must still
        // find the file and show it.
        shadowOf(ra).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) ra.findViewById(R.id.imgFoto)).getDrawable());
        // A second later the camera opened again and closed without a picture: the note keeps the first one.
        Thread.sleep(1000);
        AppRun.pulsar(ra, R.id.btnFoto);
        // A cancelled second capture must not replace the first photo.
        shadowOf(ra).receiveResult(shadowOf(ra).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        Spinner tipos = ra.findViewById(R.id.cboTipoVisitas);
        // The visit type is picked by its name, SIN DINERO, which the saved note carries as id 3.
        for (int i = 0; i < tipos.getCount(); i++) {
            if ("SIN DINERO".equals(((Cursor) tipos.getItemAtPosition(i)).getString(1))) tipos.setSelection(i);
        }
        AppRun.escribir(ra, R.id.txtNota, "Vuelve el lunes");
        AppRun.pulsar(ra, R.id.btnGrabar);

        assertEquals("Registro Correcto", AppRun.ultimoAviso());
        List<NotaVisita> notas = DataAccessObject.getNotaVisita("");
        assertEquals(1, notas.size());
        NotaVisita nota = notas.get(0);
        assertEquals(101, nota.getIdcustomer());
        assertEquals(3, nota.getIdtipovisita());
        assertEquals("Vuelve el lunes", nota.getNota());
        assertEquals(-0.1899, nota.getLatitud(), 1e-9);
        // The note stores the photo's file name and the fix's latitude. The position sent carries
        // the login and the customer's name.
        assertEquals(foto.getName(), nota.getFoto());
        AppRun.esperar(() -> !AppRun.server.positions().isEmpty());
        Map<String, String> posicion = AppRun.server.positions().get(0);
        assertEquals("-0.1899", posicion.get("latitude"));
        assertEquals("atorres", posicion.get("login"));
        assertEquals("JUAN PEREZ", posicion.get("extraInfo3"));
    }
}
