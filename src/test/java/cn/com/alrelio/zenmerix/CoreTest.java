/*
 * Robolectric tests for the beacon picker, week-start dates, zip extraction and repeated zone
 * downloads, each wrapped by Host.start and Host.stop.
 */
package cn.com.alrelio.zenmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.utils.DateUtil;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Before
	public void setUp() {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void nearestBeaconIsStrongestLatestSignal() {
		// equs is static, so this test expects no readings left over from earlier tests.
		assertNull(SystemManger.getNearestEqu());
		SystemManger.setEqus("AA:BB:CC:00:01:01", -80);
		SystemManger.setEqus("AA:BB:CC:00:01:02", -60);
		SystemManger.setEqus("AA:BB:CC:00:01:03", -70);
		// -60 is the strongest of -80, -60 and -70.
		assertEquals("AA:BB:CC:00:01:02", SystemManger.getNearestEqu());
		// The same mac replaces its earlier reading, so -70 now wins and the size stays 3.
		SystemManger.setEqus("AA:BB:CC:00:01:02", -90);
		assertEquals("AA:BB:CC:00:01:03", SystemManger.getNearestEqu());
		assertEquals(3, SystemManger.getEqusSize());
	}

	@Test
	public void weekStartsOnTheMondayAfterFirstJanuary() {
		// Expects week 1 to begin on the first Monday after the year's first day, and week 2 seven
		// days later.
		assertEquals("2017-1-2", DateUtil.getStartByAllWeek("2017", 1)); // 1 January a Sunday
		assertEquals("2017-1-9", DateUtil.getStartByAllWeek("2017", 2));
		assertEquals("2020-1-6", DateUtil.getStartByAllWeek("2020", 1)); // a Wednesday
	}

	@Test
	public void unZipExtractsBesideTheZip() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		// Includes (byte) 255, so bytes above 127 must survive the copy.
		byte[] wav = { 'R', 'I', 'F', 'F', 0, 1, 2, (byte) 255 };
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "zone1.zip")));
		zip.putNextEntry(new ZipEntry("z1_gate.wav"));
		zip.write(wav);
		// A nested name with no directory entry checks that unZip creates img/ itself.
		zip.putNextEntry(new ZipEntry("img/spot1.png"));
		zip.write(new byte[] { 7, 8, 9 });
		zip.close();

		// Extracts into dir, beside zone1.zip.
		ZipUtil.unZip(new File(dir, "zone1.zip").getPath());
		assertArrayEquals(wav, Files.readAllBytes(new File(dir, "z1_gate.wav").toPath()));
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(new File(dir, "img/spot1.png").toPath()));
	}

	@Test
	public void finishedDownloadLeavesDownloadingListAndCanRepeat() {
		ZoneListActivity a = Host.launch(ZoneListActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.zone_listview);
		Zone zone = (Zone) list.getItemAtPosition(0);
		assertEquals("黄山风景区", zone.getName());
		// The seed gives src (iOS) and src_android apart, as the real server does; an equal pair would hide the fault.
		View download = list.getAdapter().getView(0, null, list).findViewById(R.id.zone_item_ib_download);
		TextView downloading = (TextView) a.findViewById(R.id.rb_downloading);
		BaseDao db = BaseDao.create(a);
		// Two rounds check that downloading the same zone again works and still leaves one stored
		// row.
		for (int round = 0; round < 2; round++) {
			download.performClick();
			// Runs posted main-thread work so the toast and the count are up to date.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("黄山风景区开始下载", ShadowToast.getTextOfLatestToast());
			// The counter shows one active download right after the click.
			assertEquals("正在下载(1)", downloading.getText().toString());
			// After Host.settle, the asserts expect the download to have finished and the progress
			// map to be empty.
			Host.settle();
			assertEquals("正在下载(0)", downloading.getText().toString());
			assertTrue(a.binder.getDownLoadProgress().isEmpty());
			// Exactly one downloaded row for zoneid 1 after each round, so a repeat download does
			// not duplicate it.
			assertEquals(1, db.findAllByWhere(Zone.class, "isDownload and zoneid=1").size());
		}
	}
}
