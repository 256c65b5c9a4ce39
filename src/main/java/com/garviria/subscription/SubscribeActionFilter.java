/*
 * Predicate that keeps only actions whose isSubscribeAction() returns true. VipPopUpActivity
 * filters the view model's action stream with it and finishes the popup on each match.
 */
package com.garviria.subscription;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SubscribeActionFilter extends Lambda implements Function1 {
    public static final SubscribeActionFilter INSTANCE = new SubscribeActionFilter();

    SubscribeActionFilter() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        return this.matches((VipSubscriptionViewModel.Action) o);
    }

    public final boolean matches(VipSubscriptionViewModel.Action it) {
        return it.isSubscribeAction();
    }
}
