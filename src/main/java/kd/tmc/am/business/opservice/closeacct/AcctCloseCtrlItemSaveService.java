/*
 * Saves account-closing control items as audited, as the account save does with accounts.
 */
package kd.tmc.am.business.opservice.closeacct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.BillStatus;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

public class AcctCloseCtrlItemSaveService implements ITmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) {
        for (DynamicObject item : dataEntities) {
            item.set("status", BillStatus.C.name());
        }
    }
}
