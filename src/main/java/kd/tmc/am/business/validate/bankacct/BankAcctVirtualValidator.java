/*
 * A record marked as a virtual account must have a bank whose category holds virtual accounts.
 */
package kd.tmc.am.business.validate.bankacct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;

/**
 * Checks the virtual-account flag against the bank category of the chosen bank.
 */
public class BankAcctVirtualValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Records not marked virtual skip every check, so a missing bank is only an error here
            // when the flag is on.
            if (!bill.getBoolean("isvirtual")) {
                continue;
            }
            DynamicObject bank = bill.getDynamicObject("bank");
            // The null chain avoids a NullPointerException. A missing bank, a bank without a
            // category, and a category that VisibleVirtualAcctHelper.checkVirtualAcct rejects all
            // give the same message.
            DynamicObject bankCate = bank == null ? null : bank.getDynamicObject("bank_cate");
            if (bankCate == null || !VisibleVirtualAcctHelper.checkVirtualAcct(bankCate.getLong("id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账号“%s”：开户行的银行类别不支持虚拟户。", "BankAcctVirtualValidator_0", "tmc-am-business", bill.getString("bankaccountnumber")));
            }
        }
    }
}
