/*
 * Fills a RecyclerView with the user's liked images, one LikedImagesModel per row showing only an
 * image and a progress view. onCreateViewHolder inflates liked_images_items and gives every holder
 * the shared click listener. onBindViewHolder inserts "/q_50" after "upload" in the row's URL,
 * loads it with Glide and a placeholder, and hides the progress view when the load finishes or
 * fails. The list is kept by reference, so the owner must notify the adapter after changing it. A
 * tap on an image passes only the row position to the listener.
 */
package com.cyletor.wallpaperapp.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pollux.widget.DualProgressView;
import com.cyletor.wallpaperapp.ModelClasses.LikedImagesModel;
import com.cyletor.wallpaperapp.R;

import java.util.List;

public class LikedImagesAdapter extends RecyclerView.Adapter<LikedImagesAdapter.MyViewHolder> {
    private List<LikedImagesModel> likedImagesModelList;
    private Context context;
    /**
     * May be null; each holder then ignores taps.
     */
    private MyViewHolder.ImageClickListenerInterface clickListener;

    public LikedImagesAdapter(Context context,List<LikedImagesModel> likedImagesModelList,MyViewHolder.ImageClickListenerInterface clickListener) {
        this.context = context;
        this.likedImagesModelList = likedImagesModelList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is not attached here because RecyclerView adds it; the parent is passed only so
        // layout params from liked_images_items are kept.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liked_images_items, viewGroup, false);
          return new MyViewHolder(itemView,clickListener);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // position always lies between 0 and getItemCount()-1, so get cannot go out of range here.
        final LikedImagesModel likedImagesModel =  likedImagesModelList.get(position);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);

        // This list uses the "/q_50" segment, not the "/c_scale,q_20,w_500" one used by
        // MainAdapter and DetailAdapter.
        String transformedUrl = getUrl(likedImagesModel.getImage_url(),"/q_50");

        // into(holder.image) replaces any unfinished request on this recycled ImageView, so a late
        // image from an older row does not appear.
        Glide.with(context)
                .load(transformedUrl)
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still sets the loaded or error
                    // drawable; they only hide the spinner.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.dualProgressView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.dualProgressView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .apply(requestOptions)
                .into(holder.image);

    }

    /**
     * Inserts params after the first "upload". For example, ".../upload/v1/a.jpg" becomes
     * ".../upload/q_50/v1/a.jpg". Without an "upload", index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getUrl(String image_url,String params){
        return image_url.split("upload", 2)[0]+"upload"+params+image_url.split("upload", 2)[1];
    }

    @Override
    public int getItemCount() {
        return likedImagesModelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        DualProgressView dualProgressView;
        private MyViewHolder.ImageClickListenerInterface clickListener;



//        Click listener interface
        public interface ImageClickListenerInterface{
            /**
             * Receives the holder's current adapter position, with no view id, unlike
             * DetailAdapter's interface.
             */
            void onItemClicked(int position);
        }

        // DETECTING CLICK ON RECYCLERVIEW ITEMS
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Can pass RecyclerView.NO_POSITION (-1) if the tap lands while the row is being
                // removed.
                clickListener.onItemClicked(getAdapterPosition());
            }
        }

        public MyViewHolder(View itemView,MyViewHolder.ImageClickListenerInterface clickListener) {
            super(itemView);
            image = itemView.findViewById(R.id.liked_image_id);
            dualProgressView = itemView.findViewById(R.id.dualpv);
             // Set once when the holder is built; onClick looks up the position when the tap
             // happens, so rebinding needs no rewiring.
             this.clickListener = clickListener;
            image.setOnClickListener(this);

        }
    }
}
