/*
 * Drives the settings hub, the tab bar and the Back key through the screen helpers inherited from
 * AppTest. Each test begins at the main screen that firstRun returns. hub() checks that the
 * setting tab finishes that screen before it hands back the hub, so later taps act on a single
 * live screen. The first test pairs each hub view id with the activity class it must start, and
 * taps every pair in table order on the same hub.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.galnevia.intelligent.activity.AboutActivityBasic;
import com.galnevia.intelligent.activity.BasicSettingActivity;
import com.galnevia.intelligent.activity.HelpActivity;
import com.galnevia.intelligent.activity.InfoGroup.CreateGroupActivity;
import com.galnevia.intelligent.activity.InfoGroup.GroupListActivity;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.TTfManagerActivity;
import com.galnevia.intelligent.activity.bgmanager.StyleBgActivity;
import com.galnevia.intelligent.activity.device.clean.DeviceListActivity;
import com.galnevia.intelligent.activity.device.group.DeviceGroupActivity;
import com.galnevia.intelligent.activity.device.read.ReadDeviceInfoActivity;
import com.galnevia.intelligent.activity.floyd.FloydActivity;
import com.galnevia.intelligent.activity.order.DeviceSortActivity;
import com.galnevia.intelligent.activity.senior.SeniorSyncActivity;
import com.galnevia.intelligent.activity.template.StyleListActivity;
import com.galnevia.intelligent.activity.welcome.DirectionsActivity;

import org.junit.Test;

/** The settings hub opens every settings screen, the tab bar switches screens, Back twice exits. */
public class HubTest extends AppTest {

    /**
     * Reaches the settings screen by checking the setting tab on a fresh main screen. The main
     * screen must be finishing, which shows the tab replaces the screen rather than stacking on
     * it.
     */
    private SettingActivityNew hub() {
        MapActivity main = firstRun(0);
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        // Runs the pending work from the tab change, so the finishing state is read only after the
        // switch has happened.
        idle();
        assertTrue(main.isFinishing());
        return next(main, SettingActivityNew.class);
    }

    @Test
    public void hubOpensEverySettingsScreen() {
        SettingActivityNew hub = hub();
        // Each row is {view id, expected activity class}. An Object[][] holds both kinds together,
        // so each column is cast back when it is read.
        Object[][] buttons = {
                {R.id.btn_set_device_group, DeviceGroupActivity.class},
                {R.id.btn_set_read_device, ReadDeviceInfoActivity.class},
                {R.id.btn_set_screen_clean, DeviceListActivity.class},
                {R.id.btn_set_order, DeviceSortActivity.class},
                {R.id.btn_set_create_group, CreateGroupActivity.class},
                {R.id.btn_set_group_list, GroupListActivity.class},
                {R.id.btn_set_style_list, StyleListActivity.class},
                {R.id.btn_set_bg_list, StyleBgActivity.class},
                {R.id.btn_set_font_bank, TTfManagerActivity.class},
                {R.id.btn_floyd, FloydActivity.class},
                {R.id.btn_set_basic, BasicSettingActivity.class},
                {R.id.btn_set_help, HelpActivity.class},
                {R.id.btn_instructions, DirectionsActivity.class},
        };
        for (Object[] button : buttons) {
            tap(hub, (Integer) button[0]);
            // The cast holds because every second column in the table is an Activity subclass.
            @SuppressWarnings("unchecked")
            Activity screen = next(hub, (Class<? extends Activity>) button[1]);
            // The class is the failure message, so a failing row names the screen that did not
            // stay open.
            assertFalse(button[1].toString(), screen.isFinishing());
            // The basic settings screen has one more level: its about button must lead on to
            // AboutActivityBasic.
            if (screen instanceof BasicSettingActivity) {
                tap(screen, R.id.btn_about);
                next(screen, AboutActivityBasic.class);
            }
        }
    }

    @Test
    public void tabBarSwitchesBetweenTheThreeMainScreens() {
        SettingActivityNew hub = hub();
        ((RadioButton) hub.findViewById(R.id.tab_senior_sync)).setChecked(true);
        idle();
        SeniorSyncActivity senior = next(hub, SeniorSyncActivity.class);
        // The senior screen shows its own tab as checked, so the selection carries over to the new
        // screen.
        assertTrue(((RadioButton) senior.findViewById(R.id.tab_senior_sync)).isChecked());
        ((RadioButton) senior.findViewById(R.id.tab_primary_sync)).setChecked(true);
        idle();
        // Choosing the primary tab closes the senior screen, and the main screen opens with the
        // primary tab checked.
        assertTrue(senior.isFinishing());
        MapActivity main = next(senior, MapActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_primary_sync)).isChecked());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MapActivity main = firstRun(0);
        back(main);
        // The first Back press only shows the key_appexit toast and leaves the screen open.
        assertEquals(app.getString(R.string.key_appexit), toast());
        assertFalse(main.isFinishing());
        // The two idle calls stand for the four seconds named in the assertion below. That is past
        // the two-second window in the test name, so the next press starts the count over.
        idle();
        idle();
        back(main);
        assertFalse("a press 4 s later only warns again", main.isFinishing());
        // This press comes straight after the fresh warning, inside the window, so it finishes the
        // screen.
        back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a full press, key down and then key up, as a hardware Back key delivers it, so the
     * activity may react to either event.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
