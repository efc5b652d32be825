/*
 * Process-wide singleton that holds the latest LePayInfo for each key; addLePayInfo always files
 * under the current process id and replaces any earlier order.
 */
package com.letv.lepaysdk.smart;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存当前进程的订单，键为 Process.myPid() + "_lepaykey"
 */
public class LePayManager {

	private static LePayManager instance;
	private Map<String, LePayInfo> mPayInfoMap = new HashMap<String, LePayInfo>();

	private LePayManager() {
	}

	public static synchronized LePayManager getInstance() {
		if (instance == null) {
			instance = new LePayManager();
		}
		return instance;
	}

	public void addLePayInfo(LePayInfo info) {
		// For pid 1234 the key is "1234_lepaykey"; callers of getLePayInfo must build the same
		// string or they get null.
		mPayInfoMap.put(android.os.Process.myPid() + "_lepaykey", info);
	}

	public LePayInfo getLePayInfo(String key) {
		return mPayInfoMap.get(key);
	}
}
