// Stand-in for the sign-in service, which is not rebuilt here: it keeps the signed-in user.
// Nobody is signed in until signIn is called.
package unnamed

class UserInfoManager private constructor() {
    var isLogin = false
        private set
    var nickName: String? = null
        private set
    var avatar: String? = null
        private set

    fun signIn(nickName: String?, avatar: String?) {
        isLogin = true
        this.nickName = nickName
        this.avatar = avatar
    }

    companion object {
        private val instance = UserInfoManager()

        @JvmStatic
        fun getInstance(): UserInfoManager = instance
    }
}
