package com.letv.letvsdk.utils;

import java.util.Random;

public class RandomUtil {

	/**
	 * 获得一个8位随机数
	 */
	public static String  getRandom(){
		// Seeded from the current time.
		Random random = new Random(System.currentTimeMillis());
		// nextInt gives 0..99999998, the modulo maps it to 0..89999999, and the offset makes it
		// 10000000..99999999. For example, 95000000 gives 5000000 + 10000000 = 15000000.
		return String.valueOf(random.nextInt(99999999)%90000000 + 10000000);
	}
	
}
