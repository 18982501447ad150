package com.smarthome.simple.Buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.smarthome.simple.Utils.publicValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps the RFCOMM link to the switch: it listens for the switch or connects to a picked one, then
 * reads the socket on a thread of its own. Every event reaches the handler as a message.
 * States: 0 not started, 1 listening, 2 connecting, 3 connected.
 */
public class BluetoothChatService {
	private static final String NAME = "SmartHomeSimple";
	// Serial port profile
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private Link mLink;
	private int mState = 0;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(publicValues.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any connection attempt or connection and listens for the switch to connect.
	 */
	public synchronized void start() {
		begin(null, 1);
	}

	/**
	 * Connects to the device off the UI thread.
	 */
	public synchronized void connect(BluetoothDevice device) {
		begin(device, 2);
	}

	public synchronized void stop() {
		begin(null, 0);
	}

	// Only one link is current; a replaced link reports nothing more.
	private void begin(BluetoothDevice device, int state) {
		if (mLink != null)
			mLink.cancel();
		mLink = (state == 0) ? null : new Link(device);
		setState(state);
		if (mLink != null)
			mLink.start();
	}

	public void write(byte[] out) {
		Link link;
		synchronized (this) {
			if (mState != 3)
				return;
			link = mLink;
		}
		link.write(out);
	}

	/**
	 * toast 0: the connection could not be made, 1: an open connection was lost. The service then
	 * listens again.
	 */
	private synchronized void failed(Link link, int toast) {
		if (link != mLink)
			return;
		Message msg = mHandler.obtainMessage(publicValues.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putInt(publicValues.TOAST, toast);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		start();
	}

	private class Link extends Thread {
		private final BluetoothDevice mDevice; // null while listening
		private volatile BluetoothServerSocket mServerSocket;
		private volatile BluetoothSocket mSocket;
		private OutputStream mOutStream;

		Link(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			InputStream in;
			try {
				if (mDevice == null) {
					mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
					mSocket = mServerSocket.accept();
					mServerSocket.close();
				} else {
					// Discovery slows the connection down
					mAdapter.cancelDiscovery();
					mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
					mSocket.connect();
				}
				in = mSocket.getInputStream();
				mOutStream = mSocket.getOutputStream();
			} catch (IOException e) {
				// A listener that fails or is cancelled ends quietly.
				if (mDevice != null)
					failed(this, 0);
				return;
			}
			synchronized (BluetoothChatService.this) {
				if (this != mLink) {
					cancel();
					return;
				}
				BluetoothDevice device = (mDevice != null) ? mDevice : mSocket.getRemoteDevice();
				Message msg = mHandler.obtainMessage(publicValues.MESSAGE_DEVICE_NAME);
				Bundle bundle = new Bundle();
				bundle.putString(publicValues.DEVICE_NAME, device.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				setState(3);
			}
			byte[] buffer = new byte[1024];
			try {
				int bytes;
				while ((bytes = in.read(buffer)) > 0) {
					mHandler.obtainMessage(publicValues.MESSAGE_READ, bytes, -1,
							Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
			}
			failed(this, 1);
		}

		void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
				mHandler.obtainMessage(publicValues.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				// The reading side reports the lost connection.
			}
		}

		void cancel() {
			try {
				if (mServerSocket != null)
					mServerSocket.close();
				if (mSocket != null)
					mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
