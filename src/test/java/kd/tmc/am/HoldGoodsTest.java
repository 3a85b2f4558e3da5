/*
 * Tests for the audit operation of the held-goods manifest: each test audits one manifest over the
 * shared store and checks what was written. Some tests check the good itself, some check the bank
 * accounts linked to it, and one checks the refusal messages.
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

class HoldGoodsTest {

    /**
     * Wraps the single manifest in an array, with no extra input keys.
     */
    private static JSONObject audit(String manifest) throws Exception {
        return run("holdgoodsmainfest.HoldGoodsMainFestAuditOp", "am_holdgoodsmainfest", "[" + manifest + "]", "");
    }

    @Test
    void adoptionWritesAdopterAndStatusOnTheGood() throws Exception {
        // Good 51 has no status in the store, so every asserted value comes from the audit:
        // adopter 301 is the manifest's stakeholder.
        JSONObject good = record(audit("{'businesstype': 'adoption', 'stakeholder': 301, 'entryentity': [{'inventorygood': 51}]}"),
                "am_inventorygoodmanager", 51);
        assertEquals("true", good.getString("adoptionstatus"));
        assertEquals("A", good.getString("goodstatus"));
        assertEquals(301, good.getLongValue("adopter"));
    }

    @Test
    void eachBusinessTypeWritesItsStatus() throws Exception {
        // Each case is {business type, field on the good, expected value}; c[0] is passed as the
        // assertion message so a failure names its case.
        String[][] cases = {{"return", "adoptionstatus", "false"}, {"loss", "goodstatus", "D"}, {"logout", "goodstatus", "E"},
                {"invalid", "goodstatus", "C"}};
        for (String[] c : cases) {
            // Each case is a separate run on good 50, so the cases do not see one another's
            // writes.
            JSONObject good = record(audit("{'businesstype': '" + c[0] + "', 'entryentity': [{'inventorygood': 50}]}"),
                    "am_inventorygoodmanager", 50);
            assertEquals(c[2], good.getString(c[1]), c[0]);
        }
    }

    @Test
    void changeOfAssociationDropsTheGoodFromAccountsNoLongerListed() throws Exception {
        // Moves good 50's association from account 60 to 61. The good's entry must then carry
        // billid 61, and account 60 must lose both its grant and signet rows, which pointed at
        // good 50.
        JSONObject out = audit("{'businesstype': 'change', 'entryentity': [{'inventorygood': 50}], 'changeentryentity':"
                + "[{'propertytype': 'associatedtype', 'cassociatedtype': 'A', 'cbillinfo': '6222-61', 'cbillid': '61'}]}");
        assertEquals("61", record(out, "am_inventorygoodmanager", 50).getJSONArray("entryentity").getJSONObject(0).getString("billid"));
        JSONObject acct = record(out, "am_accountbank", 60);
        assertNull(acct.get("netbankgrantentity"));
        assertNull(acct.get("entrysignetentity"));
    }

    @Test
    void changeOfKeeperReachesTheAccountsSignetRows() throws Exception {
        // Keeper 301 and name 'Seal' must show up on account 60's signet row as signetkeeper and
        // signetname.
        JSONObject out = audit("{'businesstype': 'change', 'entryentity': [{'inventorygood': 50}], 'changeentryentity':"
                + "[{'propertytype': 'keeper', 'ckeeper': 301}, {'propertytype': 'goodsname', 'cgoodsname': 'Seal'}]}");
        JSONObject signet = record(out, "am_accountbank", 60).getJSONArray("entrysignetentity").getJSONObject(0);
        assertEquals(301, signet.getLongValue("signetkeeper"));
        assertEquals("Seal", signet.getString("signetname"));
    }

    @Test
    void refusesManifestWithoutTypeGoodStakeholderOrBillIds() throws Exception {
        // An empty entry row must give a message naming the business type (业务类型) and then the held
        // good (持有物).
        assertTrue(messages(audit("{'entryentity': [{}]}")).matches(".*业务类型.*持有物.*"));
        // A transfer without a stakeholder must name the recipient (领用人).
        assertTrue(messages(audit("{'businesstype': 'transfer', 'entryentity': [{'inventorygood': 50}]}")).contains("领用人"));
        // cbillinfo lists two values while cbillid lists one, and the message must name the
        // associated bill ID (关联单据ID).
        assertTrue(messages(audit("{'businesstype': 'change', 'entryentity': [{'inventorygood': 50}], 'changeentryentity':"
                + "[{'propertytype': 'associatedtype', 'cbillinfo': 'a,b', 'cbillid': '61'}]}")).contains("关联单据ID"));
    }
}
