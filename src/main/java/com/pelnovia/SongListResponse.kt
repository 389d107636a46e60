/*
 * Wraps a nullable Data list alongside string and count metadata.
 */
package com.pelnovia

class SongListResponse(
    var data: List<Data>?, var desc: String, var retcode: String, var retdesc: String,
    var total: Int, var px: String, var more: String
) {
    /**
     * All fields, isPlaying included, are required at construction; none has a default.
     */
    class Data(
        var audiourl: String, var aword: String, var charge: String, var duration: String,
        var icon: String, var id: String, var imgurl: String, var listencount: String,
        var mp3sz: String, var singer: String, var tfns: String, var title: String, var isPlaying: Boolean
    ) {
    }
}
