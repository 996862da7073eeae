/*
 * Edits a company profile: name, mail, street address, company type, main product and region.
 * initViews prefills the form from the user data held in BaseApplication. Type, product and region
 * are chosen in separate picker activities whose results arrive in onActivityResult. The save
 * button posts everything to the server. onCreate must load the earlier picks from the AddressID
 * preferences before calling initViews, because the displayed labels depend on them.
 */
package com.soldedor.fm086;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.three.AddressData;
import com.soldedor.fm086.utils.Timber;
import com.soldedor.fm086.widgets.ToastHelper;

import org.xutils.common.Callback;
import org.xutils.x;
import org.xutils.http.HttpMethod;

public class BasicInfoComActivity extends BaseActivity {

	// 公司名称
	private EditText companyNameEdit;
	private EditText mailEdit;
	private EditText addressEdit;
	// 公司类型
	private TextView typeText;
	// 主要产品类型
	private TextView modelText;
	// 地区
	private TextView addressText;

	private Button saveButton;

	/**
	 * Region ids that saveBasicInfo sends. They are seeded from BaseApplication in initViews and
	 * replaced by an address picker result; 0 means none.
	 */
	private int provinceId = 0;
	private int cityId = 0;
	private int countyId = 0;
	/**
	 * Loaded from the preference keys shengid, shiid and quid, and used directly as array indices
	 * into AddressData when the region label is built.
	 */
	private int saveProvinceId;
	private int saveCityId;
	private int saveCountyId;
	/**
	 * 跳转到SelectAddressActivity请求码
	 */
	private int REQUEST_ADDRESS = 1;
	private int REQUEST_MODEL = 2;
	private int REQUEST_TYPE = 3;
	/**
	 * 记录选择的主要产品
	 */
	private int saveModelId;
	/**
	 * 记录选择的公司类型
	 */
	private int saveTypeId;

	private String modelId = "";
	private String typeId = "";


	/**
	 * A non-zero remembered pick always overrides the value prefilled from BaseApplication, and a
	 * zero keeps the prefilled value. For example, with userProvince 5 and selectedProvinceId 0,
	 * the request sends province 5.
	 */
	private void saveBasicInfo() {


		if (saveTypeId != 0) {

			typeId = "" + saveTypeId;
		}
		if (saveModelId != 0) {

			modelId = "" + saveModelId;
		}
		if (selectedProvinceId != 0) {

			provinceId = selectedProvinceId;
		}
		if (selectedCityId != 0) {

			cityId = selectedCityId;
		}
		if (selectedCountyId != 0) {

			countyId = selectedCountyId;
		}
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				"https://www.portal.example/App/Modify");

		// Every request carries compid and rcode from BaseApplication. The text fields are trimmed
		// before sending.
		params.addBodyParameter("compid", BaseApplication.userId+"");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("name", companyNameEdit.getText().toString().trim());
		params.addBodyParameter("type", typeId);
		params.addBodyParameter("model", modelId);
		params.addBodyParameter("mail", mailEdit.getText().toString().trim());
		params.addBodyParameter("province", provinceId+"");
		params.addBodyParameter("city", cityId+"");
		params.addBodyParameter("county", countyId+"");
		params.addBodyParameter("address", addressEdit.getText().toString().trim());

		x.http().request(HttpMethod.POST, params,
				new org.xutils.common.Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// A network failure only shows the generic server-failure toast.
						// onCancelled and onFinished do nothing.
						ToastHelper.showToast(getResources().getString(R.string.server_fail));
					}

					@Override
					public void onSuccess(String result) {
						if (result != null)
						{
							Timber.d(result);
							

							// The reply is parsed once per key. Status "success" stores data as
							// the user info and closes the screen; any other status shows the
							// server's Msg text.
							String status = com.alibaba.fastjson.JSON.parseObject(result).getString("status");
							String data = com.alibaba.fastjson.JSON.parseObject(result).getString("data");	
							String msg = com.alibaba.fastjson.JSON.parseObject(result).getString("Msg");
							
							if ("success".equals(status))
							{
								BaseApplication.instance.saveUserInfo(data);
								ToastHelper.showToast(getResources().getString(R.string.Saved_successfully));
								finish();

							}
							else
							{
								ToastHelper.showToast(msg);
							}
						} else {
							ToastHelper.showToast(getResources().getString(R.string.server_fail));

						}

						Timber.d("@@@@@@@@@@@" + result);
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * Picker results, also read from the selet* preference keys in onCreate. saveBasicInfo uses
	 * them to override the prefilled region.
	 */
	private int selectedProvinceId;
	private int selectedCityId;
	private int selectedCountyId;
	/**
	 * Position of the user's city within its province's row. initViews finds it and reuses it to
	 * index the county table.
	 */
	private int cityIndex;

	private SharedPreferences prefs;
	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText(R.string.combaseinfo);
		companyNameEdit = (EditText) findViewById(R.id.editComName);
		mailEdit = (EditText) findViewById(R.id.editComMail);
		addressEdit = (EditText) findViewById(R.id.editAddress);
		typeText = (TextView) findViewById(R.id.txtComTypeNr);
		modelText = (TextView) findViewById(R.id.txtModelNr);
		addressText = (TextView) findViewById(R.id.txtDiQuNr);
		saveButton = (Button) findViewById(R.id.btnComSave);
		saveButton.setOnClickListener(this);
		typeText.setOnClickListener(this);
		modelText.setOnClickListener(this);
		addressText.setOnClickListener(this);

		companyNameEdit.setText(BaseApplication.userName);
		mailEdit.setText(BaseApplication.userMail);
		addressEdit.setText(BaseApplication.userAddress);

		// Each id is prefilled from BaseApplication. A stored 0 for model or type becomes the
		// string "0", not an empty string.
		provinceId = BaseApplication.userProvince;
		cityId = BaseApplication.userCity;
		countyId = BaseApplication.userCounty;
		modelId = BaseApplication.userModel+"";
		typeId = BaseApplication.accountType+"";
		// For product and type, the label is empty when the user's stored value is 0. Otherwise it
		// uses the saved pick's index if one exists, else the stored value. For example, userModel
		// 3 with saveModelId 0 shows modeNames[3].
		String text="";

			/*
			 ***************主要产品名称和公司类型************************
			 */
		text = (BaseApplication.userModel==0) ? "" : (saveModelId==0 ? SelectModeAvtivity.modeNames[BaseApplication.userModel] : SelectModeAvtivity.modeNames[saveModelId]);
		modelText.setText(text);
        text =  BaseApplication.accountType==0 ? "" : (saveTypeId==0 ? SelectTypeActivity.typeNames[BaseApplication.accountType] : SelectTypeActivity.typeNames[saveTypeId]);
		typeText.setText(text);


		/*
		 * ****************公司所在地区*****************************
		 */
		if (BaseApplication.userProvince == 0&&BaseApplication.userCounty == 0&&BaseApplication.userCity == 0) {
			// All three user region ids being zero means no region is set, so the generic "all"
			// string is shown.
			text = getResources().getString(R.string.all);


		} else {
			// When any saved index is non-zero, the label is built from those indices. The later
			// blocks overwrite text, so the last true condition decides the label. For example,
			// userCity 0 and userCounty 0 end with the province plus city names.
			if (saveProvinceId != 0 || saveCityId != 0||saveCountyId != 0)
			{
				if(BaseApplication.userProvince == 0)
				{
					text = getResources().getString(R.string.all);
				}
				if(BaseApplication.userCity == 0)
				{
					text = AddressData.provinceNames[saveProvinceId];
				}
				if(BaseApplication.userCounty == 0)
				{
					text = AddressData.provinceNames[saveProvinceId]+AddressData.cityNames[saveProvinceId][saveCityId];
				}

				if((BaseApplication.userProvince != 0) && (BaseApplication.userCity != 0) && (BaseApplication.userCounty != 0))
				{
					text = AddressData.provinceNames[saveProvinceId]
							+AddressData.cityNames[saveProvinceId][saveCityId]
									+AddressData.countyNames[saveProvinceId][saveCityId][saveCountyId];
				}
			}
			else
			{
				// Otherwise the stored ids are mapped to names by linear search: provinceIds gives
				// the row, cityIds[row] the column, and countyIds[row][column] the county. An id
				// that is not found adds an empty string.
				String provinceName = "";
				String cityName = "";
				String countyName = "";
				int provinceIndex = 0;
				// There is no break here, so the last matching province wins. If none matches,
				// provinceIndex stays 0 and the city search scans the first row.
				for (int i = 0; i < AddressData.provinceIds.length;
					 i++)
				{
					if (AddressData.provinceIds[i] == BaseApplication.userProvince)
					{
						provinceName = AddressData.provinceNames[i];
						provinceIndex = i;
					}
				}

				if (BaseApplication.userCity != 0)
				{
					for (int i = 0; i < AddressData.cityIds[provinceIndex].length; i++)
					{
						if (BaseApplication.userCity == AddressData.cityIds[provinceIndex][i])
						{
							cityName = AddressData.cityNames[provinceIndex][i];
							cityIndex = i;
							break;
						}
					}
					// A county is looked up only under a non-zero city. It uses cityIndex as left
					// by the city loop.
					if (BaseApplication.userCounty != 0)
					{
						for (int i = 0; i < AddressData.countyIds[provinceIndex][cityIndex].length; i++)
						{
							if (BaseApplication.userCounty == AddressData.countyIds[provinceIndex][cityIndex][i])
							{
								countyName = AddressData.countyNames[provinceIndex][cityIndex][i];
								break;
							}
						}

					}
				}
				// Names are joined with no separator. If all three ids are found, the label is
				// province, city and county concatenated.
				text = provinceName + cityName + countyName;
			}
		}
		Timber.d("@@@@@@  ADDRESS" + text);
		addressText.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Address result: the ids go into both the working ids and the selected* copies, so a
		// later save sends them. The label is shown as the picker wrote it.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {

			provinceId = data.getIntExtra("ProvinceId", 0);
			cityId = data.getIntExtra("CityId", 0);
			countyId = data.getIntExtra("CountyId", 0);
			selectedProvinceId = provinceId;
			selectedCityId = cityId;
			selectedCountyId = countyId;
			addressText.setText(data.getStringExtra("ADDRESS"));
			Timber.d("@@@@@"+" provinceId" + provinceId);
			Timber.d("@@@@@"+" cityId" + cityId);
			Timber.d("@@@@@"+" countyId" + countyId);
			Timber.d("@@@@@"+" data.getStringExtra(\"ADDRESS\")"
						+ data.getStringExtra("ADDRESS"));
		}

		if (requestCode == REQUEST_MODEL && resultCode == RESULT_OK && data != null) {

			modelText.setText(data.getStringExtra("model"));
			modelId = data.getStringExtra("modelid");
			// modelid arrives as a string. Integer.parseInt throws NumberFormatException if it is
			// absent or not numeric; the same holds for typeid below.
			saveModelId = Integer.parseInt(modelId);
			Timber.d("@@@@@"+" data.getStringExtra(\"mode\")"
						+ data.getStringExtra("model"));
			Timber.d("@@@@@"+" modelId" + modelId);
		}

		if (requestCode == REQUEST_TYPE && resultCode == RESULT_OK && data != null) {

			typeText.setText(data.getStringExtra("type"));
			typeId = data.getStringExtra("typeid");
			saveTypeId = Integer.parseInt(typeId);
			Timber.d("@@@@@"+" data.getStringExtra(\"typeid\")" + data.getStringExtra("type"));
			Timber.d("@@@@@"+" typeId" + typeId);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		// Each label opens its own picker with its own request code, and the save button posts the
		// form.
		switch (v.getId()) {
			case R.id.txtDiQuNr:
				intent = new Intent(BasicInfoComActivity.this,
						SelectAddressActivity.class);
				startActivityForResult(intent, REQUEST_ADDRESS);
				break;

			case R.id.txtModelNr:
				intent = new Intent(BasicInfoComActivity.this,
						SelectModeAvtivity.class);
				startActivityForResult(intent, REQUEST_MODEL);
				break;

			case R.id.txtComTypeNr: 
				intent = new Intent(BasicInfoComActivity.this,
						SelectTypeActivity.class);
				startActivityForResult(intent, REQUEST_TYPE);
				break;
			
			case R.id.btnComSave:  

				saveBasicInfo();
				
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_info_com);
		BaseApplication.instance.addActivity(this);

		// The saved indices and picks are read here, before initViews, which uses them to choose
		// the labels.
		prefs = getSharedPreferences("AddressID",
				Context.MODE_PRIVATE);
		prefs.edit();


		saveProvinceId = prefs.getInt("shengid", 0);
		saveCityId = prefs.getInt("shiid", 0);
		saveCountyId = prefs.getInt("quid", 0);
		saveModelId = prefs.getInt("modelid", 0);
		saveTypeId = prefs.getInt("typeid", 0);
		selectedProvinceId = prefs.getInt("seletshengid", 0);
		selectedCityId = prefs.getInt("seletshiid", 0);
		selectedCountyId = prefs.getInt("seletquid", 0);
		
		initViews();
	}

}
