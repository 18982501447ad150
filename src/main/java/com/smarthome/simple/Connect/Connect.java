package com.smarthome.simple.Connect;

import android.bluetooth.BluetoothDevice;

/**
 * this is a abstract base class of all kind connect.will realize 
 * 1.Connect  2.disConnect  3.write data  4.read data
 *  5.Connect status.
 *
 */
abstract public class Connect {

	/**
	 * Connect() connects to this device, so it has to be set first.
	 */
	protected BluetoothDevice device = null;
    public void setDevice(BluetoothDevice devicein){
     	device = devicein;
     }
     
     public abstract void Connect();
     public abstract void disConnect();
     public abstract void write(byte[] message,int len);
     public abstract void read();
     public abstract int getConnectStatus();

	public abstract void Create();

	public abstract void Destory();

	public abstract void Start();
     
     /**
      * Static, so every connection shares it, and each write overwrites it whether or not anything
      * was sent.
      */
     public static byte[] lastMsg;		//need when last send wrong use
     public static int lastLen;
     
}
