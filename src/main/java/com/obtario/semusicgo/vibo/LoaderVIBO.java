/*
 * Overrides Loader's checkVersionURL to return the string resource check_Version_url_vibo.
 */
package com.obtario.semusicgo.vibo;

import com.obtario.semusicgo.Loader;
import com.obtario.semusicgo.R;

public class LoaderVIBO extends Loader{
	
	@Override
	protected String checkVersionURL(){
		return getString(R.string.check_Version_url_vibo);
	}

}
