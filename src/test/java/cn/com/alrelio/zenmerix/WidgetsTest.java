/*
 * Seeds the database or the player service, launches a list screen through Host, and reads its
 * rows or adapter items. The travel bag test stops the server first. BottomScrollView is built,
 * measured and laid out by hand, with no activity. db is created anew in setUp after Host.start.
 */
package cn.com.alrelio.zenmerix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Payment;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.service.PlayService;
import cn.com.zenmerix.widget.BottomScrollView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules of the zone, scanner and narration lists, the travel bag's failure and BottomScrollView. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Both zones are marked downloaded; ZONE1 is also passed as the zone list of
	 * JieshuoListActivity.
	 */
	private static final String ZONE1 = "{\"id\":1,\"zoneId\":1,\"name\":\"黄山风景区\",\"pic\":\"img/zone1.png\",\"price\":\"30\",\"isDownload\":true}";
	private static final String ZONE2 = "{\"id\":2,\"zoneId\":2,\"name\":\"九华山\",\"pic\":\"img/zone2.png\",\"price\":\"20\",\"isDownload\":true}";
	private BaseDao db;

	@Before
	public void setUp() {
		Host.start();
		db = BaseDao.create(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void zoneRowShowsBoughtOnlyForAPaidZone() {
		db.save(new Gson().fromJson(ZONE1, Zone.class));
		db.save(new Gson().fromJson(ZONE2, Zone.class));
		// This is the only payment saved. The test expects it to mark the zone with id 1 as bought
		// and leave zone 2 unpaid.
		db.save(new Payment(0, 1, 1));
		HandNavListActivity hand = Host.launch(HandNavListActivity.class, null);
		ListView list = hand.findViewById(R.id.hand_nav_listview);
		// getChildAt reads laid-out rows, so both rows must be on screen, in the order the zones
		// were saved.
		View paid = list.getChildAt(0);
		View unpaid = list.getChildAt(1);
		assertEquals("黄山风景区", text(paid, R.id.zone_item_tv_name));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.tv_ispay).getVisibility());
		assertEquals("已购买", text(paid, R.id.tv_ispay));
		assertEquals(View.GONE, paid.findViewById(R.id.rl_zone_pay).getVisibility());
		assertEquals("九华山", text(unpaid, R.id.zone_item_tv_name));
		assertEquals(View.GONE, unpaid.findViewById(R.id.tv_ispay).getVisibility());
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.rl_zone_pay).getVisibility());
		assertEquals("20", text(unpaid, R.id.tv_zone_price));
	}

	@Test
	public void scannerListShowsNewestNarrationFirst() {
		// The binder is taken straight from onBind, without binding from a Context.
		PlayService.MyBinder player = (PlayService.MyBinder) Host.service("music").onBind(Host.intent("music"));
		for (String name : new String[] { "南大门", "迎客松", "光明顶" }) {
			Jieshuo jieshuo = new Gson().fromJson("{\"zoneid\":1,\"quanju\":1,\"memo\":\"m\",\"name\":\"" + name
					+ "\",\"yuyin\":\"" + name + ".wav\"}", Jieshuo.class);
			// Played in the order 南大门, 迎客松, 光明顶. The scanner list is expected to show them
			// reversed, with the last one played at position 0.
			player.play(jieshuo, true);
		}
		PlayVoiceActivity play = Host.launch(PlayVoiceActivity.class,
				new Intent().putExtra("isauto", false));
		ListView scanner = play.findViewById(R.id.lv_scanner);
		ListAdapter rows = scanner.getAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("光明顶", text(rows.getView(0, null, scanner), R.id.tv_scanner_name));
		assertEquals("迎客松", text(rows.getView(1, null, scanner), R.id.tv_scanner_name));
		// The last row is checked through getItem, on the Jieshuo object rather than on its row
		// view.
		assertEquals("南大门", ((Jieshuo) rows.getItem(2)).getName());
	}

	@Test
	public void narrationListComesFromDatabaseWhenDownloadedElseFromServer() {
		for (String name : new String[] { "本地甲", "本地乙" }) {
			db.save(new Gson().fromJson("{\"zoneid\":1,\"name\":\"" + name + "\",\"yuyin\":\"x.wav\",\"memo\":\"m\"}", Jieshuo.class));
		}
		Intent intent = new Intent().putExtra("zoneid", 1).putExtra("zonelist", "[" + ZONE1 + "]");
		// A copy with isdownload set to true; the base intent stays without it for the second
		// launch. That second launch is expected to list the server's narrations instead of the
		// two saved here.
		ListView local = Host.launch(JieshuoListActivity.class, new Intent(intent).putExtra("isdownload", true))
				.findViewById(R.id.vl_listview);
		assertEquals("[本地甲, 本地乙]", names(local));

		ListView list = Host.launch(JieshuoListActivity.class, intent).findViewById(R.id.vl_listview);
		assertEquals("[南大门, 迎客松, 光明顶, 黄山概况]", names(list));
		// item clicks index the list the task refilled: the audio is not on disk yet
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals("未下载景点数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void travelBagShowsLoadFailedWhenServerIsDown() {
		// The server is stopped before launch so the bag's load fails; tearDown still calls
		// Host.stop afterwards.
		Host.server.stop();
		TravellingBagActivity bag = Host.launch(TravellingBagActivity.class, null);
		ListView list = bag.findViewById(R.id.travelling_bag_listview);
		assertEquals(1, list.getHeaderViewsCount());
		// With a header, ListView wraps its adapter and the count includes the header. So a count
		// of 1 means the header alone and no data rows.
		assertEquals(1, list.getAdapter().getCount());
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("加载失败", text(head, R.id.tv_show_msg));
		assertEquals(View.GONE, head.findViewById(R.id.but_refresh).getVisibility());
	}

	@Test
	public void bottomScrollViewFiresOnceUntilRearmed() {
		BottomScrollView scroll = new BottomScrollView(RuntimeEnvironment.getApplication(), null);
		View content = new View(RuntimeEnvironment.getApplication());
		// Content 2000 tall in an 800 viewport allows a scroll of at most 2000 − 800 = 1200, which
		// is the bottom.
		content.setMinimumHeight(2000);
		scroll.addView(content, new LinearLayout.LayoutParams(480, 2000));
		scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 480, 800);
		// A one-element array, so the lambda can increment the count.
		int[] calls = { 0 };
		scroll.setOnScrollToBottomLintener(() -> calls[0]++);
		scroll.scrollTo(0, 600);
		assertEquals(0, calls[0]);
		scroll.scrollTo(0, 1200);
		assertEquals(1, calls[0]);
		// Leaving the bottom and coming back does not fire again while the view still counts as
		// being at the bottom.
		scroll.scrollTo(0, 900);
		scroll.scrollTo(0, 1200);
		assertEquals(1, calls[0]);
		// setBottom(false) rearms it, so the next arrival at 1200 fires the second call.
		scroll.setBottom(false);
		scroll.scrollTo(0, 900);
		assertEquals(1, calls[0]);
		scroll.scrollTo(0, 1200);
		assertEquals(2, calls[0]);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String names(ListView list) {
		List<String> names = new ArrayList<>();
		// Reads adapter items rather than visible rows, so rows off screen are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Jieshuo) list.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}
}
