/*
 * Full-screen popup that shows the value of getShareReadSendQuan formatted into the sendQuan
 * string, with a short shake of the red packet view. The window is focusable over a dimmed
 * background. A touch listener on the root view closes it when a tap is released above or below
 * the pop_layout box.
 */
package com.lormelia.motiereader.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.ShareReadBean;

public class RedPackPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView tv_quan;

	@SuppressWarnings("deprecation")
	public RedPackPopupWindow(Activity context, ShareReadBean shareReadBean) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog_congratulate, null);
		RelativeLayout redpackage=(RelativeLayout) mMenuView.findViewById(R.id.redpackage);
		tv_quan=(TextView) mMenuView.findViewById(R.id.tv_quan);
		String sendQuan=String.format(context.getString(R.string.sendQuan),shareReadBean.getShareReadSendQuan());
		tv_quan.setText(sendQuan);
		startShakeAnimation(redpackage);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Returns true for every event, so the root view consumes all touches. Only ACTION_UP
			// compares the release y with pop_layout's top and bottom; the horizontal position is
			// never checked. Example: top 300, bottom 900; a release at y 200 or 950 dismisses,
			// one at 500 keeps the popup open.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=mMenuView.findViewById(R.id.pop_layout).getBottom();
				int ey = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (ey < height) {
						dismiss();
					}else if(ey>y){
						dismiss();
					}
				}
				return true;
			}
		});

	}
	private void startShakeAnimation(View view) {

		// Rocks the view from 6 to -6 degrees about its centre; the one repeat plays it twice, 400
		// ms in all.
		RotateAnimation animation = new RotateAnimation(6f, -6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setRepeatCount(1);
		view.startAnimation(animation);
	}
}
