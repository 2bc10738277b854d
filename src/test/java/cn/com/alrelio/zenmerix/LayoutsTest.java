/*
 * Checks each screen's layout against its source. Activity names are read from the manifest, and
 * regular expressions pull out each source's content layout and its view lookups with their cast
 * classes. Ids absent from that layout are dropped, and the activity is launched to see that each
 * remaining id resolves to a view of that class. setUp seeds the cache, database and player that
 * some screens read in onCreate. Problems are collected per screen instead of failing at the
 * first, so one run reports them all.
 */
package cn.com.alrelio.zenmerix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.alrelio.BaseDao;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.zenmerix.po.Jieshuo;
import cn.com.alrelio.zenmerix.po.Zone;
import cn.com.alrelio.zenmerix.service.PlayService;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every activity of the manifest is created with the extras its onCreate reads, and each view its
 * source looks up in its own content layout (findViewById or @SettingInject) is there, of the class
 * the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/**
	 * This path is relative to the working directory, as are all paths read here, so the test has
	 * to run from the project root.
	 */
	private static final String SRC = "src/main/java/cn/com/alrelio/zenmerix/";
	private static final String ZONE1 = "{\"id\":1,\"zoneId\":1,\"name\":\"黄山风景区\",\"pic\":\"img/zone1.png\",\"price\":\"30\","
			+ "\"src_android\":\"zip/zone1.zip\",\"activity\":1,\"latitude\":\"30.1000\",\"longitude\":\"118.1300\","
			+ "\"latitude1\":\"30.1600\",\"longitude1\":\"118.2000\",\"mappic\":\"\",\"multiple\":15}";
	@Before
	public void setUp() {
		Host.start();
		EasyCache.get(RuntimeEnvironment.getApplication()).put("accountid", "1");
		// AipayActivity reads the zone of the narration whose beacon it got.
		BaseDao db = BaseDao.create(RuntimeEnvironment.getApplication());
		db.save(new Gson().fromJson(ZONE1, Zone.class));
		db.save(new Gson().fromJson("{\"id\":11,\"jieshuoId\":11,\"zoneid\":1,\"name\":\"南大门\",\"yuyin\":\"z1_gate.wav\","
				+ "\"mac\":\"AA:BB:CC:00:01:01\",\"latitude\":\"20\",\"longitude\":\"40\",\"memo\":\"起点\",\"quanju\":1,\"active\":1}", Jieshuo.class));
		// PlayVoiceActivity is reached once a narration plays; its progress polling reads the player.
		((PlayService.MyBinder) Host.service("music").onBind(Host.intent("music"))).play(db.findAll(Jieshuo.class).get(0), true);
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void everyScreenFindsItsViews() throws Exception {
		// the extras each onCreate reads
		Map<String, Intent> extras = new HashMap<>();
		extras.put("AipayActivity", new Intent().putExtra("address", "AA:BB:CC:00:01:01"));
		extras.put("ClipPictureActivity", new Intent().putExtra("path", "stubs/server/files/img/zone1.png"));
		extras.put("DetailActivity", new Intent().putExtra("type", "美食").putExtra("business",
				"{\"id\":1,\"type\":\"美食\",\"name\":\"徽州老灶\",\"pic\":\"img/food.png\",\"price\":\"68\",\"tel\":\"0559-5561001\"}"));
		extras.put("FajiangJingActivity", new Intent().putExtra("money", "50").putExtra("jiedanlist",
				"[{\"create_user\":1,\"name\":\"小鹿\",\"imgurl\":\"img/member1.png\",\"percent\":0}]"));
		extras.put("HelpDetailActivity", new Intent().putExtra("help", "{\"id\":12,\"title\":\"找一位黄山向导\",\"city\":\"黄山\","
				+ "\"tmoney\":\"50\",\"create_user\":2,\"name\":\"阿游\",\"imgurl\":\"img/member2.png\",\"create_date\":\"2015-05-12 09:00\"}"));
		extras.put("JieshuoListActivity", new Intent().putExtra("zoneid", 1).putExtra("zonelist", "[" + ZONE1 + "]"));
		extras.put("ModifyInfoActivity", new Intent().putExtra("title", "昵称").putExtra("id", R.id.ly_nick_name).putExtra("info", "小鹿"));
		extras.put("PersonInfoActivity", new Intent().putExtra("id", "1"));
		extras.put("PicFlipperActivity", new Intent().putExtra("path", "img/member1.png"));
		extras.put("PlayVoiceActivity", new Intent().putExtra("isauto", false));
		extras.put("PostAwardActivity", new Intent().putExtra("city", "黄山").putExtra("money", "10").putExtra("text", "求路线"));
		extras.put("TravellingBagDetailActivity", new Intent().putExtra("gonglue", "{\"id\":1,\"title\":\"黄山四季\","
				+ "\"pic\":\"img/bag1.png\",\"desc_\":\"春看花\",\"luyin\":\"audio/bag1.wav\",\"content\":\"<p>四季</p>\"}"));
		extras.put("ZoneMap1Activity", new Intent().putExtra("zone", ZONE1));
		extras.put("ZoneMapActivity", new Intent().putExtra("zone", ZONE1));
		String manifest = read("src/main/AndroidManifest.xml");
		// Only entries written as <activity android:name=".Name" match. An activity declared with
		// a full class name or with another attribute first is not counted, which would break the
		// expected count of 32.
		Matcher activities = Pattern.compile("<activity android:name=\"\\.(\\w+)\"").matcher(manifest);
		List<String> problems = new ArrayList<>();
		int screens = 0;
		while (activities.find()) {
			String name = activities.group(1);
			screens++;
			String src = read(SRC + name + ".java");
			Matcher m = Pattern.compile("setContentView\\(R\\.layout\\.(\\w+)\\)").matcher(src);
			// Only the first setContentView is used. A source with none makes group(1) throw
			// IllegalStateException, which errors the whole test instead of listing a problem.
			m.find();
			String layout = read("src/main/res/layout/" + m.group(1) + ".xml");
			// id -> simple class name the code casts to, only ids of the content layout
			Map<String, String> views = new LinkedHashMap<>();
			// Matches lookups with a cast, also when called on another view or field: "(TextView)
			// root.findViewById(R.id.tv_name)" gives tv_name → TextView. For a repeated id, the
			// last cast wins.
			m = Pattern.compile("\\((\\w+)\\)\\s*(?:[\\w.]+\\.)?findViewById\\(R\\.id\\.(\\w+)\\)").matcher(src);
			while (m.find()) {
				views.put(m.group(2), m.group(1));
			}
			// putIfAbsent adds uncast lookups as plain View without replacing a cast found above.
			m = Pattern.compile("findViewById\\(R\\.id\\.(\\w+)\\)").matcher(src);
			while (m.find()) {
				views.putIfAbsent(m.group(1), "View");
			}
			// Matches "@SettingInject(R.id.lv) private ListView list;" as lv → ListView, skipping
			// modifiers. The annotation arguments must not contain ')'. These entries override the
			// findViewById ones.
			m = Pattern.compile("@SettingInject\\([^)]*R\\.id\\.(\\w+)[^)]*\\)\\s*(?:\\w+\\s+)*?(\\w+)\\s+\\w+;").matcher(src);
			while (m.find()) {
				views.put(m.group(1), m.group(2));
			}
			// Keeps only ids declared with "@+id/" in the content layout, so lookups on list rows,
			// dialogs or included layouts are not checked here.
			views.keySet().removeIf(id -> !layout.contains("\"@+id/" + id + "\""));
			if (views.isEmpty()) {
				problems.add(name + ": no lookups read from its source");
				continue;
			}
			Activity activity;
			try {
				activity = Host.launch(Class.forName("cn.com.alrelio.zenmerix." + name).asSubclass(Activity.class),
						extras.getOrDefault(name, new Intent()));
			} catch (Throwable t) {
				problems.add(name + ": not created: " + t);
				continue;
			}
			for (Map.Entry<String, String> view : views.entrySet()) {
				// The id's int is read from R.id by reflection. An id missing there throws
				// NoSuchFieldException and fails the test.
				View found = activity.findViewById(R.id.class.getField(view.getKey()).getInt(null));
				Class<?> type = type(src, view.getValue());
				if (found == null || !type.isInstance(found)) {
					problems.add(name + ": " + view.getKey() + " is " + (found == null ? null : found.getClass().getName())
							+ ", not " + type.getName());
				}
			}
		}
		// The manifest is expected to yield exactly 32 screens, so adding or removing an activity
		// means changing this number.
		assertEquals(32, screens);
		// Comparing with "[]" makes a failure print every collected problem.
		assertEquals("[]", problems.toString());
	}

	/** The class a simple name in the source stands for: its import, android.widget, android.view or the app's package. */
	private static Class<?> type(String src, String simple) {
		// An import of the simple name wins; otherwise the candidates are tried in order. For
		// example, "View" with no import fails as android.widget.View and then loads as
		// android.view.View.
		Matcher m = Pattern.compile("import ([\\w.]+\\." + simple + ");").matcher(src);
		String[] names = m.find() ? new String[] { m.group(1) }
				: new String[] { "android.widget." + simple, "android.view." + simple, "cn.com.alrelio.zenmerix." + simple };
		for (String name : names) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				// next candidate
			}
		}
		throw new AssertionError("no class for " + simple);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
