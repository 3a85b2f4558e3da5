/*
 * Operation plugin whose single business check is a BankAccountNumberValidator, supplied to the
 * TmcOperationServicePlugIn base.
 */
package kd.tmc.am.opplugin.openacct;

import kd.tmc.am.business.validate.openacct.BankAccountNumberValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 开户单银行账号格式校验
 */
public class BankAcctOpenAcctNumberFormateOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAccountNumberValidator();
    }
}
