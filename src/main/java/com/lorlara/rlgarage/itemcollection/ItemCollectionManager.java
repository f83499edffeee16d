/*
 * Registers the native view as "ItemCollectionView" for React Native and creates
 * ItemCollectionView instances. Each JS prop is passed to the matching setter, with double props
 * narrowed to float. The manager also exports onItemPress as a bubbling event, so press events
 * sent by the adapter reach the JS onItemPress handler.
 */
package com.lorlara.rlgarage.itemcollection;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ItemCollectionManager extends SimpleViewManager<RecyclerView> {
    @Override
    protected RecyclerView createViewInstance(ThemedReactContext reactContext) {
        // The declared type is RecyclerView, but the instance is an ItemCollectionView, which the
        // prop setters below require.
        return new ItemCollectionView(reactContext);
    }

    @ReactProp(name = "items")
    public void setItems(ItemCollectionView view, ReadableArray items) {
        view.setItems(items);
    }

    @ReactProp(name = "columns")
    public void setColumns(ItemCollectionView view, int columns) {
        view.setColumns(columns);
    }

    @ReactProp(name = "bottomMargin")
    public void setBottomMargin(ItemCollectionView view, int bottomMargin) {
        view.setBottomMargin(bottomMargin);
    }

    @ReactProp(name = "itemSize")
    public void setItemSize(ItemCollectionView view, int itemSize) {
        view.setItemSize(itemSize);
    }

    @ReactProp(name = "spacing")
    public void setSpacing(ItemCollectionView view, int spacing) {
        view.setSpacing(spacing);
    }

    @ReactProp(name = "nested")
    public void setNested(ItemCollectionView view, boolean nested) {
        view.setNested(nested);
    }

    @ReactProp(name = "fontSize")
    public void setFontSize(ItemCollectionView view, double fontSize) {
        view.setFontSize((float) fontSize);
    }

    @ReactProp(name = "activeOpacity")
    public void setActiveOpacity(ItemCollectionView view, double activeOpacity) {
        view.setActiveOpacity((float) activeOpacity);
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
            .put(
                "onItemPress",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onItemPress"))
            )
            .build();
    }

    @Override
    public String getName() {
        return "ItemCollectionView";
    }
}
