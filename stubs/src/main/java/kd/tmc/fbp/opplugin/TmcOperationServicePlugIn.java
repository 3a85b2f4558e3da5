/*
 * Stand-in for the treasury base library (kd.tmc.fbp): an operation plug-in that adds its business
 * validators and runs its business service on the entities inside the transaction.
 */
package kd.tmc.fbp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public abstract class TmcOperationServicePlugIn extends AbstractOperationServicePlugIn {

    public ITmcBizOppService getBizOppService() {
        return null;
    }

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        return validator == null ? new AbstractTmcBizOppValidator[0] : new AbstractTmcBizOppValidator[]{validator};
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        for (AbstractTmcBizOppValidator validator : getBizOppValidators()) {
            e.addValidator(validator);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        ITmcBizOppService service = getBizOppService();
        if (service != null) {
            service.process(e.getDataEntities());
        }
    }
}
