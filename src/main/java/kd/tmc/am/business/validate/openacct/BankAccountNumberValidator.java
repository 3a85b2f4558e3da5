/*
 * The account number of an opening bill must be filled and hold only letters, digits and '-'.
 */
package kd.tmc.am.business.validate.openacct;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Two exclusive checks on the opening bill's account number.
 */
public class BankAccountNumberValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            String number = dataEntity.getDataEntity().getString("bankaccountnumber");
            // An empty number has nothing to show, so the message names the bill's own number.
            if (StringUtils.isEmpty(number)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("开户申请“%s”：请录入“银行账号”。", "BankAccountNumberValidator_0", "tmc-am-business", dataEntity.getDataEntity().getString("number")));
            } else if (!number.matches("[A-Za-z0-9-]+")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账号“%s”只能包含字母、数字和“-”。", "BankAccountNumberValidator_1", "tmc-am-business", number));
            }
        }
    }
}
