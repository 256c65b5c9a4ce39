package app.alrovia

data class AlroViaOption(
    val optionId: String,
    val name: String,
    val selected: Boolean,
    val vipStatus: VipStatus,
    val thumbUrl: String
) {

    /**
     * Empty companion so that extensions can be declared as AlroViaOption members.
     */
    companion object
}
