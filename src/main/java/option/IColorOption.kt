package option

/**
 * An option that gives a colour: a plain colour ([PureColorOption]) or the magic colour that the
 * text picker takes from the photos.
 */
interface IColorOption : Option
