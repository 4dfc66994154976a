/*
 * Runs DataAccessObject against a real SQLite database under Robolectric. Each test writes rows
 * with AppRun.grabar (a table name, then column and value pairs), reads them back through the
 * DAO's query methods and checks the objects those methods assemble. The @Before step links the
 * DAO to the application, empties every table in TABLAS and installs salesman 7 as the current
 * user, so no rows carry over from one test to the next. The helpers write the fixed customer 1,
 * orders for salesman 7, and a collection header together with its one item row.
 */
package com.zenromex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zenromex.AppRun;
import com.zenromex.entities.Customer;
import com.zenromex.entities.Pedido;
import com.zenromex.entities.Promocion;
import com.zenromex.entities.Recaudacion;
import com.zenromex.entities.Usuario;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Robolectric supplies the Android application and a working SQLite, so the DAO's database calls
 * run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAccessObjectTest {

    /**
     * Lists every table any test writes to. A table that a new test starts using must be added
     * here, or its rows stay behind for the next test.
     */
    private static final String[] TABLAS = {"cliente", "detallevisita", "item", "pedido", "pedidodet", "cxc",
            "RECAUDACION", "ITEMRECAUDACION", "Ghost_08", "Ghost_08item", "Ghost_08accion"};

    @Before
    public void abrirBase() {
        // As the app does on start: the context first, then alterTable for the later tables and columns.
        DataAccessObject.contexto = RuntimeEnvironment.getApplication();
        DataAccessObject.alterTable();
        // The DAO keeps its helper in a static field, so the file outlives one test: empty what the tests write.
        for (String tabla : TABLAS) {
            DataAccessObject.deleteDatos(tabla);
        }
        // Salesman 7 becomes the current user, and every order and collection the helpers write
        // carries that same id.
        Usuario usuario = new Usuario();
        usuario.setIdsalesman(7);
        Contexto.usuario = usuario;
    }

    /**
     * Writes customer 1 with its ruc and tipocliente 2, plus a detallevisita row for it. Every
     * order and collection helper points at customer 1.
     */
    private static void grabarCliente() {
        AppRun.grabar("cliente", "id", 1, "ruc", "0912345678", "name", "ANA PEREZ", "tipocliente", 2);
        AppRun.grabar("detallevisita", "idvisita", 1, "idcliente", 1);
    }

    /**
     * Writes an order stamped with the current time. sincronizado 0 leaves it pending and 1 marks
     * it as sent, which the pending-count test relies on. The total 7.5 matches the first test's
     * two lines: 2 × 2.5 + 1 × 2.5.
     */
    private static void grabarPedido(int id, int sincronizado) {
        AppRun.grabar("pedido", "id", id, "idcustomer", 1, "idsalesman", 7, "t_ini", Utils.getStrDateTimeActual(),
                "t_fin", Utils.getStrDateTimeActual(), "total", "7.5", "sincronizado", sincronizado);
    }

    /**
     * Writes a collection header dated today and not voided, plus one ITEMRECAUDACION row with the
     * same id that applies the same amount to invoice idInvoice, instalment 1. It is dated today
     * because the tests query getRecaudaciones with Utils.getStrDateActual().
     */
    private static void grabarCobro(int id, String monto, int idInvoice) {
        AppRun.grabar("RECAUDACION", "ID", id, "IDTIPOPAGO", 1, "MONTO", monto, "FECHA", Utils.getStrDateActual(),
                "HORA", "10:00:00", "IDCLIENTE", 1, "VOID", 0, "IDVENDEDOR", 7, "FECHADOC", Utils.getStrDateActual(),
                "REFERENCIA", "", "NOTA", "", "NUMERORECIBO", "R" + id, "idgrupo", 1);
        AppRun.grabar("ITEMRECAUDACION", "ID", id, "IDFAC", idInvoice, "IDREC", id, "MONTO", monto, "TIPO", 0,
                "IDCUOTA", 1, "CUOTA", 1);
    }

    /**
     * Writes one record of each kind and checks that the DAO links them: the customer found by
     * ruc, the order with both lines and their item, and the collection with its line and its
     * customer.
     */
    @Test
    public void freshDatabaseGivesBackCustomerOrderAndCollection() {
        grabarCliente();
        AppRun.grabar("item", "id", 10, "name", "JABON", "iva", 1);
        grabarPedido(1, 0);
        AppRun.grabar("pedidodet", "id", 1, "idpedido", 1, "linea", 1, "iditem", 10, "iditemprom", 10, "cantidad", 2, "precio", "2.5");
        AppRun.grabar("pedidodet", "id", 2, "idpedido", 1, "linea", 2, "iditem", 10, "iditemprom", 10, "cantidad", 1, "precio", "2.5");
        grabarCobro(1, "12.34", 55);

        // The filter starts with " and", so it is added after the conditions of the DAO's own
        // query rather than forming a where clause.
        Customer cliente = DataAccessObject.getCustomers(" and ruc='0912345678'").get(0);
        assertEquals("ANA PEREZ", cliente.getName());
        Pedido pedido = DataAccessObject.getPedidosAll(" where id=1").get(0);
        assertEquals(2, pedido.getDetalle().size());
        // Each detail line must carry its item row: iditem 10 resolves to JABON.
        assertEquals("JABON", pedido.getDetalle().get(0).getItem().getName());
        assertEquals(1, pedido.getCustomer().getId());
        Recaudacion cobro = DataAccessObject.getRecaudaciones(-1, Utils.getStrDateActual(), "", "").get(0);
        // Uses compareTo rather than equals, because BigDecimal.equals also compares scale, so
        // 12.34 read back with a different scale would fail equals.
        assertEquals(0, new BigDecimal("12.34").compareTo(cobro.getMonto()));
        assertEquals(1, cobro.getItemsRecList().size());
        assertEquals("0912345678", cobro.getCliente().getRuc());
    }

    @Test
    public void pendingCountsDropOnceMarkedSynchronised() {
        grabarCliente();
        grabarPedido(1, 0);
        grabarPedido(2, 1);
        grabarCobro(1, "5", 55);
        assertEquals(1, DataAccessObject.getPedidosPendientes());
        assertEquals(1, DataAccessObject.getCobrosPendientes());

        // Passes the pending orders and today's collections to the two update methods. After those
        // calls, both pending counts must be zero.
        DataAccessObject.ActualizarPedidos(DataAccessObject.getPedidosAll(" where sincronizado=0"));
        DataAccessObject.ActualizarRecaudaciones(DataAccessObject.getRecaudaciones(-1, Utils.getStrDateActual(), "", ""));

        assertEquals(0, DataAccessObject.getPedidosPendientes());
        assertEquals(0, DataAccessObject.getCobrosPendientes());
    }

    @Test
    public void itemPromotionComesBackWithItsCustomerType() {
        AppRun.grabar("item", "id", 10, "name", "JABON");
        // The Ghost_08 row with id 3 is what comes back as the Promocion. Its item and accion rows
        // point back to it through id_ghost_08 = 3 and to item 10 through iditem and iditemprom.
        AppRun.grabar("Ghost_08", "id", 3, "name", "10+1", "agotarstock", 1, "tipo_cliente", 2, "void", 0, "estado", 1, "ya", 0);
        AppRun.grabar("Ghost_08item", "id", 1, "id_ghost_08", 3, "iditem", 10);
        AppRun.grabar("Ghost_08accion", "id", 1, "id_ghost_08", 3, "cantbase", 10, "cantprom", 1, "iditemprom", 10, "tipo", 1);

        Promocion promocion = DataAccessObject.getItems(" where item.id = '10'").get(0).getPromocions().get(0);

        assertEquals(3, promocion.getId());
        assertEquals(2, promocion.getTipo_cliente());
        assertEquals(1, promocion.getEstado());
        // The void column comes back through getCvoid.
        assertEquals(0, promocion.getCvoid());
        assertEquals(10, promocion.getPromocionDetalles().get(0).getIditem());
        assertEquals(10, promocion.getPromocionAccions().get(0).getCantbase());
    }

    @Test
    public void debtBalanceFallsWithCollectionAndComesBackWhenVoided() {
        grabarCliente();
        AppRun.grabar("cxc", "referencia", "001-001-15", "fecha", "2024-01-10", "vence", "2024-02-10", "total", 100,
                "saldo", 100, "cuota", 1, "idcustomer", 1, "idcuota", 1, "idInvoice", 55);
        String deudas = "where saldo > 0 and idcustomer = 1 order by vence asc";
        // A collection of 30 as the debts screen records it: header, line, then the new balance.
        grabarCobro(1, "30", 55);
        // The test works out the new balance 70 = 100 − 30 itself and passes it in together with
        // invoice 55.
        DataAccessObject.ActualizarDeuda(70, 55, 1, 1);
        assertEquals(70.0, DataAccessObject.getDeudas(deudas).get(0).getSaldo(), 0.001);

        String vigentes = " where sincronizado =0 and r.void = 0  and r.idcliente = 1";
        ArrayList<Recaudacion> cobros = DataAccessObject.getRecaudaciones(vigentes);
        // Voiding must add the 30 back to invoice 55's balance and drop the collection from the
        // list of unvoided ones.
        DataAccessObject.AnularRecaudacion(cobros.get(0));

        assertEquals(100.0, DataAccessObject.getDeudas(deudas).get(0).getSaldo(), 0.001);
        assertTrue(DataAccessObject.getRecaudaciones(vigentes).isEmpty());

        // A collection that paid no debt (no item rows) is voided too, and the next one still is.
        grabarCobro(2, "15", 55);
        grabarCobro(3, "20", 55);
        // Removing every ITEMRECAUDACION row leaves collections 2 and 3 with no lines at all.
        DataAccessObject.deleteDatos("ITEMRECAUDACION");
        // The list is read again before each call, so get(0) each time is the first collection not
        // yet voided. Two calls must therefore empty the list.
        DataAccessObject.AnularRecaudacion(DataAccessObject.getRecaudaciones(vigentes).get(0));
        DataAccessObject.AnularRecaudacion(DataAccessObject.getRecaudaciones(vigentes).get(0));
        assertTrue(DataAccessObject.getRecaudaciones(vigentes).isEmpty());
    }
}
