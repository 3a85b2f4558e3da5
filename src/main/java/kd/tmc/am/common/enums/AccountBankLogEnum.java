/*
 * Types of the bank-account log.
 */
package kd.tmc.am.common.enums;

/**
 * Values written into a log's operatetype; ACCOUNT_SAVE stores "save", which the save test
 * expects.
 */
public enum AccountBankLogEnum {
    ACCOUNT_SAVE("save");

    private final String value;

    AccountBankLogEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
