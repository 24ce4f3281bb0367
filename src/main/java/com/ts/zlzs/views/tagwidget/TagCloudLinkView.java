/*
 * Flow layout of tags drawn as outlined text views from an in-memory list. add and remove(int)
 * change only the list, so drawTags must be called afterwards to show the change. drawTags clears
 * every child and builds one view per tag, in list order. When drawn deletable, tapping a tag
 * removes it from the list, redraws, and then reports the tag and the index it had.
 */
package com.ts.zlzs.views.tagwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.views.tagwidget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签云：add 加入标签，drawTags 把标签排成流式的一行行；可删除时每个标签带“×”，点它删去该标签并通知监听
 */
public class TagCloudLinkView extends FlowLayout {
    private final List<TagItem> tags = new ArrayList<>();
    private OnTagDeleteListener deleteListener;

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(TagItem tag) {
        tags.add(tag);
    }

    public List<TagItem> getTags() {
        return tags;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * @param deletable 标签是否带删除
     */
    public void drawTags(final boolean deletable) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tags.size(); i++) {
            final TagItem tag = tags.get(i);
            // Captured at draw time; because every delete redraws, it matches the tag's index just
            // before removal.
            final int position = i;
            TextView tagView = new TextView(getContext());
            tagView.setText(deletable ? tag.getText() + "  ×" : tag.getText());
            tagView.setTextColor(0xFF368ECC);
            // Sizes are dp times density: at density 2 the padding is 12px vertically and 24px
            // horizontally, the margin is 12px on each side, and the corner radius is 8px.
            int padding = (int) (6 * density);
            tagView.setPadding(2 * padding, padding, 2 * padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(4 * density);
            background.setColor(Color.TRANSPARENT);
            // Stroke width is the density rounded, never under 1px: 0.75 gives 1 and 3 gives 3.
            background.setStroke(Math.max(1, Math.round(density)), 0xFF368ECC);
            tagView.setBackground(background);
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(padding, padding, padding, padding);
            if (deletable) {
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove(Object) drops the first element equal to this tag: with tags [A,
                        // B, C], tapping B leaves [A, C] and the listener gets (B, 1).
                        tags.remove(tag);
                        // Redraws before notifying, so the new views are in place when the
                        // listener runs; the redraw is always deletable.
                        drawTags(true);
                        if (deleteListener != null) deleteListener.onTagDeleted(tag, position);
                    }
                });
            }
            addView(tagView, lp);
        }
    }

    public interface OnTagDeleteListener {
        void onTagDeleted(TagItem tag, int position);
    }

    /**
     * Changes only the list; the views stay until drawTags is called.
     */
    public void remove(int position) {
        tags.remove(position);
    }
}
