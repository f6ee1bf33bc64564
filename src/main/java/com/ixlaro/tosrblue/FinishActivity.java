/*
 * Activity that closes itself right after creation, so it never shows anything.
 */
package com.ixlaro.tosrblue;

import android.app.Activity;
import android.os.Bundle;

public class FinishActivity  extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    finish();
	}
}
