/*
 * Shows a dialog whose list offers one choice per map entry, each row a radio button labelled with
 * the entry's value. onViewCreated reads the parameters and binds them to the inner MapAdapter. It
 * forwards each row click to the host callback, first enabling the dialog buttons, then passing
 * the row position and the entry key. A preselected key is replayed as a click so the callback
 * sees it at once. A list with more than five rows gets a fixed height.
 */
package com.norletor.board.commonui.commondialogs.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.norletor.board.commonui.R;
import com.norletor.board.commonui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.board.commonui.commondialogs.parameters.SingleChoiceDialogParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleChoiceDialogFragment extends BaseDialogFragment {

    public static final String TAG = "SingleChoiceDialogFragment";

    private final int sMaxNumberOfListItems =5;
    /**
     * The capped list height in rows; the fractional part leaves the sixth row partly in view.
     */
    private final float sListItemHeightMultiplier = 5.65f;


    public static SingleChoiceDialogFragment newInstance(AlertDialogParameters params) {
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        BaseDialogFragment.saveDialogParametersToArguments(params, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.commondialogs_single_choice_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires newInstance to have been given SingleChoiceDialogParameters, and any
        // other subclass fails here with ClassCastException. Absent parameters throw
        // IllegalArgumentException below.
        SingleChoiceDialogParameters params =
                (SingleChoiceDialogParameters) getArguments().getParcelable("parameters");

        if (params == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        Map<String, CharSequence> choiceMap = params.getChoiceMap();
        ListView listView = (ListView) view.findViewById(R.id.commondialogs_choice_list);

        final MapAdapter mapAdapter = new MapAdapter(choiceMap);
        listView.setAdapter(mapAdapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseDialogFragment.getCallback(SingleChoiceDialogFragment.this, Callback.class).setButtonsEnabled(true);
                // The tag is the ViewHolder set in getView, so the key comes from the clicked row
                // itself rather than from a lookup by position.
                MapAdapter.ViewHolder holder = (MapAdapter.ViewHolder) view.getTag();
                BaseDialogFragment.getCallback(SingleChoiceDialogFragment.this, Callback.class)
                        .setDialogResult(position, holder.mKey);
            }
        });

        // Perform item click
        String keyToCheck = params.getSelectedKey();
        if (!TextUtils.isEmpty(keyToCheck)) {
            int index = mapAdapter.getKeyIndex(keyToCheck);
            if (index > -1) {
                listView.setSelection(index);
                // A fresh row is inflated because the list's own rows are not guaranteed to exist
                // yet. getView sets its tag, which the click listener reads to find the key, and
                // performItemClick then runs the listener just as a tap would.
                View itemView = mapAdapter.getView(index, null, listView);
                listView.performItemClick(itemView, index, 0);
            }
        }

        // Set Layout margin for listView with more than maximum number(5) of items
        if (mapAdapter.getCount() > sMaxNumberOfListItems) {
            // Measuring with 0, 0 passes UNSPECIFIED specs and gives the first row's natural
            // height. For example, a 48 px row yields 48 × 5.65 = 271 px. The new LinearLayout
            // params replace the list's own, so the start margin has to be set here too.
            View listItem = mapAdapter.getView(0, null, listView);
            listItem.measure(0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (listItem.getMeasuredHeight() * sListItemHeightMultiplier));
            layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.commondialogs_list_view_margin_start));
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Adapts the map to list rows. Keys and values are copied into parallel lists taken from the
     * same map, so index i in each list names the same entry and positions follow the map's
     * iteration order. getCount reads the map itself, so the map must not change after the adapter
     * is built.
     */
    private class MapAdapter extends BaseAdapter {

        private Map<String, CharSequence> mMap;
        private List<String> mKeys;
        private List<CharSequence> mValues;

        MapAdapter(Map<String, CharSequence> map) {
            mMap = map;
            mKeys = new ArrayList<>(mMap.keySet());
            mValues = new ArrayList<>(mMap.values());
        }

        public int getKeyIndex(String key) {
            // Returns -1 for a key not in the map, which the caller checks before selecting.
            return mKeys.indexOf(key);
        }

        @Override
        public int getCount() {
            return mMap.size();
        }

        @Override
        public CharSequence getItem(int position) {
            return mValues.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.commondialogs_single_choice_dialog_list_item, parent, false);
                holder.mRadioButton = (RadioButton) convertView.findViewById(R.id.commondialogs_list_radio_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mRadioButton.setText(getItem(position));
            // The key is reset on every bind, since a recycled row carries the holder of an
            // earlier position.
            holder.mKey = mKeys.get(position);

            return convertView;
        }

        private class ViewHolder {
            RadioButton mRadioButton;
            String mKey;
        }
    }
}
