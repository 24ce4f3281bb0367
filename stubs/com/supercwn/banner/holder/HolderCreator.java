// Stand-in for SuperBanner's holder factory (com.supercwn banner, not served; the callers' obfuscated `banner.b.b_2`).
package com.supercwn.banner.holder;

public interface HolderCreator<VH extends BannerViewHolder> {
    VH createViewHolder();
}
