/*
 * Lists every period returned by Period.getAllPeriods. When one is tapped, it broadcasts that
 * period's value locally under INTENT_SET_PERIOD in the "period" extra and closes. The context
 * must be an Activity so that its inflater can build the layout.
 */
package vn.tordavio.reminder.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.adapters.PeriodsAdapter;
import vn.tordavio.reminder.base_classes.Period;
import vn.tordavio.reminder.utils.Intents;

public class SetPeriodDialog extends AlertDialog {
	ListView listView;
	PeriodsAdapter adapter;

	public SetPeriodDialog(Context context) {
		super(context);
		LinearLayout view = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(
				R.layout.dialog_set_period, null);
		listView = (ListView) view.findViewById(R.id.listViewPeriod);

		adapter = new PeriodsAdapter(getContext(), R.layout.item_period, Period.getAllPeriods(getContext()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Intent intent = new Intent(Intents.INTENT_SET_PERIOD);
				// getItem(pos) gives the Period at the tapped row; only its period field is sent,
				// not the object.
				intent.putExtra("period", adapter.getItem(pos).period);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				// After a choice, dismiss() closes the dialog; cancelling it sends nothing.
				dismiss();
			}

		});

		setView(view);
		setCancelable(true);
	}

}
