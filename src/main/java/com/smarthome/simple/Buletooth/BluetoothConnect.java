package com.smarthome.simple.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.smarthome.simple.Connect.Connect;
import com.smarthome.simple.Utils.publicValues;

/**
 * connect with bluetooth based on Connect base class
 * when write messages just put on packets head, length and checksum then send 
 *
 */
public class BluetoothConnect extends Connect {

	public static final int MOST_COUNT_DEV_INROOM = 10;// 最大设备数目

	// Member object for the chat services
	static int waitingback = 0;// ProssData clears it when a reply frame ends
	private Context ctx;

	/**
	 * Sending out messages
	 * @param message
	 * @param len
	 */
	private void sendMessage(byte[] message, int len) {
		// Waits for the reply to the previous frame, which clears the flag. After 20 polls of 40 ms
		// (about 800 ms) the flag is forced off and sending goes ahead.
		int waitingbacknum = 0;
		while (waitingback == 1){
			waitingbacknum ++;
			if(waitingbacknum >= 20)
				waitingback = 0;
			// 未收到回复，每次等待40毫秒
			SystemClock.sleep(40);
		}
		
		// Recorded even when not connected, so a checksum-error reply from the peer can resend
		// exactly this payload.
		lastMsg = message;
		lastLen = len;

		// Check that we're actually connected before trying anything (3 = connected)
		if (mChatService.getState() != 3) {
			return;
		}

		// Check that there's actually something to send
		if (len > 0) {
			// In the worst case every byte is escaped, so 1 + 4 + 2*len + 4 must fit in 512, which
			// allows len up to 251.
			byte[] send = new byte[64 * 8];
			byte[] sendmsg;
			int sendlen = 0, msglen, checksum = 0;
			send[0] = 0x7E;
			sendlen++;
			// The length goes out high byte first, then low byte; len 300 gives 0x01, 0x2C.
			msglen = len / 256 % 256;
			byte bmsglen = (byte) msglen;
			// 0x70, 0x7A and 0x7E are sent as 0x70 plus their low nibble, so 0x7E becomes 0x70
			// 0x0E; the receiver adds the pair back together.
			if (bmsglen == 0x70 || bmsglen == 0x7A || bmsglen == 0x7E) {
				send[sendlen] = 0x70;
				send[sendlen + 1] = (byte) (bmsglen & 0x0F);
				sendlen += 2;
			} else {
				send[sendlen] = bmsglen;
				sendlen++;
			}
			msglen = len % 256;
			bmsglen = (byte) msglen;
			if (bmsglen == 0x70 || bmsglen == 0x7A || bmsglen == 0x7E) {
				send[sendlen] = 0x70;
				send[sendlen + 1] = (byte) (bmsglen & 0x0F);
				sendlen += 2;
			} else {
				send[sendlen] = bmsglen;
				sendlen++;
			}
			for (int i = 0; i < len; i++) {
				// The checksum is the unsigned sum of the unescaped payload bytes, sent high byte
				// then low byte.
				checksum += publicValues.byteToUnsigned(message[i]);
				if (message[i] == 0x70 || message[i] == 0x7A || message[i] == 0x7E) {
					send[sendlen] = 0x70;
					send[sendlen + 1] = (byte) (message[i] & 0x0F);
					sendlen += 2;
				} else {
					send[sendlen] = message[i];
					sendlen++;
				}
			}
			byte bchecksum = (byte) (checksum / 256 % 256);
			if (bchecksum == 0x70 || bchecksum == 0x7A || bchecksum == 0x7E) {
				send[sendlen] = 0x70;
				send[sendlen + 1] = (byte) (bchecksum & 0x0F);
				sendlen += 2;
			} else {
				send[sendlen] = bchecksum;
				sendlen++;
			}
			bchecksum = (byte) (checksum % 256);
			if (bchecksum == 0x70 || bchecksum == 0x7A || bchecksum == 0x7E) {
				send[sendlen] = 0x70;
				send[sendlen + 1] = (byte) (bchecksum & 0x0F);
				sendlen += 2;
			} else {
				send[sendlen] = bchecksum;
				sendlen++;
			}

			sendmsg = new byte[sendlen];
			for (int i = 0; i < sendlen; i++){
				sendmsg[i] = send[i];
			}
			// Get the message bytes and tell the BluetoothChatService to write
			mChatService.write(sendmsg);
			// 0x7A ends the frame, and escaping keeps it from appearing anywhere inside.
			byte[] endcode = { 0x7A };
			mChatService.write(endcode);
			waitingback = 1;// 发送消息，等待回复
		}
	}

	private final Handler mHandler;

	/**
	 * @param handler
	 * @param ctx
	 */
	public BluetoothConnect(Handler handler, Context ctx) {
		this.ctx = ctx;
		mHandler = handler;
	}

	/**
	 * Member object for the chat services
	 */
	public static BluetoothChatService mChatService = null;

	@Override
	public int getConnectStatus() {
		// Returns -1 when there is no service, 1 when connected (state 3) and 0 otherwise.
		if (mChatService == null)
			return -1;
		else if (mChatService.getState() == 3)
			return 1;
		else
			return 0;
	}

	@Override
	public void Create() {
		// mChatService is static, so only the first instance creates it and later instances share
		// it.
		if (mChatService == null) {
			mChatService = new BluetoothChatService(ctx, mHandler);
		}

	}

	@Override
	public void Destory() {
		if (mChatService != null) {
			mChatService.stop();
		}
	}

	@Override
	public void Start() {
		if (mChatService != null) {
			// 0 = no state, service not started yet
			if (mChatService.getState() == 0) {
				mChatService.start();
			}
		}
	}

	@Override
	public void Connect() {
		 // Attempt to connect to the device
        mChatService.connect(device);
	}

	@Override
	public void disConnect() {
		
	}

	@Override
	public void write(byte[] message, int len) {
		sendMessage(message, len);
	}

	@Override
	public void read() {

	}
}
