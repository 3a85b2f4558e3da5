/*
 * Stand-in for the platform (kd.bos): localized texts; gives the text itself, formatted with the
 * arguments.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
