/*
 * Tests for the bank-account import operation: rows are built from one template and sent under an
 * import type of new, override or overridenew. Each test checks two things in the runner's reply:
 * which rows come back, through messages keyed by 0-based row, and how the surviving rows were
 * completed. The per-org parameters passed in decide which companies may import directly.
 */
package kd.tmc.am;

import static kd.tmc.am.Fixture.messages;
import static kd.tmc.am.Fixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class ImportTest {

    /**
     * The closing brace is left off so each test can append fields and then close it. C01 is org
     * 100, and B01 is financial institution 10, whose bank category 7 is virtual. P1 is a leaf
     * purpose.
     */
    private static final String ROW = "{'company': {'number': 'C01'}, 'bank': {'number': 'B01'}, 'bankaccountnumber': '6222-60',"
            + "'finorgtype': '0', 'defaultcurrency': {'number': 'USD'}, 'acctproperty': {'number': 'P1'}";

    /**
     * The params are keyed by org id. Org 200 (C02) has am001 '1', which the first test expects to
     * send C02 through the opening-application flow.
     */
    private static JSONObject importRows(String rows, String options) throws Exception {
        return run("bankacct.BankAccountImportOp", "am_accountbank", "[" + rows + "]",
                "'options': {'importtype': '" + options + "'}, 'params': {'100': {'isselectend': true}, '200': {'am001': '1'}}");
    }

    @Test
    void completesNewRowAndDropsBlockedOne() throws Exception {
        // Row 1 (C02) is dropped with its message. Row 0 is completed: isvirtual "1" comes from
        // B01's virtual category, managecurrency and createorg come from defaultcurrency and
        // company, and bebankfunc ",2," comes from the given entry row. Functions 1, 3, 4 and 5
        // are appended after it, and the fifth row gets seq 5.
        JSONObject out = importRows(ROW + ", 'entry': [{'e_bankfunction': '2'}]}, " + ROW.replace("C01", "C02") + "}", "new");
        assertEquals("[{\"row\":1,\"message\":\"根据系统参数设定，申请公司“C02”的银行账户须通过开户申请流程新增。\\r\"}]", messages(out));
        JSONObject row = out.getJSONArray("rows").getJSONObject(0);
        assertEquals("1", row.getString("isvirtual"));
        assertEquals("USD", row.getJSONObject("managecurrency").getString("number"));
        assertEquals("C01", row.getJSONObject("createorg").getString("number"));
        assertEquals(",2,", row.getString("bebankfunc"));
        assertEquals("[2,1,3,4,5]", row.getJSONArray("entry").stream()
                .map(r -> ((JSONObject) r).getString("e_bankfunction")).collect(java.util.stream.Collectors.toList()).toString().replace(" ", ""));
        assertEquals(5, row.getJSONArray("entry").getJSONObject(4).getIntValue("seq"));
    }

    @Test
    void failsOnlyRowsWithoutCompanyOrWithUnknownCompanyOrBank() throws Exception {
        // Four rows: valid, company null, company C09 unknown, bank B09 unknown. Rows 1 to 3 each
        // get a message, and only row 0 is returned.
        JSONObject out = importRows(ROW + "}, " + ROW.replace("{'number': 'C01'}", "null") + "}, " + ROW.replace("C01", "C09") + "}, "
                + ROW.replace("B01", "B09") + "}", "new");
        assertTrue(messages(out).matches(".*\"row\":1.*\"row\":2.*申请公司“C09”不存在。.*\"row\":3.*开户行“B09”不存在。.*"), messages(out));
        assertEquals(1, out.getJSONArray("rows").size());
    }

    @Test
    void checksOptionFieldsCloseFieldsAndLeafPurpose() throws Exception {
        // Each case adds one bad field: an empty or unknown institution category (金融机构类别), a close
        // date or reason on an account that is not closed, bank function 9, or non-leaf purpose
        // P0. Each case must reject the single row.
        String[][] cases = {{"'finorgtype': ''", "必录项未录入：金融机构类别"}, {"'finorgtype': 'X'", "“金融机构类别”匹配不到下拉选项"},
                {"'closedate': '2026-01-01'", "“销户日期”"}, {"'closereason': 'moved'", "“销户原因”"},
                {"'bebankfunc': '1,9'", "“银企功能”匹配不到下拉选项"}, {"'acctproperty': {'number': 'P0'}", "末级账户用途"}};
        for (String[] c : cases) {
            JSONObject out = importRows(ROW + ", " + c[0] + "}", "new");
            assertTrue(messages(out).contains(c[1]), c[0] + " -> " + messages(out));
            assertEquals(0, out.getJSONArray("rows").size());
        }
        // With acctstatus closed, a close date is accepted and bebankfunc '1,2' matches its
        // options, so the row is kept.
        assertEquals(1, importRows(ROW + ", 'acctstatus': 'closed', 'closedate': '2026-01-01', 'bebankfunc': '1,2'}", "new")
                .getJSONArray("rows").size());
    }

    @Test
    void overrideRefusesChangeFlowAndOtherCompanyAndKeepsEntry() throws Exception {
        // Only org 100 has params here, with am003 true. The expected messages are a change-flow
        // refusal for row 0 and, for row 1 (C02), a mismatch between the applying company and the
        // company in the imported data.
        JSONObject out = run("bankacct.BankAccountImportOp", "am_accountbank", "[" + ROW + "}, " + ROW.replace("C01", "C02") + "}]",
                "'options': {'importtype': 'override'}, 'params': {'100': {'am003': true}}");
        assertTrue(messages(out).matches(".*\"row\":0.*变更流程.*\"row\":1.*申请公司与导入数据中的申请公司不一致.*"), messages(out));
        // Override keeps the single given entry row instead of adding the other functions.
        out = importRows(ROW + ", 'entry': [{'e_bankfunction': '1'}]}", "override");
        assertEquals(1, out.getJSONArray("rows").getJSONObject(0).getJSONArray("entry").size());
        // overridenew with function 1 disabled fills the entry to five rows and leaves bebankfunc
        // null.
        out = importRows(ROW + ", 'entry': [{'e_bankfunction': '1', 'e_enable': false}]}", "overridenew");
        assertEquals(5, out.getJSONArray("rows").getJSONObject(0).getJSONArray("entry").size());
        assertEquals(null, out.getJSONArray("rows").getJSONObject(0).get("bebankfunc"));
    }
}
