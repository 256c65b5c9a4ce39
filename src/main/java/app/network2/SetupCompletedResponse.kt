/*
 * Gson model for the setup check: the JSON result field maps to completed, which stays false when
 * absent.
 */
package app.network2

import com.google.gson.annotations.SerializedName

class SetupCompletedResponse {

    @SerializedName("result")
    val completed: Boolean = false
}
