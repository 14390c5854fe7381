/*
 * Shows the saved tracker records in a list once the user is logged in, and otherwise shows a
 * clickable "not logged in" message that opens the login flow. The list is rebuilt from storage on
 * creation and again on each resume. An adapter callback handles deletions: it takes the updated
 * array, refreshes the list and writes the array back to storage.
 */
package com.bridevia.tracklocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevia.classes.BaseFragment;
import com.bridevia.classes.DeleteCallback;
import com.bridevia.classes.Logs;
import com.bridevia.classes.SettingHelper;
import com.bridevia.classes.TrackerAdapter;
import com.bridevia.classes.TrackerData;

import org.json.JSONArray;

public class TrackerFragment extends BaseFragment{

    ListView list_main;//主列表
    TextView txt_nodata;//无数据
    TrackerAdapter adapter;//适配器
    /**
     * The array currently shown and saved; it is replaced whenever the adapter reports a deletion.
     */
    JSONArray jsonArray;
    /**
     * Storage helper, kept so the delete callback can save through the same instance that loaded
     * the list.
     */
    TrackerData trackerdata;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null if inflating or wiring the views throws, since the exception is only logged.
        View view = null;

        try {
            tag="MainFragment";
            mContext = getActivity();
            setting = new SettingHelper(mContext);
            view = inflater.inflate(R.layout.fragment_tracker, container, false);

            list_main = (ListView)view.findViewById(R.id.list_main);

            txt_nodata  = (TextView)view.findViewById(R.id.txt_nodata);
            // Tapping the message starts login only when the user is logged out; when logged in it
            // is just the empty-list view, so the tap does nothing.
            txt_nodata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!checkLogin()) {
                            showLogin();
                        }
                    }
                    catch (Exception e)
                    {
                        Logs.add(tag,e);
                    }
                }
            });

            // Runs before onResume, which calls iniViews again, so the list is built twice on
            // first display.
            iniViews();
        }
        catch (Exception e)
        {
            Logs.add(tag,e);

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Rebuilding on resume shows a login or a stored change made while the fragment was
            // hidden.
            iniViews();
        }
        catch (Exception e)
        {
            Logs.add(tag,e);
        }

    }


    private void iniViews(){

        try {
            // Logged out: hide the list and reuse the empty-view text as the login prompt.
            if (!checkLogin()) {
                list_main.setVisibility(View.GONE);
                txt_nodata.setVisibility(View.VISIBLE);
                txt_nodata.setText("未登录");
            }
            else {
                // Logged in: the text view now only appears when the adapter has no rows.
                list_main.setEmptyView(txt_nodata);

                trackerdata = new TrackerData(mContext);
                jsonArray = trackerdata.GetAll();
                adapter = new TrackerAdapter(mContext,jsonArray);
                adapter.setDeleteCallback(new DeleteCallback() {
                    @Override
                    public void delete(JSONArray array) {
                        try {
                            // The array from the adapter becomes the current data, the list
                            // redraws, and then the whole array is saved, so storage matches what
                            // is shown.
                            jsonArray = array;
                            adapter.notifyDataSetChanged();

                            trackerdata.Save(jsonArray);

                        }
                        catch (Exception e){
                            Logs.add(tag,e);
                        }

                    }
                });

                list_main.setAdapter(adapter);

            }

        }
        catch (Exception e)
        {
            Logs.add(tag,e);

        }
    }

}
