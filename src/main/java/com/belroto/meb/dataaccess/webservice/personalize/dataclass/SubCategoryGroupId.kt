package com.belroto.meb.dataaccess.webservice.personalize.dataclass

/**
 * A sub-group of a category group, which the user may pick to personalize the tab.
 */
data class SubCategoryGroupId(val id: Int, val name: String)
