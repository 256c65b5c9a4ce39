/*
 * Subclass of Authorizer.AuthorizerException that passes its integer error code straight to the
 * parent.
 */
package com.garviria.renrenex.api.exception

import com.garviria.renrenex.util.model.Authorizer

class PicAuthException(errorCode: Int) : Authorizer.AuthorizerException(errorCode)
