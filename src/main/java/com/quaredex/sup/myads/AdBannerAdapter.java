/*
 * Binds ad entries to banner pages: each page inflates item_ad_banner, loads the entry's image
 * with Glide and shows its title. A tap hands the page position back to AdManager.openAd, which
 * looks the entry up in its own bannerAds list. AdManager passes that same list object to this
 * adapter, so the positions line up.
 */
package com.quaredex.sup.myads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quaredex.sup.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class AdBannerAdapter extends BannerAdapter<MyAdModel, AdBannerAdapter.AdViewHolder> {

    public AdBannerAdapter(List<MyAdModel> data) {
        super(data);
    }
    @Override
    public AdViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ad_banner, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindView(AdViewHolder holder, MyAdModel data, final int position, int size) {
        // Shows the placeholder until the image loads, and rounds the corners with a radius of 20
        // pixels.
        Glide.with(holder.itemView)
                .load(data.img_url)
                .placeholder(R.drawable.ad_placeholder)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(holder.imageView);

        // Only the position is passed, not the model, so AdManager resolves it against its current
        // filtered list and ignores positions past its end.
        holder.imageView.setOnClickListener(view -> {
            AdManager.getInstance().openAd(position);
        });
        holder.titleView.setText(data.title);
    }
    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        public AdViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            titleView = view.findViewById(R.id.banner_title);
        }
    }
}
