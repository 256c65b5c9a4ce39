/*
 * Shared Price instance that getCtaStatus puts into CtaStatus.VipOnly.
 */
package com.garviria.renrenex.content.template.domain

import app.store.Price

val emptyPlaceholder = Price("", 0f)
