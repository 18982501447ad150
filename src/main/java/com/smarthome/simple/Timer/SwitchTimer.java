/*
 * Encodes a timer as a 15-byte alarm command and writes it through its own connection; Enable,
 * Save and Delete all go through SendAlarmData, Delete with mode 0.
 */
package com.smarthome.simple.Timer;

import com.smarthome.simple.Buletooth.BluetoothConnect;
import com.smarthome.simple.Connect.Connect;
import com.smarthome.simple.Utils.publicValues;

public class SwitchTimer extends Timer {

    Connect myConnect = new BluetoothConnect(null, null);

    @Override
    public void Enable(int statusin) {
        status = statusin;
        if (action == 1) {
            setCode(publicValues.MAIN_ON_CODE);
        } else {
            setCode(publicValues.MAIN_OFF_CODE);
        }
        SendAlarmData(1);
    }

    @Override
    public void Delete() {
        SendAlarmData(0);
    }

    @Override
    public void Save() {
        SendAlarmData(1);
    }

    // Builds the 15-byte alarm command and writes it; mode 0 sets the low bit of byte 7 (delete)
    public void SendAlarmData(int mode) {
        // Code is re-derived from action on each send, so a stored code never reaches the command.
        if (action == 1) {
            setCode(publicValues.MAIN_ON_CODE);
        } else {
            setCode(publicValues.MAIN_OFF_CODE);
        }

        byte[] comand = new byte[15];
        comand[0] = (byte) 0xa3;
        comand[1] = (byte) id;
        comand[2] = (byte) deviceid;
        // Bytes 3 to 5 carry code from high to low; code 0xf0 gives 0, 0, 0xf0.
        comand[3] = (byte) ((code / 0x10000) % 256);
        comand[4] = (byte) ((code / 0x100) % 256);
        comand[5] = (byte) (code % 256);
        comand[6] = (byte) codewidth;
        // Packs the flags: countdown 0, action 1 and status 1 give 6, and mode 0 then makes it 7.
        comand[7] = (byte) (countdown * 8 + action * 4 + status * 2);
        if (mode == 0) {
            comand[7] = (byte) (comand[7] + 1);
        }
        comand[8] = 0;
        comand[9] = 0;
        // The date's high byte is sent plus one, so date 0x0105 sends 2 then 5.
        comand[10] = (byte) (date / 256 % 256 + 1);
        comand[11] = (byte) (date % 256);
        comand[12] = (byte) (weekday);
        comand[13] = (byte) (time / 256 % 256);
        comand[14] = (byte) (time % 256);
        myConnect.write(comand, 15);
    }
}
