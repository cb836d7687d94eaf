// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), written for this
// project from the app's calls only. It is not the library's code.
package uk.co.deanwild.materialshowcaseview

interface IShowcaseListener {
    fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView)

    fun onShowcaseDismissed(showcaseView: MaterialShowcaseView)
}
