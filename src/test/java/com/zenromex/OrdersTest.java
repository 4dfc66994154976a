/*
 * Robolectric tests that drive the order-taking screens end to end and check both what the screens
 * show and what was stored, sent or printed. Every test first logs in with AppRun.ingresar and
 * downloads data with AppRun.descargar. It then reaches the customer screen from the drawer and
 * opens an order screen. The private helpers build on each other: cliente, then nuevoPedido, then
 * agregar, which runs buscarPorCodigo, escribirUnidades and the add button. Results are read back
 * through the screens' views, DataAccessObject, the Android shadows and AppRun's server and
 * printer.
 */
package com.zenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.db.DataBaseHelper;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.entities.Pedido;
import com.zenromex.utils.Contexto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The Robolectric runner supplies the Android framework that shadowOf, ShadowToast and the main
 * Looper below rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from what AppRun.iniciar prepares rather
        // than from the previous test's screens.
        AppRun.iniciar();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so AppRun.detener always pairs
        // with the iniciar above.
        AppRun.detener();
    }

    /** The customer screen from the drawer, with a customer picked from the RUC suggestions. */
    private static SelectClientActivity cliente(MainActivity main, String ruc) {
        // AppRun.siguiente returns the activity that main started. The cast fails with
        // ClassCastException if the drawer item opened any other screen.
        AppRun.menu(main, R.id.mnuhacerpedidos);
        SelectClientActivity pantalla = (SelectClientActivity) AppRun.siguiente(main);
        // Picking the RUC from the txtCedula suggestions is what loads the customer. The tests
        // then read the name, debts and orders from this screen.
        AppRun.sugerencia((AutoCompleteTextView) pantalla.findViewById(R.id.txtCedula), ruc);
        return pantalla;
    }

    /** The row the customer screen shows for an order not yet sent. */
    private static android.view.View filaPedido(SelectClientActivity pantalla) {
        ListView pedidos = (ListView) pantalla.findViewById(R.id.lstPedidos);
        // Exactly one pending order must be listed, so position 0 is that order. A null
        // convertView makes the adapter build a fresh row whose buttons callers click.
        assertEquals(1, pedidos.getAdapter().getCount());
        return pedidos.getAdapter().getView(0, null, pedidos);
    }

    /** A new order for the customer: its screen, then "Pedido". */
    private static PedidosActivity nuevoPedido(MainActivity main, String ruc) {
        SelectClientActivity pantalla = cliente(main, ruc);
        // Pressing "Pedido" may be refused, for example for an overdue customer. In that case the
        // cast on the next line fails, because no PedidosActivity was started.
        AppRun.pulsar(pantalla, R.id.btnCrearPedido);
        return (PedidosActivity) AppRun.siguiente(pantalla);
    }

    /** An item looked up by its code, as leaving the code field does (with the online stock's answer in). */
    private static void buscarPorCodigo(PedidosActivity p, String codigo) throws InterruptedException {
        EditText txtCodigo = (EditText) p.findViewById(R.id.txtCodigoProducto);
        // The lookup runs when focus leaves the code field. Focus has to be in the field before
        // the text is set, and must then move away (to txtUnidades) to fire it.
        txtCodigo.requestFocus();
        txtCodigo.setText(codigo);
        p.findViewById(R.id.txtUnidades).requestFocus();
        // The add button is polled rather than read once because the lookup, including the online
        // stock answer, finishes asynchronously. An enabled button is the sign that it is done.
        AppRun.esperar(() -> p.findViewById(R.id.btnAgregar).isEnabled());
    }

    /** An item looked up by its code, the units typed and added. */
    private static void agregar(PedidosActivity p, String codigo, String unidades) throws InterruptedException {
        buscarPorCodigo(p, codigo);
        escribirUnidades(p, unidades);
        AppRun.pulsar(p, R.id.btnAgregar);
    }

    private static void escribirUnidades(PedidosActivity p, String unidades) {
        EditText txtUnidades = (EditText) p.findViewById(R.id.txtUnidades);
        txtUnidades.requestFocus();
        txtUnidades.setText(unidades);
        // Moving focus off the units field makes the screen take in the typed units.
        // aFullBoxTakesTheBoxPrice reads the recalculated partials this way without adding a line.
        p.findViewById(R.id.txtNombreProducto).requestFocus();
    }

    /** The order's second and last line, the one its promotion added. */
    private static DetallePedido lineaGratis(PedidosActivity p) {
        ListView lineas = (ListView) p.findViewById(R.id.lstDetalle);
        // Exactly two lines are required, so the promotion line is always the second. isPromocion
        // guards against the list order putting a bought line there.
        assertEquals(2, lineas.getAdapter().getCount());
        DetallePedido gratis = (DetallePedido) lineas.getAdapter().getItem(1);
        assertTrue(gratis.isPromocion());
        return gratis;
    }

    /** The row the order's list shows for that item's line. */
    private static android.view.View fila(PedidosActivity p, String item) {
        ListView lineas = (ListView) p.findViewById(R.id.lstDetalle);
        // A linear scan over fresh row views, matching the shown product name exactly. If no row
        // matches, the test fails through the AssertionError below instead of a null view.
        for (int i = 0; i < lineas.getAdapter().getCount(); i++) {
            android.view.View fila = lineas.getAdapter().getView(i, null, lineas);
            if (((TextView) fila.findViewById(R.id.txtNombreProducto)).getText().toString().equals(item)) return fila;
        }
        throw new AssertionError(item + " not shown");
    }

    @Test
    public void customerShowsDebtsAndOverdueRefusesOrder() throws Exception {
        // Logs in as user 5 with that password.
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        SelectClientActivity pantalla = cliente(main, "1710000001001");
        assertEquals("JUAN PEREZ", AppRun.texto(pantalla, R.id.txtCliente));
        assertEquals(1, ((ListView) pantalla.findViewById(R.id.lstDeudas)).getAdapter().getCount());
        assertEquals("Nro. Docs.: 1", AppRun.texto(pantalla, R.id.txtNumDoc));
        // Each getNextStartedActivity call removes one recorded start, so this loop empties the
        // queue. Without it, the null check after the refusal could see a start recorded earlier.
        while (shadowOf(pantalla).getNextStartedActivity() != null) {
            // screens started before: not this test's
        }
        AppRun.pulsar(pantalla, R.id.btnCrearPedido);
        // The refusal compares days overdue against the customer's allowed days: here 60 against
        // 30.
        assertEquals("No se puede realizar pedido, el cliente tiene 60 dias de vencido. Días permitidos al cliente:30",
                AppRun.ultimoAviso());
        // No screen may open after the refusal.
        assertEquals(null, shadowOf(pantalla).getNextStartedActivity());

        // debts not yet due (in 10 and 50 days, 45 days of credit): the order screen opens
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        assertEquals("ROSA GUAMAN", AppRun.texto(p, R.id.txtCliente));
    }

    @Test
    public void savedOrderWritesRowsLowersStockNotifiesAndIsSent() throws Exception {
        MainActivity main = AppRun.ingresar("6", "lparedes", "clave6");
        AppRun.descargar(main);
        // the server gives user 6 NOTIFICA_GESTION 3: an SMS and a mail to the supervisor
        PedidosActivity p = nuevoPedido(main, "1710000005001");
        agregar(p, "JN1000", "3");
        // The second item is chosen from the name suggestions instead of by code, so both lookup
        // paths feed the same order.
        AppRun.sugerencia((AutoCompleteTextView) p.findViewById(R.id.txtNombreProducto), "PAPAS");
        escribirUnidades(p, "2");
        AppRun.pulsar(p, R.id.btnAgregar);
        // The total covers both lines: 3 of JN1000 and 2 of PAPAS.
        assertEquals("7.50", AppRun.texto(p, R.id.txtTotal));

        // payment form DOC (documents) opens the payments
        ((Spinner) p.findViewById(R.id.cboFormaPago)).setSelection(2);
        // Idling the main Looper lets the spinner's selection listener run and show the payments
        // dialog that ultimoDialogo returns.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog pagos = AppRun.ultimoDialogo();
        AppRun.elegir((Spinner) pagos.findViewById(R.id.cboFP), "CHEQUE");
        ((EditText) pagos.findViewById(R.id.txtMonto)).setText("7.50");
        ((EditText) pagos.findViewById(R.id.txtNumero)).setText("000123");
        pagos.findViewById(R.id.btnAgregar).performClick();
        // One cheque for 7.50 covers the 7.50 total, so nothing remains to pay.
        assertEquals("0.00", ((TextView) pagos.findViewById(R.id.txtPorPagar)).getText().toString());
        AppRun.contestar(android.app.AlertDialog.BUTTON_POSITIVE);

        AppRun.pulsar(p, R.id.btnGrabar);
        assertEquals("Pedido Registrado", AppRun.ultimoAviso());
        // Only one order exists in this test, so index 0 is the one just saved.
        Pedido pedido = DataAccessObject.getPedidosAll("").get(0);
        assertEquals(2, pedido.getDetalle().size());
        assertEquals(1, pedido.getDetallePago().size());
        assertEquals("CHEQUE", pedido.getDetallePago().get(0).getFormaPago());
        assertEquals(7.50, pedido.getDetallePago().get(0).getMonto(), 0.001);
        // JN1000 is item 1002, as chosenWarehouseGivesTheStock shows. There its stock is 96 in
        // warehouse 1 and 36 in warehouse 2, totalling 132, and 132 - 3 sold = 129.
        assertEquals(129.0, DataAccessObject.getItems(" where item.id=1002").get(0).getStock(), 0.001);
        assertEquals(198.0, DataAccessObject.getItems(" where item.id=1003").get(0).getStock(), 0.001);
        assertEquals("REGISTRO AUTOMATICO POR PEDIDO", DataAccessObject.getNotaVisita("").get(0).getNota());
        // The quotes in the customer's name must reach the SMS text unchanged.
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("PEDRO \"PERICO\" LOPEZ"));
        // Upload and mail happen asynchronously, so the test polls AppRun's fake server until both
        // have arrived before reading them.
        AppRun.esperar(() -> AppRun.server.orders().size() == 1 && AppRun.server.mails().size() == 1);
        assertEquals(2, AppRun.server.orders().get(0).lines.size());
        assertEquals("supervisor@andina.example", AppRun.server.mails().get(0).get("para"));
        // The mail body is HTML, and the customer name appears inside it with its quotes
        // unescaped.
        assertTrue(AppRun.server.mails().get(0).get("contenido").contains("<b>Cliente: </b>PEDRO \"PERICO\" LOPEZ</p>"));
    }

    @Test
    public void chosenWarehouseGivesTheStock() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        AppRun.pulsar(p, R.id.btnBodega);
        android.app.AlertDialog bodegas = AppRun.ultimoDialogo();
        AppRun.elegir((Spinner) bodegas.findViewById(R.id.cboBodega), "SUCURSAL SUR");
        // Confirming the dialog makes SUCURSAL SUR the warehouse for the lookups and the save that
        // follow.
        AppRun.contestar(android.app.AlertDialog.BUTTON_POSITIVE);
        buscarPorCodigo(p, "JN1000");
        // The shown text is passed as the message, so a failure reports what the screen actually
        // said.
        assertTrue(AppRun.texto(p, R.id.txtEmpresa), AppRun.texto(p, R.id.txtEmpresa).startsWith("Stock: 36.0 "));
        escribirUnidades(p, "5");
        AppRun.pulsar(p, R.id.btnAgregar);
        AppRun.pulsar(p, R.id.btnGrabar);

        // The saved order keeps the chosen warehouse.
        assertEquals(2, DataAccessObject.getPedidosAll("").get(0).getBodega().getId());
        // Only the chosen warehouse loses stock: 36 - 5 = 31 in warehouse 2, while warehouse 1
        // stays at 96.
        assertEquals(31.0, DataAccessObject.getStock(2, 1002), 0.001);
        assertEquals(96.0, DataAccessObject.getStock(1, 1002), 0.001);
    }

    @Test
    public void pickedPriceSkipsTheDiscountLimitForItsLineOnly() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        buscarPorCodigo(p, "JN1000");
        // A long press on the price field opens a list of prices. The fifth entry (index 4) is
        // picked.
        p.findViewById(R.id.txtPrecioEdicion).performLongClick();
        shadowOf(AppRun.ultimoDialogo()).clickOnItem(4);
        escribirUnidades(p, "1");
        AppRun.pulsar(p, R.id.btnAgregar);
        ListView lineas = (ListView) p.findViewById(R.id.lstDetalle);
        // The picked price is accepted, and the line is added without the discount limit stopping
        // it.
        assertEquals(1, lineas.getAdapter().getCount());

        // The next item at a typed price far below its own is refused.
        buscarPorCodigo(p, "PF150");
        ((EditText) p.findViewById(R.id.txtPrecioEdicion)).setText("0.10");
        escribirUnidades(p, "1");
        AppRun.pulsar(p, R.id.btnAgregar);
        // The message is checked by prefix only, since it goes on past this text. The line count
        // staying at 1 shows that nothing was added.
        assertTrue(AppRun.ultimoAviso(), AppRun.ultimoAviso().startsWith("El descuento esta fuera de lo permitido"));
        assertEquals(1, lineas.getAdapter().getCount());
    }

    @Test
    public void amountPromotionGivesOnePerTenDollars() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        // One DETERGENTE free for every $10 of DETERGENTE.
        AppRun.grabar("Ghost_08", "id", 2, "name", "DETERGENTE POR MONTO", "agotarstock", 0, "tipo_cliente", 0, "void", 0, "estado", 1, "ya", 0);
        AppRun.grabar("Ghost_08item", "id", 2, "id_ghost_08", 2, "iditem", 1005);
        AppRun.grabar("Ghost_08accion", "id", 2, "id_ghost_08", 2, "cantbase", 10, "cantprom", 1, "descuento", 0, "precio", 0,
                "iditemprom", 1005, "tipo", 2, "name", "DETERGENTE GRATIS");
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        // 4 at 3.10: $12.40
        agregar(p, "DT1000", "4");

        DetallePedido gratis = lineaGratis(p);
        // $12.40 over a $10 base gives 1.24, and one free unit is given, so the fraction is
        // dropped.
        assertEquals(1.0, gratis.getCantidad(), 0.001);
    }

    @Test
    public void orderLinesSortByItemHighestFirst() {
        ArrayList<DetallePedido> lineas = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            DetallePedido linea = new DetallePedido();
            Item item = new Item();
            // The remainder is taken after multiplying, so this is 1000 + (i * 7) % 40. Because 7
            // and 40 share no factor, i = 0..39 yields each of 1000..1039 exactly once in
            // scrambled order (i = 1 gives 1007, i = 6 gives 1002).
            item.setId(String.valueOf(1000 + i * 7 % 40));
            linea.setItemPadre(item);
            lineas.add(linea);
        }
        Collections.sort(lineas, DetallePedido.DetalleMaster);
        for (int i = 1; i < lineas.size(); i++) {
            // Strict ">" demands descending order with no ties, which the distinct ids make
            // possible. The ids are compared as numbers. All are four digits, so text and numeric
            // order agree here.
            assertTrue(Integer.parseInt(lineas.get(i - 1).getItemPadre().getId()) > Integer.parseInt(lineas.get(i).getItemPadre().getId()));
        }
    }

    @Test
    public void promotionGivesOneFreePerTwelve() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        agregar(p, "AG500", "25");

        DetallePedido gratis = lineaGratis(p);
        // AG500 is item 1001, as onlineStockComesFromTheServer shows, so the free units are of the
        // item bought.
        assertEquals("1001", gratis.getItem().getId());
        // 25 units at one free per 12 gives 2 free, and the remaining 1 unit earns nothing.
        assertEquals(2.0, gratis.getCantidad(), 0.001);
        // only the 25 bought are charged (tier B of customer 102, IVA included)
        assertEquals("9.25", AppRun.texto(p, R.id.txtTotal));
    }

    @Test
    public void linesEditedAndDeleted() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        agregar(p, "JN1000", "3");
        agregar(p, "PF150", "2");

        fila(p, "JUGO DE NARANJA 1L").findViewById(R.id.btnEdit).performClick();
        android.app.AlertDialog editar = AppRun.ultimoDialogo();
        ((EditText) editar.findViewById(R.id.txtCantidad)).setText("6");
        // Confirming the edit dialog replaces the line's 3 units with 6.
        AppRun.contestar(android.app.AlertDialog.BUTTON_POSITIVE);
        // 6 x 1.45 + 2 x 1.05 (tier B), IVA 12%
        assertEquals("12.10", AppRun.texto(p, R.id.txtTotal));

        fila(p, "PAPAS FRITAS 150G").findViewById(R.id.btnBorrar).performClick();
        AppRun.contestar(android.app.AlertDialog.BUTTON_POSITIVE);
        // With the chips line gone, 8.70 × 1.12 = 9.744, shown as 9.74.
        assertEquals("9.74", AppRun.texto(p, R.id.txtTotal));
        assertEquals(1, ((ListView) p.findViewById(R.id.lstDetalle)).getAdapter().getCount());

        AppRun.pulsar(p, R.id.btnGrabar);
        Pedido pedido = DataAccessObject.getPedidosAll("").get(0);
        assertEquals(1, pedido.getDetalle().size());
        assertEquals(6.0, pedido.getDetalle().get(0).getCantidad(), 0.001);
        // The stored total keeps the unrounded 9.744 that the screen shows as 9.74.
        assertEquals(9.744, pedido.getTotal(), 0.001);
    }

    @Test
    public void aFullBoxTakesTheBoxPrice() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        // no user of the server has MODIFICA_PRECIO 3, the mode with a unit and a box price
        Contexto.usuario.setModificarPrecios(3);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        buscarPorCodigo(p, "JN1000");
        escribirUnidades(p, "6");
        // 12 to a box: under a box the unit price (C: 1.40), a full box the box price (D: 1.35); IVA 12%
        assertEquals("1.568", AppRun.texto(p, R.id.txtParcial1));
        // The partial for 6 units is 6 × 1.568 = 9.408.
        assertEquals("9.408", AppRun.texto(p, R.id.txtParcial));
        escribirUnidades(p, "12");
        // At 12 units the box price applies: 1.35 × 1.12 = 1.512.
        assertEquals("1.512", AppRun.texto(p, R.id.txtParcial1));
        AppRun.pulsar(p, R.id.btnAgregar);
        // 12 × 1.512 = 18.144, shown rounded as 18.14.
        assertEquals("18.14", AppRun.texto(p, R.id.txtTotal));
    }

    @Test
    public void onlineStockComesFromTheServer() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        // the local figure is behind the server's (480 in warehouse 1)
        DataAccessObject.ActualizarStock("1001", "-", 30.0, 1);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        ((android.widget.CheckBox) p.findViewById(R.id.chkStockLinea)).setChecked(true);
        buscarPorCodigo(p, "AG500");
        AppRun.esperar(() -> p.findViewById(R.id.btnAgregar).isEnabled());
        assertTrue(AppRun.texto(p, R.id.txtEmpresa), AppRun.texto(p, R.id.txtEmpresa).startsWith("Stk Línea:480.0 |Unidades x bulto:24.0"));
        // The server's figure also overwrites the local stock, not only the text on screen.
        assertEquals(480.0, DataAccessObject.getStock(1, 1001), 0.001);
    }

    @Test
    public void pendingOrderReopenedChangedAndDeleted() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        agregar(p, "JN1000", "3");
        AppRun.pulsar(p, R.id.btnGrabar);

        SelectClientActivity pantalla = cliente(main, "1710000002001");
        // The saved order now appears as pending on the customer screen.
        assertEquals("Nro. Pedidos: 1", AppRun.texto(pantalla, R.id.txtNumPedidos));
        filaPedido(pantalla).findViewById(R.id.btnEditar).performClick();
        p = (PedidosActivity) AppRun.siguiente(pantalla);
        // Reopening loads the saved line back into the order screen.
        assertEquals(1, ((ListView) p.findViewById(R.id.lstDetalle)).getAdapter().getCount());
        agregar(p, "PF150", "2");
        AppRun.pulsar(p, R.id.btnGrabar);
        ArrayList<Pedido> pedidos = DataAccessObject.getPedidosAll("");
        // Saving a reopened order updates it rather than adding a second one.
        assertEquals(1, pedidos.size());
        assertEquals(2, pedidos.get(0).getDetalle().size());
        // The id is kept so that payment rows can be looked up after the order is deleted.
        int id = pedidos.get(0).getId();

        pantalla = cliente(main, "1710000002001");
        filaPedido(pantalla).findViewById(R.id.btnBorrar).performClick();
        // The delete button asks for confirmation, and nothing is removed until the positive
        // answer.
        AppRun.contestar(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Nro. Pedidos: 0", AppRun.texto(pantalla, R.id.txtNumPedidos));
        assertEquals(0, DataAccessObject.getPedidosAll("").size());
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // its payments go with it: the next order takes the same id
        assertEquals(0, DatabaseUtils.longForQuery(db, "select count(*) from PAGOPEDIDOS where idpedido=?", new String[]{String.valueOf(id)}));
    }

    @Test
    public void orderPrintedOnThePickedPrinter() throws Exception {
        // The printer capture is set up before login, and its paper is read after printing.
        AppRun.Papel recibo = AppRun.impresora();
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        agregar(p, "JN1000", "3");
        AppRun.pulsar(p, R.id.btnGrabar);
        // After saving, the screen asks about printing, and the positive answer leads to the
        // printer choice.
        AppRun.contestar(android.app.AlertDialog.BUTTON_POSITIVE);
        AppRun.elegirImpresora(p);
        // Printing is asynchronous. The test waits for the footer's web address so that the whole
        // receipt is on paper before it is read.
        AppRun.esperar(() -> recibo.texto().contains("www.tienda.example"));
        String texto = recibo.texto();
        assertTrue(texto, texto.contains("DISTRIBUIDORA ANDINA CIA. LTDA.\nRUC:1790000000001\n"));
        assertTrue(texto, texto.contains("NOMBRE: ROSA GUAMAN\nDIRECCION: CALLE GUAYAQUIL 5-12\n"));
        // 3 x 1.45 (tier B), printed with IVA
        assertTrue(texto, texto.contains("    3.0|JUGO DE NARANJA 1L\n"));
        // 1.45 × 1.12 = 1.624, printed as 1.62, and 3 × 1.624 = 4.872, printed as 4.87.
        assertTrue(texto, texto.contains(" 1.62        4.87\n"));
        // "TOTAL:" is left-aligned in 27 columns. "4.87\n" is right-aligned in 12, and the newline
        // counts toward that width.
        assertTrue(texto, texto.contains(String.format("%-27s%12s", "TOTAL:", "4.87\n")));
    }

    @Test
    public void unreachablePrinterPrintsNothing() throws Exception {
        AppRun.Papel recibo = AppRun.impresora();
        // the shadow socket refuses to connect once closed
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppRun.IMPRESORA).createRfcommSocketToServiceRecord(AppRun.SPP);
        // Any connection attempt on this device's socket fails with this IOException.
        shadowOf(socket).setConnectException(new IOException("Host is down"));
        socket.close();
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        PedidosActivity p = nuevoPedido(main, "1710000002001");
        agregar(p, "JN1000", "3");
        AppRun.pulsar(p, R.id.btnGrabar);
        AppRun.contestar(android.app.AlertDialog.BUTTON_POSITIVE);
        AppRun.elegirImpresora(p);
        // The failure is reported only as this toast, so the test polls for it.
        AppRun.esperar(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        // No text at all reaches the paper when the connection fails.
        assertEquals("", recibo.texto());
    }
}
