/*
 * Main screen for a Bluetooth switch device: it connects to a chosen device, turns the device on
 * and off, and lists the timers kept in a local database. At startup it checks the adapter, may
 * open the device picker, then asks to enable Bluetooth or creates the connection in onStart and
 * starts it in onResume. A picked address returns through onActivityResult, which derives a group
 * code from the address and connects. The connection and data processor post events to mHandler,
 * which syncs the clock on connect, passes received bytes to ProssData, and refreshes the toggle
 * and list. State is shared through static fields of publicValues, the static connection objects,
 * and mData, which getData rebuilds and the adapter reads.
 */
package com.smarthome.simple;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.smarthome.simple.Buletooth.BluetoothConnect;
import com.smarthome.simple.Buletooth.ClsUtils;
import com.smarthome.simple.Buletooth.ProssData;
import com.smarthome.simple.Connect.Connect;
import com.smarthome.simple.Device.SwitchDevice;
import com.smarthome.simple.Timer.Timer;
import com.smarthome.simple.Utils.publicValues;
import com.smarthome.simple.database.TimeDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartHomeSimpleActivity extends Activity {
	// Debugging
	private static final String TAG = "SmartHomeSimpleActivity";
	/**
	 * Gates the extra logging in the handler's state-change case.
	 */
	private static final boolean D = true;
	/**
	 * Set only when a device is picked in onActivityResult; the pairing receiver passes it to
	 * ClsUtils.setPin.
	 */
	private BluetoothDevice device;
	/**
	 * Loaded once in onCreate; getData stores one of them per row, and the adapter compares the
	 * row with action_on to pick the icon.
	 */
	private String action_on, action_off;
	private PairingRequest myBroadCastReceiver;
	private Button addTimerbtn;
	private TimeDBHelper Timer_db;
	/**
	 * One map per listed timer, with keys id, name, deviceid, status, time, date, weekday and
	 * action; replaced as a whole by getData and read by position by the adapter and click
	 * listeners.
	 */
	private List<Map<String, Object>> mData;
	private String mConnectedDeviceName = null;
	private ListView listview;
	/**
	 * Persisted as "is1stTime" in the "data" preferences; 0 means the pairing PIN has not yet been
	 * sent, and the receiver sets it to 1 after the first pairing request.
	 */
	private int is1stTime = 0;
	private static SharedPreferences sharedata;

	private ToggleButton onoffTogbtn;
	/**
	 * Static so that code outside this activity can reach the data processor and the connection.
	 */
	public static ProssData myProssData;
	public static Connect myConnect;
	static int isChanged = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		action_on = getResources().getText(R.string.action_on).toString();
		action_off = getResources().getText(R.string.action_off).toString();
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		is1stTime = sharedata.getInt("is1stTime", 0);
		// The same receiver is registered first for pairing requests, then again after the filter
		// is extended with pairing cancellations.
		myBroadCastReceiver = new PairingRequest();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		registerReceiver(myBroadCastReceiver, filter);
		filter.addAction("android.bluetooth.device.action.PAIRING_CANCEL");
		registerReceiver(myBroadCastReceiver, filter);

		// Both get mHandler, so their events are handled on the main thread by the handler below.
		myConnect = new BluetoothConnect(mHandler, SmartHomeSimpleActivity.this);
		myProssData = new ProssData(mHandler, SmartHomeSimpleActivity.this);

		publicValues.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the activity shows a notice and finishes, and the return skips all of
		// the list and button setup.
		if (publicValues.mBluetoothAdapter == null) {// 初始化BT设备
			Toast.makeText(this, R.string.main_nouse, Toast.LENGTH_LONG).show();
			finish();
			return;
		} else {
			if (publicValues.mBluetoothAdapter.isEnabled()) {
				// The picker opens here only if Bluetooth is already on; when it is off, the
				// REQUEST_ENABLE_BT result opens the picker instead.
				if (publicValues.devliston == 0) {
					Intent serverIntent = new Intent(this,
							DeviceListActivity.class);
					Bundle bundle = new Bundle();
					// The picker is given type 0 at startup; the scan menu and the lost-connection
					// path pass type 1.
					bundle.putInt("type", 0);
					serverIntent.putExtras(bundle);
					startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
				}
			}

			// getData reads Timer_db, so the database helper must exist before mData is built.
			Timer_db = new TimeDBHelper(SmartHomeSimpleActivity.this);
			// 生成动态数组，加入数据
			listview = (ListView) findViewById(R.id.listView_show);
			mData = getData();
			// 生成适配器的Item和动态数组对应的元素
			MyAdapter adapter = new MyAdapter(this);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// Ids are kept as strings in the row map and parsed back here; the row
					// position goes along as "row".
					String id = (String) mData.get(position).get("id");
					int i = Integer.parseInt(id);
					Intent intent = new Intent(SmartHomeSimpleActivity.this,
							TimerSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", i);
					bundle.putInt("row", position);
					intent.putExtras(bundle);
					startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
				}
			});

			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					String _id = (String) mData.get(position).get("id");
					int i = Integer.parseInt(_id);
					DeleteDialog(i);
					return true;
				}
			});

			onoffTogbtn = (ToggleButton) findViewById(R.id.toggleButton_onoff);

			onoffTogbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// By the time onClick runs, isChecked already shows the new state, so without
					// a connection (status below 1) the check is flipped back. Otherwise the
					// command goes to publicValues.mySwitchDevice, which is created when the
					// device name message arrives.
					if (onoffTogbtn.isChecked()) {
						if (myConnect.getConnectStatus() < 1) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getText(
											R.string.seclist_checkconect)
											.toString(), Toast.LENGTH_SHORT)
									.show();
							onoffTogbtn.setChecked(false);
						} else {
							onoffTogbtn.setBackgroundResource(R.drawable.icon_on);
							publicValues.mySwitchDevice.PutOn();
							updataListview();
						}
					} else {
						if (myConnect.getConnectStatus() < 1) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getText(
											R.string.seclist_checkconect)
											.toString(), Toast.LENGTH_SHORT)
									.show();
							onoffTogbtn.setChecked(true);
						} else {
							onoffTogbtn
									.setBackgroundResource(R.drawable.icon_off);
							publicValues.mySwitchDevice.PutOff();
							updataListview();
						}
					}
				}
			});

			addTimerbtn = (Button) findViewById(R.id.button_timer);
			addTimerbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (myConnect.getConnectStatus() < 1) {
						Toast.makeText(SmartHomeSimpleActivity.this,
								R.string.not_connected, Toast.LENGTH_SHORT)
								.show();
					} else {
						// Probes ids upward from 0 until getValue returns null, giving the lowest
						// free id; with ids 0, 1 and 3 stored, the new id is 2.
						int id = 0;
						while (Timer_db.getValue(id) != null)
							id++;

						// Ids 0 to 99 are allowed; if all hundred are taken the probe reaches 100
						// and the user is told the list is full.
						if (id >= 100) {
							Toast.makeText(
									SmartHomeSimpleActivity.this,
									getResources().getText(R.string.timer_full)
											.toString(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						Intent intent = new Intent(SmartHomeSimpleActivity.this,
								TimerSettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", id);
						bundle.putInt("row", 0);
						intent.putExtras(bundle);
						startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
					}
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens an exit confirmation and consumes the event; every other key goes to
		// the default handling.
		boolean flag = false;
		String reser_ok = getResources().getText(R.string.ok).toString();
		String reser_cancel = getResources().getText(R.string.cancel)
				.toString();
		String reser_exit = getResources().getText(R.string.exit).toString();
		String reser_sureexit = getResources().getText(R.string.sureexit)
				.toString();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(SmartHomeSimpleActivity.this)
					.setTitle(reser_exit)
					.setMessage(reser_sureexit)
					.setNegativeButton(reser_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(reser_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Finishing leads to onDestroy, which ends the whole process.
									System.gc();
									finish();
								}
							}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "++ ON START ++");

		// If Bluetooth is off, Create is deferred to the REQUEST_ENABLE_BT result; otherwise the
		// connection is created here.
		if (!publicValues.mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, publicValues.REQUEST_ENABLE_BT);
		} else {
			myConnect.Create();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.e(TAG, "+ ON RESUME +");
		// onResume follows onStart, so when Bluetooth was already on, Create has run before Start.
		myConnect.Start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadCastReceiver);
		// System.exit ends the process after the connection is torn down, which also discards the
		// static state in publicValues.
		myConnect.Destory();
		System.exit(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case publicValues.REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getText(R.string.conecting).toString(),
						Toast.LENGTH_SHORT).show();
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Keeps the last three octets of the address and drops their colons; a tail of
				// 12:34:56 becomes "123456", which parses as hex to 1193046 and becomes the local
				// group code.
				publicValues.addr = address.substring(address.length() - 8);
				publicValues.addr = publicValues.addr.substring(0, 2)
						+ publicValues.addr.substring(3, 5)
						+ publicValues.addr.substring(6);
				publicValues.locgroupcode = Integer.parseInt(publicValues.addr,
						16);
				// The full address, not the shortened one, identifies the remote device.
				device = publicValues.mBluetoothAdapter
						.getRemoteDevice(address);
				myConnect.setDevice(device);
				myConnect.Connect();
			}
			break;
		case publicValues.REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				myConnect.Create();
				// Once Bluetooth is on, the connection is created and the picker opens unless
				// publicValues.devliston is 1; if the user refuses, the activity finishes.
				if (publicValues.devliston != 1) {
					Intent serverIntent = new Intent(this,
							DeviceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					serverIntent.putExtras(bundle);
					startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
				}
			} else {
				// User did not enable Bluetooth or an error occured
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case publicValues.REQUEST_SET_PASSWORD:
			if (resultCode == Activity.RESULT_OK) {
				String newpassword = data.getExtras().getString("password");
				// Only 4-character passwords are sent: command byte 0xA8 followed by the first
				// four bytes of the encoded string, 5 bytes in all. The write is tried before the
				// status check, and the notice appears only when the status is exactly 0.
				if (newpassword.length() == 4) {
					byte[] psw = newpassword.getBytes();
					byte command[] = { (byte) (0xA8), psw[0], psw[1], psw[2],
							psw[3] };
					myConnect.write(command, 5);
					if (myConnect.getConnectStatus() == 0) {
						Toast.makeText(SmartHomeSimpleActivity.this,
								R.string.not_connected, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		case publicValues.REQUEST_TIMER_RETURN:
			// The list is refreshed after timer editing only when the connection status is exactly
			// 1.
			if (myConnect.getConnectStatus() == 1)
				updataListview();
			break;

		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; this field is set
	 * up with the activity on the main thread, so every case may touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case publicValues.MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				break;
			case publicValues.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				int recv_len = msg.arg1;
				// Received bytes and their length are handed to ProssData.
				myProssData.ProcessDataCommand(readBuf, recv_len);
				break;
			case publicValues.MESSAGE_DEVICE_NAME:
				String temp = "";
				mConnectedDeviceName = msg.getData().getString(publicValues.DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						temp + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				// Each device-name message replaces the switch device with a new one that carries
				// the group code taken from the address.
				publicValues.mySwitchDevice = new SwitchDevice();
				publicValues.mySwitchDevice
						.setGroupnumb(publicValues.locgroupcode);
				// sync the device clock with the phone's current time
				Calendar c = Calendar.getInstance();
				// Nine-byte clock sync: 0xA5, the year as high byte then low byte, then month,
				// weekday, day of month, hour, minute and second. Calendar months run 0 to 11 and
				// are sent as 1 to 12; Calendar weekdays run 1 (Sunday) to 7 and are sent as 0 to
				// 6.
				byte[] command = new byte[9];
				command[0] = (byte) 0xA5;
				command[1] = (byte) ((c.get(Calendar.YEAR) / 256) % 256);
				command[2] = (byte) (c.get(Calendar.YEAR) % 256);
				command[3] = (byte) (c.get(Calendar.MONTH) + 1);
				command[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
				command[5] = (byte) (c.get(Calendar.DAY_OF_MONTH));
				command[6] = (byte) c.get(Calendar.HOUR_OF_DAY);
				command[7] = (byte) c.get(Calendar.MINUTE);
				command[8] = (byte) c.get(Calendar.SECOND);
				myConnect.write(command, command.length);
				if (myConnect.getConnectStatus() < 1) {
					Toast.makeText(SmartHomeSimpleActivity.this,
							R.string.not_connected, Toast.LENGTH_SHORT).show();
				}
				// The local timer table is emptied on every new device connection.
				Timer_db.ClearAll();
				break;
			case publicValues.MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				String writeMessage = new String(writeBuf);
				break;

			case publicValues.MESSAGE_TOAST:
				// Connection notices are ignored when the status is -1 or when
				// publicValues.devliston is 1. Otherwise TOAST 0 shows the not-connected message,
				// TOAST 1 the lost-connection message, and the picker reopens with type 1.
				if (myConnect.getConnectStatus() == -1)
					break;
				else if (publicValues.devliston == 1)
					break;
				if (msg.getData().getInt(publicValues.TOAST) == 0)
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.title_noconnected),
							Toast.LENGTH_SHORT).show();
				else if (msg.getData().getInt(publicValues.TOAST) == 1)
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.title_lost_connected),
							Toast.LENGTH_SHORT).show();

				Intent serverIntent = new Intent(SmartHomeSimpleActivity.this,
						DeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				serverIntent.putExtras(bundle);
				startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
				break;
			case publicValues.UPDATA_LIST:// 通知刷新数据
				// The toggle mirrors the device state, with status 1 meaning on; mData is then
				// rebuilt and invalidateViews makes the adapter read the new list.
				if (publicValues.mySwitchDevice.getStatus() == 1) {
					onoffTogbtn.setChecked(true);
					onoffTogbtn.setBackgroundResource(R.drawable.icon_on);
				} else {
					onoffTogbtn.setChecked(false);
					onoffTogbtn.setBackgroundResource(R.drawable.icon_off);
				}
				mData = getData();
				listview.invalidateViews();
				break;

			case publicValues.MESSAGE_AUTOPAIR:
				String reser_ok = getResources().getText(R.string.ok)
						.toString();
				String reser_cancel = getResources().getText(R.string.cancel)
						.toString();
				// Offers a password change after auto-pairing; OK opens SetPasswordActivity, whose
				// result is handled under REQUEST_SET_PASSWORD.
				AlertDialog dialog01 = new AlertDialog.Builder(
						SmartHomeSimpleActivity.this)
						.setIcon(android.R.drawable.dialog_frame)
						.setTitle(R.string.changepasw)
						.setPositiveButton(reser_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface d,
											int w) {

										Intent serverIntent = new Intent(
												SmartHomeSimpleActivity.this,
												SetPasswordActivity.class);
										startActivityForResult(
												serverIntent, publicValues.REQUEST_SET_PASSWORD);
									}
								}).setNegativeButton(reser_cancel, null)
						.create();
				dialog01.show();

				break;
			}
		}
	};

	/**
	 * The refresh is posted as a message instead of run directly, so it runs on the handler after
	 * the current callback returns.
	 */
	private void updataListview() {
		Message message = new Message();
		message.what = publicValues.UPDATA_LIST;
		mHandler.sendMessage(message);
	}

	private void DeleteDialog(int i) {
		String reser_del = getResources().getText(R.string.dele).toString();
		String reser_suredel = getResources().getText(R.string.suredele)
				.toString();
		String reser_ok = getResources().getText(R.string.ok).toString();
		String reser_cancel = getResources().getText(R.string.cancel)
				.toString();
		new AlertDialog.Builder(SmartHomeSimpleActivity.this)
				.setTitle(reser_del)
				.setMessage(reser_suredel)
				.setPositiveButton(reser_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting needs a live connection. The timer is loaded, its Delete is
						// called, then the row is removed from the database and the list
						// refreshed.
						if (myConnect.getConnectStatus() < 1) {
							Toast.makeText(SmartHomeSimpleActivity.this,
									R.string.not_connected, Toast.LENGTH_SHORT)
									.show();
						} else {
							Timer myTimer = Timer_db.getValue(i);
							myTimer.Delete();
							Timer_db.delete(i);
							updataListview();
						}
					}
				})
				.setNegativeButton(reser_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private List<Map<String, Object>> getData() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Only timers from getAllInDevice(0) are read, and those with status above 1 are skipped,
		// so only statuses 0 and 1 are listed.
		List<Timer> alarm_list = Timer_db.getAllInDevice(0);
		for (int i = 0; i < alarm_list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Timer myTimer = alarm_list.get(i);
			if (myTimer.getStatus() > 1)
				continue;
			map.put("id", myTimer.getID() + "");
			map.put("name", myTimer.getName());
			map.put("deviceid", myTimer.getDeviceid());
			map.put("status", myTimer.getStatus());
			// Time is packed as hour*256+minute: 3614 gives hour 14 and minute 30, shown as
			// "14:30".
			int hour = (myTimer.getTime() / 256) % 256;
			int min = (myTimer.getTime() % 256);
			String tempString = String.format("%02d:%02d", hour, min);
			map.put("time", tempString);
			// Date is packed as month*256+day with a 0-based month: 521 gives month 2 and day 9,
			// shown as "03-09".
			int mon = (myTimer.getDate() / 256) % 256;
			int day = (myTimer.getDate() % 256);
			tempString = String.format("%02d-%02d", mon + 1, day);
			map.put("date", tempString);

			int week = myTimer.getWeekday();
			String weekString = "";
			// one-off timers show their date, repeating ones their weekdays
			if (day > 0 && mon >= 0)
				map.put("weekday", tempString);
			else {
				if ((week & 0x01) > 0)
					weekString += getResources().getText(
							R.string.alarmsetting_sun).toString();
				if ((week & 0x02) > 0)
					weekString += getResources().getText(
							R.string.alarmsetting_mon).toString();
				if ((week & 0x04) > 0)
					weekString += getResources().getText(
							R.string.alarmsetting_tues).toString();
				if ((week & 0x08) > 0)
					weekString += getResources().getText(
							R.string.alarmsetting_wed).toString();
				if ((week & 0x10) > 0)
					weekString += getResources().getText(
							R.string.alarmsetting_thur).toString();
				if ((week & 0x20) > 0)
					weekString += getResources().getText(
							R.string.alarmsetting_fri).toString();
				if ((week & 0x40) > 0)
					weekString += getResources().getText(
							R.string.alarmsetting_sat).toString();
				map.put("weekday", weekString);
			}

			// Action 1 maps to the on label, and any other value to the off label.
			if (myTimer.getAction() == 1)
				map.put("action", action_on);
			else
				map.put("action", action_off);
			list.add(map);
		}

		return list;
	}

	/**
	 * Each call reads the outer mData, so replacing that list and invalidating the views is enough
	 * to refresh. getItem and getItemId return null and 0, so the click listeners rely on position
	 * only.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in the view tag instead of looking up their
			// child views again.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.timerlist, null);
				holder.action = (TextView) convertView
						.findViewById(R.id.alarm_tex_action);
				holder.status = (CheckBox) convertView
						.findViewById(R.id.checkBox_alarm);
				holder.time = (TextView) convertView
						.findViewById(R.id.alarm_tex_top);
				holder.weekday = (TextView) convertView
						.findViewById(R.id.alarm_tex_center);
				holder.name = (TextView) convertView
						.findViewById(R.id.alarm_tex_bottom);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// A status of 0 clears the checkbox, and any other status checks it.
			if (((Integer) mData.get(position).get("status")) == 0)
				holder.status.setChecked(false);
			else
				holder.status.setChecked(true);

			holder.time.setText((String) mData.get(position).get("time"));
			holder.weekday
					.setText((String) mData.get(position).get("weekday"));
			// The bottom text shows the timer id, not its name.
			holder.name.setText((String) mData.get(position).get("id"));
			if ((mData.get(position).get("action")).equals(action_on)) {
				holder.action.setBackgroundResource(R.drawable.on);
			} else {
				holder.action.setBackgroundResource(R.drawable.off);
			}
			// The listener is set again on every bind, so a recycled row always acts on its
			// current position.
			final int index = position;
			final CheckBox check = (CheckBox) convertView
					.findViewById(R.id.checkBox_alarm);
			holder.status.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String id = (String) (mData.get(index).get("id"));
					int i = Integer.parseInt(id);
					Timer myTimer = Timer_db.getValue(i);
					// The new checkbox state enables or disables the timer, its changed flag is
					// reset to 0, and it is written back to the database before mData is rebuilt.
					// The posted state-change message only logs, so the list is not redrawn here.
					if (check.isChecked()) {
						myTimer.Enable(1);
					} else {
						myTimer.Enable(0);
					}
					myTimer.setChanged(0);
					Timer_db.update(myTimer.getID(), myTimer);
					mData = getData();

					Message message = new Message();
					message.what = publicValues.MESSAGE_STATE_CHANGE;
					mHandler.sendMessage(message);
				}
			});

			return convertView;

		}

	}

	/**
	 * Holds one row's child views so getView can skip findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public CheckBox status;
		public TextView time;
		public TextView weekday;
		public TextView name;
		public TextView action;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public void closeOptionsMenu() {
		super.closeOptionsMenu();
	}

	/**
	 * Scan opens the picker with type 1 unless it is already open; the password item opens
	 * SetPasswordActivity; about and help show dialogs and return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent serverIntent = null;
		String reser_ok = null;
		switch (item.getItemId()) {
		case R.id.scan:
			if (publicValues.devliston != 1) {
				serverIntent = new Intent(this, DeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				serverIntent.putExtras(bundle);
				startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
				return true;
			}
			return false;
		case R.id.set_password:
			serverIntent = new Intent(this, SetPasswordActivity.class);
			startActivityForResult(serverIntent, publicValues.REQUEST_SET_PASSWORD);
			return true;
		case R.id.menu_about:
			LayoutInflater factory2 = LayoutInflater.from(this);
			final View keyView2 = factory2.inflate(R.layout.about, null);
			reser_ok = getResources().getText(R.string.ok).toString();
			final AlertDialog dialog02 = new AlertDialog.Builder(this)
					.setIcon(R.drawable.home).setTitle(R.string.app_name)
					.setView(keyView2).setPositiveButton(reser_ok, null)
					.create();
			dialog02.show();
			return false;
		case R.id.menu_help:
			reser_ok = getResources().getText(R.string.ok).toString();
			LayoutInflater factory01 = LayoutInflater.from(this);
			final View keyView01 = factory01.inflate(R.layout.help, null);
			AlertDialog dialog01 = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.dialog_frame)
					.setTitle(R.string.help).setView(keyView01)
					.setPositiveButton(reser_ok, null).create();
			dialog01.show();
			return false;

		}
		return false;
	}

	/**
	 * Acts only while is1stTime is 0: it passes a fixed PIN for the picked device to
	 * ClsUtils.setPin, logs any failure, and persists the flag. Later pairing broadcasts, even
	 * after a restart, do nothing. It then starts the delayed password prompt.
	 */
	public class PairingRequest extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (is1stTime == 0) {
				try {
					ClsUtils.setPin(device.getClass(), device, "1999"); // 手机和蓝牙采集器配对
				} catch (Exception e) {
					Log.d("mylog", "setPiN failed!");
					e.printStackTrace();
				}
				is1stTime = 1;
				SharedPreferences.Editor sharedata = getSharedPreferences(
						"data", Context.MODE_PRIVATE).edit();
				sharedata.putInt("is1stTime", is1stTime);
				sharedata.commit();

				new AutoPairThread().start();
			}
		}
	}

	/**
	 * Waits four seconds off the main thread, then posts MESSAGE_AUTOPAIR so the handler shows the
	 * password dialog on the main thread.
	 */
	public class AutoPairThread extends Thread {
		public void run() {
			try {
				Thread.sleep(4000);
				Message msg = new Message();
				msg.what = publicValues.MESSAGE_AUTOPAIR;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
