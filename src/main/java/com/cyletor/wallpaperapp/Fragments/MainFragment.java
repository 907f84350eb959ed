/*
 * Shows the categories in a single-column list. onCreateView binds an empty list to MainAdapter,
 * POSTs an empty form to the categories endpoint, and appends the answer's rows. A tap opens
 * DetailFragment for the tapped category through the activity's back stack, so Back returns to
 * this list.
 */
package com.cyletor.wallpaperapp.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.Volley;
import com.cyletor.wallpaperapp.Adapter.MainAdapter;
import com.cyletor.wallpaperapp.MainScreenActivity;
import com.cyletor.wallpaperapp.ModelClasses.MainModel;
import com.cyletor.wallpaperapp.Utilities.Config;
import com.cyletor.wallpaperapp.Utilities.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The categories, asked of the server each time the view is made.
 */
public class MainFragment extends Fragment implements MainAdapter.MyViewHolder.ImageClickListenerInterface {
    /**
     * Filled only by the answer callback; onItemClickImage indexes it by adapter position.
     */
    ArrayList<MainModel> mainModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation so a return from a category does not list the categories
        // twice.
        mainModelList = new ArrayList<>();
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final MainAdapter mainAdapter = new MainAdapter(getActivity(), mainModelList, this);
        recyclerView.setAdapter(mainAdapter);

        // An empty form: the categories do not depend on the user.
        ServerRequest.post(getActivity(), Volley.newRequestQueue(getActivity()), Config.CATEGORIES_URL,
                new HashMap<String, String>(), new ServerRequest.AnswerListener() {
                    @Override
                    public void onAnswer(JSONObject answer) throws JSONException {
                        JSONArray data = answer.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // A row missing any key throws, which stops parsing before the adapter
                            // is told, leaving the list empty on screen.
                            mainModelList.add(new MainModel(data.getJSONObject(i)));
                        }
                        // Needed because the adapter is not told of adds made to its list.
                        mainAdapter.notifyDataSetChanged();
                    }
                });
        return recyclerView;
    }

    /**
     * Opens the tapped category's images.
     */
    @Override
    public void onItemClickImage(int position) {
        // A row with no adapter position is skipped rather than used as an index.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Bundle bundle = new Bundle();
        // Only the id is passed; DetailFragment asks the server for the images itself.
        bundle.putString("c_id", mainModelList.get(position).getId());
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(bundle);
        ((MainScreenActivity) getActivity()).showFragment(detailFragment);
    }
}
