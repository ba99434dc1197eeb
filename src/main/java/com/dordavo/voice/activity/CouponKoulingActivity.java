/*
 * Coupon-code screen: this activity is the only click listener for the submit button, which reads
 * the input text and shows a toast asking for a code when the field is empty.
 */
package com.dordavo.voice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dordavo.voice.R;
import com.dordavo.voice.util.Utility;

/**
 * 
 * 类功能简述： 口令优惠券
 *
 */
public class CouponKoulingActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEdit;
    private View    SubmitView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_kouling);
        InitView();
    }
    
    private void InitView(){
        setBaseTitle("口令优惠券");
        setBaseCloseView();
        inputEdit=(EditText) findViewById(R.id.input);
        SubmitView=findViewById(R.id.submit);
        SubmitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // View does not override equals, so this compares identity with the stored submit view.
        if(view.equals(SubmitView)){
            String kouling=inputEdit.getText().toString();
            // TextUtils.isEmpty treats only zero length as empty, so a code made of spaces passes
            // this check.
            if(TextUtils.isEmpty(kouling)){
                Utility.toastGolbalMsg(this, "请输入口令");
            }
        }
        
    }
}
