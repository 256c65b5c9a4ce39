package com.garviria.android.renrenex;

import android.content.ComponentCallbacks;

import com.garviria.android.renrenex.elrodor.ElroDor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Supplies the ElroDor for ShareIntentHandler's lazy field. invoke runs on first access and
 * resolves the instance with the stored qualifier and parameters.
 */
public final class ElroDorInitializer extends Lambda implements Function0<ElroDor>
{
  final ComponentCallbacks callbacks;
  final p.d.c.k.a qualifier;
  final Function0 parameters;

  public ElroDorInitializer(ComponentCallbacks callbacks, p.d.c.k.a qualifier, Function0 parameters)
  {
    super(0);
    this.callbacks = callbacks;
    this.qualifier = qualifier;
    this.parameters = parameters;
  }

  public final ElroDor invoke()
  {
    ComponentCallbacks componentCallbacks = callbacks;
    p.d.c.k.a definitionQualifier = qualifier;
    return (ElroDor)p.d.a.b.a.a.a(componentCallbacks).d().i().g(Reflection.getOrCreateKotlinClass(ElroDor.class), definitionQualifier, parameters);
  }
}
