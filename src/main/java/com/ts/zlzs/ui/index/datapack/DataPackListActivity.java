/*
 * Shows one local reference list (medicines, compatibility entries, guides, diagnoses, lab items
 * or operations) chosen by the "type" extra, loaded either by a search term or by a section id.
 * LoadDataTask queries the matching database on a background thread and hands the result to
 * setListData on the UI thread. setListData tags each entry with its first pinyin letter, sorts
 * the entries, and binds them to the ListView. It also wires an A–Z SideBar and a pinned group
 * header to those letters. The activity is its own SectionIndexer, where a section is the
 * character code of a sort letter. A tapped row opens a detail screen picked by the same type.
 */
package com.ts.zlzs.ui.index.datapack;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.DataPackAdapter;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.index.datapack.database.ChineseDiagnosisDatabase;
import com.ts.zlzs.ui.index.datapack.database.GuideDatabase;
import com.ts.zlzs.ui.index.datapack.database.LabDatabase;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase;
import com.ts.zlzs.ui.index.datapack.database.MedicineDatabase2;
import com.ts.zlzs.ui.index.datapack.database.OperationDatabase;
import com.ts.zlzs.ui.index.datapack.database.PeiwuDatabase;
import com.ts.zlzs.ui.index.datapack.database.WesternDiagnosisDatabase;
import com.ts.zlzs.ui.index.utils.PinyinUtil;
import com.ts.zlzs.ui.index.utils.SideBar;
import com.ts.zlzs.ui.index.utils.SortLetterComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataPackListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SectionIndexer {
    private String titleName;
    /**
     * Picks both the database queried in LoadDataTask and the detail screen opened in onItemClick;
     * only 1–6, 9 and 10 are handled.
     */
    private int type;
    /**
     * -1 (the default when "S_ID" is absent) means the list comes from a search on titleName
     * rather than from a section.
     */
    private int sectionId;

    private ListView listView;
    private FrameLayout contentLayout;
    private LinearLayout topTitleLayout;
    private TextView topTitleView;
    private SideBar sideBar;
    private TextView tipView, noDataView;

    /**
     * Row index that was at the top on the previous scroll callback, so the pinned header text is
     * rewritten only when that row changes.
     */
    private int lastFirstVisible = -1;
    private PinyinUtil pinyinUtil;
    private SortLetterComparator letterComparator;
    private DataPackAdapter adapter;

    private List<DrugEntry> dataList;
    /**
     * Starts empty, so a type matched by no case in queryData yields an empty list and the no-data
     * view instead of a null result.
     */
    private List<DrugEntry> loadedList = new ArrayList<DrugEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_datapack_list_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        pinyinUtil = PinyinUtil.getInstance();
        letterComparator = new SortLetterComparator();
        titleName = getIntent().getStringExtra("title_name");
        sectionId = getIntent().getIntExtra("S_ID", -1);
        type = getIntent().getIntExtra("type", -1);
        // The query runs off the UI thread; its result reaches the views only in onPostExecute,
        // which needs the fields assigned in setViews.
        new LoadDataTask().execute();
    }

    @Override
    protected void setTitleViews() {
        titleText.setText(titleName);
        titleRightIcon.setVisibility(View.GONE);
        // The right title slot shows a text button instead of the icon; its click is routed
        // through handleTitleClick to the search screen.
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("搜索");
    }

    /**
     * Needs a non-empty list, since onDataLoaded calls it only then, and needs the views found by
     * setViews.
     */
    private void setListData(List<DrugEntry> mList) {
        sideBar.setTextView(tipView);
        //设置右侧[A-Z]快速导航栏触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(this);
        //Collections.sort 调用的是  letterComparator 的 compare() 比较器方法
        dataList = buildSortedList(mList);
        Collections.sort(dataList, letterComparator);
        // The adapter is built on dataList itself, so adapter positions, onItemClick positions and
        // this class's section lookups all index the same sorted list.
        adapter = new DataPackAdapter(this, dataList);
        listView.setAdapter(adapter);
        //监听ListView滚动
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int section = getSectionForPosition(firstVisibleItem);
                int nextSecPosition = getSectionForPosition(firstVisibleItem );
                int nextSectionPosition = getPositionForSection(nextSecPosition);
                // Runs only when the top row changes, resetting any push offset and showing the
                // top row's group letter, since getPositionForSection(section) returns the first
                // row of that row's letter group.
                if (firstVisibleItem != lastFirstVisible) {
                    //改变间距
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topTitleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    topTitleLayout.setLayoutParams(params);
                    topTitleView.setText(dataList.get(getPositionForSection(section)).getSortLetters());
                }

                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topTitleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topTitleLayout
                                .getLayoutParams();
                        // While the first visible child's bottom edge is above the header's
                        // height, the header is shifted up by the gap; e.g. bottom 20 and header
                        // height 50 give a top margin of -30.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            topTitleLayout.setLayoutParams(params);
                        } else {
                            // Clears a leftover negative margin once the child is tall enough
                            // again, calling setLayoutParams only when the margin actually
                            // changes.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                topTitleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }

                lastFirstVisible = firstVisibleItem;
            }
        });
    }

    @Override
    protected void setViews() {
        topTitleLayout = (LinearLayout) findViewById(R.id.act_datapack_list_llay_top_title);
        topTitleView = (TextView) findViewById(R.id.act_datapack_list_tv_top_title);
        tipView = (TextView) findViewById(R.id.act_datapack_list_tip);
        sideBar = (SideBar) findViewById(R.id.act_datapack_list_sidebar);
        listView = (ListView) findViewById(R.id.act_datapack_list_lv);
        noDataView = (TextView) findViewById(R.id.act_tv_no_data);
        contentLayout = (FrameLayout) findViewById(R.id.flay_content);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            // The right title text opens the search screen for the same type, so the search covers
            // the same database.
            case R.id.title_tv_right:
                ActivityNavigator.toDataPackSearch(this, type);
                break;
        }
    }

    /**
     * 为ListView填充数据
     */
    private List<DrugEntry> buildSortedList(List<DrugEntry> data) {
        List<DrugEntry> list = new ArrayList<DrugEntry>();
        for (int i = 0; i < data.size(); i++) {
            DrugEntry drugEntry = data.get(i);
            //汉字转换成拼音
            String pinyin = pinyinUtil.getSelling(drugEntry.getName());
            // Only the first pinyin character is kept, so a name whose pinyin begins with "zh" is
            // filed under "Z".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                drugEntry.setSortLetters(sortString.toUpperCase());
            } else {
                drugEntry.setSortLetters("#");
            }
            list.add(drugEntry);
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Medicines (1, 2) and guides (4) pass getMid, while compatibility entries (3) pass getSid
        // instead. Types 5, 6, 9 and 10 all open the same details screen with their own type
        // value. Any other type does nothing.
        switch (type) {
            case 1:
                ActivityNavigator.toMedicineDetails(this, dataList.get(position).getMid(), 1,dataList.get(position).getName());
                break;
            case 2:
                ActivityNavigator.toMedicineDetails(this, dataList.get(position).getMid(), type,dataList.get(position).getName());
                break;
            case 3:
                ActivityNavigator.toPeiWuDetails(this, dataList.get(position).getSid(), 3,dataList.get(position).getName());
                break;
            case 4:
                ActivityNavigator.toMedicateGuideDetail(this,dataList.get(position).getMid(), dataList.get(position).getName(),type);
                break;
            case 5:
                ActivityNavigator.toWesternDeatils(this, dataList.get(position).getMid(), type,dataList.get(position).getName());
                break;
            case 6:
                ActivityNavigator.toWesternDeatils(this, dataList.get(position).getMid(), type,dataList.get(position).getName());
                break;
            case 9:
                ActivityNavigator.toWesternDeatils(this, dataList.get(position).getMid(), type,dataList.get(position).getName());
                break;
            case 10:
                ActivityNavigator.toWesternDeatils(this, dataList.get(position).getMid(), type,dataList.get(position).getName());
                break;
        }
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; the SideBar draws its own letters and calls
        // getPositionForSection directly.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the sort letter's character code rather than a section index, e.g. a row tagged
        // "#" gives 35 and one tagged "C" gives 67.
        return dataList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan for the first row with the given letter. Because dataList is sorted by
        // letter, that row is where the letter's group starts. It returns -1 when no row has the
        // letter.
        for (int i = 0; i < dataList.size(); i++) {
            String sortStr = dataList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 封装异步操作
     * 加载本地数据
     */
    class LoadDataTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return queryData(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDataLoaded((List<DrugEntry>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * With sectionId -1 each type searches its database by titleName. Otherwise it lists that
         * database's entries for the section id, passed as a decimal string. Types 1 and 2 use two
         * different medicine databases. The result is also stored in loadedList.
         */
        protected List<DrugEntry> queryData(Object... params) {

            if (sectionId == -1) {//列表布局来源于搜索
                switch (type) {
                    case 1:
                        loadedList = MedicineDatabase2.getInstance().getMedicateListForSearch(titleName);
                        break;
                    case 2:
                        loadedList = MedicineDatabase.getInstance().getMedicateListForSearch(titleName);
                        break;
                    case 3:
                        loadedList = PeiwuDatabase.getInstance().getPeiwuMedicineListForSearch(titleName);
                        break;
                    case 4:
                        loadedList = GuideDatabase.getInstance().getGuideListForSearch(titleName);
                        break;
                    case 5:
                        loadedList = WesternDiagnosisDatabase.getInstance().getListForSearch(titleName);
                        break;
                    case 6:
                        loadedList = ChineseDiagnosisDatabase.getInstance().getListForSearch(titleName);
                        break;
                    case 9:
                        loadedList = LabDatabase.getInstance().getMedicateCursorForSearch(titleName);
                        break;
                    case 10:
                        loadedList = OperationDatabase.getInstance().getMedicateCursorForSearch(titleName);
                        break;
                }
            } else {//列表布局来源于首页列表进入
                switch (type) {
                    case 1:
                        loadedList = MedicineDatabase2.getInstance().getMedicateListCursor(sectionId + "");
                        break;
                    case 2:
                        loadedList = MedicineDatabase.getInstance().getMedicateListCursor(sectionId + "");
                        break;
                    case 3:
                        loadedList = PeiwuDatabase.getInstance().getPeiwuMedicineList(sectionId + "");
                        break;
                    case 4:
                        loadedList = GuideDatabase.getInstance().getGuideList(sectionId + "");
                        break;
                    case 5:
                        loadedList = WesternDiagnosisDatabase.getInstance().getList(sectionId + "");
                        break;
                    case 6:
                        loadedList = ChineseDiagnosisDatabase.getInstance().getList(sectionId + "");
                        break;
                    case 9:
                        loadedList = LabDatabase.getInstance().getList(sectionId + "");
                        break;
                    case 10:
                        loadedList = OperationDatabase.getInstance().getList(sectionId + "");
                        break;
                }
            }
            return loadedList;
        }

        /**
         * Hides the loading indicator started in onPreExecute. A non-empty list shows the content
         * frame and builds the sorted list. An empty list hides the frame and shows the no-data
         * text, so the list and sidebar are never set up.
         */
        protected void onDataLoaded(List<DrugEntry> list) {
            super.onPostExecute(list);
            dismissLoading();
            if (list.size() > 0) {
                contentLayout.setVisibility(View.VISIBLE);
                setListData(list);
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }
}
