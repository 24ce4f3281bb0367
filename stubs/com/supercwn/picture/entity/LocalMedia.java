// Stand-in for SuperPictureSelector's LocalMedia (com.supercwn picture selector, not served): one picked file,
// with the paths of its cropped and compressed copies when the selector made them.
package com.supercwn.picture.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String cutPath;
    private String compressPath;
    private boolean cut;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCut() {
        return cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
        this.cut = cutPath != null;
    }

    /** marks a file picked earlier, handed back to the selector through selectionMedia */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
