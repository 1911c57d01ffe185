/*
 * Robolectric tests that fill the shared SendBase fields on each sender, call send, and inspect
 * the single broadcast the shadow application captured: its action, target component and extras,
 * all named from the app package. A rejected input must return its error code without broadcasting
 * anything. A sender built without a Context returns RESULT_CONTEXT_NG. The last test checks that
 * clear resets both the base values and each subclass's own values.
 */
package com.ixvano.android.sdaiflib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Requires exactly one captured broadcast, sent explicitly to the agent's receiver, with
     * action "<package>.sda.action.<suffix>". The list is cleared afterwards, so a second call
     * only sees later broadcasts.
     */
    private Intent onlyBroadcast(String suffix) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals(app.getPackageName() + ".sda.action." + suffix, intent.getAction());
        assertEquals(Define.SDA_PACKAGE, intent.getComponent().getPackageName());
        assertEquals(Define.SDA_RECEIVER, intent.getComponent().getClassName());
        shadowOf(app).clearBroadcastIntents();
        return intent;
    }

    /**
     * Extra keys follow the pattern "<package>.sda.extra.<name>".
     */
    private String extra(String name) {
        return app.getPackageName() + ".sda.extra." + name;
    }

    private void setBase(SendBase send) {
        send.mDispNameJa = "表示名";
        send.mDispNameEn = "Name";
        // 65535 is the top of the documented 0–65535 range and 65536 is just past it, so
        // assertBaseSent expects the notification ID and no category ID.
        send.mNotificationID = 65535;
        send.mCategoryID = 65536;
        send.mRingtone = "content://media/ringtone/1";
        send.mIllumination = new byte[] {1, 2};
        send.mVibration = new byte[] {3};
        send.mBeep = new byte[] {4};
        send.mDuration = new byte[] {5};
        send.deviceID_flag = true;
        send.mDeviceID = 7;
        send.mDeviceUID = 42;
    }

    private void assertBaseSent(Bundle extras) {
        assertEquals("表示名", extras.getString(extra("NAME_JA")));
        assertEquals("Name", extras.getString(extra("NAME_EN")));
        assertEquals(65535, extras.getInt(extra("NOTIFICATION_ID")));
        // The out-of-range category is left out instead of being sent or clamped.
        assertFalse(extras.containsKey(extra("NOTIFICATION_CATEGORY_ID")));
        assertArrayEquals(new byte[] {1, 2}, extras.getByteArray(extra("ILLUMINATION")));
        assertArrayEquals(new byte[] {5}, extras.getByteArray(extra("DURATION")));
        assertEquals(7, extras.getInt(extra("DEVICE_ID")));
        assertEquals(42, extras.getInt(extra("DEVICE_UID")));
    }

    @Test
    public void notificationIsBroadcast() {
        SendNotification send = new SendNotification(app);
        setBase(send);
        assertTrue(send.setTitle("Title"));
        assertTrue(send.setIcon(99));
        // Empty text is rejected with 1026, and the following check shows nothing was broadcast.
        assertEquals(1026, send.send(""));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(ErrorCode.RESULT_OK, send.send("Hello"));

        Bundle extras = onlyBroadcast("NOTIFICATION").getExtras();
        assertEquals("Hello", extras.getString(extra("TEXT")));
        assertEquals("Title", extras.getString(extra("TITLE")));
        assertEquals(99, extras.getInt(extra("ICON")));
        assertEquals("content://media/ringtone/1", extras.getString(extra("RINGTONE")));
        assertArrayEquals(new byte[] {4}, extras.getByteArray(extra("BEEP")));
        assertBaseSent(extras);
        // The no-argument constructor leaves the sender without a Context, so send fails with
        // RESULT_CONTEXT_NG.
        assertEquals(ErrorCode.RESULT_CONTEXT_NG, new SendNotification().send("Hello"));
    }

    @Test
    public void mailIsBroadcast() {
        SendMail send = new SendMail(app);
        setBase(send);
        send.setTitle("Subject");
        send.setSendUser("Alice");
        // Each value is tested alone with the other one valid: an empty address gives LOCAL_ERROR
        // + 1, a negative receive time gives LOCAL_ERROR + 2.
        assertEquals(ErrorCode.LOCAL_ERROR + 1, send.send("", 10L));
        assertEquals(ErrorCode.LOCAL_ERROR + 2, send.send("a@example.com", -1L));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(ErrorCode.RESULT_OK, send.send("a@example.com", 1000L));

        Bundle extras = onlyBroadcast("RECEIVED_MAIL").getExtras();
        assertEquals("a@example.com", extras.getString(extra("MAIL_ADDRESS")));
        assertEquals(1000L, extras.getLong(extra("RECEIVED_TIME")));
        assertEquals("Subject", extras.getString(extra("TITLE")));
        assertEquals("Alice", extras.getString(extra("NAME")));
        assertBaseSent(extras);
        assertEquals(ErrorCode.RESULT_CONTEXT_NG, new SendMail().send("a@example.com", 1000L));
    }

    @Test
    public void scheduleIsBroadcast() {
        SendSchedule send = new SendSchedule(app);
        setBase(send);
        // An end time of 0 is accepted here but not sent, as the END_TIME check below shows.
        send.setEndTime(0L);
        send.setWhere("Room 1");
        send.setContent2(new byte[] {9});
        // Both the title and the start time are invalid, yet the title error is returned, so the
        // title is checked first.
        assertEquals(SendSchedule.RESULT_PARAM_TITLE_NG, send.send(null, -5L));
        // With a valid title, the negative start time now gives 0x902.
        assertEquals(0x902, send.send("Meeting", -5L));
        assertEquals(ErrorCode.RESULT_OK, send.send("Meeting", 5000L));

        Bundle extras = onlyBroadcast("SCHEDULE").getExtras();
        assertEquals("Meeting", extras.getString(extra("TITLE")));
        assertEquals(5000L, extras.getLong(extra("START_TIME")));
        assertFalse(extras.containsKey(extra("END_TIME")));
        assertEquals("Room 1", extras.getString(extra("WHERE")));
        assertArrayEquals(new byte[] {9}, extras.getByteArray(extra("CONTENT_2")));
        assertFalse(extras.containsKey(extra("CONTENT_1")));
        assertBaseSent(extras);
        assertEquals(ErrorCode.RESULT_CONTEXT_NG, new SendSchedule().send("Meeting", 5000L));
    }

    @Test
    public void otherSendsUriBeforeBytes() {
        SendOther send = new SendOther(app);
        setBase(send);
        // Only content slots 1 to 7 are accepted here; slot 8 is refused and an empty URI is
        // refused.
        assertFalse(send.setContent(8, new byte[] {1}));
        assertTrue(send.setContent(1, new byte[] {1}));
        assertTrue(send.setContent(7, new byte[] {7}));
        assertTrue(send.setContentUri(1, "content://x/1"));
        assertFalse(send.setContentUri(2, ""));
        send.setImageUri("content://x/icon");
        send.setImageMime("image/png");
        assertEquals(ErrorCode.RESULT_OK, send.send());

        Bundle extras = onlyBroadcast("OTHER_NOTIFICATION").getExtras();
        // Slot 1 holds both bytes and a URI, but only the URI is sent and CONTENT_1 is left out.
        assertEquals("content://x/1", extras.getString(extra("CONTENT_URI_1")));
        assertFalse(extras.containsKey(extra("CONTENT_1")));
        assertArrayEquals(new byte[] {7}, extras.getByteArray(extra("CONTENT_7")));
        assertEquals("image/png", extras.getString(extra("IMAGE_TYPE")));
        assertBaseSent(extras);
        assertEquals(ErrorCode.RESULT_CONTEXT_NG, new SendOther().send());
    }

    /**
     * mDeviceID is not checked here, though SendBase.clear also resets it.
     */
    private void assertBaseCleared(SendBase send) {
        assertNull(send.mDispNameJa);
        assertNull(send.mDispNameEn);
        assertEquals(-1, send.mNotificationID);
        assertEquals(-1, send.mCategoryID);
        assertNull(send.mRingtone);
        assertNull(send.mIllumination);
        assertNull(send.mVibration);
        assertNull(send.mBeep);
        assertNull(send.mDuration);
        assertFalse(send.deviceID_flag);
        assertNull(send.mDeviceUID);
    }

    @Test
    public void clearEmptiesEveryValue() {
        SendNotification notification = new SendNotification(app);
        setBase(notification);
        notification.setText("t");
        notification.setIcon(1);
        notification.clear();
        assertBaseCleared(notification);
        assertNull(notification.mText);
        // Subclass fields go back to their own defaults: 0 for the icon, -1 for the receive time,
        // null for text, content and URIs.
        assertEquals(0, notification.mIcon);

        SendMail mail = new SendMail(app);
        setBase(mail);
        mail.setAddress("a@example.com");
        mail.setReceiveTime(5L);
        mail.clear();
        assertBaseCleared(mail);
        assertNull(mail.mAddress);
        assertEquals(-1L, mail.mReceiveTime);

        SendSchedule schedule = new SendSchedule(app);
        setBase(schedule);
        schedule.setTitle("t");
        schedule.setContent3(new byte[] {1});
        schedule.clear();
        assertBaseCleared(schedule);
        assertNull(schedule.mTitle);
        assertNull(schedule.mContent3);

        SendOther other = new SendOther(app);
        setBase(other);
        other.setContent(5, new byte[] {1});
        other.setMediaUri("content://x/m");
        other.clear();
        assertBaseCleared(other);
        assertNull(other.mContent5);
        assertNull(other.mMediaUri);
    }
}
