/*
 * Gives each fragment a private preferences file per tag, named by prefixing the tag.
 */
package com.melmevo.liuliang.bace;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

public class FragmentBace extends Fragment{
	public final SharedPreferences getDefaultShared(String tag){		 
		// Needs an attached activity.
		return getActivity().getSharedPreferences("fragmentshared_"+tag, Context.MODE_PRIVATE);
	}	 
	
}
