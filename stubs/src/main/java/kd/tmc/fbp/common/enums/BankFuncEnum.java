/*
 * Stand-in for the treasury base library (kd.tmc.fbp): the bank functions, by their option codes of
 * bebankfunc; no code is contained in another.
 */
package kd.tmc.fbp.common.enums;

public enum BankFuncEnum {
    QUERY("1"), PAY("2"), RECEIPT("3"), ECD("4"), PROXYINQUIRY("5");

    private final String value;

    BankFuncEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
