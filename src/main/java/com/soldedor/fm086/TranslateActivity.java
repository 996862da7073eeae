/*
 * Sets up the translation home screen: a search field that opens SearchActivity, a banner carousel
 * filled from the server, and a TranslateFragment added to the fragment container. initData
 * fetches the banner list once, parses the "data" field into GetAdvertising items and hands them
 * to ImageCycleView. The carousel then calls back into this class to open a tapped advert's URL
 * and to load each image.
 */
package com.soldedor.fm086;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.BitmapUtils;
import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.beans.GetAdvertising;
import com.soldedor.fm086.fragment.TranslateFragment;
import com.soldedor.fm086.widgets.ImageCycleView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class TranslateActivity extends BaseActivity implements View.OnClickListener, TranslateFragment.WordSelectListener {


	private TextView searchView;
    private ImageCycleView bannerView;
    //轮播图
    private List<GetAdvertising> adverts;

	/**
	 * Needs bindViews to have run first; nothing is shown if the request fails.
	 */
	@Override
	protected void initData() {
		searchView.setOnClickListener(this);
        RequestParams params = new RequestParams();
        // Empty POST body; the banner data comes only from the response.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.server.example/App/GetBackImg", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The response must be a JSON object whose "data" field holds the advert array;
                // this parse is outside the try block.
                String data = JSON.parseObject(result).getString("data");
                Log.d(TAG, "onSuccess: "+result);
                try {

                    // Kept in a field so the click callback can read the URL by banner position.
                    adverts = JSON.parseArray(data, GetAdvertising.class);
                    bannerView.setData(adverts,new ImageCycleView.BannerListener() {


                        @Override
                        public void onItemClick(int position,View imv) {
                            // Opens the advert's URL with ACTION_VIEW, so the system chooses the
                            // app that handles it.
                            Uri uri = Uri.parse(adverts.get(position).getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void loadImage(String url, ImageView v) {
                            // A new BitmapUtils is made for each image the carousel asks for.
                            new BitmapUtils(TranslateActivity.this).display(v,url);
                        }
                    });
                }catch (Exception e){
                }


            }
        });
	}

	protected void bindViews() {
		searchView = (TextView) findViewById(R.id.et_search);
        bannerView = (ImageCycleView)findViewById(R.id.imgbgab);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.et_search:
			openActivity(SearchActivity.class);
			break;

		default:
			break;
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translate);
		bindViews();
		initData();

        // Added in onCreate with tag "first" and no back-stack entry.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, new TranslateFragment(),"first");
        ft.commit();
	}

}
