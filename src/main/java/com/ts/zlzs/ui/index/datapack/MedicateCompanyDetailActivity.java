/*
 * Shows one drug company's details and the drugs related to it. The company id from the launch
 * intent goes to LoadCompanyTask, which on a background thread opens the company database for the
 * current type and reads a cursor. parseCompany turns that cursor into a CompanyInfo, using
 * loadRelatedDrugs for the drug list. Back on the main thread, showCompany fills the header views
 * and appends to drugList, the list the adapter is built over; a null result shows the no-data
 * view instead. Tapping a drug row opens that drug's details with the same type.
 */
package com.ts.zlzs.ui.index.datapack;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.adapter.details.DrugRelationAdapter;
import com.ts.zlzs.drug.CompanyInfo;
import com.ts.zlzs.drug.SimpleEntry;
import com.ts.zlzs.ui.index.datapack.database.CompanyDatabase;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase;

import java.util.ArrayList;

public class MedicateCompanyDetailActivity extends BaseActivity {
    private String companyId;
    private String companyName;
    /**
     * Read from the "type" extra, falling back to the field's initial 0. It picks which company
     * database instance is opened, gates the related-drug lookup and is forwarded when a drug is
     * opened.
     */
    private int mType;
    private ListView listView;
    private TextView noDataView, introView, telephoneView, addressView, postcodeView, faxView, websiteView;
    private DrugRelationAdapter adapter;
    private Intent intent;
    /**
     * The adapter is constructed over this same list object, so rows are added by mutating it in
     * place and then notifying the adapter.
     */
    private ArrayList<SimpleEntry> drugList = new ArrayList<>();
    private LinearLayout headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_medicate_company_detail_layout);
        setViews();
        // companyId must already hold the intent value at this point; the query runs off the UI
        // thread and views are filled in onPostExecute.
        new LoadCompanyTask().execute(companyId);
    }

    @Override
    public void initVariable() {
        intent = getIntent();
        mType = intent.getIntExtra("type", mType);
        companyId = intent.getStringExtra("company_id");
        companyName = intent.getStringExtra("company_name");
        // Built here because setViews attaches this adapter to the ListView, so it has to exist
        // first.
        adapter = new DrugRelationAdapter(this, drugList);
    }

    @Override
    public void setTitleViews() {
        // A missing or empty company name falls back to a fixed title string.
        if (!TextUtils.isEmpty(companyName))
            titleText.setText(companyName);
        else
            titleText.setText("联系药企");
        titleRightIcon.setVisibility(View.GONE);

    }

    @Override
    public void setViews() {
        // Inflated with no parent because it is attached through addHeaderView rather than a
        // layout parent.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_medicate_company_detail_header_layout, null, false);

        introView = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_intro);
        introView.setLineSpacing(0, 1.2f);
        introView.setTextSize(16f);
        telephoneView = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_telephone);
        addressView = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_address);
        postcodeView = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_postcode);
        faxView = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_fax);
        websiteView = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_website);

        telephoneView.setTextSize(16f);
        addressView.setTextSize(16f);
        postcodeView.setTextSize(16f);
        faxView.setTextSize(16f);
        websiteView.setTextSize(16f);

        listView = (ListView) findViewById(R.id.act_medicate_company_detail_layout_lv);
        noDataView = (TextView) findViewById(R.id.act_mediciate_company_detail_layout_tv_no_data);
        // The header is added before setAdapter, which older Android versions require, and is
        // marked not selectable so taps on it are not treated as item clicks.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DrugItemClickListener());
    }

    private void showCompany(CompanyInfo company) {
        // A null company changes nothing here; the caller shows the no-data view for that case.
        if (company != null) {
            if (!TextUtils.isEmpty(company.introduction)) {
                // The introduction is stored as HTML markup and is rendered as styled text; an
                // empty one shows a placeholder.
                introView.setText(Html.fromHtml(company.introduction));
            } else {
                introView.setText("暂无");
            }
            // Each contact field is passed through its own string-resource template; with a %s
            // placeholder, a null field prints as the text "null".
            telephoneView.setText(String.format(getResources().getString(R.string.drug_company_telephone), company.telephone));
            addressView.setText(String.format(getResources().getString(R.string.drug_company_address), company.address));
            postcodeView.setText(String.format(getResources().getString(R.string.drug_company_postcode), company.postcode));
            faxView.setText(String.format(getResources().getString(R.string.drug_company_fax), company.fax));
            websiteView.setText(String.format(getResources().getString(R.string.drug_company_website), company.website));
            // Appends rather than replaces, so the list holds one company's drugs only as long as
            // this runs once per screen.
            drugList.addAll(company.drugs);
            adapter.notifyDataSetChanged();

            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads every row of the cursor, building a fresh CompanyInfo for each, so the returned object
     * reflects the last row. An empty cursor returns null. If a read throws, the exception is
     * printed and whatever was built so far is returned.
     */
    private CompanyInfo parseCompany(Cursor cursor) {
        CompanyInfo company = null;
        try {

            while (cursor.moveToNext()) {
                company = new CompanyInfo();
                company.drugs = new ArrayList<>();
                company.cid = cursor.getString(cursor.getColumnIndex("cid"));
                company.company = cursor.getString(cursor.getColumnIndex("company"));
                company.telephone = cursor.getString(cursor.getColumnIndex("telephone"));
                company.fax = cursor.getString(cursor.getColumnIndex("fax"));
                company.address = cursor.getString(cursor.getColumnIndex("address"));
                company.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                company.website = cursor.getString(cursor.getColumnIndex("website"));
                company.introduction = cursor.getString(cursor.getColumnIndex("introduction"));
                // This runs inside the background task, so the related-drug query also stays off
                // the UI thread.
                company.drugs.addAll(loadRelatedDrugs(company.cid));
            }
            cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return company;
    }

    private ArrayList<SimpleEntry> loadRelatedDrugs(String id) {
        // Always returns a new list; for any type other than 2 it stays empty, which gives an
        // empty drug list under the header.
        ArrayList<SimpleEntry> drugs = new ArrayList<>();
        // related drugs are only looked up for the medicine type
        switch (mType) {
            case 2:
                drugs.addAll(MedicineDatabase.getInstance().getRelatedDrug(id));
                break;
            default:

                break;
        }
        return drugs;
    }

    class DrugItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SimpleEntry drug = ((SimpleEntry) adapter.getItem(position));
            // Passes the drug's id and name plus the activity's current type on to the drug
            // details screen.
            ActivityNavigator.toMedicineDetails(MedicateCompanyDetailActivity.this, drug.id, mType, drug.name);
        }
    }

    /**
     * The single parameter is the company id, passed as a String in params[0].
     */
    class LoadCompanyTask extends AsyncTask<Object, Integer, CompanyInfo> {
        @Override
        protected CompanyInfo doInBackground(Object... params) {
            return queryCompany(params);
        }

        @Override
        protected void onPostExecute(CompanyInfo result) {
            onCompanyLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        protected void onCompanyLoaded(CompanyInfo result) {
            // Called from onPostExecute on the main thread; dismissLoading closes the indicator
            // opened in onPreExecute before either outcome is shown.
            super.onPostExecute(result);
            dismissLoading();
            if (result!= null) {
                showCompany(result);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Any exception during lookup or parsing is printed and leaves result null, which
         * onCompanyLoaded turns into the no-data view. The database instance is closed in the
         * finally block once parsing is done.
         */
        protected CompanyInfo queryCompany(Object... params) {
            CompanyDatabase cbd = null;
            CompanyInfo result = null;
            try {
                // A non-String first parameter throws ClassCastException here, which the catch
                // below absorbs.
                String cid = (String) params[0];
                cbd = CompanyDatabase.getInstance(mType);
                Cursor cursor = cbd.getCompanyInfo(cid);
                result = parseCompany(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cbd.close();
            }

            return result;
        }
    }
}
