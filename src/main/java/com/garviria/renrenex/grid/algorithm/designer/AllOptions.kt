package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.AlgorithmScope

// Registers every addition grid option on the given algorithm scope
internal object AllOptions: (AlgorithmScope) -> Unit {
  /**
   * Keys are grouped by the leading number 1 to 4 (the slot count); the Nth grid of the list is the data object whose name ends in N.
   * Grids whose data the tree does not hold (1-15..1-17, 2-17..2-27, 3-21..3-31, 4-37..4-39) are
   * not listed. The calls run in the order written, so any order the scope keeps comes
   * from this list.
   */
  override fun invoke(algorithm: AlgorithmScope) {
    algorithm.grid("1-14", AdditionSvgGeneratorAllOptions1_4)
    algorithm.grid("1-13", AdditionSvgOption5)
    algorithm.grid("1-12", AdditionSvgOption6)
    algorithm.grid("1-11", AdditionSvgOption7)
    algorithm.grid("1-10", AdditionSvgOption8)
    algorithm.grid("1-9", AdditionSvgOption9)
    algorithm.grid("4-36", AdditionSvgGeneratorAllOptions1_34)
    algorithm.grid("4-35", AdditionSvgGeneratorAllOptions1_35)
    algorithm.grid("4-34", AdditionSvgGeneratorAllOptions1_36)
    algorithm.grid("4-33", AdditionSvgGeneratorAllOptions1_37)
    algorithm.grid("4-32", AdditionSvgGeneratorAllOptions1_38)
    algorithm.grid("4-31", AdditionSvgGeneratorAllOptions1_39)
    algorithm.grid("4-30", AdditionSvgGeneratorAllOptions1_40)
    algorithm.grid("4-29", AdditionSvgGeneratorAllOptions1_41)
    algorithm.grid("4-28", AdditionSvgGeneratorAllOptions1_42)
    algorithm.grid("4-27", AdditionSvgGeneratorAllOptions1_43)
    algorithm.grid("4-26", AdditionSvgGeneratorAllOptions1_44)
    algorithm.grid("4-25", AdditionSvgGeneratorAllOptions1_45)
    algorithm.grid("4-24", AdditionSvgOption46)
    algorithm.grid("4-41", AdditionSvgOption47)
    algorithm.grid("4-40", AdditionSvgOption48)
  }
}
