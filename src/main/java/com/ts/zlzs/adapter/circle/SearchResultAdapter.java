/*
 * Shows combined search results from a ContactList: friend rows first, then group rows, each with
 * its own layout. getItemViewType returns 0 for positions below the friend count and 1 for the
 * rest. A getViewTypeCount of 2 makes the list recycle views only within the same type, so
 * SearchResultHolder needs the views of just one layout. Group rows turn the position into a
 * group-list index by subtracting the friend count. Matching text is coloured through
 * buildHighlight, and taps go to the optional contact or group listener with the index into that
 * part of the results.
 */
package com.ts.zlzs.adapter.circle;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.contact.ContactList;

import io.rong.imkit.RongIM;

/**
 * 搜索结果适配器
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    private ContactList data;
    /**
     * Must be set through setHighLightWord before rows are drawn, because buildHighlight calls
     * contains with it. Setting it does not trigger a redraw by itself.
     */
    private String highlightWord;
    private String keyword;

    public SearchResultAdapter(Context context,DisplayImageOptions imageOptions,String keyword){
        this.context = context;
        this.keyword = keyword;
        inflater = LayoutInflater.from(context);
        this.imageOptions = imageOptions;
    }

    /**
     * Replacing the data redraws the list; call setHighLightWord first so the new rows are
     * coloured with the current word.
     */
    public void setData(ContactList data){
        this.data = data;
        notifyDataSetChanged();
    }

    public void setHighLightWord(String key){
        this.highlightWord = key;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.getSize();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 friends and 2 groups give types 0, 0, 0, 1, 1. data must be non-null, which
        // holds whenever getCount is above zero.
        return position < data.getFriendSize() ? 0 : 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final int viewType = getItemViewType(position);
        SearchResultHolder searchHolder = null;

        // The layout is chosen by type only at inflation. A recycled view keeps its layout and
        // holder, which works because the list hands back views of the matching type.
        if(view == null){
            if(viewType == 0){
                view = inflater.inflate(R.layout.adapter_circle_friend_search_friend,null);
            }else{
                view = inflater.inflate(R.layout.adapter_circle_friend_search_group,null);
            }
            searchHolder = new SearchResultHolder(view,viewType);
            view.setTag(searchHolder);
        }else{
            searchHolder = (SearchResultHolder) view.getTag();
        }
        if(viewType == 0){
            final ContactList.FriendItem friendItem = data.getFriend().get(position);
            searchHolder.friendName.setText(buildHighlight(friendItem.getName()));
            ImageLoader.getInstance().displayImage(friendItem.getAvatar(),searchHolder.friendAvatar,imageOptions);
            // The section label shows only on the first friend row. The divider shows only on the
            // last one, where position + 1 equals the friend count.
            searchHolder.friendLabel.setVisibility(position == 0 ? View.VISIBLE:View.GONE);
            searchHolder.friendDivider.setVisibility(position + 1 != data.getFriendSize() ? View.GONE:View.VISIBLE );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("contact".equals(viewType)){
                        RongIM.getInstance().startPrivateChat(context,"iiyi"+friendItem.getUid(),friendItem.getName());
                    }else{
                        if(contactListener != null){
                            // The position passed on is also the index into the friend list,
                            // because friends occupy the first positions.
                            contactListener.onContactClickListener(position);
                        }
                    }
                }
            });
        }else{
            // Example: with 3 friends, position 4 maps to group index 1.
            final int groupIndex = position - data.getFriendSize();
            final ContactList.GroupItem groupItem = data.getGroup().get(groupIndex);
            searchHolder.groupName.setText(groupItem.getGroup_name());
            // The prefix 包含: ("contains:") comes before the friend names, so the highlight is
            // searched in the combined string.
            searchHolder.groupContent.setText(buildHighlight("包含:"+groupItem.getFriend_name()));
            ImageLoader.getInstance().displayImage(groupItem.getGroup_cover(),searchHolder.groupAvatar,imageOptions);
            searchHolder.groupLabel.setVisibility(groupIndex == 0 ? View.VISIBLE:View.GONE);
            searchHolder.groupDivider.setVisibility(groupIndex + 1 != data.getGroupSize() ? View.GONE:View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("contact".equals(viewType)){
                        RongIM.getInstance().startPrivateChat(context,"group"+groupItem.getGroup_id(),groupItem.getGroup_name());
                    }else{
                        if(groupListener != null){
                            // The listener receives the group index, not the adapter position.
                            groupListener.onGroupClickListener(groupIndex);
                        }
                    }

                }
            });
        }
        return view;
    }

    private SpannableStringBuilder buildHighlight(String str){
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // Colours only the first occurrence, from indexOf to indexOf plus the word's length. For
        // "Alice" and "li", the span covers characters 1 to 3.
        if(str.contains(highlightWord)){
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.color_blue_368ecc)), str.indexOf(highlightWord), str.indexOf(highlightWord) + highlightWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    class SearchResultHolder{
       ImageView friendAvatar;
        TextView friendName;
        View friendLabel;
        View friendDivider;
        ImageView groupAvatar;
        TextView groupName;
        TextView groupContent;
        View groupLabel;
        View groupDivider;


        /**
         * Only the views of the given type are looked up; the other type's fields stay null, so
         * code must check the type before using them.
         */
        SearchResultHolder(View view,int viewType){
            if(viewType == 0){
                friendLabel = view.findViewById(R.id.adapter_friend_search_friend_friend_text);
                friendDivider = view.findViewById(R.id.adapter_friend_search_friend_friend_bottom_line);
                friendAvatar = (ImageView) view.findViewById(R.id.adapter_friend_search_friend_friend_avatar);
                friendName = (TextView) view.findViewById(R.id.adapter_friend_search_friend_friend_name);
            }else{
                groupLabel = view.findViewById(R.id.adapter_friend_search_friend_group_text);
                groupAvatar = (ImageView) view.findViewById(R.id.adapter_friend_search_friend_group_avatar);
                groupContent = (TextView) view.findViewById(R.id.adapter_friend_search_friend_group_content);
                groupName = (TextView) view.findViewById(R.id.adapter_friend_search_friend_group_name);
                groupDivider = view.findViewById(R.id.adapter_friend_search_friend_group_bottom_line);
            }
        }

    }

    public interface ContactClickListener{
        void onContactClickListener(int position);
    }

   private ContactClickListener contactListener;

    public void setContactClickListener(ContactClickListener listener){
        this.contactListener = listener;
    }
    public interface GroupClickListener{
        void onGroupClickListener(int position);
    }

    private GroupClickListener groupListener;

    public void setGroupClickListener(GroupClickListener listener){
        this.groupListener = listener;
    }

}
