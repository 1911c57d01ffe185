/*
 * Robolectric tests of ControlSensorData and GetDeviceInformation, in which the test class itself
 * is the observer and records each callback as a line of text in events. With an Activity, start
 * launches the agent's activity for a result; with a plain context, start needs an agent of a
 * minimum version and sends broadcasts. Agent broadcasts reach the observers only once the main
 * looper is idled, and rows inserted into a registered provider are read back as DeviceInfo
 * objects.
 */
package com.ixvano.android.sdaiflib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.agent.DevicesProvider;

/**
 * One instance serves as both request observer and data observer, so each test asserts on the
 * exact strings and their order.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTest implements ControlSensorData.SensorRequestInterface,
        ControlSensorData.SensorDataInterface {

    /**
     * Prefix for extras coming from the agent side; intents sent by the library use the app's own
     * package instead, as the second test shows.
     */
    private static final String AGENT_EXTRA = Define.SDA_PACKAGE + ".extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Override
    public void onStartSensorResult(String bd_address, int type, int result) {
        events.add("start " + bd_address + " " + type + " " + result);
    }

    @Override
    public void onSensorData(String bd_address, int type, float x, float y, float z,
            byte[] original_data, long time) {
        events.add("data " + bd_address + " " + type + " " + x + " " + y + " " + z + " "
                + original_data.length + " " + time);
    }

    @Override
    public void onStopSensor(String bd_address, int type, int reason) {
        events.add("stop " + bd_address + " " + type + " " + reason);
    }

    /**
     * Registers a package with the agent's name and the given version code, so the version check
     * in start can be tested just below and at its threshold.
     */
    private void installAgent(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = Define.SDA_PACKAGE;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void startWithActivityStartsAgentActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControlSensorData control = new ControlSensorData(activity, this);
        // Before an address is set, start fails with RESULT_CONNECT_FAILURE.
        assertEquals(ErrorCode.RESULT_CONNECT_FAILURE, control.start());
        control.setBDaddress("00:11:22:33:44:55");
        control.setType(3);
        control.setThreshold(1.5f, 0f, 0f);
        // With activity checking on, starting an intent that no activity resolves fails, and start
        // reports this as RESULT_AVTIVITY_NOT_FOUND.
        shadowOf(app).checkActivities(true);
        assertEquals(ErrorCode.RESULT_AVTIVITY_NOT_FOUND, control.start());

        // Declaring the agent's RequestStartActivity with the START_SENSOR filter lets the intent
        // resolve, so the next start succeeds and is recorded by the shadow activity.
        ComponentName agent = new ComponentName(Define.SDA_PACKAGE, Define.SDA_PACKAGE + ".RequestStartActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(agent);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(agent,
                new android.content.IntentFilter(Define.SDA_PACKAGE + ".action.START_SENSOR"));
        assertEquals(ErrorCode.RESULT_OK, control.start());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Define.CONNECT_NOTIFY_REQUEST_SENSOR, started.requestCode);
        assertEquals(agent, started.intent.getComponent());
        assertEquals("00:11:22:33:44:55", started.intent.getStringExtra(AGENT_EXTRA + "BD_ADDRESS"));
        assertEquals(3, started.intent.getIntExtra(AGENT_EXTRA + "SENSOR_TYPE", -1));
        assertEquals(1.5f, started.intent.getFloatExtra(AGENT_EXTRA + "X_THRESHOLD", 0f), 0f);
        // No interval was set, so the intent carries the default 86400000.
        assertEquals(86400000, started.intent.getIntExtra(AGENT_EXTRA + "SENSOR_INTERVAL", -1));

        // The sensor request code gets its result code passed back, while the heart request code
        // is answered with RESULT_OTHER_REQUEST.
        assertEquals(ErrorCode.RESULT_CANCEL, control.onActivityResult(
                Define.CONNECT_NOTIFY_REQUEST_SENSOR, ErrorCode.RESULT_CANCEL, null));
        assertEquals(ErrorCode.RESULT_OTHER_REQUEST, control.onActivityResult(
                Define.CONNECT_NOTIFY_REQUEST_HEART, ErrorCode.RESULT_OK, null));
        control.release();
    }

    @Test
    public void startAndStopWithContextBroadcast() {
        ControlSensorData control = new ControlSensorData(app, this, this);
        control.setBDaddress("AA:BB");
        control.setOriginalData(new byte[] {1, 2, 3});
        // With no agent installed, and with one a version below START_SENSOR_FROM_SERVICE_VERSION,
        // start is refused and no broadcast is sent.
        assertEquals(ErrorCode.RESULT_UNSUPPORTED_VERSION, control.start());
        installAgent(Define.START_SENSOR_FROM_SERVICE_VERSION - 1);
        assertEquals(ErrorCode.RESULT_UNSUPPORTED_VERSION, control.start());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        installAgent(Define.START_SENSOR_FROM_SERVICE_VERSION);
        assertEquals(ErrorCode.RESULT_OK, control.start());
        assertEquals(ErrorCode.RESULT_OK, control.stop());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The library prefixes its actions and extras with the app's own package plus .sda., so
        // for package p the start action is p.sda.action.START_SENSOR. The intent is addressed to
        // the class Define.SDA_RECEIVER.
        String own = app.getPackageName() + ".sda.";
        assertEquals(own + "action.START_SENSOR", sent.get(0).getAction());
        assertEquals(Define.SDA_RECEIVER, sent.get(0).getComponent().getClassName());
        assertEquals("AA:BB", sent.get(0).getStringExtra(own + "extra.BD_ADDRESS"));
        assertArrayEquals(new byte[] {1, 2, 3},
                sent.get(0).getByteArrayExtra(own + "extra.CONTENT_SENSOR_DATA"));
        assertEquals(own + "action.STOP_SENSOR", sent.get(1).getAction());
        assertEquals("AA:BB", sent.get(1).getStringExtra(own + "extra.BD_ADDRESS"));

        // The context constructor registered one receiver, and release unregisters it.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        control.release();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        // A control built without a context refuses stop with RESULT_CONTEXT_NG.
        assertEquals(ErrorCode.RESULT_CONTEXT_NG, new ControlSensorData().stop());
    }

    @Test
    public void agentBroadcastsReachObservers() {
        ControlSensorData control = new ControlSensorData(app, this, this);
        // Extras that are left out, such as SENSOR_Y, SENSOR_Z and the stop's SENSOR_TYPE, reach
        // the callbacks as 0.0 and -1.
        app.sendBroadcast(new Intent(Define.filterSensorData)
                .putExtra(AGENT_EXTRA + "BD_ADDRESS", "AA")
                .putExtra(AGENT_EXTRA + "SENSOR_TYPE", 1)
                .putExtra(AGENT_EXTRA + "SENSOR_X", 0.5f)
                .putExtra(AGENT_EXTRA + "CONTENT_SENSOR_DATA", new byte[] {1, 2})
                .putExtra(AGENT_EXTRA + "SENSOR_GET_TIME", 99L));
        app.sendBroadcast(new Intent(Define.filterSensorStop)
                .putExtra(AGENT_EXTRA + "BD_ADDRESS", "AA")
                .putExtra(AGENT_EXTRA + "SENSOR_REASON", 4));
        app.sendBroadcast(new Intent(Define.filterSensorStartResult)
                .putExtra(AGENT_EXTRA + "BD_ADDRESS", "BB")
                .putExtra(AGENT_EXTRA + "SENSOR_TYPE", 2)
                .putExtra(AGENT_EXTRA + "RESULT", ErrorCode.RESULT_OK));
        // Nothing reaches the observers until the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        control.release();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControlSensorData withActivity = new ControlSensorData(activity, this);
        // The expected list has no fourth entry, so this broadcast without extras, sent after
        // control was released, adds no event.
        app.sendBroadcast(new Intent(Define.filterSensorStartResult));
        shadowOf(Looper.getMainLooper()).idle();
        withActivity.release();

        assertEquals(List.of("data AA 1 0.5 0.0 0.0 2 99", "stop AA -1 4", "start BB 2 -1"), events);
    }

    @Test
    public void deviceInformationIsReadFromAgentProvider() {
        // DevicesProvider is registered with the agent package as its authority so that
        // GetDeviceInformation can query it, and rows come back in insertion order.
        Robolectric.setupContentProvider(DevicesProvider.class, Define.SDA_PACKAGE);
        Uri devices = Uri.parse("content://" + Define.SDA_PACKAGE + "/devices");
        ContentValues watch = new ContentValues();
        watch.put("name", "Watch");
        watch.put("device_id", 12);
        watch.put("device_uid", 3001);
        watch.put("bd_address", "AA:BB");
        watch.put("state", 1);
        watch.put("vibration", new byte[] {1, 0, 1});
        app.getContentResolver().insert(devices, watch);
        ContentValues band = new ContentValues();
        band.put("name", "Band");
        band.put("capability", 6);
        app.getContentResolver().insert(devices, band);

        List<DeviceInfo> list = new GetDeviceInformation(app).getInformation();
        assertEquals(2, list.size());
        assertEquals("Watch", list.get(0).getName());
        assertEquals(12, list.get(0).getModelId());
        assertEquals(3001, list.get(0).getUniqueId());
        assertEquals("AA:BB", list.get(0).getBdaddress());
        assertEquals(1, list.get(0).getState());
        assertArrayEquals(new byte[] {1, 0, 1}, list.get(0).getVibration());
        assertEquals("Band", list.get(1).getName());
        assertEquals(6, list.get(1).getFeature());
        // The second row set only name and capability, so its missing device_id reads as -1 and
        // its missing beep as null.
        assertEquals(-1, list.get(1).getModelId());
        assertEquals(null, list.get(1).getBeep());
    }
}
