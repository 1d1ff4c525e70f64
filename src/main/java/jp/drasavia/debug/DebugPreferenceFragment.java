/*
 * Lists every key and value found in the app's shared preference files, with search, a favourites
 * view, editing and deletion. PreferenceAdapater.initData scans the shared_prefs directory, loads
 * each file through PreferenceManager and builds DebugPrefData rows, marking favourites from a
 * string set kept in a preference file of its own. ValueFilter derives the shown rows from that
 * full snapshot: in favourites mode it keeps only favourites, and it matches a case-insensitive
 * substring against the field chosen in the spinner. Edits and deletions write through
 * PreferenceManager, then reload with initData and reapply the filter with the current search
 * text. Favourites are stored as strings of the form "name_key".
 */
package jp.drasavia.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import jp.drasavia.common.R;
import jp.drasavia.library.display.ImageView;
import jp.drasavia.manager.PreferenceManager;

public class DebugPreferenceFragment extends Fragment {
    /**
     * This is the preference file and key that hold the favourite set; as a file in shared_prefs,
     * it also shows up in the list.
     */
    private static final String NAME_DEBUG_PREFERENCE_FAV = "name_debug_prefence_fav";
    private static final String KEY_DEBUG_PREFERENCE_FAV = "key_debug_prefence_fav";

    /**
     * getValueType returns these codes, and changeValue uses them to choose the setter and parser;
     * VALUE_TYPE_NONE writes nothing.
     */
    private static final int VALUE_TYPE_BOOLEAN = 100;
    private static final int VALUE_TYPE_FLOAT = 101;
    private static final int VALUE_TYPE_INT = 102;
    private static final int VALUE_TYPE_LONG = 103;
    private static final int VALUE_TYPE_STRING = 104;
    private static final int VALUE_TYPE_NONE = 105;

    private ListView mListView = null;
    private PreferenceAdapater mAdapter = null;
    private EditText mEditSearch = null;
    private Spinner mSpinnerType = null;
    private ImageView mFavorite = null;
    /**
     * Shared by the adapter and the filter; performFiltering reloads it from storage each time it
     * runs.
     */
    private HashSet<String> mFavList = null;
    /**
     * When true, the filter keeps only favourite rows.
     */
    private boolean isSeeFavList = false;

    public static DebugPreferenceFragment newInstance() {
        DebugPreferenceFragment fragment = new DebugPreferenceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_preference, container, false);

        // ListView設定
        mListView = (ListView) view.findViewById(R.id.frag_debug_preference_listview);
        // SerachEditText設定
        mEditSearch = (EditText) view.findViewById(R.id.frag_debug_preference_search);
        // PrefTypeSpinner設定
        mSpinnerType = (Spinner) view.findViewById(R.id.frag_debug_preference_type);
        // Favorite設定
        mFavorite = (ImageView) view.findViewById(R.id.frag_debug_preference_fav);
        mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling favourites mode refilters at once with the current search text.
                setSeeFavList(!isSeeFavList);
            }
        });

        // Position 1 is selected at start; the spinner's items come from the layout.
        mSpinnerType.setSelection(1);

        // Ediitextのテキスト変更監視addTextChangedListener
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((PreferenceAdapater.ValueFilter) mAdapter.getFilter()).setPrefType(mSpinnerType.getSelectedItem().toString());
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Adapter設定, 表示
        mAdapter = new PreferenceAdapater();
        // The listeners above read mAdapter only when they fire, so it only has to be set before
        // the first event.
        mListView.setAdapter(mAdapter);
        return view;
    }

    /**
     * お気に入りタップ時にフラグを反転して、フィルターをかけてデータを再設定する
     * @param is_see 現在表示しているデータがお気に入りだけがtrue
     *               それ以外がfalse
     */
    private void setSeeFavList(boolean is_see) {
        // Refilters with the text already typed, using whatever field type the last text change
        // set.
        isSeeFavList = is_see;
        if(isSeeFavList){
            mFavorite.setBackgroundResource(R.drawable.fav_on);
        }else{
            mFavorite.setBackgroundResource(R.drawable.fav);
        }
        mAdapter.getFilter().filter(mEditSearch.getText().toString());
    }

    /**
     * One preference entry: file name, key, the raw value from getAll, and whether it is a
     * favourite.
     */
    private static class DebugPrefData {
        String mName = "";
        String mKey = "";
        Object mValue = "";
        boolean mIsFav = false;

        public DebugPrefData(String name, String key, Object value, boolean is_fav) {
            mName = name;
            mKey = key;
            mValue = value;
            mIsFav = is_fav;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so reused rows skip findViewById.
     */
    private static class PreferenceViewHolder {
        TextView mTvName;
        TextView mTvKey;
        TextView mTvValue;
        ImageView mFavorite;
        Button mBtnDelete;
    }

    /**
     * PreferDataList is the list on screen, and ConstantDataList is the full snapshot the filter
     * reads from.
     */
    private class PreferenceAdapater extends BaseAdapter implements Filterable {

        ArrayList<DebugPrefData> PreferDataList = null;
        ArrayList<DebugPrefData> ConstantDataList = null;
        ValueFilter mFilter = null;

        PreferenceAdapater() {
            initData();
        }

        public void initData() {
            // The stored set may be null, and the checks below allow for that.
            mFavList = (HashSet<String>) PreferenceManager.instance.pref(NAME_DEBUG_PREFERENCE_FAV).getStringSet(KEY_DEBUG_PREFERENCE_FAV);
            if (PreferDataList == null) PreferDataList = new ArrayList<>();
            else PreferDataList.clear();

            File prefsdir = new File(getContext().getApplicationInfo().dataDir, "shared_prefs");
            // A missing shared_prefs directory leaves the list empty.
            if (!prefsdir.exists() || !prefsdir.isDirectory()) {
            } else {
                for (String name : prefsdir.list()) {
                    // Drops the last four characters, the .xml suffix: "settings.xml" becomes
                    // "settings".
                    name = name.substring(0, name.length() - 4);
                    Map<String, ?> valList = PreferenceManager.instance.pref(name).getAll();

                    for (Map.Entry<String, ?> valElem : valList.entrySet()) {
                        String key = valElem.getKey();

                        boolean z = false;
                        if(mFavList != null) {
                            // The favourite ID joins file name and key, so key "token" in file
                            // "settings" becomes "settings_token".
                            z = mFavList.contains(name + "_" + key);
                        }
                        Object value = valElem.getValue();
                        PreferDataList.add(new DebugPrefData(name, key, value, z));
                    }
                }
            }
            // The snapshot is the new full list. Filtering later swaps in other lists for display,
            // so callers reapply the filter after initData.
            ConstantDataList = PreferDataList;
        }

        @Override
        public int getCount() {
            return PreferDataList == null ? 0 : PreferDataList.size();
        }

        @Override
        public DebugPrefData getItem(int position) {
            return PreferDataList == null ? null : PreferDataList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row position serves as the ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PreferenceViewHolder holder;
            // New rows are inflated once and keep their holder in the tag; recycled rows get the
            // holder back from it.
            if (convertView == null) {
                convertView = View.inflate(DebugPreferenceFragment.this.getContext(), R.layout.cell_list_preference, null);
                holder = new PreferenceViewHolder();
                holder.mTvName = (TextView) convertView.findViewById(R.id.cell_list_preference_tv_name);
                holder.mTvKey = (TextView) convertView.findViewById(R.id.cell_list_preference_tv_key);
                holder.mTvValue = (TextView) convertView.findViewById(R.id.cell_list_preference_tv_value);
                holder.mBtnDelete = (Button) convertView.findViewById(R.id.cell_list_preference_btn_delete);
                holder.mFavorite = (ImageView) convertView.findViewById(R.id.cell_list_preference_fav);

                convertView.setTag(holder);
            } else {
                holder = (PreferenceViewHolder) convertView.getTag();
            }

            // Imageviewの設定
            if(getItem(position).mIsFav){
                holder.mFavorite.setBackgroundResource(R.drawable.fav_on);
            } else {
                holder.mFavorite.setBackgroundResource(R.drawable.fav);
            }

            // favImageviewタップ時にお気に入り状態を反転させる
            holder.mFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener toggles the item at the captured position. Whether that item is
                    // also in the snapshot depends on whether the last filter copied it, but
                    // performFiltering sets mIsFav again from the stored set each time.
                    getItem(position).mIsFav = !getItem(position).mIsFav;

                    // HashSetにお気に入り情報を追加・削除
                    String key = getItem(position).mName + "_" + getItem(position).mKey;
                    // Creates the set when none was stored yet.
                    if(mFavList == null) mFavList = new HashSet<>();
                    if(getItem(position).mIsFav){
                        mFavList.add(key);
                    } else {
                        mFavList.remove(key);
                    }
                    // Clears the favourite file and writes the whole set back to it.
                    PreferenceManager.instance.pref(NAME_DEBUG_PREFERENCE_FAV).clear()
                    .setStringSet(KEY_DEBUG_PREFERENCE_FAV , mFavList)
                    .save();

                    // Only redraws; the filter is not reapplied, so a row unmarked in favourites
                    // mode stays on screen until the next filtering.
                    notifyDataSetChanged();
                }
            });

            holder.mTvName.setText(getItem(position).mName);
            holder.mTvKey.setText(getItem(position).mKey);
            // String.valueOf shows a value of any type, including string sets.
            holder.mTvValue.setText(String.valueOf(getItem(position).mValue));
            holder.mTvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the value opens an edit dialog for that entry.
                    changeValue(getItem(position).mName, getItem(position).mKey, getItem(position).mValue);
                }
            });
            holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManager.instance.pref(getItem(position).mName).remove(getItem(position).mKey);

                    // お気に入りも解除
                    if(mFavList != null) {
                        String key = getItem(position).mName + "_" + getItem(position).mKey;
                        // Only the in-memory set changes here; the stored favourite set is not
                        // rewritten.
                        mFavList.remove(key);
                    }

                    // Reloads every file and then reapplies the current search, so the deleted key
                    // disappears from the list.
                    initData();
                    if(mAdapter != null && mEditSearch != null) mAdapter.getFilter().filter(mEditSearch.getText().toString());
                }
            });
            return convertView;
        }

        /**
         * Preferenceの値を変更する
         *
         * @param name  Name.
         * @param key   Key.
         * @param value Value.
         */
        private void changeValue(final String name, final String key, Object value) {
            // The type comes from the current value, so the new text is parsed as that same type.
            final int type = getValueType(value);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle(name).setMessage(key);
            final EditText editText = new EditText(getContext());
            editText.setText(String.valueOf(value));
            alert.setView(editText);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Input is trimmed, and empty input leaves the value unchanged, so a value
                    // cannot be set to an empty string here.
                    String ret = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(ret))
                        return;

                    try {
                    // For example, a stored Integer 5 edited to "12" is written with setInt(key,
                    // 12).
                    switch (type) {
                        case VALUE_TYPE_BOOLEAN:
                            PreferenceManager.instance.pref(name).setBoolean(key, Boolean.parseBoolean(ret)).save();
                            break;
                        case VALUE_TYPE_FLOAT:
                            PreferenceManager.instance.pref(name).setFloat(key, Float.parseFloat(ret)).save();
                            break;
                        case VALUE_TYPE_INT:
                            PreferenceManager.instance.pref(name).setInt(key, Integer.parseInt(ret)).save();
                            break;
                        case VALUE_TYPE_LONG:
                            PreferenceManager.instance.pref(name).setLong(key, Long.parseLong(ret)).save();
                            break;
                        case VALUE_TYPE_STRING:
                            PreferenceManager.instance.pref(name).setString(key, ret).save();
                            break;
                        // Values of no listed type, such as string sets, are not written, but the
                        // list still reloads.
                        default:

                            break;
                    }
                    } catch (NumberFormatException e) {
                        // Text that fails to parse, such as "abc" for an int, closes the dialog
                        // with nothing written and no reload.
                        return;
                    }
                    initData();

                    if(mAdapter != null && mEditSearch != null) mAdapter.getFilter().filter(mEditSearch.getText().toString());
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }

        /**
         * Maps a value to its type code by instanceof; 5L gives VALUE_TYPE_LONG, and null gives
         * VALUE_TYPE_NONE.
         */
        private int getValueType(Object obj) {
            int ret = VALUE_TYPE_NONE;
            if (obj instanceof Boolean) {
                ret = VALUE_TYPE_BOOLEAN;
            } else if (obj instanceof Float) {
                ret = VALUE_TYPE_FLOAT;
            } else if (obj instanceof Integer) {
                ret = VALUE_TYPE_INT;
            } else if (obj instanceof Long) {
                ret = VALUE_TYPE_LONG;
            } else if (obj instanceof String) {
                ret = VALUE_TYPE_STRING;
            }
            return ret;
        }

        public void destroy() {
            if (PreferDataList != null) {
                PreferDataList.clear();
                notifyDataSetChanged();
            }

            // Once the list is null, getCount returns 0.
            PreferDataList = null;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so the chosen field type carries over from one filtering to
            // the next.
            if (mFilter == null) {
                mFilter = new ValueFilter();
            }
            return mFilter;
        }

        private class ValueFilter extends Filter {
            /**
             * Filtering matches against the key until setPrefType is called.
             */
            private String mPrefType = "key";
            public void setPrefType(String type) {
                mPrefType = type;
            }

            public String getFilterValue(DebugPrefData data) {
                String mName = "";
                // Selects which field of the row the search text is matched against.
                switch (mPrefType) {
                    case "name":
                        mName = data.mName;
                        break;
                    case "key":
                        mName = data.mKey;
                        break;
                    case "value":
                        mName = String.valueOf(data.mValue);
                        break;
                }
                return mName;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                /**
                 * Favが選択されている時は、その条件で絞り込みして渡す
                 */

                mFavList = (HashSet<String>) PreferenceManager.instance.pref(NAME_DEBUG_PREFERENCE_FAV).getStringSet(KEY_DEBUG_PREFERENCE_FAV);
                ArrayList<DebugPrefData> list = new ArrayList<>();
                for (DebugPrefData data : ConstantDataList) {
                    boolean is_fav = (mFavList != null && mFavList.contains(data.mName + "_" + data.mKey));
                    // Both branches set mIsFav from the stored set on the snapshot objects;
                    // favourites mode also drops non-favourites.
                    if(isSeeFavList){
                        if(is_fav){
                            data.mIsFav = true;
                            list.add(data);
                        }
                    } else {
                        data.mIsFav = is_fav;
                        list.add(data);
                    }
                }
                FilterResults results = new FilterResults();
                // Both sides are uppercased, so the query "tok" matches the key "Token".
                if (constraint != null && constraint.length() > 0) {

                    ArrayList<DebugPrefData> filterList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if ((getFilterValue(list.get(i)).toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {
                            // Matching rows are copied, so toggling a favourite in a searched list
                            // leaves the snapshot object unchanged.
                            DebugPrefData contacts =
                                    new DebugPrefData(list.get(i).mName , list.get(i).mKey ,list.get(i).mValue ,list.get(i).mIsFav);
                            filterList.add(contacts);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = list.size();
                    // With no query, the favourite-filtered list is shown, and it holds the
                    // snapshot's own objects.
                    results.values = list;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the list on screen with the filter's result and redraws.
                PreferDataList = (ArrayList<DebugPrefData>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
