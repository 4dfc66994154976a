package com.zenromex.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Connection to a Bluetooth receipt printer over an RFCOMM serial-port socket, and the ESC/POS
 * commands the screens send to it. The connection is opened on its own thread; every change is
 * reported to the Handler given to the constructor: what 1 with arg1 the new state (3 connected,
 * 2 connecting, 0 none), what 5 when an open connection is lost, what 6 when the device can't be
 * connected. Writes go out on the caller's thread and are dropped while not connected.
 */
public class BluetoothService {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** ESC ! 0: default print mode (font A, no bold, no double height or width, no underline). */
    public static final byte[] SELECT_DEFAULT_PRINT = {0x1B, 0x21, 0x00};
    /** ESC a n: justification, 0 left, 1 centre, 2 right. */
    public static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    /** ESC M 1: character font B (the smaller one). */
    public static final byte[] SELECT_FONT_B = {0x1B, 0x4D, 0x01};
    /** ESC 2: default line spacing. */
    public static final byte[] SELECT_DEFAULT_SPACE = {0x1B, 0x32};
    /** ESC t 2: character code table PC850 (Multilingual). */
    public static final byte[] CODE_PAGE = {0x1B, 0x74, 0x02};

    /** Serial Port Profile, the service receipt printers offer. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    /** False when the phone has no Bluetooth. */
    public boolean isAvailable() {
        return mAdapter != null;
    }

    public boolean isBTopen() {
        return mAdapter.isEnabled();
    }

    public BluetoothDevice getDevByMac(String mac) {
        return mAdapter.getRemoteDevice(mac);
    }

    /** Drops any connection or attempt under way and starts connecting to the device. */
    public synchronized void connect(BluetoothDevice device) {
        cancelConnection();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        cancelConnection();
        setState(STATE_NONE);
    }

    /** Sends the bytes while connected; a failed write closes the connection and reports it lost. */
    public synchronized void write(byte[] out) {
        if (mState != STATE_CONNECTED) {
            return;
        }
        try {
            mOutStream.write(out);
        } catch (IOException e) {
            closeSocket();
            setState(STATE_NONE);
            mHandler.sendEmptyMessage(MESSAGE_CONNECTION_LOST);
        }
    }

    /** Sends the text encoded in the charset (the platform default when it is unknown). */
    public void sendMessage(String text, String charset) {
        byte[] send;
        try {
            send = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            send = text.getBytes();
        }
        write(send);
    }

    private void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private void cancelConnection() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        closeSocket();
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
            mSocket = null;
            mOutStream = null;
        }
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket) throws IOException {
        if (mConnectThread != thread) {
            socket.close();
            return;
        }
        OutputStream out = socket.getOutputStream();
        mConnectThread = null;
        mSocket = socket;
        mOutStream = out;
        setState(STATE_CONNECTED);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // An attempt cancelled by connect() or stop() reports nothing.
        if (mConnectThread != thread) {
            return;
        }
        mConnectThread = null;
        setState(STATE_NONE);
        mHandler.sendEmptyMessage(MESSAGE_UNABLE_CONNECT);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            try {
                mmSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket.connect();
                connected(this, mmSocket);
            } catch (IOException | SecurityException e) {
                cancel();
                connectionFailed(this);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
