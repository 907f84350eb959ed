/*
 * Shows a swipeable full-screen preview of wallpapers handed in through fragment arguments, with a
 * floating menu to like, download, share or set the shown image as wallpaper. onCreateView reads
 * parallel lists of URLs, ids, like states and names, all indexed by list_position, which the
 * ViewPager listener keeps equal to the visible page. Download, share and set-wallpaper each
 * record their action in share_source and the page in load_position, then load the image into one
 * shared Picasso Target. That Target saves the bitmap and, for share or wallpaper, hands the file
 * to another app through a chooser. Likes and download counts go to the server with Volley; a like
 * response updates image_like_status and the heart icon.
 */
package com.cyletor.wallpaperapp.Fragments;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.cyletor.wallpaperapp.Adapter.ViewpagerAdapter;
import com.cyletor.wallpaperapp.MainScreenActivity;
import com.cyletor.wallpaperapp.R;
import com.cyletor.wallpaperapp.Utilities.Config;
import com.cyletor.wallpaperapp.Utilities.InternetConnectivity;
import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the platform android.app.Fragment, so getActivity and getFragmentManager come from the
 * framework fragment API.
 */
public class PreviewFragment extends Fragment {
    /**
     * Either "liked" or "detail"; it selects which argument branch runs and what the back arrow
     * does.
     */
    String source;
    String image_id, image_url;
    /**
     * Index of the page now on screen and the shared index into every list below; onPageSelected
     * keeps it current and every button reads it.
     */
    int list_position;
    // The page whose image the download, share or set-wallpaper button loads; storeImage and
    // getfilelist name the file after it, even if the pager moves before the bitmap arrives.
    int load_position;
    RequestQueue requestQueue;
    /**
     * Parallel lists: the same index in each must describe the same image, so they have to arrive
     * in the same order and length.
     */
    ArrayList<String> image_url_list, image_id_list;
    /**
     * Like states are the strings "0" (not liked) and "1" (liked); names feed the saved file name
     * through imageFileName.
     */
    ArrayList<String> image_like_status, image_name_list;
    ImageView preview_back;
    FloatingActionMenu materialDesignFAM;
    FragmentManager fragmentManager;
    String user_id, like_status, download_status;
    FloatingActionButton likeButton, downloadButton, shareButton, setWallpaperButton;
    /**
     * Path returned by storeImage in the set-wallpaper branch, used to build the Uri passed to the
     * chooser.
     */
    String filepath_global;
    LinearLayout lottie_container;

    boolean check = false;
    /**
     * Null until a download, share or wallpaper tap; the Target reads it when the bitmap arrives,
     * so it must be set before each load starts.
     */
    String share_source = null;
    private AdView adView;
    /**
     * getfilelist appends the name of every file in the wallpaper folder to this list on each
     * share.
     */
    private ArrayList<String> file_name_list = new ArrayList<>();
    /**
     * The layout toggled by relativeVisibilty.
     */
    RelativeLayout relativeLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preview_fragment, container, false);
        relativeLayout = v.findViewById(R.id.r1);
        lottie_container = v.findViewById(R.id.lottie_container);
        // The loading container stays hidden until a download, share or wallpaper load starts;
        // storeImage and onBitmapFailed hide it again.
        lottie_container.setVisibility(View.GONE);
        preview_back = v.findViewById(R.id.preview_back);
        materialDesignFAM = v.findViewById(R.id.fab_menu);
        likeButton = v.findViewById(R.id.menu_item1);
        downloadButton = v.findViewById(R.id.menu_item2);
        shareButton = v.findViewById(R.id.menu_item3);
        setWallpaperButton = v.findViewById(R.id.menu_item4);

        // The return value is ignored; on API 23 and above without the permission, this call only
        // starts the system request.
        isStoragePermissionGranted();
        requestQueue = Volley.newRequestQueue(getActivity());
        // getArguments must be non-null and carry "source", or this line throws before any list is
        // read.
        source = getArguments().getString("source");
        // Both sources read identical keys; they differ only in how the back arrow leaves the
        // screen.
        if (source.equals("liked")) {
            user_id = new SharedPreferencesOperations().getUserId(getActivity());
            list_position = getArguments().getInt("list_position");
            image_url_list = getArguments().getStringArrayList("image_url_list");
            image_id_list = getArguments().getStringArrayList("image_id_list");
            image_like_status = getArguments().getStringArrayList("image_like_status");
            image_name_list = getArguments().getStringArrayList("image_name_list");
        } else if (source.equals("detail")) {
            user_id = new SharedPreferencesOperations().getUserId(getActivity());
            list_position = getArguments().getInt("list_position");
            image_url_list = getArguments().getStringArrayList("image_url_list");
            image_id_list = getArguments().getStringArrayList("image_id_list");
            image_like_status = getArguments().getStringArrayList("image_like_status");
            image_name_list = getArguments().getStringArrayList("image_name_list");
        }

        // Sets the heart for the opening page: "0" gives white, "1" red, and any other value
        // leaves the layout's default icon.
        if (image_like_status.get(list_position).equals("0")) {
            likeButton.setImageResource(R.drawable.ic_like_white);
        } else if (image_like_status.get(list_position).equals("1")) {
            likeButton.setImageResource(R.drawable.ic_like_red);
        }


        preview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "liked" path requires the host activity to be a MainScreenActivity, since it
                // casts getActivity to call tagFragment.
                if (source.equals("liked")) {
                    ((MainScreenActivity) getActivity()).tagFragment();
                } else if (source.equals("detail")) {
                    fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack();
                }
            }
        });


        ViewPager viewPager = v.findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewpagerAdapter(image_url_list, getActivity(), PreviewFragment.this));
        // The page is set before the listener is added, so onPageSelected does not fire for the
        // opening page; the icon was set above instead.
        viewPager.setCurrentItem(list_position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Closes the menu on any swipe, so it never stays open over an image other than
                // the one it was opened for.
                materialDesignFAM.close(true);
            }

            @Override
            public void onPageSelected(int position) {
                // Every button and the like response read this value, so it must change before the
                // icon is refreshed.
                list_position = position;
                if (image_like_status.get(list_position).equals("0")) {
                    likeButton.setImageResource(R.drawable.ic_like_white);
                } else if (image_like_status.get(list_position).equals("1")) {
                    likeButton.setImageResource(R.drawable.ic_like_red);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InternetConnectivity mInternetConnectivity = new InternetConnectivity();
                Boolean value = mInternetConnectivity.getInternetConnectivityStatus(getActivity());
                // Offline taps show a toast and send nothing.
                if (value) {
                    sendLikesToServer();
                } else {
                    Toast.makeText(getActivity(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before into(target), because the Target chooses its branch from this
                // field when the bitmap arrives.
                share_source = "download";
                InternetConnectivity mInternetConnectivity = new InternetConnectivity();
                Boolean value = mInternetConnectivity.getInternetConnectivityStatus(getActivity());
                if (value) {
                    if (lottie_container.getVisibility() == View.GONE) {
                        lottie_container.setVisibility(View.VISIBLE);
                    }

                    // Pins the file name to this page even if the user swipes while Picasso is
                    // still loading.
                    load_position = list_position;
                    // target is kept in a field so it stays reachable during the load; Picasso
                    // holds targets only weakly.
                    Picasso.get().load(image_url_list.get(list_position)).into(target);
                    // The download is reported when the button is tapped, whether or not the file
                    // is later written.
                    sendDownloadToServer();
                } else {
                    Toast.makeText(getActivity(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_source = "share";
                InternetConnectivity mInternetConnectivity = new InternetConnectivity();
                Boolean value = mInternetConnectivity.getInternetConnectivityStatus(getActivity());
                if (value) {
                    if (lottie_container.getVisibility() == View.GONE) {
                        lottie_container.setVisibility(View.VISIBLE);
                    }

                    load_position = list_position;
                    Picasso.get().load(image_url_list.get(list_position)).into(target);
                    sendDownloadToServer();
                } else {
                    Toast.makeText(getActivity(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Unlike download and share, this path does no connectivity check and reports nothing to
        // the server.
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_source = "setwallpaper";
                if (lottie_container.getVisibility() == View.GONE) {
                    lottie_container.setVisibility(View.VISIBLE);
                }

                load_position = list_position;
                Picasso.get().load(image_url_list.get(list_position)).into(target);
            }
        });


        return v;
    }

    /**
     * Toggles the layout with a one-second fade: fade-in decelerates, while fade-out accelerates
     * after a 40 ms start offset. The animation is attached before the visibility change so it
     * plays as the view appears or disappears.
     */
    public void relativeVisibilty() {
        if (relativeLayout.getVisibility() == View.GONE) {
            Animation mAnimation = new AlphaAnimation(0, 1);
            mAnimation.setInterpolator(new DecelerateInterpolator());
            mAnimation.setDuration(1000);
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(mAnimation);
            relativeLayout.setAnimation(mAnimation);
            relativeLayout.setVisibility(View.VISIBLE);

        } else {
            Animation mAnimation = new AlphaAnimation(1, 0);
            mAnimation.setInterpolator(new AccelerateInterpolator());
            mAnimation.setStartOffset(40);
            mAnimation.setDuration(1000);
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(mAnimation);
            relativeLayout.setAnimation(set);
            relativeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * One Target serves all three actions, and onBitmapLoaded branches on share_source; Picasso
     * delivers these callbacks on the main thread.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                if (share_source.equals("download")) {
                    storeImage(bitmap);


                } else if (share_source.equals("setwallpaper")) {

                    // storeImage returns the path even when the write failed, so the chooser may
                    // still be offered in that case.
                    filepath_global = storeImage(bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.addCategory(Intent.CATEGORY_DEFAULT);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The authority string has to match a FileProvider declared for the app,
                        // otherwise getUriForFile throws and the catch below shows the message.
                        Uri file = FileProvider.getUriForFile(
                                getActivity().getApplicationContext(),
                                "com.cyletor.wallpaperapp.provider",
                                new File(filepath_global));
                        intent.setDataAndType(file, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.putExtra("save_path", file);

                        // ACTION_ATTACH_DATA offers apps that can use the image, such as a
                        // wallpaper setter; the chooser lets the user pick one.
                        startActivity(Intent.createChooser(intent, "Select service:"));

                    } else {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);

                        Uri file = Uri.fromFile(new File(filepath_global));
                        intent.setDataAndType(file, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.putExtra("save_path", file);


                        startActivity(Intent.createChooser(intent, "Select service:"));

                    }


                } else if (share_source.equals("share")) {
                    // The file is written first so getfilelist, which rebuilds the same path from
                    // the same name, shares the image just saved.
                    storeImage(bitmap);
                    getfilelist();
                }
            } catch (Exception e) {
                // Any failure in the branches above, such as a provider or chooser error, appears
                // as a long toast instead of ending the callback.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Hides the loader so a failed load does not leave it spinning.
            if (lottie_container.getVisibility() == View.VISIBLE) {
                lottie_container.setVisibility(View.GONE);
            }

            Toast.makeText(getActivity(), "Image not saved", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    /**
     * Writes the bitmap as a JPEG at quality 100 to "My Wallpapers" on external storage, then
     * hides the loading container. The name comes from the loaded page's image name, so saving
     * the same image again writes to the same file.
     */
    public String storeImage(Bitmap bitmap) {
        // Writes under the top of external storage, which needs WRITE_EXTERNAL_STORAGE on API 23
        // and above, as requested in isStoragePermissionGranted.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "My Wallpapers");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        String fileName = imageFileName();
        // Example: a stored name of "walls/sunset.png" becomes "sunset.png" in imageFileName, so
        // the path ends in "/My Wallpapers/sunset.png.jpg".
        String path = mediaStorageDir.getAbsolutePath() + "/" + fileName + ".jpg";


        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The loader is hidden on success and on IOException alike, so every finished write
            // clears it.
            if (lottie_container.getVisibility() == View.VISIBLE) {
                lottie_container.setVisibility(View.GONE);
            }

            Toast.makeText(getActivity(), "Image Saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            if (lottie_container.getVisibility() == View.VISIBLE) {
                lottie_container.setVisibility(View.GONE);
            }

            Toast.makeText(getActivity(), "Image not saved", Toast.LENGTH_LONG).show();
        }

        // Returned in both outcomes; callers cannot tell from the result whether the write
        // succeeded.
        return path;
    }

    /**
     * Uses only the last path segment of the name stored for load_position, so any folder part of
     * that name is dropped.
     */
    private String imageFileName() {
        return new File(image_name_list.get(load_position)).getName();
    }

    /**
     * Returns whether the permission is held right now; on a request, the result (code 1) goes to
     * the activity's onRequestPermissionsResult, not back to this method.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Constraints", "Permission is granted");
                return true;
            } else {

                Log.v("Constraints", "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Constraints", "Permission is granted");
            return true;
        }
    }

    public void sendLikesToServer() {
        // The like belongs to the image shown at the tap, even if the pager moves before the answer.
        final int position = list_position;
        // The dialog is dismissed on every response path, including a JSON parse failure and a
        // network error.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.LIKEPLUS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject j = null;
                        try {
                            j = new JSONObject(response);
                            int status = j.getInt("status");
                            // Status 1 means the server accepted the toggle; the exact data text
                            // then decides the new state.
                            if (status == 1) {
                                String message = j.getString("data");
                                // Any other success text leaves the stored state and the icon
                                // unchanged, apart from dismissing the dialog.
                                if (message.equals("Deleted Successfully")) {
                                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                                    image_like_status.set(position, "0");
                                    // Only redraws when the same page is still shown; otherwise
                                    // onPageSelected will read the updated list when the user
                                    // returns to it.
                                    if (position == list_position) {
                                        likeButton.setImageResource(R.drawable.ic_like_white);
                                    }

                                } else if (message.equals("Added Successfully")) {
                                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                                    image_like_status.set(position, "1");
                                    if (position == list_position) {
                                        likeButton.setImageResource(R.drawable.ic_like_red);
                                    }

                                }
                                pDialog.dismiss();
                            } else {
                                String message = j.getString("data");
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                                pDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog, with no message to the user.
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<>();
                params1.put("u_id", user_id);
                params1.put("i_id", image_id_list.get(position));
                params1.put("image_url", image_url_list.get(position));
                return params1;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Reports one download of the current image; the response is shown only when the status is not
     * 1, and network errors are silent.
     */
    public void sendDownloadToServer() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.DOWNLOADPLUS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject j = null;
                        try {
                            j = new JSONObject(response);
                            int status = j.getInt("status");
                            if (status == 1) {
                                String message = j.getString("data");

                            } else {
                                String message = j.getString("data");
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<>();

                // Reads list_position when Volley builds the body, so a swipe before then reports
                // the newly shown page.
                params1.put("id", image_id_list.get(list_position));
                return params1;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Lists the wallpaper folder, logs and records each file name, then shares the file for
     * load_position with a promotional text through an ACTION_SEND chooser. If the folder is empty
     * or unreadable, nothing is shared.
     */
    public void getfilelist() {


        // The same folder storeImage writes to, so the file saved just before is found here.
        String path = Environment.getExternalStorageDirectory().toString() + "/My Wallpapers/";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read
        if (files != null && files.length > 0) {
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.d("Files", "FileName:" + files[i].getName());
                file_name_list.add(files[i].getName());
            }
            String fileName = imageFileName();
            // Built with the same rule as storeImage, so this path matches the file just written
            // for load_position.
            String path_file = directory.getAbsolutePath() + "/" + fileName + ".jpg";

            String text = "Sent from wallpaper app \n" +
                    " https://play.google.com/store/apps/details?id=com.cyletor.wallpaperapp " +
                    " \n Download now!!!";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The read grant lets the receiving app open the content Uri without storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    getActivity().getApplicationContext(),
                    "com.cyletor.wallpaperapp.provider",
                    new File(path_file)));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Share Image"));

        }

    }

}
