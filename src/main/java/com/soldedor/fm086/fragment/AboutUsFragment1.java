/*
 * Shows a static about-us page: onCreateView only inflates the fragment_aboutus1 layout and
 * returns it, and the fragment keeps no data or state of its own.
 */
package com.soldedor.fm086.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldedor.fm086.R;

public class AboutUsFragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aboutus1, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}	
	
}
