/*
 * Shows a second about-us page whose eleven text rows are filled with fixed HTML snippets each
 * time the view is created. Each row puts a name and title inside a font-colored span, followed by
 * an affiliation in the default text style. Nothing is loaded at runtime, and the only state kept
 * is the eleven TextView references.
 */
package com.soldedor.fm086.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldedor.fm086.R;

public class AboutUsFragment2 extends Fragment {
	/**
	 * These point into the view from the latest onCreateView and are reassigned every time it
	 * runs, so they only ever refer to the newest view.
	 */
	private TextView profile1, profile2, profile3, profile4, profile5, profile6, profile7, profile8, profile9, profile10, profile11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_aboutus2, container, false);
		// Each text id must exist in fragment_aboutus2; otherwise findViewById returns null and
		// the setText call below throws.
		profile1 = (TextView) v.findViewById(R.id.text1);
		profile2 = (TextView) v.findViewById(R.id.text2);
		profile3 = (TextView) v.findViewById(R.id.text3);
		profile4 = (TextView) v.findViewById(R.id.text4);
		profile5 = (TextView) v.findViewById(R.id.text5);
		profile6 = (TextView) v.findViewById(R.id.text6);
		profile7 = (TextView) v.findViewById(R.id.text7);
		profile8 = (TextView) v.findViewById(R.id.text8);
		profile9 = (TextView) v.findViewById(R.id.text9);
		profile10 = (TextView) v.findViewById(R.id.text10);
		profile11 = (TextView) v.findViewById(R.id.text11);
		// Html.fromHtml turns the font tag into a colored span, and the text after the closing tag
		// keeps the TextView's own color.
		profile1.setText(Html.fromHtml("<font color=\"#6C6C6C\">王明教授</font> 河南科技大学高温材料研究院"));
		profile2.setText(Html.fromHtml("<font color=\"#6C6C6C\">李华博士</font> 武汉科技大学材料与冶金学院"));
		profile3.setText(Html.fromHtml("<font color=\"#6C6C6C\">赵强博士</font> 武汉科技大学材料与冶金学院"));
		profile4.setText(Html.fromHtml("<font color=\"#6C6C6C\">孙杰博士</font> 郑州大学材料学院高温材料研究所"));
		profile5.setText(Html.fromHtml("<font color=\"#6C6C6C\">钱军教授</font> 河南省高温功能材料重点实验室"));
		profile6.setText(Html.fromHtml("<font color=\"#6C6C6C\">吴刚教授</font> 北京科技大学材料科学与工程学院"));
		profile7.setText(Html.fromHtml("<font color=\"#6C6C6C\">郑磊教授</font> 中国地质大学(北京)材料科学与工程学院"));
		profile8.setText(Html.fromHtml("<font color=\"#6C6C6C\">陈平总经理</font> 示例工贸有限公司"));
		profile9.setText(Html.fromHtml("<font color=\"#6C6C6C\">冯涛外贸部部长</font> 示范高温材料有限公司"));
		profile10.setText(Html.fromHtml("<font color=\"#6C6C6C\">韩梅大数据事业部总监</font> Example Portal"));
		profile11.setText(Html.fromHtml("<font color=\"#6C6C6C\">何川博士</font> 美国Sample Labs 公司"));
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
}
