/*
 * Exception with no message or cause, signalling that sharing did not succeed.
 */
package com.garviria.renrenex.common.exception

class SharingFailedException : Exception()
