/*
 * Covers the change application, the account-closing control item, the opening bill's number
 * format, and conversion of an opening bill into an account. The last test calls the conversion
 * plugin directly: it loads the source bill, sets it as ConvertSource on an extended entity, and
 * runs initialize before afterConvert, the order the plugin is driven in here.
 */
package kd.tmc.am;

import static kd.tmc.am.Fixture.messages;
import static kd.tmc.am.Fixture.record;
import static kd.tmc.am.Fixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.opplugin.openacct.OpenBillToAcctConvertExtPlugin;

class BillsTest {

    /**
     * Runs the change-application save on the given rows with the given extra settings.
     */
    private static JSONObject changeApply(String rows, String extra) throws Exception {
        return run("changeapply.ChangeApplySaveOp", "am_changeapply", rows, extra);
    }

    @Test
    void changeApplySaved() throws Exception {
        // A full application for open account 60, carrying its own number, passes, and the account
        // reference is stored.
        JSONObject out = changeApply("[{'number': 'CA1', 'bankaccount': 60, 'bankaccountnumber': '6222-60'}]", "");
        assertEquals("[]", messages(out));
        assertEquals(60, out.getJSONObject("records").getJSONArray("am_changeapply").getJSONObject(0).getLongValue("bankaccount"));
    }

    @Test
    void changeApplyRefusedForMissingOrClosedAccountTakenNumberVirtualOrOpenInspection() throws Exception {
        // Each call trips a different check: no account, closed account 61, a number held by 61, a
        // virtual flag at bank 11, and an unaudited inspection.
        assertTrue(messages(changeApply("[{'number': 'CA1'}]", "")).contains("请录入“银行账户”"));
        assertTrue(messages(changeApply("[{'bankaccount': 61}]", "")).contains("已销户"));
        assertTrue(messages(changeApply("[{'bankaccount': 60, 'bankaccountnumber': '6222-61'}]", "")).contains("其他银行账户"));
        assertTrue(messages(changeApply("[{'bankaccount': 60, 'isvirtual': true, 'bank': 11}]", "")).contains("虚拟户"));
        // Rewriting the stored inspection's billstatus from C to B makes it unaudited, so account
        // 60 is blocked.
        String store = Fixture.STORE.replace("'billstatus': 'C'", "'billstatus': 'B'");
        assertTrue(messages(changeApply("[{'bankaccount': 60}]", "'store': " + store)).contains("年检"));
    }

    @Test
    void closeCtrlItemSavedAsAudited() throws Exception {
        // The new item I2 is stored with status C, read by position after the item already stored.
        JSONObject out = run("closeacct.AcctCloseCtrlItemSaveOp", "am_acctclosectrlitem", "[{'number': 'I2', 'name': 'Other'}]", "");
        assertEquals("C", out.getJSONObject("records").getJSONArray("am_acctclosectrlitem").getJSONObject(1).getString("status"));
    }

    @Test
    void closeCtrlItemRefusedWithoutNameOrWithTakenNumber() throws Exception {
        // Number I1 is already taken and the name is missing, so both messages appear. Re-saving
        // stored item 90 passes, since the uniqueness query finds only its own id.
        String msgs = messages(run("closeacct.AcctCloseCtrlItemSaveOp", "am_acctclosectrlitem", "[{'number': 'I1'}]", ""));
        assertTrue(msgs.contains("已存在") && msgs.contains("名称"), msgs);
        assertEquals("[]", messages(run("closeacct.AcctCloseCtrlItemSaveOp", "am_acctclosectrlitem", "[{'id': 90}]", "")));
    }

    @Test
    void openBillAccountNumberFormatChecked() throws Exception {
        // Row 0 is stored bill 70 with a valid number. Row 1 fails the format, and row 2 has no
        // number, so its message names K2's sibling number K3.
        JSONObject out = run("openacct.BankAcctOpenAcctNumberFormateOp", "am_accopenbill",
                "[{'id': 70}, {'number': 'K2', 'bankaccountnumber': '6222 #1'}, {'number': 'K3'}]", "");
        assertEquals("[{\"row\":1,\"message\":\"银行账号“6222 #1”只能包含字母、数字和“-”。\"},"
                + "{\"row\":2,\"message\":\"开户申请“K3”：请录入“银行账号”。\"}]", messages(out));
    }

    @Test
    void convertsOpenBillIntoAccountWithEntriesFieldsAndSettlementType() throws Exception {
        // Converting bill 70 copies its number, bank, merchant number, goods list, operator and
        // signet goods 51, virtual account V7 and settlement type 30 onto a new account.
        JSONObject out = run("openacct.OpenBillToAcctConvertExtPlugin", "am_accountbank", "[70]", "'source': 'am_accopenbill'");
        JSONObject acct = out.getJSONArray("records").getJSONObject(0);
        assertEquals("6222-70", acct.getString("bankaccountnumber"));
        assertEquals(10, acct.getLongValue("bank"));
        assertEquals("M7", acct.getString("merchantnumber"));
        assertEquals("[50,51]", acct.getString("multigoods"));
        assertEquals(51, acct.getJSONArray("netbankgrantentity").getJSONObject(0).getLongValue("goods"));
        assertEquals(51, acct.getJSONArray("entrysignetentity").getJSONObject(0).getLongValue("signetnumber"));
        assertEquals("V7", acct.getJSONArray("virtualentity").getJSONObject(0).getString("virtualaccount"));
        assertEquals("[30]", acct.getString("settlementtype"));
        JSONObject store = JSON.parseObject(Fixture.STORE);
        // Bills 71 and 72 hold only numbers, yet all three conversions yield accounts, so bills
        // with nothing else to copy are not refused.
        store.getJSONArray("am_accopenbill").addAll(JSON.parseArray("[{'id': 71, 'number': 'K2'}, {'id': 72, 'number': 'K3'}]"));
        out = run("openacct.OpenBillToAcctConvertExtPlugin", "am_accountbank", "[70, 71, 72]", "'source': 'am_accopenbill', 'store': " + store);
        assertEquals(3, out.getJSONArray("records").size());
    }

    @Test
    void conversionCopiesIntoEmptyEntriesOnly() throws Exception {
        run("openacct.BankAcctOpenAcctNumberFormateOp", "am_accopenbill", "[]", ""); // puts the shared records in the store
        MainEntityType source = EntityMetadataCache.getDataEntityType("am_accopenbill");
        MainEntityType target = EntityMetadataCache.getDataEntityType("am_accountbank");
        DynamicObject bill = BusinessDataServiceHelper.load(new Object[]{70L}, source)[0];
        DynamicObject acct = new DynamicObject(target);
        acct.set("bankaccountnumber", "6222-70");
        // The account already has its own operator row, while its signet rows are empty.
        acct.set("netbankgrantentity", JSON.parseArray("[{'netgrant': 'own'}]"));
        ExtendedDataEntity extended = new ExtendedDataEntity(acct);
        extended.setValue("ConvertSource", List.of(bill));
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.add("am_accountbank", extended);
        OpenBillToAcctConvertExtPlugin plugin = new OpenBillToAcctConvertExtPlugin();
        plugin.initialize(source, target);
        plugin.afterConvert(new AfterConvertEventArgs(targets));
        // The existing operator row survives unchanged, while the empty signet collection receives
        // the one row from bill 70, so conversion fills only empty entries.
        assertEquals("[{netgrant=own}]", acct.toRecord().get("netbankgrantentity").toString());
        assertEquals(1, acct.getDynamicObjectCollection("entrysignetentity").size());
    }
}
