/*
 * Writes an empty string under one MmkvUtils key when init runs.
 */
package app.core.util

class StartupInitializer {

    fun init(){
        MmkvUtils.put("ssls_lb","")
    }
}
