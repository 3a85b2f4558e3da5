/*
 * Stand-in for the treasury base library (kd.tmc.fbp): parameter keys of the treasury apps.
 */
package kd.tmc.fbp.common.enums;

public enum TmcParamEnum {
    AM003("am003");

    private final String value;

    TmcParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
