/*
 * Page plus package, session, single and sound IDs; equality and copy use page only.
 */
package com.minovex.color.model.common

data class ActionModel(
    val page: String
) {
    var packageId: String = ""
    var sessionId: String = ""
    var singleId: String = ""
    var soundId: String = ""
}
