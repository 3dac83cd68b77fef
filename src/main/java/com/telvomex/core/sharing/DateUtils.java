/*
 * Formats the current time as digits from year to second with no separators, in the default time
 * zone.
 */
package com.telvomex.core.sharing;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    public static String currentDateString()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }
}
