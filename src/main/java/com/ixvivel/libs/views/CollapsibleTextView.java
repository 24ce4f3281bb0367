/*
 * A TextView capped at 3 lines with an ellipsis at the end; each click switches between that cap
 * and no line limit.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 长文本默认显示3行，点击展开全文、再点收起
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;
	private boolean expanded;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
		setEllipsize(android.text.TextUtils.TruncateAt.END);
		// A caller's own setOnClickListener replaces this one and turns toggling off.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		// The ellipsis setting stays, but with no line cap nothing is cut off.
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}
}
