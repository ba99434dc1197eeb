/*
 * Vertical grid of single-choice options built from a list of name/value pairs. InitData copies
 * the list, inflates one row layout for each group of `row` items, and makes each cell a click
 * target. A click goes through setSelectOne, which leaves only the clicked cell selected and
 * records its index; the getters then read the chosen pair from the copied list at that index.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavo.voice.R;

import java.util.ArrayList;
import java.util.List;

public class AdditionalTypeView extends LinearLayout implements View.OnClickListener {
	Context          mContext;
	/**
	 * One cell view per option, indexed the same way as lists; rebuilt by every non-empty InitData
	 * call.
	 */
	View[]           allItemView;
	private List<OrderTypeModel> lists;
	/**
	 * Index into lists. InitData resets it to 0 and also marks the first cell as selected.
	 */
	private int             selected = 0;//当前被选中的位置
    public AdditionalTypeView(Context context,AttributeSet attrs) {
		super(context,attrs);
		InitView(context);
	}
	private void InitView(Context context){
		mContext = context;
		lists = new ArrayList<AdditionalTypeView.OrderTypeModel>();
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 
	 * @param lists              所有类目
	 * @param row                每行有多少项
	 * @param type  1或者2       选择类型 （item_types 或者  field_types）
	 */
	public void InitData(List<OrderTypeModel> lists,int row,int type){
		// The caller's list is copied, so later changes to it do not affect this view.
		this.lists.clear();
		selected = 0;
		// A null or empty list leaves lists empty and selected at 0, so getSelectedValue returns
		// 0. The existing child views are not removed in that case.
		if(lists!=null&&lists.size()>0){
			this.lists.addAll(lists);
			allItemView = new View[lists.size()];
			int InitRow = row;
			// A row size of zero or less is treated as one item per row, which also keeps the
			// division below away from zero.
			if(InitRow<=0){
				InitRow = 1;
			}
			removeAllViews();
			// Ceiling division: 7 items at 2 per row give 3 + 1 = 4 rows.
			int allRows = lists.size()/InitRow + (lists.size()%InitRow>0? 1:0);
			for(int i = 0;i<allRows;i++){
				ViewGroup item = null;
			    if(type == 1)
			    	item = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.item_additional_type1, null);
			    else
			    	item = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.item_additional_type2,null);
			    // Each row layout needs views with the ids item0 to item(row-1) and info_item0 to
			    // info_item(row-1); they are looked up by name at runtime.
			    for(int j = 0;j<InitRow;j++){
			    	// Flat position of cell j in row i; for example, row 1, column 1 at 2 per row
			    	// gives 1*2+1 = 3.
			    	int currentPosition = i*InitRow+j;
			    	  View  itemCheckBox = item.findViewById(getResources().getIdentifier("item"+j, "id", mContext.getPackageName()));
				      TextView   item_info = (TextView)item.findViewById(getResources().getIdentifier("info_item"+j, "id", mContext.getPackageName()));
			    	if(currentPosition<lists.size()){
			    		allItemView[currentPosition] = itemCheckBox;
			    		item_info.setText(lists.get(currentPosition).getName());
			    		allItemView[currentPosition].setOnClickListener(this);
			    		if(currentPosition==0){
			    			allItemView[currentPosition].setSelected(true);
			    		}
			    	}else{
			    		// Cells past the last item in the final row are hidden but keep their
			    		// space, so the columns stay aligned.
			    		itemCheckBox.setVisibility(View.INVISIBLE);
			    	}
			    }
			    // Every row is full width and gets the fixed item_height dimension.
			    int itemHeight = getResources().getDimensionPixelSize(R.dimen.item_height);
			    LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
				addView(item,linearLp);
			}
		}
	}

	@Override
	public void onClick(View view) {
		setSelectOne(view);
	}
	
	private void setSelectOne(View view) {
		// Compares the clicked view with every cell, so only the clicked cell stays selected and
		// all the others are cleared.
		for(int i= 0;i<allItemView.length;i++) {
			if(view.equals(allItemView[i])) {
				selected = i;
				allItemView[i].setSelected(true);
			}else {
				allItemView[i].setSelected(false);
			}
		}
	}
	
	/**
	 * 返回当前被选中类型的值
	 * @return
	 */
	public int getSelectedValue(){
		// Returns 0 when no options have been loaded.
		return 	lists.isEmpty() ? 0 : lists.get(selected).getValue();
	}
	
	
	/**
	 * 返回当前被选中类型的名称
	 * @return
	 */
	public String getSelectedName(){
		return lists.get(selected).getName();
	}
	
	/**
	 * Name/value holder for one option. The name is shown in its cell, and the value is what
	 * getSelectedValue returns.
	 */
	public static class OrderTypeModel {
		private String Name;
		private int    Value;
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public int getValue() {
			return Value;
		}
		public void setValue(int value) {
			Value = value;
		}
		
	}
}
