/*
 * Supplies filtered suggestions from a list of string maps. The filter scans mObjects on a worker
 * thread and builds a new list. publishResults then swaps that list into mFilterObjects on the UI
 * thread. getCount, getItem and getView read only mFilterObjects, so the full list is never
 * altered, and getFilter makes one SearchFilter on first use and returns it ever after.
 */
package com.norsalio.sankong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norsalio.sankong.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Suggestions for an AutoCompleteTextView. Each item is a map whose "name" is shown and matched:
 * an item matches when its name contains the typed text, ignoring case. Picking an item writes its
 * name into the text box, and getItem returns the original map.
 */
public class SearchAdapter<T extends Map<String, String>> extends BaseAdapter implements Filterable {

	private Context mContext;
	/**
	 * Layout inflated per row; it must contain a TextView with id search_item_name.
	 */
	private int mResource;
	/** All items, never changed by filtering. */
	private List<T> mObjects;
	/** The items that matched the last filter; all items until the first filtering. */
	private List<T> mFilterObjects;
	/** The most matches kept by a filter; -1 keeps them all. */
	private int maxMatch;
	private SearchFilter mFilter;

	public SearchAdapter(Context context, int resource, List<T> objects, int maxMatch) {
		this.mContext = context;
		this.mResource = resource;
		this.mObjects = objects;
		// Both fields point at the same list object until the first filtering replaces
		// mFilterObjects.
		this.mFilterObjects = objects;
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return mFilterObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mFilterObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as is; the name is set on every call, so no old text
			// survives.
			convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.search_item_name);
		name.setText(getItem(position).get("name"));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new SearchFilter();
		}
		return mFilter;
	}

	private class SearchFilter extends Filter {

		/**
		 * Runs on a worker thread. An empty text matches every item.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The typed text is lowercased once and each name the same way, so typing "Ni" matches
			// a name such as "Nitrogen" through "ni".
			String key = constraint == null ? "" : constraint.toString().toLowerCase();
			List<T> values = new ArrayList<T>();
			for (T item : mObjects) {
				// Checked before each item, so with maxMatch 5 the scan stops after the fifth
				// match; maxMatch 0 gives no matches even for empty text.
				if (maxMatch != -1 && values.size() >= maxMatch) {
					break;
				}
				String name = item.get("name");
				// A null name never matches typed text, but empty text still includes that item.
				if (key.length() == 0 || (name != null && name.toLowerCase().contains(key))) {
					values.add(item);
				}
			}
			FilterResults results = new FilterResults();
			results.values = values;
			results.count = values.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mFilterObjects = (List<T>) results.values;
			// Zero matches reports the data as invalidated; any match reports a plain change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		/**
		 * The text put into the box when an item is picked.
		 */
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// A map with no "name" entry yields null here.
			return (CharSequence) ((Map<?, ?>) resultValue).get("name");
		}
	}
}
