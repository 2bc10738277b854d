package cn.com.alrelio.zenmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.exception.HttpException;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	private Context app;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Built from the server's JSON, as the app builds its rows. */
	private static Zone zone(int id, String name, boolean downloaded) {
		Zone z = (Zone) AppUtil.fromJsonToObject("{\"id\":" + id + ",\"zoneId\":" + id + ",\"name\":\"" + name
				+ "\",\"multiple\":1.5}", Zone.class);
		z.setDownload(downloaded);
		return z;
	}

	private static Jieshuo jieshuo(int zoneid, String mac, int active, int quanju) {
		return (Jieshuo) AppUtil.fromJsonToObject("{\"zoneid\":" + zoneid + ",\"mac\":\"" + mac + "\",\"active\":"
				+ active + ",\"quanju\":" + quanju + "}", Jieshuo.class);
	}

	@Test
	public void daoKeepsGivenIdsFindsByDownloadStateAndUpdatesById() {
		BaseDao db = BaseDao.create(app);
		assertTrue(db.findAll(Zone.class).isEmpty()); // the table is made by the first query
		db.save(zone(7, "O'Hara", true));
		db.save(zone(9, "宏村", false));

		List<Zone> done = db.findAllByWhere(Zone.class, "isDownload and zoneid=7");
		assertEquals(1, done.size());
		assertEquals(7, done.get(0).getId());
		assertEquals("O'Hara", done.get(0).getName());
		assertEquals(1.5f, done.get(0).getMultiple(), 0f);
		assertTrue(done.get(0).isDownload());
		assertTrue(db.findAllByWhere(Zone.class, "isDownload and zoneid=9").isEmpty());
		assertEquals(9, db.findAllByWhere(Zone.class, "~isDownload and zoneid=9").get(0).getId());
		assertTrue(db.findAllByWhere(Zone.class, "~isDownload and zoneid=7").isEmpty());

		Zone z = db.findAllByWhere(Zone.class, "zoneid=9").get(0);
		z.setDownload(true);
		z.setName("宏村2");
		db.update(z);
		assertEquals("宏村2", db.findAllByWhere(Zone.class, "isDownload and zoneid=9").get(0).getName());
		assertEquals("O'Hara", db.findAllByWhere(Zone.class, "zoneid=7").get(0).getName());
		assertEquals(2, db.findAll(Zone.class).size());
	}

	@Test
	public void daoAssignsIdsAndSelectsNarrationsByMacAndActivePoint() {
		BaseDao db = BaseDao.create(app);
		Jieshuo point = jieshuo(1, "AA:BB:CC:00:01:01", 1, 1);
		db.save(point);
		assertTrue(point.getId() != 0);
		Jieshuo overview = jieshuo(1, "AA:BB:CC:00:01:04", 1, 0);
		db.save(overview);
		assertTrue(overview.getId() != 0 && overview.getId() != point.getId());
		db.save(jieshuo(1, "AA:BB:CC:00:01:05", 0, 1));
		db.save(jieshuo(2, "AA:BB:CC:00:02:01", 1, 1));

		List<Jieshuo> byMac = db.findAllByWhere(Jieshuo.class, "mac='AA:BB:CC:00:01:04'");
		assertEquals(1, byMac.size());
		assertEquals(overview.getId(), byMac.get(0).getId());
		List<Jieshuo> onMap = db.findAllByWhere(Jieshuo.class, "zoneid=1 and active=1 and quanju!=0");
		assertEquals(1, onMap.size());
		assertEquals(point.getId(), onMap.get(0).getId());

		db.deleteByWhere(Jieshuo.class, "zoneid=1");
		List<Jieshuo> left = db.findAll(Jieshuo.class);
		assertEquals(1, left.size());
		assertEquals(2, left.get(0).getZoneid());
	}

	@Test
	public void httpAnswersOnMainThreadWithBodyOrStatus() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				got.addAll(Arrays.asList("ok", t, Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				got.addAll(Arrays.asList(t.getClass(), errorNo, Looper.myLooper() == Looper.getMainLooper()));
			}
		};
		AjaxParams params = new AjaxParams();
		params.put("key", "version");
		new BaseHttp().post(Constance.HTTP_REQUEST_URL + "getSysConfig", params, callBack);
		Host.settle();
		assertEquals(Arrays.asList("ok", "1.0", true), got);

		got.clear();
		new BaseHttp().post(Constance.HTTP_REQUEST_URL + "noSuchEndpoint", callBack);
		Host.settle();
		assertEquals(Arrays.asList(HttpException.class, 404, true), got);

		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		got.clear();
		new BaseHttp().post("http://127.0.0.1:" + closedPort + "/request/zonelist", callBack);
		Host.settle();
		assertEquals(0, got.get(1));
		assertEquals(true, got.get(2));
	}

	@Test
	public void cacheKeepsStringsAndObjectsUntilRemoved() {
		EasyCache cache = EasyCache.get(app);
		assertNull(cache.getAsString("accountid"));
		assertNull(cache.getAsObject("zone"));
		cache.put("accountid", "张三");
		cache.put("zone", new ArrayList<String>(Arrays.asList("1", "黄山")));
		assertEquals("张三", EasyCache.get(app).getAsString("accountid"));
		assertEquals(Arrays.asList("1", "黄山"), EasyCache.get(app).getAsObject("zone"));
		cache.remove("accountid");
		assertNull(cache.getAsString("accountid"));
		assertEquals(Arrays.asList("1", "黄山"), cache.getAsObject("zone"));
	}

	@Test
	public void baseActivityInjectsViewsAndWiresClicks() {
		LiuyanActivity a = Host.launch(LiuyanActivity.class, null);
		assertSame(a.findViewById(R.id.et_liuyan_content), a.etContext);
		assertSame(a.findViewById(R.id.tv_liuyan_submit), a.tvLiuyan);
		assertSame(a.findViewById(R.id.iv_liuyan_back), a.ivBack);

		a.tvLiuyan.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(a.tvLiuyan.isClickable()); // refused before the request locks the button
		a.ivBack.performClick();
		assertTrue(a.isFinishing());
	}
}
