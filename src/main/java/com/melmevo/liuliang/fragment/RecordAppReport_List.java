/*
 * Shows per-app traffic through MyAdapter, with header controls that switch between Record's
 * all-traffic and mobile-data maps and cycle a filter: all, over 1 MB, or top ten. Both choices
 * are saved in the "savedInstanceState" shared preferences and read back in onViewCreated, which
 * loads the first data. A long press on a row toggles that app in Record.AppRevise's set. A tap
 * replaces two frames with week and day charts for that package and shows the activity's
 * record_app_layout. The other controls and onPause hide that layout again, and onPause also
 * removes the two chart fragments.
 */
package com.melmevo.liuliang.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevo.liuliang.bace.RecordReportBace;
import com.melmevo.liuliang.liuliang.Record;
import com.melmevo.liuliang.liuliang.RecordDatebaceService;
import com.melmevo.liulianglib.R;

import java.util.Date;

public class RecordAppReport_List extends Fragment {

	private MyAdapter adapter;
	/**
	 * True while the mobile-data map is shown; false means the all-traffic map.
	 */
	boolean isGprs;
	/**
	 * Filter mode 0 to 2, passed unchanged to MyAdapter.shaixuan.
	 */
	int shaixuan;
	/**
	 * Kept so onPause can remove the chart fragments added by the last row tap.
	 */
	Fragment weekReport, dayReport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.liuliang_fragment_record_app_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.record_app_all_listview);
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);

		view.findViewById(R.id.record_app_all_title_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(getActivity()).title("帮助").content("长按切换勾选，勾选后，将在月流量统计中自动忽略此应用的流量消耗。（例如微信流量包用户可以勾选微信）").positiveText("ok").build()
						.show();
				// Opening help also hides the per-app chart area.
				if (getActivity().findViewById(R.id.record_app_layout) != null) {
					getActivity().findViewById(R.id.record_app_layout).setVisibility(View.GONE);
				}
			}
		});

		final TextView tv = (TextView) view.findViewById(R.id.record_app_all_title_detail);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on the old value and flips it afterwards: a click while isGprs is false
				// loads the mobile-data map and leaves isGprs true.
				if (!isGprs) {
					adapter.refresh(Record.getAppUsed_gprs(getActivity()), shaixuan);
					tv.setText("数据流量");
				} else {
					adapter.refresh(Record.getAppUsed_all(getActivity()), shaixuan);
					tv.setText("wifi流量");
				}
				isGprs = !isGprs;
				// Both the source and the current filter are saved, so the next onViewCreated
				// restores them.
				final SharedPreferences share = getActivity().getSharedPreferences("savedInstanceState",
						Activity.MODE_PRIVATE);
				final Editor edit = share.edit();
				edit.putBoolean("RecordAppAll_isGprs", isGprs);
				edit.putInt("RecordAppAll_shaixuan", shaixuan);
				edit.commit();
				if (getActivity().findViewById(R.id.record_app_layout) != null) {
					getActivity().findViewById(R.id.record_app_layout).setVisibility(View.GONE);
				}
			}
		});

		final SharedPreferences share = getActivity().getSharedPreferences("savedInstanceState", Activity.MODE_PRIVATE);
		isGprs = share.getBoolean("RecordAppAll_isGprs", false);
		// With no saved value, the list opens on mode 2, the top ten.
		shaixuan = share.getInt("RecordAppAll_shaixuan", 2);
		if (!isGprs) {
			adapter.refresh(Record.getAppUsed_all(getActivity()), shaixuan);
			tv.setText("应用名（wifi）");
		} else {
			adapter.refresh(Record.getAppUsed_gprs(getActivity()), shaixuan);
			tv.setText("应用名（mobile）");
		}
		final TextView tv_shaixuan = (TextView) view.findViewById(R.id.record_app_all_title_icon);
		if (shaixuan == 1) {
			tv_shaixuan.setText(">1MB");
		}
		if (shaixuan == 0) {
			tv_shaixuan.setText(">0MB");
		}
		if (shaixuan == 2) {
			tv_shaixuan.setText("top10");
		}
		tv_shaixuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0 → 1 → 2 → 0: from 2, the increment gives 3, which wraps to 0.
				shaixuan++;
				if (shaixuan == 3) {
					shaixuan = 0;
				}
				// Refilters the adapter's cached list only; no data is reloaded. The filter is
				// stored for the next onViewCreated.
				adapter.shaixuan(shaixuan);
				getActivity().getSharedPreferences("savedInstanceState", Activity.MODE_PRIVATE).edit()
						.putInt("RecordAppAll_shaixuan", shaixuan).commit();
				if (shaixuan == 1) {
					tv_shaixuan.setText(">1MB");
				}
				if (shaixuan == 0) {
					tv_shaixuan.setText(">0MB");
				}
				if (shaixuan == 2) {
					tv_shaixuan.setText("top10");
				}

				if (getActivity().findViewById(R.id.record_app_layout) != null) {
					getActivity().findViewById(R.id.record_app_layout).setVisibility(View.GONE);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The box reflects the stored set, because getView set it from Record.AppRevise.
				// Toggling it therefore adds or removes the package to match.
				final CheckBox cb = (CheckBox) itemView.findViewById(R.id.record_app_item_check);
				if (cb.isChecked()) {
					Model item = (Model) adapter.getItem(position);
					Record.AppRevise.remove(getActivity(), item.name);
					cb.setChecked(false);
				} else {
					Model item = (Model) adapter.getItem(position);
					Record.AppRevise.add(getActivity(), item.name);
					cb.setChecked(true);
				}
				// Consuming the long press keeps onItemClick from also firing for the same touch.
				return true; // 返回true
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Model item = (Model) adapter.getItem(position);
				// A null name, or one of length 0 or 1, opens no charts.
				if (item.name != null && item.name.length() > 1) {
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// replace swaps out any charts from an earlier tap, and the fields are
					// overwritten so onPause removes the newest pair.
					transaction.replace(R.id.record_app_frame1, weekReport = new RecordAppReport_Week(item.name, isGprs));
					transaction.replace(R.id.record_app_frame2, dayReport = new RecordAppReport_Day(item.name, isGprs));
					transaction.commit();
					if (getActivity().findViewById(R.id.record_app_layout) != null) {
						getActivity().findViewById(R.id.record_app_layout).setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity().findViewById(R.id.record_app_layout) != null) {
			getActivity().findViewById(R.id.record_app_layout).setVisibility(View.GONE);
		}
		// Charts are only removed after at least one row tap has created both.
		if (weekReport != null && dayReport != null) {
			getFragmentManager().beginTransaction().remove(weekReport).remove(dayReport).commit();
		}

	}

	/**
	 * Chart of one package's traffic over the last 24 hours, labelled by hour and minute.
	 */
	public static class RecordAppReport_Day extends RecordReportBace {

		private final String name;

		public RecordAppReport_Day(String name, boolean isGprs) {
			// 24 × 60 × 60 × 1000 = 86400000 ms, the window that dateGet subtracts from now.
			super("24小时", 24 * 60 * 60 * 1000, "kk:mm");
			this.name = name;
			// The chart type follows the list's current source: mobile data or Wi-Fi.
			if (isGprs) {
				nowType = Type_Gprs;
			} else {
				nowType = Type_Wifi;
			}
		}

		@Override
		public void dateGet(RecordDatebaceService.Callback callback) {
			// Queries this package's records from now minus the window up to now; results arrive
			// through the callback.
			RecordDatebaceService serveice = RecordDatebaceService.getInstance(getActivity());
			Date dateB = new Date();
			Date dateA = new Date();
			dateA.setTime(dateB.getTime() - time);
			serveice.findAppRecord(callback, name, dateA, dateB);
		}
	}

	/**
	 * Chart of one package's traffic over the last seven days, labelled by month and day.
	 */
	public static class RecordAppReport_Week extends RecordReportBace {
		private final String name;

		public RecordAppReport_Week(String name, boolean isGprs) {
			// 86400000 × 7 = 604800000 ms, which still fits in an int.
			super("七天", 24 * 60 * 60 * 1000 * 7, "MM-dd");
			this.name = name;
			if (isGprs) {
				nowType = Type_Gprs;
			} else {
				nowType = Type_Wifi;
			}
		}

		@Override
		public void dateGet(RecordDatebaceService.Callback callback) {
			// Same query as the day chart, only the window is seven days long.
			RecordDatebaceService serveice = RecordDatebaceService.getInstance(getActivity());
			Date dateB = new Date();
			Date dateA = new Date();
			dateA.setTime(dateB.getTime() - time);
			serveice.findAppRecord(callback, name, dateA, dateB);
		}
	}

}
