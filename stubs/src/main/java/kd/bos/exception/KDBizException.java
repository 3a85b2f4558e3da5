/*
 * Stand-in for the platform (kd.bos): an exception that carries a message for the user.
 */
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
