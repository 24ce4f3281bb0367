/*
 * Keeps up to three option lists and shows each level on its own wheel, added in level order;
 * wheels 1 and 2 exist only when their lists are given. Each wheel shows String.valueOf of its
 * items. A move on wheel 0 or 1 goes through onWheelSelected, which records the position and
 * refills the wheels below it with the groups chosen by the current selections. The shared
 * selected array is read on submit.
 */
package com.ts.zlzs.views.pickerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件选择器：一到三级选项，各一个滚轮；联动时下一级的选项随上一级的选中项而变。<br>
 * 滚轮上显示各项的 toString()，点"确定"后回调三个滚轮的选中位置。
 */
public class OptionsPickerView<T> extends BasePickerView {

    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private boolean linkage;
    /**
     * Position of each wheel within the list it currently shows; a wheel that was never added
     * keeps 0, so the listener gets 0 for a missing level.
     */
    private final int[] selected = new int[3];
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        // Wheels are added before filling because fillWheel looks them up by index in wheels.
        addWheel(0);
        if (options2Items != null) {
            addWheel(1);
        }
        if (options3Items != null) {
            addWheel(2);
        }
        fillWheel(0, options1Items);
        // Filling wheel 0 and then acting as if its first item were picked fills wheels 1 and 2
        // with the groups for that first item.
        onWheelSelected(0, 0);
    }

    private void fillWheel(int wheelIndex, List<T> items) {
        ArrayList<String> texts = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                texts.add(String.valueOf(item));
            }
        }
        wheels.get(wheelIndex).setData(texts);
        // Refilling a wheel resets its recorded position to 0, since the old position may point
        // past the new, shorter list.
        selected[wheelIndex] = 0;
    }

    @Override
    protected void onWheelSelected(int wheelIndex, int position) {
        selected[wheelIndex] = position;
        // 不联动时，下一级总是第一组选项
        int index1 = linkage ? selected[0] : 0;
        if (wheelIndex == 0 && options2Items != null) {
            // This refill also resets selected[1] to 0, so the wheel-2 lookup just below uses
            // group 0; with linkage and item 2 picked on wheel 0, wheel 1 shows
            // options2Items.get(2) and wheel 2 shows options3Items.get(2).get(0).
            fillWheel(1, options2Items.get(index1));
        }
        // A move on wheel 2 only records its position and refills nothing.
        if (wheelIndex <= 1 && options3Items != null) {
            int index2 = linkage ? selected[1] : 0;
            fillWheel(2, options3Items.get(index1).get(index2));
        }
    }

    @Override
    protected void onSubmit() {
        if (optionsSelectListener != null) {
            // The values are positions inside the groups currently shown, not indexes into one
            // flat list.
            optionsSelectListener.onOptionsSelect(selected[0], selected[1], selected[2]);
        }
    }

    /**
     * 滚轮不循环滚动，只能传 false
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
