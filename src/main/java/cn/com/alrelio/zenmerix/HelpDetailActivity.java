/*
 * Shows one help request that arrives as JSON in the "help" extra, and lets the viewer claim it,
 * comment on it or, if they created it, pay out its reward. After views are bound, initViews
 * compares the request's creator with the cached "accountid" to pick a role. The creator, and a
 * user the server reports as having claimed it, get the comment box and loadJieDanData, which
 * fills the claimer gallery and then chains into loadCommentData for the first comment page.
 * Scrolling to the bottom appends later pages through loadMoreCommentData, which shares the page
 * counter and comment list with loadCommentData. Returning from the login screen reruns the role
 * check in onActivityResult.
 */
package cn.com.alrelio.zenmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alrelio.BaseHttp;
import cn.com.alrelio.EasyCache;
import cn.com.alrelio.http.AjaxCallBack;
import cn.com.alrelio.http.AjaxParams;
import cn.com.alrelio.utils.StringUtil;
import cn.com.alrelio.zenmerix.adapter.CommentAccountAdpter;
import cn.com.alrelio.zenmerix.adapter.CommentAdapter;
import cn.com.alrelio.zenmerix.po.Comment;
import cn.com.alrelio.zenmerix.po.Help;
import cn.com.alrelio.zenmerix.po.JieDan;
import cn.com.alrelio.zenmerix.sys.SystemManger;
import cn.com.alrelio.zenmerix.util.AppUtil;
import cn.com.alrelio.zenmerix.util.Constance;
import cn.com.zenmerix.widget.BottomScrollView;
import cn.com.zenmerix.widget.CircleImageView;
import cn.com.zenmerix.widget.CommentListView;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HelpDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Decoded once in onCreate; every request sends its id, and each role check compares its
	 * creator with the cached account id.
	 */
	private Help help;

	private ImageView ivBack, ivShare, ivLine;
	private TextView tvCity, tvDate, tvName, tvTitle, tvMoney;// 地点，时间，名字，标题，金额
	private CircleImageView ivHead;
	private CommentListView lvComment;
	private LayoutInflater inflater;
	private View listViewHead;
	private ImageButton ivSendComment;
	private EditText etComment;
	private Gallery glComment;
	private Button butQiangdan;
	private LinearLayout lyPublishComment;
	private int width;
	private LinearLayout lyQiangFa;
	private Context context;
	private BottomScrollView scrollViewHelpDetail;

	protected CommentAdapter commentAdp;
	protected CommentAccountAdpter commentaccountAdp;

	/**
	 * Comment rows shared by both loaders: loadCommentData clears and refills it with page one,
	 * and loadMoreCommentData appends to it. CommentAdapter is built over this same list, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<Comment> list = new ArrayList<Comment>();
	/**
	 * Claimers of this request, backing the gallery adapter; gallery taps index into it by
	 * position.
	 */
	private List<JieDan> listJiedan = new ArrayList<JieDan>();

	/**
	 * Raw JSON of the claimer list as the server sent it, handed unchanged to the payout screen.
	 */
	protected String jiedanStr;

	/**
	 * Set when the cached account id equals the creator; loadJieDanData uses it to turn the claim
	 * bar into a payout bar.
	 */
	private boolean isCreateUser = false;

	/**
	 * Number of the last comment page requested. loadCommentData sets it to 1, and
	 * loadMoreCommentData raises it before each request and lowers it again on an empty or failed
	 * answer: if page 3 comes back empty it returns to 2, so the next scroll asks for 3 again.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_detail);
		context = this;
		// The anonymous TypeToken subclass keeps the target type at runtime for the JSON decoder.
		Type type = new TypeToken<Help>() {
		}.getType();
		inflater = LayoutInflater.from(this);
		// Decoding must come before findViews and initViews, because initViews reads the request's
		// fields straight away.
		help = (Help) AppUtil.fromJsonToObject(getIntent().getStringExtra("help"),
				type);
		findViews();
		initViews();
		addListeners();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	private void initViews() {

		// Inflated here so loadJieDanData finds a header to detach; loadCommentData adds this view
		// as a non-selectable loading header.
		listViewHead = inflater.inflate(R.layout.head_of_list_view, null);
		tvCity.setText(help.getCity());
		tvName.setText(help.getName());
		tvDate.setText(help.getCreate_date());
		tvTitle.setText(help.getTitle());
		// A null or empty image path falls back to the launcher icon; otherwise the relative path
		// is joined to Constance.HTTP_URL and loaded asynchronously by BitmapUtils.
		if (help.getImgurl() != null && !help.getImgurl().equals("")) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(ivHead,
					Constance.HTTP_URL + help.getImgurl());
		} else {
			ivHead.setImageResource(R.drawable.ic_launcher);
		}
		// The reward is turned into a float and cast to int, so the fraction is dropped: 12.9
		// shows as 12.
		tvMoney.setText(String.valueOf((int) Float.valueOf(help.getTmoney()).floatValue()));
		// A filter that returns null keeps the typed text as it is, so only the LengthFilter
		// limits input, to 50 characters.
		etComment.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				return null;
			}
		}, new InputFilter.LengthFilter(50) });

		// 判断是否是创建人
		if (String.valueOf(help.getCreate_user())
				.equals(EasyCache.get(this).getAsString("accountid"))) {
			isCreateUser = true;
			lyPublishComment.setVisibility(View.VISIBLE);
			loadJieDanData();
		} else {
			// A logged-out visitor sees the claim bar at once; tapping it reaches qiangDan, which
			// sends them to log in.
			if (EasyCache.get(this).getAsString("accountid") == null) {
				lyQiangFa.setVisibility(View.VISIBLE);
			} else {
				// A logged-in visitor who is not the creator is shown the claim bar or the comment
				// box according to the server's answer.
				loadIsJieDan();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_iv_back:
			this.finish();
			break;
		case R.id.help_iv_share:
			showShare();
			break;
		// One button serves both roles, and the role is checked again against the cache at click
		// time, so the action follows the current login rather than isCreateUser.
		case R.id.but_qiangdan:
			if (String.valueOf(help.getCreate_user())
					.equals(EasyCache.get(this).getAsString("accountid"))) {
				faJiangJing();
			} else {
				qiangDan();
			}
			break;
		case R.id.iv_send_comment:
			sendComment();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the claimer JSON and the reward to FajiangJingActivity; jiedanStr stays null until
	 * loadJieDanData has had a non-empty answer.
	 */
	private void faJiangJing() {
		Intent intent = new Intent(this, FajiangJingActivity.class);
		intent.putExtra("jiedanlist", jiedanStr);
		intent.putExtra("money", help.getTmoney());
		startActivity(intent);
	}

	private void qiangDan() {
		// Claiming needs a login; goLoginRegister uses request code 1, so the role is re-evaluated
		// when the login screen returns.
		if (EasyCache.get(this).getAsString("accountid") == null) {
			goLoginRegister();
			AppUtil.showToastMsg(this, "亲,你还没有登录，无法抢单");
		} else {
			BaseHttp http = new BaseHttp();
			AjaxParams params = new AjaxParams();
			params.put("pid",
					String.valueOf(help.getId()));
			params.put("sid", SystemManger.timeid);
			// Here createUser is the claiming account, not the request's creator.
			params.put(
					"createUser",
					String.valueOf(EasyCache.get(this).getAsString("accountid")));
			http.post(Constance.HTTP_REQUEST_URL + "dosaveJiedanUser", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							AppUtil.showToastMsg(HelpDetailActivity.this,
									"抢单失败");
						}

						@Override
						public void onSuccess(Object t) {
							// After a successful claim the user switches from the claim bar to the
							// comment box, and loadJieDanData then refreshes the claimer gallery
							// and the comments.
							butQiangdan.setVisibility(View.GONE);
							lyPublishComment.setVisibility(View.VISIBLE);
							AppUtil.showToastMsg(HelpDetailActivity.this,
									"抢单成功");
							loadJieDanData();
							super.onSuccess(t);
						}

					});
		}

	}

	private void sendComment() {
		if (EasyCache.get(this).getAsString("accountid") == null) {
			goLoginRegister();
			AppUtil.showToastMsg(this, "亲,你还没有登录，无法发表评论");
		} else {
			String str = etComment.getText().toString();
			if (str.equals("")) {
				AppUtil.showToastMsg(this, "亲，评论不能为空");
			} else {
				// The comment goes to dosaveJiedan with the poster's account, the request id and
				// the session id.
				BaseHttp http = new BaseHttp();
				AjaxParams params = new AjaxParams();
				params.put("createUser", EasyCache.get(this)
						.getAsString("accountid"));
				params.put("pid",
						String.valueOf(help.getId()));
				params.put("desc", str);
				params.put("sid", SystemManger.timeid);
				http.post(Constance.HTTP_REQUEST_URL + "dosaveJiedan", params,
						new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								AppUtil.showToastMsg(HelpDetailActivity.this,
										"亲，评论失败");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								// A reply of "0" means the server rejected the comment. Any other
								// reply reloads page one so the new comment shows.
								if (t.toString().equals("0")) {
									AppUtil.showToastMsg(
											HelpDetailActivity.this, "亲，评论失败");
								} else {
									loadCommentData();
									AppUtil.showToastMsg(
											HelpDetailActivity.this, "亲，评论成功");
								}
							}
						});
			}
		}
	}

	private void goLoginRegister() {
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		// Request code 1 is the one onActivityResult reacts to.
		startActivityForResult(intent, 1);
	}

	private void addListeners() {
		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivSendComment.setOnClickListener(this);
		butQiangdan.setOnClickListener(this);
		// Opens the profile of the tapped claimer, passing their account id as the "id" extra.
		glComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HelpDetailActivity.this,
						PersonInfoActivity.class);
				intent.putExtra(
						"id",
						String.valueOf(listJiedan.get(position).getCreate_user()));
				startActivity(intent);
			}
		});

		// Reaching the bottom of the scroll view loads the next comment page; the loaders call
		// setBottom(false) as they finish so the bottom can be reported again.
		scrollViewHelpDetail
				.setOnScrollToBottomLintener(new BottomScrollView.OnScrollToBottomListener() {

					@Override
					public void onScrollBottomListener() {
						loadMoreCommentData();
					}
				});
	}

	/**
	 * Must run before initViews and addListeners, because both dereference these fields.
	 */
	private void findViews() {
		ivBack = (ImageView) findViewById(R.id.help_iv_back);
		ivShare = (ImageView) findViewById(R.id.help_iv_share);
		tvCity = (TextView) findViewById(R.id.help_detail_tv_location);
		tvDate = (TextView) findViewById(R.id.tv_help_detail_date);
		tvName = (TextView) findViewById(R.id.help_detail_tv_name);
		tvTitle = (TextView) findViewById(R.id.tv_help_detail);
		lvComment = (CommentListView) findViewById(R.id.comment_listview);
		ivHead = (CircleImageView) findViewById(R.id.help_detail_iv_head);
		ivSendComment = (ImageButton) findViewById(R.id.iv_send_comment);
		etComment = (EditText) findViewById(R.id.et_help_detail_comment);
		glComment = (Gallery) findViewById(R.id.gv_help_detail_account);
		butQiangdan = (Button) findViewById(R.id.but_qiangdan);
		lyPublishComment = (LinearLayout) findViewById(R.id.ly_publish_comment);
		tvMoney = (TextView) findViewById(R.id.tv_help_detail_reward_money);
		lyQiangFa = (LinearLayout) findViewById(R.id.ly_qiang_fa);
		ivLine = (ImageView) findViewById(R.id.iv_jiedan_line);
		scrollViewHelpDetail = (BottomScrollView) findViewById(R.id.scrv_help_detail);
	}

	// 查询当前用户是否已接单
	private void loadIsJieDan() {
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid", SystemManger.timeid);
		params.put("pid",
				String.valueOf(help.getId()));
		params.put(
				"createUser",
				String.valueOf(EasyCache.get(this).getAsString("accountid")));
		// A reply of "0" means this account has not claimed the request, so the claim bar shows.
		// Any other reply hides it, opens the comment box and loads claimers. A failure changes no
		// views.
		http.post(Constance.HTTP_REQUEST_URL + "getJiedanUser", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						if (t.toString().equals("0")) {
							lyQiangFa.setVisibility(View.VISIBLE);
						} else {
							lyQiangFa.setVisibility(View.GONE);
							lyPublishComment.setVisibility(View.VISIBLE);
							loadJieDanData();
						}
						super.onSuccess(t);
					}

				});
	}

	// 加载接单的数据
	private void loadCommentData() {
		// Resetting to 1 makes the next loadMoreCommentData ask for page 2.
		page = 1;
		lvComment.setAdapter(null);
		// The header is added between two setAdapter(null) calls so the list is adapter-free when
		// it changes, and it stays until the first page of comments answers, on success or
		// failure. One the receiver list already added is taken off first, so it is there once.
		lvComment.removeHeaderView(listViewHead);
		lvComment.addHeaderView(listViewHead, null, false);
		lvComment.setAdapter(null);
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("id",
				String.valueOf(help.getId()));
		params.put("page", String.valueOf(page));
		params.put("sid", SystemManger.timeid);
		// Both loaders use a page size of 10, which keeps page numbers consistent between them.
		params.put("pagesize", "10");
		http.post(
				Constance.HTTP_REQUEST_URL + "jiedanlist", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// The header is only a loading placeholder, so it goes as soon as any
						// answer arrives.
						lvComment.removeHeaderView(listViewHead);
						// A null or empty reply returns early and leaves the current rows and
						// scroll flag as they are.
						if (t == null || "".equals(t))
							return;
						// Clearing first makes page one replace the rows instead of adding to
						// them.
						list.clear();
						Type type = new TypeToken<List<Comment>>() {
						}.getType();
						List<Comment> commentPage = (List<Comment>) AppUtil.fromJsonToObject(
								StringUtil.removeNull(t), type);
						list.addAll(commentPage);
						// The adapter is created once and reused. When page one is empty it is not
						// reattached, so the list stays without an adapter after the
						// setAdapter(null) calls above.
						if (list.size() != 0) {
							if (commentAdp == null) {
								commentAdp = new CommentAdapter(
										HelpDetailActivity.this, list);
							}
							lvComment.setAdapter(commentAdp);
							commentAdp.notifyDataSetChanged();
						}
						scrollViewHelpDetail.setBottom(false);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						lvComment.removeHeaderView(listViewHead);
						super.onFailure(t, errorNo, strMsg);
						scrollViewHelpDetail.setBottom(false);
					}

				});
	}

	// 加载更多接单的数据
	private void loadMoreCommentData() {
		// Raised before the request so the next page is the one sent; each path that gets no new
		// rows lowers it again.
		page++;
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("id",
				String.valueOf(help.getId()));
		params.put("page", String.valueOf(page));
		params.put("pagesize", "10");
		params.put("sid", SystemManger.timeid);
		http.post(
				Constance.HTTP_REQUEST_URL + "jiedanlist", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {

						lvComment.removeHeaderView(listViewHead);

						if (t == null || "".equals(t)) {
							page--;
							scrollViewHelpDetail.setBottom(false);
							return;
						}

						Type type = new TypeToken<List<Comment>>() {
						}.getType();
						List<Comment> commentPage = (List<Comment>) AppUtil.fromJsonToObject(
								StringUtil.removeNull(t), type);

						// New rows are appended to the shared list. An adapter is created and
						// attached here only if page one never produced one.
						list.addAll(commentPage);

						// An empty page means no more comments: the user is told and the counter
						// steps back.
						if (commentPage.size() != 0) {
							if (commentAdp == null) {
								commentAdp = new CommentAdapter(HelpDetailActivity.this, list);
								lvComment.setAdapter(commentAdp);
							}

							commentAdp.notifyDataSetChanged();
						} else {
							AppUtil.showToastMsg(context, "亲，没有更多评论了");
							page--;
						}
						scrollViewHelpDetail.setBottom(false);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						page--;
						AppUtil.showToastMsg(context, "亲，加载失败");
						super.onFailure(t, errorNo, strMsg);
						scrollViewHelpDetail.setBottom(false);
					}

				});

	}

	// 加载该求助的接单人数据
	private void loadJieDanData() {
		// The old header is removed before a fresh one is inflated and added, so only one header
		// stays on the list.
		if (listViewHead != null) {
			lvComment.removeHeaderView(listViewHead);
		}
		lvComment.setAdapter(null);
		listViewHead = inflater.inflate(R.layout.head_of_list_view, null);
		lvComment.addHeaderView(listViewHead, null, false);
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("id",
				String.valueOf(help.getId()));
		params.put("sid", SystemManger.timeid);
		http.post(
				Constance.HTTP_REQUEST_URL + "jiedanUserList", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (t == null || "".equals(t))
							return;
						// Kept as raw text for the payout screen before it is decoded for the
						// gallery.
						jiedanStr = t.toString();
						Type type = new TypeToken<List<JieDan>>() {
						}.getType();
						List<JieDan> jiedanPage = (List<JieDan>) AppUtil.fromJsonToObject(
								jiedanStr, type);
						listJiedan.addAll(jiedanPage);

						// A creator with no claimers has the bar hidden, since there is no one to
						// pay. With claimers the creator's button becomes the payout button, and
						// every viewer sees the divider and the gallery.
						if (listJiedan.size() == 0) {
							if (isCreateUser) {
								lyQiangFa.setVisibility(View.GONE);
							}
						} else {
							if (isCreateUser) {
								butQiangdan.setText("发奖金");
								lyQiangFa.setVisibility(View.VISIBLE);
							}

							ivLine.setVisibility(View.VISIBLE);
							if (commentaccountAdp == null) {
								commentaccountAdp = new CommentAccountAdpter(
										HelpDetailActivity.this, listJiedan);
							}
							glComment.setAdapter(commentaccountAdp);
							// Selects the middle claimer: with 5 claimers, 5 / 2 selects index 2.
							glComment.setSelection(glComment.getCount() / 2);

						}

						// Comments load only after the claimer list answers with content, so a
						// failed or empty claimer request loads no comments.
						loadCommentData();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the login screen reruns the role check, whatever its resultCode. Unlike
		// initViews, a non-creator always goes on to ask the server.
		if (requestCode == 1) {
			// 判断是否是创建人
			if (String.valueOf(help.getCreate_user())
					.equals(EasyCache.get(this).getAsString("accountid"))) {
				isCreateUser = true;
				lyPublishComment.setVisibility(View.VISIBLE);
				loadJieDanData();
			} else {
				loadIsJieDan();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a one-key share with the app name as title, the request title as text, a fixed image
	 * on the server and links to Constance.HTTP_URL, then opens the share panel.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle(getString(R.string.app_name));
		// 标题的网络链接
		oks.setTitleUrl(Constance.HTTP_URL);
		// 文本描述
		oks.setText(help.getTitle());
		// 网络图片地址
		oks.setImageUrl(Constance.HTTP_URL + "Appthemes/default/img/ewm.jpg");

		// 链接地址
		oks.setUrl(Constance.HTTP_URL);

		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(Constance.HTTP_URL);
		// 启动分享界面
		oks.show(this);
	}

}
