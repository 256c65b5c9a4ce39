package com.garviria.renrenex.grid
