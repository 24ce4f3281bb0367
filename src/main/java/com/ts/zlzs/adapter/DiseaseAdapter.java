/*
 * Autocomplete source for disease names. getFilter builds one Filter on first use. For each query
 * it collects the names in allNames that contain the trimmed text, and when published it replaces
 * shownNames, which getCount, getItem and getView read. Nothing is shown until the first filter
 * pass.
 */
package com.ts.zlzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 擅长疾病输入联想：列出包含输入文字的疾病名
 */
public class DiseaseAdapter extends BaseAdapter implements Filterable {
	private List<String> allNames;
	private List<String> shownNames = new ArrayList<String>();
	private LayoutInflater inflater;
	private Filter filter;

	public DiseaseAdapter(List<String> names, Context context) {
		// A null name list becomes empty, so filtering simply yields no matches.
		this.allNames = names == null ? new ArrayList<String>() : names;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return shownNames.size();
	}

	@Override
	public Object getItem(int position) {
		return shownNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(shownNames.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> matched = new ArrayList<String>();
					if (constraint != null) {
						String key = constraint.toString().trim();
						for (String name : allNames) {
							// Matching is a case-sensitive substring test that keeps the source
							// order. A null, empty or all-space query matches nothing.
							if (key.length() > 0 && name.contains(key)) {
								matched.add(name);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = matched;
					results.count = matched.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shownNames = (List<String>) results.values;
					// An empty result invalidates the data set instead of reporting a change.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
