package com.evbelix;

/**
 * Flags shared by the screens: stop requests for the viewers, the link to the device (1 = linked),
 * the SD format request, the p_photo tab and the external voltage notice.
 */
public class MainFreeView {
	public static int freeviewstop_flag;
	public static int freeviewstop_flag2;
	public static int m_WiFiTrue;
	public static int Format_Value;
	public static int mMP3True;
	public static int UnExtVolt;
}
