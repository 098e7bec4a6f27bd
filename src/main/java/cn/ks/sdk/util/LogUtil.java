/*
 * Builds and clears short usage reports from integer counters kept through SpUtils: float-window
 * taps under "log_<row>_<col>", login and register steps under "log2_<n>", and account-menu taps
 * under "log_account_*". Each generate method reads its counters, skips zero ones, joins
 * "label:count" pieces with '|' and removes the trailing '|'. Each reset method zeroes exactly the
 * keys its generate method reads. setMenulog is the only method here that increments a counter.
 */
package cn.ks.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import cn.ks.sdk.QianxiService;

public class LogUtil {
	
	/**
	 * Scans a 10-by-2 grid of counters. Row 0 and row 9 take labels from string resources, and
	 * rows 1 to 8 take a float-menu name. When getCurrentMenuName is true, the names stored by the
	 * previous call are read before the loop at the end overwrites them, so counts gathered under
	 * old menu names keep those names. The Boolean is unboxed, so passing null throws.
	 */
	public static String generateFloatViewLog(Boolean getCurrentMenuName ,Context ctx){
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 2; j++) {
				int count = SpUtils.getIntValue(ctx, "log_" + i + "_" + j);
					if (count != 0) {
						if (i == 0) {
							builder.append(ctx.getResources().getString(ResUtils.getInstance().getStringResByName("ks_Float")) + i
									+ "-" + j + ":" + count + "|");
						} else if (i == 9) {
							builder.append(ctx.getResources().getString(ResUtils.getInstance().getStringResByName("ks_ADS")) + i + "-"
									+ j + ":" + count + "|");
							// Leaving the inner loop here means row 9 reports at most one column:
							// if column 0 is non-zero, column 1 is not read.
							break;
						} else {
							if(getCurrentMenuName ){
								String menuName = SpUtils.getStringValue(ctx, "menu_" + i);
								if(!TextUtils.isEmpty(menuName)){
									// Example: menu_3 holds "Gift" and log_3_1 is 5, giving
									// "Gift-3-1:5|". continue skips the init-data label so the
									// piece is not written twice.
									builder.append(menuName + "-" + i + "-" + j + ":" + count + "|");
									continue;
								}
							
							}
							// Without init data or a menu row of its own, a non-zero middle-row counter is left out.
							if ((QianxiService.initResult != null)
									&& (QianxiService.initResult.getFloatMenus() != null)
									&& i <= QianxiService.initResult.getFloatMenus().size()) {
								// Menus are 1-based in the keys and 0-based in the list, so row i
								// reads entry i-1; the size check above keeps that index in range.
								builder.append(QianxiService.initResult.getFloatMenus().get(i - 1)
										.getName()
										+ "-"
										+ i
										+ "-"
										+ j
										+ ":"
										+ count + "|");
							}
							
						}
					}
				
			}
		}
		
		if(getCurrentMenuName && (QianxiService.initResult != null) && (QianxiService.initResult.getFloatMenus() != null)){
			for (int i = 1; i < QianxiService.initResult.getFloatMenus().size()+1; i++){
				SpUtils.setStringValue(ctx, "menu_"+i, QianxiService.initResult.getFloatMenus().get(i-1).getName());
			}
		}
		
		
		// Drops the final '|', so two pieces give "a:1|b:2" and no pieces give the empty string.
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	public static void resetFloatViewLog(Context ctx) {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 2; j++) {
				SpUtils.setIntValue(ctx, "log_" + i + "_" + j, 0);
			}
		}
	}

	public static String generateLoginRegisterLog(Context ctx) {
		StringBuilder builder = new StringBuilder();
		// Covers steps 1 to 8 only; with log2_2 at 3 and log2_5 at 1, the result is "2:3|5:1".
		for (int i = 1; i < 9; i++) {
			int count = SpUtils.getIntValue(ctx, "log2_" + i);
			if (count != 0) {
				builder.append(i + ":" + count + "|");
			}
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	public static void resetLoginRegisterLog(Context ctx) {
		for (int i = 1; i < 9; i++) {
			SpUtils.setIntValue(ctx, "log2_" + i, 0);
		}
	}
	
	
	
	public static String getMenuLog(Context ctx) {
		StringBuilder builder = new StringBuilder();

		int hot = SpUtils.getIntValue(ctx, "log_account_hot");
		if (hot > 0) {
			// Label and count are joined with no separator, and only positive counts are written.
			builder.append(ctx.getResources().getString(ResUtils.getInstance().getStringResByName("ks_HotPot")) + hot + "|");
		}
		int gift = SpUtils.getIntValue(ctx, "log_account_gift");
		if (gift > 0) {
			builder.append(ctx.getResources().getString(ResUtils.getInstance().getStringResByName("ks_GamePacks"))
					+ gift + "|");
		}
		int gonglue = SpUtils.getIntValue(ctx, "log_account_gonglue");
		if (gonglue > 0) {
			builder.append(ctx.getResources().getString(ResUtils.getInstance().getStringResByName("ks_WalkThrough"))
					+ gonglue + "|");
		}
		int my = SpUtils.getIntValue(ctx, "log_account_my");
		if (my > 0) {
			builder.append(ctx.getResources().getString(ResUtils.getInstance().getStringResByName("ks_Account2"))
					+ my + "|");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		Logger.d("getMenuLog:"+ builder.toString(), "sendLog"); 
		return builder.toString();
	}

	public static void resetMenulog(Context ctx) {
		SpUtils.setIntValue(ctx, "log_account_hot", 0);
		SpUtils.setIntValue(ctx, "log_account_gift", 0);
		SpUtils.setIntValue(ctx, "log_account_gonglue", 0);
		SpUtils.setIntValue(ctx, "log_account_my", 0);
	}
	
	
	public static void setMenulog(Context ctx, int index){
		String key = null;
		// Index 0 to 3 picks the hot, gift, gonglue or my counter that getMenuLog and resetMenulog
		// use.
		switch (index) {
		case 0:
			key = "log_account_hot";
			break;
		case 1:
			key = "log_account_gift";
			break;
		case 2:
			key = "log_account_gonglue";
			break;
		case 3:
			key = "log_account_my";
			break;
		}
		
		int count = SpUtils.getIntValue(ctx, key);
			// Pre-increment stores and logs the new value, so a counter at 4 is saved and logged
			// as 5.
			SpUtils.setIntValue(ctx, key, ++count);
			
			Logger.d(key+":"+count, "sendLog"); 
		
	}
	
	
	
}
