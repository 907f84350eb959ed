/*
 * Supplies ViewPager pages from a list of image URL strings, one zoomable TouchImageView per page.
 * instantiateItem inflates view_pager_items, adds it to the container and returns the page's root
 * ViewGroup. The same object serves as the page key, so isViewFromObject compares by identity and
 * destroyItem casts it back to remove it. Each page's URL gets "/q_50" inserted after "upload" and
 * is loaded by Glide with a placeholder, and the page's progress view is hidden when loading ends.
 * A single tap on any page calls previewFragment.relativeVisibilty().
 */
package com.cyletor.wallpaperapp.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pollux.widget.DualProgressView;
import com.cyletor.wallpaperapp.Fragments.PreviewFragment;
import com.cyletor.wallpaperapp.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.library.widget.TouchImageView;

public class ViewpagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> imageList;
    private int list_position;
    /**
     * Receives the single-tap callback from every page, so it must be non-null before any page is
     * tapped.
     */
    PreviewFragment previewFragment;

    public ViewpagerAdapter(ArrayList<String> imageList, Context context,PreviewFragment previewFragment) {
        this.imageList = imageList;
        this.context = context;
        this.previewFragment=previewFragment;
    }


    @Override
    public int getCount() {
        return imageList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching so that the container.addView call below adds it exactly
        // once.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_pager_items,container,false);
        TouchImageView touchImageView = viewGroup.findViewById(R.id.touch_image);
        final DualProgressView dualProgressView = viewGroup.findViewById(R.id.dualpv);

        // Single taps are forwarded to the fragment and pinch or double-tap zoom stays with
        // TouchImageView.
        touchImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                previewFragment.relativeVisibilty();
            }
        });
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);

        // The URL must contain "upload", or getUrl throws ArrayIndexOutOfBoundsException.
        String transformedUrl = getUrl(imageList.get(position),"/q_50");

        Glide.with(context)
                .load(transformedUrl)
                .listener(new RequestListener<Drawable>() {
                    // Returning false in both callbacks leaves Glide to set the loaded or error
                    // drawable; they only hide this page's spinner.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        dualProgressView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dualProgressView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .apply(requestOptions)
                .into(touchImageView);

        // PagerAdapter requires instantiateItem to add the page to the container itself; the
        // returned object is the key later given to destroyItem and isViewFromObject.
        container.addView(viewGroup);
        return viewGroup;
    }

    /**
     * The split limit of 2 cuts only at the first "upload", so later copies stay in the tail:
     * "a/upload/b/upload.jpg" with "/q_50" gives "a/upload/q_50/b/upload.jpg".
     */
    private String getUrl(String image_url,String params){
        return image_url.split("upload", 2)[0]+"upload"+params+image_url.split("upload", 2)[1];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem returned the inflated View as the key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity is enough because the key and the page view are the same object.
        return view == object;
    }
}
