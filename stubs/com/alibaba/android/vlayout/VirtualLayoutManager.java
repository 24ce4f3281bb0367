// Stand-in for vlayout's VirtualLayoutManager (com.alibaba.android:vlayout, not served), built on androidx
// RecyclerView: a vertical GridLayoutManager whose span per item and padding come from the LayoutHelper of the
// DelegateAdapter section the item belongs to.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VirtualLayoutManager extends GridLayoutManager {
    /** divisible by every column count from 1 to 6 */
    static final int SPANS = 60;

    private final RecyclerView.ItemDecoration sectionPadding = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (!(parent.getAdapter() instanceof DelegateAdapter) || position == RecyclerView.NO_POSITION) return;
            DelegateAdapter adapter = (DelegateAdapter) parent.getAdapter();
            LayoutHelper helper = adapter.findHelper(position);
            int local = adapter.findOffset(position);
            int columns = helper.getColumns();
            int count = adapter.findAdapter(position).getItemCount();
            outRect.set(helper.paddingLeft, local < columns ? helper.paddingTop : 0, helper.paddingRight,
                    local / columns == (count - 1) / columns ? helper.paddingBottom : 0);
        }
    };

    public VirtualLayoutManager(Context context) {
        super(context, SPANS);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(sectionPadding);
        view.addItemDecoration(sectionPadding);
    }
}
