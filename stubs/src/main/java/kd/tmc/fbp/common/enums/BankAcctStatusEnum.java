/*
 * Stand-in for the treasury base library (kd.tmc.fbp): the account status codes used here.
 */
package kd.tmc.fbp.common.enums;

public enum BankAcctStatusEnum {
    CLOSED("closed");

    private final String value;

    BankAcctStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
