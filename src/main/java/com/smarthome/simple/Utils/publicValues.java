/*
 * Gathers app-wide constants and mutable static state: handler message codes, activity request
 * codes, the on and off alarm codes, a shared 256-byte port buffer with its length, and a
 * signed-to-unsigned byte helper.
 */
package com.smarthome.simple.Utils;

import android.bluetooth.BluetoothAdapter;

import com.smarthome.simple.Device.SwitchDevice;

public class publicValues {
    /**
     * Starts null and is shared app-wide, so readers must cope with null until something assigns
     * it.
     */
    public static BluetoothAdapter mBluetoothAdapter = null;
    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final int UPDATA_LIST = 6;
    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_TIMER = 7;
    public static final int MESSAGE_AUTOPAIR = 8;
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_CHANGE_NAME = 3;
    public static final int REQUEST_SET_TIME = 4;
    public static final int REQUEST_SET_PASSWORD = 5;
    public static final int REQUEST_VOICECONTRL = 6;
    public static final int REQUEST_TIMER_RETURN = 7;

    //device on or leave list
    public static int devliston = 0;
    public static String addr = "";

    public static int locgroupcode = 0;

    public static byte[] port_data_conmand = new byte[256];
    public static int port_data_conmand_length = 0;
    /**
     * Maps a byte to 0..255 by adding 256 to negatives: (byte) 0xa3, which is -93, yields 163.
     */
    public static int byteToUnsigned(byte b) {
        int iout = 0;
        if (b >= 0) {
            iout = b;
        } else {
            iout = b + 256;
        }
        return iout;
    }

    /**
     * SwitchTimer writes these into Timer.code, the first for action 1 and the second for any
     * other action.
     */
    public static final int MAIN_ON_CODE = 0xf0;
    public static final int MAIN_OFF_CODE = 0x0f;

    public static int loc_wire_numb_count = 0;

    public static SwitchDevice mySwitchDevice = null;
}
