/*
 * Checks a bank account before it is saved: the company, the account number and the default
 * currency are filled, and no other stored account has the same number.
 */
package kd.tmc.am.business.validate.bankacct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Each check below adds its own message and none returns early, so one account can collect several
 * errors in one pass; nothing on the record is changed here.
 */
public class BankAccountSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bankAcct = dataEntity.getDataEntity();
            // The number is read first because the company and currency messages embed it too,
            // even when it is empty.
            String number = bankAcct.getString("bankaccountnumber");
            if (bankAcct.getDynamicObject("company") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”：请录入“所属公司”。", "BankAccountSaveValidator_0", "tmc-am-business", number));
            }
            // The uniqueness query runs only for a non-empty number. It fetches every
            // am_accountbank id holding that number and fails on any id other than this record's.
            // Re-saving account 60 with its own number passes, while a record given 6222-61 fails
            // because account 61 holds it.
            if (StringUtils.isEmpty(number)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请录入“银行账号”。", "BankAccountSaveValidator_1", "tmc-am-business"));
            } else if (QueryServiceHelper.query("am_accountbank", "id", new QFilter("bankaccountnumber", "=", number).toArray())
                    .stream().anyMatch(other -> other.getLong("id") != bankAcct.getLong("id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账号“%s”已存在。", "BankAccountSaveValidator_2", "tmc-am-business", number));
            }
            if (bankAcct.getDynamicObject("defaultcurrency") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("银行账户“%s”：请录入“默认币别”。", "BankAccountSaveValidator_3", "tmc-am-business", number));
            }
        }
    }
}
