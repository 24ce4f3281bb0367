/*
 * Value holder whose constructor sets all three public fields at once; the fields stay writable
 * afterwards.
 */
package com.ts.zlzs.drug;

/**
 * 药品说明书中的一项（序号、项目名与内容）
 */
public class MedicineDetail {
    public int type;
    public String itemName;
    public String description;

    public MedicineDetail(int type, String itemName, String description) {
        this.type = type;
        this.itemName = itemName;
        this.description = description;
    }
}
