package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.AlgorithmScope

// Registers every addition grid option on the given algorithm scope
internal object AllOptions: (AlgorithmScope) -> Unit {
  /**
   * Each key repeats the digits of the grid it names, so "1-17" goes with grid1_17, grouped by the
   * leading number 1 to 4. The calls run in the order written, so any order the scope keeps comes
   * from this list.
   */
  override fun invoke(algorithm: AlgorithmScope) {
    algorithm.grid("1-17", grid1_17)
    algorithm.grid("1-16", grid1_16)
    algorithm.grid("1-15", grid1_15)
    algorithm.grid("1-14", grid1_14)
    algorithm.grid("1-13", grid1_13)
    algorithm.grid("1-12", grid1_12)
    algorithm.grid("1-11", grid1_11)
    algorithm.grid("1-10", grid1_10)
    algorithm.grid("1-9", grid1_9)
    algorithm.grid("2-25", grid2_25)
    algorithm.grid("2-24", grid2_24)
    algorithm.grid("2-23", grid2_23)
    algorithm.grid("2-22", grid2_22)
    algorithm.grid("2-21", grid2_21)
    algorithm.grid("2-20", grid2_20)
    algorithm.grid("2-19", grid2_19)
    algorithm.grid("2-18", grid2_18)
    algorithm.grid("2-17", grid2_17)
    // Within each group the keys are not in numeric order: 2-26 and 2-27 follow 2-17, as 3-31,
    // 3-30 and 4-41, 4-40 do.
    algorithm.grid("2-26", grid2_26)
    algorithm.grid("2-27", grid2_27)
    algorithm.grid("3-28", grid3_28)
    algorithm.grid("3-27", grid3_27)
    algorithm.grid("3-26", grid3_26)
    algorithm.grid("3-25", grid3_25)
    algorithm.grid("3-24", grid3_24)
    algorithm.grid("3-23", grid3_23)
    algorithm.grid("3-22", grid3_22)
    algorithm.grid("3-21", grid3_21)
    algorithm.grid("3-31", grid3_31)
    algorithm.grid("3-30", grid3_30)
    algorithm.grid("4-39", grid4_39)
    algorithm.grid("4-38", grid4_38)
    algorithm.grid("4-37", grid4_37)
    algorithm.grid("4-36", grid4_36)
    algorithm.grid("4-35", grid4_35)
    algorithm.grid("4-34", grid4_34)
    algorithm.grid("4-33", grid4_33)
    algorithm.grid("4-32", grid4_32)
    algorithm.grid("4-31", grid4_31)
    algorithm.grid("4-30", grid4_30)
    algorithm.grid("4-29", grid4_29)
    algorithm.grid("4-28", grid4_28)
    algorithm.grid("4-27", grid4_27)
    algorithm.grid("4-26", grid4_26)
    algorithm.grid("4-25", grid4_25)
    algorithm.grid("4-24", grid4_24)
    algorithm.grid("4-41", grid4_41)
    algorithm.grid("4-40", grid4_40)
  }
}
