/*
 * Two-step guide screen. The first tap on the full-screen view swaps its background to the second
 * image. The next tap stores isFirst as true through SPFUtile, opens MainVoicesActivity and
 * finishes, so Back does not return here.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordavo.voice.R;
import com.dordavo.voice.util.SPFUtile;

/**
 * 
 * 类功能简述： 导航页
 *
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
   
   private View f_view;
   private int step = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        InitView();
    }

    private void InitView() {
    	f_view= findViewById(R.id.f_view);
        f_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.equals(f_view)){
			// step only ever holds 0 or 1.
			if(step == 0){
				f_view.setBackgroundResource(R.drawable.vc_guige_2);
				step ++;
			}else{
				SPFUtile.saveIsFirst("isFirst", true, this);
				startActivity(new Intent(this, MainVoicesActivity.class));
				finish();
			}
		}		
	}
}
