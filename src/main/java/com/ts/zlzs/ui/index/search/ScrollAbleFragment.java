/*
 * Abstract base that pairs BaseFragment with the ScrollableHelper.ScrollableContainer contract and
 * adds no members.
 */
package com.ts.zlzs.ui.index.search;

import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.views.stickyheaderviewpager.ScrollableHelper;

public abstract class ScrollAbleFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer{



}
