/*
 * Base fragment with a short-toast helper that uses the activity's application context, so it
 * works only while the fragment is attached.
 */
package com.ts.zlzs;

import androidx.fragment.app.Fragment;

import com.ixvivel.libs.util.ToastUtil;

/**
 * 旧版页面中 Fragment 的基类.
 */
public abstract class ZlzsFragment extends Fragment {

	protected void showToast(String message) {
		ToastUtil.showToastShort(getActivity().getApplicationContext(), message);
	}
}
