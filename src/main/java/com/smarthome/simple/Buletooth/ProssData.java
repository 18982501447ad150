/*
 * Reassembles framed replies arriving over Bluetooth and acts on them. ProcessDataCommand collects
 * bytes between a 0x7E header and a 0x7A tail in the static buffer publicValues.port_data_conmand,
 * so one frame may span several calls. Each tail clears BluetoothConnect.waitingback, which lets
 * the next send go out. ProcessCommand then undoes the 0x70 escaping, reads the two-byte length
 * and checks the 16-bit byte sum. It passes the payload to ProcessData, which dispatches on its
 * first byte to resend requests, result toasts, device status and timer records stored through
 * TimeDBHelper, and asks for list refreshes through the given handler.
 */
package com.smarthome.simple.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.smarthome.simple.Connect.Connect;
import com.smarthome.simple.R;
import com.smarthome.simple.SmartHomeSimpleActivity;
import com.smarthome.simple.Timer.SwitchTimer;
import com.smarthome.simple.Timer.Timer;
import com.smarthome.simple.Utils.publicValues;
import com.smarthome.simple.database.TimeDBHelper;

public class ProssData {

	private static int waitingback = 0;
	/**
	 * Stores timers received over the link, keyed by the timer ID in payload byte 1.
	 */
	private TimeDBHelper Timer_db;

	private Context ctx;
	private final Handler mHandler;

	public ProssData(Handler handler, Context ctx) {
		this.ctx = ctx;
		mHandler = handler;
		Timer_db = new TimeDBHelper(ctx);
	}
	
	private void ProcessData(byte[] data) {
		if (data.length == 0)
			return;
		// The first payload byte selects the reply kind; other kinds, or payloads too short for
		// their case, are ignored.
		switch (data[0]) {
		case -0x4A: // 返回校验错误，需要重新发送数据
			// Resends the last frame that BluetoothConnect.sendMessage recorded in
			// Connect.lastMsg; the toast appears only for status 0, a created but unconnected
			// service.
			SmartHomeSimpleActivity.myConnect.write(Connect.lastMsg, Connect.lastLen);
			if (SmartHomeSimpleActivity.myConnect.getConnectStatus() == 0)
				Toast.makeText(ctx, R.string.not_connected,
						Toast.LENGTH_SHORT).show();
			break;
		case -0x4C:
			if (data.length >= 2) {
				if (data[1] == -0x5F) {
					updataListview();
				} else if (data[1] == -0x5E) {
					Toast.makeText(ctx,
							R.string.seclist_alloffsuccess,
							Toast.LENGTH_SHORT).show();
				} else if (data[1] == -0x5D) {
					Toast.makeText(ctx,
							R.string.seclist_alarmsuccess,
							Toast.LENGTH_SHORT).show();
				} else if (data[1] == -0x5C) {
					Toast.makeText(ctx,
							R.string.seclist_initsuccess,
							Toast.LENGTH_SHORT).show();
				} else if (data[1] == -0x5B) {
					byte[] message1 = new byte[1];
					message1[0] = -0x59;
					SmartHomeSimpleActivity.myConnect.write(message1, 1);
					message1 = null;
					// A status below 1 covers both -1, no chat service, and 0, not connected.
					if (SmartHomeSimpleActivity.myConnect
							.getConnectStatus() < 1)
						Toast.makeText(ctx, R.string.not_connected,
								Toast.LENGTH_SHORT).show();
				} else if (data[1] == -0x5A) {
					Toast.makeText(ctx,
							R.string.seclist_timesuccess,
							Toast.LENGTH_SHORT).show();
				} else if (data[1] == -0x59) {
					byte[] msg1 = new byte[1];
					msg1[0] = -0x5C;
					SmartHomeSimpleActivity.myConnect.write(msg1, 1);
					updataListview();
					msg1 = null;
					if (SmartHomeSimpleActivity.myConnect
							.getConnectStatus() < 1)
						Toast.makeText(ctx, R.string.not_connected,
								Toast.LENGTH_SHORT).show();
				} else if (data[1] == -0x58) {
					Toast.makeText(ctx,
							R.string.seclist_changepswsuccess,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case -0x46: // 获取设备状态
			if (data.length >= 3) {
				int DeviceID = publicValues.byteToUnsigned(data[1]);
				int Status = publicValues.byteToUnsigned(data[2]);
				// Only the status byte is applied, and it goes to the single shared switch device.
				publicValues.mySwitchDevice.setStatus(Status); // 后期添加多网关后，第一个参数是不是需要？
				updataListview();
			}
			break;
		case -0x4E: // 收到定时器
			if (data.length >= 15) {

				int msgcode = 0;
				msgcode = publicValues.byteToUnsigned(data[7]);
				// Bits of data[7]: bit 0 deletes the timer, bit 1 sets its status, bit 2 picks
				// action on with MAIN_ON_CODE or off with MAIN_OFF_CODE, and bit 3 marks a
				// countdown.
				if ((msgcode & 0x01) > 0) { // 删除消息
					int id = publicValues.byteToUnsigned(data[1]);
					if(Timer_db.getValue(id) != null)
						Timer_db.delete(id);
					updataListview();
				} else {
					Timer mTimer = new SwitchTimer();
					if ((msgcode & 0x02) > 0)
						mTimer.setStatus(1);
					else
						mTimer.setStatus(0);
					if ((msgcode & 0x04) > 0) {
						mTimer.setAction(1);
						mTimer.setCode(publicValues.MAIN_ON_CODE);
					} else {
						mTimer.setAction(0);
						mTimer.setCode(publicValues.MAIN_OFF_CODE);
					}
					if ((msgcode & 0x08) > 0)
						mTimer.setCountdown(1);
					else
						mTimer.setCountdown(0);
					mTimer.setID(publicValues.byteToUnsigned(data[1]));
					mTimer.setDeviceid(publicValues.byteToUnsigned(data[2]));
					// The date is (data[10] - 1) * 256 + data[11], so bytes 0x02, 0x05 give 261.
					mTimer.setDate(
							(publicValues.byteToUnsigned(data[10]) - 1)
									* 256
									+ publicValues.byteToUnsigned(data[11]));
					mTimer.setWeekday(publicValues.byteToUnsigned(data[12]));
					// The time is big-endian, so bytes 0x01, 0x2C give 300.
					mTimer.setTime(publicValues
							.byteToUnsigned(data[13])
							* 256
							+ publicValues.byteToUnsigned(data[14]));
					mTimer.setChanged(0);
					if(Timer_db.getValue(mTimer.getID()) == null)
						Timer_db.insert(mTimer);
					else
						Timer_db.update(mTimer.getID(), mTimer);
					updataListview();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * After unescaping, a frame is laid out as 0x7E, length high and low bytes, payload, checksum
	 * high and low bytes, then 0x7A.
	 */
	private void ProcessCommand(byte[] message, int length) {
		int i, j;

		byte[] command = new byte[length];
		i = 0;
		j = 0;
		while (i < length) {
			if (message[i] == 0x70) // 判断是否为转义字符0x70
			{
				// An escaped byte is 0x70 followed by its low nibble, so adding the two restores
				// it: 0x70, 0x0E gives 0x7E, and 0x70, 0x00 gives 0x70.
				command[j] = (byte) (message[i] + message[i + 1]);
				i++; // 分支内加加，跳过转义后的字节
			} else
				command[j] = message[i];
			i++;
			j++;
		}
		i = 0;
		int commlength = 0;

		if (command[i] == 0x7E && length >= 3) {
			commlength = publicValues.byteToUnsigned(command[i + 1])
					* 256
					+ publicValues.byteToUnsigned(command[i + 2]);
		} else
			return; // 没有找到帧头
		// Keeps commlength + 5 a valid index, since the tail check reads that position.
		if (commlength <= command.length - 6) { // 确定命令至少内容在里面
			int mychecksum = 0;
			int checksum = publicValues.byteToUnsigned(command[commlength + 3])
					* 256
					+ publicValues.byteToUnsigned(command[commlength + 4]);

			byte[] data = new byte[commlength];
			for (i = 0; i < commlength; i++) {
				mychecksum += publicValues.byteToUnsigned(command[i + 3]);
				data[i] = command[i + 3];
			}
			// For example, payload B4 A1 sums to 341 = 0x0155, so a good frame is 7E 00 02 B4 A1
			// 01 55 7A.
			if (mychecksum == checksum
					&& command[commlength + 5] == 0x7A) {
				ProcessData(data);
			} else { // 校验错误

						// Get the message bytes and tell the
						// BluetoothChatService to write
				byte[] msg = new byte[1];
				// A bad checksum or a missing tail sends the one-byte -0x55 back over the
				// connection.
				msg[0] = -0x55;
				SmartHomeSimpleActivity.myConnect.write(msg, 1);
				msg = null; // 释放堆中数据

				if (SmartHomeSimpleActivity.myConnect.getConnectStatus() < 1)
					Toast.makeText(ctx, R.string.not_connected,
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * this call by other when receive data 
	 * @param command
	 * @param len
	 */
	public void ProcessDataCommand(byte[] command, int len) {
		for (int k = 0; k < len; k++) {
			// A header always starts a fresh 256-byte buffer, which drops any partial frame.
			if (command[k] == 0x7E) { // 帧头
				publicValues.port_data_conmand = null;
				publicValues.port_data_conmand = new byte[256];
				publicValues.port_data_conmand[0] = 0x7E;
				publicValues.port_data_conmand_length = 1;
			} else if (command[k] == 0x7A) {// 帧尾
				// This is cleared on every tail, even one that fails later checks, so the sender's
				// wait loop ends.
				BluetoothConnect.waitingback = 0; // 收到回复
				if (hasRoomInCommandBuffer()) {
					publicValues.port_data_conmand[publicValues.port_data_conmand_length] = 0x7A;
					publicValues.port_data_conmand_length += 1;
					ProcessCommand(publicValues.port_data_conmand, publicValues.port_data_conmand_length);
				}
				// The length resets without a new header, so stray bytes after a tail fill from
				// index 0, and ProcessCommand rejects them for lacking 0x7E.
				publicValues.port_data_conmand_length = 0;
			} else {
				if (hasRoomInCommandBuffer()) {
					publicValues.port_data_conmand[publicValues.port_data_conmand_length] = command[k];
					publicValues.port_data_conmand_length++;
				} else {
					// A full buffer, or no buffer before the first header, drops the bytes
					// collected so far.
					publicValues.port_data_conmand_length = 0; // 帧过长，丢弃
				}
			}
		}
	}

	private boolean hasRoomInCommandBuffer() {
		return publicValues.port_data_conmand != null
				&& publicValues.port_data_conmand_length >= 0
				&& publicValues.port_data_conmand_length < publicValues.port_data_conmand.length;
	}

	/**
	 * 
	 * update listview use handler 
	 */
	private void updataListview() {
		// The message carries arg1 0 and arg2 -1, and the refresh runs on the handler's thread.
		Message msgupdata = mHandler.obtainMessage(publicValues.UPDATA_LIST, 0, -1);
		msgupdata.sendToTarget(); // 发送消息更新数据
	}
}
