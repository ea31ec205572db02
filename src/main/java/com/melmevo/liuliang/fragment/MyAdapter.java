/*
 * Feeds a list view with per-app traffic rows. refresh takes a map from package name to bytes,
 * indexes installed packages for icons and labels, and sorts the names by traffic, highest first,
 * into list_beifen. It then calls shaixuan, which copies all, part or none of that backup into the
 * displayed list. getView reads the displayed list and appsmap, and sets each row's check box from
 * the set that Record.AppRevise stores. appsmap is only built when refresh gets a non-empty map;
 * an empty map clears both lists, so no row reads it.
 */
package com.melmevo.liuliang.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevo.liuliang.liuliang.Record;
import com.melmevo.liulianglib.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class MyAdapter extends BaseAdapter {
	public List<Model> getList() {
		return list;
	}

	/**
	 * Rows currently shown; rebuilt from list_beifen by every shaixuan call.
	 */
	List<Model> list;
	/**
	 * Full sorted result of the last refresh, kept so the filter can change without reloading
	 * data.
	 */
	List<Model> list_beifen;
	Set<String> set;
	Map<String, PackageInfo> appsmap;
	Context context;
	PackageManager pManager;

	public MyAdapter(final Context context) {
		super();
		this.context = context;
		list = new ArrayList<>();
		list_beifen = new ArrayList<>();
		pManager = context.getPackageManager();
	}

	/**
	 * Mode 0 shows all rows, 1 shows rows above 1048576 bytes, and 2 shows the first ten of the
	 * sorted backup, which are the ten largest. Any other value leaves the list as it is but still
	 * notifies the view.
	 */
	public void shaixuan(int shaixuan) {
		if (shaixuan == 0) {
			list.clear();
			list.addAll(list_beifen);
		} else if (shaixuan == 1) {
			list.clear();
			// 只保留超过1MB的应用
			for (Model model : list_beifen) {
				if (model.record > 1024 * 1024) {
					list.add(model);
				}
			}
		} else if (shaixuan == 2) {
			list.clear();
			// Bounded by both ten and the backup size: with 4 entries only 4 are added.
			for (int i = 0; i < 10; i++) {
				if (i < list_beifen.size()) {
					list.add(list_beifen.get(i));
				}
			}
		}
		notifyDataSetChanged();
	}

	public void refresh(final Map<String, Long> map, int shaixuan) {
		if (map != null && map.size() > 0) {
			appsmap = new HashMap<>();

			final List<PackageInfo> paklist = pManager.getInstalledPackages(0);
			for (int i = 0; i < paklist.size(); i++) {
				final PackageInfo pak = paklist.get(i);
				appsmap.put(pak.packageName, pak);
			}
			list.clear();
			Comparator<? super String> _comr = new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					// Both keys come from map.keySet(), so the lookups find values. For example,
					// lhs at 5000 and rhs at 3000 give c = 2000, which returns -1 and puts lhs
					// first.
					long c = map.get(lhs) - map.get(rhs);
					// 按流量降序
					if (c > 0) {
						return -1;
					} else if (c < 0) {
						return 1;
					} else {
						// 流量相同时按包名排序，避免被TreeSet去重
						return lhs.compareTo(rhs);
					}
				}
			};
			// TreeSet drops any element whose compare result is 0, so the package-name tiebreak is
			// what keeps apps with equal traffic.
			Set<String> set = new TreeSet<>(_comr);
			set.addAll(map.keySet());
			if (set != null) {
				for (String key : set) {
					list.add(new Model(key, map.get(key)));
				}
			}
			// The backup is replaced before filtering, so shaixuan works on the new data.
			list_beifen.clear();
			list_beifen.addAll(list);
			shaixuan(shaixuan);
		} else {
			list.clear();
			list_beifen.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		final View view = View.inflate(context, R.layout.liuliang_fragment_record_app_list_item, null);
		final ImageView image = (ImageView) view.findViewById(R.id.record_app_item_image);
		final TextView name = (TextView) view.findViewById(R.id.record_app_item_tx1);
		final TextView total = (TextView) view.findViewById(R.id.record_app_item_tx2);
		final CheckBox cb = (CheckBox) view.findViewById(R.id.record_app_item_check);
		final Model model = list.get(position);
		if (image != null && model != null && name != null && total != null) {
			final PackageInfo info = appsmap.get(model.name);
			// A package missing from appsmap gives a null info, and the exception is caught: the
			// row gets no icon and its label falls back to the package name.
			try {
				image.setImageDrawable(info.applicationInfo.loadIcon(pManager));
			} catch (Exception e) {
			}
			try {
				name.setText(info.applicationInfo.loadLabel(pManager));
			} catch (Exception e) {
				name.setText(model.name);
			}
			// Integer division truncates to one decimal before the float cast. For 1600000 bytes:
			// ×10 gives 16000000, /1024 gives 15625, /1024 gives 15, and /10 gives 1.5, shown as
			// "1.5MB".
			total.setText(((float) (model.record * 10 / 1024 / 1024) / 10) + "MB");

			// Read for each row: a mark may be stored in another Set instance than an earlier read gave.
			set = Record.AppRevise.getSet(context);
			if (set.contains(model.name)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
		}
		return view;
	}

}
