package com.ts.zlzs.catalog;

public class Album {

	public static class Track {
	}
}
