// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.model.QueryDirectionEnum (NIM is server-backed and not served).
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
