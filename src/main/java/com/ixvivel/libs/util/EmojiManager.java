/*
 * Builds a paged emoji picker inside a ViewPager. The fixed emoji list is cut into pages of
 * PAGE_SIZE, and each page ends with a delete key. Each page is shown as a 7-column grid, created
 * only when the pager asks for it. Tapping an emoji inserts it at the cursor of the given
 * EditText, and tapping delete removes one code point before the cursor. One shared instance keeps
 * the page index set through setCurrentPage, and getEmojiView reopens at that page.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天表情面板：表情分页放进ViewPager，点表情插入输入框，每页最后一格删除
 */
public class EmojiManager {

	/**
	 * With the delete key added, a full page has 21 cells, which is 3 rows of 7 columns.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * The delete key is recognised by string equality, so this string must not also appear in
	 * EMOJIS.
	 */
	private static final String DELETE = "⌫";
	private static final String[] EMOJIS = { "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍", "😘",
			"😗", "😙", "😚", "🙂", "🤗", "🤔", "😐", "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪", "😫", "😴", "😌",
			"😛", "😜", "😝", "😒", "😓", "😔", "😕", "🙃", "😲", "🙁", "😖", "😞", "😟", "😤", "😢", "😭", "😦", "😧", "😨",
			"😩", "😬", "😰", "😱", "😳", "😵", "😡", "😠", "😷", "👍", "👎", "👌", "👏", "🙏", "💪", "🌹", "❤", "💔", "☕" };

	/**
	 * Created from the application context, so the shared instance keeps no Activity alive.
	 */
	private static EmojiManager instance;
	private final Context context;
	/**
	 * Nothing here updates this from pager swipes; it changes only through setCurrentPage.
	 */
	private int currentPage;

	private EmojiManager(Context context) {
		this.context = context;
	}

	public static synchronized EmojiManager getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiManager(context.getApplicationContext());
		}
		return instance;
	}

	/** 把表情面板装进viewPager，点选结果写入editText */
	public void getEmojiView(ViewPager viewPager, final EditText editText) {
		final List<List<String>> pages = new ArrayList<List<String>>();
		for (int i = 0; i < EMOJIS.length; i += PAGE_SIZE) {
			// Arrays.asList and subList are fixed-size views, so the slice is copied before DELETE
			// is appended. Math.min trims the last slice: 70 entries give slices 0–19, 20–39,
			// 40–59 and 60–69.
			List<String> page = new ArrayList<String>(Arrays.asList(EMOJIS).subList(i, Math.min(i + PAGE_SIZE, EMOJIS.length)));
			page.add(DELETE);
			pages.add(page);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the GridView that instantiateItem added and returned.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final List<String> page = pages.get(position);
				GridView grid = new GridView(context);
				grid.setNumColumns(7);
				grid.setGravity(Gravity.CENTER);
				grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, page));
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
						// getSelectionStart can be -1 when there is no selection, so it is clamped
						// to 0.
						int start = Math.max(editText.getSelectionStart(), 0);
						if (DELETE.equals(page.get(index))) {
							if (start > 0) {
								// Stepping back one code point removes a whole surrogate-pair
								// emoji, which is two chars, instead of half of it.
								int before = Character.offsetByCodePoints(editText.getText(), start, -1);
								editText.getText().delete(before, start);
							}
						} else {
							// Inserts at the start of the selection; a selected range is kept, not
							// replaced.
							editText.getText().insert(start, page.get(index));
						}
					}
				});
				container.addView(grid);
				return grid;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Runs after setAdapter so the pager has pages to select.
		viewPager.setCurrentItem(currentPage);
	}

	/** 记住翻到的页，下次打开面板时停在这一页 */
	public void setCurrentPage(int page) {
		currentPage = page;
	}
}
