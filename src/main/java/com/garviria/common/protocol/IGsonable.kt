package com.garviria.common.protocol

/**
 * Marks a model that is written to and read from JSON with Gson, field by field.
 */
interface IGsonable
