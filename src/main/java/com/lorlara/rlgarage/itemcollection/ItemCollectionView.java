/*
 * A RecyclerView that collects grid settings from props and builds its grid once all of them are
 * valid. Props can arrive in any order, so each setter stores its value, converting sizes from dp
 * to pixels, and then calls initIfNeeded. initIfNeeded adds the spacing decoration, a
 * GridLayoutManager and the adapter, and does so only once. After that, only new items or a
 * changed activeOpacity cause a rebind.
 */
package com.lorlara.rlgarage.itemcollection;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.lorlara.rlgarage.Utils;

public class ItemCollectionView extends RecyclerView {

    private final ReactContext context;

    /**
     * A value of -1 means the prop has not arrived yet, and initIfNeeded waits for it.
     */
    private int columns = -1;
    private int itemSize = -1;
    private int spacing = -1;
    private int bottomMargin = -1;
    private float fontSize = -1f;
    /**
     * Used as the pressed-cell alpha until the prop sets another value.
     */
    private float activeOpacity = 0.5f;
    private ReadableArray items;
    private ItemCollectionAdapter adapter;

    public ItemCollectionView(ReactContext context) {
        super(context);

        this.context = context;
    }

    private void reloadData() {
        // The adapter is null until initIfNeeded succeeds, so earlier reloads do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setItems(ReadableArray items) {
        this.items = items;
        reloadData();
        initIfNeeded();
    }

    public void setColumns(int columns) {
        this.columns = columns;
        initIfNeeded();
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = Utils.dpToPx(bottomMargin, this.getContext());
        initIfNeeded();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = Utils.dpToPx(itemSize, this.getContext());
        initIfNeeded();
    }

    public void setSpacing(int spacing) {
        this.spacing = Utils.dpToPx(spacing, this.getContext());
        initIfNeeded();
    }

    public void setNested(boolean nested) {
        // The prop is inverted: nested set to true turns nested scrolling off.
        this.setNestedScrollingEnabled(!nested);
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        initIfNeeded();
    }

    public void setActiveOpacity(float activeOpacity) {
        boolean different = activeOpacity != this.activeOpacity;
        this.activeOpacity = activeOpacity;

        // Rebinds only when the value actually changes.
        if (different) {
            reloadData();
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getActiveOpacity() {
        return activeOpacity;
    }

    public int getItemSize() {
        return itemSize;
    }

    public ReadableArray getItems() {
        return items;
    }

    public void initIfNeeded() {
        // Spacing and the bottom margin may be zero. Columns and item size must be positive, and
        // !(fontSize > 0) also rejects NaN.
        if (
            columns <= 0 || itemSize <= 0 || spacing < 0 || !(fontSize > 0) || items == null || bottomMargin < 0 ||
            adapter != null
        ) {
            return;
        }

        // The decoration receives the item count at the time of setup.
        this.addItemDecoration(new GridSpacingItemDecoration(columns, spacing, bottomMargin, items.size()));
        this.setLayoutManager(new GridLayoutManager(getContext(), columns));
        this.setAdapter(adapter = new ItemCollectionAdapter(context, this));
    }
}
