/*
 * Loads the settings screen's option lists from Android string-array resources, choosing some
 * variants by MainProtocol.VER_CHECK and MainProtocol.FHD_CHECK. The constructor fills CELL_TYPE
 * and SETTING_ROW as parallel 32-entry tables. For a row at position i, CELL_TYPE[i] gives its
 * cell kind (section, title or sub) and SETTING_ROW[i] gives the option strings for that row.
 * Every field is set once per instance, in the constructor.
 */
package com.draviria.e100.setting;

import android.content.Context;

import com.evbelix.MainProtocol;
import com.evbelix.R;

public class SettingDefs {
    /**
     * Cell-kind codes stored in CELL_TYPE, distinguishing section headers, title rows and sub
     * rows.
     */
    public int CELL_SECTION   = 0;
    public int CELL_TITLE     = 1;
    public int CELL_SUB       = 2;

    public String[] SETTING_LIST;
    public String[] LANGUAGE;
    public String[] RECORD_QUALITY;
    public String[] REAR_MIRROR;
    public String[] NORMAL_IMPACT_SENSITIVITY;
    public String[] VOICE_VOLUME;
    public String[] VOICE_RECORD;
    public String[] LCD_BRIGHTNESS;
    public String[] WHITE_BALANCE;
    public String[] CONTRAST;
    public String[] EXPOSURE;
    public String[] SWITCH_SCREEN;
    public String[] CRASH_EVENT_ALARM;
    public String[] PARKING_LOW_POWER;
    public String[] PARK_IMPACT_SENSITIVITY;
    public String[] PARKING_OPTIME;
    public String[] VOICE_GUIDE;
    public String[] PARTITION;
    public String[] BITRATE;
    public String[] LED;
    public String[] ADAS;
    public String[] LDWS;
    public String[] TIMELAPSE;
    public String[] EXTERNAL_BATTERY;
    public String[] GPS_SPEED;
    public String[] EMPTY;
    /**
     * Row-indexed option table built last in the constructor; it holds references to the arrays
     * above.
     */
    public String[][] SETTING_ROW;

    /**
     * One cell kind per settings row, aligned by index with SETTING_ROW, 32 entries in both
     * layouts.
     */
    public int[] CELL_TYPE;

    public SettingDefs(Context context) {
        SETTING_LIST = context.getResources().getStringArray(R.array.setting_list);

        // The two layouts differ only at indexes 4 and 5: with VER_CHECK 9, row 4 (ADAS) is a
        // TITLE and row 5 a TITLE; otherwise row 4 is a SUB and row 5 a TITLE.
        if (MainProtocol.VER_CHECK == 9) {
            CELL_TYPE = new int[] {CELL_SECTION, CELL_TITLE, CELL_TITLE, CELL_SECTION, CELL_TITLE, CELL_TITLE, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE, CELL_SUB, CELL_TITLE, CELL_SECTION, CELL_TITLE, CELL_TITLE};
        } else {
            CELL_TYPE = new int[] {CELL_SECTION, CELL_TITLE, CELL_TITLE, CELL_SECTION, CELL_SUB, CELL_TITLE,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE, CELL_SUB, CELL_TITLE, CELL_SECTION, CELL_TITLE, CELL_TITLE};
        }

        // If FHD_CHECK is anything other than 1, 2 or 3, no branch runs and RECORD_QUALITY stays
        // null, so SETTING_ROW[7] is null.
        if (MainProtocol.FHD_CHECK == 2) {
            RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality_ff);
        } else if (MainProtocol.FHD_CHECK == 1) {
            RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality);
        } else if (MainProtocol.FHD_CHECK == 3) {
            RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality_hh);
        }
        REAR_MIRROR = context.getResources().getStringArray(R.array.rear_mirror);
        NORMAL_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.normal_impact_sensitivity);
        VOICE_VOLUME = context.getResources().getStringArray(R.array.voice_volume);
        VOICE_RECORD = context.getResources().getStringArray(R.array.voice_record);
        LCD_BRIGHTNESS = context.getResources().getStringArray(R.array.lcd_brightness);
        WHITE_BALANCE = context.getResources().getStringArray(R.array.white_balance);
        CONTRAST = context.getResources().getStringArray(R.array.contrast);
        EXPOSURE = context.getResources().getStringArray(R.array.exposure);

        // Only VER_CHECK 1 gets the original switch_screen list; 9 and every other value get
        // switch_screen_v2.
        if (MainProtocol.VER_CHECK == 1) {
            SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen);
        } else if (MainProtocol.VER_CHECK == 9) {
            SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen_v2);
        } else {
            SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen_v2);
        }

        CRASH_EVENT_ALARM = context.getResources().getStringArray(R.array.crash_event_alarm);

        // VER_CHECK 13 has its own parking_low_power_u11_v2 list; values other than 1, 9 and 13
        // fall back to the same list as 1.
        if (MainProtocol.VER_CHECK == 1) {
            PARKING_LOW_POWER = context.getResources().getStringArray(R.array.parking_low_power);
        } else if (MainProtocol.VER_CHECK == 9) {
            PARKING_LOW_POWER = context.getResources().getStringArray(R.array.parking_low_power_v2);
        } else if (MainProtocol.VER_CHECK == 13) {
            PARKING_LOW_POWER = context.getResources().getStringArray(R.array.parking_low_power_u11_v2);
        } else {
            PARKING_LOW_POWER = context.getResources().getStringArray(R.array.parking_low_power);
        }

        PARK_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.park_impact_sensitivity);

        // As with SWITCH_SCREEN, only VER_CHECK 1 uses parking_optime and all other values use
        // parking_optime_v2.
        if (MainProtocol.VER_CHECK == 1) {
            PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime);
        } else if (MainProtocol.VER_CHECK == 9) {
            PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime_v2);
        } else {
            PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime_v2);
        }

        VOICE_GUIDE = context.getResources().getStringArray(R.array.voice_guide);
        PARTITION = context.getResources().getStringArray(R.array.partition);
        BITRATE = context.getResources().getStringArray(R.array.bitrate);
        LED = context.getResources().getStringArray(R.array.led);

        // With VER_CHECK 9, ADAS is not loaded and remains null, so SETTING_ROW[4] is null; that
        // index is a TITLE cell in the VER_CHECK 9 layout.
        if (MainProtocol.VER_CHECK != 9) {
            ADAS = context.getResources().getStringArray(R.array.adas);
        }
        TIMELAPSE = context.getResources().getStringArray(R.array.TimeLapse);
        EXTERNAL_BATTERY = context.getResources().getStringArray(R.array.battery);
        GPS_SPEED = context.getResources().getStringArray(R.array.GPSSpeed);

        // A shared two-element placeholder for rows that carry no option list, such as section
        // headers and plain title rows.
        EMPTY = new String[] {"", ""};

        // This table must be built after every array above is assigned, because it copies the
        // current references; built earlier, it would capture nulls. LDWS is not assigned in this
        // constructor, so index 5 holds its value at this point (null on a new instance).
        SETTING_ROW = new String[][] {
        		EMPTY, EMPTY, EMPTY, EMPTY,
        		ADAS, LDWS, TIMELAPSE, RECORD_QUALITY, BITRATE, NORMAL_IMPACT_SENSITIVITY, VOICE_VOLUME,
        		VOICE_RECORD, LCD_BRIGHTNESS, WHITE_BALANCE, CONTRAST, EXPOSURE, SWITCH_SCREEN, EMPTY, CRASH_EVENT_ALARM, PARKING_LOW_POWER,
        		PARK_IMPACT_SENSITIVITY, PARKING_OPTIME, VOICE_GUIDE, LED, EXTERNAL_BATTERY, GPS_SPEED, EMPTY, PARTITION, EMPTY, EMPTY, EMPTY, EMPTY
        	};
    }
}
