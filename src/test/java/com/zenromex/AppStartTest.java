package com.zenromex;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void loginOpensTheMainScreen() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        assertEquals(AppRun.RUC, ((android.widget.TextView) main.findViewById(R.id.txtRuc)).getText().toString());
        AppRun.descargar(main);
        assertEquals("Proceso exitoso", AppRun.ultimoAviso());
    }
}
