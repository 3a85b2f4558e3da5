/*
 * Stand-in for the treasury base library (kd.tmc.fbp): whether a bank category holds virtual
 * accounts, read from its record.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class VisibleVirtualAcctHelper {

    public static Boolean checkVirtualAcct(Long bankCateId) {
        DynamicObject bankCate = BusinessDataServiceHelper.loadSingleFromCache("bd_bankcate", "isvirtual",
                new QFilter[]{new QFilter("id", "=", bankCateId)});
        return bankCate != null && bankCate.getBoolean("isvirtual");
    }
}
