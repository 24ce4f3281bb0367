/*
 * A full guideline text as public fields: id, title, authors, source, publish date and content.
 */
package com.ts.zlzs.drug;

/**
 * 临床指南全文
 */
public class Article {
    public int gid;
    public String title;
    public String authors;
    public String provenance;
    public String publishdate;
    public String content;
}
