/*
 * Runs account operations through Fixture.run with an operation name, an entity, JSON rows and
 * extra settings, then reads the returned messages and stored records. It covers repairing
 * organisation data, saving a close date, and the closing checks with one refusal per branch.
 */
package kd.tmc.am;

import static kd.tmc.am.Fixture.messages;
import static kd.tmc.am.Fixture.record;
import static kd.tmc.am.Fixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class AccountManageTest {

    @Test
    void orgFixClearsUseOrgAndHandsManagementToCompany() throws Exception {
        JSONObject out = run("bankacct.management.BankAcctOrgDataFixOp", "am_accountbank", "[{'id': 60}]", "");
        JSONObject acct = record(out, "am_accountbank", 60);
        assertNull(acct.get("useorg"));
        assertEquals(100, acct.getLongValue("createorg"));
    }

    @Test
    void orgFixRefusesAccountWithoutCompany() throws Exception {
        // With company set to 0 the account has no company, so the repair is refused and useorg
        // keeps its stored 200.
        JSONObject out = run("bankacct.management.BankAcctOrgDataFixOp", "am_accountbank", "[{'id': 60, 'company': 0}]", "");
        assertTrue(messages(out).contains("没有所属公司"), messages(out));
        assertEquals(200, record(out, "am_accountbank", 60).getLongValue("useorg"));
    }

    @Test
    void closeHandleSavesValidCloseDate() throws Exception {
        // An empty message list means every check passed, and the close date is stored as given.
        JSONObject out = run("closeacct.BankAcctCloseHandleOp", "am_accountbank", "[{'id': 60, 'closedate': '2026-04-01'}]", "");
        assertEquals("[]", messages(out));
        assertEquals("2026-04-01", record(out, "am_accountbank", 60).getString("closedate"));
    }

    @Test
    void innerCloseCheckRefusesClosedAccountMissingOrEarlyCloseDate() throws Exception {
        // The three rows hit the three exclusive branches in order: account 61 is already closed,
        // account 60 has no close date, and 2026-02-01 lies before 60's open date. Each message
        // carries its row index.
        JSONObject out = run("closeacct.InnerBankAcctCloseCheckOp", "am_accountbank",
                "[{'id': 61, 'closedate': '2026-04-01'}, {'id': 60}, {'id': 60, 'closedate': '2026-02-01'}]", "");
        assertEquals("[{\"row\":0,\"message\":\"银行账户“6222-61”已销户。\"},{\"row\":1,\"message\":\"银行账户“6222-60”：请录入“销户日期”。\"},"
                + "{\"row\":2,\"message\":\"银行账户“6222-60”：“销户日期”不能早于“开户日期”。\"}]", messages(out));
    }
}
