/*
 * Saves a change application by running four validators: the change-apply save checks, the virtual
 * account check, the inspect-apply bill check and the bank account number check.
 */
package kd.tmc.am.opplugin.changeapply;

import kd.tmc.am.business.validate.bankacct.BankAcctVirtualValidator;
import kd.tmc.am.business.validate.changeapply.ChangeApplyBankAccountNumberValidator;
import kd.tmc.am.business.validate.changeapply.ChangeApplySaveValidate;
import kd.tmc.am.business.validate.inspect.InspectApplyBillCheckValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class ChangeApplySaveOp extends TmcOperationServicePlugIn {

    /**
     * Supplies no business service object; this save contributes only validators.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new ChangeApplySaveValidate(), new BankAcctVirtualValidator(), new
                InspectApplyBillCheckValidator(), new ChangeApplyBankAccountNumberValidator()};
    }
}
