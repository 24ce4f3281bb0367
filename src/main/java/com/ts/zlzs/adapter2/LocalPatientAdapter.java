/*
 * Fills a swipeable list with one row per patient profile. Each row shows the face image, loaded
 * through ImageLoader with the application's display options, along with the nickname, address and
 * an optional department. It also shows a time description worked out from the profile's add time.
 * Rows are recycled through a holder set as the view's tag.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.RoundImageView;
import com.ixvivel.libs.views.swipemenulistview.BaseSwipListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalPatientAdapter extends BaseSwipListAdapter {

    private Context context;

    private List<UserProfile> patients;

    private ZlzsApplication app;
    private SimpleDateFormat dateFormat;
    private Date date;

    public LocalPatientAdapter(Context context, List<UserProfile> patients, ZlzsApplication app) {
        this.context = context;
        this.patients = patients;
        this.app = app;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        date = new Date();
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception.
        return patients != null ? patients.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LocalPatientHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_local_patient_item_layout, parent,
                    false);
            holder = new LocalPatientHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocalPatientHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(patients.get(position).getFace(), holder.faceImage,
                app.imageDisplayOptions);
        holder.nameText.setText(patients.get(position).getNickname());
        // Visibility is set in both branches because a recycled row may have hidden or shown the
        // department for an earlier patient.
        if (!TextUtils.isEmpty(patients.get(position).getDept_name())) {
            holder.deptText.setVisibility(View.VISIBLE);
            holder.deptText.setText(patients.get(position).getDept_name());
        } else {
            holder.deptText.setVisibility(View.GONE);
        }
        holder.addressText.setText(patients.get(position).getAddress());
        date.setTime(Long.parseLong(patients.get(position).getAdd_time()) * 1000);
        // getAdd_time() holds seconds as text and is multiplied by 1000 to get milliseconds, so
        // "1500000000" becomes 1500000000000. Long.parseLong throws NumberFormatException on text
        // that is not a number.
        holder.timeText.setText(TimeUtil.getDescriptionTimeFromTimestamp2(Long.parseLong(patients.get(
                position).getAdd_time())*1000));

        return convertView;
    }

    public class LocalPatientHolder {
        RoundImageView faceImage;
        TextView nameText;
        TextView tagText;
        TextView addressText;
        TextView timeText;

        TextView deptText;

        /**
         * Runs once for each inflated row. Later getView calls reuse these references through the
         * view tag.
         */
        public LocalPatientHolder(View convertView) {
            this.faceImage = (RoundImageView) convertView.findViewById(R.id.adapter_local_patient_riv_face);
            this.nameText = (TextView) convertView.findViewById(R.id.adapter_local_patient_tv_name);
            this.tagText = (TextView) convertView.findViewById(R.id.adapter_local_patient_tv_tag);
            this.addressText = (TextView) convertView.findViewById(R.id.adapter_local_patient_tv_address);
            this.timeText = (TextView) convertView.findViewById(R.id.adapter_local_patient_tv_time);
            this.deptText = (TextView) convertView.findViewById(R.id.adapter_local_patient_tv_deptname);
        }
    }
}
