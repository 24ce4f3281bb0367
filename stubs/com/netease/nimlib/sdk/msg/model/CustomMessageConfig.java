// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.model.CustomMessageConfig (NIM is server-backed and not served) (the app names the type only).
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
}
