/*
 * Writes the bank-account log: one am_accountbanklog record per account.
 */
package kd.tmc.am.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AcctBankLogHelper {

    /**
     * The helper holds no state, so the one shared instance can serve every caller.
     */
    private static final AcctBankLogHelper INSTANCE = new AcctBankLogHelper();

    public static AcctBankLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one new am_accountbanklog per account, in input order. Each log references the
     * account and copies its number. All logs share one timestamp, so a batch shows a single
     * operate time. They are written by one save call.
     */
    public void addAcctBankLogByDynamic(DynamicObject[] bankAccts, String type) {
        DynamicObject[] logs = new DynamicObject[bankAccts.length];
        Date now = new Date();
        for (int i = 0; i < bankAccts.length; i++) {
            logs[i] = new DynamicObject(EntityMetadataCache.getDataEntityType("am_accountbanklog"));
            logs[i].set("bankaccount", bankAccts[i]);
            logs[i].set("bankaccountnumber", bankAccts[i].getString("bankaccountnumber"));
            logs[i].set("operatetype", type);
            logs[i].set("operatetime", now);
        }
        SaveServiceHelper.save(logs);
    }
}
