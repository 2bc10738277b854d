package cn.com.alrelio.zenmerix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.zenmerix.po.FreeTime;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Payment;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.service.TingShuoPlayService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import com.amap.api.interfaces.IMarker;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ls.widgets.map.MapWidget;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Travel bag, personal centre, maps, paying. */
@RunWith(RobolectricTestRunner.class)
public class JobsExtrasTest {

	@Before
	public void setUp() {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		Host.settle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void travelBagListsArticlesPlaysAudioAndShowsContent() {
		MainActivity main = Host.launch(MainActivity.class, null);
		click(main, R.id.main_iv_travelling_bag);
		TravellingBagActivity bag = (TravellingBagActivity) Host.next();
		ListView list = (ListView) bag.findViewById(R.id.travelling_bag_listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		assertEquals("徽州古村落", ((TextView) row.findViewById(R.id.tv_travelling_bag_list_item_title)).getText());
		TingShuoPlayService.TingShuoBind player = (TingShuoPlayService.TingShuoBind) Host.service("tingshuoPlay")
				.onBind(null);
		// a network error while buffering shows it stopped, and a second tap buffers again
		DataSource audio = DataSource.toDataSource(Constance.HTTP_URL + "audio/bag2.wav");
		ShadowMediaPlayer.addException(audio, new IOException("network"));
		row.findViewById(R.id.iv_travelling_bag_play).performClick();
		Host.settle();
		assertEquals("no", list.getChildAt(1).findViewById(R.id.iv_travelling_bag_play).getTag());
		ShadowMediaPlayer.addException(audio, (IOException) null);
		list.getChildAt(1).findViewById(R.id.iv_travelling_bag_play).performClick();
		Host.settle();
		assertEquals("audio/bag2.wav", player.getUrl());
		assertTrue(player.isInPlaying());
		assertEquals("yes", list.getChildAt(1).findViewById(R.id.iv_travelling_bag_play).getTag());
		assertEquals("no", list.getChildAt(0).findViewById(R.id.iv_travelling_bag_title_play).getTag());
		// a call pauses the track, its play button stays checked; the other article's audio is then picked
		shadowOf(bag.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isInPlaying());
		list.getChildAt(0).findViewById(R.id.iv_travelling_bag_title_play).performClick();
		Host.settle();
		assertEquals("audio/bag1.wav", player.getUrl());

		list.performItemClick(list.getChildAt(0), 0, 0);
		TravellingBagDetailActivity detail = (TravellingBagDetailActivity) Host.next();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// the content's pictures are fetched off the main thread, the text comes after
		assertEquals(0, ((TextView) detail.findViewById(R.id.tv_travelling_bag_context)).length());
		Host.settle();
		assertEquals("黄山四季", ((TextView) detail.findViewById(R.id.tv_travelling_bag_detail_title)).getText());
		String content = ((TextView) detail.findViewById(R.id.tv_travelling_bag_context)).getText().toString();
		assertTrue(content, content.startsWith("黄山四季景色各异") && content.contains("最佳观景时间为清晨"));
	}

	@Test
	public void travelBagTakesAPlayTapBeforeItsPlayerBinds() {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Host.intent("tingshuoPlay").getAction());
		TravellingBagActivity bag = Host.launch(TravellingBagActivity.class, null);
		ListView list = (ListView) bag.findViewById(R.id.travelling_bag_listview);
		list.getChildAt(1).findViewById(R.id.iv_travelling_bag_play).performClick();
		Host.settle();
		assertEquals("no", list.getChildAt(1).findViewById(R.id.iv_travelling_bag_play).getTag());
	}

	@Test
	public void personalCentreActivatesByQrAndOffersItsServices() throws Exception {
		MainActivity main = Host.launch(MainActivity.class, null);
		click(main, R.id.main_iv_other);
		PersonalCenterActivity pc = (PersonalCenterActivity) Host.next();
		// version check: the server's 1.0 is this version
		assertEquals(View.GONE, pc.findViewById(R.id.tv_need_update).getVisibility());
		click(pc, R.id.rl_app_version);
		assertEquals("当前已是最新版本", toast());
		// share: the share sheet carries the app's text
		click(pc, R.id.rl_share);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("小鹿儿带你游黄山啦"));
		// my resources
		click(pc, R.id.rl_my_resources);
		assertTrue(Host.next() instanceof ZoneListActivity);
		// message board: empty refused, a message sent
		click(pc, R.id.rl_liuyan);
		LiuyanActivity liuyan = (LiuyanActivity) Host.next();
		click(liuyan, R.id.tv_liuyan_submit);
		assertEquals("内容不能为空", toast());
		((EditText) liuyan.findViewById(R.id.et_liuyan_content)).setText("讲解很清楚");
		click(liuyan, R.id.tv_liuyan_submit);
		assertEquals("留言成功", toast());

		// QR activation: the scanner decodes a camera frame holding the code
		click(pc, R.id.rl_erweima);
		Intent scan = shadowOf(pc).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Host.launch(CaptureActivity.class, scan);
		// the system's part: the preview surface is created once the window shows
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("ZMX-0002", BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(1, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("ZMX-0002", result.getStringExtra("erweima"));
		shadowOf(pc).receiveResult(scan, 1, result);
		Host.settle();
		BaseDao db = BaseDao.create(pc);
		assertEquals(1, db.findAllByWhere(Payment.class, "zoneid=2").size());
		assertEquals("恭喜支付成功！开始小鹿陪伴之旅", toast());
		assertTrue(pc.isFinishing());

		// a used code is refused
		click(main, R.id.main_iv_other);
		pc = (PersonalCenterActivity) Host.next();
		shadowOf(pc).receiveResult(scan, 1, new Intent().putExtra("erweima", "ZMX-0003"));
		Host.settle();
		assertEquals("激活失败", toast());
		assertEquals(1, db.findAll(Payment.class).size());
		assertFalse(pc.isFinishing());
	}

	@Test
	public void mapsShowZonesFindOneAndOpenItsNarrationPoints() {
		MainActivity main = Host.launch(MainActivity.class, null);
		click(main, R.id.main_iv_other);
		click(Host.next(), R.id.rl_route_plan);
		RoutePlanActivity route = (RoutePlanActivity) Host.next();
		List<Marker> markers = ReflectionHelpers.getField(route, "markersList");
		assertEquals(3, markers.size());
		assertEquals("九华山", ((Zone) markers.get(1).getObject()).getName());
		assertEquals(30.48, markers.get(1).getPosition().latitude, 1e-9);
		// search: empty and unknown names refused, a known one shows its marker's window
		EditText find = (EditText) route.findViewById(R.id.et_route_plan_find);
		click(route, R.id.route_plan_iv_find);
		assertEquals("亲，请输入景点名称", toast());
		find.setText("泰山");
		click(route, R.id.route_plan_iv_find);
		assertEquals("亲，未搜索到任何景点", toast());
		int toasts = ShadowToast.shownToastCount();
		find.setText("九华");
		click(route, R.id.route_plan_iv_find);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(markers.get(1).isInfoWindowShown());
		assertFalse(markers.get(0).isInfoWindowShown());

		// the info window of 黄山风景区 opens its zone map; touching 南大门 (map point 20,40) shows its popup
		route.onInfoWindowClick(markers.get(0));
		ZoneMapActivity zoneMap = (ZoneMapActivity) Host.next();
		ViewGroup layout = (ViewGroup) zoneMap.findViewById(R.id.rl_zone_map);
		View map = layout.getChildAt(0);
		assertEquals(4, ((MapWidget) map).getLayerById(0).getMapObjects().size()); // a marker per narration point
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 30, 0));
		TextView name = (TextView) layout.findViewById(R.id.tv_jieshuo_window_name);
		assertEquals("南大门", name.getText());
		// the zone is not downloaded: the popup sends to the download screen
		((View) name.getParent()).performClick();
		assertEquals("未下载黄山风景区数据,请下载", toast());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ZoneListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("closeAfterDownload", false));

		// ZoneMap1Activity with 九华山 (it has a map picture): a marker per narration of the zone
		Intent in = new Intent().putExtra("zone", AppUtil.toJsonString(markers.get(1).getObject(), Zone.class));
		ActivityController<ZoneMap1Activity> map1Screen = Robolectric.buildActivity(ZoneMap1Activity.class, in).setup();
		Host.settle();
		ZoneMap1Activity map1 = map1Screen.get();
		assertNotNull(ReflectionHelpers.getField(map1, "pic")); // its map picture fetched
		AMap amap = ReflectionHelpers.getField(map1, "amap");
		// the narration points lie off screen, so read the SDK's marker overlay (its list "d") itself
		List<IMarker> shown = ReflectionHelpers.getField(
				ReflectionHelpers.getField(ReflectionHelpers.getField(amap, "a"), "j"), "d");
		assertEquals(3, shown.size());
		assertEquals("化城寺", ((Jieshuo) shown.get(0).getObject()).getName());
		assertEquals(new LatLng(20, 40), shown.get(0).getPosition());
		map1Screen.pause().stop().destroy();
		assertEquals(0, shown.size()); // the map view destroyed with the screen
	}

	@Test
	public void payingAnswersUnpaid() {
		MainActivity main = Host.launch(MainActivity.class, null);
		// 黄山风景区 downloaded from 我的资源, its trial used up
		click(main, R.id.main_iv_other);
		click(Host.next(), R.id.rl_my_resources);
		ListView zones = (ListView) Host.next().findViewById(R.id.zone_listview);
		zones.getChildAt(0).findViewById(R.id.zone_item_ib_download).performClick();
		Host.settle();
		BaseDao db = BaseDao.create(main);
		assertTrue(db.findAllByWhere(Zone.class, "zoneid=1").get(0).isDownload());
		db.update(new FreeTime(1, 0));

		// 自动导航 → 打赏: the billing stand-in answers unpaid
		click(main, R.id.main_iv_auto_navi);
		PlayVoiceActivity play = (PlayVoiceActivity) Host.next();
		click(play, R.id.tv_dashang);
		DaShangActivity dashang = (DaShangActivity) Host.next();
		click(dashang, R.id.tv_confirm_zhifu);
		assertEquals("支付失败", toast());

		// a beacon of the zone opens the pay screen; paying answers unpaid and stores nothing
		Host.beacon("AA:BB:CC:00:01:01", -50);
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AipayActivity.class.getName(), pay.getComponent().getClassName());
		ActivityController<AipayActivity> controller = Robolectric.buildActivity(AipayActivity.class, pay).setup();
		AipayActivity aipay = controller.get();
		assertEquals("黄山风景区", ((TextView) aipay.findViewById(R.id.aipay_tv_name)).getText());
		assertEquals("30元", ((TextView) aipay.findViewById(R.id.but_aipay_price)).getText());
		click(aipay, R.id.but_aipay_pay);
		assertEquals("支付失败", toast());
		assertFalse(aipay.isFinishing());
		assertEquals(0, db.findAll(Payment.class).size());
		assertTrue(SystemManger.inAipayView);
		click(aipay, R.id.aipay_iv_back);
		assertTrue(aipay.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(SystemManger.inAipayView);
	}
}
