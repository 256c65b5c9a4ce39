/*
 * Wraps an exception thrown while configuring a MediaCodec encoder, keeping it as the cause.
 */
package com.android.grafika

class FailToConfigureException(cause: Exception) :
    Exception("fail to configure MediaCodec for encode", cause)
