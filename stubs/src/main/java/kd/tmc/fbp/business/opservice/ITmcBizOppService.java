/*
 * Stand-in for the treasury base library (kd.tmc.fbp): a business service that an operation runs
 * on its entities inside the transaction.
 */
package kd.tmc.fbp.business.opservice;

import kd.bos.dataentity.entity.DynamicObject;

public interface ITmcBizOppService {

    void process(DynamicObject[] dataEntities);
}
