/*
 * Stand-in for the treasury base library (kd.tmc.fbp): emptiness of null, strings, collections,
 * maps and arrays, handed on to commons-lang3.
 */
package kd.tmc.fbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
