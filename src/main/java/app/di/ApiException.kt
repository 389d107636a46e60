/*
 * Unchecked exception holding a numeric code with a reassignable message.
 */
package app.di

class ApiException(
    var code : Int,
    override var message: String
) : RuntimeException()
