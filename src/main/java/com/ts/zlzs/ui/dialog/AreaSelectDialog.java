/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and district, and
 * reports the chosen area to a listener. The constructor first loads the whole area tree from
 * AreaDao into name and id maps, then builds the province wheel and restores an earlier choice.
 * Turning the province wheel rebuilds the city wheel, which in turn rebuilds the district wheel.
 * Turning the city wheel rebuilds only the district wheel. updateCities and updateDistricts keep
 * the current names and ids in fields, and the confirm button reads those fields when it builds
 * the result.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.wheel.WheelArrayAdapter;
import com.ts.zlzs.data.Region;
import com.ts.zlzs.database.AreaDao;
import com.ts.zlzs.views.areaselectionwidget.OnWheelChangedListener;
import com.ts.zlzs.views.areaselectionwidget.WheelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaSelectDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    protected String[] provinceNames;
    /**
     * Maps a province short name to its cities' short names, in the order AreaDao returns them.
     */
    protected Map<String, String[]> cityNames = new HashMap<String, String[]>();
    /**
     * Keyed by city short name alone, so two cities that share a short name share one entry, and
     * the one loaded last wins.
     */
    protected Map<String, String[]> districtNames = new HashMap<String, String[]>();
    /**
     * Holds the same ids as districtNames in the same order, so one wheel position gives both the
     * name and the id.
     */
    protected Map<String, int[]> districtIds = new HashMap<String, int[]>();
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private TextView confirmButton;
    private View contentView;
    private Context context;
    private List<Region> provinces;
    private List<Region> cities;
    private List<Region> districts;
    /**
     * Set only by updateCities and updateDistricts; onClick reads them to build the label.
     */
    protected String currentProvince;
    protected String currentCity;
    protected String currentDistrict;
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;
    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;
    private int provinceId;
    private int cityId;
    private AreaSelectListener selectListener;

    /**
     * byName chooses how the three selected strings are matched: against the full region names, or
     * against the ids written as decimal strings.
     */
    public AreaSelectDialog(Context context, int theme, String selectedProvince, String selectedCity, String selectedDistrict, boolean byName) {
        super(context, theme);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_areaselector_layout, null);
        this.selectedProvince = selectedProvince;
        this.selectedCity = selectedCity;
        this.selectedDistrict = selectedDistrict;
        // Views must be bound before listeners are added and the wheels filled, since those steps
        // use the wheel fields.
        bindViews();
        bindListeners();
        initWheels(context);
        restoreSelection(context, byName);
        setContentView(contentView);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.anim_downup_style);  //添加动画
        // The window is pinned to the bottom at full width, with its height taken from the
        // content.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM;
    }

    /**
     * Each level is searched only inside the matched parent. An index stays 0 when nothing
     * matches, so an unknown province starts at the first entry. Matching uses getName(), the full
     * name, while the wheels show short names.
     */
    private void restoreSelection(Context context, boolean byName) {
        if (byName) {
            for (int i = 0; i < provinces.size(); i++) {
                if (selectedProvince.equals(provinces.get(i).getName())) {
                    provinceIndex = i;
                    cities = AreaDao.getInstance(context).getCity(provinces.get(i).getId());
                    for (int j = 0; j < cities.size(); j++) {
                        if (selectedCity.equals(cities.get(j).getName())) {
                            cityIndex = j;
                            districts = AreaDao.getInstance(context).getDistrict(cities.get(j).getId());
                            for (int k = 0; k < districts.size(); k++) {
                                if (selectedDistrict.equals(districts.get(k).getName())) {
                                    districtIndex = k;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < provinces.size(); i++) {
                if (selectedProvince.equals(provinces.get(i).getId() + "")) {
                    provinceIndex = i;
                    cities = AreaDao.getInstance(context).getCity(provinces.get(i).getId());
                    for (int j = 0; j < cities.size(); j++) {
                        if (selectedCity.equals(cities.get(j).getId() + "")) {
                            cityIndex = j;
                            districts = AreaDao.getInstance(context).getDistrict(cities.get(j).getId());
                            for (int k = 0; k < districts.size(); k++) {
                                if (selectedDistrict.equals(districts.get(k).getId() + "")) {
                                    districtIndex = k;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The order matters. updateCities resets the city wheel to 0 and updateDistricts resets
        // the district wheel to 0, so each lower wheel is positioned only after its parent has
        // been rebuilt.
        provinceWheel.setCurrentItem(provinceIndex);
        Logger.d("ProvinceId" + provinceIndex);
        updateCities(context);
        cityWheel.setCurrentItem(cityIndex);
        Logger.d("CityId" + cityIndex);
        updateDistricts(context);
        districtWheel.setCurrentItem(districtIndex);
    }

    /**
     * Moving a province rebuilds the cities, and through them the districts. Moving a city
     * rebuilds only the districts. A district move needs no work, because onClick reads the
     * district wheel directly.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities(context);
        } else if (wheel == cityWheel) {
            updateDistricts(context);
        } else if (wheel == districtWheel) {

        }
    }

    /**
     * The district is taken from the district wheel's current position within the arrays for
     * currentCity. With no array, the district becomes "" and its id 0.
     */
    @Override
    public void onClick(View v) {
        String[] districtArray = districtNames.get(currentCity);
        int[] districtIdArray = districtIds.get(currentCity);
        currentDistrict = districtArray == null ? "" : districtArray[districtWheel.getCurrentItem()];
        int districtId = districtIdArray == null ? 0 : districtIdArray[districtWheel.getCurrentItem()];
        if (selectListener != null) {
            // An empty district, whether missing or the placeholder added in loadAreaData, gives a
            // two-part label such as "A-B" with district id 0. Otherwise the label is three parts,
            // such as "A-B-C".
            if (currentDistrict.equals("")) {
                String chooseArea = currentProvince + "-" + currentCity;
                selectListener.onSelect(chooseArea, provinceId, cityId, 0);
            } else {
                String chooseArea = currentProvince + "-" + currentCity + "-" + currentDistrict;
                selectListener.onSelect(chooseArea, provinceId, cityId, districtId);
            }
        }
        dismiss();
    }

    private void bindViews() {
        provinceWheel = (WheelView) contentView.findViewById(R.id.id_province);
        cityWheel = (WheelView) contentView.findViewById(R.id.id_city);
        districtWheel = (WheelView) contentView.findViewById(R.id.id_district);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_confirm);
    }

    private void bindListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The city and district wheels are not given adapters here; updateCities supplies them. It
     * runs after the province adapter is set, because it reads the province wheel's position.
     */
    private void initWheels(Context context) {
        loadAreaData(context);
        WheelArrayAdapter<String> provinceWheelAdapter = new WheelArrayAdapter<String>(context, provinceNames);
        provinceWheel.setViewAdapter(provinceWheelAdapter);
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateCities(context);
        updateDistricts(context);
    }

    /**
     * Loads every province, every city and every district up front, so the wheels later work from
     * the maps alone. An empty district list gets one placeholder region with an empty name and id
     * 0, so each city maps to a non-empty array. Any throwable is printed and swallowed, which can
     * leave the maps only partly filled.
     */
    protected void loadAreaData(Context context) {
        try {
            Logger.d("省");
            provinces = AreaDao.getInstance(context).getProvinces();
            provinceNames = new String[provinces.size()];
            for (int i = 0; i < provinces.size(); i++) {
                provinceNames[i] = provinces.get(i).getShort_name();
                Logger.d("市");
                cities = AreaDao.getInstance(context).getCity(provinces.get(i).getId());
                String[] cityNamesTemp = new String[cities.size()];
                for (int j = 0; j < cities.size(); j++) {
                    cityNamesTemp[j] = cities.get(j).getShort_name();
                    districts = AreaDao.getInstance(context).getDistrict(cities.get(j).getId());

                    if (districts == null || districts.size() == 0) {
                        Region region = new Region();
                        region.setId(0);
                        region.setShort_name("");
                        region.setName("");
                        region.setPid(0);
                        districts.add(region);
                    }//为避免没有第三级时出错

                    String[] districtNamesTemp = new String[districts.size()];
                    int[] iDistrictsTemp = new int[districts.size()];
                    for (int k = 0; k < districts.size(); k++) {
                        districtNamesTemp[k] = districts.get(k).getShort_name();
                        iDistrictsTemp[k] = districts.get(k).getId();
                    }
                    districtNames.put(cityNamesTemp[j], districtNamesTemp);
                    districtIds.put(cityNamesTemp[j], iDistrictsTemp);
                }
                // The cities and districts fields are left pointing at the last lists loaded here.
                // updateCities reloads cities before they are used again.
                cityNames.put(provinces.get(i).getShort_name(), cityNamesTemp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the city wheel's position. The name comes from cityNames; cityId, and provinceId taken
     * from the city's pid, come from the cities list. Both must hold that position. If either is
     * shorter, the city becomes "" with id 0, and provinceId falls back to the province wheel's
     * region.
     */
    private void updateDistricts(Context context) {
        int pCurrent = cityWheel.getCurrentItem();
        String[] cityArray = cityNames.get(currentProvince);
        if (cityArray != null && pCurrent < cityArray.length && pCurrent < cities.size()) {
            currentCity = cityArray[pCurrent];
            cityId = cities.get(pCurrent).getId();
            provinceId = cities.get(pCurrent).getPid();
        } else {
            currentCity = "";
            cityId = 0;
            provinceId = provinces.get(provinceWheel.getCurrentItem()).getId();
        }
        String[] areas = districtNames.get(currentCity);
        // A single empty item keeps the wheel from having no adapter data when the city has no
        // entry.
        if (areas == null) {
            areas = new String[]{""};
        }
        WheelArrayAdapter<String> districtWheelAdapter = new WheelArrayAdapter<String>(context, areas);
        districtWheel.setViewAdapter(districtWheelAdapter);
        districtWheel.setCurrentItem(0);
    }

    /**
     * Loads the province's city list from AreaDao again, because updateDistricts needs the Region
     * objects for their ids. The local array below shadows the field of the same name and holds
     * only the display names.
     */
    private void updateCities(Context context) {
        int pCurrent = provinceWheel.getCurrentItem();
        currentProvince = provinces.get(pCurrent).getShort_name();
        cities = AreaDao.getInstance(context).getCity(provinces.get(pCurrent).getId());
        String[] cities = cityNames.get(currentProvince);
        if (cities == null) {
            cities = new String[]{""};
        }
        WheelArrayAdapter<String> cityWheelAdapter = new WheelArrayAdapter<String>(context, cities);
        cityWheel.setViewAdapter(cityWheelAdapter);
        // The city wheel is reset to the first city before the districts are rebuilt, so the
        // districts always belong to the visible city.
        cityWheel.setCurrentItem(0);
        updateDistricts(context);
    }

    public void setSelectListener(AreaSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface AreaSelectListener {
        void onSelect(String chooseArea, int provinceId, int cityId, int districtId);
    }
}
