/*
 * Serializable holder of five strings (vs1, vs2, influence, mechanism, id) with plain getters and
 * setters; nothing here reads, checks or combines them.
 */
package com.ts.zlzs.ui.index.datapack;

import java.io.Serializable;

class InteractionInfo implements Serializable {

    /**
     * All five fields start as null and are stored exactly as passed in, with no trimming, copying
     * or validation.
     */
    private String vs1, vs2, influence, mechanism, id;

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    public String getVs1() {
        return vs1;
    }

    public void setVs1(String vs1) {
        this.vs1 = vs1;
    }

    public String getVs2() {
        return vs2;
    }

    public void setVs2(String vs2) {
        this.vs2 = vs2;
    }

    public String getInfluence() {
        return influence;
    }

    public void setInfluence(String influence) {
        this.influence = influence;
    }

    public String getMechanism() {
        return mechanism;
    }

    public void setMechanism(String mechanism) {
        this.mechanism = mechanism;
    }
}
