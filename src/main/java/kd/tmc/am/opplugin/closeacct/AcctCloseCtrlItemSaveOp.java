/*
 * Saves account-closing control items by handing the base operation plugin one validator and one
 * business service, each created anew on every call.
 */
package kd.tmc.am.opplugin.closeacct;

import kd.tmc.am.business.opservice.closeacct.AcctCloseCtrlItemSaveService;
import kd.tmc.am.business.validate.closeacct.AcctCloseCtrlItemSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class AcctCloseCtrlItemSaveOp extends TmcOperationServicePlugIn {


    @Override
    public ITmcBizOppService getBizOppService() {
        return new AcctCloseCtrlItemSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new AcctCloseCtrlItemSaveValidator();
    }

}
