/*
 * A bottom dialog with two linked pickers, one for a province and one for its city, filled from a
 * bundled JSON resource. The constructor loads the data before setting up the views, because
 * initViews fills the pickers from it. Choosing a province refills the city picker and selects
 * that province's first city. The confirm button closes the dialog and passes the current pair to
 * the ZoneCallback, if one is set; otherwise the choice is only available through the getters.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.showguys.framework.widget.PickerView;
import com.zaltatro.showguys.framework.widget.dialog.BottomDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionPickerDialog extends BottomDialog {
    TextView cancelView, commitView;
    private PickerView provincePicker, cityPicker;
    private ArrayList<String> provinces;
    /**
     * Keys are the province names from the JSON; each value is that province's city list, in file
     * order.
     */
    private HashMap<String, ArrayList<String>> citiesByProvince;
    private String selectedProvince, selectedCity;
    public RegionPickerDialog(Activity context) {
        super(context);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.sg_layout_dialog_modify_user_zone);
        // Must run before initViews, which reads provinces and citiesByProvince.
        loadCities(context);
        initViews();
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_cancel);
        commitView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_commit);
        provincePicker = (PickerView) findViewById(R.id.sg_pv_province_list);
        cityPicker = (PickerView) findViewById(R.id.sg_pv_city_list);
        // Default selection; the city picker receives citiesByProvince.get for this key, which is
        // null if the JSON lacks it.
        selectedProvince = "广东";
        selectedCity = "广州";
        provincePicker.setData(provinces);
        cityPicker.setData(citiesByProvince.get(selectedProvince));
        provincePicker.setSelected(selectedProvince);
        cityPicker.setSelected(selectedCity);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionPickerDialog.this.dismiss();
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then passes whatever pair was last selected.
                RegionPickerDialog.this.dismiss();
                if (citySelectListener != null){
                    citySelectListener.onCityChosen(selectedProvince, selectedCity);
                }
            }
        });
        provincePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // The picked name must be a key with a non-empty city list; otherwise
                // cities.get(0) throws.
                ArrayList<String> cities = citiesByProvince.get(text);
                cityPicker.setData(cities);
                // Resets the city to the first one of the new province, so a city left over from
                // the previous province is never committed.
                selectedCity = cities.get(0);
                cityPicker.setSelected(selectedCity);
                selectedProvince = text;
            }
        });
        cityPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedCity = text;
            }
        });
    }

    private ZoneCallback citySelectListener;
    public void setCitySelectListener(ZoneCallback listener){
        this.citySelectListener = listener;
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public String getSelectedProvince() {
        return selectedProvince;
    }

    /**
     * Both collections are cleared first, so calling this again reloads rather than appends. Each
     * array element needs a "province" string and a "city" string array; for example
     * {"province":"X","city":["A","B"]} appends X and maps it to [A, B].
     */
    public void loadCities(Context context) {
        if (provinces == null){
            provinces = new ArrayList<>();
        }
        if (citiesByProvince == null){
            citiesByProvince = new HashMap<>();
        }
        provinces.clear();
        citiesByProvince.clear();
        String jsonstr = readCitiesJson(context);
        JSONArray jsonArray = null;
        // On a JSONException the loop stops; entries parsed before the bad one stay loaded and the
        // rest are dropped.
        try {
            jsonArray = new JSONArray(jsonstr);
            for (int i = 0;i < jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                String province = object.getString("province");
                provinces.add(province);
                JSONArray citiesJSONArray = object.getJSONArray("city");
                ArrayList<String> cities = new ArrayList<>();
                for (int j = 0;j < citiesJSONArray.length();j++){
                    cities.add(citiesJSONArray.getString(j));
                }
                // A repeated province name is added to provinces twice, but the map keeps only the
                // later city list.
                citiesByProvince.put(province, cities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw citiesnew resource decoded as UTF-8 text.
     */
    public static String readCitiesJson(Context context){
        return CommonUtils.readRawResource(context, R.raw.citiesnew, "UTF-8");
    }

    public interface ZoneCallback{
        void onCityChosen(String province, String city);
    }
}
