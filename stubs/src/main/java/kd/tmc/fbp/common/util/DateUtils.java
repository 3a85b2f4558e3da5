/*
 * Stand-in for the treasury base library (kd.tmc.fbp): dates.
 */
package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** Today, without the time. */
    public static Date getCurrentDate() {
        return org.apache.commons.lang3.time.DateUtils.truncate(new Date(), Calendar.DATE);
    }
}
