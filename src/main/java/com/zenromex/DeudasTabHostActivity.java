/*
 * Shows two tabs in one TabHost, each running its own activity: Activity_Deudas under the
 * title_activity_cobros string, then DeudasAnular under the AnularDeudas string.
 */
package com.zenromex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TabHost;

public class DeudasTabHostActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deudas_tab_host);
        // The window title is the title_activity_cobros string with a fixed text suffix appended.
        setTitle(this.getString(R.string.title_activity_cobros) + " : nombre empresa");
        TabHost tabs = getTabHost();
        TabHost.TabSpec spec = tabs.newTabSpec("mitab1");
        spec.setContent(new Intent().setClass(this, Activity_Deudas.class));
        spec.setIndicator(getResources().getString(R.string.title_activity_cobros));



        // Añadimos el TabSpec creado al TabHost:
        tabs.addTab(spec);

        //Tab 2
        spec = tabs.newTabSpec("mitab2");
        spec.setContent(new Intent().setClass(this, DeudasAnular.class));
        spec.setIndicator(getResources().getString(R.string.AnularDeudas));
        tabs.addTab(spec);


        // Tabs are indexed in the order they were added, so index 0 opens the Activity_Deudas tab
        // first.
        tabs.setCurrentTab(0);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }





}
