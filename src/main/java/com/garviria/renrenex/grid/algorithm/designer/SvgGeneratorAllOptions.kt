package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.model.AlgorithmScope

/**
 * Registers every designer grid under its name, in the listed order. The Nth call passes
 * SvgGeneratorAllOptionsGridN, counting from one, so inserting or removing an entry breaks that
 * pairing for everything after it.
 */
internal object SvgGeneratorAllOptions : (AlgorithmScope) -> Unit {
    override fun invoke(algorithm: AlgorithmScope) {
        with(algorithm) {
            // The first eight entries are named shapes rather than numbered layouts.
            grid("grid in square", SvgGeneratorAllOptionsGrid1)
            grid("triangle", SvgGeneratorAllOptionsGrid2)
            grid("circle", SvgGeneratorAllOptionsGrid3)
            grid("polaroid", SvgGeneratorAllOptionsGrid4)
            grid("curved", SvgGeneratorAllOptionsGrid5)
            grid("star", SvgGeneratorAllOptionsGrid6)
            grid("heart", SvgGeneratorAllOptionsGrid7)
            grid("grid in center", SvgGeneratorAllOptionsGrid8)
            // From here on, each name is two numbers. In 2-7 (Grid9) and 18-6 (Grid82), the first
            // number equals the slot count. Entries ascend by the first number, then by the
            // second.
            grid("2-7", SvgGeneratorAllOptionsGrid9)
            grid("2-9", SvgGeneratorAllOptionsGrid10)
            grid("2-10", SvgGeneratorAllOptionsGrid11)
            grid("2-11", SvgGeneratorAllOptionsGrid12)
            grid("2-12", SvgGeneratorAllOptionsGrid13)
            grid("2-14", SvgGeneratorAllOptionsGrid14)
            grid("2-15", SvgGeneratorAllOptionsGrid15)
            grid("3-4", SvgGeneratorAllOptionsGrid16)
            grid("3-5", SvgGeneratorAllOptionsGrid17)
            grid("3-7", SvgGeneratorAllOptionsGrid18)
            grid("3-10", SvgGeneratorAllOptionsGrid19)
            grid("3-11", SvgGeneratorAllOptionsGrid20)
            grid("3-13", SvgGeneratorAllOptionsGrid21)
            grid("3-14", SvgGeneratorAllOptionsGrid22)
            grid("3-15", SvgGeneratorAllOptionsGrid23)
            grid("3-16", SvgGeneratorAllOptionsGrid24)
            grid("4-5", SvgGeneratorAllOptionsGrid25)
            grid("4-6", SvgGeneratorAllOptionsGrid26)
            grid("4-7", SvgGeneratorAllOptionsGrid27)
            grid("4-8", SvgGeneratorAllOptionsGrid28)
            grid("4-9", SvgGeneratorAllOptionsGrid29)
            grid("4-10", SvgGeneratorAllOptionsGrid30)
            grid("4-12", SvgGeneratorAllOptionsGrid31)
            grid("4-15", SvgGeneratorAllOptionsGrid32)
            grid("4-16", SvgGeneratorAllOptionsGrid33)
            grid("5-10", SvgGeneratorAllOptionsGrid34)
            grid("5-11", SvgGeneratorAllOptionsGrid35)
            grid("5-12", SvgGeneratorAllOptionsGrid36)
            grid("5-15", SvgGeneratorAllOptionsGrid37)
            grid("5-17", SvgGeneratorAllOptionsGrid38)
            grid("5-19", SvgGeneratorAllOptionsGrid39)
            grid("6-6", SvgGeneratorAllOptionsGrid40)
            grid("6-7", SvgGeneratorAllOptionsGrid41)
            grid("6-8", SvgGeneratorAllOptionsGrid42)
            grid("6-9", SvgGeneratorAllOptionsGrid43)
            grid("7-6", SvgGeneratorAllOptionsGrid44)
            grid("7-7", SvgGeneratorAllOptionsGrid45)
            grid("7-8", SvgGeneratorAllOptionsGrid46)
            grid("7-9", SvgGeneratorAllOptionsGrid47)
            grid("7-10", SvgGeneratorAllOptionsGrid48)
            grid("7-11", SvgGeneratorAllOptionsGrid49)
            grid("7-12", SvgGeneratorAllOptionsGrid50)
            grid("7-13", SvgGeneratorAllOptionsGrid51)
            grid("8-8", SvgGeneratorAllOptionsGrid52)
            grid("8-9", SvgGeneratorAllOptionsGrid53)
            grid("8-10", SvgGeneratorAllOptionsGrid54)
            grid("9-6", SvgGeneratorAllOptionsGrid55)
            grid("9-7", SvgGeneratorAllOptionsGrid56)
            grid("9-8", SvgGeneratorAllOptionsGrid57)
            grid("9-9", SvgGeneratorAllOptionsGrid58)
            grid("9-10", SvgGeneratorAllOptionsGrid59)
            grid("9-11", SvgGeneratorAllOptionsGrid60)
            grid("9-13", SvgGeneratorAllOptionsGrid61)
            grid("9-14", SvgGeneratorAllOptionsGrid62)
            grid("10-7", SvgGeneratorAllOptionsGrid63)
            grid("10-8", SvgGeneratorAllOptionsGrid64)
            grid("10-9", SvgGeneratorAllOptionsGrid65)
            grid("10-10", SvgGeneratorAllOptionsGrid66)
            grid("10-11", SvgGeneratorAllOptionsGrid67)
            grid("10-12", SvgGeneratorAllOptionsGrid68)
            grid("10-13", SvgGeneratorAllOptionsGrid69)
            grid("10-14", SvgGeneratorAllOptionsGrid70)
            grid("10-15", SvgGeneratorAllOptionsGrid71)
            grid("10-16", SvgGeneratorAllOptionsGrid72)
            grid("11-8", SvgGeneratorAllOptionsGrid73)
            grid("11-9", SvgGeneratorAllOptionsGrid74)
            grid("11-10", SvgGeneratorAllOptionsGrid75)
            grid("11-11", SvgGeneratorAllOptionsGrid76)
            grid("12-6", SvgGeneratorAllOptionsGrid77)
            grid("12-7", SvgGeneratorAllOptionsGrid78)
            grid("13-6", SvgGeneratorAllOptionsGrid79)
            grid("14-5", SvgGeneratorAllOptionsGrid80)
            grid("18-5", SvgGeneratorAllOptionsGrid81)
            // Grid82's bounds fill a 640-unit square, while 2-7's bounds are 0..1 fractions. Slot
            // bounds are therefore not in one shared unit across these grids.
            grid("18-6", SvgGeneratorAllOptionsGrid82)
        }
    }
}
