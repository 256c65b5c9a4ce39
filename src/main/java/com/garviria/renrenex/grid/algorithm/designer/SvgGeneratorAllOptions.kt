/*
 * Hands an AlgorithmScope the whole set of designer grids: invoking this function object calls
 * grid 82 times, each call pairing a display name with the object that builds that design's slots.
 * Eight shape names come first, then 74 names made of two numbers. The two builders shown
 * alongside, for 2-7 and 18-6, are (GridCreationScope) -> Unit objects that pass rectangles, so
 * the scope receives builders, not finished slots. The object keeps no state, so every invocation
 * repeats all calls in the same order.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.AlgorithmScope

/**
 * Registers every designer grid under its name, in the listed order. The Nth call passes the
 * data object whose name ends in N, counting from one.
 */
internal object SvgGeneratorAllOptions : (AlgorithmScope) -> Unit {
    /**
     * Body of the (AlgorithmScope) -> Unit function type; it returns nothing, and its only effect
     * is the sequence of grid calls made on the scope.
     */
    override fun invoke(algorithm: AlgorithmScope) {
        // with makes algorithm the receiver for the block, so each unqualified grid call below is
        // made on the scope that was passed in.
        with(algorithm) {
            // The first eight entries use word names rather than number pairs, so the numeric
            // ordering described further down starts only at the ninth.
            grid("grid in square", SvgGridOption1)
            grid("triangle", SvgGridOption2)
            grid("circle", SvgGeneratorAllOptions3)
            grid("polaroid", SvgGeneratorAllOptions1_4)
            grid("curved", SvgGeneratorAllOptionsLambda5)
            grid("star", SvgGeneratorAllOptions1_6)
            grid("heart", SvgGeneratorAllOptions7)
            grid("grid in center", SvgGeneratorAllOptions1_8)
            // From here on, each name is two numbers. In 2-7 (the 9th) and 18-6 (the 82nd), the first
            // number equals the slot count. Entries ascend by the first number, then by the
            // second.
            grid("2-7", SvgGeneratorAllOptionsGrid9)
            // 2-9 comes before 2-10 because the ordering compares the numbers as numbers; a plain
            // string sort would place 2-10 first.
            grid("2-9", SvgGridOption10)
            grid("2-10", SvgGridOption11)
            grid("2-11", SvgGridOption12)
            grid("2-12", SvgGridOption13)
            grid("2-14", SvgGridOption14)
            grid("2-15", SvgGridOption15)
            // 3-4 follows 2-15 because the first number decides before the second, and the second
            // number starts low again for each new first number.
            grid("3-4", SvgGridOption16)
            grid("3-5", SvgGridOption17)
            grid("3-7", SvgGridOption18)
            grid("3-10", SvgGridOption19)
            grid("3-11", SvgGeneratorAllOptions20)
            grid("3-13", SvgGeneratorAllOptions21)
            grid("3-14", SvgGeneratorAllOptions22)
            grid("3-15", SvgGeneratorAllOptions23)
            grid("3-16", SvgGeneratorAllOptions24)
            grid("4-5", SvgGeneratorAllOptions25)
            grid("4-6", SvgGeneratorAllOptions26)
            grid("4-7", SvgGeneratorAllOptions27)
            grid("4-8", SvgGeneratorAllOptions28)
            grid("4-9", SvgGeneratorAllOptions29)
            grid("4-10", SvgGeneratorAllOptions30)
            grid("4-12", SvgGeneratorAllOptions31)
            grid("4-15", SvgGeneratorAllOptions32)
            grid("4-16", SvgGeneratorAllOptions1_33)
            grid("5-10", SvgGeneratorAllOptions1_34)
            grid("5-11", SvgGeneratorAllOptions1_35)
            grid("5-12", SvgGeneratorAllOptions1_36)
            grid("5-15", SvgGeneratorAllOptions1_37)
            grid("5-17", SvgGeneratorAllOptions1_38)
            grid("5-19", SvgGeneratorAllOptions1_39)
            // Both numbers may be equal, as here, and the second may be smaller than the first, as
            // in 7-6.
            grid("6-6", SvgGeneratorAllOptions1_40)
            grid("6-7", SvgGeneratorAllOptions1_41)
            grid("6-8", SvgGeneratorAllOptions1_42)
            grid("6-9", SvgGeneratorAllOptions1_43)
            grid("7-6", SvgGeneratorAllOptionsLambda44)
            grid("7-7", SvgGeneratorAllOptionsLambda45)
            grid("7-8", SvgGeneratorAllOptionsLambda46)
            grid("7-9", SvgGeneratorAllOptionsLambda47)
            grid("7-10", SvgGeneratorAllOptionsLambda48)
            grid("7-11", SvgGeneratorAllOptionsLambda49)
            grid("7-12", SvgGeneratorAllOptionsLambda50)
            grid("7-13", SvgGeneratorAllOptionsLambda51)
            grid("8-8", SvgGeneratorAllOptionsLambda52)
            grid("8-9", SvgGeneratorAllOptions1_53)
            grid("8-10", SvgGeneratorAllOptions1_54)
            grid("9-6", SvgGeneratorAllOptions1_55)
            grid("9-7", SvgGeneratorAllOptions1_56)
            grid("9-8", SvgGeneratorAllOptions1_57)
            grid("9-9", SvgGeneratorAllOptions1_58)
            grid("9-10", SvgGeneratorAllOptions1_59)
            grid("9-11", SvgGeneratorAllOptions1_60)
            grid("9-13", SvgGeneratorAllOptions61)
            grid("9-14", SvgGeneratorAllOptions62)
            grid("10-7", SvgGeneratorAllOptions63)
            grid("10-8", SvgGeneratorAllOptions64)
            grid("10-9", SvgGeneratorAllOptions65)
            grid("10-10", SvgGeneratorAllOptions66)
            grid("10-11", SvgGeneratorAllOptions67)
            grid("10-12", SvgGeneratorAllOptions68)
            grid("10-13", SvgGeneratorAllOptions69)
            grid("10-14", SvgGeneratorAllOptions70)
            grid("10-15", SvgGeneratorAllOptions71)
            grid("10-16", SvgGeneratorAllOptions72)
            grid("11-8", SvgGeneratorAllOptions73)
            grid("11-9", SvgGeneratorAllOptions74)
            grid("11-10", SvgGeneratorAllOptions75)
            grid("11-11", SvgGeneratorAllOptions1_76)
            grid("12-6", SvgGeneratorAllOptions1_77)
            grid("12-7", SvgGeneratorAllOptions1_78)
            grid("13-6", SvgGeneratorAllOptions1_79)
            grid("14-5", SvgGeneratorAllOptions1_80)
            // The first number jumps from 14 to 18 here; no names begin with 15, 16 or 17.
            grid("18-5", SvgGeneratorAllOptions1_81)
            // 18-6's bounds fill a 640-unit square, while 2-7's bounds are 0..1 fractions. Slot
            // bounds are therefore not in one shared unit across these grids.
            grid("18-6", SvgGeneratorAllOptionsGrid82)
        }
    }
}
