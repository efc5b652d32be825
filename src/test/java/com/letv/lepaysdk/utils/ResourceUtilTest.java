package com.letv.lepaysdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.letv.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {
	@Test
	public void findsResourceByName() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		int id = ResourceUtil.getStringResource(ctx, "lesdk_app_name");
		assertEquals("乐视游戏SDK", ctx.getString(id));
		StubServer.start();
		HttpURLConnection c = (HttpURLConnection) new URL("http://order.sdk.vendor.example/nothing").openConnection();
		assertEquals(404, c.getResponseCode());
		HttpURLConnection s = (HttpURLConnection) new URL("https://sso.le.com/nothing").openConnection();
		assertEquals(404, s.getResponseCode());
		TestSupport.waitFor(() -> true);
	}
}
