/*
 * Switch device that turns on, off and delete actions into short command payloads and hands them
 * to its own BluetoothConnect, which adds framing, escaping and checksum. That connect writes
 * through the static chat service shared by every BluetoothConnect, so the null handler and
 * context it gets here are never read when writing. On and off codes are sent as three big-endian
 * bytes each.
 */
package com.smarthome.simple.Device;

import com.smarthome.simple.Buletooth.BluetoothConnect;
import com.smarthome.simple.Connect.Connect;
import com.smarthome.simple.Timer.Timer;
import com.smarthome.simple.Utils.publicValues;

public class SwitchDevice extends Device {

	private int timed = 0;
	private int isfound = 1;
	/**
	 * The same codes a received timer gets for action on and off.
	 */
	private int oncode = publicValues.MAIN_ON_CODE;
	private int offcode = publicValues.MAIN_OFF_CODE;
	private int codewidth = 0;
	private int groupnumb = 0;

	public void setTimed(int timedin) {
		timed = timedin;
	}

	public int getTimed() {
		return timed;
	}

	public void setIsfound(int isfoundin) {
		isfound = isfoundin;
	}

	public int getIsfound() {
		return isfound;
	}

	public void setOncode(int oncodein) {
		oncode = oncodein;
	}

	public int getOncode() {
		return oncode;
	}

	public void setOffcode(int offcodein) {
		offcode = offcodein;
	}

	public int getOffcode() {
		return offcode;
	}

	public void setCodewidth(int codewidthin) {
		codewidth = codewidthin;
	}

	public int getCodewidth() {
		return codewidth;
	}

	public void setGroupnumb(int groupnumbin) {
		groupnumb = groupnumbin;
	}

	public int getGroupnumb() {
		return groupnumb;
	}

	Connect myConnect = new BluetoothConnect(null, null); // Connection used to send commands

	/**
	 * Timers of this device
	 */
	Timer[] lisTimers;

	@Override
	public void PutOn() {
		// Status changes before sending and stays set whatever the write does.
		status = 1;
		byte[] command = new byte[5];
		command[0] = -0x5F;
		// Codes split big-endian over three bytes, so 0x123456 gives 0x12, 0x34, 0x56; bits above
		// 24 are dropped.
		command[1] = (byte) (oncode / 256 / 256 % 256);
		command[2] = (byte) (oncode / 256 % 256);
		command[3] = (byte) (oncode % 256);
		command[4] = (byte) codewidth;

        // The write can block for about 800 ms while the reply to a previous frame is still
        // awaited.
        myConnect.write(command, 5);
	}

	@Override
	public void PutOff() {
		status = 0;
		byte[] command = new byte[5];
		// Uses the same command byte as PutOn; only the code differs.
		command[0] = -0x5F;
		command[1] = (byte) (offcode / 256 / 256 % 256);
		command[2] = (byte) (offcode / 256 % 256);
		command[3] = (byte) (offcode % 256);
		command[4] = (byte) codewidth;
        myConnect.write(command, 5);
	}

	@Override
	public void Save() {

	}

	@Override
	public void AddTimer() {

	}

	@Override
	public void DelTimer() {

	}

	@Override
	public void Delete() {
		// Deleting sends this switch's ID with all code and width bytes set to zero.
		SendSwitchData(0);
	}

	/**
	 * Send switch message to connected device,the data length is 9 bytes The
	 * byte[0]=0xA2 byte[1]=Switch ID byte[2]~byte[4]=ON data code
	 * byte[5]~byte[7]=OFF data code byte[8]=Switch data length
	 * 
	 * @param mode
	 *            1 sends the on/off codes, any other value sends all zeros
	 * */
	private void SendSwitchData(int mode) {
		byte[] switchdata = new byte[9];
		switchdata[0] = -0x5E;
		// An ID above 255 keeps only its low 8 bits.
		switchdata[1] = (byte) id;
		if (mode == 1) {

			switchdata[2] = (byte) (oncode / 256 / 256 % 256);
			switchdata[3] = (byte) (oncode / 256 % 256);
			switchdata[4] = (byte) (oncode % 256);
			switchdata[5] = (byte) (offcode / 256 / 256 % 256);
			switchdata[6] = (byte) (offcode / 256 % 256);
			switchdata[7] = (byte) (offcode % 256);
			switchdata[8] = (byte) codewidth;
		} else {
			switchdata[2] = 0;
			switchdata[3] = 0;
			switchdata[4] = 0;
			switchdata[5] = 0;
			switchdata[6] = 0;
			switchdata[7] = 0;
			switchdata[8] = 0;
		}
		myConnect.write(switchdata, 9);
	}

	public void SendAlarmDataList() {

	}

	private void DeleteAllTimerInDevice(int devicenumb) {

	}

}
