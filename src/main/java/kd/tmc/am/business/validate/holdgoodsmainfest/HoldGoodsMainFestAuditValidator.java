/*
 * Checks a held-goods manifest before its audit writes the goods: the business type is given,
 * every entry row names a good, a transfer or adoption names its stakeholder, and a change of
 * "associatedtype" gives a bill id for each bill info item.
 */
package kd.tmc.am.business.validate.holdgoodsmainfest;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class HoldGoodsMainFestAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject mainfest = dataEntity.getDataEntity();
            String number = mainfest.getString("number");
            String type = mainfest.getString("businesstype");
            if (StringUtils.isEmpty(type)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("持有物清单“%s”：请录入“业务类型”。", "HoldGoodsMainFestAuditValidator_0", "tmc-am-business", number));
            } else if (("transfer".equalsIgnoreCase(type) || "adoption".equalsIgnoreCase(type)) && mainfest.getDynamicObject("stakeholder") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("持有物清单“%s”：请录入“领用人”。", "HoldGoodsMainFestAuditValidator_1", "tmc-am-business", number));
            }
            if (mainfest.getDynamicObjectCollection("entryentity").stream().anyMatch(row -> row.getDynamicObject("inventorygood") == null)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("持有物清单“%s”：分录行请录入“持有物”。", "HoldGoodsMainFestAuditValidator_2", "tmc-am-business", number));
            }
            for (DynamicObject change : mainfest.getDynamicObjectCollection("changeentryentity")) {
                if ("associatedtype".equalsIgnoreCase(change.getString("propertytype"))
                        && change.getString("cbillid").split(",").length < change.getString("cbillinfo").split(",").length) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("持有物清单“%s”：关联单据ID的个数少于关联单据的个数。", "HoldGoodsMainFestAuditValidator_3", "tmc-am-business", number));
                }
            }
        }
    }
}
