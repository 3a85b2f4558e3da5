/*
 * Checks inner bank account closing with the same close-audit validator the close-handle operation
 * uses, and adds nothing else.
 */
package kd.tmc.am.opplugin.closeacct;

import kd.tmc.am.business.validate.closeacct.BankAcctCloseAuditValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class InnerBankAcctCloseCheckOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctCloseAuditValidator();
    }

}
