/*
 * Shows a vertical, scroll-to-center list of fonts and keeps it in step with a FontWidget's
 * reactive streams. The constructor inflates the layout and builds the adapter, list decorations
 * and a non-cancelable progress dialog. bind then subscribes to the widget's font list, selected
 * font, progress flag and error signal, and feeds the adapter's selected index back into the
 * widget. Every subscription made in bind lasts until onDestroy completes destroySignal, and all
 * but the last are observed on the main thread.
 */
package com.garviria.android.textpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garviria.android.font.Font;
import com.garviria.android.renrenex.model.widget.Widget;
import com.garviria.android.textpicker.widget.FontWidget;
import com.garviria.widget.RecyclerViewWithTopSeparator;
import com.garviria.widget.decoration.ItemSpacingDecoration;
import com.garviria.widget.picker.PickerView;
import com.renrenex.util.rxutil.ObservableValue;
import com.renrenex.util.rxutil.RxBindings;
import com.renrenex.util.view.ScrollToCenterLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.CompletableSubject;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * The View that wraps a list of fonts for the user to choose from.
 */

public final class FontPickerView extends ConstraintLayout implements PickerView {
    /**
     * Built in setUpViews. setFonts edits its font list in place, and its selected index flows
     * both ways through bind.
     */
    private FontPickerAdapter pickerAdapter;
    /**
     * Completed once in onDestroy and passed to every subscribeUntil call in bind as the end
     * signal.
     */
    private final CompletableSubject destroySignal;
    private ObservableValue<Integer> scrollOffset;
    private AlertDialog progressDialog;

    public FontPickerView(Context context) {
        this(context, null);
    }

    public FontPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The fields must be set before the layout is inflated and setUpViews runs, because setUpViews
     * looks up the recycler by id in the inflated children.
     */
    public FontPickerView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        destroySignal = CompletableSubject.create();
        scrollOffset = new ObservableValue<>(
                getResources().getDimensionPixelSize(R.dimen.offset_picker_selected)
        );
        inflate(context, R.layout.font_picker_view, this);
        setUpViews();
    }

    private void setUpViews() {
        RequestManager requestManager = Glide.with(this);
        pickerAdapter = new FontPickerAdapter(requestManager);
        RecyclerView recycler = (RecyclerViewWithTopSeparator) findCachedView(R.id.recycler_font_picker);
        recycler.setAdapter(pickerAdapter);
        recycler.setLayoutManager(new ScrollToCenterLayoutManager(
                getContext(),
                RecyclerView.VERTICAL,
                false
        ));
        // A spacing decoration and a divider decoration are both added to the same recycler, so
        // each item gets spacing and a divider line.
        recycler.addItemDecoration(new ItemSpacingDecoration(4));
        ((RecyclerView) (RecyclerViewWithTopSeparator) findCachedView(R.id.recycler_font_picker))
                .addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        final Context context = getContext();
        progressDialog = new AlertDialog.Builder(context)
                .setView(R.layout.load_public_fonts_waiting)
                .setCancelable(false)
                .create();
        // applyStyle with force true overwrites matching attributes already in the dialog
        // context's theme with those of PublicFontProgressDialog.
        progressDialog.getContext().getTheme()
                .applyStyle(R.style.PublicFontProgressDialog, true);
    }

    /**
     * Replaces the adapter's contents in place and redraws every row. An empty list leaves the
     * picker empty.
     */
    private void setFonts(List<? extends Font> fonts) {
        pickerAdapter.getFonts().clear();
        pickerAdapter.getFonts().addAll(fonts);
        pickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    public PickerView getView() {
        // The default implementation is called only for its side effects. Its result is dropped
        // and this view is returned.
        PickerView.DefaultImpls.getView(this);
        return this;
    }

    @Override
    public Observable<Integer> observeOffset() {
        return scrollOffset.observe();
    }

    @Override
    public void applyConstraints(ConstraintSet constraintSet) {

    }

    @Override
    public void onDestroy() {
        // The dialog belongs to this view and may still be showing, so it is dismissed along with
        // ending the subscriptions.
        destroySignal.onComplete();
        progressDialog.dismiss();
    }

    @Override
    public void bind(Widget widget) {
        // Any Widget that is not a FontWidget fails here with ClassCastException.
        final FontWidget fontWidget = (FontWidget) widget;
        RxBindings.subscribeUntil(
                fontWidget.getAllFonts().observeOn(AndroidSchedulers.mainThread()),
                destroySignal,
                fonts -> {
                    FontPickerView.this.setFonts(fonts);
                    return Unit.INSTANCE;
                }
        );

        // combineLatest emits only after both streams have emitted, then again whenever either
        // changes. Example: fonts [A, B, C] with B selected gives index 1, and the adapter marks
        // row 1.
        RxBindings.subscribeUntil(
                Observable.combineLatest(
                        fontWidget.getAllFonts(),
                        fontWidget.getSelectedFont(),
                        (allFonts, selectedFont) -> indexOfFont(allFonts, selectedFont)
                ).observeOn(AndroidSchedulers.mainThread()),
                destroySignal,
                index -> {
                    pickerAdapter.setSelectedIndex(index);
                    // Index 0 stands for both the first font and a font that was not found, and no
                    // scroll is scheduled for it.
                    if (index > 0) {
                        View layer =
                                (RecyclerViewWithTopSeparator) findCachedView(R.id.recycler_font_picker);
                        ViewTreeObserver vto = layer.getViewTreeObserver();
                        // The call to t1 is put off until just before the next draw, and the
                        // listener then removes itself so it runs once.
                        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                RecyclerView recycler =
                                        (RecyclerViewWithTopSeparator) findCachedView(R.id.recycler_font_picker);
                                recycler.t1(index);
                                // The observer captured above dies if the view's tree observer is
                                // replaced, and a dead observer throws IllegalStateException. In
                                // that case removal goes through the view's current observer.
                                if (vto.isAlive()) {
                                    vto.removeOnPreDrawListener(this);
                                } else {
                                    layer.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);
                                }
                                return true;
                            }
                        });
                    }
                    return Unit.INSTANCE;
                }
        );

        RxBindings.subscribeUntil(
                fontWidget.getShowProgressDialog().observeOn(AndroidSchedulers.mainThread()),
                destroySignal,
                show -> {
                    if (show) {
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                    return Unit.INSTANCE;
                }
        );

        RxBindings.subscribeUntil(
                fontWidget.getCaughtErrorSignal().observeOn(AndroidSchedulers.mainThread()),
                destroySignal,
                throwable -> {
                    // Only a ConnectException produces a toast. Any other error is consumed
                    // without feedback.
                    if (throwable instanceof ConnectException) {
                        Toast.makeText(
                                getContext(),
                                getContext().getString(R.string.font_download_no_connection),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    return Unit.INSTANCE;
                }
        );

        // This stream is not moved to the main thread, so the widget's subject receives the index
        // on whatever thread the adapter emits it.
        RxBindings.subscribeUntil(
                pickerAdapter.observeSelectedIndex(),
                destroySignal,
                selectedIndex -> {
                    fontWidget.getSelectedIndexSubject().onNext(selectedIndex);
                    return Unit.INSTANCE;
                }
        );
    }

    // Position of the selected font in the list, or 0 when it is not there
    private int indexOfFont(List<? extends Font> fonts, Font selectedFont) {
        // Starts at -1 as a not-found marker, and ids are compared with the null-safe areEqual.
        // Example: fonts [A, B] with Z selected leave -1, which Math.max turns into 0.
        int selectedIndex = -1;
        int i = 0;
        for (Font font : fonts) {
            if (Intrinsics.areEqual(font.getId(), selectedFont.getId())) {
                selectedIndex = i;
                break;
            } else {
                i++;
            }
        }
        return Math.max(selectedIndex, 0);
    }

    /**
     * Each id is looked up with findViewById once and then served from the map. A null result is
     * stored but reads back as null, so a missing view is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    private HashMap viewCache;
}
