package com.ts.zlzs.data.model;

public class ConversationItem {
}
