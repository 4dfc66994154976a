/*
 * Drives BluetoothService against Robolectric's Bluetooth shadows. The setup pairs one fake
 * printer and takes the RFCOMM socket that the shadow will hand to the service, so a test can read
 * back exactly the bytes written to it. Status reaches the tests as Handler messages, recorded as
 * "what/arg1" strings, and waitFor pumps the main looper until a given message appears. The tests
 * cover connecting and printing, a failed connect, the raster bytes PrintUtils builds from a
 * bitmap, and PrinterList returning the device that was tapped.
 */
package com.zenromex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.zenromex.PrinterList;
import com.zenromex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private static final String MAC = "00:11:22:AA:BB:CC";
    private final List<String> messages = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + "/" + msg.arg1);
        }
    };
    private BluetoothDevice printer;
    private BluetoothSocket socket;

    @Before
    public void pairPrinter() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("Impresora");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // the shadow hands out one socket per test: this is the one the service will use
        socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private void waitFor(String message) throws InterruptedException {
        // Polls at most 500 × 10 ms, about 5 s. The sleep gives the service time to work, and
        // idleMainLooper delivers whatever it has posted to the main-looper handler. On timeout
        // the loop just returns and leaves the assertions to fail.
        for (int i = 0; i < 500 && !messages.contains(message); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private byte[] written() throws IOException {
        // The sink is the other end of the socket's output stream, and available() sizes the array
        // to the bytes written so far.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    @Test
    public void printsToConnectedPrinter() throws Exception {
        BluetoothService service = new BluetoothService(RuntimeEnvironment.getApplication(), handler);
        service.connect(service.getDevByMac(MAC));
        waitFor("1/3");
        // Order matters here: message 1/2 must arrive before the 1/3 the test waited for.
        assertEquals("1/2", messages.get(0));

        service.write(BluetoothService.ALIGN_CENTER);
        service.sendMessage("TOTAL: 5.00\n", "GBK");

        // The expected bytes are ALIGN_CENTER's three bytes followed directly by the text encoded
        // in GBK, with nothing in between.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0x1B, 0x61, 0x01});
        expected.write("TOTAL: 5.00\n".getBytes("GBK"));
        assertArrayEquals(expected.toByteArray(), written());
    }

    @Test
    public void unreachablePrinterReportsAndWritesNothing() throws Exception {
        // The service's connect attempt will throw this IOException. The test then expects message
        // 6/0 and no bytes on the socket.
        shadowOf(socket).setConnectException(new IOException("Host is down"));
        socket.close();
        BluetoothService service = new BluetoothService(RuntimeEnvironment.getApplication(), handler);
        service.connect(service.getDevByMac(MAC));
        waitFor("6/0");

        // Sending after a failed connect must not reach the socket.
        service.sendMessage("TOTAL: 5.00\n", "GBK");

        assertTrue(messages.contains("6/0"));
        assertEquals(0, written().length);
    }

    @Test
    public void logoPrintsDarkPixelsOnly() {
        // A 9 × 2 bitmap: 9 pixels need 2 bytes per row at one bit per pixel, so after the four
        // command bytes, 2,0 and 2,0 give bytes per row and the row count.
        Bitmap logo = Bitmap.createBitmap(9, 2, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        logo.setPixel(0, 0, Color.BLACK);
        logo.setPixel(8, 1, Color.DKGRAY);
        logo.setPixel(1, 0, Color.TRANSPARENT);

        // Bits are filled from the left, high bit first. Row 0 gives 0x80 0x00 because only pixel
        // 0 is black, and transparent pixel 1 prints nothing. Row 1 gives 0x00 0x80 for the dark
        // gray pixel 8. White pixels stay 0.
        byte[] expected = {0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0, (byte) 0x80, 0x00, 0x00, (byte) 0x80};
        assertArrayEquals(expected, PrintUtils.decodeBitmap(logo));
    }

    @Test
    public void printerListReturnsTappedDeviceAddress() {
        // setup() takes the activity through its start-up, and the test expects list position 0 to
        // be the printer paired in @Before.
        Activity activity = Robolectric.buildActivity(PrinterList.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lstImpresoras);

        // performItemClick with a null view still calls the list's item click listener for
        // position 0.
        list.performItemClick(null, 0, 0);

        // The activity must return RESULT_OK with the tapped device's MAC in EXTRA_DEVICE_ADDRESS,
        // and then finish.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MAC, shadowOf(activity).getResultIntent().getStringExtra(PrinterList.EXTRA_DEVICE_ADDRESS));
        assertTrue(activity.isFinishing());
    }
}
