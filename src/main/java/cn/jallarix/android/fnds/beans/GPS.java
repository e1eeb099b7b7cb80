/*
 * Holds one latitude and longitude shared app-wide; both read 0.0 until something assigns them.
 */
package cn.jallarix.android.fnds.beans;

public class GPS {
    public static double latitude;//纬度
    public static double longitude;//经度
}
