/*
 * Wraps an ExceptionLogger as a one-argument Kotlin function reference so it can serve as an error
 * callback. invoke casts its argument to Throwable, forwards it to sendException and returns Unit.
 */
package com.garviria.android.renrenex;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import lib.core.util.log.ExceptionLogger;

final class ExceptionReporter extends FunctionReference
  implements Function1
{
  public final Object invoke(Object value)
  {
    reportError((Throwable)value);
    return Unit.INSTANCE;
  }

  public final void reportError(Throwable throwable)
  {
    ((ExceptionLogger)this.receiver).sendException(throwable);
  }

  ExceptionReporter(ExceptionLogger logger)
  {
    super(1, logger);
  }

  /**
   * getName, getOwner and getSignature describe the referenced method for Kotlin reflection, so
   * they must keep matching sendException's name, owner class and JVM descriptor.
   */
  public final String getName()
  {
    return "sendException";
  }

  public final KDeclarationContainer getOwner()
  {
    return Reflection.getOrCreateKotlinClass(ExceptionLogger.class);
  }

  public final String getSignature()
  {
    return "sendException(Ljava/lang/Throwable;)V";
  }
}
