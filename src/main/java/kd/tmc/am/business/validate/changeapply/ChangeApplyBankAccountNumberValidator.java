/*
 * The account number of a change application must not belong to another account.
 */
package kd.tmc.am.business.validate.changeapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Unlike the account save check, this one compares against the account the application names, not
 * the application's own id.
 */
public class ChangeApplyBankAccountNumberValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject apply = dataEntity.getDataEntity();
            String number = apply.getString("bankaccountnumber");
            DynamicObject bankAcct = apply.getDynamicObject("bankaccount");
            // With no account chosen, ownId is 0, so any stored account holding the number counts
            // as another.
            long ownId = bankAcct == null ? 0L : bankAcct.getLong("id");
            // An empty number skips the query. For example, an application for account 60 that
            // carries 6222-61 fails because the stored row for 61 differs from 60, while carrying
            // 6222-60 passes.
            if (StringUtils.isNotEmpty(number) && QueryServiceHelper.query("am_accountbank", "id", new QFilter("bankaccountnumber", "=", number).toArray())
                    .stream().anyMatch(other -> other.getLong("id") != ownId)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账号“%s”已被其他银行账户使用。", "ChangeApplyBankAccountNumberValidator_0", "tmc-am-business", number));
            }
        }
    }
}
