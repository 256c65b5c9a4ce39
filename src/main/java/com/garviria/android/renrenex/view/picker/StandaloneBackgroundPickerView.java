/*
 * Hosts a BackgroundPickerView inside an inflated layout with an apply button, and forwards apply
 * clicks and close events to the bound BackgroundBundleWidget. The constructor inflates the
 * layout, then adds the inner picker to the child container; the three views are found by id on
 * first access. bind stores the widget, wires the button, binds the inner picker and resizes the
 * outer container whenever the height value emits. That subscription lasts until dispose completes
 * the shared completion subject and drops the widget.
 */
package com.garviria.android.renrenex.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.Observable;
import io.reactivex.subjects.CompletableSubject;

import app.core.picker.background.BackgroundBundleWidget;
import com.garviria.android.renrenex.model.widget.PickerWidget;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.picker.PickerWidgetView;
import com.renrenex.util.rxutil.ObservableValue;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

/**
 * A background picker view that is fully controlled
 * by background bundle. It has no model of it's own.
 */
public final class StandaloneBackgroundPickerView extends ConstraintLayout
		implements PickerWidgetView {

	public StandaloneBackgroundPickerView(Context context) {
		this(context, null);
	}

	public StandaloneBackgroundPickerView(Context context,
        AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StandaloneBackgroundPickerView(Context context,
        AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Shared end signal for the height subscription made in bind; dispose completes it.
		completionSubject = CompletableSubject.create();
		tabbedBarHeight = getResources()
				.getDimensionPixelSize(R.dimen.picker_tabbed_bar_height);
		pickerHeight = (getResources().getDimensionPixelSize(R.dimen.picker_height));
		// Starts at the bar height plus the picker height, e.g. 48 px + 240 px gives 288 px;
		// observeHeight exposes this value.
		heightSignal = new ObservableValue<>(tabbedBarHeight + pickerHeight);

		// Must run before getChild_view_container, because that lazy getter calls findViewById
		// once and keeps the result, so a lookup before inflation would keep null for good.
		inflate(context, R.layout.view_standalong_background_picker, this);

        // The inner picker is built with the same attrs and style as this view.
        pickerView = new BackgroundPickerView(context, attrs, defStyleAttr);
        getChild_view_container().addView(pickerView);
	}

    /**
     * Created in the constructor and bound to the same widget as this view in bind.
     */
    private BackgroundPickerView pickerView;

    @Override
    public void onClose() {
        // Nothing is signalled when no widget is bound, e.g. after dispose, or when the widget
        // returns a null close signal.
        if (boundWidget!=null) {
            io.reactivex.subjects.g_2<Unit> close = boundWidget.getCloseSignal();
            if (close!=null) {
                close.onSuccess(Unit.INSTANCE);
            }
        }
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void applyConstraints(@NotNull androidx.constraintlayout.widget.a set) {

    }

    /**
     * Each lazy resolves its view on the first getter call and returns that same view afterward.
     */
    private final Lazy containerLayout$delegate = LazyKt.lazy(new ContainerProvider());
    private ViewGroup getContainerLayout() {
        Lazy containerLayout = containerLayout$delegate;
        // viewDelegates indices 0, 1 and 2 line up with containerLayout, btn_apply and
        // child_view_container.
        KProperty prop = viewDelegates[0];
        return (ViewGroup) containerLayout.getValue();
    }
    final class ContainerProvider extends Lambda implements Function0<ViewGroup> {

        ContainerProvider() {
            super(0);
        }

        @Override
        public final ViewGroup invoke() {
            return (ViewGroup) findViewById(R.id.layout);
        }
    }

    private final Lazy btn_apply$delegate = LazyKt.lazy(new ButtonProvider());
    private AppCompatImageView getBtn_apply() {
        Lazy containerLayout = btn_apply$delegate;
        KProperty prop = viewDelegates[1];
        return (AppCompatImageView) containerLayout.getValue();
    }
    final class ButtonProvider extends Lambda implements Function0<AppCompatImageView> {

        ButtonProvider() {
            super(0);
        }

        @Override
        public final AppCompatImageView invoke() {
            return (AppCompatImageView) findViewById(R.id.btn_apply);
        }
    }

    private final Lazy childViewContainer$delegate = LazyKt.lazy(new ChildContainerProvider());
    private ConstraintLayout getChild_view_container() {
        Lazy containerLayout = childViewContainer$delegate;
        KProperty prop = viewDelegates[2];
        return (ConstraintLayout) containerLayout.getValue();
    }
    final class ChildContainerProvider extends Lambda implements Function0<ConstraintLayout> {

        ChildContainerProvider() {
            super(0);
        }

        @Override
        public final ConstraintLayout invoke() {
            return (ConstraintLayout) findViewById(R.id.child_view_container);
        }
    }

    /**
     * Property metadata for the three lazily found views, in the order the getters index it.
     */
    private static final KProperty[] viewDelegates = new KProperty[] {
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinClass(
                                    StandaloneBackgroundPickerView.class),
                            "containerLayout",
                            "getContainerLayout()Landroid/view/ViewGroup;")),
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinClass(
                                    StandaloneBackgroundPickerView.class),
                            "btn_apply",
                            "getBtn_apply()Landroidx/appcompat/widget/AppCompatImageView;")),
            Reflection.property1(
                    new PropertyReference1Impl(
                            Reflection.getOrCreateKotlinClass(
                                    StandaloneBackgroundPickerView.class),
                            "child_view_container",
                            "getChild_view_container()Landroidx/constraintlayout/widget/ConstraintLayout;"))
    };

    /**
     * Set by bind and cleared by dispose; onClose and the apply click read it at call time.
     */
    private BackgroundBundleWidget boundWidget;

	private final CompletableSubject completionSubject;
	private final ObservableValue<Integer> heightSignal;
	private final int pickerHeight;
	private final int tabbedBarHeight;

	@Override
	public Observable<Integer> observeHeight() {
		return heightSignal.observe();
	}

	@Override
	public void dispose() {
		// Clearing the widget makes later apply clicks and onClose calls do nothing.
		boundWidget=null;
		completionSubject.onComplete();
	}

	@Override
	public void bind(@NotNull PickerWidget widget) {
		// Throws ClassCastException if given any other PickerWidget type.
		boundWidget = (BackgroundBundleWidget) widget;

		getBtn_apply().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Reads the field on each click instead of capturing the argument, so a click
				// after dispose finds null and is ignored.
				BackgroundBundleWidget widget = boundWidget;
				if (widget!=null) {
					io.reactivex.subjects.d_2<Object> apply = widget.getApplySignal();
					if (apply!=null) {
						apply.h(Unit.INSTANCE);
					}
				}
			}
		});

		pickerView.bind(widget);

		class HeightHandler extends Lambda implements
                Function1<Integer,Unit> {
			HeightHandler() {
				super(1);
			}

			/**
			 * Changing params.height alone does not relayout the view; the requestLayout call
			 * makes the new height take effect.
			 */
			public final void applyHeight(int height) {
				ViewGroup container = getContainerLayout();
				ViewGroup.LayoutParams params = container.getLayoutParams();
				params.height = height;
				getContainerLayout().requestLayout();
			}

			@Override
			public Unit invoke(Integer height) {
				applyHeight(height);
				return Unit.INSTANCE;
			}
		}
		// Each value from heightSignal is applied to the container's height until
		// completionSubject completes.
		heightSignal.subscribeUntil(completionSubject, (Function1)new HeightHandler());
	}

    @Override
    public PickerWidgetView getView() {
        // Runs the interface's default attachView on this view before returning it.
        PickerWidgetView.DefaultImpls.attachView(this);
        return this;
    }
}
