package com.zenromex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.zenromex.db.DataAccessObject;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The launcher's settings, the login screen, the main screen, its backup and its exit. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        AppRun.iniciar();
    }

    @After
    public void tearDown() {
        AppRun.detener();
    }

    /** The app's screens started since the last look, latest first (the platform's permission request left out). */
    private static List<String> abiertas(Activity a) {
        List<String> pantallas = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) pantallas.add(i.getComponent().getShortClassName());
        }
        return pantallas;
    }

    /** An order and a collection saved on the device and not yet sent. */
    private static void pendientes() {
        ContentValues pedido = new ContentValues();
        pedido.put("id", 1);
        pedido.put("idcustomer", 1);
        pedido.put("t_fin", Utils.getStrDateTimeActual());
        pedido.put("sincronizado", 0);
        DataAccessObject.setDatos("pedido", pedido);
        ContentValues cobro = new ContentValues();
        cobro.put("ID", 1);
        cobro.put("MONTO", "5");
        cobro.put("FECHA", Utils.getStrDateActual());
        cobro.put("IDCLIENTE", 1);
        DataAccessObject.setDatos("RECAUDACION", cobro);
    }

    private static String mensaje(AlertDialog dialogo) {
        return shadowOf(dialogo).getMessage().toString();
    }

    @Test
    public void firstRunSavesTheSettingsAndOpensOneLoginScreen() throws Exception {
        ConfiguracionActivity conf = AppRun.abrir(ConfiguracionActivity.class);
        assertEquals("nothing saved yet: the settings screen stays", Collections.emptyList(), abiertas(conf));
        AppRun.escribir(conf, R.id.txtRuc, AppRun.RUC);
        AppRun.escribir(conf, R.id.txtUsuario, "5");
        AppRun.escribir(conf, R.id.txtBodega, "1");
        AppRun.pulsar(conf, R.id.chkImpresion);
        AppRun.pulsar(conf, R.id.btnGrabar);

        File archivo = new File(Environment.getExternalStorageDirectory(), "tecsicompreferences.config");
        String[] campos = new String(Files.readAllBytes(archivo.toPath())).split("\\|");
        assertEquals(AppRun.RUC + "|1||5", String.join("|", Arrays.copyOf(campos, 4)));
        assertEquals("printing ticked", "1", campos[5]);
        assertEquals(AppRun.RUC, DataAccessObject.getParametros().getRuc());
        assertEquals("5", DataAccessObject.getParametros().getUsuario());
        assertTrue(conf.isFinishing());
        assertEquals(Collections.singletonList(".LoginActivity"), abiertas(conf));
    }

    @Test
    public void laterStartGoesStraightToLoginWithTheSavedSettings() throws Exception {
        AppRun.configurar(AppRun.RUC, "5", "1");
        // A new start of the process: no settings in memory, the file stays.
        Contexto.parametro = null;

        ConfiguracionActivity conf = AppRun.abrir(ConfiguracionActivity.class);

        assertTrue(conf.isFinishing());
        assertEquals(Collections.singletonList(".LoginActivity"), abiertas(conf));
        assertEquals(AppRun.RUC, Contexto.parametro.getRuc());
        assertEquals("5", Contexto.parametro.getUsuario());
        assertEquals("1", Contexto.parametro.getBodega());
        assertEquals(AppRun.url(), Contexto.parametro.getUrl());
    }

    @Test
    public void loginOpensTheMainScreenWithCompanySalesmanAndPendingCounts() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        assertEquals(AppRun.RUC, AppRun.texto(main, R.id.txtRuc));
        assertEquals("DISTRIBUIDORA ANDINA CIA. LTDA.", AppRun.texto(main, R.id.txtEmpresa));
        assertEquals("ANA TORRES", AppRun.texto(main, R.id.txtVendedor));
        assertEquals("nothing pending", "", AppRun.texto(main, R.id.txtPendientes));

        pendientes();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("Pendientes de Envio: Pedidos:1  , Cobros:1", AppRun.texto(main, R.id.txtPendientes));
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsTheAnswerAndNoMainScreen() throws Exception {
        LoginActivity login = AppRun.configurar(AppRun.RUC, "5", "1");
        AppRun.pulsar(login, R.id.btnDescargar);
        AppRun.esperar(() -> !MainActivity.progress.isShowing());

        AppRun.escribir(login, R.id.txtLogin, "ATORRES");
        AppRun.escribir(login, R.id.txtClave, "4321");
        AppRun.pulsar(login, R.id.btnIngresar);
        assertEquals("Clave incorrecta", AppRun.ultimoAviso());

        // lparedes exists, but under user id 6: the settings name user 5.
        AppRun.escribir(login, R.id.txtLogin, "lparedes");
        AppRun.escribir(login, R.id.txtClave, "clave6");
        AppRun.pulsar(login, R.id.btnIngresar);
        assertEquals("Usuario no existe", AppRun.ultimoAviso());

        assertEquals(Collections.emptyList(), abiertas(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void backupCopiesTheDatabaseToExternalStorage() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");

        AppRun.menu(main, R.id.mnuBackup);

        assertEquals("Backup completado correctamente", AppRun.ultimoAviso());
        File[] copias = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.matches("zenromex\\d{4}(-\\d\\d){4}\\.db"));
        assertEquals(1, copias.length);
        File base = RuntimeEnvironment.getApplication().getDatabasePath("zenromex");
        assertArrayEquals(Files.readAllBytes(base.toPath()), Files.readAllBytes(copias[0].toPath()));

        // No storage to write to: no copy, and the user is told.
        File sd = Environment.getExternalStorageDirectory();
        for (File f : sd.listFiles()) f.delete();
        sd.delete();
        AppRun.menu(main, R.id.mnuBackup);
        assertEquals("No se pudo completar el backup", AppRun.ultimoAviso());
        sd.mkdirs();
    }

    @Test
    public void backKeyAsksBeforeClosingAndWarnsOfPendingRecords() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.confirmacion_salir), mensaje(AppRun.ultimoDialogo()));
        AppRun.contestar(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        pendientes();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Tiene información pendiente de sincronizar", AppRun.ultimoAviso());
        assertEquals(main.getString(R.string.confirmacion_salir_pendientes), mensaje(AppRun.ultimoDialogo()));
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerExitClosesTheMainScreenOnYes() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.menu(main, R.id.mnuterminar);
        assertEquals(main.getString(R.string.confirmacion_salir), mensaje(AppRun.ultimoDialogo()));
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
