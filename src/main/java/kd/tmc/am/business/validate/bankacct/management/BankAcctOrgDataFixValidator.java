/*
 * An account's organisation data can be repaired only when it has a company to hand it to.
 */
package kd.tmc.am.business.validate.bankacct.management;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class BankAcctOrgDataFixValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if (dataEntity.getDataEntity().getDynamicObject("company") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”没有所属公司，无法修复组织数据。", "BankAcctOrgDataFixValidator_0", "tmc-am-business", dataEntity.getDataEntity().getString("bankaccountnumber")));
            }
        }
    }
}
