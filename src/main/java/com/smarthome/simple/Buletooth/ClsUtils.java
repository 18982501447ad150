package com.smarthome.simple.Buletooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Reflection helpers for Bluetooth calls that the app makes by name.
 */
public class ClsUtils {

	/**
	 * Calls btClass's setPin(byte[]) on the device with the bytes of str and returns its result;
	 * exceptions go to the caller.
	 */
	public static boolean setPin(Class btClass, BluetoothDevice btDevice, String str)
			throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, str.getBytes());
		return returnValue.booleanValue();
	}
}
