package net.belrevo.qualitytouch.ui

/** Beschreibung eines Tabs: Route, Beschriftung und Symbol. */
internal data class TabDef(val route: String, val label: String, val icon: String)
