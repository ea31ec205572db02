/*
 * Chooses which caller-supplied callback runs at startup by comparing flags and cached version
 * numbers in the XSetting preferences, then writes the new state back with commit so the next call
 * takes the resume path.
 */
package cc.kenai.common.bace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melmevo.function.setting.XSetting;

public class AppStates{

	// 用户首次打开
	public static final void isUserFirstOpen(
			Context ctx,
			 final FirstOpenApp first,
			 final ResumeApp resume){
		SharedPreferences s = XSetting.getSharedPreferences(ctx);
		// Only the key's presence counts, so after the first call stores it, every later call runs
		// resume.
		if(!s.contains("appstates_firstopen")){
			s.edit().putBoolean("appstates_firstopen", true).commit();
			first.onDo();
		}else{
			resume.onDo();
		}
	}

	// 用户首次打开或更新后调用
	public static final void doUserFirstOpenOrUpdated(
			Context ctx,
			 final InitApp init,
			 final UpdateApp update,
			 final ResumeApp resume){
		int ver_now = 0;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0);
			ver_now = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		SharedPreferences sp = XSetting.getSharedPreferences(ctx);
		if(!sp.contains("appstates_inited")){
			// If ver_kenai exists, init is skipped but the inited flag is still set, so init never
			// runs later.
			if(!sp.contains("ver_kenai")){ // 执行init回调
				init.onDo();
			}
			sp.edit().putBoolean("appstates_inited", true).commit();
		}
		int ver_cache = sp.getInt("appstates_ver", 0);
		int sdk_cache = sp.getInt("appstates_sdk", 0);
		// The stored SDK starts at 0, so the first call always runs update; a failed package
		// lookup leaves ver_now at 0.
		if(ver_now == ver_cache && sdk_cache == Build.VERSION.SDK_INT){
			resume.onDo();
		}else{
			update.onDo();
			// 更新版本
			sp.edit().putInt("appstates_ver", ver_now).putInt("appstates_sdk", Build.VERSION.SDK_INT).commit();
		}
	}

	public interface FirstOpenApp{
		public void onDo();
	}
	public interface InitApp{
		public void onDo();
	}
	public interface UpdateApp{
		public void onDo();
	}
	public interface ResumeApp{
		public void onDo();
	}

}
