package com.zenromex;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.zenromex.entities.Parametros;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA reads these settings when init runs and then sends each crash report as JSON, by HTTP PUT
 * with basic auth, in silent mode.
 */
@ReportsCrashes(formUri = "http://acra.example/acra-ghost/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        formUriBasicAuthLogin = "ACRA_LOGIN",
        formUriBasicAuthPassword = "ACRA_PASSWORD",
        httpMethod = HttpSender.Method.PUT,
        mode = ReportingInteractionMode.SILENT,// Modo silencioso
        resToastText = R.string.crash_toast_text // Mensaje al cerrarse la aplicacion
)
public class GhostM extends Application {


    static {
        // Runs once when the class loads, before any activity is created, so AppCompat can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, after super.onCreate, so crashes in any later screen are
        // reported.
        ACRA.init(this); // Inicializamos ACRA
        // ACRA adds its HTTP sender only when @ReportsCrashes names a formUri; the sender reads the
        // configuration's formUri at each report, so a run can point it elsewhere.
        ACRA.getConfig().setFormUri(Parametros.urlAcra);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }


}
