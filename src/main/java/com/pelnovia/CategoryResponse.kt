/*
 * Wraps one Data group whose cols list holds the entries.
 */
package com.pelnovia

class CategoryResponse(
    var data: Data, var desc: String, var more: String, var px: String, var retcode: String,
    var retdesc: String, var total: Int
) {
    class Data(var cols: List<Col>, var id: String, var name: String, var type: String) {
        /**
         * isSelected defaults to false, the only field callers may omit when constructing.
         */
        class Col(var desc: String, var detimg: String, var id: String, var intro: String, var name: String,
                  var simg: String, var targetid: String, var type: String, var isSelected: Boolean = false) {
        }
    }
}
