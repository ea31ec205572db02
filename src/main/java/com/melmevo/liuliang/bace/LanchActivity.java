/*
 * Activity group that loads a private preferences file on create for subclasses to restore from,
 * and on destroy lets them write into its editor before committing it.
 */
package com.melmevo.liuliang.bace;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class LanchActivity extends ActivityGroup{
	SharedPreferences sharedPreferences;	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			 
		// The name joins the local class name and ":state", so each subclass keeps its own file.
		sharedPreferences = getSharedPreferences(getLocalClassName()+":state", Context.MODE_PRIVATE);
		onRestoreState(sharedPreferences);  
	}	
	
	@Override
	public void onDestroy() {	 
		// Returning null from onSaveState skips the commit.
		android.content.SharedPreferences.Editor eitor = onSaveState(sharedPreferences.edit());
		if(eitor!=null){
			eitor.commit();
		}
		super.onDestroy();
		
		
	}

	protected abstract void onRestoreState(SharedPreferences shared);	
	protected abstract android.content.SharedPreferences.Editor onSaveState(android.content.SharedPreferences.Editor  shared);
	
	protected SharedPreferences getSaveState(){
		return sharedPreferences;
	}
}
