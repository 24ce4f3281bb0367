/*
 * Shows one DoctorDetail as a single list row: a header with photo, name, clinic, department,
 * hospital and contact details, two tappable sections, and a cloud of tags built from the record's
 * comma-separated getGood_at() text. getView inflates the layout once, caches its views in a
 * holder, and attaches click listeners that open DiseaseActivity or BriefActivity. It then binds
 * the current record's fields on every call. The tag cloud is filled only while it is empty, and
 * clean() removes those tags so that a later getView can rebuild them. clean() depends on the
 * holder saved by an earlier getView call.
 */
package com.ts.zlzs.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.DoctorDetail;
import com.ts.zlzs.ui.personal.personalsetting.BriefActivity;
import com.ts.zlzs.ui.personal.personalsetting.DiseaseActivity;
import com.ts.zlzs.views.tagwidget.TagCloudLinkView;
import com.ts.zlzs.views.tagwidget.TagItem;

public class ClinicInfoAdapter extends BaseAdapter {

    /**
     * The one record on display; while it is null getCount reports 0, so the list asks for no row.
     */
    private DoctorDetail clinic;

    private LayoutInflater inflater;

    /**
     * Holder of the most recently bound row. clean() reaches the tag cloud through it, so getView
     * must have run before clean() is called.
     */
    private ClinicInfoHolder holder;

    private Context context;
    /**
     * Shared by both click listeners; each click stores a newly built Intent here before starting
     * it.
     */
    private Intent intent;

    private ZlzsApplication app;

    public ClinicInfoAdapter(Context context, DoctorDetail clinic, ZlzsApplication app) {
        inflater = LayoutInflater.from(context);
        this.clinic = clinic;
        this.app = app;
        this.context = context;
    }

    /**
     * Replaces the record and refreshes the row. The listeners read the clinic field when clicked,
     * not when attached, so they send the new record's values without rebuilding the row.
     */
    public void setData(DoctorDetail clinic) {
        this.clinic = clinic;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The adapter never shows more than one row, because it displays a single record.
        return (clinic == null) ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            holder = new ClinicInfoHolder();
            convertView = inflater.inflate(R.layout.act_clincinfomation_layout, null);

            holder = new ClinicInfoHolder();
            holder.diseaseLayout = (RelativeLayout) convertView.findViewById(R.id.act_clincinfomation_rl_disease);
            holder.introLayout = (RelativeLayout) convertView.findViewById(R.id.act_clincinfomation_rl_intro);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.act_clincinfomation_iv_photo);
            holder.hospitalText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_hospital);
            holder.nameText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_name);
            holder.clinicText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_clinic);
            holder.deptText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_dept);
            holder.uidText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_uid);
            holder.introText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_intro);
            holder.phoneText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_phone);
            holder.locationText = (TextView) convertView.findViewById(R.id.act_clincinfomation_tv_location);
            // Passes the record's getGood_at() text and a fixed type extra, so DiseaseActivity can
            // tell which screen opened it.
            holder.diseaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, DiseaseActivity.class);
                    intent.putExtra("str_disease", clinic.getGood_at());
                    intent.putExtra("type", "clinc");
                    context.startActivity(intent);
                }
            });
            // Passes the record's intro text to BriefActivity, with the same fixed type extra as
            // the disease section.
            holder.introLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, BriefActivity.class);
                    intent.putExtra("brief", clinic.getIntro());
                    intent.putExtra("type", "clinc");
                    context.startActivity(intent);
                }
            });
            holder.tagCloud = (TagCloudLinkView) convertView.findViewById(R.id.act_clincinfomation_tg_disease);

            // Storing the holder lets a recycled view skip the lookups and listener setup above.
            convertView.setTag(holder);
        } else {
            holder = (ClinicInfoHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(clinic.getFace(), holder.photoImage, app.imageDisplayOptions);
        holder.nameText.setText(clinic.getRealname());
        holder.clinicText.setText(clinic.getClinic());
        // The service number is shown after a fixed text prefix.
        holder.uidText.setText("服务编号:" + clinic.getUid());
        holder.deptText.setText(clinic.getDept_show());
        holder.hospitalText.setText(clinic.getHos_name());
        holder.introText.setText(clinic.getIntro());
        holder.phoneText.setText(clinic.getTel());
        // An address longer than 14 characters is cut to its first 14. A 20-character address
        // shows only characters 0 to 13.
        if (clinic.getAddress_show().length() > 14) {
            holder.locationText.setText(clinic.getAddress_show().substring(0, 14));
        } else {
            holder.locationText.setText(clinic.getAddress_show());
        }

        // Tags are added only while the cloud is empty, so binding the same row again does not
        // duplicate them. clean() empties the cloud so that new values can load.
        if (holder.tagCloud.getTags().size() <= 0) {
            if (clinic.getGood_at().length() > 0) {
                // Entries are separated by commas, so "a,b,c" gives three tags. An entry over 20
                // characters keeps its first 20 characters plus "...", so a 25-character entry is
                // shown as 23 characters.
                String[] disease = clinic.getGood_at().split(",");
                Logger.d(disease[0].toString());
                for (int i = 0; i < disease.length; i++) {
                    if (disease[i].length() > 20) {
                        holder.tagCloud.add(new TagItem(1, disease[i].substring(0, 20) + "..."));
                    } else {
                        holder.tagCloud.add(new TagItem(1, disease[i].toString()));
                    }
                    holder.tagCloud.drawTags(false);
                }
            }
        }

        return convertView;
    }

    private static class ClinicInfoHolder {
        RelativeLayout diseaseLayout;
        RelativeLayout introLayout;
        ImageView photoImage;
        TextView hospitalText;
        TextView nameText;
        TextView clinicText;
        TextView uidText;
        //当前所属科室
        TextView deptText;
        TextView introText;
        TextView phoneText;
        //当前所属位置
        TextView locationText;
        TagCloudLinkView tagCloud;
    }

    /**
     * Removes one tag from the front for each comma-separated entry in the current record, which
     * matches the count getView added. This empties the cloud so the next getView fills it again.
     * The count comes from whichever record is set now, so call this before setData replaces the
     * record whose tags are shown.
     */
    public void clean() {
        if (clinic.getGood_at().length() > 0) {
            String[] dis = clinic.getGood_at().split(",");
            for (int j = 0; j < dis.length; j++) {
                holder.tagCloud.remove(0);
            }
        }
    }
}
