/*
 * Exercises sdaiflib's senders, its sensor control and its device-list reader against
 * Robolectric's Application. Each send result goes to printSent, which lists and then clears the
 * broadcasts Robolectric recorded, so every printout shows only the broadcasts since the previous
 * one. The sensor part calls start first without an address, then with no agent installed, then
 * with the agent package installed. The test then broadcasts a start result and a data sample
 * itself and idles the main looper so registered receivers can reach the callbacks. A
 * ControlSensorData built from an Activity is shown starting an activity for result. Two rows are
 * inserted into DevicesProvider and read back through GetDeviceInformation.
 */
package com.ixvano.android.sdaiflib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ixvano.android.sdaiflib.ControlSensorData;
import com.ixvano.android.sdaiflib.Define;
import com.ixvano.android.sdaiflib.DeviceInfo;
import com.ixvano.android.sdaiflib.GetDeviceInformation;
import com.ixvano.android.sdaiflib.SendMail;
import com.ixvano.android.sdaiflib.SendNotification;
import com.ixvano.android.sdaiflib.SendOther;
import com.ixvano.android.sdaiflib.SendSchedule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.agent.DevicesProvider;

/**
 * Example: an app sends notifications, mail, a schedule and other data to the smart device agent,
 * drives a sensor and reads the agent's device list. Runs under Robolectric: the host records the
 * broadcasts and started activities, and the agent's devices provider is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SdaExample {

    private final Application app = RuntimeEnvironment.getApplication();

    public static void main(String[] args) {
        JUnitCore.main(SdaExample.class.getName());
    }

    private void printSent(String label, int result) {
        System.out.println(label + " -> " + result);
        // getBroadcastIntents lists every intent the app has broadcast since the last clear.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("  broadcast " + intent.getAction() + " to " + intent.getComponent());
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                System.out.println("    " + key + " = " + extras.get(key));
            }
        }
        // Clearing here keeps the next printSent from listing these intents again.
        shadowOf(app).clearBroadcastIntents();
    }

    @Test
    public void run() {
        SendNotification notification = new SendNotification(app);
        notification.setTitle("New message");
        // mNotificationID and mDispNameEn are public fields set directly, since only the title has
        // a setter here.
        notification.mNotificationID = 10;
        notification.mDispNameEn = "Example";
        // Sending an empty message first and then a non-empty one lets the two printouts be
        // compared.
        printSent("SendNotification.send(\"\")", notification.send(""));
        printSent("SendNotification.send(\"Lunch at noon?\")", notification.send("Lunch at noon?"));
        notification.clear();
        // Reads the public fields after clear to show which values it resets.
        System.out.println("after clear: title=" + notification.mTitle + " id=" + notification.mNotificationID);

        SendMail mail = new SendMail(app);
        mail.setTitle("Invoice");
        // -1 is passed in place of a time value; the next call passes an actual time.
        printSent("SendMail.send(\"bob@example.com\", -1)", mail.send("bob@example.com", -1));
        printSent("SendMail.send(\"bob@example.com\", now)", mail.send("bob@example.com", 1765950000000L));
        // Uses the constructor without a context, to show the result when there is no Application
        // to broadcast from.
        printSent("SendMail without context", new SendMail().send());

        SendSchedule schedule = new SendSchedule(app);
        schedule.setWhere("Room 4");
        printSent("SendSchedule.send(\"\", 0)", schedule.send("", 0));
        printSent("SendSchedule.send(\"Review\", start)", schedule.send("Review", 1765960000000L));

        SendOther other = new SendOther(app);
        other.setContent(1, new byte[] {1, 2, 3});
        other.setContent(2, new byte[] {4});
        // Slot 2 gets a content URI in addition to the byte content set above.
        other.setContentUri(2, "content://media/external/images/2");
        // Only this setContent result is printed; the results of the two calls above are ignored.
        System.out.println("SendOther.setContent(8, ...) -> " + other.setContent(8, new byte[] {5}));
        printSent("SendOther.send()", other.send());

        // The lambda receives start results. The anonymous class receives sensor data and stop
        // notices.
        ControlSensorData sensor = new ControlSensorData(app,
                (address, type, result) -> System.out.println("  onStartSensorResult " + address + " type=" + type + " result=" + result),
                new ControlSensorData.SensorDataInterface() {
                    @Override
                    public void onSensorData(String address, int type, float x, float y, float z, byte[] data, long time) {
                        System.out.println("  onSensorData " + address + " type=" + type + " x=" + x + " y=" + y + " z=" + z + " time=" + time);
                    }

                    @Override
                    public void onStopSensor(String address, int type, int reason) {
                        System.out.println("  onStopSensor " + address + " type=" + type + " reason=" + reason);
                    }
                });
        printSent("ControlSensorData.start() without address", sensor.start());
        sensor.setBDaddress("00:11:22:AA:BB:CC");
        sensor.setType(1);
        // The address and type are now set, but the agent package is not yet known to the package
        // manager.
        printSent("ControlSensorData.start() with no agent installed", sensor.start());
        PackageInfo agent = new PackageInfo();
        agent.packageName = Define.SDA_PACKAGE;
        agent.versionCode = 152;
        // Registering the PackageInfo with the shadow package manager makes the agent package,
        // with versionCode 152, visible to the next start.
        shadowOf(app.getPackageManager()).installPackage(agent);
        printSent("ControlSensorData.start() with agent 152", sensor.start());
        // Each extra key is the agent package name, then ".extra.", then the field name.
        String extra = Define.SDA_PACKAGE + ".extra.";
        // RESULT is -1 here, the same value as Activity.RESULT_OK.
        app.sendBroadcast(new Intent(Define.filterSensorStartResult)
                .putExtra(extra + "BD_ADDRESS", "00:11:22:AA:BB:CC").putExtra(extra + "SENSOR_TYPE", 1)
                .putExtra(extra + "RESULT", -1));
        app.sendBroadcast(new Intent(Define.filterSensorData)
                .putExtra(extra + "BD_ADDRESS", "00:11:22:AA:BB:CC").putExtra(extra + "SENSOR_TYPE", 1)
                .putExtra(extra + "SENSOR_X", 0.25f).putExtra(extra + "SENSOR_GET_TIME", 1765960001000L));
        // Under Robolectric, broadcasts are delivered on the main looper. Idling it runs the
        // receivers, so the callbacks print before stop is called.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the two broadcasts the test sent itself, so the stop printout lists only what stop
        // sent.
        shadowOf(app).clearBroadcastIntents();
        printSent("ControlSensorData.stop()", sensor.stop());
        sensor.release();

        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only one listener is passed and it is null, so no sensor callbacks are printed for this
        // instance.
        ControlSensorData fromActivity = new ControlSensorData(activity, null);
        fromActivity.setBDaddress("00:11:22:AA:BB:CC");
        System.out.println("ControlSensorData(activity).start() -> " + fromActivity.start());
        // Fetches the intent and request code that start used when it launched an activity for
        // result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("  started " + started.intent.getComponent() + " for request " + started.requestCode);
        // A result of -1 is RESULT_OK, passed with request code 4 and no data intent.
        System.out.println("  onActivityResult -> " + fromActivity.onActivityResult(4, -1, null));
        fromActivity.release();

        Robolectric.setupContentProvider(DevicesProvider.class, Define.SDA_PACKAGE);
        Uri devices = Uri.parse("content://" + Define.SDA_PACKAGE + "/devices");
        String[][] rows = {{"Watch", "00:11:22:AA:BB:CC"}, {"Band", "00:11:22:DD:EE:FF"}};
        for (int i = 0; i < rows.length; i++) {
            ContentValues row = new ContentValues();
            row.put("name", rows[i][0]);
            row.put("bd_address", rows[i][1]);
            // The two rows get device_id 100 and 101, and both get state 1.
            row.put("device_id", 100 + i);
            row.put("state", 1);
            app.getContentResolver().insert(devices, row);
        }
        // Prints each DeviceInfo that getInformation returns after the two inserts.
        for (DeviceInfo info : new GetDeviceInformation(app).getInformation()) {
            System.out.println("DeviceInfo: name=" + info.getName() + " bd=" + info.getBdaddress()
                    + " modelId=" + info.getModelId() + " state=" + info.getState());
        }
    }
}
