package com.ixvivel.libs.share.wechat;

/**
 * 微信授权结果
 */
public class WechatAuthResult {
}
