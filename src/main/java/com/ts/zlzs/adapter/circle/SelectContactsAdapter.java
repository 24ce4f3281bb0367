/*
 * Alphabetical contact picker that shows a letter header above the first contact of each letter
 * and lets each contact be checked. The SectionIndexer methods find, for a row, the code of its
 * first letter and the first row with that letter; getView shows the header only where the two
 * agree. Check state lives in each SelectableContact. Contacts marked uncheckable get a disabled
 * icon and a non-clickable box. Tap handling uses the same position tag as the member-removal list
 * to ignore listeners left from an earlier row.
 */
package com.ts.zlzs.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvivel.libs.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.contact.SelectableContact;

import java.util.List;

public class SelectContactsAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * getCount reads size without a null check, so a non-null list must be set before the list
	 * asks for rows.
	 */
	private List<SelectableContact> contacts = null;
	private Context context;
	private OnItemCheckedChangeListener checkListener;
	private ZlzsApplication app;

	public SelectContactsAdapter(Context context, List<SelectableContact> contacts, ZlzsApplication app) {
		this.context = context;
		this.contacts = contacts;
		this.app = app;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectContactsViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cirlce_select_contacts_layout, parent, false);
			viewHolder = new SelectContactsViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectContactsViewHolder) convertView.getTag();
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// With letters A, A, B, rows 0 and 2 show "A" and "B", and row 1 hides its header.
			// This only works when the stored letter is already uppercase, because
			// getPositionForSection uppercases before comparing and getSectionForPosition does
			// not.
			viewHolder.letterText.setVisibility(View.VISIBLE);
			viewHolder.letterText.setText(contacts.get(position).getLetters());
		} else {
			viewHolder.letterText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(contacts.get(position).getName())) {
			viewHolder.nameText.setVisibility(View.VISIBLE);
			viewHolder.nameText.setText(contacts.get(position).getName());
		} else {
			viewHolder.nameText.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(contacts.get(position).getAvatar(), viewHolder.avatarImage, app.imageDisplayOptions);

		viewHolder.checkBox.setTag(position);
		// Uncheckable contacts are not clickable, so the box cannot be toggled from this row.
		if (contacts.get(position).isUnCheckable()) {
			viewHolder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_unable);
			viewHolder.checkBox.setClickable(false);
		} else {
			viewHolder.checkBox.setClickable(true);
			if (contacts.get(position).isChecked()) {
				viewHolder.checkBox.setChecked(true);
				viewHolder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_selected);
			} else {
				viewHolder.checkBox.setChecked(false);
				viewHolder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_unselected);
			}
		}

		final SelectContactsViewHolder holder = viewHolder;
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag holds the position of the latest bind; a listener captured for another
				// position ignores the change.
				if ((Integer) holder.checkBox.getTag() == position) {
					contacts.get(position).setChecked(isChecked);
					if (isChecked) {
						holder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_selected);
					} else {
						holder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_unselected);
					}
					if (checkListener != null) {
						checkListener.OnItemCheckedChange(buttonView, position, isChecked);
					}
				}
			}
		});
		return convertView;
	}

	public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
		this.checkListener = listener;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first letter, e.g. "B" gives 66; an empty letters
		// string throws StringIndexOutOfBoundsException.
		return contacts.get(position).getLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top, run once per getView; returns the first matching row, or -1
		// when no letter matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the two position lookups are used by getView.
		return null;
	}

	static final class SelectContactsViewHolder {
		CheckBox checkBox;
		RoundImageView avatarImage;
		TextView nameText;
		TextView letterText;

		public SelectContactsViewHolder(View view) {
			checkBox = (CheckBox) view.findViewById(R.id.adapter_circle_select_contacts_check);
			avatarImage = (RoundImageView) view.findViewById(R.id.adapter_circle_select_contacts_iv_avatar);
			nameText = (TextView) view.findViewById(R.id.adapter_circle_select_contacts_tv_name);
			letterText = (TextView) view.findViewById(R.id.adapter_circle_select_contacts_tv_top);
		}
	}

	public void setDatas(List<SelectableContact> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * Updates one contact and redraws all rows; a null or empty list is left alone.
	 */
	public void updateCheckStatus(int position, boolean isChecked) {
		if (contacts != null && !contacts.isEmpty()) {
			contacts.get(position).setChecked(isChecked);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns false for a null or empty list instead of throwing.
	 */
	public boolean isItemCheck(int position) {
		if (contacts != null && !contacts.isEmpty()) {
			return contacts.get(position).isChecked();
		} else {
			return false;
		}
	}

	public interface OnItemCheckedChangeListener {
		public void OnItemCheckedChange(CompoundButton buttonView, int position, boolean isChecked);
	}
}
