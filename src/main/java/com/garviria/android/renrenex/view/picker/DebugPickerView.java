/*
 * A ConstraintLayout that inflates a debug picker layout and sends user input to the
 * DebugPickerWidget passed to setWidget. setWidget attaches click listeners to two views and
 * subscribes to the border seek bar, so setWidget must be called before input reaches the widget.
 * Seek bar values are forwarded only until complete() finishes the shared CompletableSubject.
 * Child views are found through findCachedView, which caches lookups by id.
 */
package com.garviria.android.renrenex.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.garviria.android.renrenex.model.picker.Widget;
import com.garviria.android.renrenex.res.ids.ViewIds;
import com.garviria.widget.picker.PickerView;
import com.garviria.renrenex.google_beta.R;
import com.renrenex.util.rxutil.RxBindings;
import feature.picker.widget.debug.DebugPickerWidget;

import io.reactivex.Observable;
import io.reactivex.subjects.CompletableSubject;

import java.util.HashMap;

import k.g0.c.l_2;
import k.g0.d.k_2;
import k.y;

public final class DebugPickerView extends ConstraintLayout implements PickerView {
  private DebugPickerWidget widget;
  /**
   * Created on first use in findCachedView and maps view ids to looked-up views.
   */
  private HashMap viewCache;

  /**
   * Created in the constructor, so it is ready before any subscription in bindListeners uses it.
   */
  private final CompletableSubject completeSubject;

  @Override
  public Observable<Integer> observeBorderWidth() {
    // Never emits and never completes, so this view supplies no border width to its observers.
    Observable<Integer> never = Observable.never();
    return never;
  }

  @Override
  public void complete() {
    // Completing the subject ends every seek bar subscription made in bindListeners. Later calls
    // have no further effect on an already completed subject.
    this.completeSubject.onComplete();
  }

  @Override
  public void setWidget(Widget widget) {
    // Any Widget that is not a DebugPickerWidget throws ClassCastException here, before any
    // listener is bound.
    this.widget = (DebugPickerWidget) widget;
    // Each call replaces both click listeners but adds another seek bar subscription, and all of
    // these end at complete().
    this.bindListeners((DebugPickerWidget) widget);
  }

  public PickerView getView() {
    // The default implementation's result is ignored, and the view itself is returned.
    PickerView.DefaultImpls.getView(this);
    return this;
  }

  private final void bindListeners(DebugPickerWidget debugPickerWidget) {
    ((AppCompatButton) this.findCachedView(ViewIds.firstButton)).setOnClickListener(new FirstButtonClickListener(debugPickerWidget));
    ((AppCompatImageView) this.findCachedView(ViewIds.secondButton)).setOnClickListener(new SecondButtonClickListener(debugPickerWidget));
    Observable borderObservable = f.k.c.d.a.a((AppCompatSeekBar) this.findCachedView(ViewIds.borderSeekBar)).Z0();
    // Border changes are forwarded until the picker completes
    RxBindings.subscribeUntil(borderObservable, this.completeSubject, new BorderSeekBarListener(debugPickerWidget));
  }

  @Override
  public void applyConstraints(ConstraintSet set) {
  }

  @Override
  public void onViewShown() {
  }

  @Override
  public void onViewHidden() {
  }

  public DebugPickerView(Context context) {
    this(context, (AttributeSet)null);
  }

  public DebugPickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DebugPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    CompletableSubject subject = CompletableSubject.create();
    this.completeSubject = subject;
    // Inflating into this view attaches the layout's children here, which findCachedView relies
    // on.
    ViewGroup.inflate(context, R.layout.view_debug_picker, (ViewGroup)this);
  }

  public View findCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View)this.viewCache.get(Integer.valueOf(id));

    // A missing id caches null, so the next call for it misses the cache again and repeats
    // findViewById.
    if(view == null) {
      view = this.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }

  private static final class FirstButtonClickListener implements OnClickListener {
    final DebugPickerWidget debugPickerWidget;

    @Override
    public final void onClick(View v) {
      // Each click emits one value into the widget's first button stream.
      this.debugPickerWidget.getFirstButtonClicks().emit(y.a);
    }

    FirstButtonClickListener(DebugPickerWidget debugPickerWidget) {
      this.debugPickerWidget = debugPickerWidget;
    }
  }

  private static final class SecondButtonClickListener implements OnClickListener {
    final DebugPickerWidget debugPickerWidget;

    @Override
    public final void onClick(View v) {
      this.debugPickerWidget.getSecondButtonClicks().emit(y.a);
    }

    SecondButtonClickListener(DebugPickerWidget debugPickerWidget) {
      this.debugPickerWidget = debugPickerWidget;
    }
  }

  private static final class BorderSeekBarListener extends k_2 implements l_2 {
    final DebugPickerWidget debugPickerWidget;

    public final void emitBorderWidth(Integer borderWidth) {
      this.debugPickerWidget.getBorderWidthChanges().emit(borderWidth);
    }

    @Override
    public Object invoke(Object borderWidth) {
      // The cast throws if the subscription delivers anything other than an Integer.
      this.emitBorderWidth((Integer) borderWidth);
      return y.a;
    }

    BorderSeekBarListener(DebugPickerWidget debugPickerWidget) {
      super(1);
      this.debugPickerWidget = debugPickerWidget;
    }
  }
}
