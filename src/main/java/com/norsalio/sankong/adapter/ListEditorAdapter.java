/*
 * Backs a list of fertilizer rows whose weight can be typed in. getView recycles row views through
 * a ViewHolder that owns one TextWatcher for the life of the view. The holder's fert field names
 * the FertilizerObject that watcher writes to, and getView re-points it each time the row is
 * reused. Edits therefore change the caller's own objects in place.
 */
package com.norsalio.sankong.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.norsalio.sankong.activity.R;
import com.norsalio.sankong.model.FertilizerObject;

import java.util.ArrayList;

/**
 * One row per fertilizer: its name and an editable weight. Each edit is written straight into the
 * fertilizer object, so getModifiedList returns the same list, edited.
 */
public class ListEditorAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FertilizerObject> list;

	public ListEditorAdapter(Context context, ArrayList<FertilizerObject> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_editor_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.editor_item_name);
			holder.weight = (EditText) convertView.findViewById(R.id.editor_item_weight);
			// Added only when the view is first inflated, so a recycled view keeps exactly one
			// watcher whatever position it later shows.
			holder.weight.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				// Text that is not a number, such as "" or ".", is taken as 0.
				public void afterTextChanged(Editable s) {
					// null while getView is filling the row, which keeps its setText calls from
					// being written back as edits.
					if (holder.fert == null) {
						return;
					}
					try {
						// "2.5" stores 2.5f and "2." parses to 2.0, while "." lands in the catch
						// below.
						holder.fert.setWeight(Float.parseFloat(s.toString()));
					} catch (NumberFormatException e) {
						holder.fert.setWeight(0);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FertilizerObject fert = list.get(position);
		// Unbound while the row is filled, so the texts below are not written into the fertilizer
		// this row showed before.
		holder.fert = null;
		holder.name.setText(fert.getNAME());
		// String.valueOf on a float always shows a decimal point, so a weight of 5 appears as
		// "5.0".
		holder.weight.setText(String.valueOf(fert.getWeight()));
		// Bound only after both texts are set, so from here on typing goes to this position's
		// fertilizer.
		holder.fert = fert;
		return convertView;
	}

	public ArrayList<FertilizerObject> getModifiedList() {
		return list;
	}

	private static class ViewHolder {
		TextView name;
		EditText weight;
		/**
		 * The fertilizer the watcher writes into; while null, edits are dropped.
		 */
		FertilizerObject fert;
	}
}
