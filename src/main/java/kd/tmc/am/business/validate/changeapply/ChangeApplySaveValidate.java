/*
 * A change application must name an account that is not closed.
 */
package kd.tmc.am.business.validate.changeapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

/**
 * Two exclusive checks. The closed-status check runs only once an account is present.
 */
public class ChangeApplySaveValidate extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bankAcct = dataEntity.getDataEntity().getDynamicObject("bankaccount");
            if (bankAcct == null) {
                // With no account there is no account number to show, so the message names the
                // application's own number instead.
                addErrorMessage(dataEntity, ResManager.loadKDString("变更申请“%s”：请录入“银行账户”。", "ChangeApplySaveValidate_0", "tmc-am-business", dataEntity.getDataEntity().getString("number")));
            } else if (BankAcctStatusEnum.CLOSED.getValue().equals(bankAcct.getString("acctstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”已销户，不允许变更。", "ChangeApplySaveValidate_1", "tmc-am-business", bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
