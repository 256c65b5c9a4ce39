package camera.permission

/**
 * Whether the app may use the camera.
 */
interface CameraPermission {
    fun isGranted(): Boolean

    /**
     * The name the camera effect screen asks under; same answer as [isGranted].
     */
    fun isPermitted(): Boolean = isGranted()
}
