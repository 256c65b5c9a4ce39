/*
 * Draws a trash can bitmap in the view's top right corner that follows a trash can widget's state.
 * On attach it subscribes to that state: HIDE clears the visible flag, SHOW_OPEN and SHOW_CLOSED
 * set it and pick the open or closed bitmap, and each emission asks for a redraw. onDraw paints
 * only while both enabled and visible are true. The widget must be set before attach, and
 * detaching ends the subscription.
 */
package com.garviria.android.renrenex.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import collage.editor.domain.widget.TrashCanWidget;
import com.garviria.common.CBPositioning;
import com.garviria.renrenex.google_beta.R;
import com.renrenex.util.rxutil.ObservableValue;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;
import kotlin.Pair;

/**
 * The trash can drawn in the top right corner of this view. It is shown open or closed
 * according to the state of its trash can widget, and only while it is enabled.
 */
public final class TrashCanView extends View {
	public TrashCanWidget trashCanWidget;

	/**
	 * Each bitmap is decoded once per instance. Field initializers run after the View constructor,
	 * so getResources is usable here.
	 */
	private final Bitmap bitmapOpen = BitmapFactory.decodeResource(getResources(), R.drawable.trash_can_open);
	private final Bitmap bitmapClosed = BitmapFactory.decodeResource(getResources(), R.drawable.trash_can);
	private Bitmap currentBitmap;

	private final float trashCanWidth =
			getResources().getDimension(R.dimen.palette_trash_can_width);
	private final float trashCanMargin =
			getResources().getDimension(R.dimen.palette_trash_can_margin);
	private ObservableValue<Boolean> enabled = new ObservableValue<>(true);
	private final ObservableValue<Boolean> visible = new ObservableValue<>(false);
	private final CompositeDisposable disposables = new CompositeDisposable();

	public TrashCanView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		currentBitmap = bitmapClosed;
	}

	/**
	 * @return true if the given point lies on the trash can, with x measured from the right
	 * edge (negative values) and y from the top edge.
	 */
	public boolean containsPoint(float x, float y) {
		// The hit area is a square of trashCanWidth, inset by the margin from the right and top
		// edges. With width 48 and margin 16, x must lie in [-64, -16) and y in [16, 64).
		return x >= -(trashCanWidth + trashCanMargin)
				&& x < -trashCanMargin
				&& y >= trashCanMargin
				&& y < trashCanWidth + trashCanMargin;
	}

	public Observable<Boolean> observeVisible() {
		return visible.toObservable();
	}

	public ObservableValue<Boolean> getEnabled() {
		return enabled;
	}

	public Pair<Float, Float> getTrashCanCenter() {
		// With the same numbers the center is (-40, 40), in the same right-edge-relative
		// coordinates as containsPoint.
		return new Pair<>(-(trashCanWidth / 2 + trashCanMargin), trashCanWidth / 2 + trashCanMargin);
	}

	public TrashCanWidget getTrashCanWidget() {
		return trashCanWidget;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A new subscription is made on each attach and kept in disposables so that detaching can
		// end it.
		Disposable disposable = trashCanWidget.getState().toObservable()
				.subscribe(new Consumer<TrashCanWidget.TrashCanState>() {
					@Override
					public void accept(TrashCanWidget.TrashCanState state) {
						if (state != null) {
							switch (state) {
								case HIDE: {
									visible.setValue(false);
									break;
								}
								case SHOW_OPEN: {
									visible.setValue(true);
									currentBitmap = bitmapOpen;
									break;
								}
								case SHOW_CLOSED: {
									visible.setValue(true);
									currentBitmap = bitmapClosed;
								}
							}
						}
						// This can request a redraw from whatever thread emits the state, and it
						// runs even when the state is null.
						postInvalidate();
					}
				});
		DisposableKt.addTo(disposable, disposables);
	}

	@Override
	protected void onDetachedFromWindow() {
		// clear disposes the current subscription but leaves the container usable, so a later
		// reattach can add a new one.
		disposables.clear();

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (enabled.getValue() && visible.getValue()) {

			// This is the bitmap's left edge. With a view 1080 wide, width 48 and margin 16, dX is
			// 1016, which matches x = -64 in containsPoint.
			float dX = getWidth() - this.trashCanWidth - trashCanMargin;
			float dy = trashCanMargin;
			canvas.drawBitmap(currentBitmap, dX, dy, null);
		}
	}

	public void setCenterPositionOfCollageCoordinate(CBPositioning positioning) {
		trashCanWidget.setCenterPosition(positioning);
	}

	public void setEnabled(ObservableValue<Boolean> enabled) {
		this.enabled = enabled;
	}

	public void setTrashCanWidget(TrashCanWidget trashCanWidget) {
		this.trashCanWidget = trashCanWidget;
	}

}
