package com.smarthome.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.simple.Device.SwitchDevice;
import com.smarthome.simple.Factory.DeviceFactory;
import com.smarthome.simple.Factory.TimerFactory;
import com.smarthome.simple.Timer.SwitchTimer;
import com.smarthome.simple.Timer.Timer;
import com.smarthome.simple.database.TimeDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The screens that need no link, the timer store that they rest on, and the factories.
 */
public class ScreensTest extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void theWeekdayScreenTogglesDaysAndReturnsTheMaskOnlyOnOk() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), setWeekDay.class).putExtra("weekday", 0x41);
		setWeekDay week = Robolectric.buildActivity(setWeekDay.class, start).setup().get();
		ListView days = (ListView) week.findViewById(R.id.weeks);
		days.performItemClick(null, 0, 0);
		days.performItemClick(null, 3, 0);
		assertEquals(R.drawable.btn_check_off, ((Map<String, Object>) days.getAdapter().getItem(0)).get("weekonoff"));
		assertEquals(R.drawable.btn_check_on, ((Map<String, Object>) days.getAdapter().getItem(3)).get("weekonoff"));
		week.findViewById(R.id.weekok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(week).getResultCode());
		assertEquals(0x48, shadowOf(week).getResultIntent().getIntExtra("weekday", -1));

		setWeekDay cancelled = Robolectric.buildActivity(setWeekDay.class, start).setup().get();
		((ListView) cancelled.findViewById(R.id.weeks)).performItemClick(null, 1, 0);
		cancelled.findViewById(R.id.weekcancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void thePasswordScreenReturnsOnlyTwoEqualFourCharacterEntries() {
		SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		EditText first = (EditText) screen.findViewById(R.id.newpassword);
		EditText second = (EditText) screen.findViewById(R.id.newpassword1);

		first.setText("1234");
		second.setText("1235");
		screen.findViewById(R.id.change_password).performClick();
		assertEquals(screen.getString(R.string.setpassword_diff), ShadowToast.getTextOfLatestToast());
		second.setText("12345");
		first.setText("12345");
		screen.findViewById(R.id.change_password).performClick();
		assertEquals(screen.getString(R.string.setpassword_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		first.setText("1234");
		second.setText("1234");
		screen.findViewById(R.id.change_password).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("1234", shadowOf(screen).getResultIntent().getStringExtra("password"));
	}

	@Test
	public void theMenuShowsAboutAndHelpAndBackAsksBeforeLeaving() {
		SmartHomeSimpleActivity main = launchMain();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.app_name), shadowOf(about).getTitle());
		assertEquals(main.getString(R.string.about_text), ((TextView) shadowOf(about).getView()).getText().toString());
		shadowOf(main).clickMenuItem(R.id.menu_help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.helptip), ((TextView) shadowOf(help).getView()).getText().toString());

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit), shadowOf(exit).getTitle());
		assertEquals(main.getString(R.string.sureexit), shadowOf(exit).getMessage());
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void listReadersSkipRowsWithStatusAboveOne() {
		TimeDBHelper db = db();
		db.insert(timer(0, 0, 1, 0x0900));
		db.insert(timer(1, 1, 0, 0x0800));
		db.insert(timer(2, 2, 1, 0x0700));
		assertEquals(2, db.getAll().size());
		assertEquals(2, db.getAllInDevice(0).size());
		assertEquals(1, db.getAllFound(1).size());
		assertEquals(0x0800, db.getAllChanged(0).get(0).getTime());
		assertEquals(2, db.getValue(2).getStatus());
	}

	@Test
	public void addnewTakesTheLowestFreeId() {
		TimeDBHelper db = db();
		db.insert(timer(0, 1, 0, 0));
		db.insert(timer(1, 1, 0, 0));
		db.insert(timer(3, 1, 0, 0));
		Timer added = timer(-1, 1, 1, 0x0615);
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals(2, db.addnew(added));
		assertEquals(open, ShadowCloseGuard.getErrors().size());
		assertEquals(0x0615, db.getValue(2).getTime());
		assertEquals(4, db.addnew(timer(-1, 1, 0, 0)));
	}

	@Test
	public void setAllFoundAndSetCodeInDeviceChangeOnlyTheirRows() {
		TimeDBHelper db = db();
		db.insert(timer(0, 1, 1, 0));
		db.insert(timer(1, 1, 0, 0));
		db.insert(timer(2, 2, 1, 0));
		db.setAllFound(0);
		assertEquals(0, db.getValue(0).getStatus());
		assertEquals(0, db.getValue(1).getStatus());
		assertEquals(2, db.getValue(2).getStatus());

		db.setCodeInDevice(0, 1);
		assertEquals(1, db.getValue(0).getChanged());
		assertEquals(0, db.getValue(1).getChanged());
		assertEquals(0, db.getValue(2).getChanged());
	}

	@Test
	public void theFactoriesBuildTheClassesTheyAreGiven() {
		assertTrue(new DeviceFactory().createDevice(SwitchDevice.class) instanceof SwitchDevice);
		assertTrue(new TimerFactory().createTimer(SwitchTimer.class) instanceof SwitchTimer);
		assertNull(new TimerFactory().createTimer(Timer.class));
	}
}
