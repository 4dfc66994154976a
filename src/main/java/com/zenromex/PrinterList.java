/*
 * Lists the phone's paired Bluetooth devices and returns the tapped one's address to the activity
 * that started this one for a result. The loop in onCreate fills two lists in step, the labels
 * shown by the adapter and the bare addresses, so a tapped position picks the matching address
 * without parsing the label.
 */
package com.zenromex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the Bluetooth devices paired with the phone. The one tapped goes back to the caller with
 * RESULT_OK and its MAC address under EXTRA_DEVICE_ADDRESS; leaving with Back gives RESULT_CANCELED.
 */
public class PrinterList extends AppCompatActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Index n holds the address of list row n; the click handler relies on that order.
     */
    private final ArrayList<String> direcciones = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_list);
        setTitle(R.string.print_seleccione_impresora);
        // The default result, which the tap handler replaces with RESULT_OK and the address.
        setResult(Activity.RESULT_CANCELED);

        ArrayList<String> impresoras = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A phone without Bluetooth has no default adapter (null), and getBondedDevices can return
        // null on error; either way no devices are listed and the empty view shows.
        Set<BluetoothDevice> emparejados = adapter == null ? null : adapter.getBondedDevices();
        if (emparejados != null) {
            for (BluetoothDevice device : emparejados) {
                // Name and address on two lines; a device whose name comes back null shows "null"
                // as its first line.
                impresoras.add(device.getName() + "\n" + device.getAddress());
                direcciones.add(device.getAddress());
            }
        }

        ListView lstImpresoras = (ListView) findViewById(R.id.lstImpresoras);
        lstImpresoras.setEmptyView(findViewById(R.id.txtSinImpresoras));
        lstImpresoras.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, impresoras));
        lstImpresoras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, direcciones.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
