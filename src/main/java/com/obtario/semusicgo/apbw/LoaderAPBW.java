/*
 * Overrides Loader's checkVersionURL to return the string resource check_Version_url_apbw.
 */
package com.obtario.semusicgo.apbw;

import com.obtario.semusicgo.Loader;
import com.obtario.semusicgo.R;

public class LoaderAPBW extends Loader{
	
	@Override
	protected String checkVersionURL(){
		return getString(R.string.check_Version_url_apbw);
	}

}
