package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import constant.APPTools;
import entity.Entity_Returns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: the answer envelope, the date conversions, the phone rule, the order states. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void envelopeOnNullNonJsonAndNormalAnswers() throws Exception {
		for (String bad : new String[] { null, "", "<html>502 Bad Gateway</html>" }) {
			Entity_Returns r = new Entity_Returns(bad);
			assertNotEquals(0, r.getCode());
			assertTrue(r.getMessage().length() > 0);
		}
		Entity_Returns ok = new Entity_Returns("{\"code\":0,\"message\":\"操作成功\",\"result\":{\"uid\":7}}");
		assertEquals(0, ok.getCode());
		assertEquals(7, new JSONObject(ok.getResult()).getInt("uid"));
		Entity_Returns list = new Entity_Returns("{\"code\":0,\"message\":\"\",\"result\":[{\"tid\":1},{\"tid\":2}]}");
		assertEquals(2, new org.json.JSONArray(list.getResult()).length());
		Entity_Returns refused = new Entity_Returns("{\"code\":1,\"message\":\"密码错误\",\"result\":\"\"}");
		assertEquals(1, refused.getCode());
		assertEquals("密码错误", refused.getMessage());
	}

	@Test
	public void dateConversions() {
		String ts = UtilsTools.String_to_Timestamp3("2015-08-20");
		assertEquals("2015-08-20", UtilsTools.Timestamp_to_String1(ts));
		assertEquals("2015-08-20 00:00", UtilsTools.Timestamp_to_String2(ts));
		String later = String.valueOf(Long.parseLong(ts) + 13 * 3600 + 5 * 60);
		assertEquals("2015-08-20", UtilsTools.Timestamp_to_String1(later));
		assertEquals("2015-08-20 13:05", UtilsTools.Timestamp_to_String2(later));

		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", UtilsTools.getStandardDate(String.valueOf(now - 10)));
		assertEquals("5分钟前", UtilsTools.getStandardDate(String.valueOf(now - 5 * 60 - 10)));
		assertEquals("3小时前", UtilsTools.getStandardDate(String.valueOf(now - 3 * 3600 - 10)));
		assertEquals("2天前", UtilsTools.getStandardDate(String.valueOf(now - 2 * 86400 - 10)));
		assertEquals("2015-08-20", UtilsTools.getStandardDate(later));
	}

	@Test
	public void phoneRuleAndOrderStates() {
		assertTrue(UtilsTools.isMobileNO("13800138000"));
		assertTrue(UtilsTools.isMobileNO("18912345678"));
		for (String bad : new String[] { "1380013800", "138001380001", "23800138000", "12800138000", "1380013800a", "", null }) {
			assertFalse(bad, UtilsTools.isMobileNO(bad));
		}
		String[] states = { "待付款", "已付款", "已完成", "已取消", "已评价", "" };
		for (int s = 0; s < states.length; s++) {
			assertEquals(states[s], APPTools.getOrderState(s));
		}
	}
}
