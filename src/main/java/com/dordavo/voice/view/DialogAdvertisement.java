/*
 * Full-screen promotional image dialog whose tap action depends on the hosting activity. The
 * constructor records the context as an OrderDetailActivity or a MainVoicesActivity. InitData
 * shows a bundled drawable or loads an image from imgUri, sizing the view from the display.
 * Tapping the image either starts order sharing or opens ActivityUrl with PlanID, and every tap
 * closes the dialog.
 */
package com.dordavo.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.activity.OrderDetailActivity;
import com.dordavo.voice.util.Utility;

/**
 * Description   主页  每次第一次打开弹出显示   (或者活动页)
 */
public class DialogAdvertisement extends Dialog implements View.OnClickListener{
	Context  context ;
	private View    f_close_view;
	private ImageView f_function_view;
	private OrderDetailActivity mDetailActivity; 
	private MainVoicesActivity  mMainActivity;
	private String  ActivityUrl;
	private String  PlanID;
	BitmapUtils mBitmapUtils;
	BaseApplication mApp;
	public DialogAdvertisement(Context context) {
		super(context,R.style.FDialog);
		this.context = context;
		mApp = (BaseApplication)context.getApplicationContext();
		// Only these two activity types get an image action; with any other context a tap just
		// closes the dialog.
		if(context instanceof OrderDetailActivity)
			mDetailActivity = (OrderDetailActivity)context;
		else if(context instanceof MainVoicesActivity)
			mMainActivity = (MainVoicesActivity)context;
		setContentView(R.layout.dialog_advertisement);
		InitWindow();
		InitView();
	}

	private void InitView() {
		f_close_view    = findViewById(R.id.f_close_view);
		f_close_view.setOnClickListener(this);
		f_function_view = (ImageView)findViewById(R.id.f_function_view);
		f_function_view.setOnClickListener(this);

	}

	/**
	 * Type 0 shows a resource image, using the default advertisement drawable when imgResId is 0.
	 * Any other type loads imgUri through BitmapUtils, with the same fallback when imgUri is
	 * empty.
	 */
	public void InitData(int type,int imgResId,String imgUri,String ActivityUrl){
		this.ActivityUrl = ActivityUrl;
		mBitmapUtils = new BitmapUtils(context);
		if(type == 0){
			if(imgResId != 0){
				f_function_view.setImageResource(imgResId);
			}else{
				f_function_view.setImageResource(R.drawable.vc_advertisement_order);
			}
		}else{
			if(TextUtils.isEmpty(imgUri)){
				f_function_view.setImageResource(R.drawable.vc_advertisement_order);
			}else{
				mBitmapUtils.display(f_function_view, imgUri);
				BitmapFactory.Options opts=new android.graphics.BitmapFactory.Options();
				// inJustDecodeBounds reads only the image dimensions into opts, without allocating
				// pixels.
				opts.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(imgUri,opts);
				// The view width is 70% of the display width; for example, 756 px on a 1080 px
				// screen.
				int imageWidth = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth()*0.7);
			    //计算网络图片高度
				f_function_view.getLayoutParams().width  = imageWidth;
				int viewMaxHeight = (int) (getWindow().getWindowManager().getDefaultDisplay().getHeight()*0.8);
				float rate = ((float)opts.outHeight)/((float)opts.outWidth);
				int imageHeight = (int) (rate  * imageWidth);
				// The view height is set to 80% of the display height; for example, 1536 px on a
				// 1920 px screen.
				f_function_view.getLayoutParams().height = viewMaxHeight;
				
			}
		}
	}

	private void InitWindow(){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width           = WindowManager.LayoutParams.MATCH_PARENT;
		// The window fills the whole screen.
		params.height          = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);	
	}

	@Override
	public void onClick(View view) {
		// Taps on the close view only dismiss the dialog.
		if(view.equals(f_function_view)){
			if(mDetailActivity !=null){
				mDetailActivity.toShareOrder();
			}else if(mMainActivity !=null){
				// PlanID comes from setPlanID and is null if that was never called.
				Utility.MatchActivity(ActivityUrl,mMainActivity,"活动",PlanID,"");
			}
		}
		dismiss();
	}

	public void setPlanID(String PlanID){
		this.PlanID = PlanID;
	}
	
}
