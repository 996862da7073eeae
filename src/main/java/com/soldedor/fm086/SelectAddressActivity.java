/*
 * Shows three linked wheels for province, city and county, built from the AddressData arrays, in a
 * short window pinned to the bottom of the screen. Turning the province wheel reloads the city
 * wheel, which in turn reloads the county wheel, and three index fields track the position of
 * each. Pressing finish turns those indexes into names and ids and treats an entry named 全部 as a
 * broader choice. It stores the result in static fields, returns it to the caller with RESULT_OK,
 * saves indexes and ids to the AddressID preferences and closes.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.three.AddressData;
import com.soldedor.fm086.three.ArrayWheelAdapter;
import com.soldedor.fm086.three.OnWheelChangedListener;
import com.soldedor.fm086.three.WheelView;
import com.soldedor.fm086.utils.DisplayUtils;

public class SelectAddressActivity extends Activity {
    // 省市县选择控件及其它组件
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countyWheel;
    private TextView finishButton;

    /**
     * Current wheel positions, used together as indexes into AddressData's nested arrays;
     * cityIndex and countyIndex are meaningful only for the current provinceIndex.
     */
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;

    private LinearLayout rootLayout;

    /**
     * Static copies of the last confirmed choice, which other classes can read after this activity
     * finishes.
     */
    public static int provinceId;
    public static int cityId;
    public static int countyId;
    public static String address;
    public static String countyName;
    public static String regionName;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void initViews() {

        finishButton = (TextView)findViewById(R.id.txtFinish);
        provinceWheel = (WheelView)findViewById(R.id.wvProvince);
        cityWheel = (WheelView)findViewById(R.id.wvCity);
        countyWheel = (WheelView)findViewById(R.id.wvCountry);
        rootLayout = (LinearLayout)findViewById(R.id.activity_select_address);

        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        // The root layout takes a quarter of the screen height, for example 480 px on a 1920 px
        // screen.
        lp.height = DisplayUtils.getScreenHeightPixels(this)/4;
        rootLayout.setLayoutParams(lp);

        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        countyWheel.setVisibleItems(7);
        // Changes cascade: the province wheel reloads cities and then counties, the city wheel
        // reloads counties, and the county wheel only records its index.
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCityWheel();
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCountyWheel();
            }
        });
        countyWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                countyIndex = newValue;
            }
        });

        // Starts on the second province entry; this runs before any adapter is set, and
        // initAdapters picks up that position through updateCityWheel.
        provinceWheel.setCurrentItem(1);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // countyName always keeps the raw county entry, while address and regionName are
                // narrowed by the branches below.
                address = AddressData.provinceNames[provinceIndex] + AddressData.cityNames[provinceIndex][cityIndex] + AddressData.countyNames[provinceIndex][cityIndex][countyIndex];
                countyName= AddressData.countyNames[provinceIndex][cityIndex][countyIndex];
                // A 全部 entry stops the address at the level above it: a 全部 province gives 全部 for
                // both fields, a 全部 city gives just the province, a 全部 county gives province plus
                // city, and otherwise all three names are joined and regionName is the county.
                if(AddressData.provinceNames[provinceIndex].equals("全部")){
                    address = "全部";
                    regionName = "全部";
                }else if(AddressData.cityNames[provinceIndex][cityIndex].equals("全部")){
                    address = AddressData.provinceNames[provinceIndex];
                    regionName = AddressData.provinceNames[provinceIndex];
                }else if(AddressData.countyNames[provinceIndex][cityIndex][countyIndex].equals("全部")){
                    address = AddressData.provinceNames[provinceIndex] + AddressData.cityNames[provinceIndex][cityIndex];
                    regionName = AddressData.cityNames[provinceIndex][cityIndex];
                }else{
                    address = AddressData.provinceNames[provinceIndex] + AddressData.cityNames[provinceIndex][cityIndex] + AddressData.countyNames[provinceIndex][cityIndex][countyIndex];
                    regionName = AddressData.countyNames[provinceIndex][cityIndex][countyIndex];
                }
                // Ids come from arrays parallel to the name arrays and are indexed the same way.
                provinceId = AddressData.provinceIds[provinceIndex];
                cityId = AddressData.cityIds[provinceIndex][cityIndex];
                countyId = AddressData.countyIds[provinceIndex][cityIndex][countyIndex];
                System.out.println("@@@@@@@@@@@@@@ProvinceId=" + provinceId + "CityId=" + cityId + "CountyId=" + countyId);
                Intent intent = new Intent(SelectAddressActivity.this,BasicInfoComActivity.class);
                intent.putExtra("ProvinceId", provinceId);
                intent.putExtra("CityId", cityId);
                intent.putExtra("CountyId", countyId);
                intent.putExtra("ADDRESS", address);
                // The result carries the three ids and the address text for the caller to read
                // from the returned intent.
                SelectAddressActivity.this.setResult(RESULT_OK, intent);
                // Wheel positions and ids are saved under separate keys, then committed together
                // before the activity closes.
                prefsEditor.putInt("shengid", provinceIndex);
                prefsEditor.putInt("shiid", cityIndex);
                prefsEditor.putInt("quid", countyIndex);

                prefsEditor.putInt("seletshengid", provinceId);
                prefsEditor.putInt("seletshiid", cityId);
                prefsEditor.putInt("seletquid", countyId);
                prefsEditor.commit();
                finish();
            }
        });
        /**
         * 此处得到所有省数组，并通过ArrayWheelAdapter初始化省份和它的设置
         */
        initAdapters();
    }

    /**
     * 初始化部分参数项
     *
     */
    private void initAdapters() {
        // The province adapter is set first; updateCityWheel then fills the city wheel and,
        // through its own call, the county wheel.
        ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(
                this, AddressData.provinceNames);
        provinceAdapter.setTextColor(Color.GRAY);
        provinceWheel.setViewAdapter(provinceAdapter);
        updateCityWheel();
        updateCountyWheel();
    }

    /**
     * 县级区域初始化
     */
    private void updateCountyWheel() {
        // Reads the city position first so the county list matches it; a missing county array
        // becomes one blank entry so the wheel always has an item, and the wheel is reset to its
        // first row.
        cityIndex = cityWheel.getCurrentItem();
        // 判断县级行政区域
        String[] areas = AddressData.countyNames[provinceIndex][cityIndex];
        if (areas == null) {
            areas = new String[] { "" };
        }
        ArrayWheelAdapter<String> countyAdapter = new ArrayWheelAdapter<String>(
                this, areas);
        countyAdapter.setTextColor(Color.GRAY);
        countyWheel.setViewAdapter(countyAdapter);
        countyWheel.setCurrentItem(0);
    }

    /**
     * 城市数组初始化
     */
    private void updateCityWheel() {
        // Reads the province position, loads its cities or a single blank entry when there are
        // none, resets the city wheel to row 0 and reloads the counties for that city.
        provinceIndex = provinceWheel.getCurrentItem();
        // 判断市级行政区同规则处理
        String[] cities = AddressData.cityNames[provinceIndex];
        if (cities == null) {
            cities = new String[] { "" };
        }
        ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
                this, cities);
        cityAdapter.setTextColor(Color.GRAY);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCurrentItem(0);
        updateCountyWheel();
    }


    // 初始化省市县控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        BaseApplication.instance.addActivity(this);
        // One editor is kept for the AddressID preferences file and committed only when finish is
        // pressed.
        prefs = getSharedPreferences("AddressID", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        BaseApplication.instance.addActivity(this);
        // 获取屏幕尺寸，为了适应不同分辨率，规则如下
        Display display = this.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.3); // 高度设置为屏幕的0.3
        lp.width = (int) (display.getWidth() * 1.0); // 宽度设置为屏幕宽度
        getWindow().setAttributes(lp);
        // Bottom gravity docks the picker at the lower edge of the screen; with the 0.3 height
        // factor, a 1920 px screen gives a 576 px window.
        getWindow().setGravity(Gravity.BOTTOM);
        initViews();
    }



}
