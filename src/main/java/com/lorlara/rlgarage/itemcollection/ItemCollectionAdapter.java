/*
 * Binds the entries of the items array held by ItemCollectionView into square grid cells and sends
 * taps back to JavaScript. onBindViewHolder reads the map at each position and sets a rounded
 * background. A nameless non-category cell is then blanked. Any other cell gets its image,
 * gradient, quantity badge, series icon, name and subtitle, and paint marker. Each ViewHolder
 * inflates R.layout.item, sizes the cell from the view's item size and font size, and adds three
 * ReactImageViews in code. Its touch listener dims the cell and emits onItemPress with the
 * position when the press is short and nearly still. Cells are recycled, so binding sets most
 * parts visible or hidden explicitly so that a reused cell does not keep the previous item's
 * parts.
 */
package com.lorlara.rlgarage.itemcollection;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.image.ReactImageView;
import com.lorlara.rlgarage.MainApplication;
import com.lorlara.rlgarage.R;
import com.lorlara.rlgarage.Utils;

public class ItemCollectionAdapter extends RecyclerView.Adapter<ItemCollectionAdapter.ViewHolder> {
    /**
     * Read on every bind and every touch, so items, item size, font size and opacity always come
     * from the view's current values.
     */
    private final ItemCollectionView view;
    private final ReactContext context;
    /**
     * Created on the first bind and shared by all cells. Each bind still wraps it in a new
     * ShapeDrawable, because each cell's paint colour differs.
     */
    private RoundRectShape roundShape;

    public ItemCollectionAdapter(ReactContext context, ItemCollectionView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the returned view itself. The result
        // is cast to ViewGroup because the holder adds child views to it.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item, parent, false);

        return new ViewHolder(context, view, itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Keys read below without hasKey checks (backgroundColor, imgSource, imageSize, imageY,
        // gradientColors, itemName and the others) must be present in each item map.
        ReadableMap map = view.getItems().getMap(position);

        if (roundShape == null) {
            // The eight values are the x and y radii of the four corners, all 3dp.
            int radius = Utils.dpToPx(3, context);
            roundShape = new RoundRectShape(
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                null,
                null
            );
        }

        ShapeDrawable drawable = new ShapeDrawable(roundShape);
        drawable.getPaint().setColor(Utils.parseColor(map.getString("backgroundColor")));
        holder.itemView.setBackground(drawable);

        // A missing isCategory key counts as false.
        boolean isCategory = map.hasKey("isCategory") && map.getBoolean("isCategory");

        // Items without a name are left empty unless they are categories
        boolean hasName = map.hasKey("name") && !"".equals(map.getString("name"));
        // A nameless non-category keeps only the background set above. Its image, gradient, count,
        // name and badges are not bound, so those of an earlier item in this cell are hidden.
        if (!hasName && !isCategory) {
            holder.imageView.setVisibility(View.GONE);
            holder.categoryImage.setVisibility(View.GONE);
            holder.gradient.setBackground(null);
            holder.countContainer.setVisibility(View.INVISIBLE);
            holder.descriptionLayout.setVisibility(View.INVISIBLE);
            holder.paintImage.setVisibility(View.GONE);
            return;
        }
        holder.descriptionLayout.setVisibility(View.VISIBLE);
        // Categories load imgSource as a map through a ReactImageView. Other items treat imgSource
        // as a URL string for Glide. The other image view is hidden.
        ImageView imageView = isCategory ? holder.categoryImage : holder.imageView;
        imageView.setVisibility(View.VISIBLE);
        (isCategory ? holder.imageView : holder.categoryImage).setVisibility(View.GONE);
        if (isCategory) {
            holder.categoryImage.setSource(JavaOnlyArray.of(map.getMap("imgSource")));
            // A ReactImageView loads a new source in maybeUpdateView, which it calls by itself only
            // when its size changes.
            holder.categoryImage.maybeUpdateView();
        } else {
            Glide.with(context).load(map.getDynamic("imgSource").asString()).into(imageView);
        }

        // imageSize and imageY arrive in dp and are converted to pixels before they are applied to
        // whichever image view was chosen above.
        int size = Utils.dpToPx(map.getInt("imageSize"), context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL));
        imageView.setY(Utils.dpToPx(map.getInt("imageY"), context));

        ReadableMap styleParams = map.getMap("styleParams");
        ReadableArray gradient = map.getArray("gradientColors");
        // Only the first two gradientColors entries are used, so the array needs at least two.
        int[] gradientColors = {Utils.parseColor(gradient.getString(0)), Utils.parseColor(gradient.getString(1))};

        // Categories get an opaque left-to-right gradient. Other items get a top-to-bottom
        // gradient at half alpha.
        GradientDrawable shape = new GradientDrawable(
            isCategory ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
            gradientColors
        );
        holder.gradient.setBackground(shape);
        holder.gradient.setAlpha(isCategory ? 1 : 0.5f);

        // An empty string is the default when styleParams or its quantity key is absent.
        String quantity = "";
        if (styleParams != null && styleParams.hasKey("quantity")) {
            quantity = styleParams.getString("quantity");
        }

        // The badge appears only for a quantity other than one. For example, "3" shows the badge
        // and "1" hides it.
        if (quantity == null || quantity.isEmpty() || quantity.equals("1")) {
            holder.countContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.countContainer.setVisibility(View.VISIBLE);
            // quantityColors needs four entries. Entries 0 and 1 are the border gradient, entry 2
            // is the fill colour and entry 3 is the stroke colour.
            ReadableArray quantityColor = map.getArray("quantityColors");
            int[] quantityGradient = new int[] {
                Utils.parseColor(quantityColor.getString(0)),
                Utils.parseColor(quantityColor.getString(1))
            };
            // The same 7dp radius is used for the fill shape and for the gradient corners, so the
            // two layers line up.
            int radius = Utils.dpToPx(7, context);
            ShapeDrawable countShape = new ShapeDrawable(new RoundRectShape(
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                null,
                null
            ));
            countShape.getPaint().setColor(Utils.parseColor(quantityColor.getString(2)));

            GradientDrawable countBorder = new GradientDrawable(GradientDrawable.Orientation.TL_BR, quantityGradient);
            countBorder.setCornerRadius(radius);
            countBorder.setStroke(
                Utils.dpToPx(1, context),
                Utils.parseColor(quantityColor.getString(3))
            );

            holder.countContainer.setBackground(countShape);
            holder.countGradient.setBackground(countBorder);

            holder.count.setText(quantity);
        }


        // A null seriesImage sets the icon to INVISIBLE rather than GONE, so it still takes its
        // space in descriptionLayout.
        ReadableMap seriesImage = map.getMap("seriesImage");
        if (seriesImage != null) {
            holder.seriesImage.setVisibility(View.VISIBLE);
            int seriesImageSize = Utils.dpToPx(map.getInt("seriesSize"), context);
            holder.seriesImage.setSource(JavaOnlyArray.of(seriesImage));
            holder.seriesImage.maybeUpdateView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(seriesImageSize, seriesImageSize);
            int margin = Utils.dpToPx(map.getInt("seriesImageMargin"), context);
            // Only a bottom margin is set, which separates the icon from the text below it.
            params.setMargins(0, 0, 0, margin);
            holder.seriesImage.setLayoutParams(params);
        } else {
            holder.seriesImage.setVisibility(View.INVISIBLE);
        }

        // hasCert is read before the name because the name's margin depends on it.
        boolean hasCert = map.hasKey("hasCert") && map.getBoolean("hasCert");
        // hideName applies only to non-categories. A category always shows its name.
        if (!isCategory && styleParams != null && styleParams.hasKey("hideName") && styleParams.getBoolean("hideName")) {
            holder.itemName.setVisibility(View.GONE);
        } else {
            holder.itemName.setVisibility(View.VISIBLE);
            holder.itemName.setText(map.getString("itemName"));
            // The margin is changed on descriptionLayout's existing layout params, not on the name
            // itself.
            ViewGroup.MarginLayoutParams nameParams = (FrameLayout.LayoutParams) holder.descriptionLayout.getLayoutParams();
            // The name is measured at most item-size wide so that getLineCount reflects wrapping
            // before layout runs.
            holder.itemName.measure(
                View.MeasureSpec.makeMeasureSpec(view.getItemSize(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            int lineCount = holder.itemName.getLineCount();
            // A single line gives 8dp with a subtitle and 10dp without one. Two or more lines give
            // 4dp.
            int margin = Utils.dpToPx(lineCount == 1 ? (hasCert ? 8 : 10) : 4, context);
            nameParams.setMargins(0, 0, 0, margin);
        }

        if (hasCert) {
            holder.itemSub.setVisibility(View.VISIBLE);
            holder.itemSub.setText(map.getString("subtitle"));
        } else {
            holder.itemSub.setVisibility(View.GONE);
        }

        // A missing hasPaint key counts as false.
        boolean hasPaint = map.hasKey("hasPaint") && map.getBoolean("hasPaint");
        if (hasPaint) {
            holder.paintImage.setVisibility(View.VISIBLE);
            // size is reused here because the main image size is no longer needed.
            size = Utils.dpToPx(map.getInt("paintSize"), context);
            // The marker is placed in the top-right corner, inset 4dp from the top and right
            // edges.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.TOP);
            params.setMargins(0, Utils.dpToPx(4, context), Utils.dpToPx(4, context), 0);
            holder.paintImage.setLayoutParams(params);
            ReadableMap paintedSet = map.getMap("painted_set");
            if (paintedSet != null) {
                // A painted_set image replaces the coloured circle, so the circle background is
                // cleared.
                holder.paintImage.setBackground(null);
                holder.paintImage.setSource(JavaOnlyArray.of(paintedSet));
            } else {
                // A null source clears the image of an earlier painted_set.
                holder.paintImage.setSource(null);
                // paintStyle must supply backgroundColor and borderColor whenever hasPaint is true
                // and painted_set is absent.
                ReadableMap paintStyle = map.getMap("paintStyle");
                int color = Utils.parseColor(paintStyle.getString("backgroundColor"));
                GradientDrawable circle = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {color, color});
                circle.setStroke(
                    Utils.dpToPx(1, context),
                    Utils.parseColor(paintStyle.getString("borderColor"))
                );
                // A corner radius of half the size turns the square into a circle. For example, a
                // size of 24px gives a radius of 12.
                circle.setCornerRadius(size >> 1);
                holder.paintImage.setBackground(circle);
            }
            // A single call after both branches applies either the new source or the cleared one.
            holder.paintImage.maybeUpdateView();
        } else {
            holder.paintImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The adapter is created only once items is non-null, so this is the length of the current
        // items array.
        return view.getItems().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Stored as a ViewGroup so the constructor can add image views to it.
         */
        private final ViewGroup itemView;

        /**
         * Static and set once, from the first holder's context, to 5dp in pixels. All holders
         * share it.
         */
        private static int CLICK_THRESHOLD = -1;
        /**
         * The longest press, in milliseconds, that still counts as a tap.
         */
        private static final int SHORT_PRESS_THRESHOLD = 500;
        /**
         * The time and position of the last ACTION_DOWN, compared on ACTION_UP.
         */
        private long touchDownTime;
        private float touchDownX;
        private float touchDownY;

        private final ImageView imageView;
        private final ViewGroup gradient;
        private final ViewGroup countContainer;
        private final ViewGroup countGradient;
        private final TextView count;
        private final TextView itemName;
        private final TextView itemSub;
        private final ViewGroup descriptionLayout;
        private final ReactImageView categoryImage;
        private final ReactImageView seriesImage;
        private final ReactImageView paintImage;

        public ViewHolder(ReactContext context, ItemCollectionView view, ViewGroup itemView) {
            super(itemView);

            if (CLICK_THRESHOLD < 0) {
                CLICK_THRESHOLD = Utils.dpToPx(5, context);
            }

            this.itemView = itemView;
            // Each cell is a square of the view's item size in pixels.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(view.getItemSize(), view.getItemSize()));
            // Clips children to the background outline, which keeps images and gradients inside
            // the rounded corners.
            itemView.setClipToOutline(true);

            imageView = itemView.findViewById(R.id.imageView);
            gradient = itemView.findViewById(R.id.gradient);
            countContainer = itemView.findViewById(R.id.countContainer);
            countGradient = itemView.findViewById(R.id.countGradient);
            count = itemView.findViewById(R.id.count);
            // The count and the subtitle are one unit smaller than the name.
            count.setTextSize(view.getFontSize() - 1);
            itemName = itemView.findViewById(R.id.itemName);
            itemName.setTextSize(view.getFontSize());
            itemName.setGravity(Gravity.CENTER);
            itemSub = itemView.findViewById(R.id.itemSub);
            itemSub.setTextSize(view.getFontSize() - 1);
            descriptionLayout = itemView.findViewById(R.id.descriptionLayout);

            // Added to itemView in code and sized and positioned on each bind.
            categoryImage = new ReactImageView(
                    context,
                    Fresco.newDraweeControllerBuilder(),
                    null,
                    MainApplication.getInstance()
            );
            categoryImage.setScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            itemView.addView(categoryImage);

            seriesImage = new ReactImageView(
                context,
                Fresco.newDraweeControllerBuilder(),
                null,
                MainApplication.getInstance()
            );
            // Inserted at index 0 so the series icon comes before the name and the subtitle.
            descriptionLayout.addView(seriesImage, 0);

            paintImage = new ReactImageView(
                    context,
                    Fresco.newDraweeControllerBuilder(),
                    null,
                    MainApplication.getInstance()
            );
            itemView.addView(paintImage);

            // Returning false leaves the event to the view's own handling.
            itemView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    // The cell dims while pressed. Full opacity is restored on ACTION_UP or
                    // ACTION_CANCEL.
                    v.setAlpha(view.getActiveOpacity());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);

                    long pressDuration = System.currentTimeMillis() - touchDownTime;

                    // A tap needs both axes within the threshold. For example, 300ms with a 3px
                    // move under a 10px threshold fires the event, while 600ms does not.
                    if (pressDuration < SHORT_PRESS_THRESHOLD && Math.abs(event.getX() - touchDownX) <= CLICK_THRESHOLD && Math.abs(event.getY() - touchDownY) <= CLICK_THRESHOLD) {
                        WritableMap wMap = Arguments.createMap();

                        wMap.putInt("index", getAdapterPosition());

                        // The event goes to the ItemCollectionView's id under the name that the
                        // manager exports as a bubbling event.
                        context
                                .getJSModule(RCTEventEmitter.class)
                                .receiveEvent(
                                        view.getId(),
                                        "onItemPress",
                                        wMap
                                );
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            });
        }
    }
}
