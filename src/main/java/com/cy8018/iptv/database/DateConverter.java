/*
 * Room type converters that store a Date as local-time text in year-month-day hour:minute:second
 * form and turn it back into a Date. Null, empty or unparsable text becomes null.
 */
package com.cy8018.iptv.database;

import androidx.room.TypeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date revertDate(String value) {
        // ":00" is appended before parsing, so text without seconds gets zero seconds, for example
        // "10:15" becomes "10:15:00". parse stops once the pattern is matched, so the extra ":00"
        // after a full seconds value is ignored.
        if (value != null && value.length() > 0) {
            String newStr = value + ":00";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return sdf.parse(newStr);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    @TypeConverter
    public static String converterDate(Date value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A null Date makes format throw, which the catch turns into a null column value.
            return sdf.format(value);
        } catch (Exception e) {
            return null;
        }
    }
}
