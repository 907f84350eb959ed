/*
 * Fills a RecyclerView from a list of MainModel rows, each showing a name and an image. The
 * adapter passes its single click listener to every holder it inflates from main_items. On bind it
 * sets the name, inserts "/c_scale,q_20,w_500" after "upload" in the image URL, and loads that URL
 * through Glide with a placeholder. The row's progress view is hidden once Glide reports success
 * or failure. The list is held by reference, so callers must notify the adapter after editing it.
 * Tapping a row's image reports its adapter position to the listener.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pollux.widget.DualProgressView;
import com.cyletor.wallpaperapp.ModelClasses.MainModel;
import com.cyletor.wallpaperapp.R;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MyViewHolder> {
    private List<MainModel> mainModelList;
    private Context context;
    /**
     * Handed to every holder; a null value makes taps do nothing.
     */
    private MyViewHolder.ImageClickListenerInterface clickListener;

    public MainAdapter(Context context, List<MainModel> mainModelList,MyViewHolder.ImageClickListenerInterface clickListener) {
        this.context = context;
        this.mainModelList = mainModelList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot stays false since RecyclerView attaches the row, while the parent still
        // supplies LayoutParams for main_items.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_items, viewGroup, false);
          return new MyViewHolder(itemView,clickListener);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount(), which reads the same list, so
        // the index is in range.
        final MainModel mainModel =  mainModelList.get(position);
        String transformedUrl = getUrl(mainModel.getImage_url(),"/c_scale,q_20,w_500");
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);



        // Set on every bind so a recycled holder never keeps the previous row's name.
        holder.nameText.setText(mainModel.getName());
        // Glide.with(context) follows that context's lifecycle, and into(holder.imageView) drops
        // any older request still running on this recycled view.
        Glide.with(context)
                .load(transformedUrl)
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still puts the image or error drawable
                    // into the view; they only hide the spinner.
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
                }).apply(requestOptions).into(holder.imageView);
    }

    /**
     * Puts params after the first "upload". Example: ".../upload/v1/a.jpg" with
     * "/c_scale,q_20,w_500" gives ".../upload/c_scale,q_20,w_500/v1/a.jpg". A URL without "upload"
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getUrl(String image_url,String params){
        return image_url.split("upload", 2)[0]+"upload"+params+image_url.split("upload", 2)[1];
    }

    @Override
    public int getItemCount() {
        return mainModelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameText;
        public ImageView imageView;
        DualProgressView dualProgressView;
        private MyViewHolder.ImageClickListenerInterface clickListener;



//        Click listener interface
        public interface ImageClickListenerInterface{
            /**
             * The position is read when the tap happens, so it matches the current list even after
             * items move.
             */
            void onItemClickImage(int position);
        }

        // DETECTING CLICK ON RECYCLERVIEW ITEMS
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The value may be RecyclerView.NO_POSITION (-1) if the row is being removed at
                // tap time.
                clickListener.onItemClickImage(getAdapterPosition());
            }
        }

        public MyViewHolder(View itemView,MyViewHolder.ImageClickListenerInterface clickListener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.main_name);
            imageView = itemView.findViewById(R.id.main_image);
            dualProgressView = itemView.findViewById(R.id.dualpv);
             this.clickListener = clickListener;
            // Only imageView gets the listener, so taps on nameText are not reported.
            imageView.setOnClickListener(this);

        }
    }
}
