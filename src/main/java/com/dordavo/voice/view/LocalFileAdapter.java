/*
 * Lists local recordings in a ListView, in the reverse of the order they are supplied. A date
 * header appears only where an item's day differs from the previous item's, and at most one row at
 * a time expands into a function bar. Each clickable view carries a map tag holding an action code
 * and a row position. The single onClick reads that tag and opens the player, toggles the bar,
 * confirms a delete, submits, renames or shares. The list is filled only by updateList, which
 * resets the expanded row; dialogs are created lazily, kept for reuse, and released by onDestroy.
 */
package com.dordavo.voice.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.FragmentSecond;
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.global.ConstGlobal;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.LocationBean;
import com.dordavo.voice.util.ShareUtils;
import com.dordavo.voice.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFileAdapter extends BaseAdapter implements View.OnClickListener {
	private DialogForChangeName mChangeDialog;
	private DialogCommenTip tipsDialog;
	private DialogAdditionalInfo mInfoDialog;
	/**
	 * Position of the row whose function bar is open; -1 means no row is open.
	 */
	private int chooseNumber = -1;
	/**
	 * Action codes stored in each clickable view's tag and switched on in onClick.
	 */
	private final int OPENORDER = 1;
	private final int SUBMITORDER = 2;
	private final int FUNCTION = 3;
	private final int CHANGENAME = 4;
	private final int SEND = 5;
	private final int DELETE = 6;
	private FragmentSecond mFragmentSecond;
	Activity mActivity;
	List<LocalFileModel> lists;
	BaseApplication mApp;

	public LocalFileAdapter(Activity activity, FragmentSecond mFragmentSecond) {
		super();
		this.mActivity = activity;
		this.mFragmentSecond = mFragmentSecond;
		mApp = (BaseApplication) mActivity.getApplication();
		lists = new ArrayList<LocalFileModel>();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it carries a tag; otherwise a new row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_local_file, null);
		}
		InitSingleView(convertView, position);
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void InitSingleView(View convertView, final int position) {
		final LocalFileModel model = lists.get(position);
		View item_root = Utility
				.getHolderView(convertView, R.id.item_root);
		setViewTag(item_root, OPENORDER, position);
		item_root.setOnClickListener(this);
		TextView item_time_date = Utility
				.getHolderView(convertView, R.id.item_time_date);
		// The first row never shows a header, and later rows show one only when their calendar day
		// differs from the row above. The header is the time text up to its first space: "D T"
		// shows "D", while text with no space, or with a space only at index 0, is shown whole.
		if (position == 0) {
			item_time_date.setVisibility(View.GONE);
		} else {
			LocalFileModel ex_model = lists.get(position - 1);
			Date date = Utility.getStringToDate(model.getTime());
			Date ex_date = Utility.getStringToDate(ex_model.getTime());
			if (date.getYear() == ex_date.getYear()
					&& date.getMonth() == ex_date.getMonth()
					&& date.getDate() == ex_date.getDate()) {
				item_time_date.setVisibility(View.GONE);
			} else {
				item_time_date.setVisibility(View.VISIBLE);
				if (model.getTime().indexOf(" ") > 0) {
					item_time_date.setText(model.getTime().substring(0,
							model.getTime().indexOf(" ")));
				} else {
					item_time_date.setText(model.getTime());
				}
			}
		}
		TextView item_title = Utility
				.getHolderView(convertView, R.id.item_title);
		item_title.setText(model.getTitle());
		TextView item_length = Utility
				.getHolderView(convertView, R.id.item_length);
		item_length.setText(Utility.FormatTimeLength(model.getLength()));
		TextView item_time = Utility
				.getHolderView(convertView, R.id.item_time);
		item_time.setText(model.getTime());
		TextView item_adress = Utility
				.getHolderView(convertView, R.id.item_adress);
		LocationBean locationBean = model.getmLocationBean();
		// Rows without a location show a dashed placeholder.
		if (locationBean == null) {
			item_adress.setText("- - - - - -");
		} else {
			item_adress.setText(locationBean.getAddress());
		}
		View item_open_function = Utility.getHolderView(
				convertView, R.id.item_open_function);
		setViewTag(item_open_function, FUNCTION, position);
		item_open_function.setOnClickListener(this);
		View item_function = Utility.getHolderView(convertView,
				R.id.item_function);
		// Only the chosen row shows its function bar and wires its buttons; every other row hides
		// the bar.
		if (position == chooseNumber) {
			item_open_function.setSelected(true);
			item_function.setVisibility(View.VISIBLE);
			InitFunctionView(item_function, position);
		} else {
			item_open_function.setSelected(false);
			item_function.setVisibility(View.GONE);
		}

	}

	private void InitFunctionView(View item_function, final int position) {
		View item_submit = Utility
				.getHolderView(item_function, R.id.item_submit);
		setViewTag(item_submit, SUBMITORDER, position);
		item_submit.setOnClickListener(this);
		View item_changename = Utility.getHolderView(item_function,
				R.id.item_changename);
		setViewTag(item_changename, CHANGENAME, position);
		item_changename.setOnClickListener(this);
		View item_send = Utility.getHolderView(item_function,
				R.id.item_send);
		setViewTag(item_send, SEND, position);
		item_send.setOnClickListener(this);
		View item_delete = Utility.getHolderView(item_function,
				R.id.item_delete);
		setViewTag(item_delete, DELETE, position);
		item_delete.setOnClickListener(this);
	}

	private void setViewTag(View view, int Function, int value) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("Function", Function);
		map.put("Value", value);
		view.setTag(map);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		@SuppressWarnings("unchecked")
		Map<String, Integer> map = (Map<String, Integer>) v.getTag();
		if (map == null)
			return;
		int value = map.get("Value");
		int Function = map.get("Function");
		final LocalFileModel model = lists.get(value);
		// The file is resolved from the model's path and file name before dispatch, and every
		// action uses it.
		final File file = new File(model.getPath(), model.getFileName());
		// Tapping a closed toggle makes its row the open one, and tapping it again closes it.
		// notifyDataSetChanged redraws the list, so an earlier open row collapses. Example: with
		// row 2 open, tapping row 5's toggle sets chooseNumber to 5 and row 2 closes.
		if (Function == FUNCTION) {
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				chooseNumber = value;
			} else {
				chooseNumber = -1;
			}
			notifyDataSetChanged();
		} else if (Function == DELETE) {
			// Delete is handled before the existence check below, so an entry whose file is gone
			// can still be removed. Confirming deletes the file, drops the model from the
			// application's store and reloads the list.
			if (tipsDialog == null) {
				tipsDialog = new DialogCommenTip(mActivity);
			}
			tipsDialog.setTipTitle("确定要删除吗？").setButton("", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					file.delete();
					mApp.deleteLocalAudio(model);
					updateList();
					tipsDialog.dismiss();
				}
			}, "", null).show();
		} else {
			// Every other action needs the file to exist; otherwise a toast asks the user to
			// record again.
			if (!file.isFile()) {
				Utility.toastGolbalMsg(mActivity,
						"文件不存在，请尝试重新录制");
				return;
			}
			switch (Function) {
			case OPENORDER:
				Intent intent = new Intent(mActivity, PlayerActivity.class);
				intent.putExtra("LocalFileModel", model);
				intent.putExtra("pageType", "1");
				mActivity.startActivity(intent);
				break;
			case SUBMITORDER:
				// Submitting needs a user token, otherwise the login screen opens. It also needs a
				// length of at least UPLOAD_TIME_LIMIT, because the check is strictly less-than,
				// so a length equal to the limit passes. Shorter takes get a tip dialog instead.
				if (TextUtils.isEmpty(mApp.getUserToken())) {
					mActivity.startActivity(new Intent(mActivity,
							LoginNewActivity.class));
				} else if (model.getLength() < ConstGlobal.UPLOAD_TIME_LIMIT) {
					if (tipsDialog == null) {
						tipsDialog = new DialogCommenTip(mActivity);
					}
					tipsDialog
							.setTitleAndContent(
									"录音时长过短",
									"暂不支持时长"
											+ ConstGlobal.UPLOAD_TIME_LIMIT_STR
											+ "以下的录音，请录更长时间哦，客服QQ：123456789")
							.setButton("", null).show();
				} else {
					// The info dialog is bound to the fragment once and then refilled with this
					// file and model on each use.
					if (mInfoDialog == null) {
						mInfoDialog = new DialogAdditionalInfo(mActivity)
								.setmFragmentSecond(mFragmentSecond);
					}
					mInfoDialog.getData(file, model).show();
				}
				break;
			case CHANGENAME:
				// The rename dialog is created once with a reference to this adapter, then loaded
				// with the tapped model.
				if (mChangeDialog == null) {
					mChangeDialog = new DialogForChangeName(mActivity)
							.setmAdapter(this);
				}
				mChangeDialog.InitData(model).show();
				break;
			case SEND:
				ShareUtils share = new ShareUtils(mActivity);
				share.shareFile(file);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Reloads from the application's store, reversing the list returned by getLocalAudio in place
	 * before copying it.
	 */
	public void updateList() {
		chooseNumber = -1;
		List<LocalFileModel> localLists = mApp
				.getLocalAudio();
		lists.clear();
		Collections.reverse(localLists);
		lists.addAll(localLists);
		notifyDataSetChanged();
	}

	public void updateList(List<LocalFileModel> localLists) {
		chooseNumber = -1;
		lists.clear();
		// The caller's list is reversed in place, so the caller also sees it reversed after this
		// call.
		Collections.reverse(localLists);
		lists.addAll(localLists);
		notifyDataSetChanged();
	}

	public void onDestroy() {
		// Dismissing and dropping the dialogs means the next use builds fresh ones.
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
			mInfoDialog = null;
		}
		if (mChangeDialog != null) {
			mChangeDialog.dismiss();
			mChangeDialog = null;
		}
		if (tipsDialog != null) {
			tipsDialog.dismiss();
			tipsDialog = null;
		}
	}

}
