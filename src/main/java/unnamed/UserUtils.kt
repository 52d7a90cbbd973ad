/*
 * Reports whether a user is signed in by asking the UserInfoManager singleton.
 */
package unnamed

object UserUtils {
    fun isLogin(): Boolean = UserInfoManager.getInstance().isLogin
}
