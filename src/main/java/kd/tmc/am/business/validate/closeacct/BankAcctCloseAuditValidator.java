/*
 * An account can be closed only once, on a close date that is given and not before its open date.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

/**
 * Used when closing an account. It reads the status, the close date and the open date of the
 * account record itself.
 */
public class BankAcctCloseAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bankAcct = dataEntity.getDataEntity();
            String number = bankAcct.getString("bankaccountnumber");
            Date closeDate = bankAcct.getDate("closedate");
            Date openDate = bankAcct.getDate("opendate");
            // The branches are exclusive and ordered. An already closed account is reported first;
            // otherwise a missing close date; only then the date order. Each account gets at most
            // one message.
            if (BankAcctStatusEnum.CLOSED.getValue().equals(bankAcct.getString("acctstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”已销户。", "BankAcctCloseAuditValidator_0", "tmc-am-business", number));
            } else if (closeDate == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”：请录入“销户日期”。", "BankAcctCloseAuditValidator_1", "tmc-am-business", number));
            } else if (openDate != null && closeDate.before(openDate)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”：“销户日期”不能早于“开户日期”。", "BankAcctCloseAuditValidator_2", "tmc-am-business", number));
            }
        }
    }
}
