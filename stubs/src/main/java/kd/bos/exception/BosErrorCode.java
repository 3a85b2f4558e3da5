/*
 * Stand-in for the platform (kd.bos): error codes.
 */
package kd.bos.exception;

public class BosErrorCode {

    public static final String systemError = "systemError";
}
