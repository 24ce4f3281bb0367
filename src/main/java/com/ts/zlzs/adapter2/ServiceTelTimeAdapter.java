/*
 * Shows one row per weekday schedule, and a row can expand into a grid of time slots. Tapping a
 * row's open/close label collapses every other row and toggles that row, so after a tap only the
 * tapped row can be open. setMEnabled stores a flag and rebinds. Rebinding greys the labels and
 * passes the flag to the nested TimeSlotAdapter of the open row.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ixvivel.libs.views.NOScrollGridView;
import com.ts.zlzs.R;
import com.ts.zlzs.model.WeekSchedule;

import java.util.List;

/**
 * 服务电话
 */
public class ServiceTelTimeAdapter extends CommonAdapter<WeekSchedule> {
    /**
     * Defaults to true and is changed only by setMEnabled. Each bind reads it.
     */
    private boolean enabled = true;

    public ServiceTelTimeAdapter(Context context, List<WeekSchedule> data) {
        super(context, data, R.layout.adapter_service_tel_time_layout);
    }

    @Override
    public void convert(final CommonViewHolder holder, final WeekSchedule mData, final int position) {
        TextView mTvWeek = (TextView)holder.getView(R.id.adapter_service_tel_time_tv_week);
        mTvWeek.setText(mData.getWeek());
        TextView mTvOpen = (TextView)holder.getView(R.id.adapter_service_tel_time_tv_open);
        NOScrollGridView mGVTime = (NOScrollGridView)holder.getView(R.id.adapter_service_tel_time_gv_time);
        TimeSlotAdapter timeSlotAdapter = null;
        if (mData.isOpen()){
            mTvOpen.setText("收回");
            mTvOpen.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.ic_arrow_up), null);

            // A fresh TimeSlotAdapter is built on every bind over the schedule's own slot list.
            // Slot selections therefore change the WeekSchedule objects directly and survive
            // rebinding.
            timeSlotAdapter = new TimeSlotAdapter(context, mData.getmTimes());
            mGVTime.setAdapter(timeSlotAdapter);
            mGVTime.setVisibility(View.VISIBLE);

            // An open row shows both divider lines, except the "周日" row, which hides the second
            // one.
            holder.getView(R.id.adapter_service_tel_time_line).setVisibility(View.VISIBLE);
            holder.getView(R.id.adapter_service_tel_time_line2).setVisibility(View.VISIBLE);
            if(mData.getWeek().equals("周日")) {
                holder.getView(R.id.adapter_service_tel_time_line2).setVisibility(View.GONE);
            }
        }else{
            mTvOpen.setText("展开");
            mTvOpen.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.ic_arrow_down), null);
            mGVTime.setVisibility(View.GONE);

            // A closed row shows only the first divider, and the "周日" row hides even that.
            holder.getView(R.id.adapter_service_tel_time_line).setVisibility(View.VISIBLE);
            holder.getView(R.id.adapter_service_tel_time_line2).setVisibility(View.GONE);
            if(mData.getWeek().equals("周日")) {
                holder.getView(R.id.adapter_service_tel_time_line).setVisibility(View.GONE);
            }
        }

        mTvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every other row first, then flips this one. Tapping an already open row
                // therefore closes it and leaves all rows closed.
                for (int i = 0; i < getData().size(); i++){
                    if (i != position)
                        getData().get(i).setOpen(false);
                }
                mData.setOpen(!mData.isOpen());
                notifyDataSetChanged();
            }
        });

        mTvWeek.setEnabled(enabled);
        mTvWeek.setFocusable(enabled);
        mTvWeek.setTextColor(enabled ? 0xff333333 : 0xff999999);
        mTvOpen.setTextColor(enabled ? 0xff333333 : 0xff999999);
        // Only an open row has a nested adapter. A closed row builds no grid, so there is nothing
        // to update.
        if (timeSlotAdapter != null)
            timeSlotAdapter.setMEnabled(enabled);
    }

    public void setMEnabled(boolean mEnabled) {
        this.enabled = mEnabled;
        notifyDataSetChanged();
    }
}
