/*
 * Shows a six-column grid of color options for a ColorWidget and keeps it in step with that
 * widget's streams. The constructor inflates the layout and sets up the recycler with a
 * TextColorAdapter. bind then subscribes to the options list, option clicks, the selected index
 * and the custom color, each ending when dispose completes completeSignal. Clicks go back to the
 * widget through OptionClickHandler, while options, selection and the custom color flow into the
 * adapter.
 */
package com.garviria.android.textpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.util.ServiceLocator;
import com.garviria.android.renrenex.di.DependencyScopes;
import com.garviria.android.renrenex.model.option.ColorOption;
import com.garviria.android.renrenex.model.widget.PickerWidget;
import com.garviria.android.renrenex.resources.ElroDor;
import com.garviria.android.textpicker.option.ColorItem;
import com.garviria.android.textpicker.widget.ColorWidget;
import com.garviria.widget.RecyclerViewWithTopSeparator;
import com.garviria.widget.decoration.TopSeparatorDecoration;
import com.garviria.widget.picker.PickerWidgetView;
import com.renrenex.util.rxutil.ObservableUtils;
import com.renrenex.util.rxutil.ObservableValue;
import com.renrenex.util.rxutil.RxBindings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.CompletableSubject;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ColorPickerView extends FrameLayout implements PickerWidgetView {
	private TextColorAdapter textColorAdapter;
	/**
	 * Id-to-View map used by findCachedView; created on the first lookup.
	 */
	private HashMap viewCache;
	private final CompletableSubject completeSignal;
	private ObservableValue<Integer> heightSignal;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		completeSignal = CompletableSubject.create();
		// The reported height is fixed at the s_picker_height dimension; nothing in this class
		// changes the value afterward.
		heightSignal = new ObservableValue<>(getResources().getDimensionPixelSize(R.dimen.s_picker_height));

		FrameLayout.inflate(context, R.layout.partial_text_sticker_dialog, this);

		// Needs the inflated layout, since it looks up recycler_color_picker.
		setupRecycler();
	}

	private final boolean isNoneIndex(int index) {
		return index == -1;
	}

	private final void setupRecycler() {
		ElroDor elroDor = ServiceLocator.Companion.get(ElroDor.class, DependencyScopes.getDefaultScope());
		// The adapter is created with the ElroDor resolved from the default dependency scope.
		textColorAdapter = new TextColorAdapter(elroDor);
		RecyclerView recycler_color_picker = (RecyclerViewWithTopSeparator)findCachedView(R.id.recycler_color_picker);
		// Six color cells per row.
		recycler_color_picker.setLayoutManager(new GridLayoutManager(getContext(), 6));
		recycler_color_picker = ((RecyclerViewWithTopSeparator)findCachedView(R.id.recycler_color_picker));
		recycler_color_picker.setAdapter(textColorAdapter);
		((RecyclerViewWithTopSeparator)findCachedView(R.id.recycler_color_picker)).i(new TopSeparatorDecoration(getResources().
                getDimensionPixelSize(R.dimen.options_top_divider_size)));
	}

	private final void setOptions(List<? extends ColorOption> options) {
		// Replaces the adapter's list in place and redraws every item; an empty list clears the
		// grid.
		textColorAdapter.getOptions().clear();
		textColorAdapter.getOptions().addAll(options);
		textColorAdapter.notifyDataSetChanged();
	}

	@Override
	public Observable<Integer> observeHeight() {
		return heightSignal.observe();
	}

	@Override
	public void dispose() {
		// Completes the until-signal passed to each subscribeUntil call in bind.
		completeSignal.onComplete();
	}

	@Override
	public void bind(@NotNull PickerWidget widget) {
		// Throws ClassCastException for any widget that is not a ColorWidget.
		ColorWidget colorWidget = (ColorWidget)widget;

		// The options stream goes through H0 with the main-thread scheduler before setOptions
		// touches the adapter.
		Observable options = colorWidget.getAllOptions().H0(AndroidSchedulers.mainThread());
		class OptionsHandler extends Lambda implements Function1<List<? extends ColorOption>, Unit> {
			OptionsHandler() {
				super(1);
			}

			public final void applyOptions(List<? extends ColorOption> options) {
				setOptions(options);
			}

			@Override
			public Unit invoke(List<? extends ColorOption> options) {
				applyOptions(options);
				return Unit.INSTANCE;
			}
		}
		RxBindings.subscribeUntil(options, completeSignal, new OptionsHandler());

		f.k.d.c_2 optionClicks = textColorAdapter.getOptionClickSignal();
		// Option clicks from the adapter are handed to OptionClickHandler together with the bound
		// widget.
		RxBindings.subscribeUntil(optionClicks, completeSignal, new OptionClickHandler(widget));

		class IndexHandler extends Lambda implements Function1<Integer, Unit> {
			IndexHandler() {
				super(1);
			}

			public final void selectIndex(Integer index) {
				textColorAdapter.setSelectedIndex(index);
				// An index of -1 counts as no selection, and then t1 is called on the grid with
				// position 0; a null index would fail unboxing here.
				if (isNoneIndex(index)) {
					((RecyclerViewWithTopSeparator)findCachedView(R.id.recycler_color_picker)).t1(0);
				}
			}

			@Override
			public Unit invoke(Integer index) {
				selectIndex(index);
				return Unit.INSTANCE;
			}
		}
		RxBindings.subscribeUntil(colorWidget.getSelectedIndex(), completeSignal, new IndexHandler());

		f.k.d.b<Integer> customColor = colorWidget.getCustomColor();
		// A0 is given AlwaysTrueFilter, whose result ignores the contents of the options list.
		Observable optionsLoaded = colorWidget.getAllOptions().A0(AlwaysTrueFilter.INSTANCE);
		// The custom color is combined with the options-derived stream, and mapToFirst passes the
		// color part on to ColorHandler.
		Observable colorChanges = ObservableUtils.mapToFirst(RxBindings.combineLatest(customColor, optionsLoaded));

		class ColorHandler extends Lambda implements Function1<Integer, Unit> {
			ColorHandler() {
				super(1);
			}

			public final void applyColor(Integer color) {
				// The first option is the custom color slot. If it is a ColorItem, it takes the
				// new color and only row 0 is redrawn. An empty list has no slot, so nothing is
				// updated.
				List currentOptions = (List)((ColorWidget)widget).getAllOptions().N1();
				if (currentOptions.isEmpty()) {
					return;
				}
				Object firstOption = currentOptions.get(0);
				ColorItem colorItem = (ColorItem)(!(firstOption instanceof ColorItem) ? null : firstOption);
				if (colorItem != null) {
					colorItem.setColor(color);
					textColorAdapter.notifyItemChanged(0);
				}
			}

			@Override
			public Unit invoke(Integer color) {
				applyColor(color);
				return Unit.INSTANCE;
			}
		}
		RxBindings.subscribeUntil(colorChanges, completeSignal, new ColorHandler());
	}

  @Override
  public PickerWidgetView getView() {
    // Runs the interface's default attachView before returning this view.
    PickerWidgetView.DefaultImpls.attachView(this);
    return this;
  }

	@Override
	public void onClose() {
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void applyConstraints(@NotNull androidx.constraintlayout.widget.a set) {
	}

	// Caches view lookups by id.
	public View findCachedView(int id) {
		// A null lookup result is stored too, but get then returns null again, so a missing id is
		// searched anew on each call.
		if (viewCache == null) {
			viewCache = new HashMap<>();
		}
		View view = (View) viewCache.get(id);
		if (view == null) {
			view = findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}
}
