/*
 * Outer class with no members of its own; it only groups the static nested DeptOption, a name plus
 * a selection flag that starts false.
 */
package com.ts.zlzs.model;

/**
 * 预约服务设置的数据
 */
public class AppointmentData {

    /**
     * 可选的科室标签（sel 为已选）
     */
    public static class DeptOption {
        private String name;
        private boolean sel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSel() {
            return sel;
        }

        public void setSel(boolean sel) {
            this.sel = sel;
        }
    }
}
