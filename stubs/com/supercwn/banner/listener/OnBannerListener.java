// Stand-in for SuperBanner's click listener (com.supercwn banner, not served; the callers' obfuscated `banner.a.a_2`).
package com.supercwn.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
