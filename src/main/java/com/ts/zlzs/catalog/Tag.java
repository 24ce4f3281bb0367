package com.ts.zlzs.catalog;

public class Tag {
}
