package com.soldedor.fm086;

import android.app.Activity;
import android.os.Bundle;

public class DataBankActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		// Android requires calling the superclass onCreate, otherwise the activity fails to start.
		super.onCreate(savedInstanceState);
		// Loads the data_bank screen layout.
		setContentView(R.layout.data_bank);
	}
}
