/*
 * Shows one finished local recording's title, formatted length and address, and turns taps on its
 * parts into actions on that recording's file: rename, translate, delete, share, play or close.
 * InitData supplies the LocalFileModel, and until it has been given one every tap is ignored.
 * Dialogs are created lazily on first use and kept for reuse. tipsDialog is shared by the
 * too-short notice and the delete confirmation, and onDestroy dismisses and drops all three
 * dialogs. The methods marked with FCallback update the title after a rename or hide this view and
 * open the order page.
 */
package com.dordavo.voice.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.activity.OrderDetailActivity;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.global.ConstGlobal;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.LocationBean;
import com.dordavo.voice.util.ShareUtils;
import com.dordavo.voice.util.Utility;

import java.io.File;

public class RecordingFinishView extends LinearLayout implements
		View.OnClickListener {
	Context mContext;
	BaseApplication mApp;
	private View recording_root;
	private TextView titleTextView;
	private TextView lengthTextView;
	private TextView addressTextView;
	private View writeView;
	private View translateView;
	private View deleteView;
	private View sendView;
	private View closeView;

	private LocalFileModel mLocalFileModel;
	private DialogCommenTip tipsDialog;
	private DialogForChangeName writeDialog;
	private DialogAdditionalInfo mInfoDialog;

	public RecordingFinishView(Context context) {
		super(context);
		InitView(context);
	}

	public RecordingFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview nothing is inflated, so every view field stays null there.
		if (!isInEditMode()) {
			InitView(context);
		}
	}

	private void InitView(Context context) {
		mApp = (BaseApplication) context.getApplicationContext();
		mContext = context;
		View root = LayoutInflater.from(context).inflate(
				R.layout.view_recording, null);
		this.addView(root, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		recording_root = root.findViewById(R.id.recording_root);
		recording_root.setOnClickListener(this);
		titleTextView = (TextView) root.findViewById(R.id.recording_title);
		// These lookups go through this view rather than root; they resolve because root was added
		// as a child just above.
		writeView = findViewById(R.id.recording_write);
		writeView.setOnClickListener(this);
		lengthTextView = (TextView) root.findViewById(R.id.recording_length);
		addressTextView = (TextView) root.findViewById(R.id.recording_address);

		translateView = findViewById(R.id.recording_translate);
		translateView.setOnClickListener(this);

		deleteView = findViewById(R.id.recording_delete);
		deleteView.setOnClickListener(this);

		sendView = findViewById(R.id.recording_send);
		sendView.setOnClickListener(this);

		closeView = findViewById(R.id.recording_close);
		closeView.setOnClickListener(this);

	}

	/**
	 * A null model is ignored and leaves the previous recording shown; without a location the
	 * address shows a dashed placeholder.
	 */
	public void InitData(LocalFileModel mLocalModel) {
		if (mLocalModel != null) {
			mLocalFileModel = mLocalModel;
			titleTextView.setText(mLocalModel.getTitle());
			lengthTextView.setText("时长 : "
					+ Utility.FormatTimeLength(mLocalModel.getLength()));
			LocationBean mLocationBean = mLocalModel.getmLocationBean();
			if (mLocationBean != null) {
				addressTextView.setText(mLocationBean.getAddress());
			} else {
				addressTextView.setText("- - - - - -");
			}

		}

	}

	@Override
	public void onClick(View view) {
		if (mLocalFileModel != null) {
			// Rebuilt on each tap from the model's current path and file name, so a rename applied
			// through successWrite is picked up.
			final File file = new File(mLocalFileModel.getPath(),
					mLocalFileModel.getFileName());

			if (view.equals(writeView)) {
				// Created once and reused; its InitData reloads it with the current model every
				// time it is shown.
				if (writeDialog == null) {
					writeDialog = new DialogForChangeName(mContext)
							.setmRecordingView(this);
				}

				writeDialog.InitData(mLocalFileModel).show();
			} else if (view.equals(translateView)) {

				// Without a user token the login screen opens instead of the translate flow.
				if (TextUtils.isEmpty(mApp.getUserToken())) {
					mContext.startActivity(new Intent(mContext,
							LoginNewActivity.class));
				} else {
					// A length under the upload limit shows the too-short tip instead of the
					// upload dialog.
					if (mLocalFileModel.getLength() < ConstGlobal.UPLOAD_TIME_LIMIT) {
						if (tipsDialog == null) {
							tipsDialog = new DialogCommenTip(mContext);
						}
						tipsDialog
								.setTitleAndContent(
										"录音时长过短",
										"暂不支持时长"
												+ ConstGlobal.UPLOAD_TIME_LIMIT_STR
												+ "以下的录音，请录更长时间哦，客服QQ：123456789")
								.setButton("", null).show();
					} else {
						if (mInfoDialog == null) {
							mInfoDialog = new DialogAdditionalInfo(mContext)
									.setmRecordingView(this);
						}
						// The additional-info dialog opens only while the recording still exists
						// as a regular file.
						if (file.isFile()) {
							mInfoDialog.getData(file, mLocalFileModel).show();
						}
					}

				}

			} else if (view.equals(deleteView)) {
				if (tipsDialog == null) {
					tipsDialog = new DialogCommenTip(mContext);
				}
				// Reconfigures the shared tipsDialog, replacing whatever the too-short notice set.
				// Confirming deletes the file on disk, removes the model through the application
				// and hides this view when hosted by MainVoicesActivity.
				tipsDialog.setTipTitle("确定要删除吗？").setButton("", new OnClickListener() {
					@Override
					public void onClick(View v) {
						file.delete();
						mApp.deleteLocalAudio(mLocalFileModel);
						if (mContext instanceof MainVoicesActivity) {
							((MainVoicesActivity) mContext).showRecordingView(
									false, null);
						}
						tipsDialog.dismiss();
					}
				}, "", null).show();

			} else if (view.equals(sendView)) {
				// Sharing needs an Activity context and an existing file; otherwise the tap does
				// nothing.
				if (mContext instanceof Activity) {
					ShareUtils share = new ShareUtils((Activity) mContext);
					if (file.isFile()) {
						share.shareFile(file);
					}
				}

			} else if (view.equals(recording_root)) {
				// Opens PlayerActivity with pageType 1 and the whole LocalFileModel as extras.
				Intent intent = new Intent(mContext, PlayerActivity.class);
				intent.putExtra("pageType", 1);
				intent.putExtra("LocalFileModel", mLocalFileModel);
				mContext.startActivity(intent);
			} else if (view.equals(closeView)) {
				if (mContext instanceof MainVoicesActivity) {
					((MainVoicesActivity) mContext).showRecordingView(false,
							null);
				}
			}
		}

	}

	/**
	 * Keeps the model and the title text in step after a rename. The model is already set here
	 * whenever the rename dialog was opened from onClick.
	 */
	@FCallback(name = DialogForChangeName.class)
	public void successWrite(String newTitle, String newFileName) {
		mLocalFileModel.setTitle(newTitle);
		mLocalFileModel.setFileName(newFileName);
		titleTextView.setText(newTitle);
	}

	/**
	 * Hides this view in MainVoicesActivity before opening the order page for the returned unique
	 * ID.
	 */
	@FCallback(name = DialogUpload.class)
	public void successTranslate(String UniqueID) {
		if (mContext instanceof MainVoicesActivity) {
			((MainVoicesActivity) mContext).showRecordingView(false, null);
		}

		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		intent.putExtra("uniqueID", UniqueID);
		mContext.startActivity(intent);
	}

	/**
	 * Dismisses each dialog that was created and clears its reference, so a later tap builds a
	 * fresh one.
	 */
	public void onDestroy() {
		if (writeDialog != null) {
			writeDialog.dismiss();
			writeDialog = null;
		}
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
			mInfoDialog = null;
		}
		if (tipsDialog != null) {
			tipsDialog.dismiss();
			tipsDialog = null;
		}

	}

}
