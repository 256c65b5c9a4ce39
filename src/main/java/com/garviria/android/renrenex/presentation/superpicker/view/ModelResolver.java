/*
 * Defers fetching a SuperPickerModel until invoke runs. It stores the component callbacks,
 * qualifier and parameters given to the constructor and passes them unchanged into the lookup
 * chain. Nothing is cached here, so each invoke call starts the lookup again from the callbacks
 * object.
 */
package com.garviria.android.renrenex.presentation.superpicker.view;

import android.content.ComponentCallbacks;

import com.garviria.android.renrenex.presentation.superpicker.model.SuperPickerModel;

import k.g0.d.k_2;
import k.g0.d.y;

public final class ModelResolver extends k_2 implements k.g0.c.a {
  final ComponentCallbacks callbacks;
  final p.d.c.k.a qualifier;
  final k.g0.c.a parameters;

  // Looks the instance up in the root scope of the DI container.
  @Override
  public final Object invoke() {
    ComponentCallbacks componentCallbacks = this.callbacks;
    p.d.c.k.a qualifier = this.qualifier;
    k.g0.c.a parameters = this.parameters;
    return p.d.a.b.a.a.a(componentCallbacks).d().i().g(y.b(SuperPickerModel.class), qualifier, parameters);
  }

  public ModelResolver(ComponentCallbacks callbacks, p.d.c.k.a qualifier, k.g0.c.a parameters) {
    super(0);
    this.callbacks = callbacks;
    this.qualifier = qualifier;
    this.parameters = parameters;
  }
}
