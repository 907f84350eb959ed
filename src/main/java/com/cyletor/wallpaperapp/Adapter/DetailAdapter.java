/*
 * Fills a RecyclerView from a list of DetailModel rows, each showing an image, a like icon and
 * download and like counters. onCreateViewHolder inflates detail_items and hands the adapter's
 * click listener to each new holder. onBindViewHolder inserts a fixed segment after "upload" in
 * the row's image URL and loads the result through Glide with a placeholder. It hides the row's
 * progress view once the load ends, whether it succeeds or fails. The list is stored by reference,
 * so the owner must call the notify methods after changing it. Image taps reach the listener with
 * the row position and the tapped view's id.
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
import com.cyletor.wallpaperapp.ModelClasses.DetailModel;
import com.cyletor.wallpaperapp.R;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.MyViewHolder> {
    private List<DetailModel> detailModelList;
    private Context context;
    /**
     * Shared by every holder this adapter creates; if it is null, taps are ignored in
     * MyViewHolder.onClick.
     */
    private MyViewHolder.ImageClickListenerInterface clickListener;

    public DetailAdapter(Context context,List<DetailModel> detailModelList,MyViewHolder.ImageClickListenerInterface clickListener) {
        this.context = context;
        this.detailModelList = detailModelList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's own LayoutParams apply.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detail_items, viewGroup, false);
          return new MyViewHolder(itemView,clickListener);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // RecyclerView only binds positions from 0 to getItemCount()-1, so this index is always
        // inside the same list that size() reports.
        final DetailModel detailModel =  detailModelList.get(position);

        String transformedUrl = getUrl(detailModel.getImage_url(),"/c_scale,q_20,w_500");

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);

        // Both branches set the icon because holders are recycled: a holder that last showed a
        // liked row must be reset to white. Only a status of "1" gives the red heart, and
        // getStatus must not return null or this call throws.
        if (detailModel.getStatus().equalsIgnoreCase("1")){
            holder.imageLiked.setImageResource(R.drawable.ic_like_red);
        }else {
            holder.imageLiked.setImageResource(R.drawable.ic_like_white);
        }

        // Glide.with(context) ties the request to that context's lifecycle, and into(holder.image)
        // replaces any request still pending on this recycled ImageView.
        Glide.with(context)
                .load(transformedUrl)
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide carry on and set the error or loaded drawable
                    // itself; the listener only hides the spinner.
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
                }).apply(requestOptions).into(holder.image);

               holder.totaldownloads.setText(detailModel.getDownloads());
               holder.totallikes.setText(detailModel.getLikes());
    }

    /**
     * Inserts params right after the first "upload". Example: ".../image/upload/v1/a.jpg" with
     * "/q_50" gives ".../image/upload/q_50/v1/a.jpg". The URL must contain "upload",
     * otherwise index 1 throws ArrayIndexOutOfBoundsException.
     */
    private String getUrl(String image_url,String params){
      return image_url.split("upload", 2)[0]+"upload"+params+image_url.split("upload", 2)[1];
    }

    @Override
    public int getItemCount() {
        return detailModelList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image,imageLiked;
        TextView totaldownloads,totallikes;
        DualProgressView dualProgressView;
        private MyViewHolder.ImageClickListenerInterface clickListener;



//        Click listener interface
        public interface ImageClickListenerInterface{
            /**
             * viewId is the clicked view's id; since only image registers this holder as its
             * listener, it is R.id.grid_image.
             */
            void onItemClickImage(int position,long viewId);
        }

        // DETECTING CLICK ON RECYCLERVIEW ITEMS
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or layout is pending, so the receiver may get -1.
                clickListener.onItemClickImage(getAdapterPosition(), v.getId());
            }
        }

        public MyViewHolder(View itemView,MyViewHolder.ImageClickListenerInterface clickListener) {
            super(itemView);
            image = itemView.findViewById(R.id.grid_image);
            imageLiked = itemView.findViewById(R.id.image_liked);
            totaldownloads = itemView.findViewById(R.id.total_downloads);
            totallikes = itemView.findViewById(R.id.total_likes);
            dualProgressView = itemView.findViewById(R.id.dualpv);

            // The listener is wired once per holder rather than on each bind, because onClick
            // reads the current position at tap time.
            this.clickListener = clickListener;
            image.setOnClickListener(this);



        }
    }
}
