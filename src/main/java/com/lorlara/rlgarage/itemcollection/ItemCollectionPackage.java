/*
 * Supplies React Native with no native modules and a single view manager, so this package adds
 * only a view and no module that JS calls.
 */
package com.lorlara.rlgarage.itemcollection;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers ItemCollectionManager with React Native, so JS screens can show ItemCollectionView.
 */
public class ItemCollectionPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call builds a new manager, and ItemCollectionExample finds it by the name
        // ItemCollectionView among the host's packages.
        return Collections.singletonList(new ItemCollectionManager());
    }
}
