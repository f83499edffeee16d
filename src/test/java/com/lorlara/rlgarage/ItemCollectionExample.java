package com.lorlara.rlgarage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSONArguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.fresco.FrescoModule;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorlara.rlgarage.itemcollection.ItemCollectionView;
import com.lorlara.rlgarage.stubs.JsSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start. React Native can't run on a JVM, so this does its part under Robolectric: it shows
 * ItemCollectionView with the props of a JSON file (-Dprops, sample/props.json by default),
 * prints each cell's views, performs the file's touches, printing what JS receives, and writes a
 * picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemCollectionExample {
    /**
     * The JS side of the last view shown, which keeps the events that the component sends.
     */
    static JsSide js;
    static ViewManager manager;
    static View screen;
    static Bitmap frame;

    /**
     * The view manager named name among those of the packages that MainApplication's host lists.
     */
    static ViewManager viewManager(ReactApplicationContext context, String name) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                if (viewManager.getName().equals(name)) {
                    return viewManager;
                }
            }
        }
        return null;
    }

    /**
     * Does what React Native does to show the component: Fresco set up as FrescoModule does, with
     * memory and a transcoder that a JVM has, and the view created by its manager with props in an
     * Activity.
     */
    static ItemCollectionView show(ReadableMap props) throws InterruptedException {
        js = new JsSide();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.initializeWithInstance(js.instance());
        new FrescoModule(
            context,
            false,
            FrescoModule.getDefaultConfigBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build()
        ).initialize();
        manager = viewManager(context, "ItemCollectionView");
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = manager.createView(2, new ThemedReactContext(context, activity), new ReactStylesDiffMap(props), null, null);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        screen = view.getRootView();
        frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        settle();
        return (ItemCollectionView) view;
    }

    /**
     * Draws the screen into frame as a display draws its frames, while images load on their
     * threads and the main looper runs what they post. Fresco's images attach on a draw, then fade
     * in.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(new Canvas(frame));
        }
    }

    /**
     * Presses the centre of the cell at position, holds it for ms while the finger moves by dx, dy
     * and lifts it. Returns the cell's alpha while pressed.
     */
    static float touch(ItemCollectionView grid, int position, long ms, int dx, int dy) throws InterruptedException {
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getX() + cell.getWidth() / 2f;
        float y = cell.getY() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        float pressed = cell.getAlpha();
        Thread.sleep(ms);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return pressed;
    }

    /**
     * A props file, with its file: URLs resolved against its folder as JS resolves an asset's.
     */
    static JSONObject read(File file) throws Exception {
        file = file.getAbsoluteFile();
        String text = new String(Files.readAllBytes(file.toPath()));
        return new JSONObject(text.replace("\"file:", "\"file://" + file.getParent() + "/"));
    }

    @Test
    public void run() throws Exception {
        JSONObject json = read(new File(System.getProperty("props", "sample/props.json")));
        ItemCollectionView grid = show(JSONArguments.fromJSONObject(json.getJSONObject("props")));

        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("cell " + grid.getChildAdapterPosition(grid.getChildAt(i)));
            print(grid.getChildAt(i), "  ");
        }

        JSONArray touches = json.optJSONArray("touches");
        for (int i = 0; touches != null && i < touches.length(); i++) {
            JSONObject touch = touches.getJSONObject(i);
            int received = js.events.size();
            int cell = touch.getInt("cell");
            long ms = touch.optLong("ms", 100);
            int dx = touch.optInt("dx");
            int dy = touch.optInt("dy");
            float alpha = touch(grid, cell, ms, dx, dy);
            System.out.println("touch cell " + cell + " for " + ms + " ms, moving " + dx + "," + dy + ": alpha " + alpha + " while pressed");
            for (Object[] event : js.events.subList(received, js.events.size())) {
                System.out.println("  JS receives " + event[1] + " " + event[2] + " for view " + event[0]);
            }
        }

        settle();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    private static void print(View view, String indent) {
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(
            indent + name + " " + view.getLeft() + "," + view.getTop() + "-" + view.getRight() + "," + view.getBottom() + " "
                + new String[]{"visible", "invisible", "gone"}[view.getVisibility() / 4] + " alpha " + view.getAlpha() + text
        );
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
