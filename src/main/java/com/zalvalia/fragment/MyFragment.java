/*
 * User-center screen that, on each resume, reads the locally stored user and, for a positive id,
 * fetches account info on a worker thread. The HANDLER_INIT_USER reply updates name, avatar and
 * balance text, saves the money values, stores the refreshed user locally, then starts a
 * note-count fetch whose HANDLER_GETNOTE reply shows the badge and passes the count to
 * MainActivity. Without a user, the create button posts a creation request; its
 * HANDLER_CREATE_USER reply logs the new user in and reruns the resume logic. Every worker thread
 * reports through the one handler, whose pending messages are removed on destroy. Clicks open
 * feature screens or go through loginUser, which picks a login, bind or info screen.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshScrollView;
import com.zalvalia.FeedBackActivity;
import com.zalvalia.LoginActivity;
import com.zalvalia.LoginActivityOther;
import com.zalvalia.MainActivity;
import com.zalvalia.MyCommentActivity;
import com.zalvalia.OrderHistoryActivity;
import com.zalvalia.PayHistoryActivity;
import com.zalvalia.R;
import com.zalvalia.RechargeActivity;
import com.zalvalia.UserInfoActivity;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppNoteTotal;
import com.zalvalia.entities.AppUserInfo;
import com.zalvalia.entities.User;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.local.CommonLocal;
import com.zalvalia.local.MainPreferences;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.LoadDialog;

public class MyFragment extends StatefulFragment implements View.OnClickListener {
	private Button btnCreateUser;
	private PullToRefreshScrollView pullToRefreshScrollView;
	
	/**
	 * What-codes for the handler, one per background request type.
	 */
	private static final int HANDLER_INIT_USER = 0x01;
	private static final int HANDLER_CREATE_USER = 0x02;
	private static final int HANDLER_GETNOTE = 0x03;
	private DisplayImageOptions options;
	private ImageView ivHeadportrait;
	private TextView tvUsername;
	private TextView showMessage;
	private TextView tvCoin;
	private String coin;
	private Dialog dialog;

	/**
	 * Set on every resume and after a user is created; onClick, loginUser and the info fetch read
	 * it.
	 */
	private User user = null;
	/**
	 * Written by the note worker thread before it posts HANDLER_GETNOTE, so SetNoteInfo sees a
	 * value.
	 */
	private AppNoteTotal noteTotal = null;

	private String mCode;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When finishing, only the dialog is closed and the message is ignored.
			if (isFinishing()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}
			switch (msg.what) {
			case HANDLER_INIT_USER:
				// Called before the result checks, so the pull indicator stops even on a null or
				// ZheStatus reply.
				pullToRefreshScrollView.onPullDownRefreshComplete();
				pullToRefreshScrollView.setLastUpdatedLabel(CFun.getCurrentDate());
				if (msg.obj == null) {
					break;
				}
				if (msg.obj instanceof ZheStatus) {
					break;
				}
				final AppUserInfo userInfo = (AppUserInfo) msg.obj;
				String uName = userInfo.getniceName();
				// The cached nickname is only rewritten when the server's differs.
				if (!uName.equals(user.getNickname()))
				{
					UserLocal.getInstance().setNickname(uName);
				}
				UserLocal.getInstance().setHeadportraitUrl(userInfo.getLogoUrl());
				ImageLoader.getInstance().displayImage(userInfo.getLogoUrl(), ivHeadportrait, options);

				// A server id of 0 shows the login prompt instead of name and balance.
				if (userInfo.getuId() == 0) {
					tvUsername.setText("点击登录");
					tvCoin.setText("登录后可享受更多特权");
				} else {
					tvUsername.setText(uName);
					String expDate = userInfo.getExpireDate();
					// An empty expiry date shows the coin text filled with total and given money;
					// otherwise the expiry string is shown with that date.
					if (expDate.equals("")) {
						tvCoin.setText(String.format(coin, userInfo.getTotalMoney(), userInfo.getTotalGiveMoney()));
					} else {
						tvCoin.setText(String.format(getString(R.string.usercenterbaonian), expDate));
					}
				}
				CFun.saveMoney(userInfo.getTotalMoney(), userInfo.getTotalGiveMoney(), userInfo.getExpireDate());
				// This local shadows the field, so the field keeps the object read in
				// initUserInfo.
				User user = new User();
				user.setId(userInfo.getuId());
				user.setUsername(userInfo.getuName());
				user.setNickname(userInfo.getniceName());
				user.setHeadportraitUrl(userInfo.getLogoUrl());
				user.setPhone(userInfo.getuPhone());
				user.setuFrom(userInfo.getuFrom());
				UserLocal.getInstance().login(user);
				// The note fetch is chained after a successful info reply.
				GetNoteInfo();// 获取消息
				break;
			case HANDLER_CREATE_USER:
				parseCreateUserData((ZheStatus) msg.obj);
				break;
			case HANDLER_GETNOTE:
				SetNoteInfo();
				break;
			}
		}
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_my;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);

		// Sent as the device code when creating a user.
		mCode = MainPreferences.getInstance().getMCode();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is placed inside the pull-to-refresh scroll view
		// created next.
		View contentView = inflater.inflate(R.layout.activity_my, null);

		pullToRefreshScrollView = new PullToRefreshScrollView(getActivity());
		pullToRefreshScrollView.getRefreshableView().addView(contentView);
		// Pulling down refetches account info; pulling up does nothing.
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				/** 从服务器加载数据 **/
				getUserInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});

		btnCreateUser = (Button) rootView.findViewById(R.id.btnCreateUser);
		btnCreateUser.setOnClickListener(this);

		FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
		container.addView(pullToRefreshScrollView);

		tvCoin = (TextView) contentView.findViewById(R.id.tvCoin);
		coin = getString(R.string.coin);
		tvUsername = (TextView) contentView.findViewById(R.id.tvUsername);
		ivHeadportrait = (ImageView) contentView.findViewById(R.id.ivHeadportrait);
		contentView.findViewById(R.id.userInfo).setOnClickListener(this);
		contentView.findViewById(R.id.recharge).setOnClickListener(this);
		contentView.findViewById(R.id.myOrder).setOnClickListener(this);
		contentView.findViewById(R.id.payHistory).setOnClickListener(this);
		contentView.findViewById(R.id.myComment).setOnClickListener(this);
		contentView.findViewById(R.id.feedback).setOnClickListener(this);
		contentView.findViewById(R.id.login).setOnClickListener(this);

		showMessage = (TextView) contentView.findViewById(R.id.tvNoteMessage);
		int headportrait;
		// Sex value 2 selects one placeholder, any other value the second; it is used while
		// loading, for empty URLs and on failure.
		if (CommonLocal.getInstance().getSex() == 2) {
			headportrait = R.drawable.user_img_mm;
		} else {
			headportrait = R.drawable.user_img_gg;
		}
		// Half the avatar size, so a square avatar is drawn as a circle, e.g. 120 px gives radius
		// 60.
		int cornerRadius = getResources().getDimensionPixelSize(R.dimen.my_headportrait_width_height) / 2;
		options = new DisplayImageOptions.Builder().showImageOnLoading(headportrait) // 资源标识符
				.showImageForEmptyUri(headportrait).showImageOnFail(headportrait).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();// 是否设置为圆角，弧度为多少
	}

	@Override
	public void onResume() {
		// Runs on every resume, so returning from login or recharge screens refetches the account.
		initUserInfo();
		super.onResume();
	}

	private void initUserInfo() {
		user = UserLocal.getInstance().getUser();
		// Only a positive id counts as an existing user; otherwise the create button and the login
		// prompt are shown.
		ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), ivHeadportrait, options);
		if (user.getId() > 0) {
			btnCreateUser.setVisibility(View.GONE);
			pullToRefreshScrollView.setVisibility(View.VISIBLE);
			getUserInfo();
		} else {
			btnCreateUser.setVisibility(View.VISIBLE);
			tvUsername.setText("点击登录");
			tvCoin.setText("登录后可享受更多特权");
		}
	}

	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the id from the field on the worker thread.
				Object userInfo = UserUtils.getUserInfo(user.getId());
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER, userInfo));
			}
		}).start();
	}

	

	@Override
	public void onClick(View v) {
		// While no user exists, every click but the create-user button goes to login.
		if (user.getId() <= 0 && v.getId() != R.id.btnCreateUser) {
			loginUser();
		} else {
			switch (v.getId()) {
			case R.id.userInfo:// 用户信息
				loginUser();
				break;
			case R.id.recharge:// 充值
				startActivity(new Intent(getActivity(), RechargeActivity.class));
				break;
			case R.id.payHistory:// 消费记录
				startActivity(new Intent(getActivity(), PayHistoryActivity.class));
				break;
			case R.id.myOrder:// 我的订阅
				// 我的订单
				startActivity(new Intent(getActivity(), OrderHistoryActivity.class));
				break;
			case R.id.myComment:// 我的评论
				startActivity(new Intent(getActivity(), MyCommentActivity.class));
				break;
			case R.id.login:// 登录
				loginUser();
				break;
			case R.id.feedback:// 意见反馈
				startActivity(new Intent(getActivity(), FeedBackActivity.class));
				break;
			case R.id.btnCreateUser:// 创建用户
				createUser();
				break;
			}
		}
	}

	private void loginUser() {
		// For uFrom 10 with no phone: a user with no given money, no money and no expiry goes to
		// LoginActivityOther, otherwise to LoginActivity with isLogin false to bind a phone;
		// everyone else goes to UserInfoActivity.
		if(user.getuFrom()==10) {
			if(user.getPhone().equals("")) {//未绑定手机号
				if(UserLocal.getInstance().getGiveMoneyTotal()<=0 && UserLocal.getInstance().getMoneyTotal()<=0 && UserLocal.getInstance().getExpDate().equals("")){
					startActivity(new Intent(getActivity(), LoginActivityOther.class));
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("isLogin", false);// 绑定手机号
					startActivity(intent);
				}
			}else {//绑定过手机号
				startActivity(new Intent(getActivity(), UserInfoActivity.class));
			}
		}else {
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
		}
	}

	private void createUser() {
		// Created lazily once and reused for later creation requests.
		if (dialog == null) {
			dialog = new LoadDialog(getActivity(), R.style.dialog);
		}
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				ZheStatus userStatus = UserUtils.createUser(mCode);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_USER, userStatus));
			}
		}).start();
	}

	private void parseCreateUserData(ZheStatus status) {
		// Closed first so every outcome ends the spinner; a null status means no reply and shows
		// the network error.
		dialog.dismiss();
		if (status == null) {
			showToast(R.string.error_not_network);
		} else {
			switch (status.getErrStatus()) {
			case 200:
				user = new User();
				// The returned object code becomes the id and the base of the username;
				// initUserInfo then hides the create button and fetches the account.
				user.setId(status.getObjCode());
				user.setUsername(CFun.makeUserName(status.getObjCode()));
				UserLocal.getInstance().login(user);
				initUserInfo();
				break;
			default:
				showToast(status.getErrorMessage());
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Drops pending replies so the handler does not touch a destroyed view.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void GetNoteInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The id is read fresh from local storage; a result that is not an AppNoteTotal
				// posts no message.
				int uid = UserLocal.getInstance().getUser().getId();
				if (uid > 0) {
					Object result = UserUtils.GetNoteInfo(uid);
					if (result instanceof AppNoteTotal) {
						noteTotal = (AppNoteTotal) result;
						handler.sendMessage(handler.obtainMessage(HANDLER_GETNOTE));
					}
				}
			}
		}).start();
	}

	private void SetNoteInfo() {
		// A positive count shows the badge with the number; otherwise it is hidden and reset to
		// "0". MainActivity receives the count in both cases.
		if (noteTotal.getCmd() > 0) {
			showMessage.setText(String.valueOf(noteTotal.getCmd()));
			showMessage.setVisibility(View.VISIBLE);
		} else {
			showMessage.setText("0");
			showMessage.setVisibility(View.GONE);
		}
		((MainActivity) getActivity()).SetFootShowMessage(noteTotal.getCmd());
	}
}
