/*
 * An account cannot be changed while an inspection application for it is not yet audited.
 */
package kd.tmc.am.business.validate.inspect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.BillStatus;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Blocks a bill whose account still has an inspection application that is not audited.
 */
public class InspectApplyBillCheckValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bankAcct = dataEntity.getDataEntity().getDynamicObject("bankaccount");
            // A bill with no account is skipped. The query loads every am_inspectapply for the
            // account id, and any row whose billstatus is not BillStatus.C blocks, so an account
            // with no applications passes.
            if (bankAcct != null && QueryServiceHelper.query("am_inspectapply", "id,billstatus", new QFilter("bankaccount", "=", bankAcct.getLong("id")).toArray())
                    .stream().anyMatch(inspect -> !BillStatus.C.name().equals(inspect.getString("billstatus")))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”存在未审核的年检申请。", "InspectApplyBillCheckValidator_0", "tmc-am-business", bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
