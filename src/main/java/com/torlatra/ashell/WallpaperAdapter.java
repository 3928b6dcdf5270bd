/*
 * Feeds a gallery from WallpaperProvider's singleton list. The list is read afresh on every call,
 * so the count and the views follow whatever list the provider holds at that moment.
 */
package com.torlatra.ashell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlatra.ashell.dockbar.Wallpaper;

import java.util.List;

/**
 * The wallpaper gallery: the thumbnails of WallpaperProvider's wallpapers, the add entry shown as
 * an add button. Each view is tagged with its Wallpaper.
 */
public class WallpaperAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;

    public WallpaperAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    private List<Wallpaper> wallpapers() {
        return WallpaperProvider.getInstance().getWallpapers();
    }

    @Override
    public int getCount() {
        List<Wallpaper> wallpapers = wallpapers();
        // A null list from the provider counts as empty.
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpapers().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.wallpaper_item, parent, false);
        Wallpaper wallpaper = wallpapers().get(position);
        ImageView image = (ImageView) convertView;
        if (wallpaper.getType() == Wallpaper.TYPE_ADD)
            image.setImageResource(R.drawable.btn_add_wallpaper);
        else
            image.setImageBitmap(wallpaper.getThumb());
        // The tag lets a click handler get the Wallpaper from the view without needing the
        // position.
        convertView.setTag(wallpaper);
        return convertView;
    }
}
