/*
 * Exercises the exchange between the app and the company server that AppRun runs. It covers
 * catalogue download, upload of pending orders, collections and visits, timed upload, push
 * commands and notifications, token registration, licence refusal and crash reporting. setUp only
 * starts the run, because the tests log in as different users. grabarPedido, grabarCobro and
 * grabarVisita write rows the way the app's screens save them. ejecutar and contar open the
 * zenromex SQLite file directly, so they can change and count rows that DataAccessObject does not
 * expose. Background work is awaited by polling with AppRun.esperar, or by advancing the main
 * Looper's clock for timers.
 */
package com.zenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zenromex.db.DataAccessObject;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void setUp() throws Exception {
        // There is no login here; each test logs in with its own user, because the timer test
        // needs a different one.
        AppRun.iniciar();
    }

    @After
    public void tearDown() {
        AppRun.detener();
    }

    /** A change written straight to the app's database. */
    private static void ejecutar(String sql) {
        // A separate read-write connection to the same database file is opened, used for one
        // statement and closed. It lets a test set values the helpers do not write, such as a note
        // with a newline.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("zenromex").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    /** A number read from the app's database. */
    private static int contar(String sql) {
        String ruta = RuntimeEnvironment.getApplication().getDatabasePath("zenromex").getPath();
        // Opened read-only. Only the first column of the first row is returned, so the query must
        // yield a row: count(*) always does, while select stock needs the item to exist.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // Runs after try-with-resources has closed the cursor, so the connection is always
            // released, even when getInt throws.
            db.close();
        }
    }

    /** An order as the order screen saves it: header, one line, its cash payment, and the visit it logs. */
    private static void grabarPedido(int cliente, String item, double cantidad, double precio) {
        // The total is subtotal x 1.12; for 24 x 0.35 that is 8.40 x 1.12 = 10.08. Each order also
        // logs a visit of type -1, so an order adds one pending visit as well.
        int id = DataAccessObject.ObtenerSecuencia("pedido");
        double subtotal = cantidad * precio;
        AppRun.grabar("pedido", "id", id, "idcustomer", cliente, "subtx", subtotal, "subt0", 0, "subtotal", subtotal,
                "iva", subtotal * 0.12, "t_ini", Utils.getStrDateTimeActual(), "t_fin", Utils.getStrDateTimeActual(),
                "pvp", 1, "estado", 0, "tipo", "0000000001", "descunit", 0.0, "idsalesman", Contexto.usuario.getIdsalesman(),
                "idbodega", Contexto.usuario.getIdbodega(), "descuento", 0.0, "total", subtotal * 1.12, "formapago", 3,
                "c_lng", -78.5, "c_lat", -0.2, "nota", "", "llave", Utils.generaLlave(String.valueOf(id)));
        // A single line whose cantidad equals unidades; the upload test finds its item and
        // quantity in the order's lines.
        AppRun.grabar("pedidodet", "id", DataAccessObject.ObtenerSecuencia("pedidodet"), "idpedido", id, "linea", 1,
                "iditem", item, "iditemprom", item, "precio", precio, "iva", 1, "ok", 0, "descunit", 0.0, "recargo", 0.0,
                "descunitpromocion", 0.0, "cantidad", cantidad, "bultos", 0.0, "unidades", cantidad, "uc", 1.0, "pvp", 1,
                "subtotal", subtotal, "preciobase", precio, "lprom", 0);
        // A cash payment dated today that covers the whole total.
        AppRun.grabar("PAGOPEDIDOS", "idpedido", id, "idformapago", 3, "monto", subtotal * 1.12, "nombreformapago", "EFECTIVO",
                "idbank", 0, "numerodocumento", "EFECTIVO", "numerocuenta", "EFECTIVO", "fecha", Utils.getStrDateActual());
        grabarVisita(cliente, -1, "REGISTRO AUTOMATICO POR PEDIDO");
    }

    /** A cash collection as the debts screen saves it, paying one receivable's instalment. */
    private static void grabarCobro(int cliente, int factura, int idCuota, int cuota, double monto) {
        // Besides the header, an ITEMRECAUDACION row ties the payment to invoice factura and its
        // instalment; the upload test finds factura as IDINVOICE. Each collection also logs a
        // visit of type -2.
        int id = DataAccessObject.ObtenerSecuencia("RECAUDACION");
        AppRun.grabar("RECAUDACION", "ID", id, "IDTIPOPAGO", 1, "MONTO", monto, "IDBANCO", 0, "REFERENCIA", "", "NOTA", "",
                "FECHA", Utils.getStrDateActual(), "HORA", Utils.getStrTimeActual(), "IDCLIENTE", cliente, "VOID", 0,
                "IDVENDEDOR", Contexto.usuario.getIdsalesman(), "IDRUTA", "1", "FECHADOC", Utils.getStrDateActual(),
                "NUMERORECIBO", Utils.generaLlave(String.valueOf(id)), "NUMEROCUENTA", "", "IDUSER", Contexto.parametro.getUsuario(),
                "c_lng", -78.5, "c_lat", -0.2, "llave", Utils.generaLlave(String.valueOf(id)), "idgrupo", 1, "CODERETFTE", "");
        AppRun.grabar("ITEMRECAUDACION", "ID", DataAccessObject.ObtenerSecuencia("ITEMRECAUDACION"), "IDFAC", factura, "IDREC", id,
                "TIPO", 0, "IDCUOTA", idCuota, "CUOTA", cuota, "MONTO", monto);
        grabarVisita(cliente, -2, "REGISTRO AUTOMATICO POR RECAUDACION");
    }

    private static void grabarVisita(int cliente, int tipo, String nota) {
        // The visit id and its llave share one NOTAVISITA sequence value.
        int id = DataAccessObject.ObtenerSecuencia("NOTAVISITA");
        AppRun.grabar("NOTAVISITA", "IDSALESMAN", Contexto.usuario.getIdsalesman(), "IDCUSTOMER", cliente, "IDTIPOVISITA", tipo,
                "NOTA", nota, "FECHA", Utils.getStrDateTimeActual(), "ID", id, "C_LAT", -0.2, "C_LNG", -78.5,
                "NOMBREFOTO", "", "llave", Utils.generaLlave(String.valueOf(id)));
    }

    @Test
    public void downloadReplacesItemsCustomersReceivablesAndCatalogues() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        // The login's users download leaves the catalogues uncounted, so this download waits for its own.
        assertEquals(-1, Contexto.synccatalogo);
        // What an earlier download left: all of it goes.
        AppRun.grabar("item", "id", "999", "name", "OLD ITEM");
        AppRun.grabar("cxc", "id", 99, "idcustomer", 101, "idsalesman", 3, "saldo", 5);
        AppRun.grabar("cliente", "id", 199, "ruc", "1799999999001", "name", "OLD CUSTOMER");
        AppRun.grabar("detallevisita", "idvisita", 1, "idcliente", 199);
        AppRun.grabar("Ghost_08", "id", 9, "name", "OLD PROMOTION");

        // The update entry first asks for confirmation. After the positive answer, the download is
        // over once the progress dialog is hidden.
        AppRun.menu(main, R.id.mnuactualizar);
        assertEquals(" Desea continuar?", ((android.widget.TextView) AppRun.ultimoDialogo().findViewById(android.R.id.message)).getText().toString());
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.esperar(() -> !MainActivity.progress.isShowing());

        assertEquals("Proceso exitoso", AppRun.ultimoAviso());
        // The old item 999 is gone; only the downloaded items remain.
        assertEquals(6, contar("select count(*) from item"));
        assertEquals(480 + 120, contar("select stock from item where id='1001'"));
        // Salesman 3's customers, one route row per day each is visited on.
        assertEquals(4, contar("select count(*) from cliente"));
        assertEquals(6, contar("select count(*) from detallevisita"));
        assertEquals(2, contar("select count(*) from detallevisita where idcliente=101"));
        // His open receivables only (the paid one is not sent).
        assertEquals(3, contar("select count(*) from cxc"));
        assertEquals(3, contar("select count(*) from zonas"));
        assertEquals(6, contar("select count(*) from visitas"));
        assertEquals(1, contar("select count(*) from usuario where id=5 and nombre_empresa like 'DISTRIBUIDORA ANDINA%'"));
        // The old promotion is replaced, and its items and actions are filled from the download.
        assertEquals(1, contar("select count(*) from Ghost_08"));
        assertEquals(1, contar("select count(*) from Ghost_08 where name='AGUA 12 + 1'"));
        assertEquals(1, contar("select count(*) from Ghost_08item where iditem=1001"));
        assertEquals(1, contar("select count(*) from Ghost_08accion where cantbase=12 and cantprom=1"));
        // A download is logged as a tipo '1' sync row, and the last sync date starts with today's
        // date.
        assertEquals(1, contar("select count(*) from sincronizacion where tipo='1'"));
        assertTrue(DataAccessObject.getUltimaSincronizacion().startsWith(Utils.getStrDateActual()));
    }

    @Test
    public void downloadForACompanyTheServerDoesNotKnowIsRefused() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        // A company id the server does not know makes the download refuse. The item table stays
        // empty, so nothing is written before the refusal.
        Contexto.parametro.setRuc("0999999999001");
        AppRun.descargar(main);
        assertEquals("Empresa no autorizada", AppRun.ultimoAviso());
        assertEquals(0, contar("select count(*) from item"));
    }

    @Test
    public void uploadSendsPendingOrdersCollectionsAndVisits() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        // The download supplies the customers, items and invoices that the orders and the
        // collection refer to.
        AppRun.descargar(main);
        grabarPedido(101, "1001", 24, 0.35);
        // char(10) puts a real newline in the note. The statement updates every order, but only
        // one exists.
        ejecutar("update pedido set nota = 'Dejar en bodega' || char(10) || 'cobra el chofer'");
        grabarCobro(102, 1202, 2, 1, 40.0);
        grabarVisita(103, 2, "Local cerrado");
        // Only orders and collections are counted here; the three visits are checked after the
        // upload.
        assertEquals(1, DataAccessObject.getPedidosPendientes());
        assertEquals(1, DataAccessObject.getCobrosPendientes());

        AppRun.menu(main, R.id.mnucargar);
        // Each record is marked sent when its own answer comes, the last ones maybe after the message.
        AppRun.esperar(() -> !MainActivity.progress.isShowing() && contar("select count(*) from notavisita where sincronizado=0") == 0);

        assertEquals("Proceso exitoso", AppRun.ultimoAviso());
        List<CompanyServer.Received> pedidos = AppRun.server.orders();
        assertEquals(1, pedidos.size());
        assertEquals("17", pedidos.get(0).idc);
        assertEquals("101", pedidos.get(0).head.get("IDCUSTOMER"));
        assertEquals("1001", pedidos.get(0).lines.get(0).get("IDITEM"));
        assertEquals("24.0", pedidos.get(0).lines.get(0).get("QUANTITY"));
        List<CompanyServer.Received> cobros = AppRun.server.collections();
        assertEquals(1, cobros.size());
        assertEquals("1202", cobros.get(0).lines.get(0).get("IDINVOICE"));
        // Three visits arrive: one logged by the order, one by the collection, and the one written
        // directly.
        assertEquals(3, AppRun.server.visits().size());
        assertEquals(2, AppRun.server.frames().size());
        // The newline in the note travels unescaped between the frame's pipe separators.
        assertTrue(AppRun.server.frames().stream().anyMatch(f -> f.get("trama").contains("|Dejar en bodega\ncobra el chofer|")));
        // After the answers arrive, everything is flagged as sent, the order's lines included.
        assertEquals(0, DataAccessObject.getPedidosPendientes());
        assertEquals(0, DataAccessObject.getCobrosPendientes());
        assertEquals(0, contar("select count(*) from notavisita where sincronizado=0"));
        assertEquals(0, contar("select count(*) from pedidodet where sincronizado=0"));

        // Nothing left: the button sends nothing again.
        AppRun.pulsar(main, R.id.fab);
        AppRun.esperar(() -> !MainActivity.progress.isShowing());
        assertEquals("Proceso exitoso", AppRun.ultimoAviso());
        assertEquals(1, AppRun.server.orders().size());
        assertEquals(3, AppRun.server.visits().size());
    }

    @Test
    public void uploadKeepsPendingTheOrderTheServerRefuses() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        grabarPedido(101, "1001", 24, 0.35);
        grabarPedido(102, "1002", 6, 1.50);
        // A brace in the note breaks the order's frame: the server answers "@@" to that one.
        ejecutar("update pedido set nota = 'entregar {urgente}' where idcustomer = 102");

        AppRun.menu(main, R.id.mnucargar);
        // The wait lasts until one order is accepted and both frames have been sent. The sleep and
        // the idle then let late answers run on the main thread before the flags are read.
        AppRun.esperar(() -> AppRun.server.orders().size() == 1 && AppRun.server.frames().size() == 2 && !MainActivity.progress.isShowing());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("101", AppRun.server.orders().get(0).head.get("IDCUSTOMER"));
        // Only the refused order, customer 102's, stays pending.
        assertEquals(1, DataAccessObject.getPedidosPendientes());
        assertEquals(1, contar("select count(*) from pedido where sincronizado=0 and idcustomer=102"));
    }

    @Test
    public void timerServiceUploadsEveryIntervalOfMinutes() throws Exception {
        // User 6 syncs on line, every minute.
        MainActivity main = AppRun.ingresar("6", "lparedes", "clave6");
        // The login starts TimerService; its intent is kept so that the test can start the service
        // by hand.
        Intent servicio = shadowOf(main).getNextStartedService();
        assertEquals(TimerService.class.getName(), servicio.getComponent().getClassName());
        AppRun.descargar(main);
        // The service has stopped itself after its first command, yet the loop below shows the
        // uploads at each interval still happen.
        TimerService timer = Robolectric.buildService(TimerService.class, servicio).create().startCommand(0, 1).get();
        assertTrue(shadowOf(timer).isStoppedBySelf());
        // Started again, as when the main screen is opened again: still one sync per interval.
        Robolectric.buildService(TimerService.class, servicio).create().startCommand(0, 2);

        // Each round saves one order. After 59 seconds nothing new is sent (vez - 1 orders), and
        // the 60th second sends it. Round 1 goes 0 then 1, and round 2 goes 1 then 2. The zero
        // advance after the sleep runs tasks that background work posted meanwhile.
        for (int vez = 1; vez <= 2; vez++) {
            grabarPedido(105, "1002", 6, 1.50);
            avanzar(Duration.ofSeconds(59));
            Thread.sleep(300);
            avanzar(Duration.ZERO);
            assertEquals(vez - 1, AppRun.server.orders().size());
            avanzar(Duration.ofSeconds(1));
            final int enviados = vez;
            AppRun.esperar(() -> AppRun.server.orders().size() == enviados && DataAccessObject.getPedidosPendientes() == 0);
            Thread.sleep(300);
            assertEquals(vez, AppRun.server.frames().size());
        }
        assertEquals("4", AppRun.server.orders().get(1).head.get("IDSALESMAN"));
    }

    private static void avanzar(Duration tiempo) {
        // idleFor moves the main Looper's clock forward and runs the tasks that fall due;
        // Duration.ZERO runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(tiempo);
    }

    @Test
    public void pushDownloadCommandDownloadsSilentlyAndOtherPushesNotify() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        // The latest dialog is kept, so the assertSame below proves the push download opened no
        // dialog.
        Dialog antes = ShadowDialog.getLatestDialog();
        // A CMD push with DOWNLOAD runs the full download with no confirmation and logs one sync
        // row.
        Robolectric.buildService(MiGcmListenerService.class, push("CMD", "DOWNLOAD", null)).create().startCommand(0, 1);
        AppRun.esperar(() -> "Proceso exitoso".equals(AppRun.ultimoAviso()));
        assertSame(antes, ShadowDialog.getLatestDialog());
        assertEquals(6, contar("select count(*) from item"));
        assertEquals(4, contar("select count(*) from cliente"));
        assertEquals(3, contar("select count(*) from cxc"));
        assertEquals(1, contar("select count(*) from sincronizacion"));

        // An MSG push posts one notification with the push's title and message; tapping it opens
        // MainActivity.
        Robolectric.buildService(MiGcmListenerService.class, push("MSG", "Nueva lista de precios", "Aviso")).create().startCommand(0, 2);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals("Aviso", shadowOf(avisos.get(0)).getContentTitle().toString());
        assertEquals("Nueva lista de precios", shadowOf(avisos.get(0)).getContentText().toString());
        Intent abre = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
    }

    private static Intent push(String tipo, String mensaje, String titulo) {
        // The extras are the fields the listener service reads; title is null for a command.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiGcmListenerService.class);
        intent.putExtra("from", "sender");
        intent.putExtra("tipo", tipo);
        intent.putExtra("message", mensaje);
        intent.putExtra("title", titulo);
        return intent;
    }

    @Test
    public void tokenRefreshRegistersTheDeviceAsTheStartDoes() throws Exception {
        AppRun.ingresar("5", "atorres", "1234");
        // The login registers the device once. A token refresh registers it again with the same
        // fields, including the token InstanceID returns for the sender id.
        AppRun.esperar(() -> AppRun.server.devices().size() == 1);
        Robolectric.buildService(MiInstanceIDListenerService.class).create().startCommand(0, 1);
        AppRun.esperar(() -> AppRun.server.devices().size() == 2);

        Map<String, String> inicio = AppRun.server.devices().get(0);
        Map<String, String> renovado = AppRun.server.devices().get(1);
        assertEquals(inicio, renovado);
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication())
                .getToken(RuntimeEnvironment.getApplication().getString(R.string.sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, renovado.get("tokengmc"));
        assertEquals(AppRun.RUC, renovado.get("ruc"));
        assertEquals("5", renovado.get("idusuario"));
        assertEquals("atorres", renovado.get("login"));
    }

    @Test
    public void refusedLicenceBlocksTheDrawerAndTheNextStart() throws Exception {
        AppRun.ingresar("5", "atorres", "1234");
        // The main screen started again: the vendor's service refuses the licence.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refusal arrives asynchronously, so the test waits for the autorizado flag to drop to
        // 0.
        AppRun.esperar(() -> Contexto.autorizado == 0);
        Dialog antes = ShadowDialog.getLatestDialog();
        // The activities already started are drained, so the null check below covers only what the
        // drawer starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what earlier screens started (the launcher asks for permissions)
        }

        // With the licence refused, the update entry only shows the message and opens no
        // confirmation dialog.
        AppRun.menu(main, R.id.mnuactualizar);
        assertEquals("Empresa no autorizada para usar el sistema", AppRun.ultimoAviso());
        assertSame(antes, ShadowDialog.getLatestDialog());
        // The order entry starts nothing, and the main screen stays open.
        AppRun.menu(main, R.id.mnuhacerpedidos);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // The reset makes sure the message read next comes from this new start, which finishes its
        // screen right away.
        ShadowToast.reset();
        MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(otra.isFinishing());
        assertEquals("Empresa no autorizada para usar el sistema", AppRun.ultimoAviso());
    }

    @Test
    public void reportedExceptionReachesTheCrashStoreAsJson() throws Exception {
        // GhostM gave ACRA Parametros.urlAcra at the application's start, before the stand-in was up.
        ACRA.getConfig().setFormUri(AppRun.url() + "/acra-ghost/_design/acra-storage/_update/report");
        // Sends a report without throwing the exception.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("prueba de informe"));

        // ACRA sends from its own thread; the report is in once that thread has ended.
        long fin = System.currentTimeMillis() + 15000;
        // The loop ends when a report is in and no sending thread remains, or after 15 seconds,
        // whichever comes first.
        while ((AppRun.server.crashReports().isEmpty() || acraEnviando()) && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
        }
        assertEquals(1, AppRun.server.crashReports().size());
        // The body is parsed as JSON; its stack trace carries the exception's message, and it
        // holds the app's package.
        JSONObject informe = new JSONObject(AppRun.server.crashReports().get(0));
        assertTrue(informe.getString("STACK_TRACE").contains("prueba de informe"));
        assertEquals("com.zenromex", informe.getString("PACKAGE_NAME"));
    }

    private static boolean acraEnviando() {
        // Sending threads are found by their class name among all live threads.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("org.acra.SendWorker")) return true;
        }
        return false;
    }
}
