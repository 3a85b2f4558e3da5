/*
 * Repairs bank account organization data. For each account whose create organization is missing or
 * is not its company, it clears the use organization and gives management permission of that
 * account to the company. A dedicated validator runs first.
 */
package kd.tmc.am.opplugin.bankacct.management;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.am.business.validate.bankacct.management.BankAcctOrgDataFixValidator;

public class BankAcctOrgDataFixOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("company");//所属公司
        fieldKeys.add("createorg");
        fieldKeys.add("useorg");
        fieldKeys.add("org");
        fieldKeys.add("srccreateorg");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new BankAcctOrgDataFixValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bankAccts = e.getDataEntities();
        for (DynamicObject bankAcct : bankAccts) {
            DynamicObject company = bankAcct.getDynamicObject("company");
            DynamicObject createOrg = bankAcct.getDynamicObject("createorg");
            //创建组织为空或与所属公司不一致时，清空使用组织并将管理权转给所属公司
            if (createOrg == null || company.getLong("id") != createOrg.getLong("id")){
                bankAcct.set("useorg", null);
                // Permission is changed one account id at a time, inside the loop.
                List<Long> acctBankIds = new ArrayList<>(2);
                acctBankIds.add(bankAcct.getLong("id"));
                BaseDataServiceHelper.managePermChange("am_accountbank",acctBankIds, company.getLong("id"));
            }
        }
    }
}
