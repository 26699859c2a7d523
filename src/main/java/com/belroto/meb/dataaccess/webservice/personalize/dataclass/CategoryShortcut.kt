package com.belroto.meb.dataaccess.webservice.personalize.dataclass

/**
 * A category the user keeps as a shortcut on a store tab.
 */
data class CategoryShortcut(val id: Int, val name: String)
