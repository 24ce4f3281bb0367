/*
 * Feeds one section of a vlayout DelegateAdapter page with a three-column grid of department tags.
 * Each cell shows a tag name, and tapping it opens that tag's audio screen with the tag's id and
 * name. setDatas replaces the list and redraws the grid, and a null list gives an empty section.
 */
package com.ts.zlzs.adapter.docmusic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.ts.zlzs.R;
import com.ts.zlzs.catalog.Tag;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.adapter.CommonViewHolder;

import java.util.List;

public class DocMusicDeptAdapter extends DelegateAdapter.Adapter<CommonViewHolder>{
    private Activity activity;
    private List<Tag> datas;

    private LayoutInflater inflater;

    public DocMusicDeptAdapter(Activity activity, List<Tag> datas){
        this.activity = activity;
        this.datas= datas;
        this.inflater= LayoutInflater.from(activity);
    }

    public void setDatas(List<Tag> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        GridLayoutHelper gridLayoutHelper=new GridLayoutHelper(3);//每行3个
        // With expansion off, a short last row keeps its cells at one-third width; for example, 7
        // tags form rows of 3, 3 and 1, and the lone cell does not stretch.
        gridLayoutHelper.setAutoExpand(false);//不自动扩展布局
        int dp_ten = activity.getResources().getDimensionPixelSize(R.dimen.dp_ten);
        // The padding applies above and below the whole grid, not to each cell.
        gridLayoutHelper.setPadding(0, dp_ten, 0, dp_ten);
        return gridLayoutHelper;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.adapter_docmusic_index_department_layout,parent,false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // Only reached with a non-null list, because getItemCount reports zero for null.
        final Tag tag = datas.get(position);
        holder.setText(R.id.docmusic_index_deptname,tag.getName());

        // The listener sits on the name view rather than the whole cell; the captured final tag
        // supplies the id and name passed to the audio screen.
        holder.click(R.id.docmusic_index_deptname, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.toDocMusicDeptAudioActivity(
                        activity,tag.getId(),tag.getName()
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the section stays empty until setDatas supplies
        // data.
        return datas==null? 0 : datas.size();
    }
}
