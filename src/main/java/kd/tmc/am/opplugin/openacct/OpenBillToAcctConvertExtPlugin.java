/*
 * After conversion from opening bills (am_accopenbill) to account bills, copies extra data from
 * each source opening bill onto its generated account. It collects the source id of every target,
 * loads those bills in one batch and indexes them by bank account number. Each target is then
 * matched by its own bankaccountnumber, not by source id. For a match, three entries are copied
 * only when the target's entry is still empty, plain fields and two multi-basedata fields are
 * overwritten, and the settlement type is reset when electronic payment is on. Fields or entries
 * missing on either side are skipped.
 */
package kd.tmc.am.opplugin.openacct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 开户单到账户的单据转换插件
 */
public class OpenBillToAcctConvertExtPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        // The target entity name selects which extended data entities in the conversion result are
        // processed.
        String targetEntityNumber = this.getTgtMainType().getName();//账户实体名
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);//账户实体DataEntities
        // Each target contributes only its first source row, or null when it has none. The set
        // drops duplicate ids when several targets share one opening bill.
        Set<Object> openBillIdSet = Arrays.stream(billDataEntities).map(o -> {
            List<DynamicObject> srcRows = (List<DynamicObject>) o.getValue("ConvertSource");//目标账户单据转换规则中存在的单据
            if (srcRows.size() > 0) {
                DynamicObject srcBill = srcRows.get(0);//取第一条数据应该是开户申请单据（即不存在一对多、多对多转换）
                return srcBill.getLong("id");
            }
            return null;
        }).collect(Collectors.toSet());                                                  //获取所有开户申请单ID
        DynamicObject[] openBills = BusinessDataServiceHelper.load(openBillIdSet.toArray(),
                EntityMetadataCache.getDataEntityType("am_accopenbill"));//批量获取开户申请单数据
        // The map is keyed by the opening bill's bank account number; of bills sharing a number the
        // first is kept. A target whose number is blank or matches no loaded bill gets nothing
        // copied, even if it came from one of those bills.
        Map<String, DynamicObject> openBillMap = Arrays.stream(openBills)
                .collect(Collectors.toMap(k -> k.getString("bankaccountnumber"), v -> v, (first, next) -> first));  //key：开户申请单上银行账号，value：开户申请单数据行对象DynamicObject
        for (ExtendedDataEntity billDataEntity : billDataEntities) {
            DynamicObject targetBill = billDataEntity.getDataEntity();                       //按数据顺序取得账户数据行对象
            String bankAccountNumber = targetBill.getString("bankaccountnumber");
            if (!EmptyUtil.isEmpty(bankAccountNumber)) {
                DynamicObject openBill = openBillMap.get(bankAccountNumber);
                if (!EmptyUtil.isEmpty(openBill)) {
                    //网银操作员
                    if (targetBill.containsProperty("netbankgrantentity") && openBill.containsProperty("netbankgrantentity")) {
                        //看是否均存在，看账户单据与开户申请单据看是否存在该分录
                        DynamicObjectCollection netBankGrantEntity = openBill.getDynamicObjectCollection("netbankgrantentity");
                        // Source rows are appended in their original order. Only the five fields
                        // below are taken from each row.
                        DynamicObjectCollection rows = targetBill.getDynamicObjectCollection("netbankgrantentity");
                        //赋值（防止多次保存，账户单据已存在分录值的情况下不需要赋值）
                        if (EmptyUtil.isNoEmpty(netBankGrantEntity) && EmptyUtil.isEmpty(rows)) {
                            for (DynamicObject bankGrant : netBankGrantEntity) {
                                DynamicObject row = rows.addNew();
                                row.set("netgrant", bankGrant.get("netgrant"));//网银授权编码
                                row.set("operator", bankGrant.get("operator"));//操作员
                                row.set("goods", bankGrant.get("goods"));//持有物
                                row.set("netgrantcur", bankGrant.get("netgrantcur"));//币别
                                row.set("approvedamount", bankGrant.get("approvedamount"));//额度上限
                            }
                        }
                    }
                    //用印信息
                    if (targetBill.containsProperty("entrysignetentity") && openBill.containsProperty("entrysignetentity")) {
                        //看是否均存在，看账户单据与开户申请单据看是否存在该分录
                        DynamicObjectCollection entrySignetEntity = openBill.getDynamicObjectCollection("entrysignetentity");
                        // Same rule as the operator entry: four signet fields per row, copied only
                        // into an empty target entry.
                        DynamicObjectCollection signetRows = targetBill.getDynamicObjectCollection("entrysignetentity");
                        //赋值（防止多次保存，账户单据已存在分录值的情况下不需要赋值）
                        if (EmptyUtil.isNoEmpty(entrySignetEntity) && EmptyUtil.isEmpty(signetRows)) {
                            for (DynamicObject signet : entrySignetEntity) {
                                DynamicObject row = signetRows.addNew();
                                row.set("signetnumber", signet.get("signetnumber"));//印鉴编号
                                row.set("signettype", signet.get("signettype"));//印鉴类型
                                row.set("signetname", signet.get("signetname"));//印鉴名称
                                row.set("signetkeeper", signet.get("signetkeeper"));//印鉴保管人
                            }
                        }
                    }
                    //虚拟子账户
                    if (targetBill.containsProperty("virtualentity") && openBill.containsProperty("virtualentity")) {
                        //看是否均存在，看账户单据与开户申请单据看是否存在该分录
                        DynamicObjectCollection virtualEntity = openBill.getDynamicObjectCollection("virtualentity");
                        // Three fields per virtual sub-account row, again only when the target
                        // entry has no rows yet.
                        DynamicObjectCollection rows = targetBill.getDynamicObjectCollection("virtualentity");
                        //赋值（防止多次保存，账户单据已存在分录值的情况下不需要赋值）
                        if (EmptyUtil.isNoEmpty(virtualEntity) && EmptyUtil.isEmpty(rows)) {
                            for (DynamicObject virtualRow : virtualEntity) {
                                DynamicObject row = rows.addNew();
                                row.set("virtualaccount", virtualRow.get("virtualaccount"));//虚拟账号
                                row.set("openbank", virtualRow.get("openbank"));//开户银行
                                row.set("remark", virtualRow.get("remark"));//备注
                            }
                        }
                    }
                    // 商户号
                    this.setNormalProperty(targetBill, openBill, "merchantnumber");
                    // 所属层级
                    this.setNormalProperty(targetBill, openBill, "level");
                    // 是否主账户
                    this.setNormalProperty(targetBill, openBill, "masteraccount");
                    // 是否资金池账户
                    this.setNormalProperty(targetBill, openBill, "ismoneypool");
                    // 业务大类
                    this.setNormalProperty(targetBill, openBill, "businessmatters");
                    // 是否开通POS
                    this.setNormalProperty(targetBill, openBill, "isopenpos");
                    // 设备数量
                    this.setNormalProperty(targetBill, openBill, "poscount");
                    // 持有物
                    this.setMultiBaseProperty(targetBill, openBill, "multigoods", "multigoods");
                    // 进账通知单账户
                    this.setNormalProperty(targetBill, openBill, "enteraccount");
                    // 保证金类型
                    this.setNormalProperty(targetBill, openBill, "deposittype");
                    // 保证金比例
                    this.setNormalProperty(targetBill, openBill, "depositrate");
                    // 约定费率
                    this.setNormalProperty(targetBill, openBill, "agreementrate");
                    // 约定限额
                    this.setNormalProperty(targetBill, openBill, "agreelimit");
                    // 对账单频率
                    this.setNormalProperty(targetBill, openBill, "couponfrequency");
                    // 是否开通电子回单
                    this.setNormalProperty(targetBill, openBill, "iselecpayment");
                    // 电子回单接入方式
                    this.setNormalProperty(targetBill, openBill, "elecpaymenttype");
                    // 电子回单等级
                    this.setNormalProperty(targetBill, openBill, "elecpaymentlevel");
                    // 第三方结算账户
                    this.setMultiBaseProperty(targetBill, openBill, "relatedsettleacct", "relatedsettleacct");
                    // 结算方式默认【系统银行交易流水】
                    if (EmptyUtil.isNoEmpty(openBill.getBoolean("iselecpayment")) && openBill.getBoolean("iselecpayment")) {
                        // Only when the opening bill has iselecpayment set. The settlement type is
                        // read through the cache by number JSFS15_S.
                        DynamicObject settlementType = BusinessDataServiceHelper.loadSingleFromCache("bd_settlementtype", new QFilter[]{
                                new QFilter("number", "=", "JSFS15_S")
                        });//系统银行交易流水

                        // Clearing first means the target ends with exactly one settlement type,
                        // replacing whatever the conversion rule put there.
                        DynamicObjectCollection settlementColl = targetBill.getDynamicObjectCollection("settlementtype");
                        settlementColl.clear();
                        // The new item is built from the collection's own item type, so it fits
                        // the multi-basedata field, and its fbasedataid holds the loaded
                        // settlement type.
                        DynamicObject newSettlement = new DynamicObject(settlementColl.getDynamicObjectType());
                        newSettlement.set("fbasedataid", settlementType);
                        settlementColl.add(newSettlement);
                        targetBill.set("settlementtype", settlementColl);
                    }
                }
            }
        }
    }

    /**
     * 普通字段转换
     *
     * @param targetBill   目标单据
     * @param srcBill      源单据
     * @param propertyName 属性名字
     */
    public void setNormalProperty(DynamicObject targetBill, DynamicObject srcBill, String propertyName) {
        // Overwrites only when both bills define the property; otherwise the target keeps its
        // converted value.
        if (targetBill.containsProperty(propertyName) && srcBill.containsProperty(propertyName)) {
            targetBill.set(propertyName, srcBill.get(propertyName));
        }
    }

    /**
     * 多基础字段转换
     *
     * @param targetBill     目标单据
     * @param srcBill        源单据
     * @param targetKey      目标字段key
     * @param sourceKey      源字段key
     */
    public void setMultiBaseProperty(DynamicObject targetBill, DynamicObject srcBill, String targetKey, String sourceKey) {
        // Both keys must name multi-basedata properties on the target and source main types, since
        // the lookups are cast without a check. Unlike setNormalProperty, containsProperty is not
        // tested.
        MulBasedataProp targetFieldProp = (MulBasedataProp)getTgtMainType().findProperty(targetKey);
        MulBasedataProp sourceFieldProp = (MulBasedataProp)getSrcMainType().findProperty(sourceKey);
        DynamicObjectCollection sourceFieldRows = srcBill.getDynamicObjectCollection(sourceKey);
        DynamicObjectCollection targetFieldRows = targetBill.getDynamicObjectCollection(targetKey);
        // The target is cleared first, so it ends with exactly the source's references, or none
        // when the source field is empty.
        targetFieldRows.clear();
        for (DynamicObject srcFieldRow: sourceFieldRows) {
            // Each target item is built from the target property's item type, and only the
            // referenced id moves across. For example, source references 5 and 9 yield two target
            // items pointing to 5 and 9.
            DynamicObject targetFieldRow = new DynamicObject(targetFieldProp.getDynamicCollectionItemPropertyType());
            targetFieldProp.getRefIdProp().setValue(targetFieldRow, sourceFieldProp.getRefIdProp().getValue(srcFieldRow));
            targetFieldRows.add(targetFieldRow);
        }
    }
}
