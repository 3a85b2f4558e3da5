/*
 * Keeps the held goods (am_inventorygoodmanager) and the bank accounts that name them in step. An
 * account names a good in its operator rows (netbankgrantentity.goods) and its signet rows
 * (entrysignetentity.signetnumber); the good lists the account in an association row of type "A"
 * whose billid is the account id.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InventoryGoodsAssociateHelper {

    private static final String ACCOUNT_TYPE = "A";

    /**
     * Account id -> the ids of the goods the account names.
     */
    public static Map<Object, Set<Long>> collectOldGoodsIds(DynamicObject[] bankAccts) {
        Map<Object, Set<Long>> goodsIds = new HashMap<>(bankAccts.length);
        for (DynamicObject bankAcct : bankAccts) {
            goodsIds.put(bankAcct.getPkValue(), collectGoodsIds(bankAcct));
        }
        return goodsIds;
    }

    /**
     * A good that an account no longer names loses its association row for that account; a good it
     * names gets one if it lacks it. The goods are saved.
     */
    public static void clearAndWriteBack(Map<Object, Set<Long>> oldGoodsIds, DynamicObject[] bankAccts) {
        Map<Object, Set<Long>> newGoodsIds = collectOldGoodsIds(bankAccts);
        Set<Long> allGoodsIds = new HashSet<>();
        for (DynamicObject bankAcct : bankAccts) {
            allGoodsIds.addAll(newGoodsIds.get(bankAcct.getPkValue()));
            allGoodsIds.addAll(oldGoodsIds.getOrDefault(bankAcct.getPkValue(), Collections.emptySet()));
        }
        if (allGoodsIds.isEmpty()) {
            return;
        }
        DynamicObject[] goods = BusinessDataServiceHelper.load(allGoodsIds.toArray(),
                EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
        for (DynamicObject good : goods) {
            DynamicObjectCollection rows = good.getDynamicObjectCollection("entryentity");
            for (DynamicObject bankAcct : bankAccts) {
                String billId = String.valueOf(bankAcct.getPkValue());
                if (!newGoodsIds.get(bankAcct.getPkValue()).contains(good.getLong("id"))) {
                    rows.removeIf(row -> isAccountRow(row, billId));
                } else if (rows.stream().noneMatch(row -> isAccountRow(row, billId))) {
                    DynamicObject row = rows.addNew();
                    row.set("associatedtype", ACCOUNT_TYPE);
                    row.set("billinfo", bankAcct.getString("bankaccountnumber"));
                    row.set("billid", billId);
                }
            }
        }
        SaveServiceHelper.save(goods);
    }

    /**
     * After goods changed: for "associatedtype", an account that a good no longer lists drops the
     * rows naming that good; for "keeper" and "goodsname", the signet rows naming the good take its
     * keeper and name. The accounts are saved.
     */
    public static void syncChangedGoodsToBankAccount(DynamicObject[] goods, Set<String> changedFields,
                                                     Map<Long, Set<Long>> oldBankAcctIdsMap) {
        boolean relinked = changedFields.contains("associatedtype");
        boolean renamed = changedFields.contains("keeper") || changedFields.contains("goodsname");
        // account id -> goods it no longer names, and goods whose signet rows take the new values
        Map<Long, Set<Long>> droppedGoods = new HashMap<>();
        Map<Long, List<DynamicObject>> renamedGoods = new HashMap<>();
        for (DynamicObject good : goods) {
            Set<Long> bankAcctIds = new HashSet<>();
            for (DynamicObject row : good.getDynamicObjectCollection("entryentity")) {
                if (ACCOUNT_TYPE.equals(row.getString("associatedtype")) && !row.getString("billid").isEmpty()) {
                    bankAcctIds.add(Long.parseLong(row.getString("billid")));
                }
            }
            long goodsId = good.getLong("id");
            if (relinked) {
                for (Long oldId : oldBankAcctIdsMap.getOrDefault(goodsId, Collections.emptySet())) {
                    if (!bankAcctIds.contains(oldId)) {
                        droppedGoods.computeIfAbsent(oldId, k -> new HashSet<>()).add(goodsId);
                    }
                }
            }
            if (renamed) {
                for (Long bankAcctId : bankAcctIds) {
                    renamedGoods.computeIfAbsent(bankAcctId, k -> new ArrayList<>()).add(good);
                }
            }
        }
        Set<Long> bankAcctIds = new HashSet<>(droppedGoods.keySet());
        bankAcctIds.addAll(renamedGoods.keySet());
        if (bankAcctIds.isEmpty()) {
            return;
        }
        DynamicObject[] bankAccts = BusinessDataServiceHelper.load(bankAcctIds.toArray(),
                EntityMetadataCache.getDataEntityType("am_accountbank"));
        for (DynamicObject bankAcct : bankAccts) {
            Set<Long> dropped = droppedGoods.getOrDefault(bankAcct.getLong("id"), Collections.emptySet());
            DynamicObjectCollection signets = bankAcct.getDynamicObjectCollection("entrysignetentity");
            bankAcct.getDynamicObjectCollection("netbankgrantentity").removeIf(row -> dropped.contains(goodsId(row, "goods")));
            signets.removeIf(row -> dropped.contains(goodsId(row, "signetnumber")));
            for (DynamicObject good : renamedGoods.getOrDefault(bankAcct.getLong("id"), Collections.emptyList())) {
                for (DynamicObject signet : signets) {
                    if (goodsId(signet, "signetnumber") == good.getLong("id")) {
                        signet.set("signetkeeper", good.get("keeper"));
                        signet.set("signetname", good.get("goodsname"));
                    }
                }
            }
        }
        SaveServiceHelper.save(bankAccts);
    }

    private static Set<Long> collectGoodsIds(DynamicObject bankAcct) {
        Set<Long> goodsIds = new HashSet<>();
        for (DynamicObject row : bankAcct.getDynamicObjectCollection("netbankgrantentity")) {
            goodsIds.add(goodsId(row, "goods"));
        }
        for (DynamicObject row : bankAcct.getDynamicObjectCollection("entrysignetentity")) {
            goodsIds.add(goodsId(row, "signetnumber"));
        }
        goodsIds.remove(0L);
        return goodsIds;
    }

    private static long goodsId(DynamicObject row, String field) {
        DynamicObject good = row.getDynamicObject(field);
        return good == null ? 0L : good.getLong("id");
    }

    private static boolean isAccountRow(DynamicObject row, String billId) {
        return ACCOUNT_TYPE.equals(row.getString("associatedtype")) && billId.equals(row.getString("billid"));
    }
}
