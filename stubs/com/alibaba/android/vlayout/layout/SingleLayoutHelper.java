// Stand-in for vlayout's SingleLayoutHelper (not served; the callers' obfuscated `a.k`): a single full-width item.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class SingleLayoutHelper extends LayoutHelper {
    @Override
    protected int getColumns() {
        return 1;
    }
}
