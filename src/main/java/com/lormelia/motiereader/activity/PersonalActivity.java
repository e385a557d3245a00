/*
 * Shows the account tab: name, avatar, balance, reading tickets, member level with a growth bar,
 * and a list of rows leading to other screens. Each onResume compares the stored token with the
 * one last shown. On a change it clears the built views and then either fetches the account
 * through getData, which stores mData and calls setView, or shows a logged-out state. Tapping the
 * avatar slides up a chooser; a gallery pick or a camera shot goes through CropperActivity, and
 * the cropped file becomes the avatar. Tapping the name opens NickName, whose result updates the
 * shown name.
 */
package com.lormelia.motiereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.PersonalBean;
import com.lormelia.motiereader.bean.TickBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;
import com.lormelia.motiereader.view.CircleImageView;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

public class PersonalActivity extends LormeliaBaseActivity implements View.OnClickListener {

	private TextView chongzhi, levon, exp, name, money, xiangce_text, paizhao_text, cancel_text, yueduquan;
	/**
	 * Name of the camera shot, set by selectCamera and read when TAKE_PICTURE returns; it is kept
	 * in the saved state so the path can be rebuilt if the activity is recreated while the camera
	 * is open.
	 */
	private String fileName;
	private RelativeLayout exp_layout;
	private LinearLayout touxiang_choice_layout, else_layout, exp_view;
	private View bg_layout, setting;
	/** The login the screen shows: the tab stays open while the user logs in, switches account or logs out. */
	private String token;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; NickName answers
	 * NICK_NAME with result code 5 rather than RESULT_OK.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int CROP_PICTURE = 2;
	private static final int CHOOSE_PICTURE = 3;
	private static final int NICK_NAME = 4;

	/**
	 * Camera shots are written under vCar/images/screenshots on external storage, a directory
	 * selectCamera creates on demand.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, "vCar");
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/" + "screenshots");
	Animation animation;

	Animation animation1;

	/**
	 * The two halves of a member score such as "30/100", split in setView to size the growth bar.
	 */
	private String exp_s;
	private String exp_x;
	private File mBitFile;

	private CircleImageView icon;

	/**
	 * Labels of the rows that follow the first two data rows; row i uses items[i - 2], and
	 * btnListener positions 2 to 5 open the matching screens.
	 */
	private String[] items = new String[] { "消费记录", "充值记录", "消息", "意见反馈" };

	/**
	 * The fetched account; it is null before the first reply and again after a token change, which
	 * the bg_layout click checks.
	 */
	private PersonalBean<TickBean> mData;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.mt_personal);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}

		animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);// 上移动画

		animation1 = AnimationUtils.loadAnimation(mContext, R.anim.top_to_bottom);// 下移动画
	};

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	@Override
	protected void initView() {

		yueduquan = (TextView) findViewById(R.id.yueduquan);

		xiangce_text = (TextView) findViewById(R.id.xiangce_text);
		paizhao_text = (TextView) findViewById(R.id.paizhao_text);
		cancel_text = (TextView) findViewById(R.id.cancel_text);
		touxiang_choice_layout = (LinearLayout) findViewById(R.id.touxiang_choice_layout);
		else_layout = (LinearLayout) findViewById(R.id.else_layout);
		exp_view = (LinearLayout) findViewById(R.id.exp_view);
		exp_layout = (RelativeLayout) findViewById(R.id.exp_layout);
		chongzhi = (TextView) findViewById(R.id.chongzhi);
		name = (TextView) findViewById(R.id.name);
		levon = (TextView) findViewById(R.id.levon);
		exp = (TextView) findViewById(R.id.exp);
		icon = (CircleImageView) findViewById(R.id.icon);
		money = (TextView) findViewById(R.id.money);
		bg_layout = findViewById(R.id.bg_layout);
		setting = findViewById(R.id.setting);
	}

	/**
	 * Renders mData, which must be non-null with at least two entries in its data list, since
	 * entry 0 fills the ticket count and rows 0 and 1 read entries 0 and 1. Views are only added
	 * here, so callers clear else_layout and exp_view first, as onResume does.
	 */
	private void setView(){

			
			yueduquan.setText("阅读券 : " + mData.getData().get(0).getNumber());
			// The balance string is scaled by 100 and rounded to the nearest unit. For
			// example, "12.5" gives 1250.
			money.setText( "磨铁币 : "+ (int)Math.round(Double.parseDouble(mData.getUserBalance())*100));

			// Only level "0" is grey; any other value, including "-1" for non-members, gets the
			// orange colour.
			if (mData.getMemberLevel().equals("0")) {
				levon.setTextColor(getResources().getColor(R.color.C_999999));
			} else {
				levon.setTextColor(getResources().getColor(R.color.C_F46A0E));
			}

			if (mData.getMemberLevel().equals("-1")) {
				levon.setText("非会员");
				exp_layout.setVisibility(View.GONE);
				exp.setText("成长值:" + mData.getMemberScore());
			} else {
				exp.setText("成长值:" + mData.getMemberScore());
				levon.setText("V" + mData.getMemberLevel());
				exp_layout.setVisibility(View.VISIBLE);

				// The score is split at its last slash: for "30/100", i is 2, exp_s is "30" and
				// exp_x is "100", giving a scale of 0.3.
				int i = mData.getMemberScore().lastIndexOf("/");
				exp_s = mData.getMemberScore().subSequence(0, i) + "";
				exp_x = mData.getMemberScore().substring(i + 1, mData.getMemberScore().length());

				View v = View.inflate(mContext, R.layout.mt_personal_exp_item, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				int barWidth = PublicUtil.dip2px(mContext, 150);// 需要改为实际的长度
				double scale = Double.parseDouble(exp_s) / Double.parseDouble(exp_x);
				int filledWidth = (int) (barWidth * scale);
				// The item is shifted left by the unfilled width. For example, with barWidth 300px and
				// 30/100, filledWidth is 90 and the margins are -210 and 210.
				lp.setMargins(filledWidth - barWidth, 0, barWidth - filledWidth, 0);
				exp_view.addView(v, lp);

			}

			name.setText(mData.getUserName());

			String email = mData.getUserEmail();

			// A non-empty "dsf_icon" preference overrides the icon from the server; the email read
			// above is always replaced, so the variable ends up holding the image URL.
			if (SPUtil.getString("dsf_icon", "").length() > 0) {
				email = SPUtil.getString("dsf_icon", "");
			} else {
				email = mData.getUserIcon();
			}

			// Only a completed load changes the avatar; a failed or cancelled load leaves the
			// current image in place.
			imageLoader.loadImage(email, new ImageLoadingListener() {

				public void onLoadingStarted(java.lang.String imageUri, android.view.View view) {

				};

				public void onLoadingFailed(java.lang.String imageUri, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

				};

				public void onLoadingComplete(java.lang.String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
					icon.setImageBitmap(loadedImage);
				};

				public void onLoadingCancelled(java.lang.String imageUri, android.view.View view) {

				};
			});

			// The row count is the data size plus four: with two entries there are six rows, 0 and
			// 1 from the data and 2 to 5 labelled from items. Each row's index becomes its
			// btnListener position.
			for (int i = 0; i < mData.getData().size() + 4; i++) {
				View v = View.inflate(mContext, R.layout.mt_personal_item, null);
				TextView type_name = (TextView) v.findViewById(R.id.type_name);

				TextView type_num = (TextView) v.findViewById(R.id.type_num);
				ImageView image = (ImageView) v.findViewById(R.id.personal_right);
				if (i < 2) {
					type_name.setText(mData.getData().get(i).getName());
					type_num.setText(mData.getData().get(i).getNumber());
					else_layout.addView(v);
				} else {

					type_name.setText(items[i - 2]);
					type_num.setText("");
					image.setImageResource(R.drawable.mt_personal_right);
					else_layout.addView(v);
				}

				v.setOnClickListener(new btnListener(i));
			}


	}
	
	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// token starts null, so the first resume always rebuilds; later resumes rebuild only after
		// a login, logout or account switch has changed the stored token.
		if (!SPUtil.getString("token", "").equals(token)) {
			token = SPUtil.getString("token", "");
			mData = null;
			// Clearing the rows and the growth bar here keeps setView from appending a second
			// copy.
			else_layout.removeAllViews();
			exp_view.removeAllViews();
			if (SystemUtil.isLogin()) {
				getData();
			} else {
				// Logged out: the tab offers the login in place of the account.
				name.setText("登录");
				// The four account fields are blanked so values from the previous account do not
				// stay on screen.
				for (TextView text : new TextView[] { levon, exp, money, yueduquan }) {
					text.setText("");
				}
				exp_layout.setVisibility(View.GONE);
				icon.setImageResource(R.drawable.person_img);
			}
		}
	}

	/**
	 * Fetches the account with the stored token as "sd". A reply with result "1" and non-null data
	 * is stored in mData and rendered; another parsed reply shows its error message, and a syntax
	 * error shows a parse toast and leaves the screen unchanged.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("sd", SPUtil.getString("token", ""));

		RequestParams params = new RequestParams(map);

		asyncHttpClient.get(mContext, APIProtocol.getRootURL() + "accounts/i?", params, new SimpleAsyncHttpResponseHandler(mContext) {

			@Override
			public void success(String json) {
				Gson gson = new Gson();

				Type type = new TypeToken<BaseDataBean<PersonalBean<TickBean>>>() {
				}.getType();

				BaseDataBean<PersonalBean<TickBean>> result = null;

				try {
					
					result = gson.fromJson(json, type);

				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					return;
				}

				if (result != null && result.getData() != null && "1".equals(result.getResult()))
				{
					mData = result.getData();
					setView();
				}
				else if (result != null) {
					ToastAlone.showShortToast(result.getError_msg());
				}

			}

			// Left empty, so a network failure only shows the toast and keeps whatever is already
			// on screen.
			@Override
			public void returnDataError() {

			}

			@Override
			public void failure(Throwable error, String content) {

				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。" + 33);
				returnDataError();
			}
		});

	}

	@Override
	protected void setListener() {

		chongzhi.setOnClickListener(this);
		icon.setOnClickListener(this);
		name.setOnClickListener(this);
		bg_layout.setOnClickListener(this);
		setting.setOnClickListener(this);
		xiangce_text.setOnClickListener(this);
		paizhao_text.setOnClickListener(this);
		cancel_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Logged out, the avatar and the name open the login, as the old home screen's avatar did.
		if (!SystemUtil.isLogin() && (v == icon || v == name)) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.name:
			startActivityForResult(new Intent(mContext, NickName.class), NICK_NAME);
			break;
		// The account screen gets the balance scaled by 100 as in setView, the counts from data
		// entries 0 and 1, and the level, score and gold ticket; nothing happens until mData has
		// loaded.
		case R.id.bg_layout:
			if (mData != null) {
				startActivity(new Intent(mContext, Account.class).putExtra("money", (int) Math.round(Double.parseDouble(mData.getUserBalance()) * 100))
						.putExtra("notes", mData.getData().get(0).getNumber()).putExtra("vip", mData.getMemberLevel())
						.putExtra("grow", mData.getMemberScore()).putExtra("recommend", mData.getData().get(1).getNumber())
						.putExtra("gold", mData.getGoldTicket()));
			}
			break;
		case R.id.setting:
			startActivity(new Intent(mContext, SettingActivity.class));
			break;
		case R.id.icon:
			// Shows the avatar chooser with the upward slide; each of its three buttons hides it
			// again through setAnimToBottom.
			touxiang_choice_layout.setVisibility(View.VISIBLE);
			touxiang_choice_layout.startAnimation(animation);
			break;

		case R.id.chongzhi:
			startActivity(new Intent().setClass(mContext, RechargePage.class));
			break;

		case R.id.xiangce_text:

			// The chooser is hidden before the storage check, so a missing SD card still closes
			// it.
			setAnimToBottom();
			/**
			 * 检测sdcar是否存在
			 */
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
				return;
			}
			selectPhoto();
			break;
		case R.id.paizhao_text:

			setAnimToBottom();
			/**
			 * 检测sdcar是否存在
			 */
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
				return;
			}
			selectCamera();
			break;
		case R.id.cancel_text:
			setAnimToBottom();
			break;
		default:
			break;
		}

	}

	/**
	 * Flow: TAKE_PICTURE or CHOOSE_PICTURE opens CropperActivity with a file path, and
	 * CROP_PICTURE shows the cropped picture as the avatar. Apart from NickName's 5 with the new
	 * "nick", any result other than RESULT_OK is ignored.
	 */
	protected void onActivityResult(final int requestCode,  final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked apart from the RESULT_OK switch because NickName reports success with code 5.
		if (requestCode == NICK_NAME && resultCode == 5) {
			name.setText(data.getStringExtra("nick"));
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// Rebuilds the path the camera wrote to from the saved fileName and hands it to
				// CropperActivity, whose reply comes back as CROP_PICTURE.
				File f = new File(FILE_PIC_SCREENSHOT, fileName);
				Intent intent_TAKE_PICTURE = new Intent(PersonalActivity.this,
						CropperActivity.class);
				intent_TAKE_PICTURE.putExtra("path", f.getAbsolutePath());
				startActivityForResult(intent_TAKE_PICTURE, CROP_PICTURE);
				break;

			case CROP_PICTURE:
				// The cropped file's path is read from the "path" extra of the reply.
				String path = data.getStringExtra("path");
				setImage(path);
				break;
			case CHOOSE_PICTURE:
                
				if (data == null)
					break;
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through its DATA column, and
				// the cursor is closed on every way out. A URI without one passes its path
				// straight on.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] {
						MediaStore.Images.Media.DATA
					}, null, null, null);
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (!cursor.moveToFirst() || dataIndex < 0) {
						cursor.close();
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					String path_CHOOSE_PICTURE = cursor.getString(dataIndex);
					cursor.close();
					Intent intent_CHOOSE_PICTURE = new Intent(PersonalActivity.this,
							CropperActivity.class);
					intent_CHOOSE_PICTURE.putExtra("path", path_CHOOSE_PICTURE);
					startActivityForResult(intent_CHOOSE_PICTURE, CROP_PICTURE);
				} else {
					Intent intent_uri = new Intent(PersonalActivity.this,
							CropperActivity.class);
					intent_uri.putExtra("path", uri.getPath());
					startActivityForResult(intent_uri, CROP_PICTURE);
				}

				break;
			default:
				break;
			}

		}

	}
	
    /**
     * Decodes the file at path straight into the avatar and records it in mBitFile.
     */
    private void setImage(String path){
	    mBitFile = new File(path);
	    icon.setImageBitmap(BitmapFactory.decodeFile(path));
	}
	 

	/**
	 * Hides the chooser at once and plays the downward slide on it.
	 */
	private void setAnimToBottom() {
		touxiang_choice_layout.setVisibility(View.GONE);
		touxiang_choice_layout.startAnimation(animation1);
	}

	/**
	 * 从本地选取图片
	 * */
	private void selectPhoto() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * 从相机拍照选取图片
	 * */
	private void selectCamera() {
		// The file name is the current time in milliseconds plus ".jpg", so each shot gets a new
		// file; it is stored in fileName before the camera starts because onActivityResult
		// rebuilds the path from it.
		fileName = String.valueOf(new Date().getTime()) + ".jpg";
		File filePath = FILE_PIC_SCREENSHOT;

		/* 判断目录是否存在 */
		if (!filePath.exists()) {
			/* 不存在则建立此档案所包含父路径 */
			filePath.mkdirs();
		}

		Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(filePath, fileName);

		Uri u = Uri.fromFile(f);
		intent_camera.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		// EXTRA_OUTPUT makes the camera write the full picture to this file instead of returning
		// it in the result intent.
		intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(intent_camera, TAKE_PICTURE);
	}

	/**
	 * Asks the system crop action for a square 1:1 JPEG of outputX by outputY pixels, with the
	 * bitmap returned in the result intent because return-data is true.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}


	/**
	 * Click handler for the rows built in setView; position is the row index, positions 2 to 5
	 * open Personal_Consume, Personal_Recharge, MessageActivity and FeedBackActivity, and rows 0
	 * and 1 do nothing.
	 */
	class btnListener implements View.OnClickListener {
		private int position = 0;

		private btnListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (position) {

			case 2:
				android.content.Intent intent = new android.content.Intent(PersonalActivity.this,Personal_Consume.class);
				startActivity(intent);
				break;

			case 3:
				android.content.Intent intent1 = new android.content.Intent(PersonalActivity.this,Personal_Recharge.class);
				startActivity(intent1);
				break;
			case 4:
				startActivity(new Intent().setClass(mContext,MessageActivity.class));
				break;
			case 5:
				startActivity(new Intent().setClass(mContext, FeedBackActivity.class));
				break;
			}
		}

	}



}
