/*
 * Holds one NOTIFY_TBL row in the form the list shows and edits.
 */
package app.notify

data class NotifyData (
        var id : Int,
        var message : String,
        var show : Boolean
)
