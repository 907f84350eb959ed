/*
 * Lists the user's liked images in a two-column grid, by the same steps as DetailFragment: an
 * empty list bound to the adapter, a POST of the user id to the likes endpoint, and rows appended
 * when the answer comes. A tap reuses DetailFragment.previewArguments with the source "liked",
 * which works because LikedImagesModel extends DetailModel.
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
import com.cyletor.wallpaperapp.Adapter.LikedImagesAdapter;
import com.cyletor.wallpaperapp.MainScreenActivity;
import com.cyletor.wallpaperapp.ModelClasses.LikedImagesModel;
import com.cyletor.wallpaperapp.Utilities.Config;
import com.cyletor.wallpaperapp.Utilities.ServerRequest;
import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The images the user likes, asked of the server each time the view is made.
 */
public class LikedImagesFragment extends Fragment implements LikedImagesAdapter.MyViewHolder.ImageClickListenerInterface {
    /**
     * Appended to by the answer callback and read by onItemClicked; the adapter holds this same
     * object.
     */
    ArrayList<LikedImagesModel> likedImagesModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated each time the view is made, so a return from the preview does not add the
        // reloaded likes after the old rows.
        likedImagesModelList = new ArrayList<>();
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        final LikedImagesAdapter likedImagesAdapter = new LikedImagesAdapter(getActivity(), likedImagesModelList, this);
        recyclerView.setAdapter(likedImagesAdapter);

        Map<String, String> params = new HashMap<>();
        // The only parameter: the server picks the likes by this user id.
        params.put("u_id", new SharedPreferencesOperations().getUserId(getActivity()));
        ServerRequest.post(getActivity(), Volley.newRequestQueue(getActivity()), Config.LIKES_URL, params,
                new ServerRequest.AnswerListener() {
                    @Override
                    public void onAnswer(JSONObject answer) throws JSONException {
                        // The answer's order becomes the positions handed to the preview.
                        JSONArray data = answer.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            likedImagesModelList.add(new LikedImagesModel(data.getJSONObject(i)));
                        }
                        // Without this the grid stays empty, since the list was changed without
                        // the adapter knowing.
                        likedImagesAdapter.notifyDataSetChanged();
                    }
                });
        return recyclerView;
    }

    @Override
    public void onItemClicked(int position) {
        // Ignores a tap on a row with no adapter position, which would otherwise be used as an
        // index and throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        PreviewFragment previewFragment = new PreviewFragment();
        // "liked" tells the preview where it was opened from; the list is accepted through
        // previewArguments's List<? extends DetailModel> parameter.
        previewFragment.setArguments(DetailFragment.previewArguments("liked", position, likedImagesModelList));
        ((MainScreenActivity) getActivity()).showFragment(previewFragment);
    }
}
