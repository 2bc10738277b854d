/*
 * Robolectric tests drive the app's screens end to end through clicks, typed text and activity
 * results, checking lists, toasts and labels against replies from the host's test server.
 * Host.start in setUp and Host.stop in tearDown bracket every test, and Host.settle is called
 * after each step that waits on a server reply. The "accountid" entry in EasyCache is the login
 * state that all four flows share; tests write or clear it directly to open screens as a given
 * member. Results of sub-screens are handed back by hand with receiveResult, and the private
 * helpers at the end read views and replay the area picker, modify screen and login.
 */
package cn.com.alrelio.zenmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.po.Business;
import cn.com.alrelio.zenmerix.po.Comment;
import cn.com.alrelio.zenmerix.po.Help;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The help board, a help's detail, accounts and the near screens. */
@RunWith(RobolectricTestRunner.class)
public class JobsPeopleTest {

	@Before
	public void setUp() {
		// Runs before each test; paired with Host.stop in tearDown so each test begins and ends
		// its own host.
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void helpBoardListsByCityAndPagePublishesFromBalance() throws Exception {
		MainActivity main = Host.launch(MainActivity.class, null);
		// The route-plan icon on the main screen opens the help board, and Host.next returns the
		// activity that click started.
		main.findViewById(R.id.main_iv_route_plan).performClick();
		HelpActivity help = (HelpActivity) Host.next();
		ListView list = (ListView) help.findViewById(R.id.help_listview);
		// rows leaves out header and footer views, so 10 is the first page's helps alone.
		assertEquals(10, rows(list));
		// Position 1 is the first help because one header sits at position 0; with 12 rows they
		// fill positions 1 to 12.
		assertEquals("找一位黄山向导", ((Help) list.getItemAtPosition(1)).getTitle());
		// a pull to refresh keeps the rows until the reply replaces them: one tapped meanwhile opens
		help.onRefresh();
		// Idling the main looper two seconds runs delayed refresh work before Host.settle, so the
		// tap below lands while the refresh is still pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.performItemClick(null, 1, 0);
		// nextStarted takes the intent from the application's queue, so the tap opened the detail
		// even mid-refresh.
		assertEquals(HelpDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		Host.settle();
		assertEquals(10, rows(list));
		// tapping the footer loads page 2
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.settle();
		assertEquals(12, rows(list));
		assertEquals("求黄山两日游路线", ((Help) list.getItemAtPosition(12)).getTitle());

		help.findViewById(R.id.ly_open_city).performClick();
		((AdapterView<?>) popup(help, R.id.gv_city)).performItemClick(null, 5, 0);
		Host.settle();
		assertEquals("合肥", text(help, R.id.tv_help_location));
		assertEquals(4, rows(list));
		assertEquals("合肥机场到市区", ((Help) list.getItemAtPosition(1)).getTitle());

		// not logged in: the login screen
		help.findViewById(R.id.iv_publish_help).performClick();
		// No "accountid" is cached yet, so the publish button opens the login screen instead of
		// checking the form.
		popup(help, R.id.but_publish_help).performClick();
		assertEquals(LoginRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
		EasyCache.get(help).put("accountid", "1");
		popup(help, R.id.but_publish_help).performClick();
		// With an account cached, the same click now validates the form, and empty text with no
		// city gives this toast.
		assertEquals("亲，求助城市和求助不可以为空", ShadowToast.getTextOfLatestToast());
		((TextView) popup(help, R.id.et_help)).setText("合肥哪里有好吃的");
		((AdapterView<?>) popup(help, R.id.gv_publish_help_city)).performItemClick(null, 1, 0);
		popup(help, R.id.but_publish_help).performClick();
		Host.settle();
		// A valid post opens the reward screen, which shows member 1's balance of 500.
		PostAwardActivity award = (PostAwardActivity) Host.next();
		assertEquals("500", text(award, R.id.tv_account_money));
		((TextView) award.findViewById(R.id.et_reward_money)).setText("30");
		award.findViewById(R.id.rb_reward_account).performClick();
		award.findViewById(R.id.but_reward_pay).performClick();
		Host.settle();
		assertTrue(award.isFinishing());
		// The finished reward screen's result code goes back to the board, which reloads the city:
		// 4 + 1 = 5 rows, the new help first.
		shadowOf(help).receiveResult(award.getIntent(), shadowOf(award).getResultCode(), null);
		Host.settle();
		assertEquals(5, rows(list));
		Help posted = (Help) list.getItemAtPosition(1);
		assertEquals("合肥哪里有好吃的", posted.getTitle());
		assertEquals("小鹿", posted.getName());
		assertEquals("30", posted.getTmoney());

		// the balance the next reward screen offers is what the server has left
		help.findViewById(R.id.iv_publish_help).performClick();
		((TextView) popup(help, R.id.et_help)).setText("再问一个");
		((AdapterView<?>) popup(help, R.id.gv_publish_help_city)).performItemClick(null, 0, 0);
		popup(help, R.id.but_publish_help).performClick();
		Host.settle();
		// The second post's reward screen shows 500 - 30 = 470, the balance after the first
		// reward.
		assertEquals("470", text(Host.next(), R.id.tv_account_money));
	}

	@Test
	public void helpDetailGrabCommentAndCreatorSharesReward() throws Exception {
		// Caching "accountid" on the application before launch opens every screen as member 1.
		EasyCache.get(RuntimeEnvironment.getApplication()).put("accountid", "1");
		HelpActivity help = Host.launch(HelpActivity.class, null);
		ListView list = (ListView) help.findViewById(R.id.help_listview);
		// Position 3 is the third help, as position 0 is the header.
		list.performItemClick(null, 3, 0); // help 10, by member 3
		HelpDetailActivity detail = (HelpDetailActivity) Host.next();
		assertEquals("索道排队要多久", text(detail, R.id.tv_help_detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_qiang_fa).getVisibility());
		// Member 1 did not create this help, so the grab panel shows and the comment panel stays
		// hidden until a grab succeeds.
		assertEquals(View.GONE, detail.findViewById(R.id.ly_publish_comment).getVisibility());
		detail.findViewById(R.id.but_qiangdan).performClick();
		Host.settle();
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_publish_comment).getVisibility());
		assertEquals(List.of("小鹿"), takers(detail));

		detail.findViewById(R.id.iv_send_comment).performClick();
		// An empty comment is refused with a toast before anything reaches the server.
		assertEquals("亲，评论不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) detail.findViewById(R.id.et_help_detail_comment)).setText("早上人少，七点前去");
		detail.findViewById(R.id.iv_send_comment).performClick();
		Host.settle();
		assertEquals("亲，评论成功", ShadowToast.getTextOfLatestToast());
		ListView comments = (ListView) detail.findViewById(R.id.comment_listview);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("早上人少，七点前去", ((Comment) comments.getItemAtPosition(0)).getDesc());
		// scrolled to the bottom, an empty answer to loading more leaves the next scroll loading page 2 again
		Host.server.answers.put("jiedanlist", "");
		ScrollView scroll = (ScrollView) detail.findViewById(R.id.scrv_help_detail);
		scroll.scrollTo(0, 1000);
		Host.settle();
		Host.server.answers.clear();
		// Scrolling back to the top and down again reaches the bottom a second time, so a new
		// page-2 load runs with the normal reply.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 1000);
		Host.settle();
		assertEquals("亲，没有更多评论了", ShadowToast.getTextOfLatestToast());

		// the creator of help 12 sees its taker and comments, and shares out the reward
		EasyCache.get(help).put("accountid", "3");
		list.performItemClick(null, 1, 0);
		detail = (HelpDetailActivity) Host.next();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_publish_comment).getVisibility());
		assertEquals("发奖金", text(detail, R.id.but_qiangdan));
		assertEquals(List.of("小鹿"), takers(detail));
		comments = (ListView) detail.findViewById(R.id.comment_listview);
		assertEquals(2, comments.getAdapter().getCount());
		// a taker's profile: its back icon closes it
		((AdapterView<?>) detail.findViewById(R.id.gv_help_detail_account)).performItemClick(null, 0, 0);
		Activity taker = Host.next();
		taker.findViewById(R.id.iv_perinfo_back).performClick();
		assertTrue(taker.isFinishing());
		// For the creator the same button opens the reward-sharing screen, which shows the reward
		// of 50.
		detail.findViewById(R.id.but_qiangdan).performClick();
		FajiangJingActivity fa = (FajiangJingActivity) Host.next();
		assertEquals("50", text(fa, R.id.tv_fajiangjing_money));
		ListView share = (ListView) fa.findViewById(R.id.fajiangjing_listview);
		ListView percents = (ListView) fa.findViewById(R.id.percent_listview);
		share.performItemClick(null, 0, 0);
		// Choices run in 10% steps from 0% to 100%, giving 11 rows; row 7 is 70%.
		assertEquals(11, percents.getAdapter().getCount()); // 0% .. 100%
		percents.performItemClick(null, 7, 0);
		assertEquals(View.GONE, percents.getVisibility());
		assertEquals("70%", rowText(share, 0, R.id.tv_fajiangjing_percent));

		// with two takers, the second may take at most what the first leaves
		Intent two = new Intent(help, FajiangJingActivity.class).putExtra("money", "50").putExtra("jiedanlist",
				"[{\"create_user\":1,\"name\":\"小鹿\",\"percent\":70},{\"create_user\":3,\"name\":\"小王\",\"percent\":0}]");
		fa = Host.launch(FajiangJingActivity.class, two);
		share = (ListView) fa.findViewById(R.id.fajiangjing_listview);
		percents = (ListView) fa.findViewById(R.id.percent_listview);
		share.performItemClick(null, 1, 0);
		assertEquals(4, percents.getAdapter().getCount());
		assertEquals("30%", rowText(percents, 3, R.id.tv_percent));
	}

	@Test
	public void accountRegisterLoginEditProfileAndQuit() throws Exception {
		MainActivity main = Host.launch(MainActivity.class, null);
		// The "other" icon opens the personal center, which shows the logged-out label until a
		// member is loaded.
		main.findViewById(R.id.main_iv_other).performClick();
		PersonalCenterActivity center = (PersonalCenterActivity) Host.next();
		assertEquals("未登录", text(center, R.id.tv_login_state));
		center.findViewById(R.id.person_center_layout_bg).performClick();
		LoginRegisterActivity entry = (LoginRegisterActivity) Host.next();
		entry.findViewById(R.id.but_open_register).performClick();
		RegisterActivity register = (RegisterActivity) Host.next();
		((TextView) register.findViewById(R.id.tv_register_nick_name)).setText("小王");
		register.findViewById(R.id.rl_register_area).performClick();
		// Group 0, child 1 of the area list fills the area as province then city.
		pickArea(register, 0, 1);
		assertEquals("安徽 黄山", text(register, R.id.tv_register_area));
		((TextView) register.findViewById(R.id.et_register_tel)).setText("13800000003");
		((TextView) register.findViewById(R.id.et_register_password)).setText("111111");
		((TextView) register.findViewById(R.id.et_second_register_password)).setText("111111");
		register.findViewById(R.id.but_register).performClick();
		Host.settle();
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		// Handing the register result to the entry screen makes it open the login screen next.
		shadowOf(entry).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
		LoginActivity login = (LoginActivity) Host.next();
		// Three logins: an unknown number, a wrong password, then the right one, each answered by
		// its own toast.
		login(login, "13900000000", "111111");
		assertEquals("账号不存在，请注册", ShadowToast.getTextOfLatestToast());
		login(login, "13800000003", "123456");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		login(login, "13800000003", "111111");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		shadowOf(entry).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		// After a successful login the entry screen finishes with result code 2, which the center
		// takes as a cue to reload the member.
		assertEquals(2, shadowOf(entry).getResultCode());
		shadowOf(center).receiveResult(entry.getIntent(), 2, null);
		Host.settle();
		assertEquals("小王", text(center, R.id.tv_login_state));

		center.findViewById(R.id.person_center_layout_bg).performClick();
		PersonInfoActivity info = (PersonInfoActivity) Host.next();
		assertEquals("13800000003", text(info, R.id.tv_account));
		// Each row goes through ModifyInfoActivity; the password row is edited the same way as the
		// name and signature.
		modify(info, R.id.ly_nick_name, "王二");
		modify(info, R.id.ly_signature, "爱爬山");
		modify(info, R.id.ly_pwd, "222222");
		info.findViewById(R.id.ly_sex).performClick();
		popup(info, R.id.rb_sex_woman).performClick();
		Host.settle();
		info.findViewById(R.id.ly_area).performClick();
		// Group 3, child 0 picks the new area, checked later as its province and city.
		pickArea(info, 3, 0);
		Host.settle();

		// head picture: the picker answers with a gallery image, which is clipped and uploaded
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserting into MediaStore yields a content uri whose DATA column gives the file path; a
		// real 40 by 30 PNG is written there so the picked image can be read.
		Uri picked = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		android.database.Cursor row = info.getContentResolver().query(picked, null, null, null, null);
		row.moveToFirst();
		File png = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		row.close();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		info.findViewById(R.id.ly_head_pic).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The head-picture row asks for ACTION_PICK with a result; answering it with the uri opens
		// the clip screen.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		ClipPictureActivity clip = (ClipPictureActivity) Host.next();
		clip.findViewById(R.id.but_clip_confirm).performClick();
		// The clip screen's result intent goes back to the info screen, which uploads the picture
		// and reloads the member.
		shadowOf(info).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		Host.settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// the member as the server now answers it (loaded again after the upload)
		assertEquals("王二", text(info, R.id.tv_nick_name));
		assertEquals("爱爬山", text(info, R.id.tv_signature));
		assertEquals("222222", text(info, R.id.tv_pwd));
		assertEquals("女", text(info, R.id.tv_sex));
		assertEquals("江苏 南京", text(info, R.id.tv_area));
		info.findViewById(R.id.iv_head_pic).performClick();
		// Tapping the head picture starts a viewer whose "path" extra is the uploaded file under
		// the server's base URL.
		assertEquals(Host.server.baseUrl() + "upload/u1.jpg", nextStarted().getStringExtra("path"));

		info.findViewById(R.id.ly_quit_account).performClick();
		// Confirming the quit dialog finishes the screen and removes "accountid" from the cache.
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_ti_shi_confirm).performClick();
		assertTrue(info.isFinishing());
		assertNull(EasyCache.get(info).getAsString("accountid"));
		center.findViewById(R.id.person_center_layout_bg).performClick();
		((LoginRegisterActivity) Host.next()).findViewById(R.id.but_open_login).performClick();
		// Logging in with the password set above proves the change reached the server.
		login((LoginActivity) Host.next(), "13800000003", "222222"); // the new password
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearTabsListDetailAndGreetingAfterLogin() throws Exception {
		MainActivity main = Host.launch(MainActivity.class, null);
		main.findViewById(R.id.main_iv_near).performClick();
		NearActivity near = (NearActivity) Host.next();
		// page(near, 0) is the first tab's list; its first row is a Business.
		assertEquals("徽州老灶", ((Business) page(near, 0).getItemAtPosition(0)).getName());
		((android.view.ViewGroup) near.findViewById(R.id.rg_nav_content)).getChildAt(2).performClick(); // 购物
		Host.settle();
		ListView shops = page(near, 2);
		assertEquals(2, shops.getAdapter().getCount());
		shops.performItemClick(null, 1, 0);
		DetailActivity detail = (DetailActivity) Host.next();
		assertEquals("购物", text(detail, R.id.tv_name));
		assertEquals("屯溪老街文房", text(detail, R.id.detail_tv_name));
		assertEquals("屯溪区老街88号", text(detail, R.id.detail_tv_address));
		detail.findViewById(R.id.detail_iv_phone).performClick();
		// The phone icon starts an intent whose data is a tel: uri with the shop's number.
		assertEquals("tel:0559-2513002", nextStarted().getDataString());
		// the system rebuilds the tabs with their no-argument constructor; each keeps its type
		org.robolectric.android.controller.ActivityController<NearActivity> again = org.robolectric.Robolectric
				.buildActivity(NearActivity.class).setup();
		Host.settle();
		// recreate rebuilds the activity and its tab fragments; the first tab still lists the same
		// Business afterwards.
		again.recreate();
		Host.settle();
		assertEquals("徽州老灶", ((Business) page(again.get(), 0).getItemAtPosition(0)).getName());

		NearPeopleActivity people = Host.launch(NearPeopleActivity.class, null);
		ListView persons = (ListView) people.findViewById(R.id.near_people_listview);
		assertEquals(2, persons.getAdapter().getCount());
		assertEquals("云谷山庄", rowText(persons, 0, R.id.tv_near_name));
		persons.performItemClick(null, 0, 0);
		DetailInfoActivity info = (DetailInfoActivity) Host.next();
		info.findViewById(R.id.but_dazhaohu).performClick();
		// Without an account the greeting button toasts and opens the login/register entry.
		assertEquals("亲,亲,你还没有登录，不能搭讪噢", ShadowToast.getTextOfLatestToast());
		LoginRegisterActivity entry = (LoginRegisterActivity) Host.next();
		entry.findViewById(R.id.but_open_login).performClick();
		login((LoginActivity) Host.next(), "13800000001", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// After login the cache holds member 1, so the same button on the same detail screen now
		// opens the greeting screen.
		assertEquals("1", EasyCache.get(info).getAsString("accountid"));
		info.findViewById(R.id.but_dazhaohu).performClick();
		DazhaohuoActivity hello = (DazhaohuoActivity) Host.next();
		((TextView) hello.findViewById(R.id.et_dazhaohu)).setText("你好，一起爬山吗");
		hello.findViewById(R.id.but_dazhaohu_send).performClick();
		Host.settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A successful send finishes the greeting screen.
		assertTrue(hello.isFinishing());
	}

	private static String text(Activity activity, int id) {
		// The view must be a TextView; a missing id fails here rather than comparing null.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Example: 10 helps with one header and one footer give a count of 12, and 12 - 1 - 1 =
		// 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// Asks the adapter for a new row with no view to recycle, so it reads what the adapter
		// binds for that position even if the row is off screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		// Each call removes one intent from the application's started-activity queue, so calls
		// must follow the order of the starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A view of the popup window shown last that holds the id. */
	private static View popup(Activity activity, int id) {
		// Windows are searched newest first, so a popup shown later wins over an older window
		// holding the same id.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no window shows " + id);
	}

	private static List<String> takers(HelpDetailActivity detail) {
		// Each taker's name is read from a row the gallery's adapter builds anew, in adapter
		// order.
		AdapterView<?> gallery = (AdapterView<?>) detail.findViewById(R.id.gv_help_detail_account);
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			names.add(((TextView) gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.tv_comment_name))
					.getText().toString());
		}
		return names;
	}

	/** ChoseAreaActivity, opened by caller, picks province group's city child; the result goes back. */
	private static void pickArea(Activity caller, int group, int child) {
		// The area picker must be the activity started next, so the caller's click has to come
		// right before this helper.
		ChoseAreaActivity area = (ChoseAreaActivity) Host.next();
		ExpandableListView provinces = (ExpandableListView) area.findViewById(R.id.eplv_area);
		provinces.expandGroup(group);
		// With only this group expanded, flat position group is its header and its children
		// follow: group 3, child 0 is position 4.
		provinces.performItemClick(null, group + 1 + child, 0);
		shadowOf(caller).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
	}

	/** ModifyInfoActivity from a PersonInfoActivity row: type, save, the result goes back. */
	private static void modify(PersonInfoActivity info, int row, String value) {
		info.findViewById(row).performClick();
		ModifyInfoActivity modify = (ModifyInfoActivity) Host.next();
		((TextView) modify.findViewById(R.id.et_modify)).setText(value);
		modify.findViewById(R.id.modify_iv_save).performClick();
		// Settling first lets the save request finish and the result be set before it is handed to
		// the info screen.
		Host.settle();
		shadowOf(info).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
	}

	private static void login(LoginActivity login, String tel, String pwd) {
		((TextView) login.findViewById(R.id.et_login_account)).setText(tel);
		((TextView) login.findViewById(R.id.et_login_password)).setText(pwd);
		login.findViewById(R.id.but_login).performClick();
		// Settling runs the login request, so the toast checked after this call is the reply's.
		Host.settle();
	}

	private static ListView page(NearActivity near, int position) {
		// Finds the tab fragment by the tag FragmentPagerAdapter gives the fragments it adds,
		// built from the pager id and position; a page not yet created has no fragment under that
		// tag.
		return (ListView) near.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.near_viewPager + ":" + position).getView()
				.findViewById(R.id.listview);
	}
}
