package com.dorsaza.ebp.option;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsaza.ebp.view.R;

/**
 * The options tab: a list of the alarm, about and intended-use entries; tapping one opens its
 * screen.
 */
public class OptionsFragment extends Fragment {

	private static final int[] ICONS = { R.drawable.ic_alarm, R.drawable.ic_about,
			R.drawable.ic_intended };
	private static final int[] TITLES = { R.string.title_activity_alarm, R.string.about_title,
			R.string.intenduse_title };
	private static final Class<?>[] SCREENS = { AlarmActivity.class, AboutActivity.class,
			IntendedUseActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.fragment_options, container, false);
		list.setAdapter(new OptionsAdapter(inflater));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), SCREENS[position]));
			}
		});
		return list;
	}

	private static class OptionsAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		OptionsAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return SCREENS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView
					: inflater.inflate(R.layout.fragment_options_list, parent, false);
			((ImageView) v.findViewById(R.id.icon)).setImageResource(ICONS[position]);
			((TextView) v.findViewById(R.id.title)).setText(TITLES[position]);
			return v;
		}
	}
}
