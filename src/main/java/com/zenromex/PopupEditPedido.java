/*
 * Screen that only inflates the activity_popup_edit_pedido layout and has no behaviour of its own.
 */
package com.zenromex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PopupEditPedido extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_edit_pedido);
    }
}
