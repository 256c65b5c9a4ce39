/*
 * Marks collage scraps as a kind of Presenter and adds no members of their own.
 */
package collage

import presenter.Presenter

interface CollageScrap: Presenter
