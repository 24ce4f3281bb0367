/*
 * Shows a contact list grouped by initial letter, with a letter header on the first row of each
 * group plus the name and a round avatar. Sections are identified by the character code of each
 * contact's letters string. getView asks getSectionForPosition for a row's section and
 * getPositionForSection for the first row with that initial, and shows the header only when the
 * two positions match. The adapter does no sorting, so headers mark groups only where the given
 * list is already ordered by letter. updateListView swaps the list and triggers a redraw.
 */
package com.ts.zlzs.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.views.RoundImageView;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.contact.SelectableContact;

import java.util.List;

/**
 *  通讯录列表适配器
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer{

    private List<SelectableContact> contacts = null;
    private Context context;
    private ZlzsApplication application;
    public ContactListAdapter(Context context,List<SelectableContact> contacts,ZlzsApplication application){
        this.context = context;
        this.contacts = contacts;
        this.application = application;
    }

    public void updateListView(List<SelectableContact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SelectableContact mContactBean = contacts.get(i);
        ContactHolder holder = null;

        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.adapter_circle_contact_list_layout, null);
            holder = new ContactHolder(view);
            view.setTag(holder);
        }else{
            holder = (ContactHolder) view.getTag();
        }

        int section = getSectionForPosition(i);

        // Example: with letters A, A, B, position 2 has section 'B' (66) and the scan finds index
        // 2 first, so its header shows. Position 1 has section 'A' and the scan returns 0, so its
        // header is hidden.
        if (i == getPositionForSection(section)) {
            holder.topLetter.setVisibility(View.VISIBLE);
            holder.topLetter.setText(mContactBean.getLetters());
        } else {
            holder.topLetter.setVisibility(View.GONE);
        }
        // 设置名称
        if (!TextUtils.isEmpty(contacts.get(i).getName())) {
            // An empty or null name hides the name view instead of showing blank text, and a
            // recycled row that had hidden it gets it shown again here.
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(contacts.get(i).getName());
        } else {
            holder.name.setVisibility(View.GONE);
        }
        // 设置头像
        ImageLoader.getInstance().displayImage(contacts.get(i).getAvatar(),holder.avatar,application.imageDisplayOptions);

        return view;
    }
    @Override
    public int getSectionForPosition(int i) {
        // Returns the character code of the first letter, for example 65 for "A". An empty letters
        // string throws here, so every contact needs at least one letter.
        return contacts.get(i).getLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int i) {
        // A linear scan over all rows, so each call costs time proportional to the list size, and
        // getView makes one call per bound row. The result -1 means no contact starts with that
        // character.
        for (int index = 0; index < getCount(); index++) {
            String sortStr = contacts.get(index).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == i) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 联系人界面的ViewHolder
     */
    final static class ContactHolder {
        /**
         * 联系人头像控件，名称控件，标签名称控件
         */
        com.ixvivel.libs.views.RoundImageView avatar;
        TextView name,topLetter;
        public ContactHolder(View view) {
            avatar = (RoundImageView) view.findViewById(R.id.adapter_contact_list_iv_avatar);
            name = (TextView) view.findViewById(R.id.adapter_contact_list_tv_name);
            topLetter = (TextView) view.findViewById(R.id.adapter_contact_list_tv_top);
        }
    }
}
