/*
 * Retrofit contract for two backend POST calls with Gson bodies. refreshToken returns the body
 * itself, so a non-2xx answer throws HttpException. createNote returns a Response and leaves the
 * status check to its caller.
 */
package app.session

import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The app's backend.
 */
interface DigitalPageApi {
    @POST("auth/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): RefreshTokenResponse

    /** Answers the id of the kept note. */
    @POST("notes")
    suspend fun createNote(@Body note: NoteDTO): Response<CreatedNote>
}

class RefreshTokenRequest(@SerializedName("refresh_token") val refreshToken: String)

class RefreshTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("expires_in") val expiresIn: Int,
    @SerializedName("refresh_token") val refreshToken: String?
)

class CreatedNote(val value: String)
