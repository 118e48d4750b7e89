/*
 * Exercises the alarm editor against a watch supplied by AppHost.WatchRig, which attaches and
 * connects it before each test and releases it after. Each test opens the editor for one alarm ID,
 * changes the time picker or day boxes, and presses save or back. It then checks the result in up
 * to three places: the activity's finish and result, what the watch holds, and the AlarmStore
 * entry. Dialog and toast texts are compared with the app's own string resources.
 */
package com.yf.smart.weloopx.bt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AlarmStore;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.module.device.module.alarm.AlarmEditActivity;
import com.yf.standin.watch.ShadowWatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class AlarmEditTest {

    @Rule
    public final AppHost.WatchRig rig = new AppHost.WatchRig();


    /**
     * Builds and fully sets up the activity directly, not through AppHost.launch, so
     * AppHost.closeAll does not track or destroy it.
     */
    private static AlarmEditActivity open(String id) {
        Intent intent = new Intent(AppHost.app(), AlarmEditActivity.class).putExtra("KEY_ALARM_ID", id);
        ActivityController<AlarmEditActivity> controller = Robolectric.buildActivity(AlarmEditActivity.class, intent);
        return controller.setup().get();
    }

    private static void check(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    /**
     * Reads the message view of the most recent dialog; returns null when none was shown or that
     * dialog is no longer showing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.getWindow().findViewById(R.id.rv_tv_msg)).getText().toString();
    }

    @Test
    public void savedAlarmGoesToTheWatchIsStoredAndShownAgain() throws Exception {
        // The saved alarm is expected at index 2 of the watch's alarms.
        AlarmEditActivity editor = open("1003");
        TimePicker picker = editor.findViewById(R.id.ae_tp);
        picker.setHour(6);
        picker.setMinute(45);
        check(editor, R.id.Monday);
        check(editor, R.id.Wednesday);
        editor.findViewById(R.id.tvRight).performClick();

        assertTrue(waitFor(editor::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hour and minute are sent as bytes, followed by the day bits: Monday and Wednesday give
        // 0b101, which is bits 0 and 2. The store keeps the same days as "1,3," and marks the
        // alarm as running.
        assertArrayEquals(new byte[]{6, 45, 0b101}, rig.watch.getAlarm(2));
        AlarmEntity stored = AlarmStore.getInstance().getAlarm("1003");
        assertEquals("06:45", stored.getTime());
        assertEquals("1,3,", stored.getAlarmRepeat());
        assertEquals("1", stored.getAlarmIsRun());

        // A second editor for the same ID must load the stored time and days.
        AlarmEditActivity again = open("1003");
        TimePicker shown = again.findViewById(R.id.ae_tp);
        assertEquals(6, shown.getHour());
        assertEquals(45, shown.getMinute());
        assertTrue(((CheckBox) again.findViewById(R.id.Monday)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.Tuesday)).isChecked());
    }

    @Test
    public void noDayOnAWatchWithoutOnceAlarmsOnlyGivesTheNotice() throws Exception {
        AlarmEditActivity editor = open("1001");
        editor.findViewById(R.id.tvRight).performClick();
        // One idle pass is enough for the notice dialog to appear; the watch must not have
        // received the alarm setting, and the editor stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.choice_day_alarm), dialogMessage());
        assertNull(rig.watch.getSetting(0x63));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void backWithChangesAsksBeforeLeaving() throws Exception {
        AlarmEditActivity editor = open("1002");
        check(editor, R.id.Friday);
        // A change followed by back shows the exit question; confirming it finishes the editor
        // without sending anything to the watch.
        editor.findViewById(R.id.btnLeft).performClick();
        assertEquals(editor.getString(R.string.exit_alarm_edit), dialogMessage());
        assertFalse(editor.isFinishing());
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rv_tv_sure).performClick();
        assertTrue(editor.isFinishing());
        assertNull(rig.watch.getSetting(0x63));
    }

    @Test
    public void aRefusedOrUnansweredAlarmIsNotStored() throws Exception {
        // First the watch refuses the setting: the editor shows the failure toast and stays open,
        // and neither the store nor the watch alarm changes.
        rig.watch.setRefuseSettings(true);
        AlarmEditActivity editor = open("1004");
        check(editor, R.id.Sunday);
        editor.findViewById(R.id.tvRight).performClick();
        assertTrue(waitFor(() -> editor.getString(R.string.sync_alarm_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(editor.isFinishing());
        assertEquals("", AlarmStore.getInstance().getAlarm("1004").getAlarmRepeat());
        assertArrayEquals(new byte[]{0, 0, 0}, rig.watch.getAlarm(3));

        // Cleared so that the earlier toast cannot satisfy the second wait.
        ShadowToast.reset();
        rig.watch.setRefuseSettings(false);
        // Now the watch stays silent; five seconds of looper time pass without a reply, and the
        // same failure toast must follow.
        rig.watch.setSilent(true);
        editor.findViewById(R.id.tvRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waitFor(() -> editor.getString(R.string.sync_alarm_failed).equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertFalse(editor.isFinishing());
    }
}
