/*
 * Builds a row for each patient in ListResult.getList(), showing nickname, avatar, department,
 * area and a time formatted as hours and minutes. The avatar is loaded asynchronously by
 * ImageLoader using the display options held by the application object. No holder is used: each
 * bind looks up the five child views again and stores them in adapter fields, which afterwards
 * refer to the most recently bound row.
 */
package com.ts.zlzs.clinic.contract.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.ListResult;
import com.ts.zlzs.data.model.ConversationItem;

@SuppressLint("InflateParams") public class ContractPatientAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Shared by all rows and overwritten on every getView call, so they hold only the views of the
     * last row bound.
     */
    private TextView nameView, deptView, areaView,timeView;
    private ImageView picView;
    private ZlzsApplication app;

    /**
     * getCount and getView both go through getList(), so this result and its list must not be
     * null.
     */
    ListResult patientSource;
    public ContractPatientAdapter(Activity activity,ListResult patientSource,ZlzsApplication app) {
        this.app=app;
        this.patientSource=patientSource;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflation is skipped for a recycled view; the findViewById lookups below run on
        // every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_contracted_patients_layout, null);
        }

        nameView = (TextView) convertView
                .findViewById(R.id.adapter_contract_patient_tv_name);
        timeView = (TextView) convertView
                .findViewById(R.id.adapter_contract_patient_tv_time);
        areaView = (TextView) convertView
                .findViewById(R.id.adapter_contract_patient_tv_area);
        deptView = (TextView) convertView
                .findViewById(R.id.adapter_contract_patient_tv_dept);
        picView = (ImageView) convertView
                .findViewById(R.id.adapter_contract_patient_iv_pic);

        nameView.setText(patientSource.getList().get(position).getNickname());

        // The image is requested by URL into picView with the app-wide options; ImageLoader binds
        // the request to that ImageView, so a recycled row gets the new avatar.
        ImageLoader.getInstance().displayImage(patientSource.getList().get(position).getFace(), picView,app.imageDisplayOptions);

        deptView.setText(patientSource.getList().get(position).getDept_name());
        areaView.setText(patientSource.getList().get(position).getArea());

        // The patient's timestamp is formatted with the pattern "HH:mm", so the row shows hours
        // and minutes only.
        timeView.setText(TimeUtil.getFormatTimeFromTimestamp(patientSource.getList().get(position).getTime(),"HH:mm"));

        return convertView;
    }

    @Override
    public int getCount() {
        return patientSource.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
