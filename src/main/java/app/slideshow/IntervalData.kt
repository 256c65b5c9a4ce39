package app.slideshow

data class IntervalData(val interval: Float) {

    // Maps the interval range 0.2..5.0 onto 0..100
    fun getProgressPercent(): Int {
        // E.g. 2.6 gives about 50; toInt truncates, and intervals outside 0.2..5.0 fall outside
        // 0..100.
        return ((interval - 0.2f) / 4.8f * 100).toInt()
    }

}
