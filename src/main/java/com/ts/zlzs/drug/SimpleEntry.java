/*
 * Two public fields, id and name, with no behaviour.
 */
package com.ts.zlzs.drug;

/**
 * 药企的相关药品（mid 与药名）
 */
public class SimpleEntry {
    public int id;
    public String name;
}
