/*
 * Models a nested list response: top-level count, paging and return-code fields wrap one DataDTO,
 * which holds a list of ColsDTO entries. Every field is nullable and starts null, so readers must
 * null-check each level before walking from data to cols.
 */
package com.pelnovia

class ListResponse {
    var total: Int? = null

    var more: String? = null

    /**
     * px
     */
    var px: String? = null

    var retcode: String? = null

    var retdesc: String? = null

    var desc: String? = null

    var data: DataDTO? = null

    /**
     * Each level has its own id, name and type, so the same field names can mean different things
     * at each depth.
     */
    class DataDTO {
        /**
         * id
         */
        var id: String? = null

        var name: String? = null

        var type: String? = null

        /**
         * cols
         */
        var cols: List<ColsDTO>? = null

        /**
         * Besides ids and text, each entry carries two separate image strings, simg and detimg.
         */
        class ColsDTO {
            /**
             * id
             */
            var id: String? = null

            /**
             * name
             */
            var name: String? = null

            var simg: String? = null

            var detimg: String? = null

            /**
             * targetid
             */
            var targetid: String? = null

            /**
             * type
             */
            var type: String? = null

            /**
             * desc
             */
            var desc: String? = null

            /**
             * intro
             */
            var intro: String? = null

            /**
             * This is the only non-null field in the structure; it starts false on every entry,
             * and each entry holds its own flag.
             */
            var isSelected = false
        }
    }
}
