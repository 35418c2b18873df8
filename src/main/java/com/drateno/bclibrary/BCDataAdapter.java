/*
 * Plain public data holders for schedule, gatya, sale and item records, grouped as nested static
 * classes with no logic beyond array setup. Each record keeps a BCCommonData reference that stays
 * null until a caller assigns it.
 */
package com.drateno.bclibrary;

public class BCDataAdapter
{
	static public class BCCommonData
	{
		public int beginDate; // yyyymmdd
		public int beginTime; // hh
		public int endDate; // yyyymmdd
		public int endTime; // hh
		public int flag; // 0x01:システムで使用
		public int version1; // 検出する現行の外部データバージョン
		public int version2; // 検出する新しい外部データバージョン
		public int time1; // 更新チェック間隔
		public int time2; // 最低限の更新チェック間隔
	}

	static public class BCGatyaSet
	{
		public int[] percent = new int[5]; // 各ステップで表示するお知らせ（レア度が低い → 高い）単位は％
		public int catfood;// 猫缶ランク
		public int silhouette;
		public int number;
		public String message;
	}

	static public class BCGatyaData
	{
		public BCCommonData commonData = null;
		public int count;
		public int rareFlag;
		public BCGatyaSet serverGatyaSets[];

		public BCGatyaData(int count)
		{
			super();

			this.count = count;
			// Each slot gets its own BCGatyaSet, so after construction no entry is null; a count
			// of 3 yields three distinct sets.
			this.serverGatyaSets = new BCGatyaSet[count];

			for (int i = 0; i < count; i++) {
				this.serverGatyaSets[i] = new BCGatyaSet();
			}
		}
	}

	static public class BCSaleData
	{
		public BCCommonData commonData = null;
		public int count;
		public int[] target;

		public BCSaleData(int count)
		{
			super();

			this.count = count;
			// Entries start at zero, and a negative count makes array creation throw
			// NegativeArraySizeException.
			this.target = new int[count];
		}
	}

	static public class BCItemData
	{
		public BCCommonData commonData = null;
		public int gameFlag;
		public int itemUnit;
		public int itemNumber;
		public int eventNumber;
		public String title;
		public String message;
	}
}
