package app.core.util

/** Signs the user out of this device: the login flag, token and phone are cleared. */
class LogoutHelper {
    fun logout() {
        MmkvUtils.put("is_login", false)
        MmkvUtils.put("login_token", "")
        MmkvUtils.put("login_phone", "")
    }
}
