/*
 * Ties the views of the activity_main layout to typed fields. Either inflate method builds the
 * view tree and passes it to bind, or a caller passes an already inflated tree to bind directly.
 * bind looks up each required child by id and builds the binding only after every lookup has
 * succeeded. The layout's root view is stored twice, as the value getRoot returns and as the
 * public root field.
 */
package com.brarafen.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarafen.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Holds final references found once at bind time, so later access needs no findViewById calls.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. It is the same object as the public root
     * field.
     */
    private final LinearLayout rootView;
    public final LinearProgressIndicator progress;
    public final View navScrim;
    public final View statusScrim;
    public final FrameLayout stage;
    /**
     * Not looked up by id: bind fills it with the root view itself.
     */
    public final LinearLayout root;
    public final LinearLayout loading;
    public final ImageView loadingLogo;
    public final TextView loadingTitle;
    public final TextView loadingSlogan;
    public final TextView loadingMessage;
    public final CircularProgressIndicator spinner;
    public final LinearLayout error;
    public final ImageView errorLogo;
    public final TextView errorTitle;
    public final TextView errorMessage;
    public final MaterialButton retry;

    /**
     * Private, so instances come only from bind, after every required lookup has returned
     * non-null. Each field is therefore set on any binding a caller receives.
     */
    private ActivityMainBinding(LinearLayout rootView,
                                LinearProgressIndicator progress,
                                View navScrim,
                                View statusScrim,
                                FrameLayout stage,
                                LinearLayout root,
                                LinearLayout loading,
                                ImageView loadingLogo,
                                TextView loadingTitle,
                                TextView loadingSlogan,
                                TextView loadingMessage,
                                CircularProgressIndicator spinner,
                                LinearLayout error,
                                ImageView errorLogo,
                                TextView errorTitle,
                                TextView errorMessage,
                                MaterialButton retry) {
        this.rootView = rootView;
        this.progress = progress;
        this.navScrim = navScrim;
        this.statusScrim = statusScrim;
        this.stage = stage;
        this.root = root;
        this.loading = loading;
        this.loadingLogo = loadingLogo;
        this.loadingTitle = loadingTitle;
        this.loadingSlogan = loadingSlogan;
        this.loadingMessage = loadingMessage;
        this.spinner = spinner;
        this.error = error;
        this.errorLogo = errorLogo;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
        this.retry = retry;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the tree is inflated standalone and no parent adds it as a child.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. The root view is therefore the value returned, and
        // attaching is done by hand below. Passing parent still lets the inflater build layout
        // parameters that match it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after attaching, so a missing view throws even though the tree is
        // already in parent.
        return bind(root);
    }

    /**
     * Each lookup runs in alphabetical id order, and the first missing id ends the method.
     * rootView must be a LinearLayout, because it is cast to one before the last three lookups.
     * Any other type throws ClassCastException there.
     */
    public static ActivityMainBinding bind(View rootView) {
        // Reused for each lookup so the failure message can name whichever id was just searched.
        int id;

        id = R.id.error;
        // findChildViewById searches the children of rootView. Each required view must therefore
        // be a descendant, not the root itself.
        LinearLayout error = ViewBindings.findChildViewById(rootView, id);
        if (error == null) {
            // getResourceName turns the numeric id into a readable name of the form
            // package:id/entry. If errorTitle were absent, the message would end in id/errorTitle
            // rather than a hex number.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.errorLogo;
        ImageView errorLogo = ViewBindings.findChildViewById(rootView, id);
        if (errorLogo == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.errorMessage;
        TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
        if (errorMessage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.errorTitle;
        TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
        if (errorTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.loading;
        LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
        if (loading == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.loadingLogo;
        ImageView loadingLogo = ViewBindings.findChildViewById(rootView, id);
        if (loadingLogo == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.loadingMessage;
        TextView loadingMessage = ViewBindings.findChildViewById(rootView, id);
        if (loadingMessage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.loadingSlogan;
        TextView loadingSlogan = ViewBindings.findChildViewById(rootView, id);
        if (loadingSlogan == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.loadingTitle;
        TextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
        if (loadingTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.navScrim;
        View navScrim = ViewBindings.findChildViewById(rootView, id);
        if (navScrim == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.progress;
        LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
        if (progress == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.retry;
        MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
        if (retry == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // 根布局本身就是 root
        LinearLayout root = (LinearLayout) rootView;

        // Looked up after the root cast, so a root of the wrong type fails before spinner, stage
        // or statusScrim are searched.
        id = R.id.spinner;
        CircularProgressIndicator spinner = ViewBindings.findChildViewById(rootView, id);
        if (spinner == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.stage;
        FrameLayout stage = ViewBindings.findChildViewById(rootView, id);
        if (stage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.statusScrim;
        View statusScrim = ViewBindings.findChildViewById(rootView, id);
        if (statusScrim == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The same root object fills both the rootView and root parameters, so binding.root ==
        // binding.getRoot() always holds.
        return new ActivityMainBinding(
                root,
                progress, navScrim, statusScrim, stage, root,
                loading, loadingLogo, loadingTitle, loadingSlogan, loadingMessage, spinner,
                error, errorLogo, errorTitle, errorMessage, retry
        );
    }
}
