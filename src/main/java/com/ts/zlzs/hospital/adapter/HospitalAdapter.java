/*
 * Lists hospitals by name in a ListView from HostInfo entries and reuses convertView when one is
 * passed in. getItemId returns each hospital's own id rather than its position. Because getItem
 * returns null, callers read hospital data by id or from their own list.
 */
package com.ts.zlzs.hospital.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.bean.host.HostInfo;

import java.util.List;

/**
 * 医院的adapter
 *
 */
public class HospitalAdapter extends BaseAdapter {

    /**
     * Static, so all instances share one inflater, which each constructor overwrites with the
     * newest activity's inflater.
     */
    private static LayoutInflater inflater = null;

    private List<HostInfo> hospitals;
    /**
     * Reassigned on every getView call, so it refers only to the row bound last.
     */
    private TextView hospitalNameView;

    public HospitalAdapter(Activity context, List<HostInfo> hospitals) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.hospitals = hospitals;
    }

    @Override
    public int getCount() {
        // There is no null guard, so the list must be non-null.
        return hospitals.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return hospitals.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_hospitalselected_layout, null);
        }
        // Without a holder, the name view is looked up again on every bind, including for recycled
        // rows.
        hospitalNameView = (TextView) convertView.findViewById(R.id.adapter_hospitalselected_tv_hospital);
        hospitalNameView.setText(hospitals.get(position).getHosname().toString());
        return convertView;
    }

}
