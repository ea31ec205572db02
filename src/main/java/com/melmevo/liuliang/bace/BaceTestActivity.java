/*
 * Logs each lifecycle callback it overrides, plus options-menu creation and configuration changes,
 * tagged with the activity's local class name, and then defers to the Activity superclass, so
 * subclasses inherit the trace.
 */
package com.melmevo.liuliang.bace;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import com.melmevo.function.message.XLog;

public class BaceTestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		XLog.xLog(getLocalClassName(), "onCreate");
		super.onCreate(savedInstanceState);
		
	}

	 
	protected void onStart() { 
		XLog.xLog(getLocalClassName(), "onStart");
		super.onStart();
	}

	 
	protected void onRestart() { 
		XLog.xLog(getLocalClassName(), "onRestart");
		super.onRestart();
	}

	 
	protected void onResume() { 
		XLog.xLog(getLocalClassName(), "onResume");
		super.onResume();
		// Logged a second time after super returns, so the trace brackets the resume work and two
		// onResume lines per resume are expected.
		XLog.xLog(getLocalClassName(), "onResume");
	}

	 
	protected void onSaveInstanceState(Bundle outState) { 
		XLog.xLog(getLocalClassName(), "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	 
	protected void onPause() { 
		XLog.xLog(getLocalClassName(), "onPause");
		super.onPause();
	}

	 
	protected void onStop() { 
		XLog.xLog(getLocalClassName(), "onStop");
		super.onStop();
	}

	 
	protected void onDestroy() { 
		XLog.xLog(getLocalClassName(), "onDestroy");
		super.onDestroy();
	}

	 

	public void onConfigurationChanged(Configuration newConfig) { 	  
		XLog.xLog(getLocalClassName(), "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	 
	public boolean onCreateOptionsMenu(Menu menu) { 
		XLog.xLog(getLocalClassName(), "onCreateOptionsMenu");
		// Returns whatever the superclass decides, so the logging leaves menu behavior unchanged.
		return super.onCreateOptionsMenu(menu);
	}
 
	 

}
