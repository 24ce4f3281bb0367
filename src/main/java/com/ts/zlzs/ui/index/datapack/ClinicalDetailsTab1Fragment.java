/*
 * Shows one clinical record as a name header above expandable sections. In onCreateView, type
 * picks the source: 7 runs ChineseDetailsAltTask, which reads RouteDatabase2, and 8 runs
 * ChineseDetailsTask, which reads RouteDatabase. Any other type loads nothing. The chosen task
 * fetches a DrugNote by id on a worker thread and splits its summary into headed sections with
 * parseBracketedSections, storing them in the shared sectionTitles and sectionContents fields.
 * Back on the UI thread, it fills the header from title and remark and gives both lists to a
 * WesternDetailsAdapter.
 */
package com.ts.zlzs.ui.index.datapack;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.libs.views.AnimatedExpandableListView;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.WesternDetailsAdapter;
import com.ts.zlzs.drug.DrugNote;
import com.ts.zlzs.ui.index.datapack.database.RouteDatabase;
import com.ts.zlzs.ui.index.datapack.database.RouteDatabase2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class ClinicalDetailsTab1Fragment extends BaseFragment{

	private View rootView;
	private AnimatedExpandableListView listView;
	private TextView chineseNameView, englishNameView, otherNameView;
	private View headerView;
	private WesternDetailsAdapter adapter;
	/**
	 * Holds one single-element list per entry of sectionTitles, at the same index. Both lists are
	 * filled on a worker thread and then passed as they are to the adapter.
	 */
	private List<List<String>> sectionContents = new ArrayList<List<String>>();
	private List<String> sectionTitles = new ArrayList<String>();
	private int id;
	private DrugNote chineseDetail,westernDetail;
	/**
	 * Picks the data source: 7 reads RouteDatabase2, 8 reads RouteDatabase, and -1 or any other
	 * value starts no load.
	 */
	private int type = -1;
    
    public ClinicalDetailsTab1Fragment(){
    	
    }
    
    /**
     * Stores id and type in both the fields and the arguments bundle, so initVariable can restore
     * them in an instance made with the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ClinicalDetailsTab1Fragment(int id, int type){
    	this.id = id;
    	this.type = type;
    	Bundle args = new Bundle();
    	args.putInt("id", id);
    	args.putInt("type", type);
    	setArguments(args);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentLayout(R.layout.act_peiwu_deatils_layout);
		
		setViews();
		
		// Both tasks write to listView and the header text views, so setViews has to run before
		// either task starts.
		if(type == 7) {
			new ChineseDetailsAltTask().execute();
		}else if(type == 8) {
			new ChineseDetailsTask().execute();
		}
		
		return rootView;
	}

    @Override
    protected void initVariable() {
    	// Bundle.getInt returns 0 for a missing key, and a type of 0 starts no load.
    	if (getArguments() != null) {
    		id = getArguments().getInt("id");
    		type = getArguments().getInt("type");
    	}
    }
    
    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
    	listView = (AnimatedExpandableListView) rootView.findViewById(R.id.act_incompatibility_details_aelv);
        headerView = new View(getActivity());
        // The header is inflated with no parent and then added as the list's header row, so the
        // title and remark scroll with the sections.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.view_western_diagnosis_details_top, null);

        chineseNameView = (TextView) headerView.findViewById(R.id.view_details_top_tv_cname);
        englishNameView = (TextView) headerView.findViewById(R.id.view_details_top_tv_ename);
        otherNameView = (TextView) headerView.findViewById(R.id.view_details_top_tv_oname);
        otherNameView.setVisibility(View.GONE);

        listView.addHeaderView(headerView);
    }

    class ChineseDetailsTask extends AsyncTask<Object, Object, Object>{
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return loadDetails(params);
		}

		/**
		 * Runs on the worker thread. It fetches the record for id and fills the shared title and
		 * content lists from its summary before the UI thread reads them.
		 */
		protected DrugNote loadDetails(Object... params) {
			chineseDetail = RouteDatabase.getInstance().getChineseDiagnosisDetials(""+id);

	    	String str = chineseDetail.summary;
	    	parseBracketedSections(str, sectionTitles, sectionContents);
			
			return chineseDetail;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showDetails((DrugNote)result);
		}

		/**
		 * Runs on the UI thread. A blank title or remark hides its view instead of leaving an
		 * empty line, and the adapter is created only after both lists are complete.
		 */
		protected void showDetails(DrugNote detail) {
			super.onPostExecute(detail);
			if(!TextUtils.isEmpty(detail.title)) {
				chineseNameView.setText(detail.title);
			}else {
				chineseNameView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(detail.remark)){
				englishNameView.setText(detail.remark);
			}else {
				englishNameView.setVisibility(View.GONE);
			}

			dismissLoadingDialog();

			adapter = new WesternDetailsAdapter(getActivity(), sectionTitles, sectionContents);
			listView.setAdapter(adapter);
		}
    }
    
    class ChineseDetailsAltTask extends AsyncTask<Object, Object, Object>{
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return loadDetails(params);
		}

		/**
		 * Works like ChineseDetailsTask.loadDetails, but reads from RouteDatabase2, the source for
		 * type 7.
		 */
		protected DrugNote loadDetails(Object... params) {
			westernDetail = RouteDatabase2.getInstance().getChineseDiagnosisDetials(""+id);
			
			String str = westernDetail.summary;
	    	parseBracketedSections(str, sectionTitles, sectionContents);
			
			return westernDetail;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showDetails((DrugNote)result);
		}

		protected void showDetails(DrugNote detail) {
			super.onPostExecute(detail);
			if(!TextUtils.isEmpty(detail.title)) {
				chineseNameView.setText(detail.title);
			}else {
				chineseNameView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(detail.remark)){
				englishNameView.setText(detail.remark);
			}else {
				englishNameView.setVisibility(View.GONE);
			}

			dismissLoadingDialog();

			adapter = new WesternDetailsAdapter(getActivity(), sectionTitles, sectionContents);
			listView.setAdapter(adapter);
		}
    }
    
    /**
     * Each 【…】 heading becomes a title, and the text up to the next heading becomes its body.
     * Example: in "Intro【A】aaa【B】bb", brackets gets [5,8,11,14], titles become [A,B] and contents
     * become [[aaa],[bb]]. Text before the first heading is dropped.
     */
    private void parseBracketedSections(String content, List<String> title,
			List<List<String>> contents) {
		List<Integer> brackets = new ArrayList<Integer>();
		String regex = "【(.+?)】";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// The +1 and -1 strip the one-character brackets at each end of the match.
			title.add(content.substring(start + 1, end - 1));
			brackets.add(start);
			brackets.add(end);
		}

		// An odd index holds a heading's end and the next index holds the following heading's
		// start, so each pair bounds one body.
		for (int i = 1, size = brackets.size() - 1; i < size; i = i + 2) {
			List<String> c = new ArrayList<String>();
			c.add(content.substring(brackets.get(i), brackets.get(i + 1)));
			contents.add(c);
		}
		int len = brackets.size() - 1;
		// len is -1 when no heading matched, so both lists stay empty. Otherwise the text after
		// the last heading becomes the final body.
		if (len >= 0) {
			List<String> c = new ArrayList<String>();
			c.add(content.substring(brackets.get(len)));
			contents.add(c);
		}
	}
}
