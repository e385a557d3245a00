/*
 * Decodes the picture once in initData and keeps it in a field, so the confirm click crops that
 * bitmap in memory instead of reading the file again. When the path does not decode, the screen
 * finishes at once. Cancel finishes without setResult, so the caller gets RESULT_CANCELED and
 * ignores it.
 */
package com.lormelia.motiereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar cropper: shows the picture at the "path" extra; confirm cuts the centred square, saves it
 * as a JPEG beside the camera shots and returns RESULT_OK with its "path".
 */
public class CropperActivity extends LormeliaBaseActivity implements View.OnClickListener {

	private ImageView crop;
	private View btn_sure, btn_cancel;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cropper);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		crop = (ImageView) findViewById(R.id.crop);
		btn_sure = findViewById(R.id.btn_sure);
		btn_cancel = findViewById(R.id.btn_cancel);
	}

	@Override
	protected void initData() {
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			ToastAlone.showShortToast("图片没找到");
			finish();
			return;
		}
		crop.setImageBitmap(bitmap);
	}

	@Override
	protected void setListener() {
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// The square's side is the shorter edge, centred on the longer one. A 400x300 picture
			// gives side 300, a left offset of (400-300)/2 = 50 and a top of 0.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			File dir = PersonalActivity.FILE_PIC_SCREENSHOT;
			// The folder is made here too, because a gallery pick reaches this screen without
			// selectCamera having created it.
			dir.mkdirs();
			File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(out);
				square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (IOException e) {
				ToastAlone.showShortToast("图片保存失败");
				// Returns without finishing, so the user stays here and can confirm again or
				// cancel.
				return;
			}
			setResult(Activity.RESULT_OK, new Intent().putExtra("path", out.getAbsolutePath()));
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
}
