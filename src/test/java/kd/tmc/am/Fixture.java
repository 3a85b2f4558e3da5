/*
 * Shared test fixture: a JSON store of records keyed by entity name and a helper that runs one
 * operation plug-in through PlugInRunner. run builds the runner's input (plug-in class, entity,
 * rows, store, plus any extra keys), sends it as JSON text and parses the JSON reply. record and
 * messages then read that reply: one picks a written record by id, the other gives the messages as
 * text. The tests read the reply's records, messages and rows.
 */
package kd.tmc.am;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.runner.PlugInRunner;

/**
 * The records the tests share, and a run of one plug-in through the runner.
 */
final class Fixture {

    /**
     * Written with single quotes, which fastjson's default parser accepts. References are plain
     * ids: account 60 has bank 11, whose bank_cate 8 is not virtual. Good 50 is tied to account 60
     * from both sides: its entry has billid '60', and account 60's grant and signet rows name
     * goods 50. Org 100 is C01 and org 200 is C02.
     */
    static final String STORE = "{"
            + "'bos_org': [{'id': 100, 'number': 'C01'}, {'id': 200, 'number': 'C02'}],"
            + "'bos_user': [{'id': 300, 'number': 'U1'}, {'id': 301, 'number': 'U2'}],"
            + "'bd_currency': [{'id': 1, 'number': 'CNY', 'name': 'CNY'}, {'id': 2, 'number': 'USD', 'name': 'USD'}],"
            + "'bd_bankcate': [{'id': 7, 'isvirtual': true}, {'id': 8, 'isvirtual': false}],"
            + "'bd_finorginfo': [{'id': 10, 'number': 'B01', 'bank_cate': 7}, {'id': 11, 'number': 'B02', 'bank_cate': 8}],"
            + "'bd_acctpurpose': [{'id': 20, 'number': 'P1', 'isleaf': true}, {'id': 21, 'number': 'P0', 'isleaf': false}],"
            + "'bd_settlementtype': [{'id': 30, 'number': 'JSFS15_S'}],"
            + "'am_inventorygoodmanager': [{'id': 50, 'number': 'G1', 'goodsname': 'Key', 'keeper': 300,"
            + "  'entryentity': [{'associatedtype': 'A', 'billinfo': '6222-60', 'billid': '60'}]}, {'id': 51, 'number': 'G2'}],"
            + "'am_accountbank': [{'id': 60, 'bankaccountnumber': '6222-60', 'company': 100, 'createorg': 200, 'useorg': 200,"
            + "  'defaultcurrency': 1, 'currency': [1], 'bank': 11, 'opendate': '2026-03-01', 'acctstatus': 'normal',"
            + "  'netbankgrantentity': [{'netgrant': 'N1', 'goods': 50}], 'entrysignetentity': [{'signetnumber': 50, 'signetname': 'Key'}]},"
            + "  {'id': 61, 'bankaccountnumber': '6222-61', 'company': 100, 'defaultcurrency': 1, 'acctstatus': 'closed'}],"
            + "'am_accopenbill': [{'id': 70, 'number': 'K1', 'bankaccountnumber': '6222-70', 'company': 100, 'bank': 10,"
            + "  'merchantnumber': 'M7', 'iselecpayment': true, 'multigoods': [50, 51],"
            + "  'netbankgrantentity': [{'netgrant': 'N7', 'goods': 51}], 'entrysignetentity': [{'signetnumber': 51}],"
            + "  'virtualentity': [{'virtualaccount': 'V7'}]}],"
            + "'am_inspectapply': [{'id': 80, 'bankaccount': 60, 'billstatus': 'C'}],"
            + "'am_acctclosectrlitem': [{'id': 90, 'number': 'I1', 'name': 'Item'}]}";

    private Fixture() {
    }

    /** Runs the plug-in class of the am module on the rows, over the shared store; extra adds input keys. */
    static JSONObject run(String plugin, String entity, String rows, String extra) throws Exception {
        // extra is a list of key-value pairs without the outer braces, so an empty string gives an
        // empty object.
        JSONObject input = JSON.parseObject("{" + extra + "}");
        // Plug-in names are given relative to the opplugin package, e.g.
        // "bankacct.BankAccountImportOp".
        input.put("plugin", "kd.tmc.am.opplugin." + plugin);
        input.put("entity", entity);
        input.put("rows", JSON.parseArray(rows));
        // putIfAbsent lets extra bring its own store; otherwise each run gets a newly parsed STORE
        // object, so changes to one input never reach the constant.
        input.putIfAbsent("store", JSON.parseObject(STORE));
        return JSON.parseObject(PlugInRunner.run(input.toJSONString()));
    }

    /**
     * Returns null when no record has that id. If the reply has no array for the entity,
     * getJSONArray returns null and the stream call throws NullPointerException.
     */
    static JSONObject record(JSONObject output, String entity, long id) {
        JSONArray records = output.getJSONObject("records").getJSONArray(entity);
        return records.stream().map(JSONObject.class::cast).filter(r -> r.getLongValue("id") == id).findFirst().orElse(null);
    }

    /**
     * Returned as JSON text so tests can use contains or a regular expression across every message
     * at once.
     */
    static String messages(JSONObject output) {
        return output.getJSONArray("messages").toJSONString();
    }
}
