/*
 * Renders each time slot with its title and a checked or unchecked icon. While the adapter is
 * enabled, tapping a row flips the slot's sel flag directly on the model and rebinds. setMEnabled
 * changes that flag and the title colour. ServiceTelTimeAdapter calls it each time it binds an
 * open row.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ts.zlzs.R;
import com.ts.zlzs.model.WeekSchedule;

import java.util.List;

/**
 *时间选择
 */
public class TimeSlotAdapter extends CommonAdapter<WeekSchedule.TimeSlot> {
    private boolean enabled = true;

    public TimeSlotAdapter(Context context, List<WeekSchedule.TimeSlot> data) {
        super(context, data, R.layout.adapter_set_service_time);
    }

    @Override
    public void convert(CommonViewHolder holder, final WeekSchedule.TimeSlot mData, final int position) {
        TextView mTvTime = (TextView)holder.getView(R.id.adapter_set_service_time_tv_time);
        mTvTime.setText(mData.getTitle());
        ImageView mIvSelect = (ImageView)holder.getView(R.id.adapter_set_service_time_iv_select);
        // The icon is set in both branches so that a recycled cell never keeps the previous slot's
        // state.
        if (mData.isSel()){
            mIvSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_time_checked));
        }else{
            mIvSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_time_uncheck));
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When disabled, taps are ignored and the selection stays as it is. The listener
                // reads the flag at click time, so it follows later setMEnabled calls.
                if(enabled) {
                    mData.setSel(!mData.isSel());
                    notifyDataSetChanged();
                }
            }
        });
        // Only the title colour reflects the enabled state. The check icon looks the same either
        // way.
        mTvTime.setTextColor(enabled ? 0xff666666 : 0xff999999);
    }

    public void setMEnabled(boolean mEnabled) {
        this.enabled = mEnabled;
        notifyDataSetChanged();
    }
}
