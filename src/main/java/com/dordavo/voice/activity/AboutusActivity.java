package com.dordavo.voice.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dordavo.voice.R;
import com.dordavo.voice.util.DeviceUtils;

import java.util.Calendar;

/**
 * 
 * 类功能简述： 版本号
 *
 */
public class AboutusActivity extends BaseActivity {
    private TextView   versionTextView;
    private TextView   copyRightTextView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        InitView();
    }
    
    private void InitView() {
        setBaseTitle("关于我们");
        setBaseCloseView();
        versionTextView=(TextView) findViewById(R.id.version);
        versionTextView.setText("V "+ DeviceUtils.getVersion(this));
        String textString=getResources().getString(R.string.copy_right);
        // String.replace changes every occurrence, so any other uppercase X in the resource text
        // would also become the year.
        textString=textString.replace("X", getYear());
        copyRightTextView=(TextView) findViewById(R.id.copy_right);
        copyRightTextView.setText(textString);
    }
    
	private String getYear(){
		 // The year comes from the device clock and its default time zone at the moment the screen
		 // is built.
		 Calendar  mCalendar = Calendar.getInstance();
		return mCalendar.get(Calendar.YEAR)+"";
	}
    
    
}
