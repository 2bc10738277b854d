package cn.com.alrelio.zenmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.zenmerix.fragment.DownLoadFragment;
import cn.com.alrelio.zenmerix.po.FreeTime;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.SystemId;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.popwindow.JieShuoMemoWindown;
import cn.com.alrelio.zenmerix.popwindow.UpdatePopWindow;
import cn.com.alrelio.zenmerix.service.BluetoothServiceImp2;
import cn.com.alrelio.zenmerix.service.DownloadService;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.FileUtil;
import cn.com.zenmerix.widget.ScannerCircleProgressBar;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The guide: first start, auto guide, offline download, manual guide. */
@RunWith(RobolectricTestRunner.class)
public class JobsGuideTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private BaseDao db;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
		db = BaseDao.create(app);
	}

	@After
	public void tearDown() {
		System.clearProperty("guide.seed");
		Host.stop();
	}

	@Test
	public void firstStartCreatesInstallAndTrialAsksVersionAndPromptsDownload() throws Exception {
		MainActivity main = Host.launch(MainActivity.class, null);
		List<SystemId> ids = db.findAll(SystemId.class);
		assertEquals(1, ids.size());
		assertEquals(SystemManger.timeid, ids.get(0).getTimeid());
		assertEquals(SystemManger.freecount, db.findAll(FreeTime.class).get(0).getTimes());
		assertNotNull(main.binder1);
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
		assertEquals("1.0", main.newVersion);
		assertFalse(shadowOf(app).getLatestPopupWindow() instanceof UpdatePopWindow);

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("没有离线的景点数据", text(prompt.findViewById(R.id.tv_ti_shi_title)));
		prompt.findViewById(R.id.ib_ti_shi_confirm).performClick();
		assertTrue(Host.next() instanceof ZoneListActivity);
		assertFalse(prompt.isShowing());

		// a second start keeps the install id and trial; a server with a newer version offers the update
		Host.stop();
		File seed = tmp.newFolder("seed");
		String json = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(seed, "seed.json").toPath(),
				json.replace("\"version\": \"1.0\"", "\"version\": \"1.1\"").getBytes(StandardCharsets.UTF_8));
		Files.createDirectory(new File(seed, "files").toPath());
		Files.copy(new File("stubs/server/files/zenmerix.apk").toPath(), new File(seed, "files/zenmerix.apk").toPath());
		System.setProperty("guide.seed", seed.getPath());
		Host.start();
		Host.launch(MainActivity.class, null);
		assertEquals(ids.get(0).getTimeid(), SystemManger.timeid);
		assertEquals(1, db.findAll(SystemId.class).size());
		assertEquals(1, db.findAll(FreeTime.class).size());
		PopupWindow update = shadowOf(app).getLatestPopupWindow();
		assertTrue(update instanceof UpdatePopWindow && update.isShowing());
		assertTrue(text(update.getContentView().findViewById(R.id.tv_version_tishi)).contains("最新版本是1.1"));
		// its button downloads the new build and hands it to the installer
		update.getContentView().findViewById(R.id.but_update_version).performClick();
		Host.settle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void autoGuidePlaysDownloadedZoneSpendsTrialThenAsksPayAndOffersMissingZone() {
		MainActivity main = Host.launch(MainActivity.class, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_ti_shi_confirm).performClick();
		download((ZoneListActivity) Host.next(), "黄山风景区");

		main.findViewById(R.id.main_iv_auto_navi).performClick();
		Activity play = Host.next();
		assertTrue(play instanceof PlayVoiceActivity);
		assertNotNull(Host.service("BluetoothImp4"));

		Host.beacon("AA:BB:CC:00:01:01", -70);
		PlayService.MyBinder music = (PlayService.MyBinder) Host.service("music").onBind(null);
		assertEquals("南大门", music.getJieshuo().getName());
		assertTrue(music.isPlaying());
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window instanceof JieShuoMemoWindown && window.isShowing());
		assertEquals("南大门", text(window.getContentView().findViewById(R.id.tv_jieshuo_name)));
		assertEquals(2, trial());

		Host.beacon("AA:BB:CC:00:01:02", -60);
		Host.beacon("AA:BB:CC:00:01:03", -50);
		assertEquals("光明顶", music.getJieshuo().getName());
		assertEquals(0, trial());
		Host.beacon("AA:BB:CC:00:01:04", -40);
		assertEquals("光明顶", music.getJieshuo().getName());
		assertEquals("3次试用结束，请支付", ShadowToast.getTextOfLatestToast());
		Intent payIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(AipayActivity.class.getName(), payIntent.getComponent().getClassName());
		ActivityController<AipayActivity> pay = Robolectric.buildActivity(AipayActivity.class, payIntent).setup();
		assertEquals("黄山风景区", text(pay.get().findViewById(R.id.aipay_tv_name)));
		pay.get().findViewById(R.id.aipay_iv_back).performClick();
		assertTrue(pay.get().isFinishing());
		pay.destroy();

		// a beacon of a zone not downloaded: the server names its zone and the zone list opens to fetch it
		Host.beacon("AA:BB:CC:00:02:01", -30);
		assertEquals("未下载九华山数据,请下载", ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(play).getNextStartedActivityForResult().intent;
		assertEquals(ZoneListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("closeAfterDownload", false));
	}

	@Test
	public void beaconOfANarrationWhoseZoneRowIsGoneOffersTheDownload() {
		MainActivity main = Host.launch(MainActivity.class, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_ti_shi_confirm).performClick();
		download((ZoneListActivity) Host.next(), "黄山风景区");
		db.deleteByWhere(Zone.class, "zoneid=1");
		main.findViewById(R.id.main_iv_auto_navi).performClick();
		Host.next();
		Host.beacon("AA:BB:CC:00:01:01", -70);
		assertEquals("未下载黄山风景区数据,请下载", ShadowToast.getTextOfLatestToast());
		// the classic scanner of older devices routes the same beacon when its discovery round ends
		SystemManger.inDownloadView = false;
		int shown = ShadowToast.shownToastCount();
		ServiceController<BluetoothServiceImp2> classic = Robolectric.buildService(BluetoothServiceImp2.class).create();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Host.settle();
		classic.destroy();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("未下载黄山风景区数据,请下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void musicServiceStopsItsClockWhenDestroyed() {
		ServiceController<PlayService> music = Robolectric.buildService(PlayService.class).create();
		PlayService.MyBinder binder = (PlayService.MyBinder) music.get().onBind(null);
		music.destroy();
		long time = binder.getTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(time, binder.getTime());
	}

	@Test
	public void zoneWithMalformedNarrationsFailsItsDownload() throws Exception {
		Host.stop();
		File seed = tmp.newFolder("seed");
		String json = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(seed, "seed.json").toPath(),
				json.replace("{\"id\": 11,", "{\"id\": \"x\",").getBytes(StandardCharsets.UTF_8));
		Files.createSymbolicLink(new File(seed, "files").toPath(), new File("stubs/server/files").getAbsoluteFile().toPath());
		System.setProperty("guide.seed", seed.getPath());
		Host.start();
		ZoneListActivity zones = Host.launch(ZoneListActivity.class, null);
		download(zones, "黄山风景区");
		assertEquals("黄山风景区下载失败，请重新下载", ShadowToast.getTextOfLatestToast());
		assertEquals("正在下载(0)", text(zones.findViewById(R.id.rb_downloading)));
	}

	@Test
	public void zoneListDownloadsAZoneAndDeletesIt() {
		ZoneListActivity zones = Host.launch(ZoneListActivity.class, null);
		assertEquals("未下载(3)", text(zones.findViewById(R.id.rb_no_download)));
		ListView notDownloaded = list(zones, 0);
		assertEquals(3, notDownloaded.getAdapter().getCount());
		assertEquals("九华山", ((Zone) notDownloaded.getAdapter().getItem(1)).getName());

		// tapping download twice starts one download
		View button = notDownloaded.getAdapter().getView(0, null, notDownloaded).findViewById(R.id.zone_item_ib_download);
		button.performClick();
		button.performClick();
		Host.settle();
		assertEquals("黄山风景区已在下载中", ShadowToast.getTextOfLatestToast());
		Host.settle();

		Zone zone = db.findAll(Zone.class).get(0);
		assertEquals(1, db.findAll(Zone.class).size());
		assertEquals(1, zone.getZoneId());
		assertTrue(zone.isDownload());
		assertEquals(4, db.findAllByWhere(Jieshuo.class, "zoneid=1").size());
		File store = FileUtil.getApkStorageFile(zones);
		assertTrue(new File(store, "z1_pine.wav").length() > 0);
		assertFalse(new File(store, "zone1.zip").exists());
		assertEquals("已下载(1)", text(zones.findViewById(R.id.rb_have_download)));
		assertEquals("未下载(2)", text(zones.findViewById(R.id.rb_no_download)));

		ListView downloaded = list(zones, 1);
		assertEquals("黄山风景区", ((Zone) downloaded.getAdapter().getItem(0)).getName());
		downloaded.getAdapter().getView(0, null, downloaded).findViewById(R.id.zone_item_ib_delete).performClick();
		Host.settle();
		assertEquals(0, db.findAll(Zone.class).size());
		assertEquals(0, db.findAll(Jieshuo.class).size());
		assertFalse(new File(store, "z1_pine.wav").exists());
		assertEquals("已下载(0)", text(zones.findViewById(R.id.rb_have_download)));
		assertEquals("未下载(3)", text(zones.findViewById(R.id.rb_no_download)));
	}

	@Test
	public void manualGuideListsDownloadedZonesAndPlaysANarration() {
		MainActivity main = Host.launch(MainActivity.class, null);
		main.findViewById(R.id.main_iv_hand_navi).performClick();
		HandNavListActivity hand = (HandNavListActivity) Host.next();
		ListView zones = hand.findViewById(R.id.hand_nav_listview);
		View header = zones.getChildAt(0);
		assertEquals("未下载景点数据，去下载", text(header.findViewById(R.id.tv_show_msg)));
		header.performClick();
		download((ZoneListActivity) Host.next(), "九华山");

		assertEquals(1, zones.getAdapter().getCount());
		zones.performItemClick(zones.getChildAt(0), 0, 0);
		JieshuoListActivity jieshuos = (JieshuoListActivity) Host.next();
		ListView points = jieshuos.findViewById(R.id.vl_listview);
		assertEquals(3, points.getAdapter().getCount());
		assertEquals("肉身宝殿", ((Jieshuo) points.getAdapter().getItem(1)).getName());
		points.performItemClick(points.getChildAt(1), 1, 1);
		Activity play = Host.next();
		assertTrue(play instanceof PlayVoiceActivity);
		PlayService.MyBinder music = (PlayService.MyBinder) Host.service("music").onBind(null);
		assertEquals("肉身宝殿", music.getJieshuo().getName());
		assertTrue(music.isPlaying());
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window instanceof JieShuoMemoWindown && window.isShowing());
		assertEquals("肉身宝殿", text(window.getContentView().findViewById(R.id.tv_jieshuo_name)));
		assertNull(Host.service("BluetoothImp4"));
	}

	@Test
	public void mainScreenBeforeItsPlayerBindsLeavesKeysAndTakesTwoUnknownBeacons() {
		// a menu tapped before the music service binds still opens its screen
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		main.findViewById(R.id.main_iv_hand_navi).performClick();
		assertEquals(HandNavListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the volume keys are the system's
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// two beacons of no stored narration at once: the first asks the server, the second waits for it
		app.sendBroadcast(new Intent("UPDATA").putExtra("address", "AA:BB:CC:00:09:01"));
		app.sendBroadcast(new Intent("UPDATA").putExtra("address", "AA:BB:CC:00:09:02"));
		Host.settle();
	}

	@Test
	public void narrationListDownloadsTheZoneChosenInItsSpinner() {
		ZoneListActivity zones = Host.launch(ZoneListActivity.class, null);
		list(zones, 0).performItemClick(null, 0, 0);
		JieshuoListActivity jieshuos = (JieshuoListActivity) Host.next();
		jieshuos.findViewById(R.id.zone_item_iv_download).performClick();
		Host.settle();
		assertEquals(1, db.findAll(Zone.class).size());
		((Spinner) jieshuos.findViewById(R.id.sp_zone)).setSelection(1);
		Host.settle();
		jieshuos.findViewById(R.id.zone_item_iv_download).performClick();
		Host.settle();
		assertEquals(2, db.findAll(Zone.class).size());
	}

	@Test
	public void autoGuideScreenDropsANarrationComingBeforeItsPlayerBinds() {
		shadowOf(app).declareActionUnbindable(Host.intent("music").getAction());
		MainActivity main = Host.launch(MainActivity.class, null);
		main.findViewById(R.id.main_iv_auto_navi).performClick();
		assertTrue(Host.next() instanceof PlayVoiceActivity);
		// as the scanner sends it for a downloaded narration point
		app.sendBroadcast(new Intent("PLAY").putExtra("jieshuo", "{\"name\":\"南大门\",\"yuyin\":\"z1_gate.wav\",\"zoneid\":1}"));
		Host.settle();
		assertEquals("", SystemManger.yuying);
	}

	@Test
	public void zoneListTabsSurviveRecreationDownloadsKeepTheirScrollAndCloseLetsGo() {
		ActivityController<ZoneListActivity> c = Robolectric.buildActivity(ZoneListActivity.class).setup();
		Host.settle();
		c.recreate();
		Host.settle();
		assertEquals("未下载(3)", text(c.get().findViewById(R.id.rb_no_download)));
		Map<String, Zone> progress = ((DownloadService.MyBinder) Host.service("download").onBind(null)).getDownLoadProgress();
		Zone zone = new Zone();
		zone.setPic("img/zone1.png");
		for (int i = 0; i < 20; i++) {
			progress.put("z" + i, zone);
		}
		c.get().findViewById(R.id.rb_downloading).performClick();
		Host.settle();
		idle(1000);
		ListView downloads = list(c.get(), 2, R.id.donload_listview);
		downloads.setSelection(10);
		idle(2000);
		assertEquals(10, downloads.getFirstVisiblePosition());
		progress.clear();
		c.destroy();
		idle(2000);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals(0, pending(DownLoadFragment.class));
	}

	@Test
	public void playScreenPopupLetsGoWhenClosedAndTakesAgainWhenShown() {
		((PlayService.MyBinder) Host.service("music").onBind(null)).play(new Gson().fromJson(
				"{\"zoneid\":1,\"quanju\":1,\"memo\":\"m\",\"name\":\"南大门\",\"yuyin\":\"a.wav\"}", Jieshuo.class), true);
		SystemManger.autoplay = true;
		ActivityController<PlayVoiceActivity> c = Robolectric.buildActivity(PlayVoiceActivity.class,
				new Intent().putExtra("isauto", false)).setup();
		Host.settle();
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window.isShowing());
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		window.getContentView().findViewById(R.id.iv_jieshuo_close).performClick();
		idle(1000);
		assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(0, pending(JieShuoMemoWindown.class));
		ListView scanner = c.get().findViewById(R.id.lv_scanner);
		scanner.performItemClick(scanner.getChildAt(0), 0, 0);
		Host.settle();
		assertTrue(window.isShowing());
		app.sendBroadcast(new Intent("PLAY_END"));
		idle(200);
		assertFalse(((CheckBox) window.getContentView().findViewById(R.id.rb_scanner_play)).isChecked());
		window.dismiss();
		c.destroy();
		idle(1000);
		assertEquals(0, pending(JieShuoMemoWindown.class) + pending(ScannerCircleProgressBar.class));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Messages waiting on the main looper for the handlers declared in cls. */
	private static int pending(Class<?> cls) {
		int n = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			n += m.getTarget() != null && m.getTarget().getClass().getEnclosingClass() == cls ? 1 : 0;
		}
		return n;
	}

	private int trial() {
		return db.findAll(FreeTime.class).get(0).getTimes();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The list of ZoneListActivity's tab (0 未下载, 1 已下载). */
	private static ListView list(ZoneListActivity zones, int tab) {
		return list(zones, tab, R.id.zone_listview);
	}

	private static ListView list(ZoneListActivity zones, int tab, int id) {
		return zones.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.zone_viewPager + ":" + tab).getView().findViewById(id);
	}

	/** Taps the named zone's download button on the 未下载 tab and lets the download finish. */
	private void download(ZoneListActivity zones, String name) {
		ListView list = list(zones, 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Zone) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.zone_item_ib_download).performClick();
			}
		}
		Host.settle();
	}

}
