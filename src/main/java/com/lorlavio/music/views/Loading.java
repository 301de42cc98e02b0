/*
 * Shows a full-size loading overlay inside a given container by inflating it once and afterwards
 * only toggling its visibility. newInstance stores the container and shows the overlay
 * immediately; later start calls reuse the same view, dismiss hides it with GONE, and isShowing
 * reports whether it is inflated and visible.
 */
package com.lorlavio.music.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorlavio.music.R;

public class Loading {

    private View view;
    private ViewGroup layout;

    /**
     * Relies on layout having been set, which newInstance does before calling start.
     */
    public void start() {

        // view not inflated yet
        if (view == null) {

            // inflate layout
            view = LayoutInflater.from(layout.getContext()).inflate(R.layout.loading, layout, false);

            // set layout params based on container type
            if (layout instanceof LinearLayout) {
                // Match-parent params of the container's own type are applied before addView so
                // the overlay fills it; other container types keep the params produced by
                // inflation.
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
            } else if (layout instanceof CoordinatorLayout) {
                view.setLayoutParams(new CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.MATCH_PARENT
                ));
            }

            // add view
            layout.addView(view);

        }

        // view already inflated, show it again
        else {
            view.setVisibility(View.VISIBLE);
        }

    }

    public void dismiss() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return (view != null && view.getVisibility() == View.VISIBLE);
    }

    public static Loading newInstance(ViewGroup layout) {
        Loading loading = new Loading();
        loading.layout = layout;
        loading.start();

        return loading;
    }

}
