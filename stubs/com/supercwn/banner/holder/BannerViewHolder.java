// Stand-in for SuperBanner's page holder (com.supercwn banner, not served; the callers' obfuscated `banner.b.a_2`):
// makes the view of one page and binds an item to it.
package com.supercwn.banner.holder;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
