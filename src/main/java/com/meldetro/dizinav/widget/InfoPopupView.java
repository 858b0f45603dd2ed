/*
 * Popup that shows a point of interest's image, title and label, adding itself to the given parent
 * on show and removing itself on dismiss. The constructor inflates the layout into this view,
 * starts an asynchronous Picasso load of the image and fills the texts. A tap on the root or on
 * the close button dismisses it. Dragging on the image or the texts moves the content sideways. A
 * release more than a quarter of the screen width from the touch-down point dismisses it; any
 * shorter release snaps the content back.
 */
package com.meldetro.dizinav.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.AnimRes;
import app.ids.DrawableRes;
import app.ids.IdRes;
import app.ids.LayoutRes;

import com.meldetro.dizinav.content.PoiSummary;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InfoPopupView extends RelativeLayout implements View.OnTouchListener {
    private final Context context;
    private View contentView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private ViewGroup parent;
    /**
     * Content x minus the finger's raw x at touch-down, so adding it to a raw x keeps the grab
     * point under the finger.
     */
    private float touchOffset;
    /**
     * Raw x of the finger at touch-down; compared with the raw x at release to measure the drag
     * distance.
     */
    private double touchDownX;

    public InfoPopupView(Context context, ViewGroup parent,  PoiSummary info) {
        super(context);
        this.context = context;
        initViews(context, parent, info);
    }

    /**
     * Inflates with attachToRoot set, so the layout becomes a child of this popup, and contentView
     * is this popup itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context, ViewGroup parent, PoiSummary info) {
        this.parent = parent;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutRes.infoPopup, this, true);
        imageView = contentView.findViewById(IdRes.popupImage);
        progressBar =  contentView.findViewById(IdRes.popupProgress);
        titleView = contentView.findViewById(IdRes.popupTitle);
        descriptionView = contentView.findViewById(IdRes.popupDescription);

        // The close button and the root both dismiss. The image and text views get this class's
        // touch handler, which consumes their events for dragging.
        contentView.findViewById(IdRes.popupClose).setOnClickListener(this::onCloseButtonClick);
        contentView.setOnClickListener(this::onRootClick);
        titleView.setOnTouchListener(this);
        descriptionView.setOnTouchListener(this);
        imageView.setOnTouchListener(this);

        // Hidden once the image has loaded or failed to load.
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        // With null info no image load starts, so nothing hides the progress bar.
        if(info != null) {
            Picasso.get()
                    .load(info.imageUrl)
                    .error(DrawableRes.defaultPoiImage)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressBar.setVisibility(GONE);
                        }
                    });
        }

        // Set text content
        if (info == null || info.name.isEmpty()) {
            // Reached when info is null or its name is empty. The label is hidden too, even when
            // it has text.
            titleView.setVisibility(GONE);
            descriptionView.setVisibility(GONE);
        } else {
            titleView.setText(info.name);
            descriptionView.setText(info.label);
            titleView.setVisibility(VISIBLE);
            descriptionView.setVisibility(VISIBLE);
        }
    }

    private void onCloseButtonClick(View v) {
        dismiss();
    }

    private void onRootClick(View v) {
        dismiss();
    }

    /**
     * Removes the popup from the parent passed to the constructor. show can then add it again.
     */
    public void dismiss() {
      parent.removeView(this);
    }

    /**
     * Android rejects adding a view that already has a parent, so call show only while the popup
     * is not shown. The same slide-in animation then runs on the content, the image and the title.
     */
    public void show() {
        parent.addView(this);

        Animation slidin = AnimationUtils.loadAnimation(getContext(), AnimRes.slideIn);

        contentView.findViewById(IdRes.popupContent).startAnimation(slidin);
        imageView.startAnimation(slidin);
        titleView.startAnimation(slidin);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Saved to measure the horizontal drag when the finger lifts.
                touchDownX = event.getRawX();
                // offset between the view's position and the finger
                touchOffset = contentView.getX() - event.getRawX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                // The threshold is a quarter of the screen width in integer division. On a 1080 px
                // screen that is 270 px: a 300 px drag dismisses, a 200 px drag snaps back.
                if (Math.abs(event.getRawX() - touchDownX) > context.getResources().getDisplayMetrics().widthPixels / 4) {
                    dismiss();
                } else {
                    // touchDownX + touchOffset equals the content x recorded at touch-down, so the
                    // content returns instantly to where it started.
                    contentView.animate()
                            .x((float) touchDownX + touchOffset)
                            .setDuration(0)
                            .start();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Moves the content with the finger, keeping the grab offset.
                contentView.animate()
                        .x(event.getRawX() + touchOffset)
                        .setDuration(0)
                        .start();
                break;
        }
        // Every event is consumed, including unhandled actions, so the touched child views get no
        // further handling of them.
        return true;
    }
}
