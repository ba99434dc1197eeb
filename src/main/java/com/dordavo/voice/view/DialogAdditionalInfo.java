/*
 * Dialog that collects item and field types plus free-text notes for a recording, then hands off
 * to the upload dialog. getData stores the file and its local model and starts GetOrderParamsAsyn,
 * whose callback InitData fills both type grids. On submit, the choices and notes are packed into
 * an UploadAudioModel and passed with the file to a DialogUpload, and this dialog closes. A
 * FragmentSecond or a RecordingFinishView can be attached through the chained setters and is
 * forwarded to the upload dialog.
 */
package com.dordavo.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.FragmentSecond;
import com.dordavo.voice.asyn.GetOrderParamsAsyn;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.UploadAudioModel;
import com.dordavo.voice.util.Utility;

import java.io.File;
import java.util.List;

/**
 * Description        补录信息 并上传
 */
public class DialogAdditionalInfo extends Dialog implements View.OnClickListener{
	Context              mContext;
    private RecordingFinishView mRecordingView;
	private View          price_web;
	private AdditionalTypeView  item_types;
	private AdditionalTypeView  field_types;
	private EditText           field_notes;
	private EditText           item_notes;
	private View               submitView;
	private File                file;
	private LocalFileModel      mLocalFileModel;
	private DialogUpload        mDialogUpload;
	public DialogAdditionalInfo(Context context) {
		super(context,R.style.FDialog);
		this.mContext = context;
		// The application object supplies the user token for the price page.
		mApp = (BaseApplication)mContext.getApplicationContext();
		setContentView(R.layout.dialog_additionalinfo);
		InitWindow();
		InitView();
	}

	private void InitWindow(){
		// Makes the dialog span the full screen width; the height keeps the style's value.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width           = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);	
	}

	private void InitView() {

	    price_web  = findViewById(R.id.price_web);
		price_web.setOnClickListener(this);
		item_types = (AdditionalTypeView)findViewById(R.id.item_types);
		item_notes = (EditText)findViewById(R.id.item_notes);
		field_types= (AdditionalTypeView)findViewById(R.id.field_types);
		field_notes= (EditText)findViewById(R.id.field_notes);
	    submitView = findViewById(R.id.submit);
		submitView.setOnClickListener(this);

	}


	/**
	 * Must be called before submit, because submit reads the title from mLocalFileModel. It
	 * returns this so calls can be chained, for example with show().
	 */
	public DialogAdditionalInfo getData(File file,LocalFileModel localFileModel){
		this.file = file;
		this.mLocalFileModel  = localFileModel;
		new GetOrderParamsAsyn(mContext).setmDialog(this).execute();
		return this;
	}

	@FCallback(name=GetOrderParamsAsyn.class)
	public void InitData(List<AdditionalTypeView.OrderTypeModel> ItemTypeLists,List<AdditionalTypeView.OrderTypeModel> FieldTypeLists) {

		// Item types are laid out two per row with row layout 1; field types four per row with row
		// layout 2.
		item_types.InitData(ItemTypeLists, 2, 1);
		field_types.InitData(FieldTypeLists,4, 2);

	}

	@Override
	public void onClick(View view) {
		if(view.equals(price_web)){
			// Opens the service price page in an in-app web activity, passing the current user
			// token as a query parameter.
			Utility.openWebActivity(mContext, "https://services.priceinfo.example/AndroidApp/Price?token="+mApp.getUserToken(),"服务说明");
		}else if(view.equals(submitView)){
			// The type values come from getSelectedValue, which gives 0 if that grid was never
			// filled.
			UploadAudioModel uModel = new UploadAudioModel();
			uModel.setAudioName(mLocalFileModel.getTitle());
			String FeildRemark = field_notes.getText().toString();
			uModel.setFeildRemark(FeildRemark);
			uModel.setFieldType(field_types.getSelectedValue());
			String ItemRemark = item_notes.getText().toString();
			uModel.setItemRemark(ItemRemark);
			uModel.setItemType(item_types.getSelectedValue());
			// The upload dialog is created once and reused on later submits. FragmentSecond takes
			// precedence when both targets are set, and a target set after this first creation is
			// not forwarded.
			if(mDialogUpload ==null){
				mDialogUpload =  new DialogUpload(mContext);
				if(mFragmentSecond!=null)
					mDialogUpload.setmFragmentSecond(mFragmentSecond);
				else if(mRecordingView!=null)
					mDialogUpload.setmRecordingView(mRecordingView);
			}
			// The upload dialog is shown before this dialog is dismissed.
			mDialogUpload.InitData(file,mLocalFileModel,uModel).show();
			dismiss();
		}
	}

	private FragmentSecond mFragmentSecond;
	BaseApplication mApp;
	/**
	 * Chained setter. The target must be set before the first submit to reach the upload dialog.
	 */
	public DialogAdditionalInfo setmFragmentSecond(FragmentSecond fragmentSecond) {
		this.mFragmentSecond = fragmentSecond;
		return this;
	}
	
	public DialogAdditionalInfo setmRecordingView(RecordingFinishView recordingView) {
		this.mRecordingView = recordingView;
		return this;
	}

}
