/*
 * Checks ItemCollectionView as React Native mounts it, through ItemCollectionExample's show, which
 * builds the view from its manager with props that a test may edit first. Each test begins with a
 * fresh copy of the sample's props, changes it in place and calls show again, so a later show in
 * the same test sees every earlier edit. Cells are looked up by adapter position from the layout
 * manager. Events come back through the shared js field, which each show replaces.
 */
package com.lorlara.rlgarage;

import static com.lorlara.rlgarage.ItemCollectionExample.js;
import static com.lorlara.rlgarage.ItemCollectionExample.manager;
import static com.lorlara.rlgarage.ItemCollectionExample.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JSONArguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.views.image.ReactImageView;
import com.lorlara.rlgarage.itemcollection.ItemCollectionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

/**
 * Mounts the component as the app joins it, with the sample's props unless a test changes them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemCollectionTest {
    /**
     * The props object that tests edit with put and remove before calling show or
     * updateProperties.
     */
    private JSONObject props;

    @Before
    public void readSample() throws Exception {
        // Reading the file again before each test keeps one test's edits out of the next, and read
        // resolves the file: URLs against the sample folder.
        props = ItemCollectionExample.read(new File("sample/props.json")).getJSONObject("props");
    }

    private ItemCollectionView show() throws Exception {
        // Each call makes a new Activity, JsSide, Fresco setup and view, so a view from an earlier
        // call keeps its old objects.
        return ItemCollectionExample.show(JSONArguments.fromJSONObject(props));
    }

    /**
     * Gives null for a position whose cell isn't laid out, and the cast needs each cell's root to
     * be a ViewGroup.
     */
    private static ViewGroup cell(RecyclerView grid, int position) {
        return (ViewGroup) grid.getLayoutManager().findViewByPosition(position);
    }

    private static TextView text(ViewGroup cell, int id) {
        return cell.findViewById(id);
    }

    @Test
    public void registersTheManagerAndItsBubblingEvent() throws Exception {
        show();
        // The bubbled registration name is the JS prop that receives the event, and here it must
        // equal the event's own name.
        Map<?, ?> event = (Map<?, ?>) manager.getExportedCustomBubblingEventTypeConstants().get("onItemPress");
        assertEquals("onItemPress", ((Map<?, ?>) event.get("phasedRegistrationNames")).get("bubbled"));
    }

    @Test
    public void buildsTheGridOnlyFromValidProps() throws Exception {
        ItemCollectionView grid = show();
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // With the sample's props, cells are 100 px square and 10 px apart both ways, and position
        // 3 opens the second row, which the test expects to carry a 20 px bottom decoration.
        assertEquals(3, layout.getSpanCount());
        assertEquals(100, cell(grid, 0).getWidth());
        assertEquals(100, cell(grid, 0).getHeight());
        assertEquals(10, cell(grid, 1).getLeft() - cell(grid, 0).getRight());
        assertEquals(10, cell(grid, 3).getTop() - cell(grid, 0).getBottom());
        assertEquals(20, layout.getBottomDecorationHeight(cell(grid, 3)));

        // Zero columns counts as invalid props, so the view gets no adapter and no cells rather
        // than a grid with a zero span.
        props.put("columns", 0);
        grid = show();
        assertNull(grid.getAdapter());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void bindsAnItemAndLeavesANamelessOneToItsBackground() throws Exception {
        // Position 0 is a full item: a background colour, an image 60 px wide at 8 px from the
        // top, a vertical gradient at half alpha, a quantity badge of 3, a name, a subtitle and a
        // 14 px paint swatch.
        ViewGroup item = cell(show(), 0);
        assertEquals(Color.parseColor("#4A2F80"), ((ShapeDrawable) item.getBackground()).getPaint().getColor());
        ImageView image = item.findViewById(R.id.imageView);
        assertNotNull(image.getDrawable());
        assertEquals(60, image.getWidth());
        assertEquals(8f, image.getY(), 0);
        GradientDrawable gradient = (GradientDrawable) item.findViewById(R.id.gradient).getBackground();
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, gradient.getOrientation());
        assertArrayEquals(new int[]{Color.parseColor("#9E7BFF"), Color.parseColor("#2B1A52")}, gradient.getColors());
        assertEquals(0.5f, item.findViewById(R.id.gradient).getAlpha(), 0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.countContainer).getVisibility());
        assertEquals("3", text(item, R.id.count).getText().toString());
        assertEquals("Octane", text(item, R.id.itemName).getText().toString());
        assertEquals("Striker", text(item, R.id.itemSub).getText().toString());
        // The swatch has no id, so it is found by its index among the cell's children.
        View paint = item.getChildAt(5);
        assertEquals(14, paint.getWidth());
        assertEquals(Color.parseColor("#E53935"), ((GradientDrawable) paint.getBackground()).getColors()[0]);

        // Position 3 has no name, so only its background colour is expected, with no gradient and
        // no image.
        ViewGroup nameless = cell(show(), 3);
        assertEquals(Color.parseColor("#37474F"), ((ShapeDrawable) nameless.getBackground()).getPaint().getColor());
        assertNull(nameless.findViewById(R.id.gradient).getBackground());
        assertNull(((ImageView) nameless.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void bindsACategory() throws Exception {
        // A category's image goes to the ReactImageView at child 4 instead of imageView, and its
        // gradient runs left to right at full alpha.
        ViewGroup category = cell(show(), 2);
        assertTrue(((ReactImageView) category.getChildAt(4)).getHierarchy().hasImage());
        View gradient = category.findViewById(R.id.gradient);
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, ((GradientDrawable) gradient.getBackground()).getOrientation());
        assertEquals(1f, gradient.getAlpha(), 0);
        assertEquals(View.VISIBLE, text(category, R.id.itemName).getVisibility());
        assertEquals("Bodies", text(category, R.id.itemName).getText().toString());
    }

    /**
     * Reads the pixel of the last drawn frame at the view's centre in window coordinates, so a
     * settle must follow any change before this is called.
     */
    private static int centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return ItemCollectionExample.frame.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    @Test
    public void rebindsARecycledCellWithTheNewItemAlone() throws Exception {
        JSONArray items = props.getJSONArray("items");
        // Item 1 gains a paint swatch that uses item 2's image. Two items are appended: position
        // 4, a copy of item 1 without styleParams, and position 5, a copy of category 2 whose
        // source wraps item 1's imgSource as a uri.
        JSONObject painted = items.getJSONObject(1).put("hasPaint", true).put("paintSize", 14)
            .put("painted_set", items.getJSONObject(2).getJSONObject("imgSource"));
        JSONObject plain = new JSONObject(painted.toString());
        plain.remove("styleParams");
        JSONObject wheels = new JSONObject(items.getJSONObject(2).toString());
        items.put(plain).put(wheels.put("imgSource", new JSONObject().put("uri", painted.get("imgSource"))));
        ItemCollectionView grid = show();
        ViewGroup cell = cell(grid, 0);
        View image = cell.findViewById(R.id.imageView), category = cell.getChildAt(4), paint = cell.getChildAt(5);
        // Binding one holder in this order moves it between item, category and nameless states, so
        // any view state left from the previous item breaks an assertion.
        for (int position : new int[]{1, 2, 5, 0, 3, 4}) {
            grid.getAdapter().bindViewHolder(grid.getChildViewHolder(cell), position);
            ItemCollectionExample.settle();
            boolean isCategory = position == 2 || position == 5, hasName = position != 3;
            assertEquals(hasName && !isCategory ? View.VISIBLE : View.GONE, image.getVisibility());
            assertEquals(isCategory ? View.VISIBLE : View.GONE, category.getVisibility());
            // Every named item that isn't a category shows the swatch, but only position 0 gives
            // it a background. Positions 1 and 4 draw painted_set's image, so a background left
            // over from position 0 has to be cleared.
            assertEquals(hasName && !isCategory, paint.isShown());
            assertEquals(position == 0, paint.isShown() && paint.getBackground() != null);
            assertEquals(hasName, cell.findViewById(R.id.gradient).getBackground() != null);
            assertEquals(hasName, text(cell, R.id.itemName).isShown());
            // Only position 0 has a quantity, so its badge alone is shown.
            assertEquals(position == 0, cell.findViewById(R.id.countContainer).isShown());
            if (paint.isShown()) {
                assertEquals(Color.parseColor(position == 0 ? "#E53935" : "#3CC85A"), centre(paint));
            }
            if (isCategory) {
                // Category 2 draws item 2's image, green at its centre, and category 5 draws item
                // 1's image, grey at its centre, so an image left from the previous bind fails
                // here.
                assertEquals(Color.parseColor(position == 2 ? "#3CC85A" : "#C8C8C8"), centre(category));
            }
        }
    }

    @Test
    public void hidesTheQuantityBadgeForNoQuantity() throws Exception {
        JSONObject item = props.getJSONArray("items").getJSONObject(1);
        // Item 1 is used three ways: as in the sample, with empty styleParams, and with an empty
        // quantity string. Each must leave the badge INVISIBLE, which keeps its space, rather than
        // GONE.
        JSONArray items = new JSONArray().put(item);
        items.put(new JSONObject(item.toString()).put("styleParams", new JSONObject()));
        items.put(new JSONObject(item.toString()).put("styleParams", new JSONObject().put("quantity", "")));
        props.put("items", items);
        ItemCollectionView grid = show();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, cell(grid, i).findViewById(R.id.countContainer).getVisibility());
        }
    }

    @Test
    public void sendsAShortTapToJs() throws Exception {
        ItemCollectionView grid = show();
        // A 10 ms press dims the cell to 0.4 while the finger is down and restores it to 1 on
        // release. It then sends one onItemPress for the grid's id with the cell's index.
        assertEquals(0.4f, touch(grid, 1, 10, 0, 0), 0.001);
        assertEquals(1f, cell(grid, 1).getAlpha(), 0);
        assertEquals(1, js.events.size());
        assertArrayEquals(new Object[]{grid.getId(), "onItemPress", JavaOnlyMap.of("index", 1)}, js.events.get(0));

        // A 600 ms hold and a 40 px move along either axis each send nothing, so the count stays
        // at 1.
        touch(grid, 1, 600, 0, 0);
        touch(grid, 1, 10, 40, 0);
        touch(grid, 1, 10, 0, 40);
        assertEquals(1, js.events.size());
    }

    @Test
    public void appliesUpdates() throws Exception {
        ItemCollectionView grid = show();
        TextView name = text(cell(grid, 0), R.id.itemName);
        // The text written into the name shows whether an update rebinds the cells. Sending 0.4
        // leaves it in place, while 0.6 brings back Octane.
        name.setText("stale");
        manager.updateProperties(grid, new ReactStylesDiffMap(JavaOnlyMap.of("activeOpacity", 0.4)));
        ItemCollectionExample.settle();
        assertEquals("stale", name.getText().toString());
        manager.updateProperties(grid, new ReactStylesDiffMap(JavaOnlyMap.of("activeOpacity", 0.6)));
        ItemCollectionExample.settle();
        assertEquals("Octane", text(cell(grid, 0), R.id.itemName).getText().toString());

        // Sending the full props without the first item shifts every cell up, so Cristiano moves
        // from position 1 to 0 and three cells remain.
        props.getJSONArray("items").remove(0);
        manager.updateProperties(grid, new ReactStylesDiffMap(JSONArguments.fromJSONObject(props)));
        ItemCollectionExample.settle();
        assertEquals(3, grid.getChildCount());
        assertEquals("Cristiano", text(cell(grid, 0), R.id.itemName).getText().toString());

        // Nested scrolling starts enabled, and the test expects a nested prop of true to turn it
        // off.
        assertTrue(grid.isNestedScrollingEnabled());
        manager.updateProperties(grid, new ReactStylesDiffMap(JavaOnlyMap.of("nested", true)));
        assertFalse(grid.isNestedScrollingEnabled());
    }
}
