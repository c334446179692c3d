/*
 * Binds each BannerItem to an inflated card showing its drawable, its HTML-formatted text and an
 * action button that forwards the card's position to BannerController.selectItem. BannerHolder
 * looks up the three views once when a card is inflated, so onBindView only assigns content.
 */
package com.quaredex.sup.plugin.banner;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageBannerAdapter  extends BannerAdapter<BannerItem, ImageBannerAdapter.BannerHolder> {

    public ImageBannerAdapter(List<BannerItem> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerHolder holder, BannerItem data, final int position, int size) {
        // imageRes is a drawable resource id resolved through the application context.
        holder.imageView.setImageDrawable(MainApp.getInstance().getDrawable(data.imageRes));
        // Text is parsed as HTML, so markup in the formatted item text is rendered rather than
        // shown literally.
        holder.titleView.setText(Html.fromHtml(data.text));
        // A new listener replaces the old one on every bind, so a recycled card reports the
        // position it was last bound to.
        holder.actionButton.setOnClickListener((v)->{
            BannerController.getInstance().selectItem(position);
        });
    }

    @Override
    public BannerHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the pager attaches the view itself.
        View view = inflater.inflate(R.layout.booster_banner_item, parent, false);
        return new BannerHolder(view);
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView actionButton;

        public BannerHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            titleView = view.findViewById(R.id.titleView);
            actionButton = view.findViewById(R.id.actionButton);
            // CENTER_INSIDE scales the picture down to fit without cropping and never enlarges it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }
}
