/*
 * Screen that only inflates the activity_reporte_main_cobros layout; it binds no views and keeps
 * no state.
 */
package com.zenromex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ReporteMainCobros extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_main_cobros);
    }
}
