/*
 * Shows merchants in four category tabs, with one NearFragment page for each entry of types. The
 * tab buttons are built at runtime with ids 0 to 3, equal to their page index. This lets the tab
 * listener and the ViewPager listener drive each other: a tap checks a tab and moves the pager,
 * and a swipe selects a page and checks the tab. Listeners are attached before check(0), so the
 * first selection also places the indicator and shows page 0.
 */
package cn.com.alrelio.zenmerix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.alrelio.zenmerix.fragment.NearFragment;

/**
 * 身边：按商家类型分页显示
 */
public class NearActivity extends FragmentActivity {

	/** 商家类型，即 businesslist 的 type */
	private String[] types = { "美食", "酒店", "购物", "娱乐" };
	private ImageView ivBack;
	private HorizontalScrollView mHsv;
	private RadioGroup rgNavContent;
	private ImageView ivNavIndicator;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_near);
		findViews();
		initViews();
		addListeners();
		rgNavContent.check(0);
	}

	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.near_iv_back);
		mHsv = (HorizontalScrollView) findViewById(R.id.mHsv);
		rgNavContent = (RadioGroup) findViewById(R.id.rg_nav_content);
		ivNavIndicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.near_viewPager);
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// 每个类型一个标签，标签的 id 即页码
		for (int i = 0; i < types.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.nav_radiogroup_item, rgNavContent, false);
			// The id doubles as the child index and the page number. Adding any other child to
			// rgNavContent would shift getChildAt(checkedId) off the right tab.
			rb.setId(i);
			rb.setText(types[i]);
			rgNavContent.addView(rb);
		}
		mViewPager.setAdapter(new NearFragmentPagerAdapter(getSupportFragmentManager()));
	}

	private void addListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rgNavContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is used as a child index, which is valid only because each tab's id
				// equals its position. The indicator and the scroll follow the tab's left edge;
				// for example, tab 2 at left 240 px moves both to 240.
				View rb = group.getChildAt(checkedId);
				ivNavIndicator.setTranslationX(rb.getLeft());
				mHsv.smoothScrollTo(rb.getLeft(), 0);
				mViewPager.setCurrentItem(checkedId);
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checking the tab that is already checked does nothing in RadioGroup, and
				// setCurrentItem on the current page fires no page selection. So the two listeners
				// do not call each other in a loop.
				rgNavContent.check(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public class NearFragmentPagerAdapter extends FragmentPagerAdapter {
		public NearFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a fragment for its category string. The fragment manager keeps pages
			// it has created, so getItem is asked again only for a page it does not hold.
			return new NearFragment(types[position]);
		}

		@Override
		public int getCount() {
			return types.length;
		}
	}
}
