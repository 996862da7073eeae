/*
 * Payment screen. It shows the order id and cost from the launching intent, and a tap on the pay
 * button opens a dialog that names the chosen payment method. Nothing is sent anywhere and no
 * order state changes.
 */
package com.soldedor.fm086;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;

/**
 * 支付方式：待付款订单（DaifukuanFragment）的支付页，extras "cost"、"id"（String）。
 * <p>
 * 支付这一步是计费服务的替身（a stand-in for a billing service）：显示金额和支付方式，
 * 点“立即支付”只提示支付暂不可用，结果总是“未支付”，订单仍为待付款。这里没有任何把订单标为已付款的途径。
 */
public class ZhifufangshiActivity extends BaseActivity {

	private TextView orderView;
	private TextView costView;
	private RadioGroup payChoices;
	private Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifufangshi);
		initViews();
		// initData writes into the views, so it must run after initViews has looked them up.
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText(R.string.zhifufangshi_title);
		orderView = (TextView) findViewById(R.id.zhifufangshi_order);
		costView = (TextView) findViewById(R.id.zhifufangshi_cost);
		payChoices = (RadioGroup) findViewById(R.id.zhifufangshi_choices);
		payButton = (Button) findViewById(R.id.zhifufangshi_pay);
		payButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with both "id" and "cost" put in.
		Bundle extras = getIntent().getExtras();
		orderView.setText(getString(R.string.zhifufangshi_order, extras.getString("id")));
		costView.setText(getString(R.string.zhifufangshi_cost, extras.getString("cost")));
	}

	/** 替身支付：不付款，只告诉用户未支付 */
	private void pay() {
		// The checked radio button is found through its view id, and its label text is formatted
		// into the message. The dialog's only button just closes it.
		RadioButton choice = (RadioButton) findViewById(payChoices.getCheckedRadioButtonId());
		new AlertDialog.Builder(this)
				.setTitle(R.string.zhifufangshi_tishi)
				.setMessage(getString(R.string.zhifufangshi_not_paid, choice.getText()))
				.setPositiveButton(R.string.zhifufangshi_ok, null)
				.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zhifufangshi_pay) {
			pay();
		} else {
			super.onClick(v);
		}
	}
}
