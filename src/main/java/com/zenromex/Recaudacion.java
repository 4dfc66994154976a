/*
 * Shows the activity_recaudacion layout as a screen; it holds no state and handles no input.
 */
package com.zenromex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Recaudacion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recaudacion);
    }
}
