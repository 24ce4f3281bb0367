// Stands in for NetEase NIM's com.netease.nimlib.sdk.team.model.MemberChangeAttachment (NIM is server-backed and not served): a team member change (operation and the accounts it names, JSON keys "ope" and "accids").
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MemberChangeAttachment implements MsgAttachment {
    private NotificationType type;
    private ArrayList<String> targets;

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public void fromJson(String json) {
        try {
            JSONArray accounts = new JSONObject(json).optJSONArray("accids");
            if (accounts != null) {
                targets = new ArrayList<>();
                for (int i = 0; i < accounts.length(); i++) {
                    targets.add(accounts.getString(i));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("ope", type == null ? -1 : type.getValue())
                    .putOpt("accids", targets == null ? null : new JSONArray(targets)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
