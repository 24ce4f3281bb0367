// Stand-in for vlayout's LinearLayoutHelper (not served; the callers' obfuscated `a.i`): one item per row.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class LinearLayoutHelper extends LayoutHelper {
    @Override
    protected int getColumns() {
        return 1;
    }
}
