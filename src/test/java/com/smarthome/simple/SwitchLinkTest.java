package com.smarthome.simple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smarthome.simple.Buletooth.BluetoothConnect;
import com.smarthome.simple.Connect.Connect;
import com.smarthome.simple.Timer.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/**
 * The jobs that run over the Bluetooth link, through the main screen as the app joins them.
 */
public class SwitchLinkTest extends AppTestBase {

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static int[] ints(byte[] bytes) {
		int[] out = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			out[i] = bytes[i] & 0xFF;
		return out;
	}

	/** A 0xB2 timer frame as the switch sends it. */
	static byte[] timerFrame(int id, int flags, int weekday, int time) {
		return frame(0xB2, id, 0, 0, 0, 0xF0, 0, flags, 0, 0, 1, 0, weekday, time >> 8, time & 0xFF);
	}

	ListView timerList(Activity main) {
		return (ListView) main.findViewById(R.id.listView_show);
	}

	@Test
	public void connectingSendsTheClockClearsTimersAndShowsTheName() throws Exception {
		shadowOf(device()).setName("Kitchen switch");
		db().insert(timer(4, 1, 1, 0x0800));
		SmartHomeSimpleActivity main = launchMain();
		pick(main, ADDRESS);
		waitUntil(() -> "Kitchen switch".equals(ShadowToast.getTextOfLatestToast()));

		byte[] clock = Connect.lastMsg;
		Calendar now = Calendar.getInstance();
		assertEquals(0xA5, clock[0] & 0xFF);
		assertEquals(now.get(Calendar.YEAR), (clock[1] & 0xFF) * 256 + (clock[2] & 0xFF));
		assertEquals(now.get(Calendar.MONTH) + 1, clock[3]);
		assertArrayEquals(frame(ints(clock)), written());
		assertNull(db().getValue(4));
	}

	@Test
	public void aFailedConnectionIsToldAndThePickerOpensAgain() throws Exception {
		socket().close();
		SmartHomeSimpleActivity main = launchMain();
		pick(main, ADDRESS);
		waitUntil(() -> text(R.string.title_noconnected).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		waitUntil(() -> BluetoothConnect.mChatService.getState() == 1);
	}

	@Test
	public void aLostConnectionIsToldAndThePickerOpensAgain() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		shadowOf(socket()).getInputStreamFeeder().close();
		waitUntil(() -> text(R.string.title_lost_connected).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, SmartHomeSimpleActivity.myConnect.getConnectStatus());
	}

	@Test
	public void theToggleSwitchesTheSwitchOnAndOff() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		feed(frame(0xB4, 0xA6));
		waitUntil(() -> text(R.string.seclist_timesuccess).equals(ShadowToast.getTextOfLatestToast()));
		long answered = SystemClock.uptimeMillis();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton_onoff);
		toggle.performClick();
		assertTrue(SystemClock.uptimeMillis() - answered < 800);
		assertArrayEquals(frame(0xA1, 0, 0, 0xF0, 0), written());
		toggle.performClick();
		assertArrayEquals(frame(0xA1, 0, 0, 0x0F, 0), written());
		assertFalse(toggle.isChecked());
	}

	@Test
	public void withoutALinkTheToggleGoesBack() throws Exception {
		SmartHomeSimpleActivity main = launchMain();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton_onoff);
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertEquals(text(R.string.seclist_checkconect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewTimerIsSetOnTheTimerScreenStoredAndSent() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		db().insert(timer(0, 1, 0, 0));
		db().insert(timer(1, 1, 0, 0));
		main.findViewById(R.id.button_timer).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(2, started.getIntExtra("id", -1));

		ActivityController<TimerSettingActivity> screen =
				Robolectric.buildActivity(TimerSettingActivity.class, started).setup();
		TimerSettingActivity timerScreen = screen.get();
		ListView rows = (ListView) timerScreen.findViewById(R.id.weeks);
		rows.performItemClick(null, 0, 0);
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(7, 30);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rows.performItemClick(null, 1, 0);

		rows.performItemClick(null, 2, 0);
		Intent weekIntent = shadowOf(timerScreen).getNextStartedActivity();
		setWeekDay week = Robolectric.buildActivity(setWeekDay.class, weekIntent).setup().get();
		ListView days = (ListView) week.findViewById(R.id.weeks);
		days.performItemClick(null, 1, 0);
		days.performItemClick(null, 3, 0);
		week.findViewById(R.id.weekok).performClick();
		shadowOf(timerScreen).receiveResult(weekIntent, shadowOf(week).getResultCode(),
				shadowOf(week).getResultIntent());

		rows.performItemClick(null, 3, 0);
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(2026, 5, 20);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("06-20", rowInfo(timerScreen, 3));
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", rowInfo(timerScreen, 3));
		assertEquals("07:30", rowInfo(timerScreen, 0));
		assertEquals(text(R.string.action_on), rowInfo(timerScreen, 1));
		assertEquals(text(R.string.alarmsetting_mon) + text(R.string.alarmsetting_wed), rowInfo(timerScreen, 2));

		timerScreen.findViewById(R.id.weekok).performClick();
		assertTrue(timerScreen.isFinishing());
		assertArrayEquals(frame(0xA3, 2, 0, 0, 0, 0xF0, 0, 6, 0, 0, 1, 0, 0x0A, 7, 30), written());
		Timer stored = db().getValue(2);
		assertEquals(7 * 256 + 30, stored.getTime());
		assertEquals(0x0A, stored.getWeekday());
		assertEquals(1, stored.getStatus());

		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(3, timerList(main).getAdapter().getCount());
	}

	@SuppressWarnings("unchecked")
	static String rowInfo(TimerSettingActivity screen, int row) {
		ListView rows = (ListView) screen.findViewById(R.id.weeks);
		return (String) ((Map<String, Object>) rows.getAdapter().getItem(row)).get("iteminfo");
	}

	@Test
	public void aListedTimerOpensForEditingAndItsCheckboxDisablesIt() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		feed(timerFrame(5, 0x06, 0x41, 8 * 256 + 15));
		waitUntil(() -> timerList(main).getAdapter().getCount() == 1);

		ListView list = timerList(main);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("08:15", ((TextView) row.findViewById(R.id.alarm_tex_top)).getText().toString());
		assertEquals(text(R.string.alarmsetting_sun) + text(R.string.alarmsetting_sat),
				((TextView) row.findViewById(R.id.alarm_tex_center)).getText().toString());
		CheckBox check = (CheckBox) row.findViewById(R.id.checkBox_alarm);
		assertTrue(check.isChecked());
		check.performClick();
		assertArrayEquals(frame(0xA3, 5, 0, 0, 0, 0xF0, 0, 4, 0, 0, 1, 0, 0x41, 8, 15), written());
		assertEquals(0, db().getValue(5).getStatus());

		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(TimerSettingActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(5, edit.getIntExtra("id", -1));
		TimerSettingActivity timerScreen = Robolectric.buildActivity(TimerSettingActivity.class, edit).setup().get();
		assertEquals("08:15", rowInfo(timerScreen, 0));
	}

	@Test
	public void timersAreDeletedByLongPressAndFromTheTimerScreenMenu() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		feed(timerFrame(5, 0x06, 0x01, 0x0800));
		feed(timerFrame(6, 0x02, 0x01, 0x0900));
		waitUntil(() -> timerList(main).getAdapter().getCount() == 2);

		ListView list = timerList(main);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(frame(0xA3, 5, 0, 0, 0, 0xF0, 0, 7, 0, 0, 1, 0, 1, 8, 0), written());
		assertNull(db().getValue(5));
		assertEquals(1, list.getAdapter().getCount());

		Intent edit = new Intent(main, TimerSettingActivity.class).putExtra("id", 6);
		TimerSettingActivity timerScreen = Robolectric.buildActivity(TimerSettingActivity.class, edit).setup().get();
		assertTrue(shadowOf(timerScreen).clickMenuItem(1));
		assertArrayEquals(frame(0xA3, 6, 0, 0, 0, 0x0F, 0, 3, 0, 0, 1, 0, 1, 9, 0), written());
		assertNull(db().getValue(6));
		assertEquals(Activity.RESULT_OK, shadowOf(timerScreen).getResultCode());
	}

	@Test
	public void theTimerButtonNeedsALinkAndAFreeId() throws Exception {
		SmartHomeSimpleActivity idleMain = launchMain();
		shadowOf(idleMain).getNextStartedActivity();
		idleMain.findViewById(R.id.button_timer).performClick();
		assertEquals(text(R.string.not_connected), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(idleMain).getNextStartedActivity());
		stopLink();

		SmartHomeSimpleActivity main = connectedMain();
		for (int id = 0; id < 100; id++)
			db().insert(timer(id, 1, 0, 0));
		Button add = (Button) main.findViewById(R.id.button_timer);
		add.performClick();
		assertEquals(text(R.string.timer_full), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNewPasswordIsSentFramed() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		assertTrue(shadowOf(main).clickMenuItem(R.id.set_password));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SetPasswordActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("password", "pz~1"));
		assertArrayEquals(frame(0xA8, 'p', 'z', '~', '1'), written());
	}

	@Test
	public void aStatusFrameSplitAcrossReadsSetsTheToggle() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		byte[] status = frame(0xBA, 0, 1);
		feed(new byte[] { 0x7E, 0x7A });
		feed(java.util.Arrays.copyOfRange(status, 0, 3));
		waitUntil(() -> com.smarthome.simple.Utils.publicValues.port_data_conmand_length == 3);
		feed(java.util.Arrays.copyOfRange(status, 3, status.length));
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton_onoff);
		waitUntil(toggle::isChecked);
		assertEquals(1, com.smarthome.simple.Utils.publicValues.mySwitchDevice.getStatus());
	}

	@Test
	public void timerFramesStoreReplaceAndDeleteTimers() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		feed(timerFrame(3, 0x0E, 0x7E, 0x0730));
		waitUntil(() -> timerList(main).getAdapter().getCount() == 1);
		Timer stored = db().getValue(3);
		assertEquals(0x7E, stored.getWeekday());
		assertEquals(1, stored.getAction());
		assertEquals(1, stored.getCountdown());

		feed(timerFrame(3, 0x02, 0x7E, 0x0815));
		waitUntil(() -> db().getValue(3).getTime() == 0x0815);
		assertEquals(0, db().getValue(3).getAction());

		feed(timerFrame(3, 0x01, 0, 0));
		waitUntil(() -> timerList(main).getAdapter().getCount() == 0);
		assertNull(db().getValue(3));
	}

	@Test
	public void resultFramesShowToastsAndTheClockHandshakeAsksOn() throws Exception {
		connectedMain();
		feed(frame(0xB4, 0xA3));
		waitUntil(() -> text(R.string.seclist_alarmsuccess).equals(ShadowToast.getTextOfLatestToast()));
		feed(frame(0xB4, 0xA8));
		waitUntil(() -> text(R.string.seclist_changepswsuccess).equals(ShadowToast.getTextOfLatestToast()));

		feed(frame(0xB4, 0xA5));
		assertArrayEquals(frame(0xA7), awaitWritten());
		feed(frame(0xB4, 0xA7));
		assertArrayEquals(frame(0xA4), awaitWritten());
	}

	@Test
	public void aResendRequestRepeatsTheLastFrameAndABadChecksumIsAnswered() throws Exception {
		SmartHomeSimpleActivity main = connectedMain();
		main.findViewById(R.id.toggleButton_onoff).performClick();
		byte[] on = written();
		feed(frame(0xB6));
		assertArrayEquals(on, awaitWritten());

		byte[] bad = frame(0xBA, 0, 1);
		bad[bad.length - 2]++;
		feed(bad);
		assertArrayEquals(frame(0xAB), awaitWritten());
	}

	@Test
	public void theFirstPairingRequestGetsThePinAndThenThePasswordPrompt() throws Exception {
		SmartHomeSimpleActivity main = launchMain();
		pick(main, ADDRESS);
		Intent request = new Intent("android.bluetooth.device.action.PAIRING_REQUEST");
		main.sendBroadcast(request);
		idle();
		assertArrayEquals("1999".getBytes(), shadowOf(device()).getPin());
		assertEquals(1, main.getSharedPreferences("data", 0).getInt("is1stTime", 0));
		device().setPin("0000".getBytes());
		main.sendBroadcast(request);
		idle();
		assertArrayEquals("0000".getBytes(), shadowOf(device()).getPin());

		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.changepasw), shadowOf(prompt).getTitle());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(SetPasswordActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
