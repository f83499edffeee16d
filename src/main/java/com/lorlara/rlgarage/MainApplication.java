package com.lorlara.rlgarage;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.lorlara.rlgarage.itemcollection.ItemCollectionPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: its React Native host lists the packages whose view managers JS can show.
 */
public class MainApplication extends Application implements ReactApplication {
    private static MainApplication instance;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new ItemCollectionPackage());
        }
    };

    /**
     * The running application, which image views hand to Fresco as their caller context.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SoLoader.init(this, false);
    }
}
