/*
 * Checks how the account store behind AccountManagerUtil's singleton orders and bounds saved
 * records on a Robolectric context. getAllAccount is null before anything is saved. Records come
 * back newest loginTime first, with one per uid and at most three. Removal by uid, isLogin and
 * removeAllAccount are checked in the order called, so state carries from one assertion to the
 * next.
 */
package com.letv.accountoauth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerUtilTest {

	private static Record record(String uid, String token, long loginTime) {
		Record record = new Record();
		record.setUid(uid);
		record.setAccessToken(token);
		record.setLoginTime(loginTime);
		return record;
	}

	/**
	 * Joins the list as space-separated uid:token pairs in list order, so one string comparison
	 * checks both the order and which token survived for each uid.
	 */
	private static String uids(ArrayList<Record> list) {
		StringBuilder sb = new StringBuilder();
		for (Record record : list) {
			sb.append(record.uid).append(':').append(record.accessToken).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void keepsNewestFirstAtMostThreeOnePerUid() {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountManagerUtil util = AccountManagerUtil.getInstance();
		assertNull(util.getAllAccount(ctx));
		util.addAccount(ctx, record("1", "a", 100));
		util.addAccount(ctx, record("2", "b", 300));
		util.addAccount(ctx, record("3", "c", 200));
		assertEquals("2:b 3:c 1:a", uids(util.getAllAccount(ctx)));
		util.addAccount(ctx, record("1", "d", 400));
		assertEquals("1:d 2:b 3:c", uids(util.getAllAccount(ctx)));
		// Uid 4 at time 500 makes four records, and the oldest, uid 3 at time 200, is the one
		// dropped.
		util.addAccount(ctx, record("4", "e", 500));
		assertEquals("4:e 1:d 2:b", uids(util.getAllAccount(ctx)));

		util.removeAccount(ctx, record("1", null, 0));
		assertEquals("4:e 2:b", uids(util.getAllAccount(ctx)));
		assertTrue(util.isLogin(ctx));
		util.removeAccount(ctx, record("4", null, 0));
		util.removeAccount(ctx, record("2", null, 0));
		assertFalse(util.isLogin(ctx));
		assertEquals(0, util.getAllAccount(ctx).size());
		util.removeAllAccount(ctx);
		assertNull(util.getAllAccount(ctx));
	}
}
