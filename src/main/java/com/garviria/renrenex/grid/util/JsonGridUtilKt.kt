/*
 * Keeps a file-private JSON literal in the grid-array format that JsonGridUtil.parse decodes.
 */
@file:JvmName("JsonGridUtilKt")

package com.garviria.renrenex.grid.util

/**
 * Every slot here has a null path, so toSlot turns each one into a RectSlot.
 */
private val jsonInput = """[{"name":"3-28","width":640,"height":640,"isVip":false,"isFilled":false,"slots":[{"rect":[[0,640],[213,320]],"path":null},{"rect":[[0,213],[213,320]],"path":null},{"rect":[[320,427],[214,320]],"path":null}]},{"name":"3-27","width":640,"height":640,"isVip":false,"isFilled":false,"slots":[{"rect":[[640,0],[213,320]],"path":null},{"rect":[[640,427],[213,320]],"path":null},{"rect":[[320,213],[214,320]],"path":null}]}]"""
