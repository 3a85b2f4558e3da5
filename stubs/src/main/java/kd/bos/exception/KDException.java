/*
 * Stand-in for the platform (kd.bos): the platform's runtime exception.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, String errorCode) {
        super(errorCode + ": " + cause.getMessage(), cause);
    }
}
