/*
 * A plain RecyclerView adapter for one album's tracks, shown nested inside each thematic row. Each
 * row shows the track title and is marked selected when the track is flagged playing. Taps go to
 * an optional ItemClickListener together with the row's position.
 */
package com.ts.zlzs.adapter.docmusic;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.catalog.Album;
import com.ts.zlzs.views.adapter.CommonViewHolder;

import java.util.List;

public class DocMusicThematicListAdapter extends RecyclerView.Adapter<CommonViewHolder>{
    private Context context;
    private List<Album.Track> items;

    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private ZlzsApplication app;

    /**
     * Must be called before rows bind, because click handlers are attached in onBindViewHolder
     * only when a listener is present; rows bound earlier stay unclickable until they are rebound.
     */
    public void setOnItemClickListener(ItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }
    public DocMusicThematicListAdapter(Context context,List<Album.Track> items,ZlzsApplication app){
        this.context= context;
        this.items = items;
        this.app = app;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=inflater.inflate(R.layout.adapter_docmusic_index_thematic_list_layout,parent,false);
        return new CommonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder,  int position) {
        Album.Track item = items.get(position);

        // The selected state mirrors isPlaying, so state-based drawables in the row layout can
        // mark the current track.
        holder.itemView.setSelected(item.isPlaying());
        holder.setText(R.id.docmuic_recommend_list_tv_name,item.getTitle());

        // Without a listener, no click handler is set at all.
        if (itemClickListener!=null){
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // reflects where the row sits when it is tapped.
                    int adapterPosition =holder.getLayoutPosition();
                    //返回原始外部的position
                    itemClickListener.onItemClick(holder.itemView,adapterPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items==null? 0 : items.size();
    }
    /**
     * Receives the tapped row view and that row's index in items.
     */
    public interface ItemClickListener{
        void onItemClick(View view,int position);
    }
}
