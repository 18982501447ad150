package com.smarthome.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.smarthome.simple.Utils.publicValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The device picker, and how the main screen opens it at launch.
 */
public class DeviceListTest extends AppTestBase {

	@Test
	public void aBondedDeviceIsListedAndATapReturnsItsAddress() {
		shadowOf(device()).setName("Switch");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device()));
		ActivityController<DeviceListActivity> controller =
				Robolectric.buildActivity(DeviceListActivity.class).setup();
		DeviceListActivity picker = controller.get();
		assertEquals(1, publicValues.devliston);

		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		assertEquals("Switch\n" + ADDRESS, paired.getAdapter().getItem(0));
		paired.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(ADDRESS, shadowOf(picker).getResultIntent()
				.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		controller.destroy();
		assertEquals(0, publicValues.devliston);
	}

	@Test
	public void aScanListsWhatItFindsOrSaysNothingWasFound() {
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		assertEquals(picker.getString(R.string.none_paired), paired.getAdapter().getItem(0));
		paired.performItemClick(null, 0, 0);
		assertFalse(picker.isFinishing());

		ListView found = (ListView) picker.findViewById(R.id.new_devices);
		picker.findViewById(R.id.button_scan).performClick();
		assertEquals(picker.getString(R.string.scanning), picker.getTitle());
		assertTrue(adapter.isDiscovering());
		picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(picker.getString(R.string.select_device), picker.getTitle());
		assertEquals(picker.getString(R.string.none_found), found.getAdapter().getItem(0));

		picker.findViewById(R.id.button_scan).performClick();
		BluetoothDevice lamp = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(lamp).setName("Lamp");
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, lamp));
		idle();
		assertEquals("Lamp\n66:77:88:99:AA:BB", found.getAdapter().getItem(0));
		found.performItemClick(null, 0, 0);
		assertFalse(adapter.isDiscovering());
		assertEquals("66:77:88:99:AA:BB", shadowOf(picker).getResultIntent()
				.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void withBluetoothOnTheMainScreenOpensThePickerAndConnectsToThePick() throws Exception {
		SmartHomeSimpleActivity main = launchMain();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(1, picker.requestCode);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS));
		waitUntil(() -> publicValues.mySwitchDevice != null);
		assertEquals(0x334455, publicValues.mySwitchDevice.getGroupnumb());
		assertEquals(1, SmartHomeSimpleActivity.myConnect.getConnectStatus());
	}

	@Test
	public void withBluetoothOffTheMainScreenAsksToEnableIt() {
		shadowOf(adapter).setEnabled(false);
		SmartHomeSimpleActivity refused = launchMain();
		ShadowActivity.IntentForResult enable = shadowOf(refused).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		assertEquals(2, enable.requestCode);
		shadowOf(refused).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		assertEquals(refused.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());

		SmartHomeSimpleActivity accepted = launchMain();
		enable = shadowOf(accepted).getNextStartedActivityForResult();
		shadowOf(adapter).setEnabled(true);
		shadowOf(accepted).receiveResult(enable.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult picker = shadowOf(accepted).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(1, picker.requestCode);
	}

	@Test
	public void withoutAnAdapterTheMainScreenSaysSoAndFinishes() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		SmartHomeSimpleActivity main = Robolectric.buildActivity(SmartHomeSimpleActivity.class).create().get();
		assertEquals(main.getString(R.string.main_nouse), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}
