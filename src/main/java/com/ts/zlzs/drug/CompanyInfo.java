/*
 * Data holder for one drug manufacturer with its contact details and, in drugs, the entries of its
 * related drugs.
 */
package com.ts.zlzs.drug;

import java.util.ArrayList;

/**
 * 药品生产企业（数据包中的企业信息，及其相关药品）
 */
public class CompanyInfo {
    public String cid;
    public String company;
    public String telephone;
    public String fax;
    public String address;
    public String postcode;
    public String website;
    public String introduction;
    public ArrayList<SimpleEntry> drugs;
}
