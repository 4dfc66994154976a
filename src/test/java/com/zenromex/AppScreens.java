package com.zenromex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zenromex.utils.Contexto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app from its launcher screen against the stand-in server, as its user does, and writes
 * a PNG of each screen it reaches to target/screens: the settings, the login screen, the main
 * screen and its drawer. Run: mvn -B test -Dtest=AppScreens
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppScreens {

    @Before
    public void setUp() throws Exception {
        AppRun.iniciar();
    }

    @After
    public void tearDown() {
        AppRun.detener();
    }

    private static void foto(Activity pantalla, String nombre) throws Exception {
        View vista = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        File archivo = new File("target/screens", nombre + ".png");
        archivo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppScreens: " + archivo.getAbsolutePath());
    }

    @Test
    public void recorrerPantallas() throws Exception {
        ConfiguracionActivity.URLVisible = true;
        ConfiguracionActivity conf = AppRun.abrir(ConfiguracionActivity.class);
        AppRun.escribir(conf, R.id.txtRuc, AppRun.RUC);
        AppRun.escribir(conf, R.id.txtUsuario, "5");
        AppRun.escribir(conf, R.id.txtBodega, "1");
        AppRun.escribir(conf, R.id.txtUrl, AppRun.url());
        foto(conf, "1-configuracion");
        AppRun.pulsar(conf, R.id.btnGrabar);
        ConfiguracionActivity.URLVisible = false;

        LoginActivity login = (LoginActivity) AppRun.siguiente(conf);
        AppRun.pulsar(login, R.id.btnDescargar);
        AppRun.esperar(() -> !MainActivity.progress.isShowing());
        AppRun.escribir(login, R.id.txtLogin, "atorres");
        AppRun.escribir(login, R.id.txtClave, "1234");
        foto(login, "2-login");
        AppRun.pulsar(login, R.id.btnIngresar);

        MainActivity main = (MainActivity) AppRun.siguiente(login);
        AppRun.esperar(() -> Contexto.autorizado == 0);
        foto(main, "3-principal");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppRun.esperar(() -> true);
        foto(main, "4-menu");
    }
}
