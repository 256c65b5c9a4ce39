/*
 * Predicate over VipSubscriptionViewModel.Action that is true only for StartSubscribeIcon. Its
 * shared INSTANCE is passed to LiveDataUtils.filter, so the popup opens the purchase flow only for
 * that action.
 */
package com.garviria.subscription;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class StartSubscribeIconFilter extends Lambda implements Function1 {
    public static final StartSubscribeIconFilter INSTANCE = new StartSubscribeIconFilter();

    StartSubscribeIconFilter() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be an Action; any other object throws ClassCastException here.
        return this.isStartSubscribeIcon((VipSubscriptionViewModel.Action) o);
    }

    public final boolean isStartSubscribeIcon(VipSubscriptionViewModel.Action it) {
        return it == VipSubscriptionViewModel.Action.StartSubscribeIcon;
    }
}
