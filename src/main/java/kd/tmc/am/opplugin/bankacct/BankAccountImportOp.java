/*
 * Validates and completes each bank-account row of a batch import before it is saved, dropping
 * every row that breaks a rule and logging why. Company numbers from all rows are resolved to org
 * ids first, so the per-org parameters of the am app can be loaded in a single batch. Each row
 * then runs through several checks, each of which appends text to the shared errorMsgBuilder.
 * After the checks, a non-empty buffer is thrown and caught again, so the row is logged as failed
 * and removed from the list the save step receives.
 */
package kd.tmc.am.opplugin.bankacct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户导入操作插件
 */
public class BankAccountImportOp extends BatchImportPlugin {

    /**
     * These values are compared with the "importtype" option: NEW controls defaulting of new
     * accounts, while OVERRIDE and OVERRIDE_NEW trigger the checks against an account that already
     * exists.
     */
    protected static final String NEW = "new";// 新增
    protected static final String OVERRIDE = "override";// 更新
    protected static final String OVERRIDE_NEW = "overridenew";
    /**
     * Holds the error text for the current row only. It is created in dealBillDatas and cleared
     * before each row, so the helpers that append to it must only be called inside that loop.
     */
    protected StringBuilder errorMsgBuilder;

    /**
     * The parent runs first, and then the rows are filtered in place using the options of the
     * import context.
     */
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        Map<String, Object> options = this.ctx.getOption();
        dealBillDatas(billdatas, logger, options);
    }

    /**
     * Rows that fail are removed from billdatas through the iterator, so the caller's list holds
     * only rows that passed. The rule messages are gathered for a row before any of them is
     * reported.
     */
    public void dealBillDatas(List<ImportBillData> billdatas, ImportLogger logger, Map<String, Object> options) {

        // 生成申请公司编码集合
        Set<String> orgNumberSet = new HashSet<>(10);
        // A row without a company object adds a null number, so it still fails in its own row below.
        for (ImportBillData importBillData : billdatas) {
            JSONObject jsonObject = (JSONObject) importBillData.getData().get("company");
            String orgNumber = jsonObject == null ? null : jsonObject.getString("number");
            orgNumberSet.add(orgNumber);
        }
        // With no company numbers there is nothing to look up, so every row passes through
        // unchanged.
        if (EmptyUtil.isEmpty(orgNumberSet)) {
            return;
        }
        // 查询组织
        QFilter orgQFilter = new QFilter("number", "in", orgNumberSet);
        DynamicObjectCollection bosOrgDc = QueryServiceHelper.query("bos_org", "id,number", orgQFilter.toArray());
        List<Long> orgIds = new ArrayList<>(10);
        Map<String, Long> numberIdMap = new HashMap<>(10);
        for (DynamicObject org : bosOrgDc) {
            Long id = org.getLong("id");
            String number = org.getString("number");
            orgIds.add(id);
            // Maps each company number to its org id, so the per-row loop can find its parameter
            // map without another query.
            numberIdMap.put(number, id);
        }

        AppParam param = new AppParam();
        param.setViewType("08");
        param.setAppId(AppMetadataCache.getAppInfo("am").getId());
        // The result is keyed by org id as a string, which is why the lookup below uses
        // String.valueOf(orgId).
        Map<String, Map<String, Object>> orgParamMap = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(param, orgIds);
        Iterator<ImportBillData> it = billdatas.iterator();
        this.errorMsgBuilder = new StringBuilder();
        while (it.hasNext()) {
            String message = null;
            // 每行单独收集错误信息
            this.errorMsgBuilder.setLength(0);
            ImportBillData rowdata = it.next();
            JSONObject data = rowdata.getData();
            try {

                JSONObject companyObject = (JSONObject) data.get("company");
                if (EmptyUtil.isNoEmpty(companyObject)) {
                    String orgNumber = companyObject.getString("number");
                    Long orgId = numberIdMap.get(orgNumber);
                    if (orgId == null) {
                        throw new KDBizException(ResManager.loadKDString("申请公司“%s”不存在。", "BankAccountImportOp_14", "tmc-am-opplugin", orgNumber));
                    }
                    Map<String, Object> paramMap = orgParamMap.get(String.valueOf(orgId));
                    Object am001 = paramMap.get("am001");
                    // An am001 value of "1" blocks this company's rows, with a message saying such
                    // accounts must be added through the opening-application flow.
                    if ("1".equals(am001)) {
                        addErrMessage(ResManager.loadKDString("根据系统参数设定，申请公司“%s”的银行账户须通过开户申请流程新增。", "BankAccountImportOp_13", "tmc-am-opplugin", orgNumber));
                    }
                }

                // Runs before the other checks, so the override checks and the NEW-mode defaults
                // (isvirtual, managecurrency) are applied to the row first.
                fillDefaultDataAndCheck(data, options);
                String finOrgType = (String) data.get("finorgtype");
                // The match ignores case. An empty value is reported as a missing required field
                // instead of as an unmatched option.
                if (StringUtils.isEmpty(finOrgType)) {
                    addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：金融机构类别", "BankAccountImportOp_0", "tmc-am-opplugin"));
                }
                else if(!checkDropdowValue("am_accountbank", "finorgtype", finOrgType)) {
                    addErrMessage(ResManager.loadKDString("“金融机构类别”匹配不到下拉选项。", "BankAccountImportOp_1", "tmc-am-opplugin"));
                }

                String acctStatus = (String) data.get("acctstatus");
                // A closing date or closing reason is accepted only when the status equals the
                // CLOSED value of BankAcctStatusEnum.
                if (!BankAcctStatusEnum.CLOSED.getValue().equals(acctStatus)) {

                    if (data.getDate("closedate") != null) {
                        addErrMessage(ResManager.loadKDString("“账户状态”为“已销户”才允许导入“销户日期”。", "BankAccountImportOp_9", "tmc-am-opplugin"));
                    }
                    if (StringUtils.isNotEmpty(data.getString("closereason"))) {
                        addErrMessage(ResManager.loadKDString("“账户状态”为“已销户”才允许导入“销户原因”。", "BankAccountImportOp_10", "tmc-am-opplugin"));
                    }
                }
                String beBankFunc = (String) data.get("bebankfunc");
                if (!StringUtils.isEmpty(beBankFunc)) {
                    // Every comma-separated code must be an option of the field, so "1,3" against
                    // the options {1,2} fails.
                    if (!isEquals(beBankFunc, "bebankfunc")) {
                        addErrMessage(ResManager.loadKDString("“银企功能”匹配不到下拉选项。", "BankAccountImportOp_8", "tmc-am-opplugin"));
                    }
                }
                String bankFunc = (String) data.get("bankfunc");
                if (!StringUtils.isEmpty(bankFunc)) {
                    if (!isEquals(bankFunc, "bankfunc")) {
                        addErrMessage(ResManager.loadKDString("“网上银行功能”匹配不到下拉选项。", "BankAccountImportOp_12", "tmc-am-opplugin"));
                    }
                }
                // 账户用途判断
                checkAcctProperty(data);
                // 银行功能信息默认值写入
                fillBankFuncEntry(data, options);
                // Copies the company object, so the creating org is always the same as the
                // applying company.
                data.put("createorg", data.get("company"));

                // Throwing here sends the collected messages, separated by "\r", into the catch
                // block, so rule failures and runtime exceptions are reported the same way.
                if (this.errorMsgBuilder.length() > 0) {
                    throw new KDBizException(this.errorMsgBuilder.toString());
                }
            } catch (Exception exc) {
                message = StringUtils.isNotEmpty(exc.getMessage()) ? exc.getMessage() : exc.toString();
            } finally {
                // A row is logged at its start index and dropped only when there is message text.
                if (StringUtils.isNotEmpty(message)) {
                    logger.log(rowdata.getStartIndex(), message).fail();
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns false when the field is not a combo property, and also when no option value equals
     * the name without regard to case.
     */
    private boolean checkDropdowValue(String formId, String field, String name) {
        boolean exist = false;
        MainEntityType meta = MetadataServiceHelper.getDataEntityType(formId);
        if (meta.getAllEntities().get(formId).getProperties().get(field) instanceof ComboProp) {
            List<ValueMapItem> items = ((ComboProp) meta.getAllEntities().get(formId).getProperties().get(field)).getComboItems();
            for (ValueMapItem item : items) {
                if (item.getValue().equalsIgnoreCase(name)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * Adds the split codes to the set of valid option values. If any code was new, the set grows
     * and the result is false. For example, options {A,B} and input "A,C" give sizes 2 then 3, so
     * the result is false. Because a set is used, repeated valid codes still pass.
     */
    private boolean isEquals(String selectedFunc, String fieldName) {
        boolean result = true;
        Set<String> values = getDropdowValue("am_accountbank", fieldName);
        int oldCount = values.size();
        String[] split = selectedFunc.split(",");
        values.addAll(Arrays.asList(split));
        int newCount = values.size();
        if (oldCount != newCount ) {
            result = false;
        }
        return result;
    }

    /**
     * Collects the raw option values of a combo field. The set is empty when the field is of
     * another type, which makes every non-empty input fail in isEquals.
     */
    private Set<String> getDropdowValue(String formId, String field) {
        Set<String> values = new HashSet<>();
        MainEntityType meta = MetadataServiceHelper.getDataEntityType(formId);
        if (meta.getAllEntities().get(formId).getProperties().get(field) instanceof ComboProp) {
            List<ValueMapItem> items = ((ComboProp) meta.getAllEntities().get(formId).getProperties().get(field)).getComboItems();
            for (ValueMapItem item : items) {
                values.add(item.getValue());
            }
        }
        return values;
    }

    /**
     * 获取默认管理币种、虚拟户标识
     * 更新账户时，银行账户信息都必须通过变更流程变更，不允许直接修改。
     */
    private void fillDefaultDataAndCheck(Map<String, Object> data, Map<String, Object> option) {
        // For override imports, an account that already exists under the same number is refused
        // when its company has the AM003 change-flow parameter on, or when the imported company
        // number differs from its own. When no such account exists, nothing is checked here.
        String importType = (String) option.get("importtype");
        if (OVERRIDE.equals(importType) || OVERRIDE_NEW.equals(importType)) {
            String bankAccountNumber = (String) data.get("bankaccountnumber");
            QFilter accountBankQFilter = new QFilter("bankaccountnumber", "=", bankAccountNumber);
            DynamicObject bankAcct = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks", "id,company", new QFilter[]{accountBankQFilter});
            if (bankAcct != null) {
                DynamicObject company = bankAcct.getDynamicObject("company");
                boolean isChangeApply = AmParameterHelper.getAppBoolParameter(company.getLong("id"),
                        TmcParamEnum.AM003.getValue());
                if (isChangeApply) {
                    addErrMessage(ResManager.loadKDString("账户%s所属资金组织开启【银行账户必须通过变更流程变更】参数，银行账户信息都必须通过变更流程变更，不允许直接修改。",
                            "TransDetailImportOp_0", "tmc-bei-opplugin", bankAccountNumber));
                }
                JSONObject companyObject = (JSONObject) data.get("company");
                if (EmptyUtil.isNoEmpty(companyObject)) {
                    String orgNumber = companyObject.getString("number");
                    if (!orgNumber.equals(company.getString("number"))) {
                        addErrMessage(ResManager.loadKDString("账户%s所属申请公司与导入数据中的申请公司不一致，不允许直接修改，如需修改，请使用账户管理权转让功能。",
                                "TransDetailImportOp_1", "tmc-bei-opplugin", bankAccountNumber));
                    }
                }
            }
        }
        // Only new imports derive the virtual-account flag and the managing currency. The bank
        // object is expected to exist; a bank number with no bd_finorginfo record fails the row.
        if (NEW.equals(importType)) {

            JSONObject bankJsonObject = (JSONObject) data.get("bank");
            JSONObject defaultcurrencyJsonObject = (JSONObject) data.get("defaultcurrency");

            String bankNumber = bankJsonObject.getString("number");
            //查询金融机构
            QFilter numberQFilter = new QFilter("number", "=", bankNumber);
            DynamicObject finOrg = BusinessDataServiceHelper.loadSingleFromCache("bd_finorginfo", "id,bank_cate", new QFilter[]{numberQFilter});
            if (finOrg == null) {
                addErrMessage(ResManager.loadKDString("开户行“%s”不存在。", "BankAccountImportOp_15", "tmc-am-opplugin", bankNumber));
                return;
            }
            //按银行类别判断是否虚拟户
            DynamicObject bankCate = finOrg.getDynamicObject("bank_cate");
            if (EmptyUtil.isNoEmpty(bankCate)) {
                Long id = (Long) bankCate.getPkValue();
                // Set to "1" only when the bank category id is present and checkVirtualAcct
                // returns TRUE; any other case gives "0".
                String isvirtual = EmptyUtil.isNoEmpty(id) && Boolean.TRUE.equals(VisibleVirtualAcctHelper.checkVirtualAcct(id)) ? "1" : "0";
                data.put("isvirtual", isvirtual);
            }

            // The managing currency defaults to the imported default currency. When the row has no
            // default currency, managecurrency is left as imported.
            if (EmptyUtil.isNoEmpty(defaultcurrencyJsonObject)) {
                data.put("managecurrency", defaultcurrencyJsonObject);
            }
        }
    }

    /**
     * Looks up the bos_org record whose number equals the row's company number and loads only its
     * id.
     */
    private DynamicObject getCompanyByNumber(Map<String, Object> data) {
        JSONObject companyOb = (JSONObject) data.get("company");
        String number = companyOb.getString("number");

        QFilter orgQFilter = new QFilter("number", "=", number);
        return BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id", new QFilter[]{orgQFilter});
    }

    /**
     * When the company's "isselectend" parameter is on, the account purpose number must match a
     * bd_acctpurpose record with isleaf set to "1". Otherwise an error is added.
     */
    private void checkAcctProperty(Map<String, Object> data) {
        DynamicObject company = getCompanyByNumber(data);
        boolean isSelectEnd = AmParameterHelper.getAppBoolParameter(company.getLong("id"), "isselectend");
        if (isSelectEnd) {
            String bankAccountNumber = (String) data.get("bankaccountnumber");

            JSONObject acctPropertyJS = (JSONObject) data.get("acctproperty");
            String number = acctPropertyJS.getString("number");
            QFilter qFilter = new QFilter("isleaf", "=", "1");
            qFilter.and(new QFilter("number", "=", number));
            DynamicObject acctPurpose = BusinessDataServiceHelper.loadSingleFromCache("bd_acctpurpose", "id",
                    new QFilter[]{qFilter});
            if (acctPurpose == null) {
                addErrMessage(ResManager.loadKDString("“仅能选出末级账户用途”参数为“开启”时，不能导入【账户用途】为非末级账户用途的银行账户。",
                        "BankAccountImportOp_11", "tmc-am-opplugin", bankAccountNumber));
            }

        }

    }

    /**
     * Each message ends with "\r", so several rule failures for one row show as separate lines.
     */
    private void addErrMessage(String message) {
        this.errorMsgBuilder.append(message).append("\r");
    }

    /**
     * 银行功能信息默认值写入
     */
    private void fillBankFuncEntry(Map<String, Object> data, Map<String, Object> options) {

        // These five functions are the ones every account's function entry should list. Any
        // function the import leaves out is added to the entry as a disabled row.
        String[] bankFunc = {BankFuncEnum.QUERY.getValue(), BankFuncEnum.PAY.getValue(),
                BankFuncEnum.RECEIPT.getValue(), BankFuncEnum.ECD.getValue(), BankFuncEnum.PROXYINQUIRY.getValue()};
        String importType = (String) options.get("importtype");
        JSONArray entry = (JSONArray) data.get("entry");
        StringBuilder values = new StringBuilder();
        // Plain override imports and rows without function rows keep their entry exactly as
        // imported, while overridenew still gets the defaults.
        if (entry == null || entry.isEmpty() || OVERRIDE.equals(importType)) {
            return;
        }

        Set<String> bankFuncSet = new HashSet<>(8);
        for (Object o : entry) {
            JSONObject bankFuncRow = (JSONObject) o;
            // A row without an e_enable key counts as enabled. Each function code is still
            // recorded as present, whether or not the row is enabled.
            if (!bankFuncRow.containsKey("e_enable") || bankFuncRow.getBoolean("e_enable")) {
                values.append(",").append(bankFuncRow.getString("e_bankfunction"));
            }
            bankFuncSet.add(bankFuncRow.getString("e_bankfunction"));
        }

        for (String func : bankFunc) {
            if (!bankFuncSet.contains(func)) {
                JSONObject bankFuncRow = new JSONObject();
                bankFuncRow.put("e_enable", false);
                bankFuncRow.put("e_bankfunction", func);
                bankFuncRow.put("e_predictopendate", null);
                bankFuncRow.put("e_actualopendate", null);
                bankFuncRow.put("e_billinfo", "");
                // The entry grows after each append, so the new rows are numbered in sequence.
                // With two imported rows, the three added rows get seq 3, 4 and 5.
                bankFuncRow.put("seq", entry.size() + 1);
                entry.add(bankFuncRow);
            }
        }
        data.put("entry", entry);

        // Replaces bebankfunc with the enabled codes, wrapped in commas, such as ",A,B,". This
        // happens after the bebankfunc check has already run, and only when at least one row is
        // enabled.
        if (StringUtils.isNotBlank(values)) {
            values.append(",");
            data.put("bebankfunc", values.toString());
        }
    }

}
