package com.ts.zlzs.bean.forum;

public class ForumBoard {
}
