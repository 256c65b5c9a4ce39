/*
 * Groups attribute-id arrays with int constants that give positions inside them. Code can pass an
 * array to the Android attribute API, such as the attrs argument of obtainStyledAttributes, and
 * read each result at the matching position. Each index constant belongs to the array whose name
 * it shares, for example attrsCheckAltIndex5 to attrsCheckAlt. The interleaved declaration order
 * of the constants has no effect. Because an index is a bare position, inserting, removing or
 * reordering an array entry shifts every later position, and the matching constants must change
 * with it.
 */
package app.settings;

/**
 * Class containing styleable attribute id's used through the Android Java API.
 * The index constants are positions within the attribute arrays declared below.
 */
public final class StyleableAttrs {

    /**
     * attrsFrameIndex2 and attrsFrameIndex3 select the third and fourth entries of attrsFrame.
     * attrsTintIndex3 selects the last of attrsTint's four entries.
     */
    public static final int attrsFrameIndex2 = 2;
    public static final int attrsTintIndex3 = 3;
    public static final int attrsFrameIndex3 = 3;
    public static final int attrsFrameIndex4 = 4;
    /**
     * attrsGroupIndex1 through attrsGroupIndex6 cover positions 1 to 6 of the seven-entry
     * attrsGroup, so attrsGroupIndex6 reaches its final entry.
     */
    public static final int attrsGroupIndex1 = 1;
    /**
     * attrsFrameBase equals the first four entries of attrsFrame, so attrsFrameBaseIndexN and
     * attrsFrameIndexN select the same id for N from 0 to 3.
     */
    public static final int attrsFrameBaseIndex0 = 0;
    public static final int attrsGroupIndex2 = 2;
    public static final int attrsFrameBaseIndex1 = 1;
    public static final int attrsGroupIndex3 = 3;
    public static final int attrsFrameBaseIndex2 = 2;
    public static final int attrsGroupIndex4 = 4;
    public static final int attrsFrameBaseIndex3 = 3;
    public static final int attrsGroupIndex5 = 5;
    public static final int attrsGroupIndex6 = 6;
    /**
     * attrsLargeIndex constants are positions in the 37-entry attrsLarge and are only valid with
     * that array.
     */
    public static final int attrsLargeIndex0 = 0;
    public static final int attrsLargeIndex1 = 1;
    /**
     * attrsCheckIndex0 to attrsCheckIndex9 cover all ten positions of attrsCheck.
     */
    public static final int attrsCheckIndex0 = 0;
    public static final int attrsLargeIndex2 = 2;
    public static final int attrsCheckIndex1 = 1;
    public static final int attrsLargeIndex3 = 3;
    public static final int attrsCheckIndex2 = 2;
    public static final int attrsLargeIndex4 = 4;
    public static final int attrsCheckIndex3 = 3;
    public static final int attrsLargeIndex5 = 5;
    public static final int attrsCheckIndex4 = 4;
    public static final int attrsLargeIndex6 = 6;
    public static final int attrsCheckIndex5 = 5;
    public static final int attrsLargeIndex7 = 7;
    public static final int attrsCheckIndex6 = 6;
    public static final int attrsLargeIndex8 = 8;
    public static final int attrsCheckIndex7 = 7;
    public static final int attrsLargeIndex9 = 9;
    public static final int attrsCheckIndex8 = 8;
    public static final int attrsLargeIndex10 = 10;
    public static final int attrsCheckIndex9 = 9;
    public static final int attrsLargeIndex11 = 11;
    public static final int attrsLargeIndex12 = 12;
    /**
     * attrsCheckAlt holds the same ids in the same order as attrsCheck, so attrsCheckAltIndex4 and
     * attrsCheckIndex4 select the same id.
     */
    public static final int attrsCheckAltIndex0 = 0;
    public static final int attrsLargeIndex13 = 13;
    public static final int attrsCheckAltIndex1 = 1;
    public static final int attrsLargeIndex14 = 14;
    public static final int attrsCheckAltIndex2 = 2;
    public static final int attrsLargeIndex15 = 15;
    public static final int attrsCheckAltIndex3 = 3;
    public static final int attrsLargeIndex16 = 16;
    public static final int attrsCheckAltIndex4 = 4;

    public static final int attrsLargeIndex17 = 17;
    public static final int attrsCheckAltIndex5 = 5;
    public static final int attrsLargeIndex18 = 18;
    public static final int attrsCheckAltIndex6 = 6;
    /**
     * attrsBorderIndex0 to attrsBorderIndex5 cover all six positions of attrsBorder.
     */
    public static final int attrsBorderIndex0 = 0;
    public static final int attrsLargeIndex19 = 19;
    public static final int attrsCheckAltIndex7 = 7;
    public static final int attrsBorderIndex1 = 1;
    public static final int attrsLargeIndex20 = 20;
    public static final int attrsCheckAltIndex8 = 8;
    public static final int attrsBorderIndex2 = 2;
    public static final int attrsLargeIndex21 = 21;
    public static final int attrsCheckAltIndex9 = 9;
    public static final int attrsBorderIndex3 = 3;
    public static final int attrsLargeIndex22 = 22;
    public static final int attrsBorderIndex4 = 4;
    public static final int attrsLargeIndex23 = 23;
    public static final int attrsBorderIndex5 = 5;
    public static final int attrsLargeIndex24 = 24;
    public static final int attrsLargeIndex25 = 25;
    /**
     * attrsLayoutIndex0 to attrsLayoutIndex11 cover all twelve positions of attrsLayout.
     */
    public static final int attrsLayoutIndex0 = 0;
    public static final int attrsLargeIndex26 = 26;
    public static final int attrsLayoutIndex1 = 1;
    public static final int attrsLargeIndex27 = 27;
    public static final int attrsLayoutIndex2 = 2;
    public static final int attrsLargeIndex28 = 28;
    public static final int attrsLayoutIndex3 = 3;
    public static final int attrsLargeIndex29 = 29;
    public static final int attrsLayoutIndex4 = 4;
    public static final int attrsLargeIndex30 = 30;
    public static final int attrsLayoutIndex5 = 5;
    public static final int attrsLargeIndex31 = 31;
    public static final int attrsLayoutIndex6 = 6;
    public static final int attrsLargeIndex32 = 32;
    public static final int attrsLayoutIndex7 = 7;
    public static final int attrsLargeIndex33 = 33;
    public static final int attrsLayoutIndex8 = 8;
    public static final int attrsLargeIndex34 = 34;
    public static final int attrsLayoutIndex9 = 9;
    /**
     * Position 36 is the last one in attrsLarge, whose 37 entries sit at 0 to 36.
     */
    public static final int attrsLargeIndex36 = 36;
    public static final int attrsLayoutIndex10 = 10;
    public static final int attrsLayoutIndex11 = 11;
    /**
     * attrsSingle has one entry, so 0 is its only valid position.
     */
    public static final int attrsSingleIndex0 = 0;
    /**
     * attrsSpinnerIndex1 and attrsSpinnerIndex2 select the second and third of attrsSpinner's
     * three entries.
     */
    public static final int attrsSpinnerIndex1 = 1;
    public static final int attrsSpinnerIndex2 = 2;
    public static final int attrsFrameIndex0 = 0;
    public static final int attrsFrameIndex1 = 1;
    /**
     * Selects the third of attrsTint's four entries.
     */
    public static final int attrsTintIndex2 = 2;

    /**
     * Two entries, so only positions 0 and 1 are valid.
     */
    public static final int[] attrsShort = new int[] {
            16843534, 2130969825
    };

    /**
     * All six ids also appear in attrsCheck, but at other positions. The id at attrsBorderIndex3
     * sits at position 5 of attrsCheck, so an index from one array cannot be used on the other.
     */
    public static final int[] attrsBorder = new int[] {
            16843247,
            16843248,
            16843249,
            2130969031,
            2130969961,
            2130969962
    };

    /**
     * Twelve entries, in ascending order like every array here.
     */
    public static final int[] attrsLayout = new int[] {
            16843250,
            16843251,
            16843252,
            16843253,
            16843254,
            16843255,
            2130969024,
            2130969025,
            2130969026,
            2130969030,
            2130969678,
            2130969744
    };

    /**
     * Its only id is also the last entry of attrsFrame, so attrsSingleIndex0 and attrsFrameIndex4
     * select the same id, each with its own array.
     */
    public static final int[] attrsSingle = new int[] {
            2130970168
    };

    public static final int[] attrsFrame = new int[] {
            16842930,
            16843256,
            2130969106,
            2130969107,
            2130970168
    };

    /**
     * Same as attrsFrame without its fifth entry.
     */
    public static final int[] attrsFrameBase = new int[] {
            16842930,
            16843256,
            2130969106,
            2130969107
    };

    /**
     * 37 entries; an index constant above 36 would fall outside this array.
     */
    public static final int[] attrsLarge = new int[] {
            16842754,
            16842765,
            16842766,
            16842994,
            16843233,
            16843238,
            16843240,
            16843241,
            16843242,
            16843243,
            16843244,
            16843245,
            16843246,
            16843491,
            16844124,
            16844129,
            2130968632,
            2130968634,
            2130969017,
            2130969020,
            2130969088,
            2130969093,
            2130969210,
            2130969248,
            2130969253,
            2130969295,
            2130969327,
            2130969339,
            2130969694,
            2130969726,
            2130969824,
            2130969863,
            2130969890,
            2130969960,
            2130970109,
            2130970169,
            2130970190
    };

    /**
     * Four entries whose values and order match attrsTextB.
     */
    public static final int[] attrsTextA = new int[] {
            16842994,
            16843049,
            16843050,
            2130968633
    };

    /**
     * Identical contents to attrsTextA, but a separate array object.
     */
    public static final int[] attrsTextB = new int[] {
            16842994,
            16843049,
            16843050,
            2130968633
    };

    public static final int[] attrsSpinner = new int[] {
            16843239, 2130969285, 2130969695
    };

    public static final int[] attrsTint = new int[] {
            16843039, 16843040, 2130969557, 2130969563
    };

    /**
     * 17 entries; the ten consecutive ids in the middle occupy positions 4 to 13.
     */
    public static final int[] attrsMenu = new int[] {
            2130968779,
            2130969027,
            2130969065,
            2130969070,
            2130969746,
            2130969747,
            2130969748,
            2130969749,
            2130969750,
            2130969751,
            2130969752,
            2130969753,
            2130969754,
            2130969755,
            2130969822,
            2130969966,
            2130969967
    };

    /**
     * Seven entries, positions 0 to 6.
     */
    public static final int[] attrsGroup = new int[] {
            16842994,
            16843062,
            2130968624,
            2130969599,
            2130969821,
            2130969876,
            2130970161
    };

    /**
     * Ten entries. Positions 0 to 2 and 5 to 7 hold the six ids of attrsBorder.
     */
    public static final int[] attrsCheck = new int[] {
            16843247,
            16843248,
            16843249,
            16843627,
            16843628,
            2130969031,
            2130969961,
            2130969962,
            2130969970,
            2130969971
    };

    /**
     * Same ten ids in the same order as attrsCheck, held in a separate array.
     */
    public static final int[] attrsCheckAlt = new int[] {
            16843247,
            16843248,
            16843249,
            16843627,
            16843628,
            2130969031,
            2130969961,
            2130969962,
            2130969970,
            2130969971
    };

    /**
     * The private constructor prevents instances; all members are used statically.
     */
    private StyleableAttrs() {
    }
}
