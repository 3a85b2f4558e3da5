/*
 * Drives BankAccountSaveOp end to end and checks what a save writes beyond the account: the
 * currency summary, the function entry rows, the links on held goods, and the log. It also checks
 * that the validators refuse bad accounts, each test reading the messages and stored records
 * returned by Fixture.run.
 */
package kd.tmc.am;

import static kd.tmc.am.Fixture.messages;
import static kd.tmc.am.Fixture.record;
import static kd.tmc.am.Fixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class AccountSaveTest {

    /**
     * Runs the account save on the given JSON rows with no extra settings.
     */
    private static JSONObject save(String rows) throws Exception {
        return run("bankacct.BankAccountSaveOp", "am_accountbank", rows, "");
    }

    @Test
    void savesNewAccountWithSummaryFunctionsGoodsLinkAndLog() throws Exception {
        JSONObject out = save("[{'company': 100, 'bankaccountnumber': '6222-99', 'defaultcurrency': 2, 'currency': [1, 2],"
                + "'opendate': '2026-05-01', 'issetbankinterface': true, 'bebankfunc': ',1,3,', 'netbankgrantentity': [{'goods': 51}]}]");
        assertEquals("[]", messages(out));
        // The new account has no id up front, so it is read by position, after the two accounts
        // already stored.
        JSONObject acct = out.getJSONObject("records").getJSONArray("am_accountbank").getJSONObject(2);
        // Currencies 1 and 2 give the summary "USD,CNY". Holding more than one currency sets
        // ismulcurrency.
        assertEquals("USD,CNY", acct.getString("currencyname"));
        assertTrue(acct.getBoolean("ismulcurrency"));
        assertEquals("6222-99", acct.getString("number"));
        assertEquals("C", acct.getString("status"));
        assertEquals(5, acct.getJSONArray("entry").size());
        // Five function rows come back, and only positions one and three are enabled, matching the
        // ",1,3," function list.
        assertEquals("[true,false,true,false,false]", acct.getJSONArray("entry").stream()
                .map(r -> ((JSONObject) r).getBoolean("e_enable")).collect(java.util.stream.Collectors.toList()).toString().replace(" ", ""));
        assertEquals("2026-05-01", acct.getJSONArray("entry").getJSONObject(0).getString("e_predictopendate"));
        // Good 51 gains an association row whose billid is the new account's id and whose billinfo
        // is its number.
        JSONObject link = record(out, "am_inventorygoodmanager", 51).getJSONArray("entryentity").getJSONObject(0);
        assertEquals(acct.getString("id"), link.getString("billid"));
        assertEquals("6222-99", link.getString("billinfo"));
        JSONObject log = out.getJSONObject("records").getJSONArray("am_accountbanklog").getJSONObject(0);
        assertEquals(acct.getLong("id"), log.getLong("bankaccount"));
        assertEquals("save", log.getString("operatetype"));
    }

    @Test
    void capsCurrencySummaryAtEightyCharacters() throws Exception {
        // A 90-character currency name with id 3 is inserted at the head of the store's
        // bd_currency list.
        String longName = "{'id': 3, 'name': '" + "X".repeat(90) + "'}";
        JSONObject out = run("bankacct.BankAccountSaveOp", "am_accountbank",
                "[{'id': 60, 'defaultcurrency': 3, 'currency': [1, 3]}]",
                "'store': " + Fixture.STORE.replace("'bd_currency': [", "'bd_currency': [" + longName + ","));
        String summary = record(out, "am_accountbank", 60).getString("currencyname");
        // The summary is cut to 80 characters: 77 from the names and then "...", so it ends in an
        // X followed by the dots.
        assertEquals(80, summary.length());
        assertTrue(summary.endsWith("X..."));
    }

    @Test
    void electronicPaymentAccountGetsThreeRowsAndInterfaceOffClearsThem() throws Exception {
        // An electronic-payment account with the interface on gets three function rows. With no
        // open date given, the predicted open date is today.
        JSONObject out = save("[{'id': 60, 'issetbankinterface': true, 'iselecpayment': true, 'bebankfunc': '1'}]");
        JSONObject acct = record(out, "am_accountbank", 60);
        assertEquals(3, acct.getJSONArray("entry").size());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                acct.getJSONArray("entry").getJSONObject(0).getString("e_predictopendate"));
        // Saving again without the interface flag leaves no entry rows, even though one is passed
        // in.
        out = save("[{'id': 60, 'entry': [{'e_bankfunction': '1'}]}]");
        assertEquals(null, record(out, "am_accountbank", 60).get("entry"));
    }

    @Test
    void dropsGoodsLinkWhenAccountStopsNamingTheGood() throws Exception {
        // Empty operator and signet rows mean account 60 names no good, so good 50 loses its
        // association row and has no entries left.
        JSONObject out = save("[{'id': 60, 'netbankgrantentity': [], 'entrysignetentity': []}]");
        assertEquals(null, record(out, "am_inventorygoodmanager", 50).get("entryentity"));
    }

    @Test
    void refusesAccountWithoutCompanyOrCurrencyOrWithTakenNumber() throws Exception {
        // The validator's checks are independent, so this new account collects all three errors in
        // one save: no company, no default currency, and the number of account 61.
        String msgs = messages(save("[{'bankaccountnumber': '6222-61'}]"));
        assertTrue(msgs.contains("所属公司") && msgs.contains("默认币别") && msgs.contains("已存在"), msgs);
    }

    @Test
    void refusesVirtualAccountAtBankWithoutVirtualAccounts() throws Exception {
        // Account 60's stored bank fails the virtual check; choosing bank 10 passes, so its
        // category allows virtual accounts.
        JSONObject out = save("[{'id': 60, 'isvirtual': true}]");
        assertTrue(messages(out).contains("虚拟户"), messages(out));
        assertEquals("[]", messages(save("[{'id': 60, 'isvirtual': true, 'bank': 10}]")));
    }
}
