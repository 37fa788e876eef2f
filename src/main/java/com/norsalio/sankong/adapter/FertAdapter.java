/*
 * Feeds a list of FertilizerObject rows to an Android list view, using one of two row layouts
 * picked by the flag given at construction. When the flag equals NewConstant.NoWeightFlag, each
 * row shows only the name. Otherwise each row shows the name and the weight with the kg suffix,
 * and the last row is drawn as a "+" entry instead.
 */
package com.norsalio.sankong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalio.sankong.NewConstant;
import com.norsalio.sankong.activity.R;
import com.norsalio.sankong.model.FertilizerObject;

import java.util.ArrayList;
import java.util.List;

public class FertAdapter extends BaseAdapter{

	Context mContext;
	int mLayoutResId,layoutFlag;
	private String KG = null;

	List<FertilizerObject> ferts = new ArrayList<FertilizerObject>();
	
	/**
	 * The flag is stored so that getView picks the same branch as the layout chosen here. The list
	 * is held by reference, so rows reflect its contents at draw time.
	 */
	public FertAdapter(Context mContext, String fertName, List<FertilizerObject> ferts, int fertFlag){
		this.mContext = mContext;
		this.ferts = ferts;
		// The unit suffix is read once here instead of once per row in getView.
		KG = mContext.getResources().getString(R.string.kg);
		this.layoutFlag = fertFlag;
		mLayoutResId = getLayoutResId(fertFlag);
	}
	
	@Override
	public int getCount(){
		return ferts.size();
	}

	@Override
	public Object getItem(int position){
		return ferts.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FertilizerObject fert = ferts.get(position);
		// A recycled row always comes from the same layout, because mLayoutResId is fixed per
		// adapter, so the ids looked up below exist in it.
		if (convertView == null) {
			convertView = View.inflate(mContext, mLayoutResId, null);
		}
		
		if(layoutFlag == NewConstant.NoWeightFlag){
			TextView fertName = (TextView) convertView.findViewById(R.id.fertilizeName);
			fertName.setText(fert.getNAME());
		}else{
			TextView fertName = (TextView) convertView.findViewById(R.id.organic_fertilizeName);
			TextView fertCount = (TextView) convertView.findViewById(R.id.organic_fertilizer1Count);
			fertName.setText(fert.getNAME());
			// For example, a weight of 12.5 shows as "12.5" followed by the kg text.
			fertCount.setText(String.valueOf(fert.getWeight()) + KG);

			// the last item is the "add" entry
			if(position == (ferts.size() - 1)){
				// This overwrites the values set just above: the name cell gets "+" and the
				// object's name moves into the count cell.
				fertName.setText("+");
				fertCount.setText(fert.getNAME());
			}
		}
		
		return convertView;
	}
	
	private int getLayoutResId(int layoutFlag){
		return layoutFlag == NewConstant.NoWeightFlag ? R.layout.adapter_fertilizerpro_item : R.layout.adapter_fieldpro_organic_item;
	}
}
