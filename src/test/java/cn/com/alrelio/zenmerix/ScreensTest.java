/*
 * Drives the register, reward, greeting and clip screens through their refusal branches. Each test
 * launches a screen through Host, types into EditTexts and clicks, then reads the latest toast,
 * whether the screen finished, and its result code. ask posts a form straight to the server, so a
 * test can compare server state before and after a click.
 */
package cn.com.alrelio.zenmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.util.Constance;

import com.alipay.sdk.Alipay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The refusal branches of the register, reward, greeting and picture-clip screens; their success paths are in the Jobs tests. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * The view must be an EditText, or the cast throws.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Every click in these tests goes through here, so Host.settle always runs between a click
		// and the assertions that follow.
		Host.settle();
	}

	/** The server's own answer to a request, read past the app. */
	private static String ask(String name, String form) throws Exception {
		// name is the request name appended to the base URL, as in "helplist". setDoOutput makes
		// the connection send the form as a POST body.
		HttpURLConnection c = (HttpURLConnection) new URL(Constance.HTTP_REQUEST_URL + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status, so a failing server request fails the test
		// rather than returning a body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void registerRefusesIncompleteDifferingAndTakenNumber() {
		RegisterActivity reg = Host.launch(RegisterActivity.class, null);
		type(reg, R.id.tv_register_nick_name, "新人");
		type(reg, R.id.et_register_tel, "13800000001");
		type(reg, R.id.et_register_password, "111111");
		type(reg, R.id.et_second_register_password, "111111");
		// area still empty: refused before asking the server (which would say the number is taken)
		click(reg, R.id.but_register);
		assertEquals("请填写完整的注册信息", ShadowToast.getTextOfLatestToast());

		click(reg, R.id.rl_register_area);
		Intent chose = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(ChoseAreaActivity.class.getName(), chose.getComponent().getClassName());
		// The second argument is the result code: the area comes back with R.id.rl_register_area
		// as result code and "安徽 黄山" in the "res" extra.
		shadowOf(reg).receiveResult(chose, R.id.rl_register_area, new Intent().putExtra("res", "安徽 黄山"));
		type(reg, R.id.et_second_register_password, "222222");
		click(reg, R.id.but_register);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.et_second_register_password, "111111");
		click(reg, R.id.but_register);
		assertEquals("该号码已被注册", ShadowToast.getTextOfLatestToast());
		// A refusal leaves the screen open.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void postAwardRefusesEmptyOverBalanceAndUnpaidAlipayAndPostsPaidAlipay() throws Exception {
		// logged in as member 1, whose balance of 500 would let the server take any post of 10
		EasyCache.get(RuntimeEnvironment.getApplication()).put("accountid", "1");
		// A snapshot of the first help page, compared again after the refused Alipay post to show
		// that nothing was published.
		String helps = ask("helplist", "page=1");
		Intent in = new Intent().putExtra("city", "黄山").putExtra("money", "500").putExtra("text", "求一位向导");
		PostAwardActivity award = Host.launch(PostAwardActivity.class, in);

		click(award, R.id.but_reward_pay);
		assertEquals("悬赏金额不能为空", ShadowToast.getTextOfLatestToast());

		click(award, R.id.rb_reward_account);
		type(award, R.id.et_reward_money, "600");
		click(award, R.id.but_reward_pay);
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());

		click(award, R.id.rb_reward_zhifubao);
		type(award, R.id.et_reward_money, "10");
		click(award, R.id.but_reward_pay);
		// Alipay.pay answers false until setAnswer(true) is called, so the Alipay branch is
		// refused here.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(award.isFinishing());
		assertEquals(helps, ask("helplist", "page=1"));

		// paid by Alipay: published in the chosen city, the balance untouched, HelpActivity told to reload
		String member = ask("getMember", "id=1");
		// The answer is static and nothing in this test sets it back, so it stays true for
		// whatever runs later in the same JVM.
		Alipay.setAnswer(true);
		click(award, R.id.but_reward_pay);
		assertTrue(ask("helplist", "city=黄山&page=1").contains("求一位向导"));
		assertEquals(member, ask("getMember", "id=1"));
		assertTrue(award.isFinishing());
		assertEquals(1, shadowOf(award).getResultCode());
	}

	@Test
	public void dazhaohuoRefusesEmptyText() {
		EasyCache.get(RuntimeEnvironment.getApplication()).put("accountid", "1");
		DazhaohuoActivity hello = Host.launch(DazhaohuoActivity.class, null);
		click(hello, R.id.but_dazhaohu_send);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(hello.isFinishing());
	}

	@Test
	public void clipPictureBackReturnsNothingToUpload() {
		ClipPictureActivity clip = Host.launch(ClipPictureActivity.class,
				new Intent().putExtra("path", "/nonexistent.png"));
		click(clip, R.id.clip_picture_iv_back);
		assertTrue(clip.isFinishing());
		// not R.id.clip_picture_iv_back, which PersonInfoActivity takes as a clipped picture to upload
		assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
	}
}
