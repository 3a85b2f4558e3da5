/*
 * An account-closing control item needs a number and a name, and its number must be unique.
 */
package kd.tmc.am.business.validate.closeacct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Number and name are checked separately, so a record can get both errors at once.
 */
public class AcctCloseCtrlItemSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject item = dataEntity.getDataEntity();
            String number = item.getString("number");
            // An empty number skips the uniqueness query. Otherwise, every am_acctclosectrlitem id
            // with that number is fetched, and any id other than this item's fails. Re-saving a
            // stored item therefore finds only itself and passes.
            if (StringUtils.isEmpty(number)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请录入“编码”。", "AcctCloseCtrlItemSaveValidator_0", "tmc-am-business"));
            } else if (QueryServiceHelper.query("am_acctclosectrlitem", "id", new QFilter("number", "=", number).toArray())
                    .stream().anyMatch(other -> other.getLong("id") != item.getLong("id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("编码“%s”已存在。", "AcctCloseCtrlItemSaveValidator_1", "tmc-am-business", number));
            }
            // The name check does not depend on the number, and its message still embeds the
            // number even when that is empty.
            if (StringUtils.isEmpty(item.getString("name"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("销户控制项“%s”：请录入“名称”。", "AcctCloseCtrlItemSaveValidator_2", "tmc-am-business", number));
            }
        }
    }
}
