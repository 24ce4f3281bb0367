/*
 * Lists consultation records. Each row shows the client's avatar, a nickname with a sex icon, the
 * region, the consultation time and a status button. setDatas swaps the list and refreshes.
 * getView binds a recycled PatientViewHolder. Status-button clicks go through the adapter's own
 * onClick, which passes the view and the row position from the view's tag to the
 * ItemClickListener.
 */
package com.ts.zlzs.adapter.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.account.TransactionRecord;

import java.util.List;

/**
 * 患者总结
 */
public class PatientSummaryAdapter extends BaseAdapter implements View.OnClickListener{
    LayoutInflater inflater;
    private Activity activity;
    private List<TransactionRecord> consultations;
    private ZlzsApplication app;

    private ItemClickListener listener;
    public PatientSummaryAdapter(Activity activity, List<TransactionRecord> consultations,ItemClickListener listener,ZlzsApplication app) {
        this.activity = activity;
        this.consultations = consultations;
        this.listener = listener;
        this.app = app;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<TransactionRecord>consultations){
        this.consultations = consultations;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView, however, index the list directly, so
        // they are only called while it is non-null.
        return consultations == null ? 0 : consultations.size();
    }

    @Override
    public Object getItem(int position) {
        return consultations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatientViewHolder holder;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.adapter_patient_summary_layout, null);
            holder = new PatientViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PatientViewHolder) convertView.getTag();
        }
        // Every record must carry non-null userinfo, because each of the following lines reads
        // from it without a check.
        TransactionRecord consultation = consultations.get(position);
        ImageLoader.getInstance().displayImage(consultation.getUserinfo().getHeadimgurl(),holder.headImage,app.imageDisplayOptions);
        holder.name.setText(consultation.getUserinfo().getNickname());
        // Example: province "A" and city "B" give "地区：A-B". A null part prints as "null".
        holder.area.setText("地区："+consultation.getUserinfo().getProvince()+"-"+consultation.getUserinfo().getCity());
        holder.consultationTime.setText("咨询时间："+ TimeUtil.getFormatToMinutesTime(consultation.getAdd_time()));
        // Sex code "1" puts the male icon to the right of the name, and "2" puts the female icon
        // there. Bounds are set from the drawable's minimum size because setCompoundDrawables does
        // not size drawables itself.
        if (TextUtils.equals("1",consultation.getUserinfo().getSex())){
            Drawable drawableMax = activity.getResources().getDrawable(R.drawable.ic_sex_male);
            drawableMax.setBounds(0, 0, drawableMax.getMinimumWidth(),drawableMax.getMinimumHeight());
            holder.name.setCompoundDrawables(null, null, drawableMax, null);
        }else if (TextUtils.equals("2",consultation.getUserinfo().getSex())){
            Drawable drawableMax = activity.getResources().getDrawable(R.drawable.ic_sex_female);
            drawableMax.setBounds(0, 0, drawableMax.getMinimumWidth(),drawableMax.getMinimumHeight());
            holder.name.setCompoundDrawables(null, null, drawableMax, null);
        }else{
            Drawable drawableMax = activity.getResources().getDrawable(R.drawable.ic_sex_female);
            drawableMax.setBounds(0, 0, drawableMax.getMinimumWidth(),drawableMax.getMinimumHeight());
            holder.name.setCompoundDrawables(null, null, null, null);
        }

        // Status mapping: "normal" shows "查看总结" (view summary), "abort" shows rejected, and
        // "audit" shows under review. Any other value, including null, falls to "待总结" (pending
        // summary). Each branch sets text, colour and background so that recycled rows are fully
        // overwritten.
        if (TextUtils.equals("normal",consultation.getStatus())){
            holder.status.setText("查看总结");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_black_333333));
            holder.status.setBackgroundResource(R.drawable.bg_radius_909090_shape);
        }else if (TextUtils.equals("abort",consultation.getStatus())){ //驳回
            holder.status.setText(" 已驳回 ");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_red_ff0000));
            holder.status.setBackgroundResource(R.drawable.bg_radius_ff0000_shape);
        }else if (TextUtils.equals("audit",consultation.getStatus())){ //审核
            holder.status.setText("正在审核");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_c9c9c9));
            holder.status.setBackgroundResource(R.drawable.bg_radius_c9c9c9_shape);
        }else{
            holder.status.setText(" 待总结 ");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_ff6600));
            holder.status.setBackgroundResource(R.drawable.bg_radius_ff6600_shape1);
        }
        holder.status.setOnClickListener(this);
        // The position must be stored on every bind, because onClick reads it from the tag to tell
        // the listener which row was tapped.
        holder.status.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Called only for status buttons. Each one carries an Integer tag set in getView.
        listener.clickListener(v,(Integer)v.getTag());
    }

    /**
     * Caches the five child views so a recycled row skips the findViewById lookups.
     */
    public class PatientViewHolder {
        ImageView headImage;
        TextView name,area,consultationTime,status;
        public PatientViewHolder(View view){
            headImage = (ImageView)view.findViewById(R.id.adapter_patient_summary_iv_head);
            name = (TextView)view.findViewById(R.id.adapter_patient_summary_tv_name);
            area = (TextView)view.findViewById(R.id.adapter_patient_summary_tv_area);

            consultationTime = (TextView)view.findViewById(R.id.adapter_patient_summary_tv_consultationTime);
            status = (TextView)view.findViewById(R.id.adapter_patient_summary_tv_status);
        }
    }

    public interface ItemClickListener{
        void clickListener(View view, int postion);
    }
}
