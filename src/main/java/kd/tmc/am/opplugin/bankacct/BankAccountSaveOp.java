/*
 * Prepares bank accounts for saving: it registers two validators and lists the fields that later
 * steps read. Before the transaction it clears each company's base data control caches and notes
 * proxy currencies in a per-instance map. Inside the transaction each account gets a currency flag
 * and summary, its number and status, and bank-function rows, after which the batch's goods links
 * are rewritten against the stored copies. Afterwards a save log is written.
 */
package kd.tmc.am.opplugin.bankacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.business.validate.bankacct.BankAccountSaveValidator;
import kd.tmc.am.business.validate.bankacct.BankAcctVirtualValidator;
import kd.tmc.am.common.enums.AccountBankLogEnum;
import kd.tmc.am.common.helper.AcctBankLogHelper;
import kd.tmc.am.common.helper.InventoryGoodsAssociateHelper;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAccountSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Fixed order of the five bank functions; row building below works by index, so positions 3
     * and 4 (ECD and PROXYINQUIRY) are the ones dropped for electronic-payment accounts.
     */
    private static final String[] bankFunc = {BankFuncEnum.QUERY.getValue(), BankFuncEnum.PAY.getValue(), BankFuncEnum.RECEIPT.getValue(), BankFuncEnum.ECD.getValue(),BankFuncEnum.PROXYINQUIRY.getValue()};

    /**
     * Maps account primary key to proxy currency primary key; filled in
     * beforeExecuteOperationTransaction and kept for the life of this plugin instance.
     */
    private Map<Object, Object> idMapProxyCurrency = new HashMap<>(10);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new BankAccountSaveValidator());
        e.addValidator(new BankAcctVirtualValidator());
    }

    /**
     * Every field, including entry subfields, that the later events read or set is listed here so
     * it is loaded onto their entities.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("company");
        fieldKeys.add("opendate");
        fieldKeys.add("finorgtype");
        fieldKeys.add("bank");
        fieldKeys.add("currency");
        fieldKeys.add("defaultcurrency");
        fieldKeys.add("org");
        fieldKeys.add("bankaccountnumber");
        fieldKeys.add("ismulcurrency");
        fieldKeys.add("createorg");
        fieldKeys.add("acctstyle");
        fieldKeys.add("creator");
        fieldKeys.add("iselecpayment");
        fieldKeys.add("issetbankinterface");
        fieldKeys.add("bebankfunc");
        fieldKeys.add("proxycurrency");
        fieldKeys.add("proxyinquiryaccount");
        fieldKeys.add("issetbankinterface");
        fieldKeys.add("proxyentry");
        fieldKeys.add("proxyentry.p_currency");
        fieldKeys.add("proxyentry.p_queryaccount");
        fieldKeys.add("proxyentry.p_payaccount");
        fieldKeys.add("netbankgrantentity");
        fieldKeys.add("netbankgrantentity.goods");
        fieldKeys.add("entrysignetentity");
        fieldKeys.add("entrysignetentity.signetnumber");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        List<String> currencyNames = null;
        for (DynamicObject bankAcct : args.getDataEntities()) {
            DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
            DynamicObject defCurrency = bankAcct.getDynamicObject("defaultcurrency");
            // The default currency always comes first in the summary, so every account must have a
            // default currency set.
            currencyNames = new ArrayList<>(currencys.size());
            currencyNames.add(defCurrency.getString("name"));
            for (DynamicObject currency : currencys) {
                if (!((DynamicObject) currency.get("fbasedataid")).getPkValue().equals(defCurrency.getPkValue())) {
                    currencyNames.add(((DynamicObject) currency.get("fbasedataid")).getString("name"));
                }
            }
            // The flag depends only on how many currencies are selected: none or one gives false,
            // two or more gives true.
            if (EmptyUtil.isEmpty(currencys) || currencys.size() == 1) {
                bankAcct.set("ismulcurrency", false);
            } else {
                bankAcct.set("ismulcurrency", true);
            }
            String currencyName = StringUtils.join(currencyNames.toArray(new String[0]), ",");
            // Caps the summary at 80 characters: a 95-character join keeps its first 77 characters
            // and appends "...", giving exactly 80.
            if (currencyName.length() > 80) {
                currencyName = currencyName.substring(0, 77);
                currencyName = currencyName + "...";
            }
            bankAcct.set("currencyname", currencyName);
            // The account number doubles as the record number, and status is forced to C on every
            // save.
            bankAcct.set("number", bankAcct.get("bankaccountnumber"));
            bankAcct.set("status", BillStatus.C.name());
            //银行账户功能启用停用状态更新
            String bebankfunc = bankAcct.getString("bebankfunc");
            DynamicObjectCollection entries = bankAcct.getDynamicObjectCollection("entry");
            // With the bank interface on, rows are created only when none exist yet; otherwise
            // existing rows just have their enable flag recomputed. With it off, all rows are
            // removed.
            boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
            boolean isElePayment = bankAcct.getBoolean("iselecpayment");
            if (isSetBankInterface) {
                if (entries.isEmpty()) {
                    // For enabled functions, a record loaded from the database gets today as its
                    // predicted open date, while a new record uses its own open date.
                    boolean exists = bankAcct.getDataEntityState().getFromDatabase();
                    for (int i = 0; i < bankFunc.length; i++) {
                        // Electronic-payment accounts get only the first three functions, so their
                        // rows are seq 1 to 3.
                        if (isElePayment && i >= 3) {
                            continue;
                        }
                        DynamicObject entry = entries.addNew();
                        entry.set("e_bankfunction", bankFunc[i]);
                        entry.set("seq", i + 1);
                        // A function is enabled when the bebankfunc text contains its value; this
                        // is a substring test, and a blank bebankfunc disables every row.
                        entry.set("e_enable", !StringUtils.isBlank(bebankfunc) && bebankfunc.contains(bankFunc[i]));
                        if (!StringUtils.isBlank(bebankfunc) && bebankfunc.contains(bankFunc[i])) {
                            entry.set("e_predictopendate", exists ? DateUtils.getCurrentDate() : bankAcct.getDate("opendate"));
                        }
                    }
                } else {
                    for (DynamicObject entry : entries) {
                        entry.set("e_enable", !StringUtils.isBlank(bebankfunc) && bebankfunc.contains(entry.getString("e_bankfunction")));
                    }
                }
            } else {
                //关闭网银接口时清空网银接口设置记录
                entries.clear();
            }
        }

        //处理网联指定商品清单
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only records already in the database can have stored goods links, so only their ids are
        // queried; a batch of new records passes an empty map.
        Object[] existingIds = Arrays.stream(dataEntities)
                .filter(d -> d.getDataEntityState().getFromDatabase())
                .map(DataEntityBase::getPkValue).toArray();
        Map<Object, Set<Long>> oldGoodsIds;
        if (existingIds.length > 0) {
            QFilter qFilter = new QFilter("id", "in", existingIds);
            DynamicObject[] oldBankAccounts = BusinessDataServiceHelper.load("bd_accountbanks", "id," +
                    "netbankgrantentity,netbankgrantentity.goods," +
                    "entrysignetentity,entrysignetentity.signetnumber",
                    new QFilter[]{qFilter});
            oldGoodsIds = InventoryGoodsAssociateHelper.collectOldGoodsIds(oldBankAccounts);
        } else {
            oldGoodsIds = new HashMap<>(0);
        }
        // 保存网联指定货物和对应关系
        InventoryGoodsAssociateHelper.clearAndWriteBack(oldGoodsIds, dataEntities);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] bankAccts = e.getDataEntities();
        for (DynamicObject bankAcct : bankAccts) {
            // Reads the company id, so each account must have a company; accounts of the same
            // company clear the same key more than once.
            long companyId = bankAcct.getDynamicObject("company").getLong("id");
            /*清除使用缓存*/
            String key = "am_accountbank" + companyId;
            String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
            BaseDataCtrlCacheMrg.clearCache(type, key);
            BaseDataCtrlCache.clearBaseDataUseRange("am_accountbank", companyId);

            /*代理货币缓存*/
            DynamicObject currency = bankAcct.getDynamicObject("proxycurrency");
            // Accounts without a proxy currency get no map entry.
            if (currency != null)
                this.idMapProxyCurrency.put(bankAcct.getPkValue(), currency.getPkValue());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        try {
            // Writes one ACCOUNT_SAVE log for the saved accounts; any failure is rethrown as a
            // KDException with the system error code.
            AcctBankLogHelper.getInstance().addAcctBankLogByDynamic(e.getDataEntities(), AccountBankLogEnum.ACCOUNT_SAVE.getValue());
        } catch (Exception ex) {
            throw new KDException(ex, BosErrorCode.systemError);
        }
    }
}
