/*
 * Feeds a SearchResultAdapter a parsed contact search result with two friends and one group, then
 * checks the row count, the view types, the highlighted friend name, the group row's texts and the
 * position each click listener receives. Listeners and the highlight word are set before setData,
 * and then rows are built one by one with getView against a plain FrameLayout parent.
 */
package com.ts.zlzs.adapter.circle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.contact.ContactList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchResultAdapterTest {

    /** 好友在前、群组在后；点群组行报给页面的是它在群组中的序号，点好友行报的是行号；名字中的关键字标色 */
    @Test
    public void friendsComeFirstAndAGroupRowReportsItsIndexAmongGroups() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        // Two friends and one group give three rows: positions 0 and 1 are friends and position 2
        // is the group.
        ContactList result = JSONObject.parseObject("{\"friend\":[{\"uid\":\"11\",\"name\":\"王医生\"},"
                + "{\"uid\":\"12\",\"name\":\"王二\"}],\"group\":[{\"group_id\":\"7\",\"group_name\":\"心内科群\","
                + "\"friend_name\":\"王医生\"}]}", ContactList.class);
        final List<String> clicks = new ArrayList<>();
        SearchResultAdapter adapter = new SearchResultAdapter(activity, null, "王");
        adapter.setContactClickListener(new SearchResultAdapter.ContactClickListener() {
            @Override
            public void onContactClickListener(int position) {
                clicks.add("friend " + position);
            }
        });
        adapter.setGroupClickListener(new SearchResultAdapter.GroupClickListener() {
            @Override
            public void onGroupClickListener(int position) {
                clicks.add("group " + position);
            }
        });
        adapter.setHighLightWord("王");
        adapter.setData(result);

        // The count is 2 friends plus 1 group, so 3 rows; view type 0 marks the friend row at
        // position 1 and type 1 the group row at position 2.
        assertEquals(3, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));

        FrameLayout parent = new FrameLayout(activity);
        View second = adapter.getView(1, null, parent);
        View group = adapter.getView(2, null, parent);
        TextView name = (TextView) second.findViewById(R.id.adapter_friend_search_friend_friend_name);
        assertEquals("王二", name.getText().toString());
        // Over characters 0 to 2 of "王二" exactly one ForegroundColorSpan is found, the one set on
        // the matched "王".
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, 2, ForegroundColorSpan.class).length);
        assertEquals(View.GONE, second.findViewById(R.id.adapter_friend_search_friend_friend_text).getVisibility());
        assertEquals("心内科群", ((TextView) group.findViewById(R.id.adapter_friend_search_friend_group_name)).getText().toString());
        // The group row's content shows the matching member's name after the "包含:" prefix.
        assertEquals("包含:王医生", ((TextView) group.findViewById(R.id.adapter_friend_search_friend_group_content)).getText().toString());

        // The friend row at position 1 reports 1, its row index. The group row at position 2
        // reports 0, its index among groups (2 minus the 2 friend rows).
        second.performClick();
        group.performClick();
        assertEquals("[friend 1, group 0]", clicks.toString());
    }
}
