/*
 * Static product table for the shop: the ids passed to the pay SDK and, for each id, display
 * strings and a cat food count. Both arrays use the same product index, so productInfo rows must
 * follow the order of nekokan_product_id. For the doubled cat food rows, the stored count is twice
 * the shown one, for example 10 becomes 20.
 */
package com.drateno.battlecats;

/**
 * The shop's products. MyPurchaseDelegate fixes what each index grants: 0 the 18 pack, 1 the 30
 * pack, 2 cat food 40 (once), 3 and 11 item packs, 4-7 cat food 20/44/96/156 the first time and
 * half that later, 8-10 experience likewise.
 */
class MyCatFood {

	/**
	 * Its length, 12, also sizes GameSaveData's index and nekokan_price_str arrays.
	 */
	static String[] nekokan_product_id = {
		"pack18",
		"pack30",
		"catfood40",
		"itempack1",
		"catfood20",
		"catfood44",
		"catfood96",
		"catfood156",
		"xp20000",
		"xp69000",
		"xp252000",
		"itempack2",
	};

	// [0] id, [1] name, [2] contents, [3] price, [4] note, [5] cat food count
	static String[][] productInfo = {
		{ nekokan_product_id[0], "18元礼包", "猫罐头123个 经验值34500", "18元", "", "123" },
		{ nekokan_product_id[1], "30元礼包", "猫罐头345个 经验值66666", "30元", "", "345" },
		{ nekokan_product_id[2], "猫罐头", "40个", "4元", "限购一次", "40" },
		{ nekokan_product_id[3], "道具礼包", "战斗道具各5个", "6元", "限购一次", "0" },
		{ nekokan_product_id[4], "猫罐头", "10个", "2元", "首次购买双倍", "20" },
		{ nekokan_product_id[5], "猫罐头", "22个", "4元", "首次购买双倍", "44" },
		{ nekokan_product_id[6], "猫罐头", "48个", "8元", "首次购买双倍", "96" },
		{ nekokan_product_id[7], "猫罐头", "78个", "12元", "首次购买双倍", "156" },
		{ nekokan_product_id[8], "经验值", "10000", "2元", "首次购买双倍", "0" },
		{ nekokan_product_id[9], "经验值", "34500", "6元", "首次购买双倍", "0" },
		{ nekokan_product_id[10], "经验值", "126000", "20元", "首次购买双倍", "0" },
		{ nekokan_product_id[11], "道具礼包", "战斗道具各5个", "6元", "", "0" },
	};
}
