/*
 * At the end of the operation's transaction, writes the audited holding-goods manifests onto the
 * am_inventorygoodmanager records they reference. For each manifest it loads every good named in
 * its entry rows, sets a status field chosen by the business type, and saves that manifest's goods
 * in one batch. For the change type it also copies the changed properties onto each good,
 * recording the old association ids first. Goods from change manifests with at least one changed
 * field are gathered across all manifests and synced to bank accounts once, after the loop.
 */
package kd.tmc.am.opplugin.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.validate.holdgoodsmainfest.HoldGoodsMainFestAuditValidator;
import kd.tmc.am.common.helper.InventoryGoodsAssociateHelper;

/**
 * 持有物移交、变更等更新库存持有物信息
 */
public class HoldGoodsMainFestAuditOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Every manifest field and change-entry field read by the handler and its helpers is added
		// here so it is loaded on the data entities.
		List<String> keyList = e.getFieldKeys();
		keyList.add("businesstype");
		keyList.add("inventorygood");
		keyList.add("stakeholder");
		keyList.add("associatedtype");
		keyList.add("billinfo");

		keyList.add("changeentryentity");
		keyList.add("afterchange");
		keyList.add("cgoodsname");
		keyList.add("cstartdate");
		keyList.add("cenddate");
		keyList.add("cpermission");
		keyList.add("cdescription");
		keyList.add("cassociatedtype");
		keyList.add("cbillinfo");
		keyList.add("ckeeper");
		keyList.add("propertytype");
		keyList.add("cbillid");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		// changedGoodsList, allChangedFields and oldBankAcctIdsMap collect results across all
		// manifests for the single sync at the end.
		List<DynamicObject> changedGoodsList = new ArrayList<>();
		Set<String> allChangedFields = new HashSet<>();
		Map<Long, Set<Long>> oldBankAcctIdsMap = new HashMap<>();
		for (DynamicObject holdGoodsMainfest : e.getDataEntities()) {
			DynamicObjectCollection entryEntity = holdGoodsMainfest.getDynamicObjectCollection("entryentity");
			String type = holdGoodsMainfest.getString("businesstype");
			DynamicObject stakeholderDy = holdGoodsMainfest.getDynamicObject("stakeholder");
			// Every entry row must reference an inventory good, and its primary key must parse as
			// a long.
			List<Long> targetPkList = entryEntity.stream().map(row -> {
				DynamicObject inventGood = row.getDynamicObject("inventorygood");
				return Long.parseLong(inventGood.getPkValue().toString());
			}).collect(Collectors.toList());
			DynamicObject[] inventGoodsDo = BusinessDataServiceHelper
					.load(targetPkList.toArray(), EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
			// Stays empty unless the change branch runs, so the check after saving is false for
			// every other business type.
			Set<String> currentChangedFields = new HashSet<>();
			for (final DynamicObject invGoods : inventGoodsDo) {
				// Default pair is goodstatus = "A"; each case may replace the name, the value or
				// both, and the pair is written after the switch. For example, "loss" writes
				// goodstatus = "D", while "transfer" writes adoptionstatus = "true" and also sets
				// goodstatus "A" and the stakeholder as adopter.
				String propName = "goodstatus";
				String propValue = "A";
				switch (type.toLowerCase(Locale.ROOT)) {
				case "return":
					propName = "adoptionstatus";
					propValue = "false";
					invGoods.set("goodstatus", "A");
					invGoods.set("adopter", 0);
					break;
				case "transfer":
				case "adoption":
					propName = "adoptionstatus";
					propValue = "true";
					invGoods.set("goodstatus", "A");
					invGoods.set("adopter", stakeholderDy.getPkValue());
					break;
				case "loss":
					propValue = "D";
					break;
				case "logout":
					propValue = "E";
					break;
				case "invalid":
					propValue = "C";
					break;
				case "change":
					propValue = "A";
					// Recomputed from the same manifest for every good, so each good of one
					// manifest gets the same set.
					currentChangedFields = collectChangedFields(holdGoodsMainfest);
					// Old ids must be captured before updateGoodsUseInfo clears and rebuilds the
					// good's association entry.
					if (currentChangedFields.contains("associatedtype")) {
						collectOldBankAcctIds(invGoods, oldBankAcctIdsMap);
					}
					updateGoodsUseInfo(holdGoodsMainfest, invGoods);
					break;
				default:
					break;
				}
				invGoods.set(propName, propValue);
			}
			// Saves only after every good of this manifest has been updated, so all of them are
			// written in one call.
			SaveServiceHelper.save(inventGoodsDo);
			if ("change".equalsIgnoreCase(type) && !currentChangedFields.isEmpty()) {
				Collections.addAll(changedGoodsList, inventGoodsDo);
				allChangedFields.addAll(currentChangedFields);
			}
		}
		// Runs once with the union of field codes from all change manifests; nothing is synced
		// when no change manifest listed a property.
		if (!changedGoodsList.isEmpty() && !allChangedFields.isEmpty()) {
			// 同步变更后的持有物信息到银行账户
			InventoryGoodsAssociateHelper.syncChangedGoodsToBankAccount(
					changedGoodsList.toArray(new DynamicObject[0]), allChangedFields, oldBankAcctIdsMap);
		}
	}

	/**
	 * 收集变更单中的变更字段编码集合
	 */
	private Set<String> collectChangedFields(DynamicObject mainfest) {
		// Returns the distinct non-empty propertytype codes; an empty change entry gives an empty
		// set, which keeps the goods out of the sync.
		Set<String> changedFields = new HashSet<>();
		DynamicObjectCollection changeDc = mainfest.getDynamicObjectCollection("changeentryentity");
		for (DynamicObject changeDy : changeDc) {
			String propertyType = changeDy.getString("propertytype");
			if (!propertyType.isEmpty()) {
				changedFields.add(propertyType);
			}
		}
		return changedFields;
	}

	/**
	 * For each change row the new value is read from the field named "c" plus the property code.
	 * For example, propertytype "keeper" reads "ckeeper" and writes it to the good's "keeper".
	 */
	private void updateGoodsUseInfo(DynamicObject mainfest, final DynamicObject invGoods) {
		DynamicObjectCollection changeDc = mainfest.getDynamicObjectCollection("changeentryentity");
		for (DynamicObject changeDy : changeDc) {
			String propertyType = changeDy.getString("propertytype");
			if (propertyType.isEmpty()) {
				continue;
			}
			String key = "c" + propertyType;
			// Rebuilds the good's association entry: one row per comma-separated item of
			// cbillinfo, with billid taken from the same position in cbillid. For example, "X,Y"
			// with "11,22" gives rows (X, 11) and (Y, 22), so cbillid needs at least as many items
			// as cbillinfo.
			if (propertyType.equalsIgnoreCase("associatedtype")) {
				DynamicObjectCollection associatedList = invGoods.getDynamicObjectCollection("entryentity");
				associatedList.clear();
				String billInfo = changeDy.getString("cbillinfo");
				String billIds = changeDy.getString("cbillid");
				String[] billInfoSplit = billInfo.split(",");
				String[] billIdsSplit = billIds.split(",");
				int index = 0;
				for (String newInfo : billInfoSplit) {
					DynamicObject row = associatedList.addNew();
					row.set(propertyType, changeDy.get(key));
					row.set("billinfo", newInfo);
					row.set("billid", billIdsSplit[index]);
					index++;
				}
			} else {
				// Any other code is copied straight to the good's field of the same name.
				invGoods.set(propertyType, changeDy.get(key));
			}
		}
	}

	/**
	 * 收集变更前物品的旧关联银行账户id
	 */
	private void collectOldBankAcctIds(final DynamicObject invGoods, Map<Long, Set<Long>> oldBankAcctIdsMap) {
		// Only association rows of type "A" count, and blank or "0" ids are skipped. The good is
		// added to the map only when at least one id remains, keyed by its id.
		DynamicObjectCollection entryEntity = invGoods.getDynamicObjectCollection("entryentity");
		if (entryEntity == null || entryEntity.isEmpty()) {
			return;
		}
		long goodsId = invGoods.getLong("id");
		Set<Long> oldBankIds = new HashSet<>();
		for (DynamicObject entry : entryEntity) {
			String associatedType = entry.getString("associatedtype");
			if (!"A".equals(associatedType)) {
				continue;
			}
			String billIdStr = entry.getString("billid");
			if (billIdStr != null && !billIdStr.isEmpty() && !"0".equals(billIdStr)) {
				oldBankIds.add(Long.parseLong(billIdStr));
			}
		}
		if (!oldBankIds.isEmpty()) {
			oldBankAcctIdsMap.put(goodsId, oldBankIds);
		}
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// Registers HoldGoodsMainFestAuditValidator for this operation.
		e.addValidator(new HoldGoodsMainFestAuditValidator());
	}

}
