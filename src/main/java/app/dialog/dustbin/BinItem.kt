/*
 * Data holder for one stored entry: an integer id plus text.
 */
package app.dialog.dustbin

class BinItem (var itemId:Int=0, var content:String="")
