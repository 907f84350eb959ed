/*
 * Builds a two-column grid of one category's images. onCreateView binds an empty list to the
 * adapter, POSTs the category id and user id to the image endpoint, and fills the list when the
 * answer arrives. A tap hands every shown image to PreviewFragment as parallel lists built by
 * previewArguments, which LikedImagesFragment also calls, so both screens open the preview with
 * the same arguments. Nothing shows until the asynchronous answer has been appended and the
 * adapter told.
 */
package com.cyletor.wallpaperapp.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.Volley;
import com.cyletor.wallpaperapp.Adapter.DetailAdapter;
import com.cyletor.wallpaperapp.MainScreenActivity;
import com.cyletor.wallpaperapp.ModelClasses.DetailModel;
import com.cyletor.wallpaperapp.Utilities.Config;
import com.cyletor.wallpaperapp.Utilities.ServerRequest;
import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The images of the category given as "c_id", with the user's like status and the counts. They
 * are asked of the server each time the view is made, so a return from the preview shows its
 * changes.
 */
public class DetailFragment extends Fragment implements DetailAdapter.MyViewHolder.ImageClickListenerInterface {
    /**
     * Shared by the answer callback, which appends to it, and by onItemClickImage, which reads it.
     * The adapter holds this same object, so it must not be replaced after the adapter is made.
     */
    ArrayList<DetailModel> detailModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh list on every view creation; without it, coming back from the preview would
        // append the reloaded images after the old rows and show each image twice.
        detailModelList = new ArrayList<>();
        RecyclerView recyclerView = new RecyclerView(getActivity());
        // Two columns, so positions 0 and 1 share the first row and 2 and 3 the second.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter reads detailModelList by reference, so rows added later show once
        // notifyDataSetChanged runs.
        final DetailAdapter detailAdapter = new DetailAdapter(getActivity(), detailModelList, this);
        recyclerView.setAdapter(detailAdapter);

        Map<String, String> params = new HashMap<>();
        // Needs arguments holding "c_id", as MainFragment sets them; with no arguments
        // getArguments() is null and this throws.
        params.put("c_id", getArguments().getString("c_id"));
        // Sent so the server can give each image's like status for this user.
        params.put("u_id", new SharedPreferencesOperations().getUserId(getActivity()));
        ServerRequest.post(getActivity(), Volley.newRequestQueue(getActivity()), Config.IMAGEDETAIL_URL, params,
                new ServerRequest.AnswerListener() {
                    @Override
                    public void onAnswer(JSONObject answer) throws JSONException {
                        // Rows are appended in the server's order, and that order gives the
                        // positions passed on to the preview.
                        JSONArray data = answer.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            detailModelList.add(new DetailModel(data.getJSONObject(i)));
                        }
                        // The list changed without the adapter knowing; without this call the grid
                        // stays empty.
                        detailAdapter.notifyDataSetChanged();
                    }
                });
        return recyclerView;
    }

    @Override
    public void onItemClickImage(int position, long viewId) {
        // NO_POSITION comes from a row that is not bound to an adapter position; using it as an
        // index would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        PreviewFragment previewFragment = new PreviewFragment();
        // The whole list goes, not only the tapped image, so the preview can page through its
        // neighbours; tapping the second cell passes position 1.
        previewFragment.setArguments(previewArguments("detail", position, detailModelList));
        ((MainScreenActivity) getActivity()).showFragment(previewFragment);
    }

    /**
     * The arguments that PreviewFragment reads: the source, the tapped position and the four
     * parallel lists of the shown images.
     */
    static Bundle previewArguments(String source, int position, List<? extends DetailModel> images) {
        // Four lists kept in step: index i of each describes images.get(i), so the preview can
        // read one image across all four.
        ArrayList<String> urls = new ArrayList<>(), ids = new ArrayList<>(), statuses = new ArrayList<>(), names = new ArrayList<>();
        for (DetailModel image : images) {
            urls.add(image.getImage_url());
            ids.add(image.getId());
            statuses.add(image.getStatus());
            names.add(image.getName());
        }
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putInt("list_position", position);
        bundle.putStringArrayList("image_url_list", urls);
        bundle.putStringArrayList("image_id_list", ids);
        // Each entry is the image's status string, at the same index as its URL.
        bundle.putStringArrayList("image_like_status", statuses);
        bundle.putStringArrayList("image_name_list", names);
        return bundle;
    }
}
